/*
 * Five entrance format constants, numbered 1 to 5, carrying no data.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum EntranceFormatType {
    ENTRANCE_FORMAT_1,
    ENTRANCE_FORMAT_2,
    ENTRANCE_FORMAT_3,
    ENTRANCE_FORMAT_4,
    ENTRANCE_FORMAT_5
}
