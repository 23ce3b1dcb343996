/*
 * Runs the game as a libGDX application. The first render calls step through startup; after that,
 * each frame runs fixed 16 ms game ticks from a time accumulator and then draws in the pass order
 * held in renderPassOrder. Keyboard, touch, mouse and controller events go to the game manager,
 * the input mapper, the debug editor and an optional gesture handler, and touch positions are
 * unprojected through the screen viewport first. The constructor stores the object in the static
 * instance field, and several static fields (viewport offsets, shaders, input mapper, vibration
 * queue) are shared state. While isLoading is true, a background thread calls gameManager.update,
 * and the frame loop skips game updates and key mapping.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.DebugScreenRecorder;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.inputmapping.UserToInputMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Random;

public class GameGDX extends ApplicationAdapter implements InputProcessor, ControllerListener, RIWindowListener {

    /**
     * Points at the most recently constructed GameGDX; the constructor assigns it.
     */
    public static GameGDX instance;

    public GameManager gameManager;

    /**
     * render calls updateGame once for every 16 ms of accumulated time, so this is the length of
     * one game tick.
     */
    public final int frameDurationMillis = 16; // 1 sec / 60 ticks= 16 milli sec per cycle (60 fps)
    public final int maxFrameSteps = 2;
    /**
     * -999 marks the offset as not yet computed. The first resize that has a game manager sets it,
     * and every later resize keeps that value.
     */
    public static int viewportOffsetY = -999;
    /**
     * Recomputed on each resize as half the difference between the world and screen viewports'
     * world widths.
     */
    public static int viewportOffsetX = 0;

    /**
     * Milliseconds. accumulatedTime carries time not yet spent on ticks from one render to the
     * next; after the tick loop it is 0 or between 5 and 15.
     */
    public long lastFrameTime, accumulatedTime;
    public long lastAccumulatedTime;
    public int screenWidth, screenHeight;
    public AxisListener axisListener;
    public ModelBatch modelBatch;
    /**
     * frameDeltaNanos is the time between the same point in successive render calls.
     * updateStartNanos to frameEndNanos spans the tick loop, the storage flush and drawing.
     */
    public long lastUpdateNanos,updateStartNanos,frameEndNanos; // last render time measured in nanoseconds
    /**
     * averageFrameTime is the mean of the last completed batch of 60 trackFrameTime samples;
     * frameTimeSum and frameCounter build the next batch.
     */
    public float frameTimeSum,averageFrameTime;
    public int frameCounter;
    /**
     * Zeroed at the start of each renderFrame; the debug display divides them by the 720 by 1280
     * virtual area.
     */
    public static double pixelFill = 0, textureFill = 0;

    public final int maxPoolSize = 10;
    public int drawCount;
    public boolean isRecording = false;
    public Matrix4 cameraProjection, cameraTransform;

    public Random random = new Random();
    /**
     * Both are set in initGame: mediumpShader becomes the batch's shader, and highpShader compiles
     * the same sources with the fragment precision raised.
     */
    public static ShaderProgram mediumpShader = null, highpShader = null;
    /**
     * Tracks which of the two shaders spriteBatch currently holds, so the shader is only swapped
     * on a change.
     */
    public shaderPrecsions currentPrecision = shaderPrecsions.mediump;
    public long frameDeltaNanos = 1;


    public static void doNothing(){

    }

    public enum shaderPrecsions {
        mediump, highp
    }

    public PlatformUtilities platform = null;
    /**
     * Safe-area insets in virtual pixels, top and bottom, for screens with a cutout or navigation
     * bar. The launcher sets them; they stay 0 on a full rectangular screen.
     */
    public static int topInset = 0, bottomOffset = 0;

    /**
     * Typed characters are left unconsumed; key handling happens in keyDown and keyUp.
     */
    @Override
    public boolean keyTyped(char character)  {
        return false;
    }

    /*	Viewport	*/
    public int getVirtualWidth() {
        // The virtual resolution is fixed at 720 by 1280. Touch scaling, the windowed-mode size
        // and the fill statistics all use it.
        return 720;
    }

    public int getVirtualHeight() {
        return 1280;
    }

    // Called when the window is resized.
    @Override
    public void resize(int w, int h) {

        // Before initGame has built the game manager, only the raw size is stored, because the
        // viewport work needs GameManager.camera.
        if (gameManager != null) {
            GameManager.camera.worldViewport.update(w, h, false);
            GameManager.camera.screenViewport.update(w, h, false);

            // These hold heights. The screen viewport's height H after update is raised to min(h,
            // 1.35 H), and the gained height goes into actualWidth. Example: H 1000 and h 1500
            // give 1350 and 350, and on the first resize the offset becomes screenY minus 175.
            int virtualHeightWidthRatio = GameManager.camera.screenViewport.getScreenHeight();
            // 1.35 is the camera's maximum zoom-in factor
            int actualHeightWidthRatio = (int) Math.min(h, virtualHeightWidthRatio * 1.35F);
            int actualWidth = actualHeightWidthRatio - virtualHeightWidthRatio;

            GameManager.camera.screenViewport.setScreenHeight(actualHeightWidthRatio);

            // Only the first resize fixes the vertical offset, so later window shapes reuse it.
            if (viewportOffsetY == -999) {
                viewportOffsetY = GameManager.camera.screenViewport.getScreenY() - (actualWidth / 2);
            }

            // The cast applies to the difference before halving, so the halving is integer
            // division; world widths 800 and 720 give 40.
            viewportOffsetX = (int) (GameManager.camera.worldViewport.getWorldWidth() - GameManager.camera.screenViewport.getWorldWidth()) / 2;
            GameManager.camera.screenViewport.setScreenY(viewportOffsetY);
        }
        // Kept even without a game manager; getScaledTouchX and getScaledTouchY divide by these.
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * Only stores the platform and creates the vibration queue; rendering objects and the game
     * manager wait for initGame during the staged startup.
     */
    public GameGDX(PlatformUtilities p) {
        instance = this;
        this.platform = p;
        // vibrationQueue is static, so each new GameGDX replaces the shared queue.
        vibrationQueue = new GameVibrationQueue();
    }

    public static long mainThreadId;
    public static boolean initialised = false;
    public static UserToInputMapper inputMapper ;

    public PolygonSpriteBatch spriteBatch;
    /** Draws the textured meshes of Bitmap.drawTexturedPolygon. */
    public PolygonRenderer polygonRenderer = new PolygonRenderer();


    public static boolean isFocused=false;
    public SkeletonRenderer<PolygonSpriteBatch> skeletonRenderer;
    public Thread loadingThread;
    public int loadingThreadId;
    public static GameVibrationQueue vibrationQueue;
    public MyGesture gesture;
    public Runnable[] runnables = null;

    public void updateGame(){
        // Debug line counters restart every tick.
        DebugScreenDisplay.lineCount = 0;
        DebugScreenDisplay.columnCount = 0;
        // While loading, the loading thread runs gameManager.update, so this tick skips input
        // mapping, the game update and the vibration timers. Gestures still update.
        if (!isLoading) {
            inputMapper.update();
            gameManager.update();
            vibrationQueue.updateEvents();
        }

        if (gesture != null) {
            gesture.update();
        }
    }
    /**
     * Set true by key and mouse events and false by controller events.
     */
    public static boolean userInputReceived = false;
    @Override
    public void create() {
        // Restarts the staged startup; render then calls runInitStep each frame until it returns
        // false.
        initStage = 0;
    }

    public void releaseServices() {
        // Notifies analytics, waits 100 ms, then asks libGDX to exit.
        AnalyticsManager.onExit();
        PlatformService.sleepThread(100);
        Gdx.app.exit();
    }

    @Override
    public void dispose() {
        Gdx.app.exit();
    }

    public String getPlatformName() {
        return this.platform.getAppName();
    }

    public String getPlatformVersion() {
        return this.platform.getVersionCode();
    }

    public long nanoTime() {
        return System.nanoTime();
    }

    /**
     * Scales the raw pointer into the 720-wide virtual space; x 540 on a 1080-wide window gives
     * 360. Before the first resize screenWidth is 0, so the float division gives infinity or NaN
     * instead of throwing.
     */
    public int getScaledTouchX() {
        return (int) ((float) Gdx.input.getX() * getVirtualWidth() / screenWidth);
    }

    /**
     * Same scaling as getScaledTouchX, against the 1280 virtual height.
     */
    public int getScaledTouchY() {
        return (int) ((float) Gdx.input.getY() * getVirtualHeight() / screenHeight);
    }

    /**
     * The order of steps: the sprite batch must exist before its shader is read. GameManager's
     * static screen size is set before StaticInitializer and the GameManager constructor run. The
     * input mapper and the camera matrices need the new game manager. initialised turns true only
     * after onLaunch returns.
     */
    public final void initGame() {
        loadingThreadId = 0;
        mainThreadId = Thread.currentThread().getId();

        Controllers.addListener(this);//register as controller listener
        Gdx.input.setInputProcessor(this);//register as input processor

        spriteBatch = new PolygonSpriteBatch();

        // mediumpShader is null on first use, and setShader(null) makes the batch use libGDX's
        // default shader, which is then read back. The highp copy reuses its vertex source and its
        // fragment source with every mediump replaced by highp.
        spriteBatch.setShader(mediumpShader);
        mediumpShader = spriteBatch.getShader();
        highpShader = new ShaderProgram(spriteBatch.getShader().getVertexShaderSource(), spriteBatch.getShader().getFragmentShaderSource().replace("mediump", "highp"));

        skeletonRenderer = new SkeletonRenderer<PolygonSpriteBatch>();
        skeletonRenderer.setPremultipliedAlpha(false);
        GameManager.screenHeight = getVirtualHeight();
        GameManager.screenWidth = getVirtualWidth();
        StaticInitializer.initialize();
        gameManager = new GameManager();

        inputMapper = new UserToInputMapper(gameManager);

        // These keep references to the cameras' combined matrices, which libGDX updates in place,
        // so renderFrame sees each later camera update without reassignment.
        cameraProjection = GameManager.camera.worldCam.combined;
        cameraTransform = GameManager.camera.screenCam.combined;
        gameManager.onLaunch();

        initialised = true;
        loadCursor();
    }


    /**
     * Shared startup stage; create resets it to 0, and 6 or more means startup is finished.
     */
    public static int initStage = 0;
    /**
     * Advances startup one stage per render call and returns true while render should stop there.
     * Stage 0 only advances, stage 1 initialises the platform, stage 3 runs initGame and moves to
     * 5, stage 5 applies the current window size, and from 6 on it returns false. Stage 2 returns
     * true without advancing, so frames stay held until the public initStage is set to 3. Stage 4
     * is only seen during initGame, or afterwards if initGame throws, in which case every render
     * returns early.
     */
    public final boolean runInitStep() {
        if (initStage >= 6) return false;
        switch (initStage) {
            case 0:
                initStage++;
                return true;
            case 1:
                initStage++;
                this.platform.init();
                return true;
            case 2:
            case 4:
                return true;
            case 3:
                initStage++;
                initGame();
                initStage++;
                return true;
            case 5:
                initStage++;
                resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
                return true;
        }
        return false;
    }



    // ---------------Lifecycle Event Start----------------------------


    public void trackHomePressed() {
        // Logs the view as place: its viewName, or its screenType as text when viewName is empty.
        // Any exception is printed, not thrown.
        if (GameManager.currentView == null) return;
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            String viewName = GameManager.currentView.viewName;
            dict.put("place", GameManager.currentView.viewName.equals("") ? GameManager.currentView.screenType + "" : viewName);
            AnalyticsManager.logEvent("HomePressed", dict, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean shouldRateApp() {
        // A non-numeric stored launchCount makes parseInt throw here, outside any catch.
        int topLaunchCount = Integer.parseInt(Storage.getString("launchCount", "0"));
        // A prompt interval of 0 is raised to 1, so the modulo never divides by zero and every
        // launch count qualifies. Example: interval 3 and count 6 give true while rateApp is still
        // NA; count 7 gives false.
        if (Game.rateMePrompt == 0) Game.rateMePrompt = 1;
        if (topLaunchCount % Game.rateMePrompt == 0 && Storage.getString("rateApp", "NA").equals("NA"))
            return true;
        return false;
    }

    @Override
    public void pause() {
        // pause and resume only flip isPaused and notify the game manager when it exists.
        isPaused = true;
        if (gameManager != null) {
            gameManager.onPause();
        }
    }

    /**
     * renderFrame puts mediump back at its start. A switch made during the draw passes therefore
     * lasts until that frame ends, while one made in updateGame is undone before drawing.
     */
    public void switchToHighp() {
        if (currentPrecision != shaderPrecsions.highp) {
            currentPrecision = shaderPrecsions.highp;
            spriteBatch.setShader(highpShader);
        }
    }

    public final void loadCursor(){
        // Uses the internal cursor.png with its hotspot at the top-left pixel.
        Cursor cursor = Gdx.graphics.newCursor(new Pixmap(Gdx.files.internal("cursor.png")), 0, 0);
        Gdx.graphics.setCursor(cursor);
    }

    @Override
    public void resume() {
        isPaused = false;
        if (gameManager != null) {
            gameManager.resumeAudio();
        }
    }

    public void notifyPlatformStart() {
        this.platform.updatePlatform();
    }

    public boolean isLoading = false;

    /**
     * The id is raised and isLoading is set even when a thread is still alive, in which case that
     * thread keeps running. Otherwise a new thread named id_millis calls gameManager.update in a
     * loop without pausing. It stops when isLoading is false, an exception is thrown, or
     * loadingThread refers to another thread.
     */
    public void startLoading() {
        loadingThreadId++;
        isLoading = true;
        if (loadingThread != null && loadingThread.isAlive()) {
            Debug.print("Loading Thread Already Active for this instance !!");
            return;
        }
        loadingThread = new Thread(loadingThreadId + "_" + System.currentTimeMillis()) {
            @Override
            public void run() {
                while (GameGDX.this.isLoading) {
                    try {
                        // A thread that is no longer the one held in loadingThread stops, so only
                        // the current loader updates the game.
                        if (Thread.currentThread().getId() == loadingThread.getId()) {
                            System.out.println("Loading Thread " + Thread.currentThread().getName() + " is Running ");
                            gameManager.update();
                        } else {
                            Debug.print("ID does not match with current loading" + GameGDX.this.loadingThread.getName() + " thread, Breaking " + Thread.currentThread().getName());
                            break;
                        }
                    } catch (Exception e) {
                        System.out.println("Exit Loading Thread Inturrupted " + Thread.currentThread().getName());
                        break;
                    }
                }
                System.out.println("Exiting, Work is done..." + Thread.currentThread().getName());
                // loadingThread itself is never cleared here; a later startLoading sees that it
                // is no longer alive and starts a new thread.
                loadingThreadId = 0;
            }
        };
        loadingThread.start();
    }

    public void notifyPlatformStop() {
        this.platform.updatePlatform();
    }

    public boolean isSurfaceReady = false;

    public boolean isPaused = false;

    public float adList[] = new float[3];

    /**
     * Pass ids are drawn in this order: 1 world sprites, 3 3D models, 2 GUI, 4 on-top map
     * entities. Later passes draw over earlier ones, and renderFrame ignores ids outside 1 to 4.
     */
    public int[] renderPassOrder = new int[]{1, 3, 2, 4};

    // Per-frame loop: init steps, fixed-step updates, then rendering.
    @Override
    public void render() {

        // Nothing else runs on a frame spent on a startup stage.
        if (runInitStep()) return;
        platform.updatePlatform();


        // Measured before the wait below, so it includes the previous frame's busy-wait.
        frameDeltaNanos = nanoTime()-lastUpdateNanos;
        lastUpdateNanos = nanoTime();
        // wait until at least one frame duration has passed
        long currentTime = System.currentTimeMillis();
        // Spins without sleeping until 16 ms have passed since the last frame. On the first frame
        // lastFrameTime is 0, so there is no wait and the huge gap is clamped below.
        while (currentTime - lastFrameTime < frameDurationMillis) {
            currentTime = System.currentTimeMillis();
        }
        long frameTime = currentTime - lastFrameTime;
        lastFrameTime = currentTime;

        // A frame gap above 80 millis (e.g. after a pause) counts as a single step.
        if (frameTime > 80L)
            frameTime = frameDurationMillis;

        accumulatedTime += frameTime;
        lastAccumulatedTime = accumulatedTime;

        updateStartNanos = nanoTime();

        // Each loop pass runs one tick. Since frameTime is at most 80 and the leftover is under
        // 16, one render runs at most five ticks. Example: 20 ms runs one tick, leaves 4 and is
        // zeroed; 37 ms runs two ticks and keeps 5.
        while (accumulatedTime >= frameDurationMillis) {
            updateGame();
            accumulatedTime -= frameDurationMillis;

            // Optimization, reset to zero if very small
            if (accumulatedTime <= 4)
                accumulatedTime = 0;
        }

        // Pending storage writes are flushed once per frame, after the ticks and before drawing.
        if (Storage.pendingSave) {
            Storage.flushPending();
        }

        /*
         *  Rendering
         */
        renderFrame();

        frameEndNanos = nanoTime();
        // Work time as a share of the frame interval; 8 ms of work in a 16 ms interval gives 0.5.
        trackFrameTime((frameEndNanos-updateStartNanos) / (float)frameDeltaNanos);
    }

    // Key pressed.
    @Override
    public boolean keyDown(final int keycode) {
        // Any key marks user input.
        userInputReceived = true;
        // 4, 25, 24: back and volume keys
        if (keycode != 4 &&
                keycode != 25 &&
                keycode != 24) {
            // touchDown sets this flag back to true.
            GameManager.isLaunchTracked = false;
        }

        // key 254 toggles between fullscreen and windowed mode
        if (keycode == 254) {
            // Only on backends that can change display mode; the windowed size is the 720 by 1280
            // virtual size in window pixels.
            if (Gdx.graphics.supportsDisplayModeChange()) {
                if (!Gdx.graphics.isFullscreen()) {
                    Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
                } else {
                    Gdx.graphics.setWindowedMode(getVirtualWidth(), getVirtualHeight());
                }
            }
        }


        // While the loading thread runs the game, keys wait as the update does.
        if (!isLoading) inputMapper.onKeyDown(keycode);

        // The debug editor gets keys only off mobile with the editor enabled, even while loading.
        if (Debug.editorEnabled && !PlatformService.isMobile()) {
            DebugEntityEditor dme = DebugEntityEditor.getInstance();
            dme.onKeyPressed(keycode, 0);
        }

        // Returns true so libGDX treats the key as handled.
        return true;
    }

    /**
     * Resets the per-frame counters, then runs each pass of renderPassOrder with its own begin and
     * end. Pass 1 applies camera shake before the world is drawn. Pass 2 draws the GUI, then
     * applies shake to the batch before ending it.
     */
    public void renderFrame(){
        if(GameplayRecorder.recording){
            GameplayRecorder.recordFrame();
        }
        // Undoes any switchToHighp made during the previous frame or the ticks.
        if(currentPrecision == shaderPrecsions.highp){
            spriteBatch.setShader(mediumpShader);
            currentPrecision = shaderPrecsions.mediump;
        }
        pixelFill = 0.0;
        textureFill = 0.0;
        drawCount = 0;
        Bitmap.debugCounter = 0;
        int rsLength = renderPassOrder.length;
        for (int i = 0; i < rsLength; i++) {
            int pass = renderPassOrder[i];
            switch (pass) {
                case 1:
                    if (CamTranslateShake.shaking || CamShakeSpine.shaking) {
                        GameManager.camera.applyShakes();
                    }
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(cameraProjection);
                    gameManager.onPaint(spriteBatch, 0);
                    spriteBatch.end();
                    break;
                case 2: {
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(cameraTransform);
                    gameManager.onPaintGui(spriteBatch);

                    vibrationQueue.setShader(spriteBatch);

                    if (CamTranslateShake.shaking||CamShakeSpine.shaking) {
                        GameManager.camera.applyToShake(spriteBatch);
                    }

                    spriteBatch.end();
                    break;
                }
                case 3: {
                    // The 3D pass is skipped until a model batch is assigned.
                    if (modelBatch == null) break;
                    // Only the depth buffer is cleared, so the sprites already drawn stay while
                    // the models get a fresh depth test.
                    modelBatch.begin(GameManager.camera.worldCam);
                    Gdx.gl.glClear(256); // depth buffer bit
                    gameManager.onPaint3D(modelBatch);
                    modelBatch.end();


                    if (DebugScreenDisplay.enabled) {
                        // drawCount is zeroed at the start of the frame, so this total includes
                        // the earlier passes.
                        DebugScreenDisplay.display("rc_3D", drawCount);
                    }

                    break;
                }
                case 4:
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(cameraProjection);
                    // Skipped when no PolygonMap instance exists.
                    if (PolygonMap.getInstance() != null)
                        PolygonMap.getInstance().renderOnTopEntities(spriteBatch, PolygonMap.getInstance().cameraPosition);
                    spriteBatch.end();
                    break;
            }
        }

        if (DebugScreenDisplay.enabled) {
            // Divides by 921600 virtual pixels; a pixelFill of 1843200 shows 2.000 screens.
            DebugScreenDisplay.display("pixel_fill (screens)", String.format("%.3f", pixelFill / (getVirtualHeight() * getVirtualWidth())));
            DebugScreenDisplay.display("texture_fill (screens)", String.format("%.3f", textureFill / (getVirtualHeight() * getVirtualWidth())));
            if (DebugScreenRecorder.isRecording()) {
                DebugScreenRecorder.getInstance().paint(spriteBatch);
            }
            spriteBatch.begin();
            spriteBatch.setProjectionMatrix(cameraTransform);
            spriteBatch.end();
        }
    }

    public void trackFrameTime(double frameTime){
        // Collects 60 samples, then stores their mean and starts again; between batches
        // averageFrameTime keeps the last mean.
        frameTimeSum+=frameTime;
        frameCounter++;
        if(frameCounter==60){
            averageFrameTime = frameTimeSum/60;
            frameTimeSum = 0;
            frameCounter = 0;
        }
    }

    public void dispatchMessage(int msgId, int msgType, String msgData[]) {
        // Messages of type -111 are dropped before reaching the game manager.
        if (msgType == -111) return;
        gameManager.onUserSelection(msgId, msgType, msgData);

    }

    public void sendPlatformMessage(int msgId, String data) {
        // Passes the id and text to the platform's text input dialog.
        this.platform.showTextInputDialog(msgId, data);
    }

    /**
     * One vector reused by all three touch handlers; unproject overwrites it in place.
     */
    public Vector2 touchPoint=new Vector2();

    // Touch down.
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Screen pixels become screen-camera coordinates through unproject and are truncated to
        // int. The gesture is marked pressed before its position is set, while touchUp sets the
        // position before release.
        GameManager.isLaunchTracked = true;

        GameManager.camera.screenViewport.unproject(touchPoint.set(x, y));
        int _x = (int) touchPoint.x;
        int _y = (int) touchPoint.y;
        gameManager.onPointerPressed(pointer, _x, _y);

        if (gesture != null) {
            gesture.pointerPressed(pointer);
            gesture.updatePointer(pointer, _x, _y);
        }

        return true;
    }

    // Touch dragged.
    @Override
    public boolean touchDragged(int x, int y, int pointer) {

        GameManager.camera.screenViewport.unproject(touchPoint.set(x, y));
        int _x = (int) touchPoint.x;
        int _y = (int) touchPoint.y;
        gameManager.onPointerDragged(pointer, _x, _y);

        if (gesture != null) {
            gesture.updatePointer(pointer, _x, _y);
        }

        return true;
    }

    // Touch up.
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {

        GameManager.camera.screenViewport.unproject(touchPoint.set(x, y));
        int _x = (int) touchPoint.x;
        int _y = (int) touchPoint.y;
        gameManager.onPointerReleased(pointer, _x, _y);

        if (gesture != null) {
            gesture.updatePointer(pointer, _x, _y);
            gesture.pointerReleased(pointer);

        }

        return true;
    }

    // Mouse moved.
    @Override
    public boolean mouseMoved(int screenX, int screenY) {

        // Mouse movement passes raw screen coordinates, unlike touches, and returns false so the
        // event stays unconsumed.
        userInputReceived = true;

        if (gameManager != null)
            gameManager.onPointerMoved(screenX, screenY);

        return false;
    }

    public int debugj = -1;

    // Mouse wheel scrolled.
    @Override
    public boolean scrolled(float amountX, float amountY) {
        // Only the active debug editor uses the wheel. The vertical amount is truncated, so a 0.5
        // step becomes 0.
        if (DebugEntityEditor.editorActive) {

            DebugEntityEditor.zoomCamera((int) amountY);
            return true;
        }
        return false;
    }

    // Controller button pressed.
    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        // Controller events return false, so libGDX keeps offering them to other listeners.
        userInputReceived = false;
        inputMapper.onButtonDown(controller, buttonCode);
        return false;
    }

    // Controller button released.
    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        userInputReceived = false;
        inputMapper.onButtonUp(controller, buttonCode);
        return false;
    }

    // Controller connected.
    @Override
    public void connected(Controller controller) {
        if (gameManager != null)
            gameManager.onEvent(controller);

    }

    // Controller axis moved.
    @Override
    public boolean axisMoved(final Controller controller, final int axisIndex, final float values) {
        userInputReceived = false;

        // When axisListener is set, it takes axis events in place of the input mapper.
        if (axisListener != null) axisListener.onAxisChanged(controller, axisIndex, values);
        else inputMapper.onAxisMoved(controller, axisIndex, values);
        return false;

    }

    // Controller disconnected.
    @Override
    public void disconnected(Controller controller) {

    }

    // Controller POV moved.
    @Override
    public boolean povMoved(Controller controller, int povIndex, PovDirection value) {
        userInputReceived = false;

        inputMapper.onPovMoved(controller, povIndex, value);
        return false;
    }

    @Override
    public boolean xSliderMoved(Controller controller, int sliderCode, boolean value) {
        return false;
    }

    @Override
    public boolean ySliderMoved(Controller controller, int sliderCode, boolean value) {
        return false;
    }

    @Override
    public boolean accelerometerMoved(Controller controller, int accelerometerCode, Vector3 value) {
        return false;
    }

    public void sendGameMessage(int msgId, String d) {
        gameManager.onUserInput(msgId, d);
    }

    // Key released.
    @Override
    public boolean keyUp(final int keycode) {
        // Mirrors keyDown without the fullscreen toggle or launch tracking.
        userInputReceived = true;

        if (!isLoading) inputMapper.onKeyUp(keycode);
        if (Debug.editorEnabled && !PlatformService.isMobile()) {
            DebugEntityEditor dme = DebugEntityEditor.getInstance();
            dme.onKeyUp(keycode, 0);
        }
        return true;
    }

}
