/*
 * Holds shader source text and the attribute and uniform names that BasicRenderProgram looks up
 * after linking; subclasses fill them in.
 */
package com.linecorp.opengl.shader;

/**
 * Shader sources and attribute/uniform names.
 */

public class ProgramSource {
    String vertexShader;
    public String fragmentShader;

    String positionAttribute;
    String texCoordAttribute;
    String modelMatrixUniform;
    String projectionUniform;
    String texMatrixUniform;
    String samplerUniform;
}
