/*
 * Stand-in for the SenseTime mobile SDK's detection result (proprietary, on no registry). The
 * stand-in detector finds no face, so a result carries no faces and no image.
 */
package com.sensetime.stmobile.model;

public class STHumanAction {
    public STMobileFaceInfo[] faces;
    public int faceCount;
    public STImage image;

    public STMobileFaceInfo[] getFaceInfos() {
        return faceCount == 0 ? null : faces;
    }

    public STImage getImage() {
        return image;
    }

    /** Rotates the face results by rotation quarter turns; with no face there is nothing to move. */
    public static STHumanAction humanActionRotate(int width, int height, int rotation, boolean rotateBackground,
                                                  STHumanAction humanAction) {
        return humanAction;
    }

    /** Mirrors the face results horizontally; with no face there is nothing to move. */
    public static STHumanAction humanActionMirror(int width, STHumanAction humanAction) {
        return humanAction;
    }
}
