/*
 * Loading screen that draws a wait message at screen centre and ignores input. On update, once the
 * platform reports loading finished, it starts loading and has its game view build and show its
 * screens.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class GUILoadingScreen extends GuiScreens {

    protected GUILoadingScreen() {
        super(0, (String[]) null, null);

    }

    public boolean disposing = false;
    @Override
    public void dispose() {
        // Guard so a dispose reached again from inside super.dispose returns at once.
        if (disposing)
            return;
        disposing = true;
        super.dispose();
        disposing = false;
    }

    public static void disposeInstance() {
        if (instance != null)
            instance.dispose();
        instance = null;
    }

    public static GUILoadingScreen instance = null;


    @Override
    public void renderAlpha(PolygonSpriteBatch g) {

    }

    @Override
    public void render(PolygonSpriteBatch g) {
        Bitmap.drawText(g, "PLEASEEE WAIT", GameManager.screenWidth/2, GameManager.screenHeight/2);
    }

    @Override
    public void pointerDragged(int buttonX, int buttonY, int pointerId) {

    }

    @Override
    public boolean pointerPressed(int buttonX, int buttonY, int pointerId) {

        return false;
    }

    @Override
    public void update() {
        // Each update returns early while the platform is still loading.
        if(GameGDX.instance.isLoading) return;
        PlatformService.startLoading();

        gameView.initViews();
        PlatformService.clearGameFlags();

    }
}
