/*
 * Completes a bookmark save. On success, the fragment's bookmarks list is pushed to the play info,
 * the bookmark bar and the extended seek bar. Then the heart area is repositioned, an update event
 * is posted, the current position is restored and a toast confirms the save. On error only a toast
 * is shown.
 */
package com.linecorp.linecast.ui.p7player;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkUpdate;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

final class BookmarkSaveCallback extends ApiCallback3<Object> {
    final PlayerFragment playerFragment;

    BookmarkSaveCallback(PlayerFragment playerFragment, Fragment caller) {
        super(caller);
        this.playerFragment = playerFragment;
    }

    @Override
    public void onSuccess(Object result) {
        // The play info is updated first so it holds the list the server accepted, and the two
        // bars then mirror that same list.
        playerFragment.playInfo.setBookmarks(playerFragment.bookmarks);
        playerFragment.bookmarkBar.setBookmarks(playerFragment.bookmarks);
        playerFragment.playerExtendSeekBar.setBookmarks(playerFragment.bookmarks);

        playerFragment.updateAreaHeartPosition();

        // The event carries the live id and whether any bookmarks remain, so saving an empty list
        // reports false.
        EventBus.getDefault().post(new BookmarkUpdate(playerFragment.getLiveId(), !playerFragment.bookmarks.isEmpty()));
        playerFragment.restorePosition(playerFragment.getCurrentPosition());
        playerFragment.onBookmarksSaved();

        DialogHelper.showToast(R.string.liveglobal_createhighlights_toast_highlightssaved);
    }

    @Override
    public void onError(Throwable throwable) {
        DialogHelper.showToast(ErrorMessages.stringResForError(throwable));
    }
}
