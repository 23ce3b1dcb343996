/*
 * Changes the game's view on the libGDX render thread. scheduleChange posts one Runnable through
 * Gdx.app.postRunnable unless the stored pendingChange is still in the platform's runnable queue;
 * that Runnable calls changeView and then clears pendingChange. applyView decides what a change
 * does: in gameplay it resolves Game.pendingAdAction, and elsewhere it creates the view only when
 * no view is current.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.debug.Debug;

public class ChangeViewOnThread
{
    public static Runnable pendingChange;

    public static Runnable setPending(Runnable pending){
        pendingChange = pending;
        return pendingChange;
    }

    public static synchronized void changeView(final int viewId){
        // With that feature flag on, any Throwable from applyView is logged and swallowed;
        // otherwise it reaches the caller.
        if(GameManager.featureEnabled[16])
        {
            try{
                applyView(viewId);
            }
            catch (Throwable e){
                PlatformService.logException("CHANGE_VIEW_SET_VIEW", e);
            }
        }
        else
            applyView(viewId);
    }

    public static void applyView(int viewId) {
        if (GameManager.currentView instanceof ViewGameplay) {
            // While gameplay is showing, no view is created. The value 52 shows the game-over
            // screen, 53 the level-clear screen, and in every case the value is set back to 50.
            switch (Game.pendingAdAction) {
                case 52:
                    ViewGameplay.getInstance().showGameOverScreen();
                    break;
                case 53:
                    ViewGameplay.getInstance().showLevelClearScreen();
                    break;
            }
            Game.pendingAdAction = 50;
        } else if (Game.pendingAdAction == 54) {
            // A pending value of 54 is reset to 50 with no view change.
            Game.pendingAdAction = 50;
        } else {
            GameView gv;
            if ((gv = GameManager.currentView) == null) {
                // 500: loading view, skipped while loading is still running or exiting
                if(Constants.isGameView(viewId) && (GameGDX.instance.isLoading || ScreenLoading.isPendingExit))
                    return;

                Game.createView(viewId);
            }
            else {
                // When a view is already current it only receives onBlur, and viewId is not used.
                gv.onBlur();
            }
        }
    }

    public synchronized static void scheduleChange(final int viewId)
    {
        Debug.log("changinggggggggg");
        // This check stops a second change from being queued while one is waiting, so a call made
        // during that time drops its viewId.
        if(!isChangePending()) {
            pendingChange =
                    setPending(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ChangeViewOnThread.changeView(viewId);
                                    setPending(null);
                                }
                            });
            Gdx.app.postRunnable(pendingChange);
        }
    }

    /**
     * Looks for the stored Runnable in the platform queue using equals, and a null queue means
     * nothing is pending. Once the Runnable has run and set pendingChange to null, no queued entry
     * matches.
     */
    public static boolean isChangePending(){
        Array<Runnable> pendingTasks = GameGDX.instance.platform.getRunnables();
        if(pendingTasks == null) return false;
        for (Runnable runnable : pendingTasks) {
            if(runnable.equals(pendingChange))
                return true;
        }
        return false;
    }
}
