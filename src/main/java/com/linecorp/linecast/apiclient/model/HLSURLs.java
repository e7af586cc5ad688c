/*
 * Immutable set of HLS stream URLs: one adaptive, one AAC and three fixed resolutions.
 */
package com.linecorp.linecast.apiclient.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Value;

@Value
public class HLSURLs implements Serializable {
    private static final long serialVersionUID = -1118925003261357443L;

    /**
     * The JSON keys differ from the field names, and "720", "480" and "360" are not valid Java
     * identifiers, so each one is mapped here.
     */
    @SerializedName("abr")
    private final String urlOfAdaptive;
    @SerializedName("aac")
    private final String urlOfAAC;
    @SerializedName("720")
    private final String urlOf720p;
    @SerializedName("480")
    private final String urlOf480p;
    @SerializedName("360")
    private final String urlOf360p;
}
