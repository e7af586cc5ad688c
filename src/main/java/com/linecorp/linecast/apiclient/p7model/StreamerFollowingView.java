/*
 * Extends StreamerView with a mutable following flag that has a Lombok-generated getter and
 * setter.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public class StreamerFollowingView extends StreamerView {
    private boolean following;
}
