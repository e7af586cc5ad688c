/*
 * Supplies a shader pair that multiplies each vertex by the model and then the projection matrix,
 * passes texture coordinates through the texture matrix, and samples one texture. The external
 * flag picks the fragment shader, because OES external textures need the extension and
 * samplerExternalOES instead of sampler2D.
 */
package com.linecorp.opengl.shader;

public final class TextureProgramSource extends ProgramSource {
    public boolean externalTexture;

    public TextureProgramSource(boolean external) {
        externalTexture = external;
        vertexShader =
                "attribute vec4 a_vertices;\n" +
                "attribute vec4 a_texcoord;\n" +
                "uniform mat4 u_modelMatrix;\n" +
                "uniform mat4 u_projectionMatrix;\n" +
                "uniform mat4 u_texMatrix;\n" +
                "varying vec2 v_texcoord;\n" +
                "void main() {\n" +
                "  vec4 temp_v = u_modelMatrix * a_vertices;\n" +
                "  gl_Position = u_projectionMatrix * temp_v;\n" +
                "  v_texcoord = (u_texMatrix * a_texcoord).xy;\n" +
                "}\n";
        // Both variants declare the same sampler and varying names, so the location lookups work
        // for either.
        fragmentShader = external ?
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES tex_sampler;\n" +
                "varying vec2 v_texcoord;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
                "}\n" :
                "precision mediump float;\n" +
                "uniform sampler2D tex_sampler;\n" +
                "varying vec2 v_texcoord;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
                "}\n";

        // These strings must match the identifiers in the shader text above; a uniform that
        // doesn't match gets location -1, and BasicRenderProgram then skips setting it.
        positionAttribute = "a_vertices";
        texCoordAttribute = "a_texcoord";
        modelMatrixUniform = "u_modelMatrix";
        projectionUniform = "u_projectionMatrix";
        texMatrixUniform = "u_texMatrix";
        samplerUniform = "tex_sampler";
    }
}
