/*
 * Plays a reset transition over the live game world and leaves once the transition finishes. Each
 * frame, update advances the anim state machine and then the gameplay view, while paint draws the
 * world and paintGUI draws the anim on top. The anim and gameplay fields must both be set before
 * activate runs, because resume, update and both paint methods use them without a null check.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenReset extends Screen {
    protected ScreenReset() {
        super(0, null);
    }

    /**
     * Drives both the transition's state machine and its drawing; releaseResources nulls it, so
     * the screen cannot be painted or updated after release.
     */
    public ScreenAnim anim;
    public ViewGameplay gameplay;
    /**
     * Re-entry guard for releaseResources; it is true only while a release is in progress.
     */
    public boolean disposing;

    @Override
    public void releaseResources() {
        // A nested call made during super.releaseResources returns here instead of releasing anim
        // and gameplay a second time.
        if (disposing) {
            return;
        }
        disposing = true;
        if (anim != null) {
            anim.releaseResources();
        }
        anim = null;
        if (gameplay != null) {
            gameplay.releaseResources();
        }
        gameplay = null;
        super.releaseResources();

        // Cleared again so that a later releaseResources call on the same instance is not skipped.
        disposing = false;
    }

    @Override
    public void pointerReleased(int pointerID, int x, int y) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        anim.paint(g);
    }

    @Override
    public void pointerPressed(int pointerID, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerID, int x, int y) {

    }

    @Override
    public void activate() {
        resume();
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void resume() {
        // Restarts the transition from state 0 and updates once, so the first paint shows the
        // start pose rather than the previous run's final pose.
        anim.setState(0);
        anim.update();
    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {
        anim.update();
        // State 1 is moved straight on to 2, and states 0 and 2 need no action here, so only state
        // 3 ends the screen.
        switch (anim.getState()) {
            case 0:
                break;
            case 1:
                anim.setState(2);
                break;
            case 2:
                break;
            case 3:
                // Clearing the pending screen is how this screen exits, just as ScreenSaveME and
                // ScreenTutorial do.
                ViewGameplay.setPendingScreen(null);
                break;
        }
        // The world keeps updating under the transition in every state, including the frame that
        // exits.
        gameplay.updateGameplay();
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        Bitmap.clearScreen();
        gameplay.drawWorld(g);
    }

    @Override
    public void deallocate() {
        Deallocator.deallocateFields(this, null, false);
    }

    @Override
    public void keyPressed(int type) {

    }

    @Override
    public void onExternalMessage(int i, int j, String[] array) {

    }

    @Override
    public void onTextInput(String input) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void keyReleased(int i) {

    }
}
