/*
 * Request wrapping ObsInfo entries; only the list reference is final.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class UpdateProfileImageRequest {
    private final List<ObsInfo> profileImageInfos;
}
