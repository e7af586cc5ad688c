package com.linecorp.yuki.live.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.linecorp.yuki.content.android.util.DeviceInfo;
import com.linecorp.yuki.live.android.model.BroadcastResolution;

/**
 * Checks once per device what the H.264 encoder can do and keeps the answers in the app's
 * preferences: whether the main profile works ("use_main_profile") or only baseline
 * ("use_base_profile"), the widest resolution the encoder takes, and whether a baseline constraint
 * was met while broadcasting. Results of a running check go to the callback listener.
 */
public final class EncodeChecker {
    public interface Callback {
        void onEncodeCheckResult(boolean result);

        void onResolutionChecked(int value);
    }

    private static final String PREFERENCES = "yuki_encode_checker";
    private static final String KEY_CHECK_RESULT = "encode_check_result";
    private static final String KEY_LOW_RESOLUTION_LIMIT = "encode_low_resolution_limit";
    private static final String KEY_BASELINE_CONSTRAINT = "encode_baseline_constraint";
    private static final String RESULT_MAIN = "use_main_profile";
    private static final String RESULT_BASE = "use_base_profile";
    private static final String MIME_AVC = "video/avc";

    private static EncodeChecker instance;

    public Context context;
    private Callback callback;

    private EncodeChecker() {
    }

    public static synchronized EncodeChecker instance() {
        if (instance == null) {
            instance = new EncodeChecker();
        }
        return instance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public synchronized void setCallbackListener(Callback callback) {
        this.callback = callback;
    }

    private synchronized Callback getCallbackListener() {
        return callback;
    }

    /** The stored profile check result, or null before the first check. */
    public String getEncodeCheckResult(Context context) {
        return preferences(context).getString(KEY_CHECK_RESULT, null);
    }

    /**
     * Checks on a new thread whether the encoder supports the main profile, stores the result and
     * reports true when it does.
     */
    public void startEncodeCheck(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean mainSupported = DeviceInfo.checkProfileSupported(MIME_AVC, false,
                        MediaCodecInfo.CodecProfileLevel.AVCProfileMain);
                preferences(context).edit()
                        .putString(KEY_CHECK_RESULT, mainSupported ? RESULT_MAIN : RESULT_BASE)
                        .apply();
                Callback listener = getCallbackListener();
                if (listener != null) {
                    listener.onEncodeCheckResult(mainSupported);
                }
            }
        }, "EncodeChecker").start();
    }

    public boolean getEncodeBaselineConstraint(Context context) {
        return preferences(context).getBoolean(KEY_BASELINE_CONSTRAINT, false);
    }

    /** Records that the encoder could not keep to the baseline profile on this device. */
    public void setPreferencesBaselineConstraint(Context context) {
        preferences(context).edit().putBoolean(KEY_BASELINE_CONSTRAINT, true).apply();
    }

    /**
     * The BroadcastResolution code of the widest resolution the encoder takes, or -1 before the
     * resolution check has run.
     */
    public static int getEncodeLowResolutionLimit(Context context) {
        return preferences(context).getInt(KEY_LOW_RESOLUTION_LIMIT, -1);
    }

    /**
     * Finds the widest broadcast resolution that an H.264 encoder of the device supports, stores its
     * code and reports it.
     */
    public static final class ResolutionCheckTask implements Runnable {
        private final EncodeChecker checker;
        private final Context context;

        public ResolutionCheckTask(EncodeChecker checker, Context context) {
            this.checker = checker;
            this.context = context;
        }

        @Override
        public void run() {
            BroadcastResolution best = BroadcastResolution.R88p;
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(MIME_AVC)) {
                        continue;
                    }
                    MediaCodecInfo.VideoCapabilities capabilities =
                            info.getCapabilitiesForType(type).getVideoCapabilities();
                    for (BroadcastResolution resolution : BroadcastResolution.values()) {
                        if (resolution.getWidth() > best.getWidth()
                                && capabilities.isSizeSupported(resolution.getWidth(), resolution.getHeight())) {
                            best = resolution;
                        }
                    }
                }
            }
            preferences(context).edit().putInt(KEY_LOW_RESOLUTION_LIMIT, best.getValue()).apply();
            Callback listener = checker.getCallbackListener();
            if (listener != null) {
                listener.onResolutionChecked(best.getValue());
            }
        }
    }
}
