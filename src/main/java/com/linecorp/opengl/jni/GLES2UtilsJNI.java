/*
 * Declares one native method that takes GL texture parameters and a Bitmap and returns an int.
 */
package com.linecorp.opengl.jni;

import android.graphics.Bitmap;

public class GLES2UtilsJNI {

    public static native int resizeAndLoadTextureWithoutMipmap(int target, int internalformat, int type, int format, int pixelFormat, Bitmap bitmap);

}
