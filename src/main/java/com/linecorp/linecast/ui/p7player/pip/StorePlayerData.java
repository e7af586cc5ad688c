package com.linecorp.linecast.ui.p7player.pip;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;

import com.linecorp.linecast.apiclient.p7model.MultiAudioInfoView;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.player.StatusTrackingListener;
import com.linecorp.linecast.ui.p7player.PlayerContainerFragment;
import com.linecorp.videoplayer.VideoPlayer;

import java.util.List;

/**
 * The player data that we pass around when storing and restoring players
 */
public final class StorePlayerData {


    public VideoPlayer player;
    public PlayerContainerFragment.PlayArguments containerState;
    public String channelId;
    public long startTime;
    public PlayInfoView playInfo;
    public StatusTrackingListener subSettings;
    public Bitmap snapshot;
    public List<Long> watchTimes;

    /**
     * These fields are not set by the constructor and stay null or false until assigned.
     */
    public OnAirInfoView onAirInfo;
    public MultiAudioInfoView multiAudioInfo;
    public PKInfoView pkInfo;
    public VideoPlayer miniPlayer;

    public StatusTrackingListener mainSettings;
    public boolean isLive;
    public String profileUrl;
    public String thumbnailUrl;
    public String channelName;
    public String subtitle;
    public String title;
    // The HLS URL that the mini player falls back to for the main and the sub stream.
    public String hlsUrl;
    public String subHlsUrl;

    /**
     * Texture handles are kept so they can be released separately; each release nulls its field,
     * so repeated calls do nothing.
     */
    SurfaceTexture newTexture;
    SurfaceTexture oldTexture;

    /**
     * Stored player data constructor.
     * @param player The player to store.
     * @param args The arguments of PlayerContainerFragment
     * @param channelId The channel ID
     * @param startTime the start time
     * @param playInfoView the play info
     * @param subSettings the settings listener
     * @param snapshot the player display bitmap
     * @param exposeWatchTime the watch times
     */
    public StorePlayerData(VideoPlayer player, PlayerContainerFragment.PlayArguments args, String channelId, long startTime, PlayInfoView playInfoView, StatusTrackingListener subSettings, Bitmap snapshot, List<Long> exposeWatchTime) {
        this.player = player;
        this.containerState = args;
        this.channelId = channelId;
        this.startTime = startTime;
        this.playInfo = playInfoView;
        this.subSettings = subSettings;
        this.snapshot = snapshot;
        this.watchTimes = exposeWatchTime;
    }

    public void releaseOldTexture() {
        // Both release methods log the same label, so the logged value is the only way to tell old
        // from new.
        Logger.debug("StorePlayerData", "releaseNewMiniPlayerBindTexture " + oldTexture);
        if (oldTexture != null) {
            oldTexture.release();
            oldTexture = null;
        }
    }

    public void releaseNewTexture() {
        Logger.debug("StorePlayerData", "releaseNewMiniPlayerBindTexture " + newTexture);
        if (newTexture != null) {
            newTexture.release();
            newTexture = null;
        }
    }

    /** Checks whether a player has the bare minimum data to function */
    public boolean isReady() {
        if (player == null) {
            return false;
        }
        if (TextUtils.isEmpty(channelId)) {
            return false;
        }
        if (containerState == null) {
            return false;
        }
        if (TextUtils.isEmpty(containerState.streamId)) {
            return false;
        }

        return playInfo != null;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * The player's cover and blurred poster images, kept with the stored player; set after
     * construction, null until then.
     */
    public Bitmap lastFrame;
    public Bitmap thumbnail;
}
