/*
 * Two streamer types, PERSONAL and CELEB, as plain constants only.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum StreamerType {

    PERSONAL, CELEB
}
