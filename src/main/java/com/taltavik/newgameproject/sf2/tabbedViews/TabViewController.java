/*
 * Coordinates a row of tab views. Each view's timeScale holds its offset from the selected tab,
 * frameCount minus selectedIndex, and updateTabs eases those offsets toward new targets after
 * setSelectedIndex changes the selection. Pointer and lifecycle calls are forwarded to every view,
 * and each view gets a back reference to this controller.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;

public class TabViewController {
    public ArrayList<GameView> views;
    public int selectedIndex;
    public float currentIndex;
    public float tabDelta = 0;
    public TabbedViewBase tabbedView;

    public TabViewController(TabbedViewBase tabbedView, ArrayList<GameView> views, int selectedIndex) {
        this.views = views;
        this.selectedIndex = selectedIndex;
        this.currentIndex = selectedIndex;
        this.tabbedView = tabbedView;
        for (int i = 0; i < views.size(); i++) {
            GameView g = views.get(i);
            // Each view starts at its target offset, so nothing moves at first; for example,
            // frameCount 2 with selectedIndex 0 gives 2.
            g.timeScale = g.frameCount - selectedIndex;
            g.tabController = this;

        }
    }


    public void setSelectedIndex(int selectedindex) {
        this.selectedIndex = selectedindex;
        if (this.currentIndex != selectedIndex) {
            views.get(selectedIndex).onEnter();
            // onEnter of the new view runs before onExit of the old one, and tabDelta records the
            // jump distance that updateTabs uses; an unchanged index does nothing.
            tabDelta = Math.abs(this.currentIndex - this.selectedIndex);
            views.get((int) this.currentIndex).onExit();
            this.currentIndex = selectedIndex;

        }

    }

    /**
     * Pointer down calls onPointerPressed and pointer up calls onPointerReleased for every
     * view.
     */
    public void onPointerDown(int id, int x, int y) {
        for (int i = 0; i < views.size(); i++) {
            GameView g = views.get(i);
            g.onPointerPressed(id, x, y);
        }
    }

    public void onPointerUp(int id, int x, int y) {
        for (int i = 0; i < views.size(); i++) {
            GameView g = views.get(i);
            g.onPointerReleased(id, x, y);
        }
    }

    public void updateTabs() {

        for (int i = 0; i < views.size(); i++) {
            GameView g = views.get(i);
            // The step scales with the jump, so every switch settles in the same number of calls:
            // jumping 3 tabs gives steps of 0.24 and covers the change of 3 in 13 calls, as 1 tab
            // does at 0.08.
            g.timeScale = Utility.moveTowards(g.timeScale, g.frameCount - selectedIndex, 0.08f * tabDelta);
            g.onShow();
        }
    }

    public void deallocate() {
        for (int i = 0; i < views.size(); i++) {
            GameView g = views.get(i);
            g.deallocate();
        }
    }

    public void render(PolygonSpriteBatch g) {
        GameView current = views.get(selectedIndex);
        // Once the selected view's timeScale is exactly 0, only that view is drawn; while views
        // are still moving, all of them are drawn.
        if (current.timeScale == 0) {
            current.onRender(g);
        } else {

            for (int i = 0; i < views.size(); i++) {
                views.get(i).onRender(g);
            }
        }
    }

    public boolean isCurrentReady() {
        GameView current = views.get(selectedIndex);
        return current.isActive();
    }

    /**
     * Arguments arrive as x, y, pointer id, unlike onPointerDown and onPointerUp, and are passed
     * on in that order.
     */
    public void onPointerDrag(int x, int y, int pointerId) {
        for (int i = 0; i < views.size(); i++) {
            GameView g = views.get(i);
            g.onPointerDragged(x, y, pointerId);
        }
    }

    public void renderCurrent(PolygonSpriteBatch g) {
        GameView current = views.get(selectedIndex);
        if (current.timeScale == 0) {
            current.onRenderAlpha(g, 1);
        } else {

            for (int i = 0; i < views.size(); i++) {
                views.get(i).onRenderAlpha(g, 1);
            }
        }
    }

    public boolean canScroll() {
        GameView current = views.get(selectedIndex);
        return current.isOverlayView();
    }

    /**
     * Unlike updateTabs, this leaves timeScale alone and only runs onHide followed by onShow for
     * each view.
     */
    public void update() {

        for (int i = 0; i < views.size(); i++) {
            GameView g = views.get(i);
            g.onHide();
            g.onShow();

        }
    }
}
