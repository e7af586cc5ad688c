/*
 * Mutable serializable program summary holding program ID, title, streamer, viewer count and heart
 * count, with Lombok-generated accessors.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChannelHomeProgramView implements Serializable {
    private static final long serialVersionUID = 2782755033691445006L;
    
    private int heartCount;
    private String programId;
	StreamerTinyView streamer;
	private int viewerCount;
	private String programTitle;

}
