/*
 * Holds one immutable set of live-stream encoding settings and turns it into an EncoderPreset
 * through convert(). convert() maps the stored height to a BroadcastResolution via
 * convertResolution, which falls back to 360p. It fixes the aspect ratio at 16:9, passes the
 * bitrates, frame rate and frame interval through unchanged, and then chooses the baseline profile
 * from the profile string. Every field is final and set only by the constructor, and equals,
 * hashCode and toString all read the same eight fields through the getters.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.yuki.live.android.model.AspectRatio;
import com.linecorp.yuki.live.android.model.BroadcastResolution;
import com.linecorp.yuki.live.android.model.EncoderPreset;

import java.io.Serializable;

public final class StreamingQuality implements Serializable {
    /**
     * Fixed stream identifier for Java serialization; changing it makes previously serialized
     * instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4379915683337567777L;

    private final int audioBitrate;

    private final int frameIntervalInMs;

    private final int framePerSecond;

    private final String profile;

    private final int resolution;

    private final int videoBitrate;

    /**
     * Boxed so it can stay null; equals and hashCode treat null as a value distinct from both true
     * and false.
     */
    private final Boolean abp;

    private final Integer abpMinVideoBitrate;

    public StreamingQuality(int audioBitrate, int frameIntervalInMs, int framePerSecond, String profile, int resolution, int videoBitrate, Boolean abp, Integer abpMinVideoBitrate) {
        this.audioBitrate = audioBitrate;
        this.frameIntervalInMs = frameIntervalInMs;
        this.framePerSecond = framePerSecond;
        this.profile = profile;
        this.resolution = resolution;
        this.videoBitrate = videoBitrate;
        this.abp = abp;
        this.abpMinVideoBitrate = abpMinVideoBitrate;
    }

    /**
     * Compares all eight fields: primitives with != and profile, abp and abpMinVideoBitrate
     * null-safely, so two instances with null abp are equal but null and false are not. Because
     * the class is final, the instanceof check keeps the relation symmetric.
     */
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof StreamingQuality)) return false;
        final StreamingQuality other = (StreamingQuality) o;
        if (this.getAudioBitrate() != other.getAudioBitrate()) return false;
        if (this.getFrameIntervalInMs() != other.getFrameIntervalInMs()) return false;
        if (this.getFramePerSecond() != other.getFramePerSecond()) return false;
        final Object this$profile = this.getProfile();
        final Object other$profile = other.getProfile();
        if (this$profile == null ? other$profile != null : !this$profile.equals(other$profile)) return false;
        if (this.getResolution() != other.getResolution()) return false;
        if (this.getVideoBitrate() != other.getVideoBitrate()) return false;
        final Object this$abp = this.getAbp();
        final Object other$abp = other.getAbp();
        if (this$abp == null ? other$abp != null : !this$abp.equals(other$abp)) return false;
        final Object this$abpMinVideoBitrate = this.getAbpMinVideoBitrate();
        final Object other$abpMinVideoBitrate = other.getAbpMinVideoBitrate();
        if (this$abpMinVideoBitrate == null ? other$abpMinVideoBitrate != null : !this$abpMinVideoBitrate.equals(other$abpMinVideoBitrate))
            return false;
        return true;
    }

    public final int hashCode() {
        // Starts at 1 and folds in each field as result*59+value in declaration order, with null
        // objects adding 0; int overflow simply wraps. The field set matches equals, so equal
        // objects always hash alike.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getAudioBitrate();
        result = result * PRIME + this.getFrameIntervalInMs();
        result = result * PRIME + this.getFramePerSecond();
        final Object $profile = this.getProfile();
        result = result * PRIME + ($profile == null ? 0 : $profile.hashCode());
        result = result * PRIME + this.getResolution();
        result = result * PRIME + this.getVideoBitrate();
        final Object $abp = this.getAbp();
        result = result * PRIME + ($abp == null ? 0 : $abp.hashCode());
        final Object $abpMinVideoBitrate = this.getAbpMinVideoBitrate();
        result = result * PRIME + ($abpMinVideoBitrate == null ? 0 : $abpMinVideoBitrate.hashCode());
        return result;
    }

    public final String toString() {
        return "StreamingQuality(audioBitrate=" + this.getAudioBitrate() + ", frameIntervalInMs=" + this.getFrameIntervalInMs() + ", framePerSecond=" + this.getFramePerSecond() + ", profile=" + this.getProfile() + ", resolution=" + this.getResolution() + ", videoBitrate=" + this.getVideoBitrate() + ", abp=" + this.getAbp() + ", abpMinVideoBitrate=" + this.getAbpMinVideoBitrate() + ")";
    }

    public final int getAudioBitrate() {
        return this.audioBitrate;
    }

    public final int getFrameIntervalInMs() {
        return this.frameIntervalInMs;
    }

    public final int getFramePerSecond() {
        return this.framePerSecond;
    }

    public final String getProfile() {
        return this.profile;
    }

    public final int getResolution() {
        return this.resolution;
    }

    public final int getVideoBitrate() {
        return this.videoBitrate;
    }

    public final Boolean getAbp() {
        return this.abp;
    }

    public final Integer getAbpMinVideoBitrate() {
        return this.abpMinVideoBitrate;
    }

    /**
     * Example: resolution 720 with profile "High" gives a 720p, 16:9 preset without the baseline
     * profile; the same values with resolution 1080 fall back to 360p.
     */
    public final EncoderPreset convert() {
        EncoderPreset preset = EncoderPreset.newEncoderPreset(
                convertResolution(this.getResolution(), BroadcastResolution.R360p).getValue(),
                AspectRatio.Ratio16x9.getValue(),
                videoBitrate,
                audioBitrate, 3,
                framePerSecond,
                frameIntervalInMs);
        // Baseline is chosen when no profile is given or when the lower-cased name contains
        // "baseline", so null, "Baseline" and "constrained-baseline" all enable it while "main" or
        // "high" do not.
        preset.useBaselineProfile(this.getProfile() == null || this.getProfile().toLowerCase().contains("baseline"));
        return preset;
    }

    /**
     * Only the exact heights listed below match; anything else, such as 0, 144 or 1080, returns
     * the given default, which convert() passes as R360p.
     */
    private BroadcastResolution convertResolution(int height, BroadcastResolution defaultResolution) {
        BroadcastResolution resolution;
        switch (this.getResolution()) {
            case 180:
                resolution = BroadcastResolution.R180p;
                break;
            case 240:
                resolution = BroadcastResolution.R240p;
                break;
            case 360:
                resolution = BroadcastResolution.R360p;
                break;
            case 480:
                resolution = BroadcastResolution.R480p;
                break;
            case 720:
                resolution = BroadcastResolution.R720p;
                break;
            default:
                resolution = defaultResolution;
        }
        return resolution;
    }
}
