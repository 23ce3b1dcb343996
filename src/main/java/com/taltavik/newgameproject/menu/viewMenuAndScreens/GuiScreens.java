/*
 * The settings constructor splits the map list, initialize loads it into a new PolygonMap
 * instance, the first update calls show, and later updates and draws act on the map only while the
 * view's current screen is this one. Between press, drag and release, the touch state is kept in
 * the static PolygonMap.selectedButton rather than in the screen. dispose drops the screen's
 * references and clears shown, so a later update would show the screen again.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A screen of a GUIGameView: the view shows one at a time (currentScreen, defaultScreen) and can
 * put others over itself as sub views. The default screen loads the view's GUI map (settings
 * "map": comma separated .map files; "sidePacksArea": the entity where side packs go). While a
 * screen is its view's current screen it updates and draws that map and passes touches to the
 * map's buttons: a press picks the button under the pointer (PolygonMap.selectedButton), a
 * release over the same button, without a drag, clicks it, which runs the button's actions.
 * Subclasses written against either form of a hook are served: each entry point calls the other
 * forms (show/onShow, hide/onHide, render/paint, pointerPressed/onPointerDown, keyPressed/
 * onKeyAction, release/deallocate/onDeallocate/onDestroy ...).
 */
public class GuiScreens extends GuiSubGameView {
    /**
     * The same id is also stored in the base class's screenType by the constructor.
     */
    public int screenId;
    public GUIGameView gameView;
    public String[] params;
    public DictionaryKeyValue<String, String> settings;
    public String[] mapFiles;
    public Entity sidePacksArea;
    public boolean shown;
    public boolean disposingScreen = false;

    public GuiScreens(int screenId, String[] params, GUIGameView gameView) {
        this.screenId = screenId;
        this.screenType = screenId;
        this.params = params;
        this.gameView = gameView;
    }

    public GuiScreens(int screenId, DictionaryKeyValue<String, String> settings, GUIGameView gameView) {
        // The cast selects the String[] constructor; params stays null for screens built from
        // settings.
        this(screenId, (String[]) null, gameView);
        this.settings = settings;
        if (settings != null && settings.get("map") != null) {
            // A map setting "a.map,b.map" gives the two files a.map and b.map.
            mapFiles = Utility.splitByRegex(settings.get("map"), ",");
        }
    }

    /** Loads the screen's map, when it has one; GUIGameView.initScreens calls it on its default screen. */
    public void initialize() {
        if (mapFiles != null) {
            // The screen keeps no reference to the map; updateFrame, render and the touch handlers
            // reach it through PolygonMap.getInstance.
            PolygonMap map = PolygonMap.createInstance();
            map.loadMap(screenId, mapFiles, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
            // One entity update right after loading, so the entities are updated before the first
            // frame is drawn.
            map.updateEntities();
        }
        // Looked up after loading, so the name can be found among the entities of the map just
        // loaded.
        if (settings != null && settings.get("sidePacksArea") != null && PolygonMap.entitiesByName != null) {
            sidePacksArea = PolygonMap.entitiesByName.get(settings.get("sidePacksArea"));
        }
    }

    public final boolean isCurrentScreen() {
        // False once the view has moved to another screen, which stops map updates, map drawing
        // and map hit tests from this screen.
        return gameView != null && gameView.currentScreen == this;
    }

    //region Showing
    public void show() {
        // shown is set before onShow, so a hook that checks it already sees the screen as shown.
        shown = true;
        onShow();
    }

    /** Runs when the screen goes: the view under it is active again. */
    public void hide() {
        shown = false;
        onHide();
        // onActivate runs after onHide, so activation code sees this screen already hidden.
        onActivate();
    }

    public void onActivate() {
    }

    @Override
    public void update() {
        // show runs on the first update, and again after hide or dispose has cleared shown.
        if (!shown) show();
        updateFrame();
    }

    public void updateFrame() {
        // A screen that is not current updates nothing, even if its own update keeps being called.
        if (isCurrentScreen() && PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().updateScene();
        }
    }
    //endregion

    //region Drawing
    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        render(g);
    }

    @Override
    public void paint(PolygonSpriteBatch g, float alpha) {
        // The alpha argument is not passed on; renderAlpha always paints with alpha 1.
        renderAlpha(g);
    }

    public void render(PolygonSpriteBatch g) {
        if (isCurrentScreen() && PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().draw(g);
        }
        // paint runs after the map, so what it draws lies over the map, and it runs even when this
        // screen is not current.
        paint(g);
    }

    public void renderAlpha(PolygonSpriteBatch g) {
        paintWithAlpha(g, 1);
    }
    //endregion

    //region Touches
    @Override
    public boolean pointerPressed(int pointerId, int x, int y) {
        // The press chooses the button. When none is under the pointer, PolygonMap.selectedButton
        // is cleared, so later drags and the release reach no button.
        GUIButtonAbstract button = PolygonMap.getInstance() != null ? PolygonMap.getInstance().getButtonAt(x, y) : null;
        PolygonMap.selectedButton = button;
        if (button != null) button.onTouchDown(x, y, pointerId);
        onPointerDown(pointerId, x, y);
        // Reports whether a button took the press; onPointerDown runs in either case.
        return button != null;
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        // Drags go to the pressed button even when the pointer has moved off it, which lets a
        // store row keep scrolling.
        if (PolygonMap.selectedButton != null) PolygonMap.selectedButton.onTouchDrag(x, y, pointerId);
        onPointerDrag(pointerId, x, y);
    }

    @Override
    public boolean pointerReleased(int pointerId, int x, int y) {
        GUIButtonAbstract button = PolygonMap.selectedButton;
        boolean clicked = false;
        // A click needs the same button under the release point and no drag flagged in
        // GUIGameView.dragged. Pressing one button and releasing over another, or dragging the
        // store row, clicks nothing.
        if (button != null && !GUIGameView.dragged && PolygonMap.getInstance() != null && PolygonMap.getInstance().getButtonAt(x, y) == button) {
            button.onClick(x, y, pointerId);
            clicked = true;
        }
        // onPointerUp's result is not used; the return value only says whether a button was
        // clicked. PolygonMap.selectedButton stays set until the next press replaces it.
        onPointerUp(pointerId, x, y);
        return clicked;
    }

    public void onPointerDown(int pointerId, int x, int y) {
    }

    public boolean onPointerUp(int pointerId, int x, int y) {
        return false;
    }

    public void onPointerDrag(int pointerId, int x, int y) {
    }
    //endregion

    //region Keys and events
    /** Key down, from GUIGameView. */
    public void keyDown(int keyCode) {
        // Key down goes through keyPressed to onKeyAction, whose result is dropped here.
        keyPressed(keyCode);
    }

    /** Key up, from GUIGameView. */
    public void keyUp(int keyCode) {
        // Key up goes through keyReleased to onKeyNavigate.
        keyReleased(keyCode);
    }

    @Override
    public boolean keyPressed(int keyCode) {
        return onKeyAction(keyCode);
    }

    @Override
    public boolean keyReleased(int keyCode) {
        return onKeyNavigate(keyCode);
    }

    public void handleIntEvent(int event) {
        onKeyEvent(event);
    }

    public void onKeyEvent(int event) {
    }

    public void handleAnimationEventData(int animIndex, float trackTime, String eventData) {
        onEvent(animIndex, trackTime, eventData);
    }

    public void onEvent(int animIndex, float trackTime, String eventData) {
    }

    public void onTextMessage(String message) {
    }

    public void resize(int width, int height) {
        onResize(width, height);
    }
    //endregion

    //region Release
    public void release(boolean manual) {
        // release, deallocate and onDeallocate each pass manual on to the next; an override of one
        // that does not call super cuts off those after it. onDestroy, the last, is empty.
        deallocate(manual);
    }

    public void deallocate(boolean manual) {
        onDeallocate(manual);
    }

    public void onDeallocate(boolean manual) {
        onDestroy(manual);
    }

    public void onDestroy(boolean manual) {
    }

    public void dispose() {
        // A call made while disposal is already running returns at once.
        if (disposingScreen) return;
        disposingScreen = true;
        shown = false;
        params = null;
        settings = null;
        mapFiles = null;
        sidePacksArea = null;
        // Cleared at the end, so only calls nested inside this disposal are blocked.
        disposingScreen = false;
    }
    //endregion
}
