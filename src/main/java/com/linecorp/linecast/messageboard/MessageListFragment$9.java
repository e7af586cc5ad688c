/*
 * Callback for loading more replies behind a load-more row. On success, the returned replies are
 * converted by access$5500 and swapped in where the row sits. The list then scrolls to the new end
 * or start, depending on reverse. An empty result just removes the row. A failure shows an error
 * toast if the fragment is still alive and clears the row's loading flag.
 */
package com.linecorp.linecast.messageboard;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.messageboard.model.ReplyListContainer;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.util.ComponentUtils;

import java.util.ArrayList;

final class MessageListFragment$9 extends ApiCallback3 {
    final LoadMoreTextItem val$item;
    final boolean val$reverse;
    final MessageListFragment fragment;

    MessageListFragment$9(MessageListFragment messageListFragment, Fragment fragment, LoadMoreTextItem loadMoreTextItem, boolean reverse) {
        super(fragment);
        this.fragment = messageListFragment;
        this.val$item = loadMoreTextItem;
        this.val$reverse = reverse;
    }

    @Override
    public final void onFailure(Throwable error) {
        super.onFailure(error);
        // The toast is skipped once the fragment is no longer alive, but the loading flag reset
        // and the full adapter redraw happen regardless.
        if (ComponentUtils.isFragmentAlive(this.fragment)) {
            LineCastApp.getSession().showToast(ErrorMessages.stringResForError(error), 0);
        }
        this.val$item.loading = false;
        this.fragment.itemAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onSuccess(Object result) {
        ReplyListContainer replyListContainer = (ReplyListContainer) ((ResultContainer) result).getResult();
        if (replyListContainer == null || replyListContainer.getReplyList() == null || replyListContainer.getReplyList().size() == 0) {
            this.val$item.loading = false;
            // The row's position is looked up at response time; a negative index means the row is
            // no longer in the list, so nothing is removed.
            int indexOfLoadMore = this.fragment.boardState.indexOfLoadMore(this.val$item);
            if (indexOfLoadMore >= 0) {
                this.fragment.itemAdapter.removeItem(indexOfLoadMore);
                return;
            }
            return;
        }
        ArrayList items = MessageListFragment.access$5500(this.fragment, replyListContainer, this.val$item.message, this.val$reverse);
        // The index is taken before the row is removed, so inserting at that same index puts the
        // new items exactly where the load-more row was.
        int indexOfLoadMore = this.fragment.boardState.indexOfLoadMore(this.val$item);
        this.val$item.loading = false;
        if (indexOfLoadMore < 0) {
            return;
        }
        this.fragment.itemAdapter.removeItem(indexOfLoadMore);
        this.fragment.itemAdapter.insertItems(indexOfLoadMore, items);
        // Example: with the row at index 10 and four items, a reverse load scrolls to 10 + 4 - 1 =
        // 13, the last inserted item; a forward load, or an empty reverse one, scrolls to 10.
        if (!this.val$reverse || items.size() <= 0) {
            this.fragment.scrollToPositionIfValid(indexOfLoadMore);
        } else {
            this.fragment.scrollToPositionIfValid((indexOfLoadMore + items.size()) - 1);
        }
    }
}
