/*
 * Stores debug settings as strings in a SharedPreferences file named DebugPreferencesCamera,
 * reached through a weakly held Context. savePreferences writes a whole key-value map in one
 * commit. getDefaultValues reads a fixed set of keys, each with a built-in fallback, into a new
 * map that callers can edit and pass back to savePreferences. If the Context has been collected,
 * writes are dropped and reads return the built-in fallbacks. The nested classes hold the channel
 * key scheme, default channel sources and option label arrays; DebugState indexes the resolution
 * labels.
 */
package com.linecorp.linecast.yuki.debugging.debug;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class DebugPreferences {
    /**
     * Held weakly so this object does not keep the Context alive. Every method copes with the
     * reference being cleared.
     */
    private WeakReference<Context> contextRef;

    public static final class ChannelAddressKeys {
        /**
         * Builds per-channel keys by appending the index, e.g. 2 gives "channel.address2".
         */
        public static String keyFor(int index) {
            return "channel.address" + String.valueOf(index);
        }
    }

    public static final class DefaultSources {
        /**
         * Default source for each channel, picked by channel index in getDefaultValues.
         */
        public static final String[] defaultAddresses = {"rtmp://push.streaming.example/test-ba/toolStream55", "rtmp://10.70.17.178:1935/vod/mp4/sample.mp4", "rtmp://184.72.239.149/vod/BigBuckBunny_115k.mov", "file://SamsungEncoded.yrf"};
    }

    public static final class PresetOptions {
        /**
         * Parallel to audioBitrateLabels: the same index gives the bitrate in bits per second and
         * its label, e.g. 128000 and "128 kbps(mono)".
         */
        public static final int[] audioBitrates = {128000, 96000, 80000, 64000, 32000};
        public static final String[] audioBitrateLabels = {"128 kbps(mono)", "096 kbps(mono)", "080 kbps(mono)", "064 kbps(mono)", "032 kbps(mono)"};
        /**
         * DebugState indexes this array with an encoder preset's output resolution, so that value
         * must be 0 to 4.
         */
        public static final String[] resolutionLabels = {"720p", "480p", "360p", "240p", "180p"};
        public static final String[] collaboResolutionLabels = {"720p", "480p", "360p", "240p", "180p"};
        public static final String[] logTypes = {"None", "Console", "File", "UDP"};
        public static final String[] serverZones = {"alpha", "beta", "RC", "real"};
        public static final String[] stickerServices = {"LIVE", "LINE", "B612", "LIVE_DE"};
        public static final String[] keyFrameIntervalUnits = {"Second", "Frame Count"};
    }

    public DebugPreferences(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    private SharedPreferences getPreferences() {
        if (this.contextRef.get() == null) {
            return null;
        }
        return ((Context) this.contextRef.get()).getSharedPreferences("DebugPreferencesCamera", 4);
    }

    /**
     * All entries go through one editor, and commit writes synchronously before returning; its
     * result is ignored. Keys not in the map keep their stored values.
     */
    public final void savePreferences(Map<String, String> map) {
        SharedPreferences pref = getPreferences();
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor edit = pref.edit();
        for (Map.Entry next : map.entrySet()) {
            edit.putString((String) next.getKey(), (String) next.getValue());
        }
        edit.commit();
    }

    /**
     * Returns the fallback when the Context is gone or the key has never been saved.
     */
    private String getStringOrDefault(String key, String defaultValue) {
        if (getPreferences() == null) {
            return defaultValue;
        }
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * Every value is a string, booleans and numbers included, so callers must parse them. A fresh
     * map is built on each call, so editing it changes nothing until it is saved.
     */
    public final Map<String, String> getDefaultValues() {
        HashMap hashMap = new HashMap();
        hashMap.put("broadcast.landscape", getStringOrDefault("broadcast.landscape", "false"));
        hashMap.put("use.custom.encode.preset", getStringOrDefault("use.custom.encode.preset", "false"));
        hashMap.put("broadcast.adaptive_bitrate_publishing.enabled", getStringOrDefault("broadcast.adaptive_bitrate_publishing.enabled", "false"));
        hashMap.put("broadcast.address", getStringOrDefault("broadcast.address", "rtmp://203.0.113.59:1935/portrait/s7"));
        hashMap.put("broadcast.bitrate.audio", getStringOrDefault("broadcast.bitrate.audio", "3"));
        hashMap.put("broadcast.bitrate.video", getStringOrDefault("broadcast.bitrate.video", "1500"));
        hashMap.put("broadcast.quality", getStringOrDefault("broadcast.quality", "0"));
        hashMap.put("broadcast.streaming.fps", getStringOrDefault("broadcast.streaming.fps", "30"));
        hashMap.put("broadcast.debug.record.enabled", getStringOrDefault("broadcast.debug.record.enabled", "false"));
        hashMap.put("flipEncoding.enabled", getStringOrDefault("flipEncoding.enabled", "true"));
        hashMap.put("general.debugView.enabled", getStringOrDefault("general.debugView.enabled", "true"));
        hashMap.put("general.logView.enabled", getStringOrDefault("general.logView.enabled", "false"));
        hashMap.put("log.enabled", getStringOrDefault("log.enabled", "true"));
        hashMap.put("log.level", getStringOrDefault("log.level", String.valueOf(3)));
        hashMap.put("log.address", getStringOrDefault("log.address", "10.70.16.226:12500"));
        hashMap.put("log.type", getStringOrDefault("log.type", "0"));
        hashMap.put("sticker.server.zone", getStringOrDefault("sticker.server.zone", "1"));
        hashMap.put("sticker.service", getStringOrDefault("sticker.service", "0"));
        hashMap.put("video.encoder.setting", getStringOrDefault("video.encoder.setting", "0"));
        hashMap.put("video.encoder.intervalMs", getStringOrDefault("video.encoder.intervalMs", "1000"));
        hashMap.put("video.encoder.baseline_profile.enabled", getStringOrDefault("video.encoder.baseline_profile.enabled", "true"));
        hashMap.put("debug.sticker.enabled", getStringOrDefault("debug.sticker.enabled", "false"));
        hashMap.put("debug.timeinfo.display", getStringOrDefault("debug.timeinfo.display", "false"));
        hashMap.put("debug.dlkit.segmentation.enabled", getStringOrDefault("debug.dlkit.segmentation.enabled", "true"));
        hashMap.put("debug.dlkit.seg.async.enabled", getStringOrDefault("debug.dlkit.seg.async.enabled", "true"));
        hashMap.put("debug.dlkit.seg.sync.dropframe.enabled", getStringOrDefault("debug.dlkit.seg.sync.dropframe.enabled", "false"));
        hashMap.put("collabo.address", getStringOrDefault("collabo.address", "rtmp://push.streaming.example/test-ba/toolStream129"));
        // Produces channel.address0 through channel.address3. The modulo keeps the default index
        // inside defaultAddresses; with four entries each channel gets its own default.
        for (int i = 0; i < 4; i++) {
            String keyFor = ChannelAddressKeys.keyFor(i);
            String[] strArr = DefaultSources.defaultAddresses;
            hashMap.put(keyFor, getStringOrDefault(keyFor, strArr[i % strArr.length]));
        }
        hashMap.put("collabo.quality", getStringOrDefault("collabo.quality", "3"));
        hashMap.put("collabo.bitrate.video", getStringOrDefault("collabo.bitrate.video", "300"));
        hashMap.put("collabo.streaming.fps", getStringOrDefault("collabo.streaming.fps", "15"));
        return hashMap;
    }
}
