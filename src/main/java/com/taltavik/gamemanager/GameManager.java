/*
 * Routes the platform's lifecycle, input, update and render callbacks to the current GameView held
 * in static state. While any GUI sub-views are open they get input ahead of the view. Most
 * handlers exist twice with the same body. When the handler's featureEnabled flag is set, the copy
 * inside a try runs and any Throwable is logged through Debug and reported through
 * PlatformService. Otherwise the bare copy runs and exceptions reach the caller. The constructor
 * sets up the camera, the model batch and a persisted device UUID. update and onPaint share
 * frameTimer and updateStartTime to sample their own timings, which onPaint then shows on the
 * debug display.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.viewport.Viewport;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.inputmapping.UserToInputMapper;
import com.taltavik.riextensions.ui.Video.CinematicVideoView;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

/**
 * One object is kept in the static instance field, but nearly all state is static, so every
 * handler reads the same view, camera and flags whichever object it runs on.
 */
public class GameManager {

    // General variables.
	public static int screenWidth, screenHeight;
	/**
	 * Filled from PlatformService.isEnabled() in the constructor and set back to false by reset().
	 */
	public static boolean isPlatformReady;


    public static int sessionCount;
    public static int frameIndex = 0;

    /**
     * Loaded from the click sound asset in the constructor; reset() puts it to 1.
     */
    public static int clickSoundId;
    /**
     * Made in the constructor; update() reads its screenViewport each frame to work out
     * viewOffsetX.
     */
    public static Camera2D camera;

    public static boolean isLaunchTracked = true;
    public static boolean isInitialized;
    /**
     * Recomputed at the start of every update() when the camera and its viewport exist.
     * getVisibleWidth() takes it off both sides of the screen width.
     */
    public static float viewOffsetX;

    /**
     * Seventeen flags, all false by default; each handler reads one fixed index. True runs that
     * handler's body inside a try that logs and reports any Throwable; false runs the same body
     * bare, so a failure reaches the caller.
     */
    public static boolean[] featureEnabled = new boolean[17];

    /**
     * The receiver of every routed event. Most handlers only print a debug line when it is null,
     * but pauseAudio, resumeAudio and getSubViews read it without a check.
     */
    public static GameView currentView;

    /**
     * Shared by update and paint: update stores its timing only when tickFrame reports true, and
     * paint stores its timing only when getElapsedFrames is 0, so both readings are sampled rather
     * than measured every frame.
     */
    public Timer frameTimer = new Timer(2);

    /**
     * Set by onGameSuspend and cleared by clearSuspend; nothing in this class reads it.
     */
    public static boolean isSuspended;

    /**
     * Update time in microseconds, kept from the last frame on which frameTimer.tickFrame()
     * returned true.
     */
    public long updateTimeUs;
    /**
     * A start stamp shared by update() and onPaint(). Each method overwrites it before its own
     * work, so each reading uses its own start, and the order of the two calls does not matter.
     */
    public long updateStartTime;
    /**
     * Paint time in microseconds, kept only on frames where frameTimer.getElapsedFrames() is 0.
     */
    public long paintTimeUs;

    /**
     * A copy of the persisted "launchCount" value, incremented once per onLaunch call.
     */
    public static int launchCount;
    public static boolean isFirstLaunch=true;
    /**
     * Holds Game.musicVolume between pauseAudio and resumeAudio. A resume with no earlier pause
     * restores the float default of 0.
     */
    public float savedVolume;

    public GameManager()
    {
        // All setup shares one try, so a failing step skips the steps after it (UUID, timer start)
        // but the object is still built.
        try
        {
            // Set first so the static instance exists even if a later step throws.
            instance = this;

            camera = new Camera2D();

            // The 3D pass draws once the platform holds a model batch; it is made on the render thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameGDX.instance.modelBatch = new ModelBatch();
                }
            });

            // Filled here once; reset() later overwrites it with 1.
            clickSoundId = Sound.getDefaultDuration("/audio/click.wav");
            isPlatformReady = PlatformService.isEnabled();

            // The "UUID" key decides the path. If it is stored, the saved value is reused. If not,
            // a token is made from whatever uuidSeed holds now and saved. Both paths leave hasUuid
            // true, so appendUuidSeed adds nothing afterwards until reset() clears the flag.
            hasUuid = Storage.getString("UUID", null) != null;
            if (hasUuid) uuid = Storage.getString("UUID", "");
            else generateUuid();

            // Starts the timer whose tick results gate the timing samples in update() and
            // onPaint().
            frameTimer.start();
        }
        catch (Throwable th)
        {
            // The failure is logged and reported, not thrown, so the caller gets an object whose
            // later setup steps may not have run.
            Debug.logException("GameManager->constructor", th);
            PlatformService.reportException("GameManager->constructor", th);
        }
    }

    /**
     * Sets the flag and stops every sound; suspensionCode is not read. clearSuspend only lowers
     * the flag and restarts no audio.
     */
    public static void onGameSuspend(int suspensionCode)
    {
        isSuspended = true;
        SoundManager.stopAll();
    }
    public static void clearSuspend()
    {
        isSuspended = false;
    }


    public static void onResize(float width, float height) {
    }
    /**
     * Returns the platform's scaled touch X, not screenWidth.
     */
    public static int getDisplayWidth() {
        return GameGDX.instance.getScaledTouchX();
    }

    public static int getDisplayHeight() {
        return GameGDX.instance.getScaledTouchY();
    }

    /**
     * Algebraically screenWidth minus twice viewOffsetX. Example: width 720 and offset 40 give 720
     * * (640 / 720) = 640. When screenWidth is 0, the float division gives NaN or infinity, and
     * the result is NaN.
     */
    public static float getVisibleWidth() {
        return screenWidth * ((screenWidth - viewOffsetX * 2) / screenWidth);
    }

    /**
     * Clears the instance, the current view, the ready flag and all UUID state. The camera,
     * featureEnabled, launch counters and timings are left untouched. Because hasUuid goes false,
     * a new GameManager reads "UUID" from Storage again.
     */
    public static void reset()
    {
        instance = null;
        isPlatformReady = false;
        clickSoundId=1;
        currentView=null;
        hasUuid = false;
        uuidSeed = "";
        uuid = "";
    }

    /**
     * The key goes to the topmost sub-view if any is open, or else to the view. Afterwards it is
     * always appended to the UUID seed and passed to Debug, even when the view was skipped.
     */
    public void onKeyPressed(int ev, int data)
    {
        // In debug mode, key code 178 reloads the default atlases before normal routing, in both
        // branches.
        if (ev==178 && Debug.debugMode)
        {
            Bitmap.loadDefaultAtlases();
        }
        if (featureEnabled[6])
        {
            try
            {
                // The game gets no events while debug mode has the DebugConfigView active; only
                // Debug sees them then.
                if (currentView != null)
                {
                    // Handle key pressed event.
                    if (currentView == null || (Debug.debugMode && DebugConfigView.isActive)) {
                        Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
                    } else {
                        if (currentView.guiSubViews.size() > 0) {
                            // Only the last sub-view in the list gets the key; the sub-views under
                            // it and the view itself do not.
                            currentView.guiSubViews.get(currentView.guiSubViews.size() - 1).keyPressed(ev);
                        } else {
                            currentView.onKeyPressed(ev, data);
                        }
                    }
                }
                else
                {
                    Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
                }

                // The key code is passed as both values, so each press adds its decimal digits
                // twice to the seed.
                appendUuidSeed(ev, ev);
                Debug.getInstance().keyPressed(ev, data);

            }
            catch (Throwable th)
            {
                Debug.logException("GAME_MANAGER_KEY_PRESSED", th);
                PlatformService.reportException("GAME_MANAGER_KEY_PRESSED", th);
            }
        }
        else
        {
            if (currentView != null)
            {
                // Handle key pressed event.
                if (currentView == null || (Debug.debugMode && DebugConfigView.isActive)) {
                    Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
                } else {
                    if (currentView.guiSubViews.size() > 0) {
                        currentView.guiSubViews.get(currentView.guiSubViews.size() - 1).keyPressed(ev);
                    } else {
                        currentView.onKeyPressed(ev, data);
                    }
                }
            }
            else
            {
                Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
            }

            appendUuidSeed(ev, ev);
            Debug.getInstance().keyPressed(ev, data);

        }
    }

    /**
     * Routing mirrors onKeyPressed, with onKeyUp on the view and keyReleased on the topmost
     * sub-view. There is no seed update and no atlas reload.
     */
    public void onKeyReleased(int ev, int data)
    {
        if (featureEnabled[7])
        {
            try
            {
                if (currentView != null)
                {
                    // Handle key released event.
                    if (currentView == null || (Debug.debugMode && DebugConfigView.isActive)) {
                        Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
                    } else {
                        if (currentView.guiSubViews.size() > 0) {
                            currentView.guiSubViews.get(currentView.guiSubViews.size() - 1).keyReleased(ev);
                        } else {
                            currentView.onKeyUp(ev, data);
                        }
                    }
                }
                else
                {
                    Debug.print("Game.keyReleased:->currentCanvas null", (short) 64);
                }

                Debug.getInstance().keyReleased(ev, data);

            }
            catch (Throwable th)
            {
                Debug.logException("GAME_MANAGER_KEY_RELEASED", th);
                PlatformService.reportException("GAME_MANAGER_KEY_RELEASED", th);
            }
        }
        else
        {
            if (currentView != null)
            {
                // Handle key released event.
                if (currentView == null || (Debug.debugMode && DebugConfigView.isActive)) {
                    Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
                } else {
                    if (currentView.guiSubViews.size() > 0) {
                        currentView.guiSubViews.get(currentView.guiSubViews.size() - 1).keyReleased(ev);
                    } else {
                        currentView.onKeyUp(ev, data);
                    }
                }
            }
            else
            {
                Debug.print("Game.keyReleased:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().keyReleased(ev, data);
        }
        // The back action fires on release, after the release itself was routed. Either the mapped
        // back key or code 131 triggers it. onBackKey uses its own flag and its own try, outside
        // this method's try.
        if (ev == UserToInputMapper.backKey || ev == 131) {
            onBackKey();
        }
    }




    /**
     * Passes the platform's ModelBatch to the view's 3D pass; sub-views get no 3D call.
     */
    public void onPaint3D(ModelBatch batch) {
        if (featureEnabled[3]) {
            try {
                if (currentView != null) {
                    currentView.onRender3D(batch);
                } else {
                    Debug.print("Game.paint3D:->currentCanvas null", (short) 64);
                }
            } catch (Throwable e) {
                Debug.logException("GAME_MANAGER_PAINT_3D", e);
                PlatformService.reportException("GAME_MANAGER_PAINT_3D", e);
            }
        } else {
            if (currentView != null) {
                currentView.onRender3D(batch);
            } else {
                Debug.print("Game.paint3D:->currentCanvas null", (short) 64);
            }
        }
    }

    /**
     * The view draws first, then every sub-view from index 0 upward, so later entries paint over
     * earlier ones. Outside promo builds the promo animation and dynamic config overlays draw
     * last.
     */
    public void onPaintGui(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
        if (featureEnabled[2]) {
            try {
                if (currentView != null) {
                    currentView.onRender(g);
                    for (int i = 0; i < currentView.guiSubViews.size(); i++) {
                        currentView.guiSubViews.get(i).paintGUI(g);
                    }

                    // This inner try catches only Exception and prints the trace, so a failing
                    // overlay still lets the render-call count and the Debug overlay run.
                    try
                    {
                        if(!Game.isPromoBuild)
                        {
                            PromoAnimationManager_Client.instance.paint(g);
                            DynamicConfigClient.paint(g);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if (DebugScreenDisplay.enabled) DebugScreenDisplay.addValue("rc_gui", GameGDX.instance.spriteBatch.renderCalls);
                } else {
                    Debug.print("Game.paintGUI:->currentCanvas null", (short) 64);
                    // Without a view, the Debug GUI overlay is drawn only in debug mode; otherwise
                    // the method returns at once.
                    if (!Debug.debugMode) return;
                }

                Debug.getInstance().paintGUI(g);
            }
            catch (Throwable th)
            {
                Debug.logException("GAME_MANAGER_PAINT_GUI", th);
                PlatformService.reportException("GAME_MANAGER_PAINT_GUI", th);
            }
        }
        else
        {
            if (currentView != null)
            {
                currentView.onRender(g);
                for (int i = 0; i < currentView.guiSubViews.size(); i++)
                {
                    currentView.guiSubViews.get(i).paintGUI(g);
                }

                try
                {
                    if(!Game.isPromoBuild) {
                        PromoAnimationManager_Client.instance.paint(g);
                        DynamicConfigClient.paint(g);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (DebugScreenDisplay.enabled) DebugScreenDisplay.addValue("rc_gui", GameGDX.instance.spriteBatch.renderCalls);
            }
            else
            {
                Debug.print("Game.paintGUI:->currentCanvas null", (short) 64);
                if (!Debug.debugMode) return;
            }

            Debug.getInstance().paintGUI(g);
        }
    }

    /**
     * The promo animation client is set up first; the paint and pointer handlers later use its
     * instance. Then the launch counter is bumped and resources are loaded. No try guards this
     * method.
     */
    public void onLaunch()
    {
        PromoAnimationManager_Client.init();

        // Seeding "0" on first run means the parse below always reads a stored value. A stored
        // value that is not a number makes Integer.parseInt throw NumberFormatException.
        if(Storage.getString("launchCount",null)==null){
            Storage.putString("launchCount","0");
        }
        // Example: a stored "4" becomes 5, is saved back as "5" and is copied into launchCount.
        int lcount=Integer.parseInt(Storage.getString("launchCount","0"))+1;
        Storage.putString("launchCount",lcount+"");
        launchCount = lcount;

        if(launchCount==1) isFirstLaunch=false;

        Game.loadResources();
        GameGDX.instance.notifyPlatformStop();
    }

    /**
     * With sub-views open, only the topmost gets onBackKey. With none, the view's onUpdate runs.
     * Nothing reaches the game while the debug config view is active in debug mode.
     */
    public void onBackKey()
    {
        if (featureEnabled[13])
        {
            try
            {
                if (currentView != null && !(Debug.debugMode && DebugConfigView.isActive)) {
                    // Handle back key event.
                    // Sub views change to their parent
                    if (currentView.guiSubViews.size() > 0) {
                        if (currentView.guiSubViews.size() - 1 >= 0){
                            currentView.guiSubViews.get(currentView.guiSubViews.size() - 1).onBackKey();
                        }
                    }
                    // Change back to parent page
                    else {
                        currentView.onUpdate();
                    }
                } else {
                    Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
                }

                // Debug always sees key 131 here, whatever key started the back action and whether
                // or not the view was reached.
                Debug.getInstance().keyPressed(131, 0);
            } catch (Throwable th) {
                Debug.logException("GAME_MANAGER_BACK_KEY", th);
                PlatformService.reportException("GAME_MANAGER_BACK_KEY", th);
            }
        }
        else
        {
            if (currentView != null && !(Debug.debugMode && DebugConfigView.isActive))
            {
                // Handle back key event.
                // Sub views change to their parent
                if (currentView.guiSubViews.size() > 0)
                {
                    if (currentView.guiSubViews.size() - 1 >= 0)
                        currentView.guiSubViews.get(currentView.guiSubViews.size() - 1).onBackKey();
                }
                // Change back to parent page
                else
                {
                    currentView.onUpdate();
                }
            }
            else
            {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().keyPressed(131, 0);
        }
    }

    /**
     * The view's onDestroy runs before audio is muted. With no view, neither runs and audio keeps
     * playing.
     */
    public void onPause()
    {
        if (featureEnabled[4])
        {
            try
            {
                if (currentView != null)
                {
                    currentView.onDestroy();

                    pauseAudio();

                }
                else
                {
                    Debug.print("Game.pause:->currentCanvas null", (short) 64);
                }
            }
            catch (Throwable th)
            {
                Debug.logException("GAME_MANAGER_PAUSE", th);
                PlatformService.reportException("GAME_MANAGER_PAUSE", th);
            }
        }
        else
        {
            if (currentView != null)
            {
                currentView.onDestroy();

                pauseAudio();
            }
            else
            {
                Debug.print("Game.pause:->currentCanvas null", (short) 64);
            }
        }
    }

    // Mutes the music; screen types 500 and 524 keep their audio running.
    public final void pauseAudio()
    {
        // The volume is saved before it is zeroed. Two pauses with no resume between them save 0
        // over the real volume, so the two calls must alternate.
        savedVolume = Game.musicVolume;
        Game.musicVolume = 0;
        MusicManager.setVolume(0);

        // currentView is read without a null check. onPause only calls this after its own check;
        // any other caller must make sure a view exists. Music and sound pause only when the
        // screen type is neither a game view nor 524.
        if((!Constants.isGameView(currentView.screenType))&&(currentView.screenType != 524)){
            MusicManager.pauseMusic();
            SoundManager.pauseAll();
        }
    }

    /**
     * The view's onReset runs before audio comes back. With no view, nothing is restored.
     */
    public void onResume()
    {
        if (featureEnabled[5])
        {
            try
            {
                if (currentView != null)
                {
                    currentView.onReset();

                    resumeAudio();

                }
                else
                {
                    Debug.print("Game.resume:->currentCanvas null", (short) 64);
                }
            }
            catch (Throwable th)
            {
                Debug.logException("GAME_MANAGER_RESUME", th);
                PlatformService.reportException("GAME_MANAGER_RESUME", th);
            }
        }
        else
        {

            if (currentView != null)
            {
                currentView.onReset();

                resumeAudio();

            }
            else
            {
                Debug.print("Game.resume:->currentCanvas null", (short) 64);
            }
        }
    }

    // Restores the saved volume and the enabled music and sound, except on screen types 500 and 524.
    public final void resumeAudio()
    {
        // Puts back the volume that pauseAudio saved.
        Game.musicVolume = savedVolume;

        MusicManager.restoreVolume();

        // The same screen test as pauseAudio, so screens whose audio was never paused are not
        // resumed. Music and sound each resume only if the player profile enables them.
        if((!Constants.isGameView(currentView.screenType))&&(currentView.screenType != 524)){

            if(PlayerProfile.isMusicEnabled()){
                MusicManager.resumePlayback();
            }

            if(PlayerProfile.isSoundEnabled()){
                SoundManager.resumeAll();
            }
        }
    }


    /**
     * A monotonic clock; only differences between two readings mean anything, which is how update
     * and onPaint use it.
     */
    public long nowNanos()
    {
        return System.nanoTime();
    }

    public void update()
    {

        // Half of the viewport's world height is taken from 640 (half the 1280 height) to give the top and bottom offset.
        // Example: a value of 1200 gives 640 - 600 = 40.
        if(camera!= null && camera.screenViewport != null)viewOffsetX = 640.0f - camera.screenViewport.getWorldHeight() * 0.5f;

        if (featureEnabled[0]) {
            try {
                // The stamp is taken before any work, so the sample covers sub-view and view
                // updates but not Debug.update().
                updateStartTime=nowNanos();
                if (currentView != null) {

                    // Update sub views.
                    for (int i = currentView.guiSubViews.size() - 1; i >= 0; i--) {
                        currentView.guiSubViews.get(i).update();
                    }

                   // Update canvas.
                    if (currentView.guiSubViews.size() <= 0 && !AndroidDialogbox.isShowing) {
                        currentView.resetSession();
                    }
                }else{
                    Debug.print("Game.update:->currentCanvas null", (short) 64);
                }
                // Nanoseconds are divided by 1000 to give microseconds. Example: 2,500,000 ns
                // elapsed is stored as 2500.
                if(frameTimer.tickFrame())updateTimeUs = (nowNanos()-updateStartTime)/1000L;

                Debug.update();
            } catch (Throwable th) {
                Debug.logException("GAME_MANAGER_UPDATE", th);
                PlatformService.reportException("GAME_MANAGER_UPDATE", th);
            }
        }
        else {
            updateStartTime=nowNanos();
            if (currentView != null)
            {
                // Update sub views.
                for (int i = currentView.guiSubViews.size() - 1; i >= 0; i--) {
                    currentView.guiSubViews.get(i).update();
                }

                // Update canvas.
                if (currentView.guiSubViews.size() <= 0 && !AndroidDialogbox.isShowing)
                {
                    currentView.resetSession();
                }
            }
            else
            {
                Debug.print("Game.update:->currentCanvas null", (short) 64);
            }
            if(frameTimer.tickFrame())updateTimeUs = (nowNanos()-updateStartTime)/1000L;

            Debug.update();
        }
    }

    /**
     * Presses are handled first by the cinematic video, then by the dynamic config and promo
     * overlays in non-promo builds, then by the sub-views, and only then by the view. Any early
     * return also skips the seed update and Debug.
     */
    public void onPointerPressed(int pointer, int x, int y)
    {
        if (featureEnabled[9])
        {
            try
            {

                // A playing cinematic swallows the press completely, including Debug and the UUID
                // seed.
                if(CinematicVideoView.isPlaying()){
                    return;
                }

                if(!Game.isPromoBuild) {

                    // In non-promo builds, a true result from an overlay consumes the press before
                    // any view sees it.
                    if (DynamicConfigClient.pointerPressed(x, y)) {
                        return;
                    }



                    if (PromoAnimationManager_Client.instance.pointerPressed(x, y)) {
                        return;
                    }
                }

                // Handle pointer pressed event.
                if (currentView == null || (Debug.debugMode && DebugConfigView.isActive))
                {
                    Debug.print("Game.pointerPressed:->currentCanvas null", (short) 64);
                }
                else
                {
                    if (currentView.guiSubViews.size() > 0)
                    {
                        // The loop asks each sub-view once, from the top down. The break ends
                        // the loop on the first true.
                        for (int i = currentView.guiSubViews.size() - 1; i >= 0; i--) {
                            if (currentView.guiSubViews.get(i).pointerPressed(pointer, x, y)) {// Handle GUI touches first
                                break;// VERY IMPORTANT- BREAK FROM LOOP IF CALLED BACK = TRUE
                            }
                        }
                    }
                    else
                    {
                        // The view gets the press only when no sub-view is open. With sub-views
                        // open it gets nothing, even if none of them claimed the press.
                        currentView.onPointerPressed(pointer, x, y);
                    }
                }

                // Touch coordinates feed the seed. Example: a press at (120, 45) appends "12045".
                appendUuidSeed(x, y);
                Debug.getInstance().pointerPressed(pointer, x, y);

            }
            catch (Throwable th)
            {
                Debug.logException("GAME_MANAGER_POINTER_PRESSED", th);
                PlatformService.reportException("GAME_MANAGER_POINTER_PRESSED", th);
            }
        }
        else
        {

            if(CinematicVideoView.isPlaying()){
                return;
            }

            if(!Game.isPromoBuild) {
                if (DynamicConfigClient.pointerPressed(x, y)) {
                    return;
                }

                if (PromoAnimationManager_Client.instance.pointerPressed(x, y)) {
                    return;
                }
            }

            if (currentView == null || (Debug.debugMode && DebugConfigView.isActive)) {
                Debug.print("Game.pointerPressed:->currentCanvas null", (short) 64);
            } else {
                if (currentView.guiSubViews.size() > 0) {
                    for (int i = currentView.guiSubViews.size() - 1; i >= 0; i--) {
                        if (currentView.guiSubViews.get(i).pointerPressed(pointer, x, y)) {// Handle GUI touches first
                            break;// VERY IMPORTANT- BREAK FROM LOOP IF CALLED BACK = TRUE
                        }
                    }
                } else {
                    currentView.onPointerPressed(pointer, x, y);
                }
            }

            appendUuidSeed(x, y);
            Debug.getInstance().pointerPressed(pointer, x, y);
        }
    }

    /**
     * Unlike presses, releases skip the cinematic and overlay checks. A release whose press an
     * overlay consumed still reaches the sub-views or the view.
     */
    public void onPointerReleased(int pointer, int x, int y)
    {
        if (featureEnabled[10])
        {
            try
            {
                // Handle pointer released event.
                if (currentView == null || (Debug.debugMode && DebugConfigView.isActive))
                {
                    Debug.print("Game.pointerReleased:->currentCanvas null", (short) 64);
                }
                else
                {
                    if (currentView.guiSubViews.size() > 0)
                    {
                        for (int i = currentView.guiSubViews.size() - 1; i >= 0; i--) {
                            if (currentView.guiSubViews.get(i).pointerReleased(pointer, x, y)) {// Handle GUI touches first
                                break;// VERY IMPORTANT- BREAK FROM LOOP IF CALLED BACK = TRUE
                            }
                        }
                    }
                    else
                    {
                        currentView.onPointerReleased(pointer, x, y);
                    }
                }

                Debug.getInstance().pointerReleased(pointer, x, y);

            }
            catch (Throwable th)
            {
                Debug.logException("GAME_MANAGER_POINTER_RELEASED", th);
                PlatformService.reportException("GAME_MANAGER_POINTER_RELEASED", th);
            }
        }
        else
        {
            if (currentView == null || (Debug.debugMode && DebugConfigView.isActive)) {
                Debug.print("Game.pointerReleased:->currentCanvas null", (short) 64);
            } else {
                if (currentView.guiSubViews.size() > 0) {
                    for (int i = currentView.guiSubViews.size() - 1; i >= 0; i--) {
                        if (currentView.guiSubViews.get(i).pointerReleased(pointer, x, y)) {// Handle GUI touches first
                            break;// VERY IMPORTANT- BREAK FROM LOOP IF CALLED BACK = TRUE
                        }
                    }
                } else {
                    currentView.onPointerReleased(pointer, x, y);
                }
            }

            Debug.getInstance().pointerReleased(pointer, x, y);
        }
    }

    /**
     * Every open sub-view gets the drag from the top down, and return values are ignored, so there
     * is no early stop as with press and release.
     */
    public void onPointerDragged(int pointer,int x,int y)
    {
        if(featureEnabled[11])
        {
            try
            {
                // Handle pointer dragged event.
                if(currentView == null || (Debug.debugMode && DebugConfigView.isActive))
                {
                    Debug.print("Game.pointerDragged:->currentCanvas null", (short) 64);
                }
                else
                {
                    if(currentView.guiSubViews.size() > 0)
                    {
                        for (int i = currentView.guiSubViews.size() - 1; i >= 0; i--)
                        {
                            currentView.guiSubViews.get(i).pointerDragged(pointer,x,y);
                        }
                    }
                    else
                    {
                        currentView.onPointerDragged(pointer, x, y);
                    }
                }

                Debug.getInstance().pointerDragged(pointer, x, y);

            }
            catch(Throwable th)
            {
                Debug.logException("GAME_MANAGER_POINTER_DRAGGED", th);
                PlatformService.reportException("GAME_MANAGER_POINTER_DRAGGED", th);
            }
        }
        else
        {
            if(currentView == null || (Debug.debugMode && DebugConfigView.isActive))
            {
                Debug.print("Game.pointerDragged:->currentCanvas null", (short) 64);
            }
            else
            {
                if(currentView.guiSubViews.size() > 0)
                {
                    for (int i = currentView.guiSubViews.size() - 1; i >= 0; i--)
                    {
                        currentView.guiSubViews.get(i).pointerDragged(pointer,x,y);
                    }
                }
                else
                {
                    currentView.onPointerDragged(pointer, x, y);
                }
            }
            Debug.getInstance().pointerDragged(pointer, x, y);
        }
    }

    /**
     * This handler has no flag, no try and no Debug call. The topmost sub-view gets the move; with
     * none open, the coordinates go to the view's onResize. With no view, nothing happens.
     */
    public void onPointerMoved(int x, int y)
    {
        if (currentView != null && !(Debug.debugMode && DebugConfigView.isActive))
        {
            // Handle pointer moved event.

            if (currentView.guiSubViews.size() > 0)
            {
                currentView.guiSubViews.get(currentView.guiSubViews.size() - 1).pointerMoved(x, y);
            }
            else
            {
                currentView.onResize(x, y);
            }
        }
    }

    /**
     * Every open sub-view gets the swipe from the top down. Only when none is open does the view's
     * onTouchMoved get the coordinates.
     */
    public void onSwipe(int x, int y)
    {
        if (featureEnabled[12])
        {
            try
            {
                if (currentView != null)
                {
                    // Handle swipe event.
                    if (currentView.guiSubViews.size() > 0)
                    {
                        for (int i = currentView.guiSubViews.size() - 1; i >= 0; i--)
                        {
                            currentView.guiSubViews.get(i).handleSwipe(x, y);
                        }
                    }
                    else
                    {
                        currentView.onTouchMoved(x, y);
                    }
                }
                else
                {
                    Debug.print("Game.handleSwipe:->currentCanvas null", (short) 64);
                }

                Debug.getInstance().handleSwipe(x, y);

            }
            catch (Throwable th)
            {
                Debug.logException("GAME_MANAGER_HANDLE_SWIPE", th);
                PlatformService.reportException("GAME_MANAGER_HANDLE_SWIPE", th);
            }
        }
        else
        {
            if (currentView != null)
            {
                if (currentView.guiSubViews.size() > 0)
                {
                    for (int i = currentView.guiSubViews.size() - 1; i >= 0; i--)
                    {
                        currentView.guiSubViews.get(i).handleSwipe(x, y);
                    }
                }
                else
                {
                    currentView.onTouchMoved(x, y);
                }
            }
            else
            {
                Debug.print("Game.handleSwipe:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().handleSwipe(x, y);

        }
    }

    /**
     * Text input goes only to the view, not to sub-views.
     */
    public void onUserInput(int type, String text)
    {
        if (featureEnabled[14])
        {
            try
            {
                if (currentView != null)
                {
                    // This inner catch covers only Exception from onTextMessage, so
                    // Debug.onUserInput still runs afterwards. An Error still goes to the outer
                    // handler or to the caller.
                    try
                    {
                        currentView.onTextMessage(type, text);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
                }

                Debug.getInstance().onUserInput(type, text);
            }
            catch (Throwable th)
            {
                Debug.logException("GAME_MANAGER_USER_INPUT", th);
                PlatformService.reportException("GAME_MANAGER_USER_INPUT", th);
            }
        }
        else
        {
            if (currentView != null)
            {
                try
                {
                    currentView.onTextMessage(type, text);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().onUserInput(type, text);
        }
    }

    /**
     * Purchase-confirm and buy-item dialogs are handled here by id; any other id goes to the
     * view's onCommand. args[0] is read for both shop dialogs, so they need a non-empty args
     * array.
     */
    public void onUserSelection(int messageId, int optionId, String[] args)
    {
        if (featureEnabled[15])
        {
            try
            {
                if (messageId == ShopManagerV2.DIALOG_CONFIRM_PURCHASE)
                {
                    String id = args[0];
                    // args[0] is looked up by entity name. An entity that is not a
                    // GUIButtonAbstract makes the cast throw ClassCastException; a missing one
                    // gives null and is skipped.
                    GUIButtonAbstract button = (GUIButtonAbstract) PolygonMap.entitiesByName.get(id);
                    if (button != null)
                    {
                        button.onSelectionDialogClosed();
                    }
                    // The button is told the dialog closed whatever the choice. Option 1 then
                    // returns early, skipping the shop call and Debug.
                    if (optionId == 1) return;
                    ShopManagerV2.onUserSelection(ShopManagerV2.DIALOG_CONFIRM_PURCHASE, args);
                }
                else if (messageId == Constants.BUY_ITEM_DIALOG_ID)
                {
                    if (optionId == 0)
                    {
                        // Option 0 buys the item named in args[0] with fixed arguments; any other
                        // option counts as a cancel.
                        InformationCenter.buyItem(args[0], 100, 2, 1);
                    }
                    else
                    {
                        ShopManagerV2.onUserSelectionCancelled();
                    }
                }
                else if (currentView != null)
                {
                    currentView.onCommand(messageId, optionId, args);
                }
                else
                {
                    Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
                }

                // Debug gets the message and option ids on every path except the early return for
                // option 1.
                Debug.getInstance().onUserSelection(messageId, optionId);
            }
            catch (Throwable th)
            {
                Debug.logException("GAME_MANAGER_USER_SELECTION", th);
                PlatformService.reportException("GAME_MANAGER_USER_SELECTION", th);
            }
        }
        else
        {
            if (messageId == ShopManagerV2.DIALOG_CONFIRM_PURCHASE)
            {
                String id = args[0];
                GUIButtonAbstract button = (GUIButtonAbstract) PolygonMap.entitiesByName.get(id);
                if (button != null)
                {
                    button.onSelectionDialogClosed();
                }

                if (optionId == 1) return;
                ShopManagerV2.onUserSelection(ShopManagerV2.DIALOG_CONFIRM_PURCHASE, args);
            }
            else if (messageId == Constants.BUY_ITEM_DIALOG_ID)
            {
                if (optionId == 0)
                {
                    InformationCenter.buyItem(args[0], 100, 2, 1);
                }
                else
                {
                    ShopManagerV2.onUserSelectionCancelled();
                }
            }
            else if (currentView != null)
            {
                currentView.onCommand(messageId, optionId, args);
            }
            else
            {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().onUserSelection(messageId, optionId);
        }
    }

    /**
     * Loads the image at the internal path uri into a Pixmap and sets it as the system cursor,
     * with its hot spot at the top-left (0, 0).
     */
    public static void showScreen(String uri)
    {
        // Builds the object from the file at uri and hands it to the graphics module.
        Cursor screen = Gdx.graphics.newCursor(new Pixmap(Gdx.files.internal(uri)), 0, 0);
        Gdx.graphics.setCursor(screen);
    }

    /**
     * Unique ID management.
     */
    public static String uuidSeed;
    /**
     * Saved under the "UUID" key; filled either from Storage in the constructor or by
     * generateUuid.
     */
    public static String uuid;
    /**
     * Once true, input stops growing the seed; only reset() makes it false again.
     */
    public static boolean hasUuid;

    /**
     * While no UUID exists, both values are appended as decimal text. Once the seed is longer than
     * 13 characters, a token is made. Example after reset: presses at (120, 45), (300, 610) and
     * (7, 8) give "1204530061078", exactly 13 characters, so the next input triggers generation.
     */
    public void appendUuidSeed(int v1, int v2)
    {
        if (!hasUuid)
        {
            uuidSeed = uuidSeed + v1 + v2;
        }

        if (!hasUuid && uuidSeed.length() > 13)
        {
            generateUuid();
        }
    }

    /**
     * The token comes from the platform service using the current seed. It is saved under "UUID"
     * so that later runs load it in the constructor instead of making a new one.
     */
    public static void generateUuid()
    {
        uuid = PlatformService.generateToken(uuidSeed);
        hasUuid = true;
        Storage.putString("UUID", uuid);
    }

    /**
     * Any controller event pauses the current view; the event's contents are not read.
     */
    public void onEvent(Controller event) {
        if(currentView != null)currentView.onPause();
    }

    /**
     * The screen is cleared, then the view is drawn with alpha, then each non-null sub-view from
     * index 0 upward. With no view, the clear color is set to black and the screen is cleared.
     */
    public void onPaint(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, float alpha)
    {
        if (featureEnabled[1])
        {
            try
            {
                // Reuses the shared start field, so after this call it holds paint's start rather
                // than update's.
                updateStartTime=nowNanos();
                if (currentView != null) {
                    Bitmap.clearScreen();

                    currentView.onRenderAlpha(g, alpha);

                    //render guisubviews
                    for (int i = 0; i < currentView.guiSubViews.size(); i++) {
                        if (currentView.guiSubViews.get(i) != null) {
                            currentView.guiSubViews.get(i).paint(g, alpha);
                        }
                    }

                }else {
                    Debug.print("Game.paint:->currentCanvas null", (short) 64);
                    Bitmap.setClearColor(ColorRGBA.black);
                    Bitmap.clearScreen();
                }
                // Stored only when the timer reports zero elapsed frames, so paint time is
                // sampled, not measured every frame.
                if(frameTimer.getElapsedFrames()==0)paintTimeUs = (nowNanos()-updateStartTime)/1000L;

                if(DebugScreenDisplay.enabled) DebugScreenDisplay.addValue("rc",GameGDX.instance.spriteBatch.renderCalls);
                // These three values are added whether or not DebugScreenDisplay.enabled is set;
                // only the render-call count is gated.
                DebugScreenDisplay.addValue("UpdateTime us", updateTimeUs);
                DebugScreenDisplay.addValue("PaintTime us", paintTimeUs);
                // The long sum is computed before the string is joined. Example: 4000 + 2500 gives
                // "6500 / 16666".
                DebugScreenDisplay.addValue("TotalFrameTime us", paintTimeUs+updateTimeUs+" / "+16666);
                Debug.paint(g);
            }
            catch (Throwable th)
            {
                 Debug.logException("GAME_MANAGER_PAINT", th);
                 PlatformService.reportException("GAME_MANAGER_PAINT", th);
            }
        }
        else
        {
            // Same steps as the flagged branch without the try. This branch also checks
            // getSubViews() for null before the loop.
            updateStartTime=nowNanos();
            if (currentView != null)
            {
                Bitmap.clearScreen();

                if (currentView != null)
                {
                    currentView.onRenderAlpha(g, alpha);
                }

                //render guisubviews
                if (currentView != null && currentView.getSubViews() != null)
                {
                    for (int i = 0; i < currentView.guiSubViews.size(); i++)
                    {
                        if (currentView.guiSubViews.get(i) != null)
                        {
                            currentView.guiSubViews.get(i).paint(g,alpha);
                        }
                    }
                }

            }
            else
            {
                Debug.print("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.setClearColor(ColorRGBA.black);
                Bitmap.clearScreen();
            }

            if(frameTimer.getElapsedFrames()==0)paintTimeUs = (nowNanos()-updateStartTime)/1000L;

            if(DebugScreenDisplay.enabled) DebugScreenDisplay.addValue("rc",GameGDX.instance.spriteBatch.renderCalls);
            DebugScreenDisplay.addValue("UpdateTime us", updateTimeUs);
            DebugScreenDisplay.addValue("PaintTime us", paintTimeUs);
            DebugScreenDisplay.addValue("TotalFrameTime us", paintTimeUs+updateTimeUs+" / "+16666);
            Debug.paint(g);
       }
    }

    /**
     * The latest constructed manager, set as the constructor's first step and cleared by reset().
     */
    public static GameManager instance;

    // Set when a cleared level asks for the next one.
    public static boolean levelChangeRequested;

    // The GUI sub-views open over the current view.
    public ArrayList<GuiSubGameView> getSubViews()
    {
        // Reads currentView without a check, so with no view this throws NullPointerException.
        return currentView.getSubViews();
    }
    /**
     * Another name for getSubViews; it returns the same list.
     */
    public ArrayList<GuiSubGameView> getViewStack() { return getSubViews(); }
}
