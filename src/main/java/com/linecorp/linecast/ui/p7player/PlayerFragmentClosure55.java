/*
 * Handles the viewer play-info response that starts or reloads playback of one stream. The
 * response is dropped unless the activity is alive, the fragment is selected and the fragment
 * still shows the same stream id. The handler updates the first-frame holder, the poll clock
 * offset and the audio-live state, then records the streamer. It stops early with an end message
 * or notice for a blocked streamer, a finished or archiving stream, or the signed-in user's own
 * live stream. Otherwise it stores the play info, applies the archived pledge and highlight or the
 * fan ranking, and reuses, restarts or sets up the player depending on reload. Error callbacks
 * show end dialogs or navigate back.
 */
package com.linecorp.linecast.ui.p7player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.poll.windows.PollWindowManager;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.UrlUtils;
import com.linecorp.live.R;

import java.lang.ref.WeakReference;

final class PlayerFragmentClosure55 extends LifecycleObservedApiSubscriber<ViewerPlayInfoView> {
    final PlayerFragment fragment;
    final String streamId;
    /**
     * When true, the optimized reload path is taken and the cached archived pledge is not applied
     * again.
     */
    final boolean reload;

    PlayerFragmentClosure55(PlayerFragment fragment,
                      Activity activity,
                      String streamId,
                      boolean reload) {
        super(activity);
        this.fragment = fragment;
        this.streamId = streamId;
        this.reload = reload;
    }

    @Override
    public void onResult(ResultContainer<ViewerPlayInfoView> result) {
        // A response can arrive after the user left or moved to another stream. These three guards
        // discard it so that stale data does not update the current page.
        if (!FragmentUtils.isActivityAlive(fragment.getActivity())) return;
        if (!fragment.isSelected()) return;
        if (!streamId.equals(fragment.getStreamId())) return;

        ViewerPlayInfoView view = result.getResult();

        PlayerContainerFragment container = fragment.getContainer();
        // The first-frame holder takes the server's cover image only when the passed-in stream has
        // no usable cover URL: the stream is missing, or its URL is null or empty.
        if ((fragment.playArguments.stream == null
                || fragment.playArguments.stream.getCoverImageUrl() == null
                || fragment.playArguments.stream.getCoverImageUrl().isEmpty())
                && view != null && view.getStream() != null) {
            fragment.showFirstFrameHolder(view.getStream().getCoverImageUrl());
        }

        if (view != null && view.getTimeInfo() != null) {
            PollWindowManager pollWindowManager = fragment.getPollWindowManager();

            // timeDiff is server time minus device time. For example, a server time of 1000500 and
            // a device time of 1000000 give 500. A server time of zero or less keeps the previous
            // offset.
            final long serverCurrentTime = view.getTimeInfo().getCurrentTime();
            if (serverCurrentTime > 0L) {
                pollWindowManager.timeDiff = serverCurrentTime - System.currentTimeMillis();
            }
            Logger.log("PollWindowManager", "updateTimeDiff serverCurrentTime " + serverCurrentTime);
            Logger.log("PollWindowManager", "updateTimeDiff timeDiff " + pollWindowManager.timeDiff);
        }

        if (fragment.liveModeTransferManager != null && view != null &&  view.getStream() != null) {
            LiveMode liveMode = view.getStream().getLiveMode();
            if (liveMode.equals(LiveMode.AUDIO)) {
                fragment.isAudioLive = true;
                if (view.getStream().getStreamer() != null) {
                    fragment.startAudioLive(view.getStream().getStreamer().getProfileImageUrl());
                }
                // The screen switch button is hidden only for an audio stream that is currently
                // ON_AIR.
                if (view.getStatus() == StreamStatus.ON_AIR) {
                    fragment.screenSwitchButton.setVisibility(View.GONE);
                }
            } else {
                fragment.isAudioLive = false;
            }
        }

        // The checks above tolerate a missing view or stream. From here on both are required, and
        // the stream's streamer must be present.
        if (view == null || view.getStream() == null) return;

        final String streamerId = view.getStream().getStreamer().getId();

        PlayingStreamerManager playingStreamerManager = PlayingStreamerManager.getInstance();
        Logger.log("PlayingStreamerManager", "add " + streamerId);
        // The streamer id goes into the shared singleton's collection before the block check, so
        // blocked streamers are recorded too.
        playingStreamerManager.streamerIds.add(streamerId);
        // Early exits come in this order: blocked streamer, FINISHED, ARCHIVING, then the
        // signed-in user's own live stream. Each one stops all further setup.
        if (ViewerBlockListManager.getInstance().isBlocked(streamerId)) {
            showEndWithMessage(view.getStream(), view.getStream().getStreamer().getName(), fragment.getString(R.string.blockeduser_stream_noti), true);
            return;
        }

        // A finished stream only stores the play info and shows the finished dialog, and the
        // player is not set up.
        if (view.getStatus() == StreamStatus.FINISHED) {
            fragment.setPlayInfoView(view);
            fragment.showFinishedStreamDialog(null);
            return;
        }

        // Archiving shows the container's loading state when a container exists, then an end
        // message with the streamer's name.
        if (view.getStatus() == StreamStatus.ARCHIVING) {
            if (container != null) {
                container.showLoading();
            }
            showEndWithMessage(view.getStream(), view.getStream().getStreamer().getName(), fragment.getString(R.string.player_archiving_ready), true);
            return;
        }

        // do not watch my stream
        final String currentUserId = LineCastApp.getSession().getUserId();
        // Only a live stream owned by the signed-in user is refused, so the user's own archive
        // passes through. Dismissing the notice navigates back.
        if (view.getStatus() == StreamStatus.ON_AIR && view.getStream().getStreamer().getId().equals(currentUserId)) {
            UiUtil.showInformWithCallbacks(getContext(), fragment.getString(R.string.player_error_watch_myself), null,
                    new Runnable() {
                        @Override
                        public void run() {
                            PageNavigator.navigateBack(fragment.getActivity());
                        }
                    });
            return;
        }

        fragment.guestCallModeType = view.getGuestStreamViewMode();
        fragment.guestStreamCount = view.getGuestStreamCount();

        //reload case above archived stream's pledge is not available
        //use cache (for loop diff)
        P7Stream stream = fragment.playArguments.stream;
        // The old stream and the selected pledge are read before initPlayInfoView. This keeps the
        // previous play URL and pledge at hand for the comparisons below.
        PledgeInfoView pledgeInfoView = fragment.getSelectedPledge();

        fragment.initPlayInfoView(view);

        if (!fragment.isOnAir()) {
            // On a first load of an archive, the cached pledge is set on the new play info. On
            // reload it is skipped.
            if (!reload && pledgeInfoView != null && null != fragment.getPlayInfoView()) {
                //TODO move to initPlayInfoView
                fragment.getPlayInfoView().setArchivedPledge(pledgeInfoView);
            }
        }

        // Archived highlight control
        if (!fragment.isOnAir()) {
            boolean highlight = fragment.playArguments.highlight;
            long bookmarkId = fragment.playArguments.bookmarkId;
            // A highlight whose bookmark cannot be played falls back to normal playback, and
            // playArguments is updated to match.
            if (highlight && !fragment.checkHasPlayAvailableBookmark(bookmarkId)) {
                Logger.log(fragment.FRAGMENT_TAG, "checkHasPlayAvailableBookmark(" + bookmarkId + ") : false");
                fragment.playArguments.highlight = highlight = false;
            }

            fragment.setPlayHighlight(highlight);
        } else {
            // Fan Ranking
            fragment.updateFanRanking(view.getViewers());
        }

        // OPTIMIZED RELOAD CASES
        boolean isMultiAudioMode = stream != null && stream.getLiveMode() == LiveMode.MULTI_AUDIO;

        // Outside a reload that is not in multi-audio mode, only the views are enabled here and
        // the player is left untouched.
        if (reload && !isMultiAudioMode) {
            // Player reload only when url is different from the old stream
            if (stream != null && stream.getPlayUrl() != null) {

                Logger.log(fragment.FRAGMENT_TAG, "play url old:" + stream.getPlayUrl() + " new:" + fragment.getPlayUrl());

                // If isSameUrlBeforeQuery says the URLs differ, the running player is stopped and
                // prepared on the new URL. If they match, a player that is already playing is left
                // as it is.
                if (!UrlUtils.isSameUrlBeforeQuery(fragment.getPlayUrl(), stream.getPlayUrl())) {
                    CommonPlayerFragment player = fragment.getPlayerController();
                    if (player != null) {
                        player.stopPlayer();
                        player.preparePlayer(fragment.getPlayUrl());
                        player.setStreamId(fragment.getStreamId());
                    }
                } else {
                    CommonPlayerFragment player = fragment.getPlayerController();
                    if (player != null && !player.isPlaying()) {
                        player.preparePlayer(fragment.getPlayUrl());
                        player.setStreamId(fragment.getStreamId());
                    }
                }
            } else {
                // With no previous play URL there is nothing to compare, so the player views are
                // set up from scratch.
                fragment.initPlayerViews();
            }
        } else {
            fragment.setEnabledViews(true);
        }

        // Live streams also refresh the chat guide and the guest-call area. Each branch sends its
        // own loading screen event.
        if (fragment.isOnAir()) {
            fragment.initChatGuideManagerAgain();
            fragment.updateChatGuestCallArea();

            fragment.sendScreenEvent("LIVE Player(PF) - Loading");

        } else {
            fragment.sendScreenEvent("ARCHIVE Player(PF) - Loading");
        }
    }

    @Override
    public boolean onNotFound() {
        // Not found ends playback with an unavailable title and a no-broadcast message, without
        // streamer info.
        showEndWithMessage(fragment.playArguments.stream, fragment.getString(R.string.linelivede_error_title_unavailable),
                fragment.getString(R.string.player_error_no_broadcast), false);
        return true;
    }

    @Override
    public boolean onForbidden(HeaderResponse error) {
        // Forbidden shows the message carried by the error response.
        showEndWithMessage(fragment.playArguments.stream, fragment.getString(R.string.linelivede_error_title_unavailable), error.getMessage(), false);
        return true;
    }

    @Override
    public boolean onServerError(ApiException error) {
        Context context = getContext();
        // Without a context no dialog can be shown, so the method returns true without doing
        // anything else.
        if (null == context) return true;

        // One of the dialog's callbacks navigates back. The dialog is kept as the fragment's
        // unstable-network dialog and tracked through a WeakReference, so showingDialogs does not
        // keep it reachable by itself.
        Dialog dialog = UiUtil.showInformWithCallbacks(
                context,
                context.getString(R.string.common_error_network),
                new Runnable() {
                    @Override
                    public void run() { PageNavigator.navigateBack(fragment.getActivity()); }
                }, null);

        fragment.unstableNetworkDialog = dialog;
        fragment.showingDialogs.add(new WeakReference<>(dialog));
        return true;
    }

    @Override
    public void handleUnhandledError(Throwable error) {
        // Any other error is logged and shown as a toast with the mapped message, and then the
        // player page is left.
        Logger.log(error);
        UiUtil.showToast(ErrorMapper.messageForError(error));
        PageNavigator.navigateBack(fragment.getActivity());
    }

    private void showEndWithMessage(P7Stream stream, String senderName, String message, boolean showSenderInfo) {
        // The current frame is captured as the last screen only if none was captured earlier.
        if (fragment.lastScreen == null) {
            fragment.lastScreen = fragment.getPlayingImage();
        }

        CommonPlayerFragment player = fragment.getPlayerController();
        if (player != null) {
            // The player is stopped before the end dialog is shown.
            player.stopPlayer();
        }

        fragment.showEndWithMessageDialog(stream, senderName, message, showSenderInfo);
    }
}
