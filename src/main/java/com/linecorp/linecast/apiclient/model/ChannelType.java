/*
 * Lists the channel kinds, each bound by Gson to the same JSON string.
 */
package com.linecorp.linecast.apiclient.model;

import com.google.gson.annotations.SerializedName;

public enum ChannelType {
    @SerializedName("PERSONAL") PERSONAL,
    @SerializedName("OFFICIAL_ACCOUNT") OFFICIAL_ACCOUNT,
}
