/*
 * Mutable channel record; Lombok @Data generates getters, setters, equals, hashCode and toString
 * over every field below.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
@SuppressWarnings({"SpellCheckingInspection", "unused"})
public class ChannelView implements Serializable {
    private static final long serialVersionUID = 2717674092489132447L;

    private String channelId;
    private String name;
    private String description;
    private String profileImageUrl;
    private String bigBannerImageUrl;
    private String smallBannerImageUrl;
    private boolean enableToApply;
    private long followerCount;
    private String applyUrl;
    // Java serialization writes this nested view too, so a non-null value must itself be
    // serializable.
    private OnAirProgramPropView onAirProgramProp;
}
