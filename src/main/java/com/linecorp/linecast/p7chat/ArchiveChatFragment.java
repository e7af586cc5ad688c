/*
 * Shows the chat recorded with an archived stream alongside its video replay. onCreate builds an
 * ArchiveLoader from the download base path and chat archive path, taken from saved state or from
 * play info that setPlayInfoView must supply first. onPrepared then starts loading and stores the
 * index in the ArchiveLogManager. Payload strings arrive in onReceivedPayloadList, are parsed and
 * passed to addLogs. The parent fragment, which must implement ArchiveVideoPlayer, drives the
 * loader through start, stop and seek callbacks, and a recorded error tells reload which step to
 * retry.
 */
package com.linecorp.linecast.p7chat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.linecorp.archive.chat.ArchiveIndexFile;
import com.linecorp.archive.chat.ArchiveLoader;
import com.linecorp.archive.chat.OnArchiveListener;
import com.linecorp.archive.chat.OnPrepareListener;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.p7chat.model.data.MessageData;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

public class ArchiveChatFragment extends BaseChatFragment implements OnPrepareListener, OnArchiveListener,
        ArchiveVideoPlayerListener {
    private static final String TAG = ArchiveChatFragment.class.getSimpleName();

    private static final String ARG_DOWNLOAD_BASE_PATH = "arg_download_base_path";
    private static final String ARG_CHAT_ARCHIVED_PATH = "arg_chat_archived_path";

    // set in onAttach
    private ArchiveVideoPlayer videoPlayer;

    // created in onCreate
    private ArchiveLoader archiveLoader;

    /**
     * Holds the archive index, loaded position, loaded logs and ranking users that onPrepared
     * resets and fills.
     */
    private ArchiveLogManager archiveLogManager = new ArchiveLogManager();

    private PlayInfoView playInfoView;

    /**
     * True after the shown log is cleared, until the loader is next started; onVideoStart passes
     * it as the first argument of start.
     */
    private boolean isCleared;
    /**
     * Set by onStartLoading and onFinishLoading; while it is false, seeks are ignored and load
     * errors show no retry row.
     */
    private boolean isLoaded = false;
    /**
     * Null until a prepare or load error occurs; reload chooses its retry step from it.
     */
    private ErrorType errorType;

    // Error type definition
    enum ErrorType {
        NOT_COMPLETED_PREPARING,
        FAILED_TO_GET_LOG,
    }

    /**
     * Basic
     **/

    public ArchiveLogManager getArchiveLogManager() {
        return archiveLogManager;
    }

    /**
     * Lifecycle
     **/

    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String base;
        String path;

        // Saved paths win over play info, so a recreated fragment can rebuild its loader before
        // play info is set again.
        if (savedInstanceState != null) {
            base = savedInstanceState.getString(ARG_DOWNLOAD_BASE_PATH);
            path = savedInstanceState.getString(ARG_CHAT_ARCHIVED_PATH);
        } else if (playInfoView != null) {
            base = playInfoView.getDownloadBasePath();
            path = playInfoView.getChatArchivedPath();
        } else {
            base = null;
            path = null;
        }

        // Without both paths no loader is created, so isChatSupported stays false, and the log
        // manager is told the archive may not exist.
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(path)) {
            Logger.e("Archive base or path is null.");
            archiveLogManager.mayArchiveLogNotExist = true;
            return;
        }

        String url = base + path;
        Logger.trace(TAG, "chat archived url: " + url);

        // initial loader
        archiveLoader = new ArchiveLoader();
        // Listeners are set before prepare so its callbacks reach this fragment.
        archiveLoader.onPrepareListener = this;
        archiveLoader.onArchiveListener = this;
        archiveLoader.prepare(base, path);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The archive log listener is optional, but the parent must be the video player or
        // attaching fails.
        Fragment parent = getParentFragment();

        // check the parent fragment

        if (parent instanceof ArchiveLogManager.ArchiveLogListener) {
            archiveLogManager.archiveLogListener = (ArchiveLogManager.ArchiveLogListener) parent;
        }

        if (parent instanceof ArchiveVideoPlayer) {
            videoPlayer = (ArchiveVideoPlayer) parent;
            videoPlayer.setArchiveVideoPlayerListener(this);
        } else {
            throw new IllegalStateException("This fragment only supports use of from "
                    + PlayerFragment.class.getSimpleName());
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Reveals the archive padding view inside the layout built by the base class.
        view.findViewById(R.id.view_archive_padding).setVisibility(View.VISIBLE);
        return view;
    }

    private boolean isChatSupported() {
        return archiveLoader != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start begins from an empty log marked as cleared, which the next onVideoStart
        // passes on to the loader.
        clearLog();
    }

    @Override
    public void onStop() {
        // Loading pauses while the fragment is stopped; onVideoStart or a seek starts it again.
        if (archiveLoader != null) {
            archiveLoader.stop();
        }

        super.onStop();
    }

    @Override
    public void onDetach() {
        // Unregisters from the player so the player keeps no listener pointing at a detached
        // fragment.
        if (videoPlayer != null) {
            videoPlayer.setArchiveVideoPlayerListener(null);
        }
        videoPlayer = null;

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only when play info is present; otherwise onCreate after recreation falls back to
        // play info again.
        if (playInfoView != null) {
            outState.putString(ARG_DOWNLOAD_BASE_PATH, playInfoView.getDownloadBasePath());
            outState.putString(ARG_CHAT_ARCHIVED_PATH, playInfoView.getChatArchivedPath());
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a pending log load and detaches the loader's listeners so no later callback
        // reaches the destroyed fragment.
        if (archiveLogManager.loadTask != null && !archiveLogManager.loadTask.isCancelled()) {
            archiveLogManager.loadTask.cancel(true);
            archiveLogManager.loadTask = null;
        }
        if (archiveLoader != null) {
            archiveLoader.stop();
            archiveLoader.onPrepareListener = null;
            archiveLoader.onArchiveListener = null;
        }
        archiveLoader = null;

        super.onDestroy();
    }

    @Override
    public void reload(boolean cleared) {
        PlayInfoView info = playInfoView;
        // Nothing to retry unless an error was recorded and play info is available.
        if (errorType == null || info == null) {
            return;
        }

        if (cleared) {
            clearLog();
        }

        switch (errorType) {
            // Prepare failed, so prepare runs again with the current play info paths.
            case NOT_COMPLETED_PREPARING:
                String base = info.getDownloadBasePath();
                String path = info.getChatArchivedPath();
                archiveLoader.prepare(base, path);
                break;
            case FAILED_TO_GET_LOG:
                // The log fetch failed; loading restarts only while the video plays, and otherwise
                // onVideoStart starts it later.
                if (videoPlayer.isPlaying()) { // when video is started
                    archiveLoader.start(true, false);
                    isCleared = false;
                }
                break;
        }
    }

    /**
     * Override
     **/

    @Override
    public void setPlayInfoView(PlayInfoView playInfoView) {
        super.setPlayInfoView(playInfoView);

        this.playInfoView = playInfoView;
    }

    @Override
    public String getStreamId() {
        return playInfoView != null ? playInfoView.getStream().getStreamId() : "";
    }

    private String getStreamerId() {
        return playInfoView != null ? playInfoView.getStream().getStreamer().getId() : "";
    }

    /**
     * Stamps each payload with the stream and streamer ids from play info, or empty strings when
     * there is none.
     */
    @Override
    protected void setExternalProperties(@Nullable ChatConnectionManager oldLog,
            Payload payload) {
        // set stream id
        payload.setStreamId(getStreamId());

        // set streamer id.
        payload.setStreamerId(getStreamerId());
    }

    @Override
    public void clearLog() {
        // Marked before the base class clears, so the next onVideoStart passes true to the loader.
        isCleared = true;

        super.clearLog();
    }

    /**
     * OnPrepareListener
     **/

    /**
     * Callback for archive index prepared.
     */
    @Override
    public void onPrepared(String base,
            ArchiveIndexFile index) {
        // Ignores a late callback after onDestroy or onDetach cleared the loader or the player. A
        // playing video starts loading right away; a paused one starts only when the player asks
        // for initial chat, and then with the second flag set.
        if (archiveLoader == null || videoPlayer == null) {
            return;
        }

        // load logs after prepare
        if (videoPlayer.isPlaying()) {
            archiveLoader.start(true, false);
            isCleared = false;
        } else if (videoPlayer.needInitChat()) {
            archiveLoader.start(true, true);
            isCleared = false;
        }

        // initial the data of index
        Logger.trace("ArchiveLogManager", "saveIndexFile");
        // The index is stored only for a non-empty base with at least one log entry.
        if (TextUtils.isEmpty(base)) {
            Logger.d("ArchiveLogManager", "saveIndexFile path null!!!! ");
            return;
        }
        if (index == null || index.logInfoList == null || index.logInfoList.size() == 0) {
            Logger.d("ArchiveLogManager",
                    "saveIndexFile archiveIndexFile == null || archiveIndexFile.getLogInfoList() == null || archiveIndexFile.getLogInfoList().size() == 0 ");
            return;
        }
        // Same base path as the stored index, so the loaded logs are kept rather than reset.
        if (base.equals(archiveLogManager.indexPath)) {
            Logger.d("ArchiveLogManager", "saveIndexFile same path  && dataAvailable");
            return;
        }
        archiveLogManager.indexPath = base;
        archiveLogManager.indexFile = index;
        // The list's last entry becomes the last log info, and all loaded state resets before logs
        // load from position 0.
        archiveLogManager.lastLogInfo = index.logInfoList.get(index.logInfoList.size() - 1);
        archiveLogManager.mayArchiveLogNotExist = false;
        archiveLogManager.loadedPosition = 0L;
        archiveLogManager.loadedLogs.clear();
        archiveLogManager.rankingUsers.clear();
        archiveLogManager.rankingUsersById.clear();
        archiveLogManager.loadLogsFrom(0L);
    }

    @Override
    public void onPrepareError(Exception exception) {
        Logger.logException(exception, "onPrepareError");
        // Recorded so that reload runs prepare again.
        errorType = ErrorType.NOT_COMPLETED_PREPARING;
        addErrorLog(null, ChatErrors.RetryType.RETRYABLE);
    }

    /** OnArchiveListener **/

    @Override
    public void onLoadArchiveError(Exception exception) {
        Logger.logException(exception, "onLoadArchiveError");

        // Errors while a load is in progress are only logged; once a load has finished, the error
        // is shown with a retry option.
        if (isLoaded) {
            errorType = ErrorType.FAILED_TO_GET_LOG;
            addErrorLog(null, ChatErrors.RetryType.RETRYABLE);
        }
    }

    @Override
    public void onReceivedPayloadList(List<String> payloadList,
            boolean isPastPayloadList) {
        List<Payload<?>> payloads = new ArrayList<>();

        // Each string is parsed as one JSON payload, keeping the received order.
        for (String payload : payloadList) {
            Logger.trace(TAG, "onReceivedPayload(past:" + isPastPayloadList + "):" + payload);
            payloads.add(Payload.fromJson(payload));
        }

        // when loading past payloads
        if (isPastPayloadList) {
            // Past payloads are marked as past, and effects whose send time lies before the
            // current video position are not replayed.
            for (Payload payload : payloads) {
                if (payload != null && payload.getType() != null) {
                    payload.setPastPayload(true);

                    if (payload.getType() == PayloadType.GIFT_MESSAGE
                            || payload.getType() == PayloadType.premiumGiftMessage) {
                        GiftDataBase data = (GiftDataBase) payload.getData();
                        long currentTime = getVideoCurrentPosition();
                        // Converted to seconds from the video start to match
                        // getVideoCurrentPosition. For example, start 1,000,000 and sentAt
                        // 1,030,000 give 30; with the player at 45,000 (45), the gift is added
                        // without its animation.
                        long giftTime = (data.getSentAt() - getVideoStartTime()) / 1000;

                        if (giftTime < currentTime) {
                            // disable to start animation when added to the recycler-view from log.
                            data.setPlay(false);
                        }
                    }

                    if (payload.getType() == PayloadType.MESSAGE) {
                        MessageData data = (MessageData) payload.getData();
                        // Same check for flying messages: one sent before the current position
                        // does not fly when added.
                        if (data.isFlyingMessage()) {
                            long currentTime = getVideoCurrentPosition();
                            long flyingTime = (data.getSentAt() - getVideoStartTime()) / 1000;

                            if (flyingTime < currentTime) {
                                data.setPlayFlyingMessage(false);
                            }
                        }
                    }
                }
            }
        }

        addLogs(null, payloads);
    }

    @Override
    public void onStartLoading() {
        showProgress();
        isLoaded = false;
    }

    @Override
    public void onFinishLoading() {
        hideProgress();
        isLoaded = true;
    }

    /**
     * Video
     **/

    @Override
    public long getVideoCurrentPosition() {
        // Player position divided by 1000, or 0 when no player is attached.
        return videoPlayer == null ? 0 : videoPlayer.getCurrentPosition() / 1000;
    }

    public long getVideoStartTime() {
        // 0 without play info, so send-time offsets are then measured from zero.
        return playInfoView == null ? 0 : playInfoView.getTimeInfo().getStartTime();
    }

    /**
     * ArchiveVideoPlayerListener
     */

    @Override
    public void onVideoStart() {
        // Resumes loading, telling the loader whether the log was cleared since the last start.
        if (archiveLoader != null) {
            archiveLoader.start(isCleared, false);
            isCleared = false;
        }
    }

    @Override
    public void onStartFindingTimer() {

    }

    @Override
    public void onVideoStop() {
        if (archiveLoader != null) {
            archiveLoader.stop();
        }
    }

    @Override
    public void onSeekBarChanged() {
        // Seeks before the first load finishes are ignored.
        if (archiveLoader == null || !isLoaded) {
            return;
        }

        // Stop, clear and gift-animation reset come before the restart, so logs and effects from
        // the old position don't mix with those from the new one.
        archiveLoader.stop();
        clearLog();
        getGiftAnimationManager().reset();
        archiveLoader.start(true, false);
        isCleared = false;
    }
}
