/*
 * Compiles and links a vertex and fragment shader from a ProgramSource, caches attribute and
 * uniform locations, and sets matrix uniforms to identity and the sampler to unit 0. Callers then
 * set the projection with setViewSize and the model or texture matrix, each activating the program
 * first, and call draw to feed client-side arrays and draw one four-vertex triangle strip. After
 * release, draw does nothing. Construction and every call need a current GL context.
 */
package com.linecorp.opengl.shader;

import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.Matrix;

import com.linecorp.opengl.FrameData;
import com.linecorp.opengl.geometry.VertexSource;
import com.linecorp.opengl.math.Matrix4;
import com.linecorp.opengl.render2.GLUtils;

/**
 * Basic vertices and texture coodinates renderer.
 * Doesn't support vbo or vao.
 */

public final class BasicRenderProgram {
    /**
     * Null only after release; drawVertices and release test it.
     */
    private Integer programId;
    private int positionLocation;
    private int texCoordLocation;
    private int modelMatrixLocation;
    private int projectionLocation;
    private int texMatrixLocation;
    private int samplerLocation;

    private Matrix4 scratchMatrix;

    public BasicRenderProgram(ProgramSource srcType) {
        // compile shaders and attach to program
        final String vertexShaderSource = srcType.vertexShader;
        final String fragmentShaderSource = srcType.fragmentShader;

        int vshader = GLUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fshader;
        // If the fragment shader fails, the vertex shader already compiled is deleted before the
        // exception propagates.
        try {
            fshader = GLUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vshader);
            throw e;
        }

        // create link a _program
        int program = GLES20.glCreateProgram();
        // glCreateProgram returns 0 on failure; the shaders are still deleted in that case.
        if (program != 0) {
            GLES20.glAttachShader(program, vshader);
            GLUtils.checkGlError("glAttachShader");

            GLES20.glAttachShader(program, fshader);
            GLUtils.checkGlError("glAttachShader");

            GLES20.glLinkProgram(program);
            // Deleting attached shaders after linking only flags them; GL frees them together with
            // the program.
            GLES20.glDeleteShader(vshader);
            GLES20.glDeleteShader(fshader);

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

            // On link failure the log is read before the program is deleted, and GLException
            // carries it.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                String programInfoLog = GLES20.glGetProgramInfoLog(program);
                GLES20.glDeleteProgram(program);
                throw new GLException(linkStatus[0], "Could not link gl program. [linkStatus]: " +
                        linkStatus[0] + " [programInfoLog]: " + programInfoLog);
            }
        } else {
            GLES20.glDeleteShader(vshader);
            GLES20.glDeleteShader(fshader);
        }

        programId = program;

        // The names are crossed: positionLocation holds the texture-coordinate attribute and
        // texCoordLocation the position attribute. drawVertices binds vertices to
        // texCoordLocation, so the two crossings cancel; changing only one side would swap the
        // attributes.
        positionLocation = GLES20.glGetAttribLocation(programId, srcType.texCoordAttribute);
        texCoordLocation = GLES20.glGetAttribLocation(programId, srcType.positionAttribute);

        modelMatrixLocation = GLES20.glGetUniformLocation(programId, srcType.modelMatrixUniform);
        projectionLocation = GLES20.glGetUniformLocation(programId, srcType.projectionUniform);
        texMatrixLocation = GLES20.glGetUniformLocation(programId, srcType.texMatrixUniform);

        samplerLocation = GLES20.glGetUniformLocation(programId, srcType.samplerUniform);

        // The returned error is ignored; reading it clears that flag, so the final check reports
        // only errors from setting the initial values.
        GLUtils.peekGlError("create BasicRenderProgram");

        // set initial values
        GLES20.glUseProgram(programId);

        // A location of -1 means the uniform is absent from the linked program, so it is skipped.
        if (modelMatrixLocation != -1) {
            GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, Matrix4.IDENTITY.values, 0);
        }

        if (projectionLocation != -1) {
            GLES20.glUniformMatrix4fv(projectionLocation, 1, false, Matrix4.IDENTITY.values, 0);
        }

        if (texMatrixLocation != -1) {
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, Matrix4.IDENTITY.values, 0);
        }

        if (samplerLocation != -1) {
            // The sampler reads texture unit 0.
            GLES20.glUniform1i(samplerLocation, 0);
        }

        GLUtils.checkGlError("init BasicRenderProgram");
    }

    /**
     * Null means identity. glUseProgram comes first because glUniform calls target the current
     * program.
     */
    public void setModelMatrix(Matrix4 modelMatrix) {
        if (modelMatrixLocation == -1) {
            return;
        }

        GLES20.glUseProgram(programId);

        if (modelMatrix == null) {
            modelMatrix = Matrix4.IDENTITY;
        }

        GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, modelMatrix.values, 0);
    }

    public void setTexMatrix(Matrix4 transform) {
        if (texMatrixLocation == -1) {
            return;
        }

        GLES20.glUseProgram(programId);

        if (transform == null) {
            transform = Matrix4.IDENTITY;
        }

        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, transform.values, 0);
    }

    /**
     * Builds an orthographic projection centred on the origin, so vertex coordinates are in
     * surface units: width 1080 and height 1920 give x from -540 to 540 and y from -960 to 960.
     */
    public void setViewSize(float width, float height) {
        float left = -width * 0.5f;
        float right = width * 0.5f;
        float bottom = -height * 0.5f;
        float top = height * 0.5f;
        updateProjection(left, right, bottom, top);
    }

    private void updateProjection(float left, float right, float bottom, float top){
        if (projectionLocation == -1) {
            return;
        }

        GLES20.glUseProgram(programId);

        Matrix4 projMatrix = getScratchMatrix();

        // Near and far planes at minus and plus one billion keep practically any z from being
        // clipped.
        Matrix.orthoM(projMatrix.values, 0, left, right, bottom, top, -1000000000, 1000000000);

        GLES20.glUniformMatrix4fv(projectionLocation, 1, false, projMatrix.values, 0);
    }

    public void draw(VertexSource vertexSource) {
        drawVertices(vertexSource.getVertices(), vertexSource.getTexCoords());
    }

    /**
     * Each FrameData supplies components per vertex (width), type (pixelFormat), normalized flag
     * (mirrored), byte stride (height) and the client buffer; exactly four vertices are drawn.
     */
    private void drawVertices(FrameData vertices, FrameData texCoordinates) {
        if (programId == null) {
            return;
        }

        // apply _program
        GLES20.glUseProgram(programId);

        // Update attribute values.
        GLES20.glVertexAttribPointer(texCoordLocation, vertices.width, vertices.pixelFormat,
                vertices.mirrored, vertices.height, vertices.buffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glVertexAttribPointer(positionLocation, texCoordinates.width, texCoordinates.pixelFormat,
                texCoordinates.mirrored, texCoordinates.height, texCoordinates.buffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        if (programId != null) {
            GLES20.glDeleteProgram(programId);
            programId = null;
        }
    }

    /**
     * Created once and reused, so updateProjection allocates no new matrix per call.
     */
    private Matrix4 getScratchMatrix() {
        if (scratchMatrix == null) {
            scratchMatrix = new Matrix4();
        }

        return scratchMatrix;
    }
}
