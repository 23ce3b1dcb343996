/*
 * Every scroll moves the parent and each child by the same dx, so the row keeps its spacing;
 * scrollBy clamps that motion, and the start x is remembered for resetScroll. The pending fields
 * act as a one-shot mailbox where -999 means nothing is pending: updateMovement reads the value,
 * resets the field, then acts, so each request is carried out once.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;

/**
 * The map entity "scrollObjectParent" that holds the row of store buttons: dragging a button
 * scrolls the row (scrollBy) between GUIButtonScrollable.minScrollX and maxScrollX. No scrolling
 * while scrollLocked, nor while scrollEnabled is set (ScrollingButtonManager.lockButtons sets it
 * while the row is held on one item). A view (pendingScreen) or shop mode (pendingView) asked
 * for while the row has buttons is opened on the next update.
 */
public class ScrollingButtonParent extends DecorationImage {
    /**
     * When set, scrollBy does nothing, in the same way as scrollLocked.
     */
    public boolean scrollEnabled;
    public boolean scrollLocked;
    public float scrollStartX;
    /**
     * -999 means no request; any other value is a view id for Game.transitionToView.
     */
    public int pendingScreen = -999;
    public int pendingView = -999;

    public ScrollingButtonParent(EntityMapInfo mapInfo) {
        super(mapInfo);
        // Taken from the map position at construction; resetScroll returns the row to it.
        scrollStartX = position.x;
    }

    public void scrollBy(float dx) {
        // Rows with no children do not scroll.
        if (scrollLocked || scrollEnabled || children == null || children.size() == 0) return;
        // The distance from the first child to the last, so the children must be in left-to-right
        // order for the clamp to hold.
        float rowWidth = children.get(children.size() - 1).position.x - children.get(0).position.x;
        // With minScrollX 100, maxScrollX 400 and a row 600 wide, the parent's x is held between
        // -500 and 400.
        float newX = Math.max(GUIButtonScrollable.minScrollX - rowWidth, Math.min(GUIButtonScrollable.maxScrollX, position.x + dx));
        // The move is the clamped change, so a drag past an edge moves the row only up to that
        // edge.
        moveRow(newX - position.x);
    }

    public void resetScroll() {
        // Returns to the start x through the same moveRow path, so the children move with the
        // parent.
        moveRow(scrollStartX - position.x);
    }

    public final void moveRow(float dx) {
        position.x += dx;
        if (children == null) return;
        for (int i = 0; i < children.size(); i++) {
            children.get(i).position.x += dx;
        }
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        if (pendingScreen != -999) {
            int screen = pendingScreen;
            // Reset before acting, so each request runs once.
            pendingScreen = -999;
            Game.transitionToView(screen);
        }
        // A shop-mode request waits while the current view is not a GUIGameView; pendingScreen
        // does not wait for that.
        if (pendingView != -999 && GameManager.currentView instanceof GUIGameView) {
            int mode = pendingView;
            pendingView = -999;
            GUIGameView view = (GUIGameView) GameManager.currentView;
            // Without a scrollManager the request is dropped, since the field has already been
            // reset.
            if (view.scrollManager != null) view.scrollManager.rebuildButtons(mode, null, view);
        }
    }

    /** The parent itself is only a place holder. */
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
    }
}
