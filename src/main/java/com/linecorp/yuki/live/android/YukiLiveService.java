/*
 * Drives a live broadcast session on top of YukiLiveCore: it builds the camera effect pipeline,
 * the main encoder and, when the live parameters carry a channel parameter, a CollaboManager that
 * receives remote channels and sends a second collabo stream. Camera frames arrive through the
 * EffectController callbacks; isReady runs once per rendered frame to switch scenes, update the
 * flip and mirror state and feed decoded channel frames into the effect service. setPreviewSize
 * then passes the rendered textures to the main and collabo encoders. Audio goes to the shared
 * AudioEngine and AudioMixer. initialize must run first; resume, pause and release return at once
 * until it has.
 */
package com.linecorp.yuki.live.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.linecorp.andromeda.render.RenderEngine;
import com.linecorp.andromeda.render.view.RenderTextureView;
import com.linecorp.yuki.andromeda.video.filter.FilterScene;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.CameraEffectService;
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService;
import com.linecorp.yuki.camera.effect.android.EffectController;
import com.linecorp.yuki.camera.effect.android.preview.CameraPreviewController;
import com.linecorp.yuki.camera.effect.android.preview.ContentVideoFilter;
import com.linecorp.yuki.camera.effect.android.media.CaptureIntents;
import com.linecorp.yuki.content.android.common.TextureInfo;
import com.linecorp.yuki.content.android.util.DeviceInfo;
import com.linecorp.yuki.effect.android.SceneType;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.effect.android.channel.ChannelInfo;
import com.linecorp.yuki.effect.android.decoder.AudioFilePlayer;
import com.linecorp.yuki.effect.android.texture.ProcessMonitor;
import com.linecorp.yuki.live.android.audio.AudioEngine;
import com.linecorp.yuki.live.android.audio.AudioMixer;
import com.linecorp.yuki.live.android.audio.AudioVoiceEffector;
import com.linecorp.yuki.live.android.gl.TextureHelper;
import com.linecorp.yuki.live.android.collabo.CollaboManager;
import com.linecorp.yuki.live.android.collabo.StopAllChannelsThread;
import com.linecorp.yuki.live.android.communicator.RTMPBroadcaster;
import com.linecorp.yuki.live.android.decoder.BaseVideoDecoder;
import com.linecorp.yuki.live.android.decoder.BufferingAudioDecoder;
import com.linecorp.yuki.live.android.decoder.SurfaceTextureVideoDecoder;
import com.linecorp.yuki.live.android.encoder.Encoder;
import com.linecorp.yuki.live.android.encoder.EncoderService;
import com.linecorp.yuki.live.android.encoder.EncodingStats;
import com.linecorp.yuki.live.android.model.AspectRatio;
import com.linecorp.yuki.live.android.model.BroadcastInfo;
import com.linecorp.yuki.live.android.model.BroadcastResolution;
import com.linecorp.yuki.live.android.model.DebugParam;
import com.linecorp.yuki.live.android.model.EncoderPreset;
import com.linecorp.yuki.live.android.model.LiveParam;
import com.linecorp.yuki.live.android.model.PooledFrame;
import com.linecorp.yuki.live.android.util.ConnectionWarmer;
import com.linecorp.yuki.live.android.util.EncodeChecker;
import com.linecorp.yuki.live.android.util.MediaSettings;

import java.net.URL;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

public class YukiLiveService extends YukiLiveCore
		implements EffectController,
				   ProcessMonitor.Listener,
                   CollaboManager.AudioDecodedListener,
                   EncodeChecker.Callback {
    /**
     * Static and set nowhere in this class, so one value is shared by every instance.
     */
    public static boolean isLiveMode;

	private static final String TAG = "YukiLiveService";

	/**
	 * Set by setCollaboEventListener and read on each channel or collabo callback, so a listener
	 * set later still gets the events that follow.
	 */
	private YukiLiveCollaboEventListener collaboEventListener;
	private YukiLiveKaraokeEventListener karaokeEventListener;
	private YukiChannelVolumeListener channelVolumeListener;
	private YukiBroadcastVolumeListener broadcastVolumeListener;

	/**
	 * Stays null in audio-only mode, because initialize only builds it when the live parameters
	 * are not audio-only.
	 */
	private CommonCameraEffectService cameraEffectService;
	private CollaboManager collaboService;
	/**
	 * Set by stop and cleared by start; while true, setPreviewSize and setOutputSize drop frames
	 * and isReady returns before touching scenes.
	 */
	private boolean suspended = false;
	/**
	 * Preview size read from the camera effect service in start and sent with each texture
	 * submitted to the encoders in setPreviewSize.
	 */
	private int frameWidth;
	private int frameHeight;
	private View previewView;
	/**
	 * Holds the radio-mode overlay bitmap under the background scene key; activateBackgroundScene
	 * reads it back as a texture.
	 */
	private MediaSettings effectBackgroundHolder;
	private boolean collaboEnabled = false;
	/**
	 * Shared with the main and collabo encoders; isReady counts frames into it and turns the count
	 * into a per-second fps.
	 */
	private EncodingStats fpsCounter;
	/**
	 * Keeps startBroadcastingResources and releaseBroadcastingResources from running at the same
	 * time on different threads.
	 */
	private Object broadcastLock = new Object();

    /**
     * Scene name of the first ContentVideoFilter passed to initialize; isReady goes back to it
     * when radio mode ends.
     */
    private String defaultSceneName = null;
    /**
     * Last value passed to enableFlippedMix when channel mirroring is off, so the call is only
     * repeated on a change; null forces the next frame to apply it.
     */
    private Boolean lastFlipMix = null;
    /**
     * Last front-camera state applied when channel mirroring is on; resume clears it so the mirror
     * settings are applied again on the next frame.
     */
    private Boolean lastMirrorState = null;

	/**
	 * Captured once at construction and returned by toString, so the ProcessMonitor listener key
	 * and measurement owner stay the same from registration in initialize to removal in release.
	 */
	private final String cachedToString = super.toString();

	@NonNull
	@Override
	public String toString() {
		return cachedToString;
	}

	/**
	 * Receives per-channel events from the singleton service; play events start or stop the
	 * decoders of the channel's UI slot, and most events are passed on to the collabo event
	 * listener.
	 */
	private final YukiLiveSingletonService.ChannelListener channelListener = new YukiLiveSingletonService.ChannelListener() {
		@Override
		public void onChannelStarted(int channelKey) {
			// Collabo state only exists when initialize built a CollaboManager, so every branch
			// that touches it checks the flag first.
			if (!collaboEnabled) {
                return;
            }
			CollaboManager collaboMgr = collaboService;
			if (collaboMgr.renderer != null) {
                DebugLog.logDebug(CollaboManager.TAG, "[MultiChannelLog] onChannelStarted: " + channelKey);
                ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
            }

            if (collaboEventListener != null) {
                collaboEventListener.onChannelStarted(channelKey);
            }
		}

		@Override
		public void onChannelStatusChanged(int channelKey, int status) {
			// Reads the listener once so a concurrent setCollaboEventListener cannot change it
			// between the null check and the call.
			YukiLiveCollaboEventListener listener = collaboEventListener;

            // status 4: channel session is recovering
            if (status == 4 && collaboEnabled) {
                CollaboManager collaboMgr = collaboService;
                DebugLog.logDebug(CollaboManager.TAG, "[ChannelPlayEvent] onChannel recovering: " + channelKey);
                // Channel keys are mapped to UI slot indexes, which index the decoder arrays; a
                // negative index means the key is unknown and nothing is stopped.
                int chUIIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
                if (chUIIndex < 0) {
                    DebugLog.logWarning(CollaboManager.TAG, "[ChannelPlayEvent] Invalid channel key received: " + channelKey);
                } else {
                    BaseVideoDecoder[] videoDecoders = collaboMgr.videoDecoders;
                    if (videoDecoders != null && videoDecoders[chUIIndex] != null) {
                        videoDecoders[chUIIndex].stop();
                    }
                    collaboMgr.audioDecoders[chUIIndex].stop();
                }
            }
			if (listener != null) {
				listener.onChannelStatusChanged(channelKey, status);
			}
		}

		@Override
		public void onChannelPlayEvent(int channelKey, int status) {
			// The listener is told of every play event, even when collabo is off or the key has no
			// UI slot.
			if (collaboEventListener != null) {
                collaboEventListener.onChannelPlayEvent(channelKey, status);
            }

            if (collaboEnabled) {
				CollaboManager collaboMgr = collaboService;
				DebugLog.logDebug(CollaboManager.TAG, "[ChannelPlayEvent] collaboService received event: " + status);
				int chUIIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
				if (chUIIndex < 0) {
					DebugLog.logWarning(CollaboManager.TAG, "[ChannelPlayEvent] Invalid channel key received: " + channelKey);
					return;
				}
				// Status 1 starts the video decoder of the slot, when present, and its audio
				// decoder; status 2 stops them; other statuses change nothing here.
				if (status == 1) {
					BaseVideoDecoder[] videoDecoders = collaboMgr.videoDecoders;
					if (videoDecoders != null && videoDecoders[chUIIndex] != null) {
						videoDecoders[chUIIndex].start();
					}
					collaboMgr.audioDecoders[chUIIndex].start();
					return;
				}
				if (status == 2) {
					BaseVideoDecoder[] videoDecoders = collaboMgr.videoDecoders;
					if (videoDecoders != null && videoDecoders[chUIIndex] != null) {
						videoDecoders[chUIIndex].stop();
					}
					collaboMgr.audioDecoders[chUIIndex].stop();
				}
			}
		}

		@Override
		public void onChannelCauseError(int channelIndex, int error) {
			DebugLog.logDebug(TAG, "[MultiChannelLog] channel cause error: " + channelIndex + ", error: " + error);
		}

		@Override
		public void onChannelClosed(int channelIndex, int status) {
			DebugLog.logDebug(TAG, "[MultiChannelLog] onChannelClosed: " + channelIndex + ", reason: " + status);
			if (collaboEventListener != null) {
				DebugLog.logDebug(TAG, "[MultiChannelLog] Sending channel closed signal channelKey: " + channelIndex);
				collaboEventListener.onChannelClosed(channelIndex, status);
			}
		}
	};

	/**
	 * Receives events of the collabo send session; most handlers return at once when collabo is
	 * off.
	 */
	private final YukiLiveSingletonService.CallbackListener callbackListener2 = new YukiLiveSingletonService.CallbackListener() {
		@Override
		public void onSessionStatusChanged(int statusCode) {
			if (!collaboEnabled) return;

			collaboService.onSessionStatusChanged(statusCode);
			if (collaboEventListener != null) {
				collaboEventListener.onCollaboStatusChanged(statusCode);
			}
		}

		@Override
		public void onError(int error) {
			DebugLog.logDebug(TAG, "[MultiChannelLog] collabo error: " + error);
		}

		// Applies the bitrate and fps asked for by the session to the collabo encoder and, when
		// adaptive fps is on, also adjusts fps using the level that enableCollaboAdaptiveFPS set.
		@Override
		public void onNeedToChangeBitrate(int aBitrate, int aFps) {
			if (!collaboEnabled) return;

            DebugLog.logDebug(TAG, "onCollaboNeedToChangeBitrate");
            CollaboManager collaboMgr = collaboService;
            DebugLog.logDebug(CollaboManager.TAG, "[MultiChannelLog] onCollaboNeedToChangeBitrate");
            EncoderService collaboEncoder = collaboMgr.encoder;
            if (collaboEncoder != null) {
                collaboEncoder.setBitrate(aBitrate, aFps);
                if (collaboMgr.adaptiveFpsEnabled) {
                    collaboMgr.encoder.adjustFps(aBitrate, collaboMgr.adaptiveFpsLevel);
                }
            }
		}

		@Override
		public void onClosed(int reason) {
			if (!collaboEnabled) {
				return;
			}

            DebugLog.logDebug(TAG, "[MultiChannelLog] collabo closed reason: " + reason);
            CollaboManager collaboMgr = collaboService;
            DebugLog.logDebug(CollaboManager.TAG, "[MultiChannelLog] onCollaboClosed.");
            // Marks the collabo stream as no longer sending; enableMic2Earphone reads this flag to
            // decide whether it may stop the microphone.
            collaboMgr.broadcasting = false;
            EncoderService mainEncoder = encoder;
            if (mainEncoder != null) {
                Encoder collaboEncoder = collaboMgr.encoder != null ? collaboMgr.encoder.encoder : null;
                if (collaboEncoder != null) {
                    collaboEncoder.stop();
                }
            }
            if (collaboEventListener != null) {
                collaboEventListener.onCollaboClosed(reason);
            }
            // The microphone keeps recording while the main session is active, so it is only
            // stopped when the collabo stream was the last user.
            if (!sessionActive) {
                AudioEngine.getInstance().stopRecord();
            }
            // Clears the cross-referencing log keys that startCollaboBroadcasting set on each
            // broadcaster.
            broadcaster.clearExtraLogKey("collaboUrl");
            collaboService.broadcaster.clearExtraLogKey("mainUrl");
		}

		@Override
		public void onBufferDurationChanged(int duration) {
			if (!collaboEnabled) return;

			if (collaboEventListener != null) {
				collaboEventListener.onCollaboBufferDurationChanged(duration);
			}
		}

		@Override
		public void onBaselineConstraintDetected() {

		}
	};

	/**
	 * Runs only once per instance, guarded by isInitialized. Order matters: the base class is set
	 * up first, then the camera effect service (skipped in audio-only mode), then the main
	 * encoder, then the collabo manager, which is handed the camera service, background holder and
	 * fps counter built before it.
	 */
	@Keep
	public void initialize(Activity activity,
						   LiveParam liveParam,
						   ArrayList<FilterScene> filtersList,
						   RenderTextureView renderTextureView) {
		if (isInitialized()) {
			return;
		}
        super.initialize(activity, liveParam);
		// Collabo support is enabled only when the live parameters carry a channel parameter, and
		// it cannot change for this instance afterwards.
		collaboEnabled = liveParam.getChannelParam() != null;

        // Takes the first ContentVideoFilter in the list; if none is present the default scene
        // name stays null.
        for (FilterScene filter: filtersList) {
            if (filter instanceof ContentVideoFilter) {
                defaultSceneName = filter.getSceneName();
                break;
            }
        }

		this.previewView = renderTextureView;

        if (!liveParam.isAudioOnly()) {
			// Registers under cachedToString; release removes the same key.
			ProcessMonitor.SingletonHolder.getInstance().addListener(this.toString(), this);

			cameraEffectService = new CommonCameraEffectService(activity,
                    liveParam.getCameraParam(),
                    liveParam.getEffectParam(),
                    filtersList);

			CommonCameraEffectService effectService = cameraEffectService;
			if (renderTextureView != null) {
				effectService.renderView = renderTextureView;
				if (effectService.cameraController != null) {
					effectService.cameraController.attachView(renderTextureView);
				}
			}
			cameraEffectService.effectController = this;
			// On devices listed as low-fps, the camera parameter and the running camera are both
			// set to 10 fps.
			if (DeviceInfo.isUseLowFpsDevices()) {
				this.liveParam.getCameraParam().fps = 10;
				if (!this.liveParam.isAudioOnly()) {
					cameraEffectService.setFps(10);
				}
			}

            fpsCounter = new EncodingStats();
			effectBackgroundHolder = new MediaSettings();
			effectBackgroundHolder.register("yuki_camera_effect_background", true);
        }

	// In audio-only mode the camera service and fps counter passed here are still null.
	encoder = new EncoderService(cameraEffectService, fpsCounter, broadcaster);
        encoder.listener = this;
	session = new MediaNeloLogger(encoder);

        if (collaboEnabled) {
            // The CollaboManager gets both listeners of this class, so session and channel events
            // come back through them.
            collaboService = new CollaboManager(liveParam, fpsCounter, callbackListener2, channelListener);
            collaboService.start(cameraEffectService, effectBackgroundHolder, getActivity());
            collaboService.audioDecodedListener = this;
            // Applies the adaptive bitrate settings from the live parameters to the collabo
            // broadcaster right after it is built.
            enableCollaboAdaptiveBitrateControl(liveParam.isAdaptiveBitrateEnabled(),
                    liveParam.getCollaboMinBitrate());
        }

        AudioEngine.getInstance().initialize(activity.getApplicationContext(),
                this);
        DebugLog.logDebug(TAG, "initialized(version:2.18.5.2015)");

		if (!liveParam.isAudioOnly()) {
			// Checks encoder support before any broadcast, which may lower or raise the output
			// resolution and change the profile of the current preset.
			checkEncodeResolution();
			ProcessMonitor monitor = ProcessMonitor.SingletonHolder.getInstance();
			String owner = this.toString();
			// Adds the onCustomRender measurement that isReady times on each frame and that
			// release removes.
			monitor.measurements.add(monitor.new Measurement("onCustomRender", owner));
			DebugLog.logDebug("ProcessMonitor",
					"processTimeTable added " + owner + ".onCustomRender  table count:" + monitor.measurements.size());
		}
	}

	/**
	 * Copies the preset, fits its fps to the camera and stores it as the collabo preset. With fps
	 * 0 and a camera maximum of 24 it becomes min(max(24,30),30) = 30. Unlike updateEncoderPreset,
	 * the camera value is not divided by 1000, so a reported 30000 still yields min(30000,30) =
	 * 30.
	 */
	@Keep
	public void updateCollaboEncoderPreset(EncoderPreset encoderPreset) {

		EncoderPreset temp = new EncoderPreset(encoderPreset);
		int videoFrameRate = temp.getVideoFps() == 0 ? 30 : temp.getVideoFps();

        int cameraMaxFrameRate = 0;
        if (!liveParam.isAudioOnly()) {
            cameraMaxFrameRate = cameraEffectService.getCameraMaxFrameRate();
        }
        if (cameraMaxFrameRate > 0) {
            DebugLog.logDebug(TAG, "[MultiChannelLog] collabo cameraMaxFramRate:" + cameraMaxFrameRate);
            videoFrameRate = Math.min(Math.max(cameraMaxFrameRate, videoFrameRate), 30);
        }

		// A non-zero requested fps acts as a ceiling: request 20 with camera 30 gives min(30,20) =
		// 20.
		videoFrameRate = temp.getVideoFps() == 0 ? videoFrameRate : Math.min(videoFrameRate, temp.getVideoFps());
		temp.setVideoFps(videoFrameRate);

		DebugLog.logDebug(TAG, "[MultiChannelLog] updateCollaboEncoderPreset: original -" + encoderPreset + " changed - " + temp);

		liveParam.setCollaboEncoderPreset(temp);
		collaboService.broadcaster.updateEncoderPreset(temp);
	}

    @Keep
    public boolean isMuted() {
        return audioMixer.muted;
    }

    @Keep
    public void enableAdaptiveFPS(boolean isEnabled, int encoderMode) {
        // Stores the request on the core fields and, when an encoder and its debug parameter
        // exist, records it there for display.
        needsBitrateUpdate = isEnabled;
        bitrateMode = encoderMode;
        EncoderService mainEncoder = encoder;
        if (mainEncoder != null) {
            DebugParam param = mainEncoder.debugParam;
            if (param != null) {
                param.setAdaptiveFPSEnabled(isEnabled);
            }
        }
    }

    @Keep
    public void enableCollaboAdaptiveBitrateControl(boolean isEnabled, int minBitrate) {
        if (collaboEnabled) {
            collaboService.broadcaster.enableAdaptiveBitrateControl(isEnabled, minBitrate);
        }
        EncoderService mainEncoder = encoder;
        if (mainEncoder != null) {
            DebugParam param = mainEncoder.debugParam;
            if (param != null) {
                param.setCollaboABPEnabled(isEnabled);
            }
        }
    }

    @Keep
    public void enableCollaboAdaptiveFPS(boolean isEnabled) {
        if (collaboEnabled) {
            CollaboManager collaboMgr = collaboService;
            collaboMgr.adaptiveFpsEnabled = isEnabled;
            // The level is fixed at 4 and used by onNeedToChangeBitrate when it calls adjustFps.
            collaboMgr.adaptiveFpsLevel = 4;
            EncoderService collaboEncoder = collaboMgr.encoder;
            if (collaboEncoder != null) {
                DebugParam param = collaboEncoder.debugParam;
                if (param != null) {
                    param.setCollaboAdaptiveFPSEnabled(isEnabled);
                }
            }
        }
    }

    /**
     * Returns 0 when collabo is off instead of reading a broadcaster that does not exist.
     */
    @Keep
    public int getCollaboTransferRate() {
        if (!collaboEnabled) {
            return 0;
        }
        return collaboService.broadcaster.getTransferRate();
    }

    @Keep
    public boolean isCollaboOnAir() {
        if (!collaboEnabled) {
            return false;
        }

        return collaboService.broadcaster.isBroadcastingOnAir();
    }

    @Keep
    public void setCollaboExtraLog(String message) {
        if (!collaboEnabled) {
            return;
        }

		DebugLog.logDebug(CollaboManager.TAG, "[CustomLog] collabo extra log is set: " + message);
		collaboService.broadcaster.setExtraLog(message);
    }

    @Keep
    public void clearCollaboExtraLog() {
        if (!collaboEnabled) {
            return;
        }

        DebugLog.logDebug(TAG, "[CustomLog] collabo extra log is cleared.");
        DebugLog.logDebug(CollaboManager.TAG, "[CustomLog] collabo extra log is cleared.");
        collaboService.broadcaster.clearExtraLog();
    }

    /**
     * Sums the current KB/s of the video and audio decoders of the channel's UI slot and casts the
     * total to int; unknown keys or collabo off give 0.
     */
    @Keep
    public int getChannelTransferRate(int channelKey) {
        if (!collaboEnabled) {
            return 0;
        }

        CollaboManager collaboMgr = collaboService;
        int chUIIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
        if (chUIIndex < 0) {
            DebugLog.logDebug(CollaboManager.TAG, "[MultiChannelLog] invalid channel key for getChannelTransferRate");
            return 0;
        }
        BaseVideoDecoder[] videoDecoders = collaboMgr.videoDecoders;
        long rate = 0L;
        if (videoDecoders != null && videoDecoders[chUIIndex] != null) {
            rate += videoDecoders[chUIIndex].getCurrentKBps();
        }
        BufferingAudioDecoder[] audioDecoders = collaboMgr.audioDecoders;
        if (audioDecoders[chUIIndex] != null) {
            rate += audioDecoders[chUIIndex].getCurrentKBps();
        }
        return (int) rate;
    }

	/**
	 * Audio-only mode throws, calling with the current mode does nothing, and enabling requires a
	 * bitmap. The overlay is stored under the background key that isReady and
	 * activateBackgroundScene use to switch scenes.
	 */
	@Keep
	public void setRadioMode(boolean isRadioMode, Bitmap overlay) {
		if (liveParam.isAudioOnly()) {
			throw new IllegalStateException("Video broadcasting is not available on audio only mode");
		}
		if (liveParam.isRadioMode() == isRadioMode) {
			return;
		}
		if (isRadioMode) {
			if (overlay == null) {
				throw new RuntimeException("bitmap can't be null");
			}
		}

		liveParam.setRadioMode(isRadioMode);
		DebugLog.logDebug(TAG, "setRadioMode:" + isRadioMode);

		if (isRadioMode) {
			effectBackgroundHolder.setBitmap("yuki_camera_effect_background", overlay);
		} else {
			effectBackgroundHolder.clearBitmap("yuki_camera_effect_background");
		}

		// Reads the preset bitrate unchanged; radio mode is expressed through the encoder's
		// radioMode flag set just below.
		int videoBitRate = liveParam.getEncoderPreset().getVideoBitrate();
		DebugLog.logDebug(TAG, "[RadioMode] video bitrate changed to: " + videoBitRate);
		EncoderService mainEncoder = encoder;
		if (mainEncoder != null) {
			// The bitrate is re-applied with -1 as target bitrate so the encoder picks up the radio-mode
			// change.
			mainEncoder.radioMode = isRadioMode();
			mainEncoder.setBitrate(videoBitRate, -1);
		}
	}

	/**
	 * Clearing lastMirrorState makes the next isReady apply the mirror settings again; resetting
	 * the collabo timestamp restarts the one-second receiving-rate window in
	 * updateChannelTextures.
	 */
	@Override
	@Keep
	public void resume() {
		if (!isInitialized()) return;

		super.resume();
        lastMirrorState = null;
		if (!liveParam.isAudioOnly()) {
			effectBackgroundHolder.resume();
			cameraEffectService.resume();
		}
		if (collaboEnabled) {
			collaboService.timestamp = 0L;
		}
	}

	@Override
	@Keep
	public void pause() {
		if (!isInitialized()) return;

		super.pause();
        // In video mode the flip cache is dropped so the next isReady applies the flip again after
        // resume; in radio mode it is kept.
        if (!isRadioMode() && lastFlipMix != null) {
            DebugLog.logDebug(TAG, "[FlipMixMirror] flip mix reset");
            lastFlipMix = null;
        }
        if (collaboEnabled) {
            CollaboManager collaboMgr = collaboService;
            // Stops the collabo stream synchronously, then stops every channel on a separate
            // thread.
            collaboMgr.stopCollaboBroadcasting();
            new StopAllChannelsThread(collaboMgr).start();
        }
		if (!liveParam.isAudioOnly()) {
			CommonCameraEffectService effectService = cameraEffectService;
			if (effectService.soundPlayer != null) {
				effectService.soundPlayer.pause();
			}
			// A pending countdown message means a countdown is running: before recording it is
			// just cancelled, during recording the recorder is set to READY, recording stops and
			// the finish is reported; either way the countdown listener is told 0.
			if (effectService.countdownHandler.hasMessages(1)) {
				if (!effectService.captureState.recording) {
					effectService.cancelCountdown();
				} else if (effectService.cameraController != null) {
					effectService.recorderState = CaptureIntents.RecordState.READY;
					if (effectService.cameraController.isVideoRecording()) {
						effectService.cameraController.stopVideoRecording();
						CameraPreviewController controller = effectService.cameraController;
						if (controller.cameraService != null && controller.cameraService.isCameraOpened()) {
							controller.cameraService.setFocusMode("continuous-picture");
						}
					}
					effectService.countdownHandler.removeAll();
					CommonCameraEffectService.CountdownHandler.reset(effectService.countdownHandler);
					effectService.notifyRecordingFinished();
				}
				if (effectService.countdownListener != null) {
					effectService.countdownListener.onCountdownRunning(0);
				}
			} else if (effectService.captureState.recording && effectService.cameraController != null
					&& effectService.cameraController.isVideoRecording()) {
				effectService.recorderState = CaptureIntents.RecordState.STOP;
				effectService.cameraController.stopVideoRecording();
				effectService.countdownHandler.removeAll();
				CommonCameraEffectService.CountdownHandler.reset(effectService.countdownHandler);
				effectService.notifyRecordingFinished();
			}
			// Detaches and releases the frame receiver and nulls it so it is not released twice.
			if (effectService.cameraController != null && effectService.frameReceiver != null) {
				effectService.cameraController.detachOutput(effectService.frameReceiver);
				effectService.frameReceiver.release();
				effectService.frameReceiver = null;
			}
			// All capture flags are cleared whatever branch ran above, leaving the service idle
			// for resume.
			effectService.captureState.countdownActive = false;
			effectService.captureState.recording = false;
			effectService.captureState.capturing = false;
			effectService.countdownHandler.removeAll();
			if (effectService.cameraController != null) {
				CameraPreviewController controller = effectService.cameraController;
				if (controller.cameraUser != null) {
					controller.closeCamera();
					if (controller.renderEngine != null) {
						controller.renderEngine.stop();
					}
				}
			}
			effectService.pauseAllSoundItems(true);
			effectService.paused = true;
		}
	}

	/**
	 * Tears down in reverse of initialize: the camera side and ProcessMonitor entries first, then
	 * mute and radio mode are reset, then the collabo broadcaster and receiver are released and
	 * their listeners detached.
	 */
	@Override
	@Keep
	public void release() {
		if (!isInitialized()) return;

		super.release();
		DebugLog.logDebug(TAG, "release()");
		if (!liveParam.isAudioOnly()) {
            cameraEffectService.release();
			effectBackgroundHolder.release();
			ProcessMonitor monitor = ProcessMonitor.SingletonHolder.getInstance();
			String owner = this.toString();
			// Locked on the listener map so another instance cannot add or remove a listener while
			// this one checks whether it was the last.
			synchronized (monitor.listeners) {
				monitor.listeners.remove(owner);
				DebugLog.logDebug("ProcessMonitor",
						"remove listener " + owner + "  poolSize:" + monitor.listeners.size());
				// The last listener stops the monitor timer and clears every measurement;
				// otherwise only this owner's measurements are removed.
				if (monitor.listeners.size() == 0) {
					if (monitor.timer != null) {
						monitor.timer.cancel();
						monitor.timer = null;
					}
					monitor.measurements.clear();
				} else {
					monitor.removeMeasurements(owner);
				}
			}
		}

		setMute(false);
		liveParam.setRadioMode(false);

		if (collaboEnabled) {
			CollaboManager collaboMgr = this.collaboService;
			DebugLog.logDebug(CollaboManager.TAG, "[MultiChannelLog] releasing collaboration all");
			YukiLiveSingletonService.instance().removeDecoderListeners(collaboMgr);
			collaboMgr.stopCollaboBroadcasting();
			collaboMgr.broadcaster.release();
			collaboMgr.broadcaster.removeCallbackListener(collaboMgr.callbackListener);
			collaboMgr.receiver.release();
			collaboMgr.receiver.removeChannelListener(collaboMgr.channelListener);
			this.collaboService.audioDecodedListener = null;
		}
	}

	/**
	 * Starts microphone recording if needed when enabling. When disabling, it stops recording only
	 * if no main session is active, collabo is on and the collabo stream is not sending, so with
	 * collabo off recording is never stopped here.
	 */
	@Keep
	public void enableMic2Earphone(boolean isEnabled) {
		if (isEnabled && !AudioEngine.getInstance().isMicrophoneRun()) {
			AudioEngine.getInstance().startRecord();
		} else if (!isEnabled && !sessionActive && collaboEnabled && !this.collaboService.broadcasting) {
			AudioEngine.getInstance().stopRecord();
		}
		AudioEngine.getInstance().enableMic2Earphone(isEnabled);
		AudioEngine.getInstance().enableLowLatency(isEnabled);
	}

	@Override
	@Keep
	public void setDebugParam(DebugParam debugParam) {
		super.setDebugParam(debugParam);
		if (collaboEnabled) {
			collaboService.debugParam = debugParam;
		}
	}

	// Start of overrides for EffectController  --------------------------------

	@Override
	public void setPreviewSize(int type, int size) {
		// Frames are dropped while paused or suspended.
		if (paused) return;
		if (suspended) return;

		// Type 1 forwards to setOutputSize with the value as the first argument. Type 0 treats the
		// value as a texture id: it is submitted to the collabo encoder and stored as the
		// renderer's preview texture that updateChannelTextures mixes in as channel 99.
		switch (type) {
			case 1:
				setOutputSize(size, frameWidth, frameHeight);
				break;

			case 0:
				if (collaboEnabled) {
					CollaboManager collaboMgr = collaboService;
					collaboMgr.encoder.submitFrame(size, frameWidth, frameHeight);
					ChannelManager manager = collaboMgr.renderer;
					if (manager != null) {
						manager.previewTextureId = size;
						manager.previewWidth = frameWidth;
						manager.previewHeight = frameHeight;
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void setOutputSize(int type, int width, int height) {
		if (suspended) {
			return;
		}

		EncoderService mainEncoder = encoder;
		// The encoder is null until initialize has run.
		if (mainEncoder != null) {
			mainEncoder.submitFrame(type, width, height);
		}
	}

    @Override
	public void stop() {
		suspended = true;
	}

	/**
	 * Clears the suspended flag, asks both encoders for a key frame so decoding can start at once,
	 * and reads the preview size that later setPreviewSize calls send.
	 */
	@Override
	public void start() {
		suspended = false;

		EncoderService mainEncoder = encoder;
		if (mainEncoder != null) {
			cameraEffectService.isFrontCamera();
			mainEncoder.requestKeyFrame();
		}

		if (collaboEnabled) {
			CollaboManager collaboMgr = this.collaboService;
			EncoderService collaboEncoder = collaboMgr.encoder;
			if (collaboEncoder != null) {
				collaboMgr.cameraEffectService.isFrontCamera();
				collaboEncoder.requestKeyFrame();
			}
		}

		frameWidth = cameraEffectService.getPreviewWidth();
		frameHeight = cameraEffectService.getPreviewHeight();
   }

	/**
	 * Called once per rendered frame. It times onCustomRender against the previous call, updates
	 * the fps counter, switches between the default and background scenes, pushes channel textures
	 * and applies the flip and mirror settings. It returns true on every path.
	 */
	@Override
	public boolean isReady() {
		ProcessMonitor monitor = ProcessMonitor.SingletonHolder.getInstance();
		String owner = this.toString();
		long now = System.currentTimeMillis();
		for (ProcessMonitor.Measurement measurement : monitor.measurements) {
			if (!"onCustomRender".equals(measurement.methodName) || !owner.equals(measurement.className)) {
				continue;
			}
			synchronized (measurement) {
				// A start time of 0 means the first call, which is not added to the interval
				// total.
				if (measurement.startTime != 0L) {
					measurement.totalInterval += now - measurement.startTime;
				}
				measurement.startTime = now;
				measurement.callCount++;
			}
			// Monitoring starts lazily on the first frame of the first owner.
			if (monitor.timer == null) {
				monitor.startMonitoring();
			}
			break;
		}
		EncodingStats stats = fpsCounter;
		long tick = System.currentTimeMillis();
		// Every 1000 ms the counted frames become the fps: 30 calls in one window give fps 30 and
		// the count starts again.
		if (tick - stats.timestamp >= 1000L) {
			stats.timestamp = tick;
			stats.fps = stats.frameCount;
			stats.frameCount = 0;
		}
		stats.frameCount++;
		if (paused) return true;
		if (suspended) return true;
		YukiEffectService effectService = cameraEffectService.getEffectService();
		String currentSceneName = effectService.getActiveSceneName();
		// In radio mode the default scene is replaced by the background scene, and the cover is
		// flipped unless the camera is the front one and not mirrored.
		if (isRadioMode()) {
			if (currentSceneName.equals(defaultSceneName)) {
				activateBackgroundScene();
			}
			cameraEffectService.setCoverFlipped(!isFlipMixRequired()
										|| !cameraEffectService.cameraState.mirrored);
		} else {
			// Leaving radio mode restores the default scene and throws if it cannot be activated,
			// for example when initialize found no ContentVideoFilter.
			if (currentSceneName.equals("yuki_camera_effect_background")) {
				if (!effectService.activateScene(defaultSceneName)) {
					throw new IllegalStateException("default yuki-scene not found.");
				}
				effectService.enableFlippedMix(isFlipMixRequired()
													&& !cameraEffectService.cameraState.mirrored);
				DebugLog.logDebug(TAG, "activateScene:" + effectService.getActiveSceneName());
				cameraEffectService.setCoverFlipped(false);
			}
		}
		updateChannelTextures();
		if (!isRadioMode()) {
			boolean isFlipMixNeeded = isFlipMixRequired();
			boolean flipMix = isFlipMixNeeded && !cameraEffectService.cameraState.mirrored;
			// With channel mirroring on, the settings are applied only when the front-camera state
			// changes: front gives no flipped mix and channel mirror on; back gives flipped mix
			// false, since flipMix needs a front camera, and channel mirror off.
			if (liveParam.isChannelMirrorEnabled() == true) {
				if (lastMirrorState == null || lastMirrorState.booleanValue() != isFlipMixNeeded) {
					if (isFlipMixNeeded) {
						DebugLog.logDebug(TAG, "[FlipMixMirror] First time or FrontCamera: enableFlippedMix: false, enableChannelMirror: true");
						effectService.enableFlippedMix(false);
						effectService.enableChannelMirror(true);
					} else {
						DebugLog.logDebug(TAG, "[FlipMixMirror] Back camera: enableFlippedMix: " + flipMix + ", enableChannelMirror: true");
						effectService.enableFlippedMix(flipMix);
						effectService.enableChannelMirror(false);
					}
					lastMirrorState = isFlipMixNeeded;
				}
			}
			else {
				// Without channel mirroring, the mix is flipped only for an unmirrored front
				// camera, and only on a change.
				if (lastFlipMix == null || lastFlipMix.booleanValue() != flipMix) {
					DebugLog.logDebug(TAG, "[FlipMixMirror] flip changed to: " + flipMix);
					effectService.enableFlippedMix(flipMix);
					lastFlipMix = flipMix;
				}
			}
		}
		ProcessMonitor.SingletonHolder.getInstance().recordMeasurement("onCustomRender", this.toString());
		return true;
	}

    /**
     * Runs on the first frame. When collabo has a renderer that is not yet active, it creates one
     * external texture and SurfaceTexture per receivable channel and marks the renderer active; it
     * then restores the background scene in radio mode and restarts the fps window.
     */
    @Override
    public void captureFrame() {
        DebugLog.logDebug(TAG, "onFirstFrame()");
        if (collaboEnabled) {
            CollaboManager collaboService = this.collaboService;
            ChannelManager manager = collaboService.renderer;
            if (manager != null) {
				if (manager.active) {
                    DebugLog.logDebug(ChannelManager.logTag, "[MultiChannelLog] ChannelRenderer is already initialized.");
                } else {
				// The renderer lock keeps onRenderRelease and updateChannelTextures from seeing
				// half-built arrays.
				synchronized (manager.lock) {
					final int maxChannels = manager.channelParam.getReceivingChannelMax();
					manager.textureIds = new int[maxChannels];
					manager.surfaceTextures = new SurfaceTexture[maxChannels];
					manager.textureEnabled = new boolean[maxChannels];
					manager.layerRemoved = new boolean[maxChannels];
					
					//Generate textures
					int[] textureIds = new int[maxChannels];
			        // GL texture creation needs a current GL context on the calling thread.
			        GLES20.glGenTextures(maxChannels, textureIds, 0);
					
					//Set texture properties
					for(int channelIndex = 0; channelIndex < maxChannels; channelIndex++) {
					    // External OES textures take frames from a SurfaceTexture; clamping and
					    // nearest filtering are set on each.
					    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[channelIndex]);
					    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
					    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
					    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
					    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
					}
					manager.textureIds = textureIds;
					
					// Initialize surface textures
					for (int i = 0; i < maxChannels; i++) {
						DebugLog.logDebug(ChannelManager.logTag, "[MultiChannelLog] channel " + i + " texture id assigned: " + manager.textureIds[i]);
						manager.surfaceTextures[i] = new SurfaceTexture(manager.textureIds[i]);
						SurfaceTexture texture = manager.surfaceTextures[i];
						ChannelFrameSyncer syncer = ChannelFrameSyncer.getInstance();
						ChannelFrameSyncer.FrameSyncSlot[] frameListeners = syncer.frameListeners;
						// Channels beyond the syncer's channel count, or no listener array, get no
						// frame listener.
						texture.setOnFrameAvailableListener(
								frameListeners != null && i < syncer.channelCount ? frameListeners[i] : null);
						// Every slot starts disabled with its layer marked removed, so
						// updateChannelTextures does not remove a layer never set.
						manager.textureEnabled[i] = false;
						manager.layerRemoved[i] = true;
					}
					
					ChannelFrameSyncer.getInstance().initializeShaders(manager.textureIds);

					DebugLog.logDebug(ChannelManager.logTag, "[MultiChannelLog] ChannelRenderer is init complete.");
					// Set last, so other paths only treat the renderer as ready once all arrays
					// and shaders exist.
					manager.active = true;
				}
				}
            }
        }

		if (isRadioMode()) {
			activateBackgroundScene();
		}
		EncodingStats stats = fpsCounter;
		stats.timestamp = System.currentTimeMillis();
		stats.fps = 0;
		stats.frameCount = 0;
    }

	/**
	 * Posts GL cleanup to the render thread, where the context needed to delete GL objects is
	 * current. Nothing runs when there is no camera controller or render engine.
	 */
	@Override
	public void onRenderRelease() {
		DebugLog.logDebug(TAG, "onRenderRelease()");
		CommonCameraEffectService effectService = cameraEffectService;
		if (effectService != null && effectService.cameraController != null) {
			RenderEngine renderEngine = cameraEffectService.cameraController.renderEngine;
			if (renderEngine != null) {
				renderEngine.runOnRenderThread(new Runnable() {
					@Override
					public void run() {
						if (collaboEnabled && collaboService != null) {
							ChannelManager manager = collaboService.renderer;
							if (manager != null) {
								synchronized (manager.lock) {
									ChannelFrameSyncer syncer = ChannelFrameSyncer.getInstance();
									// Channel Frame Sync FBO release
									if (syncer.fboPools != null) {
										// Each pool is released under its own frame lock and then
										// nulled, so it is not released twice.
										for (int i = 0; i < syncer.channelCount; i++) {
											synchronized (syncer.frameLocks[i]) {
												if (syncer.fboPools[i] != null) {
													DebugLog.logDebug("FrameSyncer", "[GLObjects] releaing channel FBOs: " + i);
													syncer.fboPools[i].releaseFrames();
													syncer.fboPools[i] = null;
												}
											}
										}
									}
									// release compositing shader
									if (syncer.programId > 0) {
										// Program and shader ids are reset to -1 after deletion;
										// the greater-than-zero checks skip them next time.
										DebugLog.logDebug("FrameSyncer", "[GLObjects] releasing CFS cs: " + syncer.programId);
										GLES20.glDeleteProgram(syncer.programId);
										syncer.programId = -1;
									}
									if (syncer.fragmentShaderId > 0) {
										DebugLog.logDebug("FrameSyncer", "[GLObjects] releasing CFS fss: " + syncer.fragmentShaderId);
										GLES20.glDeleteShader(syncer.fragmentShaderId);
										syncer.fragmentShaderId = -1;
									}
									if (syncer.vertexShaderId > 0) {
										DebugLog.logDebug("FrameSyncer", "[GLObjects] releasing CFS vss: " + syncer.vertexShaderId);
										GLES20.glDeleteShader(syncer.vertexShaderId);
										syncer.vertexShaderId = -1;
									}
									// release surface texture data manually.
									final int maxChannels = manager.channelParam.getReceivingChannelMax();
									// Enabled slots are disabled first, then their SurfaceTextures
									// and textures are released and set to null or -1, so a later
									// call does nothing for them.
									for (int i = 0; i < maxChannels; i++) {
										if (manager.textureEnabled != null && manager.textureEnabled[i]) {
											manager.setChannelEnabled(i, false);
										}

										if (manager.surfaceTextures != null && manager.surfaceTextures[i] != null) {
											DebugLog.logDebug(ChannelManager.logTag, "[MultiChannelLog] releasing surface textures: " + i);
											manager.surfaceTextures[i].release();
											manager.surfaceTextures[i] = null;
										}
										if (manager.textureIds != null && manager.textureIds[i] >= 0) {
											DebugLog.logDebug(ChannelManager.logTag, "[MultiChannelLog] releasing texture: " + manager.textureIds[i]);
											TextureHelper.deleteTexture(manager.textureIds[i]);
											manager.textureIds[i] = -1;
										}
									}
									// Clearing the flag lets the next captureFrame rebuild
									// textures for a new GL context.
									manager.active = false;
									DebugLog.logDebug(ChannelManager.logTag, "[MultiChannelLog] Releasing all channel renderer");
								}
							}
						}
						if (effectBackgroundHolder != null) {
							effectBackgroundHolder.releaseTextures();
						}
					}
				});
			}
		}
	}

	// End of overrides for EffectController  ----------------------------------

	@Override
	public void onAudioRecorded(byte[] audioBuffer, int inputLength, long presentationTimeNs, int currentTransferRate, int durationMillis) {
		// The microphone samples also go to the collabo mixer so the collabo stream carries the
		// local voice.
		super.onAudioRecorded(audioBuffer, inputLength, presentationTimeNs, currentTransferRate, durationMillis);
		if (collaboEnabled) {
			collaboService.pushMixerAudio(audioBuffer, inputLength, currentTransferRate, durationMillis);
		}
	}

	@Override
	public void onAudioPlayed(byte[] audioBuffer, int inputLength, int direction) {
		super.onAudioPlayed(audioBuffer, inputLength, direction);
	}

    @Override
    public void onAudioDecoded(String source, byte[] audioBuffer, int inputLength, int samplingRate, int bitrate) {
        // Decoded channel audio goes into the mixer under its source name.
        audioMixer.pushSamples(source, audioBuffer, inputLength, samplingRate, bitrate);
    }

    @Override
    protected void handleBaselineConstraint() {
        EncodeChecker.instance().setPreferencesBaselineConstraint(activity.getApplicationContext());
    }

	@Keep
	public EncoderPreset getEncoderPreset() {
		return liveParam.getEncoderPreset();
	}

	@Override
	protected void startBroadcastingResources() {
		// Checks the encoder resolution again before building broadcast resources, under the same
		// lock as their release.
		synchronized (broadcastLock) {
			DebugLog.logDebug(TAG, "Creating Broadcasting Resources");
			checkEncodeResolution();
			super.startBroadcastingResources();
		}
	}

	@Override
	public void onMusicStatusChanged(final int mediaPlayerState) {
		super.onMusicStatusChanged(mediaPlayerState);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (mediaPlayerState) {
					case 0:
						karaokeEventListener.onStatusChanged(AudioFilePlayer.State.Playing);
						break;
					case 1:
						karaokeEventListener.onStatusChanged(AudioFilePlayer.State.Pause);
						break;
					case 2:
						karaokeEventListener.onStatusChanged(AudioFilePlayer.State.Stopped);
						break;
					case 3:
						AudioEngine.getInstance().stopMusic();
						break;
					default:
						throw new IllegalStateException("undefined status");
				}
			}
		});
	}

	@Override
	public void onPlayTimeChanged(int timeInSecond) {
		// Converts seconds to milliseconds: 12 becomes 12000.
		karaokeEventListener.onPlayTimeChanged(timeInSecond * 1000);
	}

	@Override
	protected void releaseBroadcastingResources() {
		synchronized (broadcastLock) {
			super.releaseBroadcastingResources();
		}
	}

	@Override
	@Keep
	public boolean isAdaptiveBitrateControlEnabled() {
		return broadcaster.isAdaptiveBitrateControlEnabled();
	}

	@Override
	@Keep
	public boolean isBroadcastingOnAir() {
		return broadcaster.isBroadcastingOnAir();
	}

	@Override
	@Keep
	public int getTransferRate() {
		return broadcaster.getTransferRate();
	}

	@Override
	@Keep
	public int getTransferGauge() {
		return broadcaster.getTransferGauge();
	}

	@Keep
	public CameraEffectService getCameraEffectService() {
		return cameraEffectService;
	}

	@Keep
	public boolean isRadioMode() {
		return liveParam.isRadioMode();
	}

	/**
	 * Mutes the mixer and, with collabo on, the collabo audio too; release calls this with false.
	 */
	@Keep
	public void setMute(boolean mute) {
		audioMixer.setMuted(mute);
		if (collaboEnabled) {
			collaboService.setAudioMuted(mute);
		}
	}

	@Keep
	public void setSpkVolume(float volume) {
		AudioEngine.getInstance().setSpkVolume(volume);
	}

	@Keep
	public void setMicVolume(float volume) {
		AudioEngine.getInstance().setMicVolume(volume);
	}

	/**
	 * The first entry of the effect list is sent as "none"; other types are replaced by asset text
	 * read under that name, and a read failure sends null.
	 */
	@Keep
	public void setVoiceEffectType(String type) {
		if (type.equals(AudioVoiceEffector.EFFECTS[0])) {
			type = "none";
		} else {
			try {
				type = AudioVoiceEffector.readTextFromAssets(activity.getApplicationContext(), type);
			} catch (Exception e) {
				e.printStackTrace();
				type = null;
			}
		}
		AudioEngine.getInstance().setVoiceEffectType(type);
	}

	@Keep
	public void startMusic(String path) {
		AudioEngine.getInstance().startMusic(path);
	}

	@Keep
	public void stopMusic() {
		AudioEngine.getInstance().stopMusic();
	}

	@Keep
	public void pauseMusic() {
		AudioEngine.getInstance().pauseMusic();
	}

	@Keep
	public void resumeMusic() {
		AudioEngine.getInstance().resumeMusic();
	}

	@Keep
	public void setKaraokePitchSemiTones(float semiTones) {
		AudioEngine.getInstance().setMusicPitchShift((int) semiTones);
	}

	@Keep
	public void setKaraokeTempo(float tempo) {
		AudioEngine.getInstance().setMusicTempo(tempo);
	}

	@Keep
	public void seekMusicByProgress(int progress) {
		AudioEngine.getInstance().seekMusic(progress);
	}

	@Keep
	public void seekMusicBySeconds(int position) {
		// Turns seconds into a percentage of the track: 30 s of a 120 s track gives 3000 / 120 =
		// 25. Integer division truncates, and a duration of 0 throws ArithmeticException, which is
		// caught so no seek happens.
		position *= 100;
		try {
			position = position / AudioEngine.getInstance().getMusicDurationSec();
			AudioEngine.getInstance().seekMusic(position);
		} catch (ArithmeticException e) {
		}
	}

	@Keep
	public void repeatMusic(boolean enabled) {
		AudioEngine.getInstance().repeatMusic(enabled);
	}

	@Keep
	public void setKaraokeEchoCancellation(boolean useEchoCancellation) {
		//not supported
	}

	@Keep
	public int getKaraokeTotalPlaySec() {
		return AudioEngine.getInstance().getMusicDurationSec();
	}

	@Keep
	public long getCurrentPlayTimeUs() {
		// The seconds value is widened to long before it is multiplied, so the product does not
		// overflow.
		return (long) AudioEngine.getInstance().getCurrentPlayTimeSec() * 1000 * 1000;
	}

	@Keep
	public void setKaraokeMixOriginAudio(boolean mixed) {
		AudioEngine.getInstance().enableMixMusic(mixed);
	}

	@Keep
	public boolean isKaraokeMonitoring() {
		throw new IllegalStateException("not implemented");
	}

	@Keep
	public void enableKaraokeMonitoring(boolean enable) {
		AudioEngine.getInstance().enableMonitoring(enable);
	}

	@Override
    @Keep
    public void setExtraLog(String message) {
        DebugLog.logDebug(TAG, "[CustomLog] extra log is set: " + message);
        this.broadcaster.setExtraLog(message);
    }

    @Override
    @Keep
    public void clearExtraLog() {
        DebugLog.logDebug(TAG, "[CustomLog] extra log is cleared.");
        this.broadcaster.clearExtraLog();
    }

    @Keep
	public int startChannelReceiving(BroadcastInfo channelInfo) {
		// Returns -1 when collabo is off, the info is null or its URL is empty; otherwise returns
		// the new channel key.
		if (!collaboEnabled) return -1;

		CollaboManager collaboMgr = collaboService;
		if (channelInfo == null || channelInfo.getUrl().isEmpty()) {
			return -1;
		}
		if (channelInfo.getUrl().startsWith("file://")) {
			// file sources are rejected; this call does not return normally
			CollaboManager.unsupportedInRelease();
			throw new NullPointerException();
		}
		// A negative generated key means no key could be issued.
		int channelKey = collaboMgr.receiver.generateChannelKey();
		DebugLog.logDebug(CollaboManager.TAG, "[MultiChannelLog] startChannelReceiving - channelInfo: " + channelInfo.getUrl()
				+ ", channelKey generated: " + channelKey);
		if (channelKey < 0) {
			DebugLog.logDebug(CollaboManager.TAG, "[MultiChannelLog] generated channel key is invalid.");
			return -1;
		}
		YukiLiveSingletonService.instance().registerDecoderListener(channelKey, collaboMgr);
		// Computed before the new channel is created, so playback and connection warm-up start
		// only for the first channel.
		boolean firstChannel = !CollaboManager.hasChannels();
		if (firstChannel) {
			AudioEngine.getInstance().startPlay();
		}
		int chUIIndex = ChannelService.instance().createNewUIChannel(channelKey, channelInfo.getUrl());
		DebugLog.logDebug(CollaboManager.TAG, "[MultiChannelLog] channel ui index assigned: " + chUIIndex);
		// When no UI slot is free, the receiving started for this key is stopped again and -1 is
		// returned.
		if (chUIIndex < 0) {
			DebugLog.logDebug(CollaboManager.TAG, "[MultiChannelLog] channel ui is not available");
			collaboMgr.stopChannelReceiving(channelKey);
			return -1;
		}
		BaseVideoDecoder[] videoDecoders = collaboMgr.videoDecoders;
		if (videoDecoders != null) {
			ChannelManager manager = collaboMgr.renderer;
			// The video decoder renders into the slot's SurfaceTexture only if that slot is
			// already enabled; otherwise it gets no surface.
			videoDecoders[chUIIndex] = manager != null
					? new SurfaceTextureVideoDecoder(manager.textureEnabled[chUIIndex]
							? manager.surfaceTextures[chUIIndex] : null, collaboMgr.channelParam)
					: null;
			// When no renderer exists, the slot was just set to null and no listener is set.
			if (collaboMgr.videoDecoders[chUIIndex] != null) {
				collaboMgr.videoDecoders[chUIIndex].setDecodingEventListener(collaboMgr);
			}
		}
		// Each call replaces the audio decoder in the slot with a new one.
		collaboMgr.audioDecoders[chUIIndex] = new BufferingAudioDecoder(collaboMgr.channelParam);
		collaboMgr.audioDecoders[chUIIndex].registerQueueListener();
		collaboMgr.audioDecoders[chUIIndex].setDecodingEventListener(collaboMgr);
		if (firstChannel && collaboMgr.channelParam.isConnectionWarmerUsed()) {
			ConnectionWarmer.getInstance().warmUp(collaboMgr.activity.getApplicationContext());
		}
		ChannelManager manager = collaboMgr.renderer;
		if (manager != null) {
			// Enables the slot for the renderer before receiving starts.
			manager.setChannelEnabled(chUIIndex, true);
		}
		collaboMgr.receiver.startReceiving(channelKey, channelInfo, collaboMgr.liveParam.getEncoderPreset().getSourceType(),
				collaboMgr.channelParam.getRecoveryTryCnt(), collaboMgr.channelParam.getConnectTryCnt(),
				collaboMgr.channelParam.getDefaultTimeoutSec(), false, 0);
		return channelKey;
	}

	@Keep
	public boolean restartChannelReceiving(int channelKey) {
		if (collaboEnabled) {
			return collaboService.restartChannelReceiving(channelKey);
		} else {
			return false;
		}
	}

	@Keep
	public void stopChannelReceiving(final int channelKey) {
		// Runs on a new thread so the caller is not blocked while the channel stops; the collabo
		// flag is checked on that thread.
		new Thread() {
			@Override
			public void run() {
				if (collaboEnabled) {
					collaboService.stopChannelReceiving(channelKey);
				}
			}
		}.start();
	}

	@Keep
	public void startCollaboBroadcasting(BroadcastInfo collaboInfo) {
		// Stores the target, starts the sender, refreshes the network type and then starts the
		// collabo broadcast.
		if (collaboEnabled) {
			CollaboManager collaboMgr = collaboService;
			DebugLog.logDebug(CollaboManager.TAG, "startCollaboBroadcasting - collaboInfo: " + collaboInfo.getUrl());
			collaboMgr.broadcastInfo = collaboInfo;
			collaboMgr.sender.start();
			YukiLiveNativeService.updateNetworkType(collaboMgr.activity.getApplicationContext());
			collaboMgr.broadcaster.startBroadcast(collaboInfo);
		}
		if (encoder != null) {
			// The main encoder drops to 15 fps whether or not collabo is on.
			encoder.setFps(15);
		}

		if (isBroadcastingOnAir()) {
			try {
				String streamName =
						new URL(collaboInfo.getUrl().replace("rtmp", "http")).getPath();
				broadcaster.setExtraLogKey("collaboUrl", streamName);
			}
			catch(Exception e) {
				DebugLog.logDebug(TAG, "[ExtraLog] " + "exception: " + e.getMessage() + ", " + collaboInfo.getUrl());
			}
		}

		RTMPBroadcaster mainBroadcaster = broadcaster;
		// The main stream key is logged on the collabo broadcaster; both keys are cleared again in
		// the collabo onClosed callback.
		final String mainUrl = mainBroadcaster.getBroadcastStreamKey_native(mainBroadcaster.nativeHandle);
		if (mainUrl != null && collaboEnabled) {
			collaboService.broadcaster.setExtraLogKey("mainUrl", mainUrl);
		}
	}

	@Keep
    public void stopCollaboBroadcasting() {
        DebugLog.logDebug(TAG, "[MultiChannelLog] stopCollaboBroadcasting");
        if (collaboEnabled) {
            collaboService.stopCollaboBroadcasting();
        }
    }

	@Keep
	public void pauseCollaboBroadcasting() {
		if (collaboEnabled) {
			CollaboManager collaboMgr = collaboService;
			DebugLog.logDebug(CollaboManager.TAG, "[MultiChannelLog] pauseCollaboBroadcasting");
			collaboMgr.broadcaster.pauseBroadcast();
			collaboMgr.pauseSending();
		}
	}

	@Keep
	public void resumeCollaboBroadcasting() {
		if (collaboEnabled) {
			CollaboManager collaboMgr = collaboService;
			DebugLog.logDebug(CollaboManager.TAG, "[MultiChannelLog] resumeCollaboBroadcasting");
			collaboMgr.broadcaster.resumeBroadcast();
			collaboMgr.resumeSending();
		}
	}

	@Keep
	public void restartCollaboBroadcasting() {
		DebugLog.logDebug(TAG, "[MultiChannelLog] restartCollaboBroadcasting");
		DebugLog.logWarning(TAG, "Not implemented yet.");
	}

	@Keep
	public void setCollaboViewMode(boolean isVerticalFit) {
		DebugLog.logDebug(TAG, "setCollaboViewMode: " + isVerticalFit);
		DebugLog.logWarning(TAG, "Not implemented yet.");
	}

	/**
	 * The first argument is a channel key, mapped to a UI slot. The rect is turned into channel
	 * info relative to the preview view, and rectForMix is attached before the renderer is
	 * updated.
	 */
	@Keep
	public void setChannelRect(int channelIndex, RectF rect, RectF rectForMix) {
		if (collaboEnabled == false)
			return;
		CollaboManager collaboMgr = collaboService;
		View view = previewView;
		DebugLog.logDebug(CollaboManager.TAG, "[SetChannelRect] -----------------------");
		if (collaboMgr.renderer != null && view != null) {
			int chUIIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelIndex);
			if (chUIIndex < 0) {
				DebugLog.logWarning(CollaboManager.TAG, "[SetChannelRect] no proper channel ui index for key: " + channelIndex);
				return;
			}
			ChannelInfo info = CollaboManager.createChannelInfo(channelIndex, view, rect.left, rect.top, rect.right, rect.bottom);
			info.rectForMix = rectForMix;
			DebugLog.logDebug(CollaboManager.TAG, "[SetChannelRect] mixRect updated: " + info.rectForMix.toString());
			collaboMgr.renderer.updateChannel(chUIIndex, info);
			return;
		}
		DebugLog.logWarning(CollaboManager.TAG, "[SetChannelRect] channelRenderer or parent view is not set");
	}

	/**
	 * Same as the overload above without a mix rectangle.
	 */
	@Keep
	public void setChannelRect(int channelIndex, float left, float top, float right, float bottom) {
		if (collaboEnabled == false)
			return;
		CollaboManager collaboMgr = collaboService;
		View view = previewView;
		if (collaboMgr.renderer != null && view != null) {
			int chUIIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelIndex);
			if (chUIIndex < 0) {
				DebugLog.logWarning(CollaboManager.TAG, "[SetChannelRect] no proper channel ui index for key: " + channelIndex);
				return;
			}
			ChannelInfo info = CollaboManager.createChannelInfo(channelIndex, view, left, top, right, bottom);
			collaboMgr.renderer.updateChannel(chUIIndex, info);
			return;
		}
		DebugLog.logWarning(CollaboManager.TAG, "[SetChannelRect] channelRenderer or parent view is not set");
	}

	@Keep
	public void setChannelListLayout(RectF[] rectList) {
		// Checks the manager for null rather than the collabo flag.
		CollaboManager collaboMgr = collaboService;
		if (collaboMgr != null) {
			collaboMgr.setRenderRects(rectList, null);
		}
	}

	@Keep
	public void setChannelListLayout(RectF[] rectList, RectF rectForMix) {
		CollaboManager collaboMgr = collaboService;
		if (collaboMgr != null) {
			collaboMgr.setRenderRects(rectList, rectForMix);
		}
	}

	@Keep
	public void setChannelVolumeListener(YukiChannelVolumeListener listener, long interval) {
		this.channelVolumeListener = listener;
		// Each mixer role must contain digits; they are parsed as the channel index, so "ch2"
		// reports channel 2. Passing null removes the listener from the engine.
		AudioMixer.LevelListener channelVolumeListener = this.channelVolumeListener == null ? null :
				new AudioMixer.LevelListener() {
					@Override
					public void onLevels(String role, int[] levels) {
						if (YukiLiveService.this.channelVolumeListener != null) {
							int channelIndex = Integer.parseInt(role.replaceAll("[^0-9]", ""));
							YukiLiveService.this.channelVolumeListener.onVolume(channelIndex, levels[0]);
						}
					}
				};
		AudioEngine.getInstance().setVolumeListener(channelVolumeListener, interval);
	}

	@Keep
	public void setBroadcastVolumeListener(final YukiBroadcastVolumeListener listener, long interval) {
		broadcastVolumeListener = listener;
		// Only the "microphone" role is reported, as the first level value.
		AudioMixer.LevelListener audioVolumeListener = this.broadcastVolumeListener == null ? null :
				new AudioMixer.LevelListener() {
					@Override
					public void onLevels(String role, int[] levels) {
						if (broadcastVolumeListener != null && role.equals("microphone")) {
							broadcastVolumeListener.onBroadcastVolume(levels[0]);
						}
					}
				};
		audioMixer.setLevelListener(audioVolumeListener, interval);
	}

	@Keep
	public void setCollaboEventListener(YukiLiveCollaboEventListener eventListener) {
		DebugLog.logDebug(TAG, "CollaboEventListener is set");
		collaboEventListener = eventListener;
        if (collaboEnabled) {
            collaboService.eventListener = collaboEventListener;
        }
	}

	@Keep
	public void setKaraokeEventListener(YukiLiveKaraokeEventListener listener) {
		karaokeEventListener = listener;
	}

    /**
     * The first argument is a channel key. The bitmap is stored only when the slot is enabled;
     * updateChannelTextures then draws it as that channel's layer.
     */
    @Keep
    public void setChannelImage(int channelIndex, Bitmap image) {
		if (collaboEnabled == false)
		    return;
        if (collaboService.renderer == null)
            return;

        channelIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelIndex);
        if (channelIndex < 0) {
            return;
        }

        if (collaboService.renderer.textureEnabled[channelIndex]) {
            collaboService.renderer.mediaSettings.setBitmap(ChannelManager.channelImageName(channelIndex), image);
        }
	}

    /**
     * Removing the bitmap makes updateChannelTextures remove the layer on the next frame.
     */
    @Keep
    public void clearChannelImage(int channelIndex) {
		if (collaboEnabled == false)
		    return;
        if (collaboService.renderer == null)
            return;

        channelIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelIndex);
        if (channelIndex < 0) {
            return;
        }

        if (collaboService.renderer.textureEnabled[channelIndex]) {
            collaboService.renderer.mediaSettings.clearBitmap(ChannelManager.channelImageName(channelIndex));
        }
    }

	//EncodeChecker call this when checker finished
	@Override
	public void onEncodeCheckResult(boolean result) {
		DebugLog.logDebug(TAG, "EncodeChecker result is " + result);

		EncoderPreset origin = liveParam.getEncoderPreset();
		if (!result && !origin.isUsedBaselineProfile()) {
			changeEncoderUseLowPreset();
			if(eventListener != null) {
				eventListener.onChangeLowEncoderPreset();
			}
		}

		EncodeChecker.instance().setCallbackListener(null);
	}

	@Override
	public void onResolutionChecked(int value) {
		DebugLog.logDebug(TAG, "ResolutionChecker result value " + value);
	}

	@Override
	public void onPerformanceLow(String name) {
		DebugLog.logDebug(TAG, "ProcessMonitor notifyLowPerformance : " + name);
	}

	/***
	 * YukiLiveCollaboEventListener
	 */
	@Keep
	public static interface YukiLiveCollaboEventListener {
		void onChannelStarted(int channelIndex);
		void onChannelStopFinished(int channelIndex, boolean reliable);
		void onChannelStatusChanged(int channelIndex, int status);
		void onChannelCauseError(int channelIndex, int error);
		void onChannelClosed(int channelIndex, int status);
		void onChannelPlayEvent(int channelIndex, int status);

		void onCollaboCauseError(int error);
		void onCollaboStatusChanged(int statusCode);
		void onCollaboClosed(int status);
		void onCollaboBufferDurationChanged(int duration);
	}

	/***
	 * YukiLiveKaraokeEventListener
	 */
	@Keep
	public static interface YukiLiveKaraokeEventListener {
		void onKaraokeMonitoringStarted(boolean isStarted);
		void onStatusChanged(AudioFilePlayer.State playerStatus);
		void onPoorDecodePerformance();

		void onPlayTimeChanged(long timeInMilliSecond);
	}



	@Keep
	public interface YukiChannelVolumeListener {
		void onVolume(int channelIndex, int levels);
	}

	@Keep
	public interface YukiBroadcastVolumeListener {
		void onBroadcastVolume(int volume);
	}

	@Keep
	public static void makeCrash() {
		YukiLiveNativeService.triggerTestCrash();
	}

    /**
     * Audio-only mode never needs a flipped mix; otherwise only the front camera does.
     */
    private boolean isFlipMixRequired() {
        if (liveParam.isAudioOnly()) {
            return false;
        }
        return cameraEffectService.isFrontCamera();
    }

    /**
     * Needs the overlay texture stored by setRadioMode; without it nothing changes. The background
     * scene is created when it cannot be activated, then gets the overlay as cover with the mixed
     * image not flipped.
     */
    private void activateBackgroundScene() {
        YukiEffectService effectService = cameraEffectService.getEffectService();
		TextureInfo info = this.effectBackgroundHolder.getTextureInfo("yuki_camera_effect_background");
        if (info != null && effectService != null) {
            if (!effectService.activateScene("yuki_camera_effect_background")) {
                effectService.createScene("yuki_camera_effect_background", SceneType.kMultiScene, true);
            }
            effectService.setCoverImage(info.getTextureId(), info.getWidth(), info.getHeight());
            effectService.enableFlippedMix(false);
            DebugLog.logDebug(TAG, "activateScene:" + effectService.getActiveSceneName());
        }
    }

    /**
     * Fixes the current preset before encoding. An unknown low-resolution limit starts a
     * background check and raises the preset to at least 240p width; a known limit raises it to
     * that limit. It then chooses the profile from stored check results.
     */
    private void checkEncodeResolution() {

		EncoderPreset encoderPreset = liveParam.getEncoderPreset();
		final EncodeChecker checker = EncodeChecker.instance();
            final Context context = this.activity.getApplicationContext();
		int supportResolution = EncodeChecker.getEncodeLowResolutionLimit(context);
		DebugLog.logDebug(TAG, "getEncodeLowResolutionLimit ret:" + supportResolution);
		if (supportResolution < 0) {
			Context applicationContext = this.activity.getApplicationContext();
			DebugLog.logDebug("EncodeChecker", "start resolution check");
			checker.context = applicationContext;
			// The single-thread executor is shut down right after submitting, which still lets the
			// queued task finish.
			ExecutorService resolutionExecutor = Executors.newSingleThreadExecutor();
			resolutionExecutor.submit(new EncodeChecker.ResolutionCheckTask(checker, applicationContext));
			resolutionExecutor.shutdown();
		}

            BroadcastResolution supportResolutionExistance = BroadcastResolution.find(supportResolution);
            BroadcastResolution broadcastResolution =
                    BroadcastResolution.find(encoderPreset.getOutputResolution());
		// A negative limit means no result is stored yet; the preset is kept at 240p width or more
		// until the check finishes.
		if (supportResolution < 0) {
			DebugLog.logDebug(TAG, "Need to low resolution checker executing");
			BroadcastResolution minRes = BroadcastResolution.R240p;
			if (broadcastResolution.getWidth() < minRes.getWidth()) {
				encoderPreset.setOutputResolution(minRes.getValue());
			}
		} else {
			if (broadcastResolution.getWidth() < supportResolutionExistance.getWidth()) {
				encoderPreset.setOutputResolution(supportResolution);
			}
		}

        // A stored baseline constraint switches the preset to main profile.
        if (EncodeChecker.instance().getEncodeBaselineConstraint(this.activity.getApplicationContext())) {
            DebugLog.logDebug(TAG, "use Main profile encoding");
            encoderPreset.useMainProfile(true);
        } else {
            if (!encoderPreset.isUsedBaselineProfile()) {
			EncodeChecker encodeChecker = EncodeChecker.instance();
		String result = encodeChecker.getEncodeCheckResult(this.activity.getApplicationContext());
		// No stored result yet: this instance is registered and a check is started, which reports
		// to onEncodeCheckResult.
		if (result == null || result.isEmpty()) {
                    EncodeChecker.instance().setCallbackListener(this);
			encodeChecker.startEncodeCheck(this.activity.getApplicationContext());
                } else {
		    // A stored "use_base_profile" result switches to the low preset at once, unless the
		    // preset is already baseline.
		    if (result.equals("use_base_profile") && !liveParam.getEncoderPreset().isUsedBaselineProfile()) {
                    changeLowPreset();
                    if(eventListener != null) {
                        eventListener.onChangeLowEncoderPreset();
                    }
		    }
		}
            }
        }
    }

	@Keep
	public void changeEncoderUseLowPreset() {
		DebugLog.logDebug(TAG, "[EncodeChecker] change encoder use baseline profile");

		// Keeps the preset while a session is active.
		if (!sessionActive) {
			changeLowPreset();
		}
	}

	@Keep
	protected void changeLowPreset() {
		int broadcastResolution = liveParam.getEncoderPreset().getOutputResolution();
		// Values below 3 are increased by one step, so 1 becomes 2; 3 or more stay as they are.
		if (broadcastResolution < 3) {
			broadcastResolution++;
		}

		// Builds a fixed 16:9 baseline preset that keeps only the source type of the current one,
		// and sends it through updateEncoderPreset so the fps is fitted to the camera.
		EncoderPreset preset = EncoderPreset.newEncoderPreset(broadcastResolution,
				AspectRatio.Ratio16x9.getValue(),
				640000, 64 * 1000,
				this.liveParam.getEncoderPreset().getSourceType(), 15, 1000);
		preset.useBaselineProfile(true);
		updateEncoderPreset(preset);
	}

	@Keep
	public void updateEncoderPreset(EncoderPreset encoderPreset) {
		// Works on a copy: a requested fps of 0 starts at 30. With camera 60 and request 24,
		// min(max(60,24),30) = 30, then min(30,24) = 24. The result is stored in the live
		// parameters and sent to the broadcaster.
		EncoderPreset temp = new EncoderPreset(encoderPreset);
		int videoFrameRate = temp.getVideoFps() == 0 ? 30 : temp.getVideoFps();

		int cameraMaxFrameRate = 0;
		if (!liveParam.isAudioOnly()) {
			cameraMaxFrameRate = cameraEffectService.getCameraMaxFrameRate();
		}
		// the camera may report its frame rate scaled by 1000
		if (1000 <= cameraMaxFrameRate) {
			// A reported 30000 becomes 30.
			cameraMaxFrameRate /= 1000;
		}
		// A camera maximum of 0 leaves the fps as requested, so only a reporting camera caps it at
		// 30.
		if (cameraMaxFrameRate > 0) {
			DebugLog.logDebug(TAG, "cameraMaxFramRate:" + cameraMaxFrameRate);
			videoFrameRate = Math.min(Math.max(cameraMaxFrameRate, videoFrameRate), 30);
		}

		temp.setVideoFps(temp.getVideoFps() != 0 ? Math.min(videoFrameRate, temp.getVideoFps()) : videoFrameRate);

		DebugLog.logDebug(TAG, "updateEncoderPreset: original -" + encoderPreset + " changed - " + temp);

		liveParam.setEncoderPreset(temp);
		broadcaster.updateEncoderPreset(temp);
	}

	/**
	 * Runs on each frame from isReady. For every enabled slot it takes the current decoded frame,
	 * or the default bitmap when none is queued, sets it and any image layer on the effect
	 * service, and with mixing on also mixes the local preview in as channel 99. It returns
	 * whether any slot was updated.
	 */
	private boolean updateChannelTextures() {
		if (collaboEnabled == false) {
            return false;
		}
		CollaboManager collabo = collaboService;
		ChannelManager channelRenderer = collabo.renderer;
		if (channelRenderer == null) {
			return false;
		}

		boolean updated = false;
		if (channelRenderer.active) {
			YukiEffectService effectService = channelRenderer.effectController.getEffectService();
			if (effectService != null) {
				int layoutIndex = 0;
				for (int channelIndex = 0; channelIndex < channelRenderer.channelParam.getReceivingChannelMax(); channelIndex++) {
					if (channelRenderer.textureEnabled[channelIndex]) {
						ChannelFrameBuffer frameBuffer = ChannelFrameSyncer.getInstance().fboPools[channelIndex];
						PooledFrame frame;
						PooledFrame expired;
						// drop frames whose time has passed, keeping at least the newest one
						do {
							// Expired frames go back to the available pool until the head is still
							// in the future or is the only frame. With heads timed 50 ms and 20 ms
							// ago and one 10 ms ahead, the first two are recycled and the third is
							// shown.
							PooledFrame head = frameBuffer.decodedFrames.peek();
							frame = null;
							if (head == null) {
								break;
							}
							long now = System.currentTimeMillis();
							if (head.timestamp > now || frameBuffer.decodedFrames.size() == 1) {
								frame = head;
								break;
							}
							expired = frameBuffer.decodedFrames.poll();
							frameBuffer.availableFrames.offer(expired);
						} while (expired != null);

						int textureId = -1;
						if (frame != null) {
							textureId = frame.texture;
						} else {
							TextureInfo defaultTexture = channelRenderer.mediaSettings.getTextureInfo("DefaultBitmap");
							if (defaultTexture != null) {
								textureId = defaultTexture.getTextureId();
							}
						}
						ChannelInfo info;
						// In mix mode layout entries are counted over enabled slots only, so slots
						// 0 and 2 enabled use layouts 0 and 1.
						if (channelRenderer.mixEnabled) {
							info = channelRenderer.channelInfos[layoutIndex];
						} else {
							info = channelRenderer.channelInfos[channelIndex];
						}
						if (textureId >= 0) {
							effectService.setChannel(channelIndex, textureId, info);
						}
						TextureInfo layerTexture = channelRenderer.mediaSettings.getTextureInfo(ChannelManager.channelImageName(channelIndex));
						if (layerTexture != null) {
							ChannelInfo layerInfo = info.copy();
							// The layer's aspect ratio comes from its layer size: 400 by 300 gives
							// 1.33.
							layerInfo.ratio = (float) layerInfo.layerWidth / layerInfo.layerHeight;
							effectService.setChannelLayer(channelIndex, layerTexture.getTextureId(), layerInfo);
							channelRenderer.layerRemoved[channelIndex] = false;
						} else if (!channelRenderer.layerRemoved[channelIndex]) {
							DebugLog.logDebug(ChannelManager.logTag, "updateAllSurfaceTextures setChannelLayer remove:" + textureId);
							effectService.removeChannelLayer(channelIndex);
							channelRenderer.layerRemoved[channelIndex] = true;
						}
						layoutIndex++;
						updated = true;
					}
				}
				if (channelRenderer.active) {
					YukiEffectService mixService = channelRenderer.effectController.getEffectService();
					if (mixService != null) {
						int activeChannels = 0;
						for (int channelIndex = 0; channelIndex < channelRenderer.channelParam.getReceivingChannelMax(); channelIndex++) {
							if (channelRenderer.textureEnabled[channelIndex]) {
								activeChannels++;
							}
						}
						// channel 99 carries the local camera preview
						if (activeChannels == 0 && channelRenderer.lastActiveChannelCount > 0) {
							// When the last channel goes away, the preview channel that was mixed
							// in is removed once.
							mixService.removeChannel(99);
						}
						channelRenderer.lastActiveChannelCount = activeChannels;
						if (activeChannels != 0 && channelRenderer.mixEnabled) {
							CommonCameraEffectService cameraService = (CommonCameraEffectService) channelRenderer.effectController;
							int cameraOrientation = cameraService.getCameraInfo().cameraOrientation;
							RectF rect = ChannelManager.mixRect;
							int width = channelRenderer.previewWidth;
							// The preview ratio uses the mix rectangle's width over height,
							// swapped for 90 or 270 degree cameras. A 1280 by 720 preview with a
							// 0.5 by 0.5 rectangle gives 1280 × 0.5 / (720 × 0.5) = 1.78.
							ChannelInfo previewInfo = cameraOrientation % 180 == 0
									? new ChannelInfo(rect, width, channelRenderer.previewHeight,
											width * rect.width() / (channelRenderer.previewHeight * ChannelManager.mixRect.height()))
									: new ChannelInfo(rect, width, channelRenderer.previewHeight,
											width * rect.height() / (channelRenderer.previewHeight * ChannelManager.mixRect.width()));
							mixService.setChannel(99, channelRenderer.previewTextureId, previewInfo, !cameraService.isFrontCamera(),
									cameraOrientation, cameraService.isFrontCamera() && cameraService.cameraState.mirrored);
						}
					}
				}
			}
		}

		if (updated) {
			long tick = System.currentTimeMillis();
			// Once per second, after resume cleared the timestamp, each channel's receiving rate
			// is written to the debug parameter under its UI slot.
			if (collabo.timestamp == 0L) {
				collabo.timestamp = tick;
			}
			DebugParam debugParam = collabo.debugParam;

			if (debugParam != null && tick - collabo.timestamp >= 1000L) {
				collabo.timestamp = tick;
				Set<Integer> keys = ChannelService.instance().getAllChannelKeySet();
				for (int channelKey : keys) {
					int chIndex = ChannelService.instance().getChannelUIIndexFromChannelKey(channelKey);
					if (chIndex >= 0) {
						int rate = collabo.receiver.getChannelReceivingRate(channelKey);
						debugParam.setReceivingRate(chIndex, rate);
					}
				}
			}
		}
		return updated;
	}

}
