/*
 * Drives one stream player page. It ties the player, the chat update loops and watch logging to
 * the fragment lifecycle, and routes back presses through the gift panel, VIP list, guest call and
 * highlight-edit states. It also runs the highlight (bookmark) editor, which works on a sorted
 * working copy held in bookmarks; that field is null outside edit mode. Start, stop and remove
 * taps change that copy and both bookmark bars together, and saveBookmarks sends the copy to the
 * server before storing it in playInfo. Seeking restarts archive chat, clears fan rankings and
 * recomputes the archive fan ranking and pledge progress for the new position.
 */
package com.linecorp.linecast.ui.p7player;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PlayerApi;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.BookmarkListRequest;
import com.linecorp.linecast.apiclient.p7model.BookmarkListView;
import com.linecorp.linecast.apiclient.p7model.BookmarkView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.MiscConfigView;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.apiservice.WrapperCallback;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.filedownloader.FileDownloader;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveChatFragment;
import com.linecorp.linecast.p7chat.ArchiveControl;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.ArchiveState;
import com.linecorp.linecast.p7chat.BaseChatFragment;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ChatEventListener;
import com.linecorp.linecast.p7chat.ChatEventListener2;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.model.data.RankingUser;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.player.PlayerStatusListener;
import com.linecorp.linecast.prototype.preview.PreviewPlayer;
import com.linecorp.linecast.settings.SettingDefinitions;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.Checkable2;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.component.TopOneToast;
import com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkBar;
import com.linecorp.linecast.ui.p7player.bookmark.PlayerExtendSeekBar;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.p7player.guestcall.AcceptGuestCallFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.ui.p7player.pledge.PledgeMilestones;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.ThrottleGate;
import com.linecorp.linecast.widget.PlayerVideoTextureView;
import com.linecorp.live.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the listener for chat, playback, profile dialogs, gifts, upcoming list and stream
 * status, so those components report straight to this fragment.
 */
public class PlayerFragment extends BaseFragment implements
        ArchiveState.ArchiveStateListener,
        ArchiveHost,
        ChatEventDispatcher.ChatEventListener,
        ChatEventListener,
        ChatEventListener2,
        CommonPlayerFragment.PlaybackCallback,
        Checkable2,
        UpcomingListFragment.Listener,
        VerticalLoopViewPager.TouchEventSkipChecker,
        CommentInputView.Listener,
        ToggleController.ToggleListener,
        StreamerProfileDialogFragment.StreamerActionListener,
        ViewerProfileDialogFragment.ProfileActionListener,
        GiftContainerFragment.GiftContainerListener,
        StreamStatusManager.StreamStatusListener,
        VipUserListFragment.OnVipListClosedListener
{
    @Bind(R.id.videoPreviewView) PlayerVideoTextureView videoPreviewView;
    @Bind(R.id.seekbar) PreviewSeekBar seekbar;
    @Bind(R.id.player_extend_seekbar) PlayerExtendSeekBar playerExtendSeekBar;
    @Bind(R.id.previewFrameLayout) FrameLayout previewFrameLayout;
    /**
     * Marked non-null: updateHeaderStats and setBookmarkEditMode use it without a null check.
     */
    @NonNull
    HeaderViewController headerController;
    private ViewStub placardStub = null;
    /**
     * Forwards every FileDownloader notification to the placard controller; it is added in
     * onResume and removed in onPause, so updates arrive only while the fragment is resumed.
     */
    private Observer playerObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            getPlacardController().update(o, arg);
        }
    };

    @Bind(R.id.gift_content) View giftGroup;
    /**
     * Passed to setLandscapeStream when an active player resumes.
     */
    private boolean dialogShown = false;
    private BillingBalance billingBalance = null;
    /**
     * Turned off when highlight edit mode starts and turned back on when it ends, unless the
     * player has reached completion.
     */
    private boolean isChatEnabled = true;
    private boolean canRestoreForFlowView = false;
    private boolean isChatVisible = false;

    /**
     * Saved pledge state; updateVodFanRanking resets the pledge view from it on every ranking
     * update.
     */
    private PledgeInfoView pledgeInfo = null;
    private boolean giftPending = false;

    private boolean guestCallTracked = false;
    private int retryCount = 0;
    /**
     * Set by onPlayerSeek and cleared by updateVodFanRanking after one updatePledge call, so only
     * the first pledge update after a seek passes true.
     */
    private boolean isCommonPlayerFocused = false;
    private boolean isGiftPanelPending = true;
    private UserAppDataView userAppData = null;

    private RecyclingPagerAdapter<Object> pager;
    @Bind(R.id.chat_input_view) CommentInputView commentInputView;
    @Bind(R.id.remove_bookmark) View removeBookmarkButton;
    @Bind(R.id.start_bookmark) View startBookmarkButton;
    @Bind(R.id.stop_bookmark) View stopBookmarkButton;
    @Bind(R.id.bookmark_bar) BookmarkBar bookmarkBar;
    public ActiveViewerManager chatController2;
    StreamStatusManager chatController;
    PlayerContainerFragment.PlayerListener containerListener;
    CommonPlayerFragment commonPlayer;
    @Nullable
    ViewerPlayInfoView playInfo;
    View rootView;
    View overlayView;
    Boolean savedVisibleState;
    private PledgeMilestones pledgeController;
    /**
     * Last non-negative play position seen by updateVodFanRanking; it stands in when the player
     * reports a negative position.
     */
    private long lastPlayPosition;
    /**
     * Passed to the chat fragment by scrollChatToIndex.
     */
    private int guestStreamCount = 0;
    boolean chatEnabled = false;
    private boolean isLoading = false;
    private boolean statusPolled = false;
    boolean pipRequested = false;

    private TopOneToast componentHolder;

    /**
     * Kept as a field so initPreviewPlayer can post the same instance again while the fragment is
     * not alive.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            initPreviewPlayer();
        }
    };

    private boolean bufferingErrorShown = false;
    /**
     * Copied from bufferingErrorShown in onPause; when it is set and the player is active,
     * onResume opens the comment keyboard again.
     */
    private boolean focusCommentOnResume = false;

    @Bind(R.id.player_gradation_edit_bookmark) View playerGradationEditBookmark;

    @Nullable String downloadBasePath;
    /**
     * Tap guard shared by the highlight start, stop and remove actions and the leave confirmation.
     * Each returns at once while the value is TRUE; otherwise it calls setTemporarily(true, false,
     * 300) before acting.
     */
    final ThrottleGate<Boolean> booleanSubject = new ThrottleGate<>();
    /**
     * Working copy of highlights during edit mode, null otherwise, which is exactly what
     * isBookmarkEditMode tests. It is kept sorted, and the gap scan in onClickStartBookmark relies
     * on that order.
     */
    ArrayList<BookmarkView> bookmarks = null;
    File cacheFile = null;
    PreviewPlayer previewLoader = new PreviewPlayer();
    private boolean bookmarkEditFlag = false;
    /**
     * Adds the instance hash in hex so log lines from different player fragments can be told
     * apart.
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());

    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume");
        super.onResume();
        // On an active player with no program id and a blocked streamer, a refresh is posted after
        // 100 ms and the method returns early. Nothing below then runs, including
        // componentHolder.onResume and the downloader observer registration.
        if (isActivePlayer()) {
            if (playInfo != null && !((PlayerContainerFragment) getParentFragment()).hasProgramId() && ViewerBlockListManager.getInstance().isBlocked(playInfo.getStream().getStreamer().getId())) {
                postDelayedRefresh(100);
                return;
            }
            setLandscapeStream(dialogShown);
        }
        if (chatController2 != null) {
            chatController2.startUpdateLoop();
        }
        pauseWatchLog();
        // Playback resumes only when the ended view is hidden, no guest call fragment is present
        // and play info has been loaded.
        final boolean reumePlayer = !isEndedVisible() && (GuestCallFragment.find(this) == null) && playInfo != null;
        AppLogger.debug(logTag, "reumePlayer " + reumePlayer);
        AppLogger.debug(logTag, "playInfoView " + playInfo);
        if (reumePlayer) {
            resumePlay();
        }

        // An open accept-call screen may belong to an invitation that was canceled while paused,
        // so the guest status is fetched again.
        AcceptGuestCallFragment acceptCall = AcceptGuestCallFragment.find(this);
        if (acceptCall != null) {
            String liveId = getLiveId();
            if (!TextUtils.isEmpty(liveId)) {
                AppLogger.debug(logTag, "checkGuestCallInvitedCancelled");
                GuestStreamService.getGuestStreamPlayInfo(liveId, new WrapperCallback<GuestStreamPlayInfoView>(this) {
                    @Override
                    public void successOrAuthError(GuestStreamPlayInfoView guestStreamPlayInfoView) {
                        // The reply can arrive after the fragment is gone, so it is dropped unless
                        // the fragment is still alive.
                        if (!ComponentUtils.isFragmentAlive(PlayerFragment.this)) {
                            return;
                        }

                        // Only an invitation that is still INVITED and flagged as canceled closes
                        // the call screen; other statuses are ignored.
                        if (guestStreamPlayInfoView.getStatus() == GuestStreamPlayInfoView.GuestStatus.INVITED && guestStreamPlayInfoView.isInvitationCanceled()) {
                            onInvitationCanceled();
                        }
                    }
                });
            }
        }

        // A join still in progress when the fragment paused is sent again.
        if (isLoading) {
            sendJoinRequests();
        }

        LiveChatFragment liveChat = getLiveChatFragment();
        // A kick recorded by the live chat is handled 500 ms later through the same
        // onInvitationCanceled path.
        if (liveChat != null && liveChat.kickedOut) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onInvitationCanceled();
                }
            }, 500);
        }
        if (isActivePlayer() && focusCommentOnResume) {
            // This Handler binds to the calling thread's looper, which is the main one in
            // onResume. After 200 ms the keyboard opens only if the input view and the fragment
            // still exist.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (commentInputView != null && ComponentUtils.isFragmentAlive(PlayerFragment.this)) {
                        commentInputView.showKeyboard();
                    }
                }
            }, 200);
        }

        componentHolder.onResume();
        FileDownloader.getInstance().addObserver(playerObserver);
    }

    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause");
        // Captured here so onResume reopens the comment keyboard only when the buffering error was
        // showing at pause time.
        focusCommentOnResume = bufferingErrorShown;
        pauseComponents();
        super.onPause();
        componentHolder.onPause();
        FileDownloader.getInstance().deleteObserver(playerObserver);
    }

    /**
     * Stops the viewer update loop and status polling that run while resumed, then hides the
     * keyboard.
     */
    private void pauseComponents() {
        if (chatController2 != null) {
            chatController2.stopUpdateLoop();
        }
        chatController.stopStatusPolling();
        resumeWatchLog();
        hideCommentInput();
    }

    /**
     * Back-press hook that checks the gift panel, VIP list, guest call and highlight edit mode in
     * that order, and the first match decides the result. true means the press was taken here;
     * false is returned only after storePlayerForPip.
     */
    @Override
    public final boolean isReady() {
        final GiftContainerFragment fragment = findGiftFragment();
        // The gift panel decides only while it is visible and its fragment exists.
        if (isGiftShowing() && fragment != null) {
            return ((Checkable2) fragment).isReady();
        }
        final VipUserListFragment vipUserListFragment = getVipUserListFragment();
        if (vipUserListFragment != null) {
            return vipUserListFragment.isReady();
        }

        final GuestCallFragment fragment1 = GuestCallFragment.find(this);
        if (fragment1 != null) {
            // If the guest call does not take the press itself, its parent shows the stop-guest
            // dialog; either way the press counts as handled.
            if (!fragment1.handleBackPress()) {
                ((PlayerFragment) fragment1.getParentFragment()).showStopGuestDialog();
            }
            return true;
        }

        // With the prototype pip setting on, the activity result carries the stream id and play
        // URL. It is set before the edit-mode check, so it is in place even when that check takes
        // the press.
        if (SettingDefinitions.enablePrototypePip.isEnabled() && playInfo != null) {
            final Intent result = new Intent();
            result.putExtra("RESULT_KEY_STREAM_ID", playInfo.getStream().getStreamId());
            result.putExtra("RESULT_KEY_STREAM_URL", playInfo.getPlayUrl());
            getActivity().setResult(2, result);
        }

        // Leaving edit mode goes through confirmation and never reaches storePlayerForPip.
        if (isBookmarkEditMode()) {
            confirmLeaveWithoutSaving();
            return true;
        }

        storePlayerForPip();
        return false;
    }

    private boolean isGiftShowing() {
        return giftGroup.getVisibility() == View.VISIBLE;
    }

    public final void hideCommentInput() {
        if (commentInputView != null) {
            commentInputView.hideKeyboard();
        }
    }

    private void updateHeaderStats(String channelTitle, long viewCount, long likeCount, boolean isArchive) {
        headerController.setChannelTitle(channelTitle);
        HeaderViewController.setCompactCount(headerController.playerLiveViewerCountView, viewCount);
        HeaderViewController.setFormattedCount(headerController.playerLikeCountView, likeCount);
        // The follow button is shown only when the stream is not an archive.
        headerController.setChannelFollowVisible(!isArchive);
    }

    /**
     * While the fragment is not alive, retries itself every 500 ms through refreshRunnable on the
     * main looper. Once alive, it prepares the common player with the play URL. When isOnAir3 is
     * false and the preview loader setting is on, it also wires the scrub preview into the seek
     * bar.
     */
    final void initPreviewPlayer() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            new Handler(Looper.getMainLooper()).postDelayed(refreshRunnable, 500);
            return;
        }

        if (commonPlayer != null) {
            commonPlayer.preparePlayer(getPlayUrl());
        }
        if (!isOnAir3() && SettingDefinitions.enablePreviewLoader.isEnabled()) {
            previewLoader.prepare(videoPreviewView, getPlayUrl());
            seekbar.setPreviewLoader(previewLoader);
            seekbar.attachPreviewFrameLayout(previewFrameLayout);
        }
    }

    /**
     * Every chat lookup uses this tag and returns null while the fragment is not alive, so callers
     * must handle null.
     */
    private Fragment getChatFragment() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return null;
        }
        return getChildFragmentManager().findFragmentByTag("chat_fragment");
    }

    private BaseChatFragment getBaseChatFragment() {
        final Fragment chatFragment = getChatFragment();
        // The instanceof test already rejects null; a chat fragment of another type also yields
        // null.
        return (chatFragment != null && chatFragment instanceof BaseChatFragment) ? (BaseChatFragment) chatFragment : null;
    }

    public final LiveChatFragment getLiveChatFragment() {
        final Fragment chatFragment = getChatFragment();
        return (chatFragment != null && chatFragment instanceof LiveChatFragment) ? (LiveChatFragment) chatFragment : null;
    }

    /**
     * Same lookup narrowed to the archive chat, whose archiveState supplies the rankings used by
     * updateVodFanRanking.
     */
    private ArchiveChatFragment getRankingChatFragment() {
        final Fragment chatFragment = getChatFragment();
        return (chatFragment != null && chatFragment instanceof ArchiveChatFragment) ? (ArchiveChatFragment) chatFragment : null;
    }

    private boolean hasBookmarkChanges() {
        // Change detection is list equality against playInfo's highlights, so both order and
        // BookmarkView.equals matter; it is false outside edit mode or without play info.
        return bookmarks != null && playInfo != null && !bookmarks.equals(playInfo.getBookmarks());
    }

    /**
     * Marks the start of a new highlight at the current position, after checking the per-stream
     * limit and the free room around that position.
     */
    @OnClick(R.id.start_bookmark)
    void onClickStartBookmark() {
        if (Boolean.TRUE.equals(booleanSubject.value)) {
            return;
        }
        booleanSubject.setTemporarily(true, false, 300);
        MiscConfigView miscConfigView = (MiscConfigView) GlobalConfigManager.getInstance().configs.miscConfig.getValue();
        // Falls back to a limit of 10 when the misc config has not been loaded.
        int maxBookmarkSize = miscConfigView != null ? miscConfigView.getMaxBookmarkCount() : 10;
        if (bookmarks.size() >= maxBookmarkSize) {
            DialogHelper.showToast(R.string.liveglobal_createhighlights_toast_limitperstream);
            return;
        }

        long startBookmark = getPositionMillis();

        boolean isAvailable = true;
        // The scan needs bookmarks sorted. leftNearStartTime becomes the end of the last highlight
        // starting at or before the position, and rightNearStartTime the start of the first one
        // after it; they default to 0 and the seek bar maximum.
        long leftNearStartTime = 0;
        long rightNearStartTime = seekbar.getMax();
        // 이미 하이라이트 내부
        for (BookmarkView bookmark : bookmarks) {
            if (bookmark.contains(startBookmark)) {
                isAvailable = false;
                break;
            }

            if (bookmark.getStartPosition() <= startBookmark) {
                leftNearStartTime = bookmark.getEndPosition();
                continue;
            }

            rightNearStartTime = bookmark.getStartPosition();
            break;
        }

        // enough room on at least one side of the position
        isAvailable = isAvailable && (Math.abs(rightNearStartTime - startBookmark) >= 15000 || Math.abs(startBookmark - leftNearStartTime) >= 15000);
        // Example with highlights 10000–30000 and 50000–70000: at 40000 both gaps are 10000, so
        // the start is refused. With the second highlight at 60000 instead, the right gap is 20000
        // and the start is accepted, because one side with at least 15000 is enough.
        if (!isAvailable) {
            DialogHelper.showToast(R.string.liveglobal_createhighlights_toast_highlightlength);
            return;
        }

        // Both bars get the same edit so they stay in step. Nothing is added to bookmarks yet; the
        // highlight is created only in onClickStopBookmark.
        bookmarkBar.startBookmark(startBookmark);
        playerExtendSeekBar.getBookmarkBar().startBookmark(startBookmark);
        showRemoveBookmarkButton();
    }

    /**
     * Finishes the highlight started by onClickStartBookmark, ending it at the current position.
     */
    @OnClick(R.id.stop_bookmark)
    void onClickStopBookmark() {
        if (Boolean.TRUE.equals(booleanSubject.value)) {
            return;
        }
        booleanSubject.setTemporarily(true, false, 300);
        long startBookMark = bookmarkBar.getCurrentEditingBookMarkStart();
        long endBookMark = getPositionMillis();

        // The 15000 ms minimum holds in both directions, because after seeking back the end may
        // lie before the start.
        if (Math.abs(endBookMark - startBookMark) < 15000) {
            DialogHelper.showToast(R.string.liveglobal_createhighlights_toast_highlightlength);
            return;
        }

        // Example: a start of 90000 and an end of 70000 give a highlight of 70000–90000.
        BookmarkView newBookMarkView = new BookmarkView(Math.min(startBookMark, endBookMark), Math.max(startBookMark, endBookMark));

        // Any overlap with an existing highlight refuses the new one, and the pending start mark
        // stays in place.
        for (BookmarkView bookmark : bookmarks) {
            if (bookmark.intersect(newBookMarkView)) {
                DialogHelper.showToast(R.string.liveglobal_createhighlights_toast_nohighlightwithinhighlight);
                return;
            }
        }

        bookmarks.add(newBookMarkView);
        // Re-sorting keeps the order that the gap scan in onClickStartBookmark and the equality
        // check in hasBookmarkChanges depend on.
        Collections.sort(bookmarks);

        bookmarkBar.endBookmark(endBookMark);
        playerExtendSeekBar.getBookmarkBar().endBookmark(endBookMark);
        showStartBookmarkButton();
    }

    @OnClick(R.id.remove_bookmark)
    void onClickRemoveBookmark() {
        if (Boolean.TRUE.equals(booleanSubject.value)) {
            return;
        }
        booleanSubject.setTemporarily(true, false, 300);
        // Playback pauses while the dialog is open, and the position is read only when the user
        // confirms.
        commonPlayer.pausePlayer2();
        DialogHelper.showConfirmDialog(getContext(), getString(isEditingBookmark() ? R.string.liveglobal_createhighlights_popupdesc_deletetimemarker :
                        R.string.liveglobal_createhighlights_popupdesc_deletehighlight),
                new DialogAction(R.string.settings_profile_icon_edit_delete) {
                    @Override
                    public void run() {
                        long currentPos = getPositionMillis();
                        // A pending start mark is dropped from both bars. Otherwise the highlight
                        // under the position is removed from both bars and the working copy; if no
                        // highlight contains the position, nothing is removed.
                        if (isEditingBookmark()) {
                            bookmarkBar.cancelEditingBookmark();
                            playerExtendSeekBar.getBookmarkBar().cancelEditingBookmark();
                        } else {
                            BookmarkView bookmarkView = findBookmarkAt(currentPos);
                            if (bookmarkView != null) {
                                bookmarkBar.removeBookmark(bookmarkView);
                                playerExtendSeekBar.getBookmarkBar().removeBookmark(bookmarkView);
                                bookmarks.remove(bookmarkView);
                            }
                        }
                        showStartBookmarkButton();
                    }
                }, DialogAction.cancelAction());
    }

    final boolean isEditingBookmark() {
        // A non-null editing start on bookmarkBar means a start mark is set but has no end yet.
        return bookmarkBar.getCurrentEditingBookMarkStart() != null;
    }

    final BookmarkView findBookmarkAt(long position) {
        // Edit mode searches the unsaved working copy, otherwise the saved list in playInfo.
        // Returns the first highlight that contains the position, or null.
        final List<BookmarkView> bookmarks = isBookmarkEditMode() ? this.bookmarks : playInfo.getBookmarks();
        if (bookmarks != null) {
            for (BookmarkView bookmark : bookmarks) {
                if (bookmark.contains(position)) {
                    return bookmark;
                }
            }
        }
        return null;
    }

    private void checkBookmarkAt(long position) {
        boolean isBookmarkIn = false;
        // While a start mark is pending, positions within 15000 ms of it count as on the mark and
        // show the remove button. Example: with a start of 40000, 52000 is on the mark and 56000
        // is not.
        if (isEditingBookmark()) {
            isBookmarkIn = Math.abs(position - bookmarkBar.getCurrentEditingBookMarkStart()) < 15000;
        } else {
            isBookmarkIn = findBookmarkAt(position) != null;
        }

        if (!isBookmarkIn) {
            showStartBookmarkButton();
        } else {
            showRemoveBookmarkButton();
        }
    }

    private void showRemoveBookmarkButton() {
        startBookmarkButton.setVisibility(View.GONE);
        stopBookmarkButton.setVisibility(View.GONE);
        removeBookmarkButton.setVisibility(View.VISIBLE);
    }

    /**
     * While a start mark is pending, the stop button takes the place of the start button.
     */
    private void showStartBookmarkButton() {
        if (isEditingBookmark()) {
            startBookmarkButton.setVisibility(View.GONE);
            stopBookmarkButton.setVisibility(View.VISIBLE);
            removeBookmarkButton.setVisibility(View.GONE);
        } else {
            startBookmarkButton.setVisibility(View.VISIBLE);
            stopBookmarkButton.setVisibility(View.GONE);
            removeBookmarkButton.setVisibility(View.GONE);
        }
    }

    /**
     * An unchanged list leaves edit mode without a request. Otherwise the working copy is sent
     * with the live id, and only in the callback are playInfo and both bars updated and edit mode
     * left. setBookmarkEditMode then nulls the field, while playInfo keeps the same list object.
     */
    final void saveBookmarks() {
        if (!hasBookmarkChanges()) {
            setBookmarkEditMode(false);
        } else {
            BookmarkListRequest request = new BookmarkListRequest(getLiveId(), bookmarks);
            WrapperCallback<BookmarkListView> callback = new WrapperCallback<BookmarkListView>(this) {
                @Override
                public void successOrAuthError(BookmarkListView bookmarkListView) {
                    playInfo.setBookmarks(bookmarks);
                    bookmarkBar.setBookmarks(bookmarks);
                    playerExtendSeekBar.setBookmarks(bookmarks);
                    setBookmarkEditMode(false);
                }
            };

            TokenRefresher.getInstance().execute(LineCastApp.getService(P7PlayerApi.class).bookmark(request), callback, false);
        }
    }

    public final boolean isBookmarkEditMode() {
        return bookmarks != null;
    }

    private void confirmLeaveWithoutSaving() {
        // Leaves edit mode at once when there are no unsaved changes and no pending start mark.
        // Otherwise it pauses playback and asks before discarding.
        if (Boolean.TRUE.equals(booleanSubject.value)) {
            return;
        }
        booleanSubject.setTemporarily(true, false, 300);
        if (!hasBookmarkChanges() && !isEditingBookmark()) {
            setBookmarkEditMode(false);
            return;
        }
        commonPlayer.pausePlayer2();
        DialogHelper.showConfirmDialog(getContext(),
                getString(R.string.liveglobal_createhighlights_popupdesc_continuewithoutsaving),
                new DialogAction(R.string.liveglobal_createhighlights_button_continue) {
                    @Override
                    public void run() {
                        setBookmarkEditMode(false);
                    }
                }, DialogAction.cancelAction());
    }

    /**
     * Switches the header, gradient, bookmark controls and function buttons between the two modes.
     * Entering copies playInfo's highlights into a new sorted list, so edits never touch playInfo
     * until saveBookmarks; this branch expects playInfo to be set. Leaving nulls the working copy
     * and resets both bars to the saved list.
     */
    final void setBookmarkEditMode(boolean isEditing) {
        View headerRootBookmarkEditMode = headerController.headerRootBookmarkEditMode;
        View headerRootView = headerController.headerRoot;
        if (headerRootBookmarkEditMode != null) {
            headerRootBookmarkEditMode.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        }

        if (headerRootView != null) {
            headerRootView.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        }

        if (playerGradationEditBookmark != null) {
            playerGradationEditBookmark.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        }

        setFunctionBookmarkVisible(isEditing);
        setFunctionButtonsVisible(!isEditing);

        if (!isEditing) {
            bookmarks = null;
            if (playInfo != null) {
                bookmarkBar.setBookmarks(playInfo.getBookmarks());
                playerExtendSeekBar.setBookmarks(playInfo.getBookmarks());
            }
        } else {
            if (playInfo.getBookmarks() != null) {
                bookmarks = new ArrayList<>(playInfo.getBookmarks());
                Collections.sort(bookmarks);
            } else {
                bookmarks = new ArrayList<>();
            }
        }

        if (isEditing) {
            isChatEnabled = false;
            headerController.setCloseBackground(R.drawable.live_actionbar_close_player);
        } else {
            // Chat and the pip close icon come back only when the player has a listener whose
            // status is not completion; after completion they stay as edit mode left them.
            if (commonPlayer != null && commonPlayer.listener != null && commonPlayer.listener.status != PlayerStatusListener.PlayerStatus.PLAYER_STATUS_COMPLETION) {
                isChatEnabled = true;
                headerController.setCloseBackground(R.drawable.img_live_pip);
            }
        }
    }

    /**
     * The seek runs first and isCommonPlayerFocused is set just before updateVodFanRanking, so the
     * ranking reads the position after the seek and the pledge update is marked as following a
     * seek.
     */
    final void onPlayerSeek(int progress) {
        commonPlayer.seekTo(progress);
        ArchiveControl lifeLifeControl = commonPlayer.lifecycleHandler;
        // The lifecycle handler is cast to ArchiveChatFragment to read archiveActive, and the
        // archive is restarted only while that flag is set.
        if (lifeLifeControl != null && ((ArchiveChatFragment) lifeLifeControl).archiveActive) {
            lifeLifeControl.restartArchive();
        }
        if (chatController2 != null) {
            // Rankings from the old position are cleared before updateVodFanRanking recomputes
            // them.
            chatController2.clear();
        }
        pledgeController = null;
        isCommonPlayerFocused = true;
        updateVodFanRanking();
        updateHeaderSeekProgress();

        if (isBookmarkEditMode()) {
            // In edit mode, the action button is updated for the new position.
            checkBookmarkAt(progress);
        }
    }

    private void updateVodFanRanking() {
        // Runs only when isOnAir3 is false. Rankings are looked up by whole seconds: a position of
        // 65400 ms queries second 65.
        if(!isOnAir3()){
            AppLogger.debug(logTag, "updateVodFanRanking Archive ");
            ArchiveChatFragment archiveChatFragment = getRankingChatFragment();
            if (archiveChatFragment != null) {
                long currTime = getPositionMillis();
                // A negative position falls back to the last good one; a valid position replaces
                // the stored one.
                if (currTime < 0) {
                    currTime = lastPlayPosition;
                } else {
                    lastPlayPosition = currTime;
                }
                List<RankingUser> userList = archiveChatFragment.archiveState.getRankingUsers(currTime / 1000);
                if (userList != null) {
                    RankingUser allUser = null;
                    // The first entry is removed from the list itself, so the later size check and
                    // the top three leave it out.
                    if (userList.size() > 0) {
                        allUser = userList.remove(0); // 1위 전체유저 Ruby
                    }
                    AppLogger.debug(logTag, "updateVodFanRanking Archive all user ruby " + (allUser != null? allUser.getRankingScore() : 0));

                    PledgeInfoView pledge = getPledgeInfo();
                    if (pledge != null && pledgeInfo != null) {
                        // The pledge view is reset from the saved pledgeInfo, then the first
                        // entry's score is added, capped at the amount still missing. With final
                        // 1000, current 700 and score 500, 300 is passed; the result is cast to
                        // int.
                        pledge.reset(pledgeInfo);
                        long amount = 0;
                        if (allUser != null) {
                            amount = allUser.getRankingScore();
                            if(amount > pledgeInfo.getFinalAmount() - pledgeInfo.getCurrentAmount()){
                                amount = pledgeInfo.getFinalAmount() - pledgeInfo.getCurrentAmount();
                            }
                        }
                        updatePledge(null, (int) amount, isCommonPlayerFocused, false);
                        isCommonPlayerFocused = false;
                    }

                    AppLogger.debug(logTag, "updateVodFanRanking Archive size " + userList.size());
                    AppLogger.debug(logTag, "updateVodFanRanking Archive activeUserListManager "+ chatController2);
                    if (userList.size() > 0 && chatController2 != null) {
                        // subList returns a view of the same list holding at most three entries.
                        List<RankingUser> topThreeUser = userList.size() > 3 ? userList.subList(0,  3) : userList;
                        chatController2.updateFanRankings(topThreeUser);
                    }

                }
            } else {
                AppLogger.debug(logTag, "updateVodFanRanking Archive archiveChatFragment is null");
            }
        }
    }

    private void scrollChatToIndex() {
        // Hands the current guest stream count to the chat fragment, cast to BaseChatFragment.
        if (getChatFragment() != null) {
            ((BaseChatFragment) getChatFragment()).updateGuestAreaVisible(guestStreamCount);
        }
    }
}
