/*
 * Carries the short channel summary embedded in a program response: the name, the icon URL,
 * whether the caller follows the channel, and its type.
 */
package com.linecorp.linecast.apiclient.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * チャンネル情報
 */
@Data
public class ChannelTinyResponse implements Serializable {
    private static final long serialVersionUID = 5234207828821311902L;

    /**
     * チャンネル名
     */
    private String name;

    /**
     * チャンネルアイコンのURL
     */
    private String iconURL;

    /**
     * チャンネルをフォロー中かどうか
     */
    @SerializedName(value = "isFollowing")
    private boolean following;

    /**
     * チャンネル種別
     */
    @Nullable
    private ChannelType type;

    /**
     * The comparison is written this way round, so a null type gives false instead of throwing.
     */
    public boolean isOfficialAccount() {
        return type == ChannelType.OFFICIAL_ACCOUNT;
    }

}
