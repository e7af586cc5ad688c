/*
 * Immutable value that Gson serializes for ObsParamsEncoder; ver is always "2.0", giving for
 * example {"ver":"2.0","type":"image","name":"profile.jpg"}.
 */
package com.linecorp.linecast.network.obs;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class ObsParams {
    private static final String OBS_UPLOAD_PARAM_DEFAULT_VER = "2.0";

    private final String ver = OBS_UPLOAD_PARAM_DEFAULT_VER;
    private final String type;
    private final String name;

    public ObsParams(String type, String name) {
        this.type = type;
        this.name = name;
    }
}
