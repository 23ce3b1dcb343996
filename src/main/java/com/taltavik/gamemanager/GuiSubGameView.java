/*
 * Each entry point calls the GameView-style hook first and then, where there is one, the
 * screen-style method, so a subclass can override either form. A subclass that overrides an entry
 * point itself replaces that pass-on, and the hooks behind it are then not called unless it calls
 * super. Input entry points return the hook's answer, which is false by default, meaning the touch
 * or key was not used.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * An overlay view shown over the current view (GameView.guiSubViews): dialog boxes and popup
 * screens. GameManager updates and paints every sub-view and gives input to the topmost one
 * through the entry points below. Sub-views are written in two ways, and each entry point passes
 * on to both: the GameView way (onShow each frame, onRender, onRenderAlpha, onTouchDown,
 * onTouchUp, onTouchIdle, onKeyNavigate, onKeyAction) and the screen way (update, paint,
 * paintWithAlpha, pointerPressed, pointerReleased, keyPressed, ...), which override the entry
 * points themselves. Every method defaults to doing nothing.
 */
public abstract class GuiSubGameView extends GameView {

    //region Entry points GameManager calls
    public void update() {
        // onShow runs on every update, not only when the view appears.
        onShow();
    }

    public void paintGUI(PolygonSpriteBatch g) {
        // onRender draws before paint, so screen-style drawing lands on top.
        onRender(g);
        paint(g);
    }

    public void paint(PolygonSpriteBatch g, float alpha) {
        onRenderAlpha(g, alpha);
        paintWithAlpha(g, alpha);
    }

    /** True when the touch was used. */
    public boolean pointerPressed(int pointerId, int x, int y) {
        return onTouchDown(pointerId, x, y);
    }

    public boolean pointerReleased(int pointerId, int x, int y) {
        return onTouchUp(pointerId, x, y);
    }

    /**
     * Unlike the other entry points, this passes on to nothing, so onPointerDragged is never
     * called from here.
     */
    public void pointerDragged(int pointerId, int x, int y) {
    }

    public void pointerMoved(int x, int y) {
        onTouchIdle(x, y);
        // Calls the idle hook first, then the pointer-id form, always with pointerId -1.
        pointerMoved(-1, x, y);
    }

    public boolean keyPressed(int keyCode) {
        // Pressing a key navigates and releasing it acts, so a view that handles selection in
        // onKeyAction reacts on release.
        return onKeyNavigate(keyCode);
    }

    public boolean keyReleased(int keyCode) {
        return onKeyAction(keyCode);
    }

    public void onBackKey() {
    }

    public void handleSwipe(int x, int y) {
    }
    //endregion

    //region GameView-style forms
    public boolean onTouchDown(int touchID, int x, int y) {
        return false;
    }

    public boolean onTouchUp(int touchID, int x, int y) {
        return false;
    }

    public void onTouchIdle(int x, int y) {
    }

    public boolean onKeyNavigate(int keyCode) {
        return false;
    }

    public boolean onKeyAction(int keyCode) {
        return false;
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchMoved(int x, int y) {
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void onRender3D(ModelBatch e) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onCommand(int command, int param, String[] stringParams) {
    }

    @Override
    public void onTextMessage(int param, String txt) {
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onDestroy() {
        // onDestroy and release both end in destroy, so teardown code needs to go only there.
        destroy();
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
    }

    @Override
    public void onKeyUp(int keyCode, int controllerId) {
    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) {
    }
    //endregion

    //region Screen-style forms
    public void paint(PolygonSpriteBatch g) {
    }

    public void paintWithAlpha(PolygonSpriteBatch g, float alpha) {
    }

    public void pointerMoved(int pointerId, int x, int y) {
    }

    public void pointerCancelled(int pointerId, int x, int y) {
    }

    public void handleStringEvent(int id, String name) {
    }

    public void handleEvents(int id, int frameIndex, String[] events) {
    }

    public void mouseMoved(int x, int y) {
    }

    public void mouseScrolled(int x, int y) {
    }

    public void touchHeld(int x, int y) {
    }

    public void touchCancelled(int x, int y) {
    }

    public void onEvent(ModelBatch event) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    public void release() {
        destroy();
    }
    //endregion
}
