/*
 * Applies the viewer play info loaded for the player and decides which screen follows. On success
 * it syncs the poll clock to the server and records the streamer as playing. It then checks, in
 * order, for a blocked streamer, a finished stream, an archiving stream and the viewer's own live
 * stream; each ends the flow early with an end screen, the finished state or a closing dialog.
 * Otherwise it applies the stream state and play info, sets up archive or live mode, and starts or
 * re-prepares playback for auto play, or enables the controls. Not-found and API errors show an
 * end screen, network errors offer to close, and other errors close at once.
 */
package com.linecorp.linecast.ui.p7player;

import android.app.Activity;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.error.ApiError2;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.poll.windows.PollWindowManager;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.live.R;

final class PlayerLoadCallback extends ApiCallback3<ResultContainer<ViewerPlayInfoView>> {
    final PlayerFragment playerFragment;
    /**
     * When true, loading should lead straight to playback. When false, only the controls are
     * enabled and an archived pledge may be reattached.
     */
    final boolean autoPlay;

    PlayerLoadCallback(PlayerFragment playerFragment, final Activity caller, boolean autoPlay) {
        super(caller);
        this.playerFragment = playerFragment;
        this.autoPlay = autoPlay;
    }

    @Override
    public void onSuccess(ResultContainer<ViewerPlayInfoView> reply) {
        // A reply that arrives after the activity is gone is dropped before any view or state is
        // touched.
        if (!ComponentUtils.isActivityAlive(playerFragment.getActivity())) {
            return;
        }

        final ViewerPlayInfoView result = reply.getResult();

        if (result != null && result.getTimeInfo() != null) {
            PollWindowManager pollController = playerFragment.getPollWindow();

            // A current time of zero or below leaves the previous timeDiff as it was. Example:
            // server time 1,000,500 ms and device time 1,000,000 ms give a timeDiff of 500,
            // meaning the server is half a second ahead.
            final long serverCurrentTime = result.getTimeInfo().getCurrentTime();
            if (serverCurrentTime > 0) {
                pollController.timeDiff = (serverCurrentTime - System.currentTimeMillis());
            }
            AppLogger.debug("PollWindowManager", "updateTimeDiff serverCurrentTime " + serverCurrentTime);
            AppLogger.debug("PollWindowManager", "updateTimeDiff timeDiff " + pollController.timeDiff);
        }

        if (result == null) {
            onNotFound();
            return;
        }

        final String streamerId = result.getStream().getStreamer().getId();
        PlayingStreamerManager streamerManager = PlayingStreamerManager.getInstance();
        AppLogger.debug("PlayingStreamerManager", "add " + streamerId);
        // The streamer id is added before any early return, so blocked, finished, archiving and
        // own streams are recorded too.
        streamerManager.playingStreamers.add(streamerId);

        // A blocked streamer's stream stops the player and shows an end message titled with the
        // streamer's name.
        if (ViewerBlockListManager.getInstance().isBlocked(streamerId)) {
            // 차단한 사용자 방송.
            showEnd(result.getStream(), result.getStream().getStreamer().getName(), playerFragment.getString(R.string.blockeduser_stream_noti), true);
            return;
        }

        // A finished stream keeps the result as playInfo so the finished state can read it. An
        // archiving stream shows a wait message instead.
        if (result.getStatus() == StreamStatus.FINISHED) {
            playerFragment.playInfo = result;
            playerFragment.showFinishedStreamDialog(null);
            return;
        } else if (result.getStatus() == StreamStatus.ARCHIVING) {
            showEnd(result.getStream(), result.getStream().getStreamer().getName(), playerFragment.getString(R.string.player_archiving_ready), true);
            return;
        }

        final String myUserId = LineCastApp.getSession().getUserId();
        // Only a live stream of the current user is refused. The user's own stream in any other
        // status passes through.
        if (result.getStatus() == StreamStatus.ON_AIR && result.getStream().getStreamer().getId().equals(myUserId)) {
            DialogHelper.showDialog(getContext(), playerFragment.getString(R.string.player_error_watch_myself),
                    new Runnable() {
                        @Override
                        public void run() {
                            AppNavigator.closeScreen(playerFragment.getActivity());
                        }
                    });
            return;
        }

        // The session stream is captured before applyStream and updatePlayInfo run, so
        // its auto play URL can be compared with the newly loaded one below.
        final P7Stream sessionStream = playerFragment.containerListener.stream;
        playerFragment.applyStream(result.getStream());
        playerFragment.loadProfileImages();
        // Pledge info is read before updateViewerPlayInfo runs. It is then set as the archived
        // pledge on the play info when the stream is not live, auto play is off and both values
        // exist.
        final PledgeInfoView pledgeInfo = playerFragment.getPledgeInfo();
        PlayerFragment.updatePlayInfo(playerFragment, result);
        if (!playerFragment.isOnAir() && !autoPlay && pledgeInfo != null && playerFragment.playInfo != null) {
            playerFragment.playInfo.setArchivedPledge(pledgeInfo);
        }

        if (!playerFragment.isOnAir()) {
            boolean hasBookmark = playerFragment.containerListener.playHighlight;
            long bookmarkTime = playerFragment.containerListener.startPosition;
            // A requested bookmark that cannot play at bookmarkTime is dropped. The container's
            // flag is cleared as well, so later reads agree with the local value.
            if (hasBookmark && !PlayerFragment.hasBookmarkAtOrAfter(playerFragment, bookmarkTime)) {
                AppLogger.debug(playerFragment.logTag, "checkHasPlayAvailableBookmark(" + bookmarkTime + ") : false");
                hasBookmark = false;
                playerFragment.containerListener.playHighlight = false;
            }
            // Archive play mode is chosen from whether a usable bookmark remains after that check.
            playerFragment.setArchivePlayMode(hasBookmark);
        } else {
            PlayerFragment.updateRankingUsers(playerFragment, result.getViewers());
        }

        if (autoPlay) {
            // With no session stream or no auto play URL known, the player is reset and the
            // preview player is built from scratch.
            if (sessionStream == null || sessionStream.getAutoPlayUrl() == null) {
                playerFragment.resetPlayerState();
                playerFragment.initPreviewPlayer();
            } else {
                // If the play URL from this load differs from the session's, the running player is
                // stopped and prepared with the new URL. If the URLs match, it is prepared only
                // when it is not already playing, so active playback is not restarted.
                if (!playerFragment.getPlayUrl().equals(sessionStream.getAutoPlayUrl())) {
                    AppLogger.debug(playerFragment.logTag, "play url changed old:" + sessionStream.getAutoPlayUrl() + " new:" + playerFragment.getPlayUrl());
                    CommonPlayerFragment commonPlayer = playerFragment.commonPlayer;
                    if (commonPlayer != null) {
                        commonPlayer.stopPlayer();
                        commonPlayer.preparePlayer(playerFragment.getPlayUrl());
                    }
                } else {
                    CommonPlayerFragment commonPlayer = playerFragment.commonPlayer;
                    if ((commonPlayer != null) && !commonPlayer.isPlaying()) {
                        commonPlayer.preparePlayer(playerFragment.getPlayUrl());
                    }
                }
            }
        } else {
            playerFragment.setControlsEnabled(true);
        }

        // The screen name reflects live versus archive state as it stands after the load.
        if (playerFragment.isOnAir()) {
            playerFragment.sendPlayerStatLog("LIVE Player(PF) - Loading");
        } else {
            playerFragment.sendPlayerStatLog("ARCHIVE Player(PF) - Loading");
        }
    }

    @Override
    public boolean onNotFound() {
        // Not-found has no reply stream, so the container's stream is used for the end screen.
        showEnd(playerFragment.containerListener.stream,
                playerFragment.getString(R.string.linelivede_error_title_unavailable),
                playerFragment.getString(R.string.player_error_no_broadcast), false);
        return true;
    }

    @Override
    public boolean onApiError(ApiError apiError) {
        showEnd(playerFragment.containerListener.stream, playerFragment.getString(R.string.linelivede_error_title_unavailable), apiError.getMessage(), false);
        return true;
    }

    @Override
    public boolean onNetworkError(ApiError2 networkError) {
        // A network error leaves the screen open until the user confirms the dialog, and
        // confirming closes it.
        DialogHelper.showDialog(getContext(), playerFragment.getString(R.string.common_error_network),
                new Runnable() {
                    @Override
                    public void run() {
                        AppNavigator.closeScreen(playerFragment.getActivity());
                    }
                });
        return true;
    }

    @Override
    public void onFailure(Throwable e) {
        // Any other failure is logged, shown as a toast, and closes the screen right away.
        AppLogger.error(e);
        DialogHelper.showToast(ErrorMessages.stringResForError(e));
        AppNavigator.closeScreen(playerFragment.getActivity());
    }

    /**
     * units is passed straight through to showEndWithMessage. The blocked and archiving paths pass
     * true, and the error paths pass false.
     */
    private void showEnd(P7Stream stream, String title, String message, boolean units) {
        // A thumbnail is taken from the current player frame only if none is set, and this happens
        // before the player is stopped.
        if (playerFragment.thumbnail == null) {
            playerFragment.thumbnail = playerFragment.getPlayerFrame();
        }
        CommonPlayerFragment commonPlayer = playerFragment.commonPlayer;
        if (commonPlayer != null) {
            commonPlayer.stopPlayer();
        }
        playerFragment.showEndWithMessage(stream, title, message, units);
    }
}
