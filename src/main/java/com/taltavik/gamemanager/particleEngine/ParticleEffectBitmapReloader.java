/*
 * Rebuilds each bitmap in ParticleEffect's shared static list from its own path, empties the list,
 * then posts a completion message to the debug screen.
 */
package com.taltavik.gamemanager.particleEngine;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.platform.Bitmap;

final class ParticleEffectBitmapReloader implements Runnable {
	@Override
	public void run() {
		for (int i = 0; i < ParticleEffect.getBitmaps().size(); i++) {
			Bitmap b = (Bitmap) ParticleEffect.getBitmaps().get(i);

			Bitmap repl = new Bitmap(b.path);

			// Copies the fields into the existing object instead of swapping list entries, so
			// anything still holding b draws the reloaded sprite and texture.
			b.sprite = repl.sprite;
			b.texture = repl.texture;
			b.path = repl.path;
			b.instanceId = repl.instanceId;
			b.packing = repl.packing;
		}
		// Once cleared, a later run reloads nothing until bitmaps are added again.
		ParticleEffect.getBitmaps().clear();
		DebugScreenDisplay.addMessage("Loading Particle Effects Complete", 5000);
		DebugScreenDisplay.addMessage("Loading Particle Effects Complete", 5000);
		DebugScreenDisplay.addMessage("Loading Particle Effects Complete", 5000);
	}
}
