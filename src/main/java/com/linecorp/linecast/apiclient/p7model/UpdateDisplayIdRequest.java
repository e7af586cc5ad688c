/*
 * Mutable request; @Data supplies a no-arg constructor and displayId getter and setter.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class UpdateDisplayIdRequest {
    private String displayId;
}
