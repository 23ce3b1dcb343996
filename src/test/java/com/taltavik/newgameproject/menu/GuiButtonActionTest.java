/*
 * Tests that a GUI map button's "type>data" actions run when the view's screen gets a press and
 * then a release over the button's collider, and that they run in their listed order. Each test
 * starts from a fresh platform layer, collision layers, empty view stack and map, with an
 * anonymous sub view as the current view at screen type 508. The back tests trace how
 * Game.transitionToView and StackOfViewsEntered together decide which view back opens, ending at
 * HOME_VIEW once the stack is empty.
 */
package com.taltavik.newgameproject.menu;

import static org.junit.Assert.*;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

/**
 * A GUI map's button carries its actions ("actions" attribute, "type>data"); a press and a release
 * over it on the view's screen run them. changeView opens a view through Game.transitionToView,
 * which records the move in StackOfViewsEntered; back returns along that record.
 */
public class GuiButtonActionTest {
    GameView view;

    @Before
    public void setUp() {
        // Every PlatformUtilities method on this proxy returns null.
        new GameGDX((PlatformUtilities) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PlatformUtilities.class}, (proxy, method, args) -> null));
        CollisionManager.registerDefaultLayers();
        // Clears the view history, so a test that enters no view sees getPreviousView() give -1
        // and size() give 0.
        StackOfViewsEntered.init();
        view = new GuiSubGameView() {
        };
        view.screenType = 508;
        GameManager.currentView = view;
        PolygonMap.createInstance().initCollections();
        PolygonMap.cameraOffset = new Point(0, 0);
        // Both are reset because a test sets dragged to true, and a release while dragged runs
        // nothing, which would break later tests.
        PolygonMap.selectedButton = null;
        GUIGameView.dragged = false;
    }

    /** A button of the map at (100, 100), 100 wide and high. */
    static GUIButtonAbstract button(String name, String actions) {
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        attributes.put("actions", actions);
        EntityMapInfo info = new EntityMapInfo();
        info.setFields(name, new float[]{100, 100, 0}, new float[]{0, 0, 0}, new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, attributes);
        GUIButtonAbstract button = new GUIButtonAbstract(info, 0, 1) {
        };
        PolygonMap.getInstance().buttons.add(button);
        PolygonMap.entitiesByName.put(name, button);
        // Its touch area is the map's collider that belongs to it.
        collider(name + "_collider", name);
        // Linking runs over the map's whole collider list after each new collider, so a collider
        // parsed earlier, such as a decoration's, is linked again with the rest.
        CollisionPoly.linkColliders(PolygonMap.getInstance().collisionPolys);
        return button;
    }

    /** A collider of the map at (100, 100), 100 wide and high, that belongs to the named entity. */
    static void collider(String name, String belongsTo) {
        DictionaryKeyValue<String, String> collider = new DictionaryKeyValue<>();
        collider.put("name", name);
        collider.put("position", "(100, 100, 0)");
        // With the position (100, 100), these bounds give a square from (50, 50) to (150, 150), so
        // a touch at (100, 100) hits it and one at (300, 300) misses.
        collider.put("bounds", "(-50, -50, 50, 50)");
        collider.put("vertices", "(-50, -50),(50, -50),(50, 50),(-50, 50)");
        collider.put("edges", "(0, 1),(1, 2),(2, 3)");
        collider.put("attributes", "belongsTo=" + belongsTo);
        PolygonMap.getInstance().parseCollisionPoly(collider);
    }

    /** The view the current view is about to change to, as the next frame will. */
    void enterPendingView() {
        // Resetting to -999 matches what a test expects when no action has asked for a view.
        view.screenType = view.pendingScreen;
        view.pendingScreen = -999;
    }

    @Test
    public void aTapOnAButtonThatOpensAViewLeadsToThatView() {
        button("menu_GUI_Button.001", "changeView>509");
        GuiScreens screen = new GuiScreens(2001, (String[]) null, null);

        assertTrue(screen.pointerPressed(0, 100, 100));
        assertTrue(screen.pointerReleased(0, 100, 100));

        assertEquals(509, view.pendingScreen);
        // The view being left, 508, is what changeView recorded.
        assertEquals(508, StackOfViewsEntered.getPreviousView());
    }

    @Test
    public void aButtonListedAfterADecorationsOverlapColliderStillGetsItsTouchArea() {
        EntityMapInfo info = new EntityMapInfo();
        info.setFields("Deco.001", new float[]{0, 0, 0}, new float[]{0, 0, 0}, new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, new DictionaryKeyValue<>());
        PolygonMap.entitiesByName.put("Deco.001", new DecorationPolygon(info));
        // This collider of a decoration covers the same square as the button's and is parsed
        // first; the button's own collider must still take the touch.
        collider("decoOverlapPlayerCollider.001", "Deco.001");
        button("menu_GUI_Button.001", "changeView>509");
        GuiScreens screen = new GuiScreens(2001, (String[]) null, null);

        assertTrue(screen.pointerPressed(0, 100, 100));
        assertTrue(screen.pointerReleased(0, 100, 100));
        assertEquals(509, view.pendingScreen);
    }

    @Test
    public void aDragOrAReleaseOffTheButtonRunsNothing() {
        button("menu_GUI_Button.001", "changeView>509");
        GuiScreens screen = new GuiScreens(2001, (String[]) null, null);

        screen.pointerPressed(0, 100, 100);
        assertFalse(screen.pointerReleased(0, 300, 300));
        screen.pointerPressed(0, 100, 100);
        // Set between the press and the release, so the release alone is the part that sees the
        // drag.
        GUIGameView.dragged = true;
        assertFalse(screen.pointerReleased(0, 100, 100));

        assertEquals(-999, view.pendingScreen);
        assertEquals(-1, StackOfViewsEntered.getPreviousView());
    }

    @Test
    public void theButtonActionsRunInOrder() {
        // The hide target is registered after this button, so the action needs it only when it
        // runs.
        GUIButtonAbstract shop = button("menu_GUI_Button.002", "hide>menu_GUI_Button.003,changeView>517");
        GUIButtonAbstract other = button("menu_GUI_Button.003", "");

        // Calls onClick directly, with no press or release through the screen.
        shop.onClick(100, 100, 0);

        assertTrue(other.hidden);
        assertEquals(517, view.pendingScreen);
    }

    @Test
    public void backReturnsToTheViewsEnteredNewestFirstThenHome() {
        ButtonAction back = ButtonAction.create("back", "", null);
        // From 508, entering 517 and then 524 leaves 508 and 517 on the stack, so back gives 517,
        // then 508, then HOME_VIEW once the stack is empty.
        Game.transitionToView(517);
        enterPendingView();
        Game.transitionToView(524);
        enterPendingView();

        back.execute(PolygonMap.getInstance(), null);
        assertEquals(517, view.pendingScreen);
        enterPendingView();
        back.execute(PolygonMap.getInstance(), null);
        assertEquals(508, view.pendingScreen);
        enterPendingView();
        assertEquals(0, StackOfViewsEntered.size());
        back.execute(PolygonMap.getInstance(), null);
        assertEquals(StackOfViewsEntered.HOME_VIEW, view.pendingScreen);
    }

    @Test
    public void theSplashIsNeverReturnedTo() {
        // The view left here, 516, is expected not to be kept, so the stack stays empty and back
        // goes straight to HOME_VIEW.
        view.screenType = 516;
        Game.transitionToView(505);
        enterPendingView();

        ButtonAction.create("back", "", null).execute(PolygonMap.getInstance(), null);
        assertEquals(StackOfViewsEntered.HOME_VIEW, view.pendingScreen);
        assertEquals(0, StackOfViewsEntered.size());
    }
}
