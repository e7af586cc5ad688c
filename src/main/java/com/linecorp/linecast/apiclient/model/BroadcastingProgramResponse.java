/*
 * Holds one live program's details as decoded from JSON: ids, text, start and finish times,
 * thumbnails, the nested channel summary, the reservation count and the caller's own watching and
 * reserved flags. Lombok @Data generates the accessors, equals and hashCode, and Serializable lets
 * the whole object, including its ChannelTinyResponse, be passed along as one value.
 */
package com.linecorp.linecast.apiclient.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * 生放送詳細を表すResponse
 */
@Data
public class BroadcastingProgramResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = -1792957298708918521L;

    /**
     * 番組ID
     */
    private long id;

    /**
     * This is a boxed Long, unlike the primitive id, so it stays null when the JSON carries no
     * broadcastId.
     */
    private Long broadcastId;

    /**
     * チャンネルID
     */
    private long channelId;

    /**
     * 番組名
     */
    private String title;

    /**
     * 番組説明文
     */
    private String description;

    /**
     * 生放送開始日時
     */
    public long startAt;

    /**
     * 生放送終了日時
     */
    public long finishAt;

    /**
     * サムネイルのURL
     */
    public String thumbnailURL;

    public String upcomingThumbnailURL;

    /**
     * チャンネル情報
     */
    private ChannelTinyResponse channel;

    /**
     * 予約数
     */
    public long reserveCount;

    /**
     * 自分で視聴中かどうか
     */
    @SerializedName(value = "isWatching")
    private boolean watching;

    /**
     * この番組を予約したかどうか
     */
    @SerializedName(value = "isWaiting")
    private boolean waiting;

    /**
     * 作成時刻
     */
    private long createdAt;

    /**
     * 更新時刻
     */
    private long updatedAt;

}
