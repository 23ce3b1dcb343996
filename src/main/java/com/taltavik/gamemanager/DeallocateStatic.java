/*
 * Calls initStatics on the gameplay view, loading screen, gun try view, GUI game view and credits
 * view, in that order. deallocate is another name for deallocateAll. A view not listed here keeps
 * its statics.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;

/**
 * Run when a view is torn down: releases the static members the views keep between views and
 * sets them back to null, through each view's initStatics.
 */
public class DeallocateStatic {

    public static void deallocateAll() {
        ViewGameplay.initStatics();
        ScreenLoading.initStatics();
        ViewGunTry.initStatics();
        GUIGameView.initStatics();
        ViewCredits.initStatics();
    }

    public static void deallocate() {
        deallocateAll();
    }
}
