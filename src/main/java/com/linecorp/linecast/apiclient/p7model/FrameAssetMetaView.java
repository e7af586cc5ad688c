/*
 * Serializable immutable set of frame asset references: three sized strings, animation and
 * particle strings, an Overview and a FrameFormatType. Every field is nullable, so readers must
 * check each one, and Lombok @Value supplies the getters and value-based equals.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.FrameFormatType;

import java.io.Serializable;

import lombok.Value;

@Value
public final class FrameAssetMetaView implements Serializable {
    private static final long serialVersionUID = -522014039232817729L;
    @Nullable
    private final String small;
    @Nullable
    private final String medium;
    @Nullable
    private final String large;
    @Nullable
    private final String animation;
    @Nullable
    private final String particle;
    @Nullable
    private final Overview overview;
    @Nullable
    private final FrameFormatType format;

    /**
     * Stores each argument as given without validation, so any combination of nulls is accepted.
     */
    public FrameAssetMetaView(
            @Nullable String small, @Nullable String medium, @Nullable String large,
            @Nullable String animation, @Nullable String particle, @Nullable Overview overview,
            @Nullable FrameFormatType format
    ) {
        this.small = small;
        this.medium = medium;
        this.large = large;
        this.animation = animation;
        this.particle = particle;
        this.overview = overview;
        this.format = format;
    }
}
