/*
 * One constant, FRAME_FORMAT_1; no other name maps to a value here.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum FrameFormatType {
    FRAME_FORMAT_1
}
