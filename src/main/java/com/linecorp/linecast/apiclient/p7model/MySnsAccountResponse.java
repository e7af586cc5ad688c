/*
 * Immutable, serializable view of linked accounts for three providers, with each field's
 * annotation pairing it with an upper-case key name.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
public class MySnsAccountResponse implements Serializable {
    private static final long serialVersionUID = 3357413045702289839L;

    @SerializedName("GOOGLE")
    Google google;
    @SerializedName("FACEBOOK")
    FaceBook faceBook;
    @SerializedName("TWITTER")
    Twitter twitter;
}
