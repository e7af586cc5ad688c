/*
 * Stand-in for the SenseTime mobile SDK's per-face result (proprietary, on no registry).
 */
package com.sensetime.stmobile.model;

public class STMobileFaceInfo {
    public STMobile106 face106 = new STMobile106();
    public long faceAction;

    public long getFaceAction() {
        return faceAction;
    }
}
