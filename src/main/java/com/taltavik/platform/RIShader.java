/*
 * Base for custom shaders: it compiles a vertex and fragment source into a libGDX ShaderProgram,
 * installs it on a Batch with bind and removes it with unbind, and leaves mesh and sprite drawing
 * to subclasses. The static activeShader records which instance is bound.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public abstract class RIShader {
	public static RIShader activeShader; // the bound shader; Bitmap.drawBitmap hands drawing to it
	public boolean loaded = false;
	public String vertexSource;
	public String fragmentSource;
	public ShaderProgram shaderProgram;

	public RIShader(String vertexSource, String fragmentSource) {
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
		shaderProgram = new ShaderProgram(vertexSource, fragmentSource);
		// The static pedantic flag set to false stops libGDX throwing when a uniform is missing
		// from any program; the check runs at lookup time, so this program is covered too.
		ShaderProgram.pedantic = false;

	}
	
	/**
	 * bind and unbind come in pairs: bind records this shader in activeShader, and unbind resets it to
	 * null.
	 */
	public void bind(Batch spriteBatch) {
		spriteBatch.setShader(shaderProgram);

		activeShader = this;
	}

	public void unbind(Batch spriteBatch) {
		// A null shader makes the batch fall back to its default shader.
		spriteBatch.setShader(null);

		activeShader = null;
	}

	public void dispose() {
		// Frees the GL program; unbind first if this shader is bound, or activeShader keeps
		// pointing here.
		shaderProgram.dispose();
		
	}
	public abstract boolean isValid();

	public abstract void renderMesh(PolygonSpriteBatch g, Texture texture, float[] vertices, int offset1, int length, short[] meshIndices, int offset2, int length2);
	

	public abstract void renderSprite(PolygonSpriteBatch g, Bitmap image, float x, float y, float width, float height,float angle, int r, int g2, int b, int a);
}
