/*
 * Static GL helpers: shader compilation that throws on failure, error checks that throw or return
 * the pending error, and a cached query of the maximum texture size.
 */
package com.linecorp.opengl.render2;

import android.opengl.GLES20;
import android.opengl.GLException;

/**
 * Simple debug helper and helper methods for OpenGL.
 */

public final class GLUtils {

    private static Integer maxTextureSize;

    /**
     * On compile failure the info log is read before the shader is deleted, and GLException
     * carries the status, shader type and log.
     */
    public static int compileShader(int type, String shaderScript) throws GLException {
        int shader = GLES20.glCreateShader(type);
        checkGlError("glCreateShader");

        GLES20.glShaderSource(shader, shaderScript);
        GLES20.glCompileShader(shader);

        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

        if (compileStatus[0] == GLES20.GL_FALSE) {
            String shaderInfoLog = GLES20.glGetShaderInfoLog(shader);

            GLES20.glDeleteShader(shader);

            throw new GLException(compileStatus[0], "Could not compile gl shader. " +
                    "[compileStatus]: " + compileStatus[0] + " " +
                    "[shaderInfoLog]: " + type + ": " + shaderInfoLog);
        }

        return shader;
    }

    /**
     * glGetError returns and clears one error flag per call, so one check can leave other errors
     * pending.
     */
    public static void checkGlError(String op) throws GLException {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new GLException(error, op + " glGetError: " + error);
        }
    }

    /**
     * Same check without throwing: returns the GLException, or null when no error was pending.
     */
    public static GLException peekGlError(String op) {
        try {
            checkGlError(op);
            return null;
        } catch (GLException e) {
            return e;
        }
    }

    /**
     * Queries GL only on the first call and caches the result, so that call needs a current
     * context.
     */
    public static int getMaxTextureSize() {
        if (maxTextureSize != null) {
            return maxTextureSize;
        }

        int[] textureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureSize, 0);
        maxTextureSize = textureSize[0];

        return textureSize[0];
    }
}
