/*
 * A title view that renders a play-button Spine skeleton, keeps its collision shapes in step with
 * it each frame, and leaves for gameplay or home. onShow updates the skeleton and collisions on
 * every call. After 2000 ms, on an even frame, it calls Game.initServices once and, on any launch
 * but the first, moves to the home view. Releasing the play button's touch box stops the "play"
 * animation looping, and onAnimationComplete then selects level 0 and enters gameplay.
 * playButtonSkeleton and buttonCollisions must be assigned before onShow, onRenderAlpha or
 * onPointerReleased run.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewTitle extends GameView implements AnimationEventListener {

    /**
     * Fifteen are created in the constructor; updateSubViews clears and drops them.
     */
    public ArrayList<Stars> stars;
    public Bitmap backgroundImage, overlayImage, bitmapA, bitmapB, bitmapC, bitmapD, bitmapE,logoImage;
    
    public float scrollOffset = 0;
    public float scrollLimit = 180;
    public int alpha = 255;
    public SpineSkeleton backgroundSkeleton,playButtonSkeleton;
    /**
     * Re-entry guard for updateSubViews, reset to false when it finishes.
     */
    public boolean disposed = false;
    public Thread loaderThread;
    public long startTime;
    /**
     * Taken from GuiViewAssetCacher.font when the instance is created.
     */
    public GameFont menuFont = GuiViewAssetCacher.font;

    /**
     * True once Game.initServices has run; from then on onShow returns before reaching its
     * transition check.
     */
    public boolean gameStarted;
    public boolean sceneFinished;
    public boolean transitionSent;
    
    public final ArrayList<Object> objectList;
    /**
     * Upper-cased once, at construction.
     */
    public String promptText = "Press Ok to continue".toUpperCase();
   
    public float textScale = 2.0f;
    public int enterKeyCode = PlatformService.hashString("enter");
    public int idleKeyCode = PlatformService.hashString("idle");
    public int startYOffset = 160;
    public int selectedIndex = 0;
    public CollisionSpine buttonCollisions;

    public int frameCount;

    public ViewTitle() {
        super();

        Debug.log("hey5");
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CommonLootCrateBuilder.loadRecharge();
        RareLootCrateBuilder.loadRechargeState();

        gameStarted = false;
        screenType = 540;
        initLayout();
        transitionSent = false;
        GameManager.camera.setZoom(1f);

        Debug.log("hey7");
        stars = new ArrayList<>();
        // Each star gets random values in its own constructor.
        for (int i = 0; i < 15; i++) {
            stars.add(new Stars());
        }
        objectList = new ArrayList<>();

        // Passes half the width and 60% of the height: a 1080x1920 screen gives (540, 1152).
        PlatformService.setDeviceValue(GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.6f));
        startTime = PlatformService.getTimeMillis();

    }

    @Override
    public void onShow() {
        // Runs on every call, not once: on launches other than the first, the "play" bone is
        // placed at (1000, 1000) before the update below.
        if(GameManager.launchCount != 1) {
            playButtonSkeleton.skeleton.findBone("play").setPosition(1000,1000);
        }
        // The skeleton is updated before the collisions, so touch tests in onPointerReleased use
        // this frame's pose.
        playButtonSkeleton.update();
        buttonCollisions.updateFromSprite();

        // Once sceneFinished is true, the skeleton and collisions still update each frame but the
        // timer logic stops.
        if(sceneFinished) return;

        frameCount++;
        // The eighth call and every odd call return here.
        if(frameCount == 8) return;

        if(frameCount % 2 != 0) return;

        // The transition check below is reached only on the frame that runs initServices; after
        // that, gameStarted sends every call into the else branch.
        if(!gameStarted && PlatformService.getTimeMillis() - startTime > 2000) {
            if(!gameStarted) {
                Game.initServices();
                gameStarted = true;
            }
        } else {
            return;
        }

        // On a first launch no transition happens here; the view stays until the play animation
        // completes.
        if(!transitionSent && GameManager.launchCount != 1) {
            Game.transitionToView(StackOfViewsEntered.HOME_VIEW);
        }

    }

    @Override
    public void updateSubViews() {
        if (disposed) {
            return;
        }
        disposed = true;

        if (stars != null) {
            // The list is cleared before the reference is dropped.
            stars.clear();

        }
        stars = null;
        loaderThread = null;

        if (backgroundImage != null) {
            backgroundImage.dispose();

        }
        backgroundImage = null;

        if (overlayImage != null) {
            overlayImage.dispose();
        }
        overlayImage = null;
        
        if (bitmapA != null) {
            bitmapA.dispose();
        }
        bitmapA = null;
        if (bitmapB != null) {
            bitmapB.dispose();
        }
        bitmapB = null;
        if (bitmapC != null) {
            bitmapC.dispose();
        }
        bitmapC = null;
        if (bitmapD != null) {
            bitmapD.dispose();
        }
        bitmapD = null;
        if (bitmapE != null) {
            bitmapE.dispose();
        }
        bitmapE = null;

        if (logoImage != null) {
            logoImage.dispose();
        }
        logoImage = null;
        if(backgroundSkeleton!=null){
            backgroundSkeleton.dispose();
        }
        backgroundSkeleton = null;
        // Reset so the guard allows another call; the nulled fields make a repeat call do nothing.
        disposed = false;
    }

    @Override
    public void deallocate() {
        // Music fades out only while the tutorial is incomplete.
        if (!PlayerProfile.tutorialComplete) {
            MusicManager.queueFadeOutDefault();
        }
        updateSubViews();
        initStatics();
        ListsToDisposeLists.disposeAll();
    }

    public static void initStatics() {
    }

    public void initLayout() {
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alphaPercent) {

        // Only the play-button skeleton is drawn; the stars and bitmaps held by this view are not
        // rendered here.
        SpineSkeleton.render(g, playButtonSkeleton.skeleton);



    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {

    }

    @Override
    public void onPointerReleased(int id, int x, int y) {

        String touchedPart = buttonCollisions.getAttachmentNameAt(x, y);

        // Only a release over the attachment named "play_Box" reacts, turning off looping on
        // "play" so the animation can finish instead of repeating.
        if(touchedPart.equals("play_Box")){
            playButtonSkeleton.setLoopingByName("play",false);
        }
    }

    @Override
    public void onPointerPressed(int id, int x, int y) {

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
    public void onRender3D(ModelBatch i) {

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
    public void onTextMessage(int type, String text) {

    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Ignores animationId; the level is selected before the transition so gameplay starts on
        // level 0.
        LevelInfo.selectLevelById(0);
        Game.transitionToView(Constants.GAMEPLAY_VIEW);
    }

    @Override
    public void onAnimationEvent(int tag, float currentTrackTimeInSeconds, String eventName) {

        // Only tag 10 reacts, switching music to mode 1 and queueing a fade-in.
        if(tag == 10){
            MusicManager.switchMode(1);
            MusicManager.queueFadeIn();
        }
    }

    /**
     * A star with random scale, position, speed and brightness, fixed at construction.
     */
    public class Stars {

        public Point position;
        public float alpha = 255;
        public float speed = 2;
        public float scale;
        public float brightness;

        public Stars() {
            // Scale is drawn from 0.2 to 1.0.
            scale = PlatformService.randomFloat(0.2f, 1.0f);
            // x spans the screen width and y runs from 0 to 60% of the height, e.g. 0 to 1152 on a
            // 1920-tall screen.
            position = new Point(PlatformService.randomIntRange(0, GameManager.screenWidth), PlatformService.randomFloat(0, GameManager.screenHeight * 0.6f));
            speed = PlatformService.randomIntRange(3, 6);

            brightness = PlatformService.randomIntRange(0, 255);

            // Stars with brightness above 100 start fully transparent; dimmer ones keep an alpha
            // of 255.
            if (brightness > 100) {
                alpha = 0;
            }
        }
    }

    @Override
    public void onTextInput(String text) {

    }

    @Override
    public void onReset() {

    }
}
