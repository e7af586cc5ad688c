/*
 * Mutable pairing of a streamer with the viewer's live-broadcast push setting.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public class StreamerPushSettingView {
    boolean livePushSetting;
    StreamerTinyView streamer;
}
