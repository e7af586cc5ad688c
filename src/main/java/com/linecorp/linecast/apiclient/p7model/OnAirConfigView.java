/*
 * Immutable bundle grouping chat, HLS player, RTMP player and service configuration views.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
public class OnAirConfigView {
    ChatConfigView chatConfig;
    HlsPlayerConfigView hlsPlayerConfig;
    RtmpPlayerConfigView rtmpPlayerConfig;
    ServiceConfigView serviceConfigView;
}
