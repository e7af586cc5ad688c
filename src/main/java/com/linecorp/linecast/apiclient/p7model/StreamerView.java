/*
 * Full streamer profile built on the tiny view, adding follower, fan and ruby counts, on-air
 * status and stream properties.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
public class StreamerView extends StreamerTinyView implements Serializable {
    private static final long serialVersionUID = 576720073028636045L;

    private long followerCount;

    private boolean onAir;

    private long fanCount;

    private long rubyCount;

    private OnAirStreamPropView onAirStreamProp;

}
