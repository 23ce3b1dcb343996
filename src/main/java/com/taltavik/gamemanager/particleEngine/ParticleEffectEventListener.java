package com.taltavik.gamemanager.particleEngine;

/**
 * Something a ParticleEffect reports to (ParticleEffect.addListener, the listener argument of
 * ParticleEffectManager.createEffect): entities and the particle test view. The effect keeps its
 * listeners but reports no event to them.
 */
public interface ParticleEffectEventListener {
}
