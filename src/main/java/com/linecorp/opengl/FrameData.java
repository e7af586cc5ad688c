/*
 * Plain holder for one frame's pixel buffer, size, pixel format and mirroring flag.
 */
package com.linecorp.opengl;

import java.nio.Buffer;

public class FrameData {
    public Buffer buffer;
    public int width;
    public int height;
    public int pixelFormat;
    public boolean mirrored;
}
