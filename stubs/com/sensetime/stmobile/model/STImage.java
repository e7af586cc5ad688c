/*
 * Stand-in for the SenseTime mobile SDK's image buffer (proprietary, on no registry).
 */
package com.sensetime.stmobile.model;

public class STImage {
    public byte[] imageData;
    public int width;
    public int height;
}
