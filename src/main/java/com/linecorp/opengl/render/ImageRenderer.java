/*
 * Draws one texture as a quad onto a render target, scaled by a Basic2DTransform according to
 * scaleMode. init builds drawer, so it must run before attachSurface, resize and release, which
 * all use it. attachSurface and resize recompute the model matrix from the surface and target
 * sizes. draw does nothing until a surface is attached.
 */
package com.linecorp.opengl.render;

import android.opengl.GLES20;

import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.RenderTarget;
import com.linecorp.opengl.math.Matrix4;
import com.linecorp.opengl.geometry.QuadVertexSource;
import com.linecorp.opengl.shader.BasicRenderProgram;
import com.linecorp.opengl.shader.TextureProgramSource;
import com.linecorp.opengl.transform.Basic2DTransform;
import com.linecorp.opengl.transform.GlConstants;

public class ImageRenderer extends BaseRenderer {

	protected GlTexture surface;

	protected Basic2DTransform viewport;

	protected TextureProgramSource program;

	protected BasicRenderProgram drawer;

	protected QuadVertexSource pipeline;

	/**
	 * Passed to Basic2DTransform.setScale. The public constructor uses
	 * GlConstants.DEFAULT_SCALE_MODE.
	 */
	protected int scaleMode;

	public ImageRenderer() {
		this(new TextureProgramSource(false));
	}

	private ImageRenderer(TextureProgramSource program) {
		this(program, GlConstants.DEFAULT_SCALE_MODE);
	}

	private ImageRenderer(TextureProgramSource program, int scaleMode) {
		this.program = program;
		this.scaleMode = scaleMode;
		this.pipeline = new QuadVertexSource(false);
		this.viewport = new Basic2DTransform();
	}

	@Override
	public void attachSurface(RenderTarget target, GlTexture surface) {

		this.surface = surface;
		viewport.setScale(this.surface.width, this.surface.height, target.getWidth(), target.getHeight(), scaleMode);
		drawer.setModelMatrix(viewport.computeMatrix());
	}

	@Override
	public void detachSurface(RenderTarget target, GlTexture surface) {

		this.surface = null;
	}

	@Override
	public void init(RenderTarget target, boolean externalTexture) {

		// external textures need the OES sampler in the fragment shader
		program.externalTexture = externalTexture;
		program.fragmentShader = externalTexture
				? "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES tex_sampler;\nvarying vec2 v_texcoord;\nvoid main() {\n  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n}\n"
				: "precision mediump float;\nuniform sampler2D tex_sampler;\nvarying vec2 v_texcoord;\nvoid main() {\n  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n}\n";
		drawer = new BasicRenderProgram(program);
		drawer.setViewSize(target.getWidth(), target.getHeight());
	}

	@Override
	public void resize(RenderTarget target) {

		float width = target.getWidth();
		float height = target.getHeight();
		drawer.setViewSize(width, height);

		if (surface != null) {
			viewport.setScale(this.surface.width, this.surface.height, width, height, scaleMode);
			drawer.setModelMatrix(viewport.computeMatrix());
		}
	}

	@Override
	public void draw(RenderTarget target, Matrix4 texmatrix) {

		if (surface == null) {
			return;
		}

		target.bind();
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		surface.bind();
		drawer.setTexMatrix(texmatrix);
		drawer.draw(pipeline);

	}

	@Override
	public void release() {

		drawer.release();
		drawer = null;
	}
}
