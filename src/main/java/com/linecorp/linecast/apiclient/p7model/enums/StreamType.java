/*
 * Two stream types, PUBLIC and FOLLOWER, with no fields or methods.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum StreamType {
    PUBLIC, FOLLOWER
}
