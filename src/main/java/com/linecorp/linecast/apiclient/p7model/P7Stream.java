/*
 * Serializable data holder for one stream entry; Lombok @Data generates its getters, setters,
 * equals, hashCode and toString from the fields below.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;

import java.io.Serializable;

import lombok.Data;

@Data
public class P7Stream implements Serializable {
    /**
     * Keeping this value fixed lets previously serialized instances still deserialize after
     * compatible field changes.
     */
    private static final long serialVersionUID = 9084850468110300081L;

    private String streamId;
    private boolean onAir;
    private String coverImageUrl;
    private String autoPlayUrl;
    private String title;
    private long viewerCount;
    private long heartCount;
    private long createdTime;
    private AccessPolicy accessPolicy;
    @Nullable
    private ChannelSnapshotView channelSnapshot;
    @Nullable
    private long chatCount;
    @Nullable
    private int durationSec;
    @Nullable
    private String categoryName;

    private boolean ongoingPledge;
    private boolean joinedRankingEvent;
    private boolean bookmark;

}
