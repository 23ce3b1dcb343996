/*
 * A splash screen that draws one centred title bitmap and, from its per-frame onShow hook, waits
 * before starting game services and then moves on to gameplay or the home view. The constructor
 * loads crate recharge state, loads the title image and records startTime. onShow then limits its
 * work by frame parity and elapsed time, calls Game.initServices once, and waits for the static
 * loadingComplete flag before making a single transition. deallocate releases the title image
 * through updateSubViews and then empties the shared dispose lists.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.Gdx;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewSplash extends GameView implements AnimationEventListener {

    /**
     * Hard limit in milliseconds after which onShow goes ahead whether or not remote config is
     * ready.
     */
    public static int loadTimeoutMs = 8000;
    /**
     * After this many milliseconds onShow may go ahead early, but only when
     * Game.isRemoteConfigReady is true.
     */
    public static int fallbackDelayMs = 2000;
    
    public Bitmap titleImage;
    /**
     * Passed as the alpha channel when titleImage is drawn; this class keeps it at 255.
     */
    public int alpha = 255;

    /**
     * Makes the preload and the view transition in onShow run only once.
     */
    public boolean sceneStarted;
    /**
     * Re-entry guard for updateSubViews.
     */
    public boolean disposing = false;

    public long startTime;

    public int frameCount;

    /**
     * Static flag: onShow makes no transition while it is false, and nothing in this class sets
     * it.
     */
    public static boolean loadingComplete = false;

    /**
     * Ensures Game.initServices runs only once for each instance.
     */
    public boolean initDone;

    public ViewSplash(){
        super();

        screenType = 516;

        CommonLootCrateBuilder.loadRecharge();
        RareLootCrateBuilder.loadRechargeState();
        initDone = false;

        titleImage = new Bitmap("Images/GUI/Title/TitleScreen.png");

        sceneStarted = false;

        GameManager.camera.setZoom(1f);

        PlatformService.setDeviceValue((int) (GameManager.screenHeight * 0.5f), GameManager.screenWidth / 2);


        // Base time for the elapsed-time checks in onShow.
        startTime = PlatformService.getTimeMillis();

        // Desktop builds cut the hard wait to 2000 ms; because the field is static, the new value
        // also holds for later instances.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            loadTimeoutMs = 2000;
        }
    }

    @Override
    public void deallocate() {
        // Music fades out only while the tutorial is incomplete.
        if (!PlayerProfile.tutorialComplete) {
            MusicManager.queueFadeOutDefault();
        }
        // Frees the title image before the shared dispose lists run.
        updateSubViews();
        initStatics();
        ListsToDisposeLists.disposeAll();
    }

    public static void initStatics() {
    }

    @Override
    public void updateSubViews() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (titleImage != null) {
            titleImage.dispose();
        }
        // onRenderAlpha reads titleImage's size, so it must not run after this point.
        titleImage = null;
        disposing = false;
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alphaPercent) {
        // Centres the image with integer division: on a 1080-wide screen, an 800-wide image gets x
        // = 540 - 400 = 140.
        Bitmap.drawBitmapInt(g, titleImage, GameManager.screenWidth / 2 - titleImage.getWidth() / 2, GameManager.screenHeight / 2 - titleImage.getHeight() / 2, 255, 255, 255, alpha);
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {
    }

    @Override
    public void onPointerPressed(int id, int x, int y) {
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {
    }

    @Override
    public void onTouchMoved(int x, int y) {
    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) {
    }

    @Override
    public void onKeyDown(int keyCode, int value) {
    }

    @Override
    public void onKeyUp(int keyCode, int value) {
    }

    @Override
    public void onCommand(int commandCode, int param, String args[]) {
    }

    @Override
    public void onRender3D(ModelBatch event) {
    }

    @Override
    public void onTextEvent(String eventName) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onShow() {
        // The eighth call and every odd call return early, so the checks below run only on even
        // calls other than the eighth.
        frameCount++;
        if (frameCount == 8) {
            return;
        }

        if(frameCount % 2 != 0) return;

        // Keeps waiting while elapsed ≤ loadTimeoutMs, unless elapsed > fallbackDelayMs and remote
        // config is ready. With 8000/2000, at 3000 ms with config ready it goes on; without config
        // it waits past 8000 ms.
        if (PlatformService.getTimeMillis() - startTime <= loadTimeoutMs && !(PlatformService.getTimeMillis() - startTime > fallbackDelayMs && Game.isRemoteConfigReady)) {
            return;
        }

        // Services start even if loadingComplete is still false; later calls keep polling the flag
        // below.
        if(!initDone){
            Game.initServices();
            initDone = true;
        }

        if(!loadingComplete) return;

        if(sceneStarted) return;
        // Set before the preload and transition, so every later frame returns above.
        sceneStarted = true;

        AssetsBundleManager.preloadAllBundles();

        // first launch: start level 0 directly
        if(GameManager.launchCount == 1 && Game.isRemoteEnabled){
            LevelInfo.selectLevelById(0);
            Game.transitionToView(Constants.GAMEPLAY_VIEW);
        } else{
            // Tabs are enabled only when launchCount is above 1, so a first launch with remote
            // disabled reaches home without enableTabs.
            if(GameManager.launchCount > 1) {
                Game.enableTabs();
            }
            Game.transitionToView(StackOfViewsEntered.HOME_VIEW);
        }

    }

    @Override
    public void onTextMessage(int type, String text) {
    }

    @Override
    public void onAnimationComplete(int animationId) {
    }

    @Override
    public void onAnimationEvent(int tag, float currentTrackTimeInSeconds, String eventName) {

        // Only tag 10 reacts, switching music to mode 1 and queueing a fade-in; other tags are
        // ignored.
        if(tag == 10){

            MusicManager.switchMode(1);
            MusicManager.queueFadeIn();
        }
    }

    @Override
    public void onTextInput(String text) {
    }

    @Override
    public void onReset() {
    }
}
