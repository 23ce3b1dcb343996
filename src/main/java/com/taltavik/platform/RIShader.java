package com.taltavik.platform;

import b.b.a.f.a.a_2;
import b.b.a.f.a.l;
import b.b.a.f.n;
import b.c.a.z;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Wraps a ShaderProgram compiled in the constructor; the constructor leaves loaded false.
 */
public abstract class RIShader {
	public boolean loaded = false;
	public String vertexSource;
	public String fragmentSource;
	public ShaderProgram shaderProgram;

	public RIShader(String vertexSource, String fragmentSource) {
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
		shaderProgram = new ShaderProgram(vertexSource, fragmentSource);
		ShaderProgram.a = false;

	}
	
	/**
	 * bind and unbind come in pairs: bind records this shader in z.b_4, and unbind resets it to
	 * null.
	 */
	public void bind(a_2 spriteBatch) {
		spriteBatch.a(shaderProgram);

		z.b_4 = this;
	}

	public void unbind(a_2 spriteBatch) {
		spriteBatch.a(null);

		z.b_4 = null;
	}

	/**
	 * Releases the program, so bind must not be called afterwards.
	 */
	public void dispose() {
		shaderProgram.dispose();
		
	}
	public abstract boolean isValid();

	public abstract void renderMesh(l g, n texture, float[] vertices, int offset1, int length, short[] meshIndices, int offset2, int length2);
	

	public abstract void renderSprite(l g, Bitmap image, float x, float y, float width, float height,float angle, int r, int g2, int b, int a);
}
