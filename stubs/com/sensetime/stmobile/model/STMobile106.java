/*
 * Stand-in for the SenseTime mobile SDK's 106-point face record (proprietary, on no registry).
 */
package com.sensetime.stmobile.model;

/**
 * No setter exists, so the getters give a zero rect, no points and zeros.
 */
public class STMobile106 {
    private STRect rect = new STRect(0, 0, 0, 0);
    private float score;
    private STPoint[] points = new STPoint[0];
    private float yaw;
    private float pitch;
    private float roll;
    private float eyeDist;
    private int ID;

    public STRect getRect() {
        return rect;
    }

    public float getScore() {
        return score;
    }

    public STPoint[] getPointsArray() {
        return points;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getEyeDist() {
        return eyeDist;
    }

    public int getID() {
        return ID;
    }
}
