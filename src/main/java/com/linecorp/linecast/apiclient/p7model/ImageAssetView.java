/*
 * Immutable, serializable pair of image references.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import java.io.Serializable;

import lombok.Value;

@Value
public class ImageAssetView implements Serializable {
    private static final long serialVersionUID = -3049073690038786275L;

    /**
     * Either reference may be null, so callers must check before use.
     */
    @Nullable
    private String bg;
    @Nullable
    private String layerImage;
}
