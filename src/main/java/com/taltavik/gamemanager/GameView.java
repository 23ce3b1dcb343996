/*
 * Provides an abstract base for screens: subclasses supply input, update and render hooks, while
 * the base supplies empty defaults, forwards alternate event names, and tracks entered, inactive
 * and overlay flags, a list of GuiSubGameView children, and a pending screen id, where -999 means
 * none. resetSession refreshes shared sound, XP and shop state, calls onShow, updates the music
 * fade, and only then performs a pending view change. Each constructor records the new view as
 * Game.previousView, and the named one also logs an analytics event.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabViewController;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class GameView
{
    public boolean isEntered;
    public TabViewController tabController;
    public abstract void onPointerPressed(int pointerId, int x, int y);
    public abstract void onTouchMoved(int x, int y);
    public abstract void onPointerDragged(int pointerId, int x, int y);

    public abstract void onRender3D(ModelBatch e);
    public abstract void onShow();
    public abstract void onRender(PolygonSpriteBatch g);
    public abstract void onUpdate();

    public abstract void onCommand(int command, int param, String[] stringParams);
    public abstract void onTextMessage(int param, String txt);
    public abstract void onRenderAlpha(PolygonSpriteBatch g, float alpha);
    public abstract void deallocate();
    public abstract void onReset();
    public abstract void onDestroy();
    public   void onTextInput(String txt){};
    public void onPointerReleased(int pointerId, int x, int y) { onTouchLifted(pointerId, x, y); }
    // Views written with the other names get the same events: a pointer release as onTouchLifted(id, x, y),
    // a key press as onKeyDown(keyCode, value), a drag as onTouchDragged(id, x, y).
    public void onTouchLifted(int id, int x, int y) {}
    public void onKeyDown(int keyCode, int value) {}
    public void onTouchDragged(int id, int x, int y) {}
    public   void onTextEvent(String text){};
    public abstract void onKeyUp(int keyCode, int controllerId);

    public boolean inactive;

    public boolean isOverlay;

    public int frameCount = 0;

    public float getScaledTime()
    {
        // Returns zero until timeScale is set, since timeScale defaults to 0; timeScale 0.5 with a
        // screen width of 800 gives 400.
        return timeScale * GameManager.screenWidth;
    }

    public int screenType;

    public void onKeyPressed(int keyCode, int controllerId) { onKeyDown(keyCode, controllerId); }
    public   void onResize(int widthInPixel, int heightInPixel){};
    public void onRenderGui(PolygonSpriteBatch g)
    {
    }
    public void onRenderOverlay(PolygonSpriteBatch g)
    {
    }
    // A tab view with something new to show overrides this; the tab bar draws a badge when it is true.
    public boolean hasNotification()
    {
        return false;
    }
    public void onPause()
    {
    }

    public   int getBackState()
    {
        return -1;
    }
    public   int getForwardState()
    {
        return -1;
    }
    public   boolean isTransient()
    {
        return false;
    }


    public ArrayList<GuiSubGameView> getSubViews()
    {
        return guiSubViews;
    }
    public int getPendingScreen()
    {
        return pendingScreen;
    }

    public void updateSubViews()
    {
        // isUpdating blocks re-entry; the list is cleared but the list object is kept, so
        // addSubView still works afterwards.
        if (isUpdating) return;

        isUpdating = true;

        if (guiSubViews != null) guiSubViews.clear();

        isUpdating = false;
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName();
    }

    public   void onEnter()
    {
        isEntered = true;
        Debug.log("Enter " + this.getClass().getSimpleName());

    }
    public   void onExit()
    {
        isEntered = false;
        Debug.log("Exit " + this.getClass().getSimpleName());
    }
    public boolean isOverlayView()
    {
        return isOverlay;
    }

    public void addSubView(GuiSubGameView subview)
    {
        guiSubViews.add(subview);
    }
    public void setPendingScreen(int screen)
    {
        this.pendingScreen = screen;
    }
    public void resetPendingScreen()
    {
        // -999 is the no-pending-screen value that resetSession checks.
        pendingScreen = -999;
    }
    // A view's own objects are released by updateSubViews; callers also use these names.
    public void dispose() { updateSubViews(); }
    public void releaseResources() { updateSubViews(); }


    public float timeScale = 0;


    public ArrayList<GuiSubGameView> guiSubViews = new ArrayList<GuiSubGameView>();
    public boolean isUpdating = false;

    public int pendingScreen = -999;

    public void onHide()
    {
    }

    public void onFocus()
    {
    }

    public void onBlur()
    {
    }

    public final void resetSession()
    {
        Sound.advanceCycle();

        PlayerDataManager.updateXP();


        ItemBuilder.refreshItems();

        if (Debug.debugMode)
        {
            DebugScreenDisplay.onViewChange();
        }
        onShow();
        MusicManager.updateFade();

        // The view switch runs after this view's onShow, and pendingScreen is cleared so the
        // switch fires only once.
        if (pendingScreen != -999)
        {
            Game.changeView(pendingScreen);
            pendingScreen = -999;
        }
    }

    public String viewName = "";

    public void addSubViewDeferred(GuiSubGameView subview)
    {
        // Each branch ends by removing subview from guiSubViews; the conditions only decide
        // whether the gameplay screen is read first.
        if (GameManager.currentView != null && (!Constants.isGameView(GameManager.currentView.screenType) || (ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.screenId != 401)) )
        {
            guiSubViews.remove(subview);
        }
        else
        {
            if (GameManager.currentView != null && Constants.isGameView(GameManager.currentView.screenType))
            {
                Screen screen = ViewGameplay.currentScreen;
            }
            guiSubViews.remove(subview);
        }
    }

    public boolean isActive()
    {
        return !inactive;
    }

    public GameView()
    {
        // The most recently constructed view is recorded here, even before it is entered or shown.
        Game.previousView = this;
    }

    public GameView(String viewNameForAnalytics)
    {
        viewName = viewNameForAnalytics;

        Game.previousView = this;

        // An exception while building or logging the analytics event is caught and logged, so it
        // does not abort construction.
        try
        {
            DictionaryKeyValue<String, String> data = new DictionaryKeyValue<String, String>();
            data.put("ViewName", viewNameForAnalytics);

            AnalyticsManager.logEvent("GameView", data, false);
        }
        catch (Exception e)
        {
            Debug.log("Error While Creating Analytics View gamePlay Event");

        }

    }


    public static void initStatics()
    {}
}
