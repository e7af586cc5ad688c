/*
 * Serializable immutable pair of a streaming quality and an RTMP URL.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class TestStreamSettingView implements Serializable {

    /**
     * Fixed value keeps serialized instances readable across recompiles.
     */
    private static final long serialVersionUID = 1221655451454717606L;

    private final StreamingQuality quality;
    private final String rtmpUrl;
}
