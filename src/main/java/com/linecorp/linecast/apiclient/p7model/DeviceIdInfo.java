/*
 * Serializable value holding a device identifier whose type label is the same constant for every
 * instance; Lombok adds getters, toString, equals and hashCode over both fields.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public final class DeviceIdInfo implements Serializable {
    private static final long serialVersionUID = 4082373498644774291L;

    private final String deviceIdType = "ANDROID_ID";
    private final String deviceIdValue;

    public DeviceIdInfo(String deviceIdValue) {
        this.deviceIdValue = deviceIdValue;
    }
}
