/*
 * A single process-wide manager owns one YukiPlayService that every YukiVideoPlayer shares.
 * initPlayer configures the service on its first call, using the display size and values from the
 * arguments Bundle, and then registers the player with the nested listener. The service reports
 * every channel event to that listener, which passes each event to the first registered player
 * whose current channel key matches. A channel that closes with no matching player is stopped.
 * setArguments must run before the first initPlayer, because the Bundle is read only during that
 * one-time configuration.
 */
package com.linecorp.videoplayer.yuki;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Surface;

import com.linecorp.yuki.content.android.ContentService;
import com.linecorp.yuki.live.android.YukiPlayService;
import com.linecorp.yuki.live.android.model.BroadcastInfo;
import com.linecorp.yuki.live.android.model.DebugParam;
import com.linecorp.yuki.live.android.model.PlayParam;

import java.util.ArrayList;

class YukiVideoPlayerManager {
    /**
     * Created eagerly when the class loads, so the play service is also built then, and there is
     * exactly one per process.
     */
    private static YukiVideoPlayerManager _instance = new YukiVideoPlayerManager();

    public static YukiVideoPlayerManager getInstance() {
        return _instance;
    }

    /**
     * Receives both the play-event and the volume callbacks from the service and routes them by
     * channel key. Every method synchronizes on this object, so the players list cannot change
     * while an event is being dispatched.
     */
    static class PlayEventListener implements YukiPlayService.YukiPlayEventListener, YukiPlayService.YukiPlayVolumeListener {
        /**
         * Registered players in registration order. Lookups use equals, and dispatch stops at the
         * first player whose key matches.
         */
        private final ArrayList<YukiVideoPlayer> players = new ArrayList<>();

        private PlayEventListener() {
        }

        /**
         * Returns false for a player that is already present, so a player is registered at most
         * once.
         */
        private synchronized boolean add(YukiVideoPlayer player) {
            if (players.contains(player)) {
                return false;
            } else {
                players.add(player);
                return true;
            }
        }

        private synchronized boolean remove(YukiVideoPlayer player) {
            return players.remove(player);
        }

        private synchronized boolean contains(YukiVideoPlayer player) {
            return players.contains(player);
        }

        private synchronized int size() {
            return players.size();
        }

        @Override
        public synchronized void onChannelStarted(final int key) {
            for (YukiVideoPlayer player : players) {
                final int playerChannelKey = player.getCurrentChannelKey();
                if (playerChannelKey == key) {
                    player.onChannelStarted(key);
                    return;
                }
            }
        }

        @Override
        public synchronized void onChannelClosed(final int key, final int reason) {
            boolean found = false;
            for (YukiVideoPlayer player : players) {
                final int playerChannelKey = player.getCurrentChannelKey();
                if (playerChannelKey == key) {
                    player.onChannelClosed(key, reason);
                    found = true;
                    break;
                }
            }

            // No player owns this channel any more, so stop receiving it.
            if (!found) {
                // Runs while this listener's lock is held. stopReceiving skips negative keys.
                YukiVideoPlayerManager.getInstance().stopReceiving(key);
            }
        }

        @Override
        public synchronized void onChannelCauseError(final int channelKey, final int error) {
            for (YukiVideoPlayer player : players) {
                if (player.getCurrentChannelKey() == channelKey) {
                    player.onChannelCauseError(channelKey, error);
                    break;
                }
            }
        }

        @Override
        public synchronized void onChannelStatusChanged(final int channelKey, final int status) {
            for (YukiVideoPlayer player : players) {
                if (player.getCurrentChannelKey() == channelKey) {
                    player.onChannelStatusChanged(channelKey, status);
                    break;
                }
            }

        }

        @Override
        public synchronized void onChannelPlayEvent(final int channelKey, final int playEvent) {
            for (YukiVideoPlayer player : players) {
                if (player.getCurrentChannelKey() == channelKey) {
                    player.onChannelPlayEvent(channelKey, playEvent);
                    break;
                }
            }
        }

        @Override
        public synchronized void onFirstVideoFrame(final int channel) {
            for (YukiVideoPlayer player : players) {
                if (player.getCurrentChannelKey() == channel) {
                    player.onFirstVideoFrame(channel);
                    break;
                }
            }
        }

        @Override
        public synchronized void onFirstAudioFrame(final int channel) {
            for (YukiVideoPlayer player : players) {
                if (player.getCurrentChannelKey() == channel) {
                    player.onFirstAudioFrame(channel);
                    break;
                }
            }
        }

        @Override
        public synchronized void onBufferingStarted(final int channel) {
            for (YukiVideoPlayer player : players) {
                if (player.getCurrentChannelKey() == channel) {
                    player.onBufferingStarted(channel);
                    break;
                }
            }
        }

        @Override
        public synchronized void onBufferingFinished(final int channel) {
            for (YukiVideoPlayer player : players) {
                if (player.getCurrentChannelKey() == channel) {
                    player.onBufferingFinished(channel);
                    break;
                }
            }
        }

        @Override
        public synchronized void onStartDecoderError(final int channel) {
            for (YukiVideoPlayer player : players) {
                if (player.getCurrentChannelKey() == channel) {
                    player.onStartDecoderError(channel);
                    break;
                }
            }
        }

        @Override
        public synchronized void onVideoSizeChanged(final int channel, final int videoWidth, final int videoHeight) {
            for (YukiVideoPlayer player : players) {
                if (player.getCurrentChannelKey() == channel) {
                    player.onVideoSizeChanged(channel, videoWidth, videoHeight);
                    break;
                }
            }
        }

        @Override
        public synchronized void onVolume(int channel, int volume) {
            for (YukiVideoPlayer player : players) {
                if (player.getCurrentChannelKey() == channel) {
                    player.onVolume(channel, volume);
                    break;
                }
            }
        }
    }

    /**
     * Set once and never cleared, so configuration is skipped on every later call, even after all
     * players have been released.
     */
    private boolean isInitialized = false;
    private Bundle arguments;
    private final YukiPlayService yukiPlayService;
    private final PlayEventListener playEventListener;
    private DebugParam debugParam;

    private YukiVideoPlayerManager() {
        this.yukiPlayService = new YukiPlayService();
        this.playEventListener = new PlayEventListener();
    }

    /**
     * Returns true only on the call that actually configures the service. The flag is set before
     * configuring, so a throw further down still leaves the service marked as initialized.
     */
    private boolean initPlayerService(Context c) {
        if (this.isInitialized()) {
            return false;
        }

        this.isInitialized = true;

        PlayParam playParam = new PlayParam();
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        // Output size is the display's pixel size at first initialization, for example 1080x1920.
        // Later calls do not update it.
        playParam.setChannelOutputSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        playParam.setCms(ContentService.LIVE_DE);
        playParam.setBufferLengthMs(300, 1000);
        playParam.setPlayDelayLimitMs(3000);
        playParam.setReceivingChannelMax(20);
        playParam.setSourcetype(3);

        // With no Bundle, the UDID and server zone are never set on the PlayParam.
        if (arguments != null) {
            String logServerUrl = arguments.getString("LOG_SERVER_URL");
            String udid = arguments.getString("UDID");
            // getInt returns 0 for a missing key, and 0 falls through to the real zone below.
            int serverZone = arguments.getInt("SERVER_ZONE");

            if (udid != null) {
                playParam.setUdid(udid);
            }

            // A value of 1 selects beta and 2 selects RC. Any other value, including 0 or a
            // missing key, keeps the real zone.
            ContentService.ServerZone server = ContentService.ServerZone.kServerZoneReal;
            if (serverZone == 1) {
                server = ContentService.ServerZone.kServerZoneBeta;
            } else if (serverZone == 2) {
                server = ContentService.ServerZone.kServerZoneRC;
            }
            playParam.setServerZone(server);
        }

        // debugParam is created only here, so the connection-time getters need the service to be
        // initialized first. Before that, the field is null.
        debugParam = new DebugParam();
        debugParam.setConnectionCount(2);
        debugParam.setUseConnectionPool(false);
        yukiPlayService.initializeMultiPlayer(c, playParam);
        // The same listener object receives both the play events and the volume reports.
        yukiPlayService.setPlayEventListener(playEventListener);
        yukiPlayService.setPlayVolumeListener(playEventListener, 200L);
        yukiPlayService.setDebugParam(debugParam);
        return true;
    }

    /**
     * Passes straight through without checking initialization and returns the service's value
     * unchanged.
     */
    int startReceiving(BroadcastInfo broadcastInfo, Surface surface) {
        return yukiPlayService.startReceiving(broadcastInfo, surface);
    }

    /**
     * Does nothing until the service is initialized. Reads the player's current surface and
     * channel key.
     */
    void setSurface(YukiVideoPlayer yukiVideoPlayer) {
        if (isInitialized()) {
            yukiPlayService.setSurface(yukiVideoPlayer.getCurrentSurface(), yukiVideoPlayer.getCurrentChannelKey());
        }
    }

    /**
     * Negative keys are skipped without calling the service.
     */
    void stopReceiving(int channelKey) {
        if (channelKey >= 0) {
            yukiPlayService.stopReceiving(channelKey);
        }
    }

    void restartReceiving(int channelKey) {
        if (channelKey >= 0) {
            yukiPlayService.restartReceiving(channelKey);
        }
    }

    Bundle getArguments() {
        return arguments;
    }

    void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    boolean isInitialized() {
        return isInitialized;
    }

    int getPlayerCount() {
        return playEventListener.size();
    }

    /**
     * Returns the pair (this call configured the service, the player was newly added). Service
     * initialization runs even for a duplicate player, so a second call for the same player yields
     * (false, false).
     */
    Pair<Boolean, Boolean> initPlayer(YukiVideoPlayer player) {
        boolean isServiceInit = initPlayerService(player.getContext());
        boolean addSuccess = playEventListener.add(player);
        return new Pair<>(isServiceInit, addSuccess);
    }

    /**
     * Only unregisters the player. It does not stop the player's channel.
     */
    boolean releasePlayer(YukiVideoPlayer player) {
        return playEventListener.remove(player);
    }

    /**
     * Also returns true for a player that was never registered.
     */
    boolean isReleased(YukiVideoPlayer player) {
        return !playEventListener.contains(player);
    }

    public int getAudioConnectionTime() {
        return debugParam.getAudioConnectionTime();
    }

    public int getVideoConnectionTime() {
        return debugParam.getVideoConnectionTime();
    }
}
