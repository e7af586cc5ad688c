/*
 * Holds the mutable settings for one effect session: service kind, quality and priority levels,
 * rotation, frame-skip policy and four nested config objects created with each instance. A static
 * table keyed by device model is built on the first construction and shared by every instance. The
 * constructor uses that table to set modelFlags, which isModelSupported then combines with
 * supportFlags. The nested classes are inner (non-static) classes, so each belongs to the
 * EffectConfig that created it, and the get methods hand out those same instances for callers to
 * change in place.
 */
package com.linecorp.yuki.camera.effect.android.model;

import android.os.Build;

import androidx.annotation.NonNull;

import com.linecorp.yuki.content.android.ContentService;
import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.sensetime.model.SkipFramePolicy;

import java.util.ArrayList;
import java.util.HashMap;

public class EffectConfig {
    @NonNull
    private static final String TAG = "b";
    /**
     * Flag overrides by device model.
     */
    private static HashMap<String, Integer> modelOverrides;
    /**
     * -1 sets every bit; the constructor replaces it with -2 for models in the override table,
     * which clears only the lowest bit.
     */
    private int modelFlags = -1;
    /**
     * Nothing in this class changes it from -1, so here modelFlags alone decides isModelSupported.
     */
    private int supportFlags = -1;
    public String name;
    // Routine -------------------------------------------------------------------------
    public YukiEffectService.ServiceType serviceType;
    public int quality;
    public int priority;
    public boolean active = true;
    public boolean enabled;
    public int rotation = 0;
    public SlotIndex options;
    public SkipFramePolicy skipPolicy = SkipFramePolicy.NONE;
    // Configs -------------------------------------------------------------------------
    public String extraInfo = "";
    public boolean released;
    public boolean skipTrack;
    public ServiceConfig serviceConfig = new ServiceConfig();
    public StickerConfig stickerConfig = new StickerConfig();
    public LiveConfig filterConfig = new LiveConfig();
    public EngineConfig engineConfig = new EngineConfig();

    public EffectConfig() {
        this.options = new SlotIndex();

        // The table is filled once and reused by later instances; every listed model maps to -2.
        if (modelOverrides == null) {
            modelOverrides = new HashMap<>();
            modelOverrides.put("HIGHWAY SIGNS", -2);
            modelOverrides.put("CAM-L21", -2);
            modelOverrides.put("ALE-L21", -2);
            modelOverrides.put("SM-J320F", -2);
        }

        // Build.MODEL must match a key exactly, case included; an unlisted model falls back to -1.
        final Integer overrides = modelOverrides.get(Build.MODEL);
        modelFlags = overrides != null ? overrides : -1;
    }

    // True when the lowest bit is set in both the model flags and the support flags.
    public final boolean isModelSupported() {
        // Worked: a listed model gives -2 & -1 = -2, whose lowest bit is 0, so false; any other
        // model gives -1 & -1 = -1, so true.
        return ((modelFlags & supportFlags) & 1) != 0;
    }

    // Setters -------------------------------------------------------------------------

    public final void setServiceType(final YukiEffectService.ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final void markReleased() {
        this.released = true;
    }

    public final void setQualityHigh() {
        this.quality = 5;
    }

    public final void setPriorityHigh() {
        this.priority = 1;
    }

    public final void setSkipPolicy(@NonNull SkipFramePolicy policy) {
        this.skipPolicy = policy;
    }

    // Method -------------------------------------------------------------------------

    public final ServiceConfig getServiceConfig() {
        return this.serviceConfig;
    }

    public final StickerConfig getStickerConfig() {
        return this.stickerConfig;
    }

    public final LiveConfig getFilterConfig() {
        return this.filterConfig;
    }

    // Utils -------------------------------------------------------------------------

    public final EngineConfig getEngineConfig() {
        return this.engineConfig;
    }

    /**
     * Whether the engine config is enabled; true when there is no engine config.
     */
    @Deprecated
    public final boolean isEngineEnabled() {
        // Yields true when the public engineConfig field has been set to null.
        return engineConfig != null ? engineConfig.enabled : true;
    }

    /**
     * Whether the rotation is an odd multiple of 90 degrees.
     */
    public final boolean isQuarterTurn() {
        // Integer division truncates toward zero: 90 and 270 give 1 and 3, so true; 0 and 180 give
        // 0 and 2, so false; 135 gives 1, so true; -90 gives -1, whose lowest bit is set, so true.
        return (((rotation / 90) & 1) == 1) ? true : false;
    }

    /**
     * Starts with no zone, the real server zone, and an empty base URL and path; the sticker and
     * filter configs inherit these defaults.
     */
    public class ServiceConfig {

        public ContentService zone;

        public ContentService.ServerZone serverZone = ContentService.ServerZone.kServerZoneReal;

        public String baseUrl = "";

        public String path = "";

        public ServiceConfig() {
        }

        public final void setZone(final ContentService zone) {
            this.zone = zone;
        }

        public final void setPath(final String path) {
            this.path = path;
        }

        public final void setServerZone(final ContentService.ServerZone serverZone) {
            this.serverZone = serverZone;
        }

        public final void setBaseUrl(final String baseUrl) {
            this.baseUrl = baseUrl;
        }

    }

    public final class StickerConfig extends ServiceConfig {

        public ArrayList<EffectItem> stickers;

        public final void setStickers(final ArrayList<EffectItem> stickers) {
            this.stickers = stickers;
        }
    }

    /**
     * index starts at -1 through the instance initializer.
     */
    public final class SlotIndex {

        public int index;

        {
            this.index = -1;
        }

    }

    public final class LiveConfig extends ServiceConfig {

        public LiveConfig() {
        }
    }

    /**
     * Engine config.
     */
    public final class EngineConfig {

        /**
         * Engine and tracking start on with vendor "SenseTime"; isEngineEnabled reads enabled.
         */
        public boolean enabled = true;

        public String vendor = "SenseTime";

        public boolean debug;

        public boolean trackingEnabled = true;

        public final void setVendor(String vendor) {
            this.vendor = vendor;
        }
    }

}
