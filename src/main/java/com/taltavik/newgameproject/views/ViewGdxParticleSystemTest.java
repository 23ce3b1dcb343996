/*
 * Keeps every spawned fire effect in one list that input fills and the frame callbacks consume.
 * The constructor sets up the particle manager, preloads the fire asset and builds a fixed text
 * label. A pointer press spawns an effect at the press point. Each onShow advances the effects,
 * moves them to the current scaled touch point and drops the finished ones, while onRenderAlpha
 * draws the survivors and onRender draws the label.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;

/**
 * Test view that spawns a fire effect on each pointer press and makes every live effect follow the
 * current touch.
 */
public class ViewGdxParticleSystemTest extends GameView {
    /**
     * Only onPointerPressed adds to this list, onShow removes finished effects from it, and
     * onRenderAlpha only reads it.
     */
    public ArrayList<GdxParticleVFX> activeEffects;
    public TextBox infoText;

    public ViewGdxParticleSystemTest() {
        super("ViewGdxParticleSystemTest");
        GdxParticleVFXManager.initialize();
        // This is the same path that onPointerPressed spawns, so the asset is requested before the
        // first press.
        GdxParticleVFXManager.preload("particleEffect/fire/fire.p");
        activeEffects = new ArrayList<>();

        infoText = new TextBox(Game.abilitiesWhiteFont, 175, "Attack Speed Boost", 1, 1, 0.5f, 0);
    }

    @Override
    public void onShow() {
        for (int i = 0; i < activeEffects.size(); i++) {
            GdxParticleVFX effect = activeEffects.get(i);
            effect.updateMovement();

            // The position is written after updateMovement, so each effect ends the frame at the
            // touch point whatever its own movement did.
            effect.position.x = GameGDX.instance.getScaledTouchX();
            effect.position.y = GameGDX.instance.getScaledTouchY();

            // After a removal, i-- keeps the loop on the element that shifted into slot i. For
            // example, removing index 1 of 3 moves the old index 2 to index 1, which the next i++
            // would otherwise skip.
            if (effect.getRemoveOnSteam()) {
                effect.reset();
                activeEffects.remove(effect);
                i--;
            }
        }
    }

    @Override
    public void onPointerDragged(int i, int i1, int i2) {

    }

    @Override
    public void onTouchMoved(int i, int i1) {

    }

    @Override
    public void onPointerPressed(int i, int i1, int i2) {
        GdxParticleVFX effect = GdxParticleVFXManager.spawn("particleEffect/fire/fire.p", i1, i2, false, 1, 0.0f, 1.0f, false,
                255, 255, 255, 255, null, null);
        // A null spawn result is not tracked, so the list holds only real effects.
        if (effect != null) {
            activeEffects.add(effect);
        }
    }

    @Override
    public void onKeyPressed(int i, int i1) {

    }

    @Override
    public void onPointerReleased(int i, int i1, int i2) {

    }

    @Override
    public void onKeyUp(int i, int i1) {
    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    @Override
    public void onTextInput(String s) {

    }

    @Override
    public void onTextEvent(String s) {

    }

    @Override
    public void onTextMessage(int i, String s) {

    }

    @Override
    public void onRender3D(ModelBatch event) {

    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
        // The scale is set again on every frame, just before drawing.
        infoText.setScale(0.5f);
        infoText.drawWithColor(g, GameManager.screenHeight / 2f, GameManager.screenWidth / 2, 1f, 255, 255, 255, 255);
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float dt) {
        for (int i = 0; i < activeEffects.size(); i++) {
            GdxParticleVFX effect = activeEffects.get(i);
            // Point.ZERO is passed as the second argument for every effect.
            effect.renderSelf(g, Point.ZERO);
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {

    }
}
