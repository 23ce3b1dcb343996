/*
 * Runs the in-level gameplay view. Each frame, onShow advances the time-scale tween and the slow
 * motion, swaps in any queued screen, then ticks either that screen or the whole gameplay
 * pipeline, and onRender and onRenderAlpha draw the same choice. Overlay screens are static
 * fields: setPendingScreen only queues one, applyPendingScreen makes it current, and null means
 * plain gameplay. Input goes to the current screen and, over gameplay or screen 421, to the
 * controllers through one tracked touch id. Booster counts are copied from GameData into instance
 * fields, spent by taps on the booster button, and written back only by saveBoosterCounts.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.TweenFunctions;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.ArrayList;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.Boosters;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenRedEffect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.ChaserDroneUnlimited;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDroneUnlimited;
import com.taltavik.newgameproject.screens.ScreenFadeIn;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Most state is static so other classes can reach it without a reference; the entity lifecycle
 * callbacks only log entity ids.
 */
public class ViewGameplay extends GameView implements EntityLifecycleListener {

    /**
     * Each constructor makes a new one, and initStatics and updateSubViews set it to null; the
     * player accessors and the input handlers read the active player through it.
     */
    public static PlayerQuery playerQuery;
    public static PlayerManager playerManager;
    public static HealthBar healthBar;
    public static HealthBar secondHealthBar;
    public static boolean cinematicRequested;
    public static Screen defaultEndScreen, bonusEndScreen;
    public static CheckpointInfo checkpointInfo;
    public static float debugValue = 0;
    public static String debugText = null;
    public static boolean inputBlocked = false;
    /**
     * screenChangePending and queuedScreen form a one-slot queue: setPendingScreen fills it and
     * applyPendingScreen empties it, and a second request made before that call replaces the
     * first.
     */
    public static boolean screenChangePending;
    public static Screen queuedScreen;
    /**
     * State of the time-scale tween: tweenElapsed counts milliseconds in steps of 16 per
     * updateTimeScaleTween call, from the start values captured by startTween to the end values
     * over tweenDuration seconds, and tweenActive stays true until the end is reached.
     */
    public static int tweenElapsed;
    public static float tweenStartSpeed;
    public static float tweenStartScale;
    public static boolean tweenActive;
    public static float tweenEndSpeed;
    public static float tweenEndScale;
    public static float tweenDuration;
    /**
     * A null currentScreen means plain gameplay is updated and drawn; any non-null screen takes
     * over ticking and rendering and gets the touch and key input first.
     */
    public static Screen currentScreen, pauseScreen, gameOverScreen, levelClearScreen, saveMeScreen, tutorialPanelScreen, fadeInScreen, secondaryScreenT, secondaryScreenU, secondaryScreenV, tutorialScreen, secondaryScreenX, secondaryScreenY, secondaryScreenZ;
    public static Screen retainedScreenA, retainedScreenB, retainedScreenC, retainedScreenD, warningScreen, powerUpSelectionScreen, abilitySelectionScreen;
    public static Entity trackedEntity;
    /**
     * When set, onRender draws this object's debug view in place of the HUD, health bars and
     * controllers; loadLevelMap clears it.
     */
    public static CameraObject cameraObject;
    public static ViewGameplay instance = null;
    public static float gameplayTimeScale = 1;
    /**
     * Runs 4.8 seconds; once resetAdTimer starts it, onShow calls onLevelComplete when it runs
     * out, unless the screen with id 404 is shown.
     */
    public static Timer adTimer = new Timer(2.4f * 2); //seconds
    /**
     * Paces drawDebugInfo: the debug label is cleared once this timer reports done while no camera
     * shake runs.
     */
    public static Timer debugMessageTimer = new Timer(1);
    public static String debugLabel = null; // Label drawn together with debugValue in debug mode
    /**
     * Booster stock for this run, copied from GameData by loadBoosterCounts; handleBoosterTap
     * spends it and saveBoosterCounts writes it back.
     */
    public int airStrikeBoosterCount;
    public GUIObject hudButton;
    public TutorialPanel tutorialPanel;
    /**
     * Set by onBoosterUsed so the button ignores taps while its overlay fills; resetOverlay clears
     * it.
     */
    public boolean boosterLocked;
    /**
     * Screen point of the previous press or drag of the tracked touch, the base from which
     * updateDrag measures movement.
     */
    public Point lastTouchPoint;
    /**
     * True from the press of the tracked touch until its lift, so that a second finger cannot take
     * over the controls in the meantime.
     */
    public boolean touchActive;
    public int droneBoosterCount;
    public int laserBoosterCount;
    public int shieldBoosterCount;
    public int magnetBoosterCount;
    public boolean pendingFlag = false;
    public float overlayProgress = 0;        // Fill of the overlay drawn over the booster button
    /**
     * Set to -999 by the constructor; onPointerPressed stores the id of the touch it accepts, and
     * gameplay ignores drags and lifts that carry any other id.
     */
    public int activeTouchId;
    /**
     * Both red effects are updated every frame in onShow and drawn over gameplay in onRender,
     * front one first.
     */
    public ScreenRedEffect redEffectFront;
    public ScreenRedEffect redEffectBack;
    public Bitmap overlayBitmap;
    /**
     * Updated once per gameplay frame in updateGameplay, before the map's game objects.
     */
    public PlayerStoppingDetector stoppingDetector;
    /**
     * Made only when the constructor finds an active booster skin and the button is not hidden, so
     * every use checks it for null.
     */
    public GUIObject boosterButton;
    /**
     * Guards updateSubViews against starting its release sequence again while one is already
     * running.
     */
    public boolean isDisposing = false;
    /**
     * Given a last pulse and set to null at the end of updateSubViews.
     */
    public Timer inputTimer = new Timer(2.0f);

    /**
     * Default constructor: prepares the screen
     */
    public ViewGameplay() {
        super("ViewGameplay");
        ListsToDisposeLists.initialize(true);
        activeTouchId = -999;
        // Each view gets a new player query; the player accessors and the input handlers read
        // through it.
        playerQuery = new PlayerQuery();

        SpriteVFX.resetStatics();

        GUIGameView.tutorial = null;

        PlatformService.stopAudio();

        Sound.loadTime = 0L;

        screenType = Constants.GAMEPLAY_VIEW;
        // instance must be set before showLoadingScreen runs, because that method passes it to the
        // new ScreenLoading.
        instance = this;

        redEffectFront = new ScreenRedEffect(102);
        redEffectBack = new ScreenRedEffect(101);
        overlayBitmap = new Bitmap("Images/GUI/overlay.png");

        // With the loading screen enabled it becomes current at once; otherwise the fade-in screen
        // is queued and applied in the same call, so it is current before the first frame.
        if (PlayerProfile.loadingScreenEnabled) {
            showLoadingScreen();
        } else {
            fadeInScreen = new ScreenFadeIn(415, this);
            setPendingScreen(fadeInScreen);
            applyPendingScreen();
        }

        stoppingDetector = new PlayerStoppingDetector();
        // The counts must be loaded before getActiveBoosterSkin runs, because its choice depends
        // on them; with every count at zero no button is made.
        loadBoosterCounts();
        if (getActiveBoosterSkin() != null && !Game.hideBoosterButton) {
            Bitmap btnBitmap = new Bitmap(getActiveBoosterSkin());
            Point btnPos = new Point(50, 800);
            // Button id 111, placed at (50, 800), showing the skin of the first booster that is
            // both equipped and in stock.
            boosterButton = GUIObject.createFromBitmap(111, btnPos.x, btnPos.y, btnBitmap);
        }
        PowerUps.collectedCount = 1;
        ScoreManager.setScore(0);
        GameData.saveAllData();

        // Every level starts with input open, both in this view and in the controller manager.
        inputBlocked = false;
        ControllerManager.unblockInput();
        GameGDX.instance.notifyPlatformStop();
    }

    /**
     * Internal: clears the game manager's suspend state.
     */
    public static void resetGame() {
        GameManager.clearSuspend();
    }

    /**
     * Returns the current instance of the ViewGameplay.
     */
    public static ViewGameplay getInstance() {
        return instance;
    }

    /** The player the game follows (id 1, else the first one). */
    public Player getPlayer() {
        return playerQuery.getActivePlayer();
    }

    public ArrayList<Player> getPlayers() {
        return playerQuery.getPlayers();
    }

    public boolean isPlayer(GameObject gameObject) {
        return playerQuery.isPlayer(gameObject);
    }

    /** Animation speed of entities: the gameplay time scale. */
    public static float getGameSpeed() {
        return getTimeScale();
    }

    /** Read by abilities that switch off while it is set; nothing in the game sets it yet. */
    public static boolean abilitiesDisabled;

    /** Runs while a slow motion from a Spine event holds; when it fires, the time scale eases back to 1. */
    public static Timer slowMotionTimer = new Timer(0);
    /**
     * Seconds taken to ease back to normal speed when slowMotionTimer fires, kept from the last
     * startSlowMotion call.
     */
    public static float slowMotionTransition;

    /** Eases the time scale to timeScale over transition seconds and holds it for duration seconds. */
    public static void startSlowMotion(float timeScale, float duration, float transition) {
        // Speed and scale are both eased to timeScale. Example: startSlowMotion(0.3f, 2, 0.5f)
        // runs the timer for 2.5 seconds and eases to 0.3 over the first 0.5; updateSlowMotion
        // then eases back to 1 over another 0.5.
        slowMotionTransition = transition;
        slowMotionTimer.setDuration(transition + duration);
        slowMotionTimer.start();
        startTween(timeScale, timeScale, transition);
    }

    /**
     * Called every frame from onShow, right after updateTimeScaleTween; the timer is stopped
     * before the tween back starts, so the return to normal speed starts only once.
     */
    public static void updateSlowMotion() {
        if (slowMotionTimer.isRunning() && slowMotionTimer.tickFrame()) {
            slowMotionTimer.stop();
            startTween(1, 1, slowMotionTransition);
        }
    }

    /**
     * Returns the loading screen incase we're in the process of loading.
     */
    public static ScreenLoading getLoadingScreen() {
        // Returns null when no screen is shown or when the shown screen is of any other kind.
        if (currentScreen instanceof ScreenLoading) {
            return (ScreenLoading) currentScreen;
        } else {
            return null;
        }
    }

    /**
     * EXTERNAL: returns the current gameplay time scale.
     */
    public static float getTimeScale() {
        return gameplayTimeScale;
    }

    /**
     * EXTERNAL: loads the currently selected level.
     */
    public static boolean loadLevelMap() {
        // A camera object belongs to its map: one still holding the view from the last map can never give it back.
        cameraObject = null;
        // The map gets id 101 and a single map path, the one for the current level, with
        // EntityCreatorAlphaGuns2 passed as its entity creator.
        PolygonMap map = PolygonMap.createInstance();
        map.loadMap(101,
                new String[]{LevelInfo.getLevelMapPath(LevelInfo.getCurrentLevel())}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        // The camera target is read from the player query only after the entities are updated; the
        // method returns true in every case.
        map.updateEntities();
        CameraController.setTargetEntity(playerQuery.getActivePlayer());
        return true;
    }

    /**
     * Internal: Loads the gameplay configs.
     */
    public static void loadConfigs() {
        // Reads the sprite scales and the bullet pool sizes from CSV configs, then has each drone
        // type load its own config.
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        Bullet.setCustomPoolSize("Configs/GameObjects/Bullets/BulletPool.csv");
        HeavyDrone.loadConfig();
        MachineGunDrone.loadConfig();
        ChaserDrone.loadConfig();

        MachineGunDroneUnlimited.loadConfig();
        ChaserDroneUnlimited.loadConfig();
    }


    /**
     * Internal: starts the checkpoint's music node and activates its switches.
     */
    public static void activateCheckpoint() {
        // Does nothing without a checkpoint; otherwise it starts the named music node and
        // activates each named switch, all found by name in the loaded map, so the map has to be
        // loaded first.
        if (checkpointInfo != null) {
            String a = checkpointInfo.getMusicNodeName();
            if (a != null) {
                (((MusicNode) PolygonMap.entitiesByName.get(a)))
                        .startPlayback();
            }
            String b[] = checkpointInfo.getSwitchNames();

            // The null test in the loop condition lets a checkpoint with no switch list skip the
            // loop.
            for (int i = 0; b != null && i < b.length; i++) {
                ((Switch_v2) PolygonMap.entitiesByName.get(b[i]))
                        .activate();
            }
        }
    }

    /**
     * Queues the ability selection screen.
     */
    public static void showAbilitySelectionScreen() {
        setPendingScreen(abilitySelectionScreen);
    }

    /**
     * Replaces the current screen with a new loading screen.
     */
    public static synchronized void showLoadingScreen() {
        // The old screen is reset, not released, before it is replaced.
        if (currentScreen != null) {currentScreen.reset();}

        ScreenLoading.isPendingExit = true;
        // Goes around the pending-screen queue: the loading screen becomes current at once, with
        // id 400, and is paused before it starts.
        currentScreen = new ScreenLoading(400, instance);
        currentScreen.pause();
        currentScreen.start();
        // Analytics failures are only logged, so they never stop the screen change.
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("ScreenName", currentScreen.label);
            AnalyticsManager.logEvent("game_view_screen", params, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Shows the pause screen if nothing is currently shown.
     */
    public static void showPauseScreen() {
        // Acts only over plain gameplay; a shown screen, the pause screen included, stays in
        // place. When it acts, it replaces any screen already queued.
        if (currentScreen == null) {
            setPendingScreen(pauseScreen);
        }
    }

    /**
     * Queues powerUpSelectionScreen; the switch happens on the next applyPendingScreen call.
     */
    public static void showPowerUpSelectionScreen() {
        setPendingScreen(powerUpSelectionScreen);
    }

    /**
     * Queues saveMeScreen; the switch happens on the next applyPendingScreen call.
     */
    public static void showSaveMeScreen() {
        setPendingScreen(saveMeScreen);
    }

    /**
     * Switches to the pending screen, if a screen change was requested.
     */
    public static void applyPendingScreen() {
        // Returns at once when nothing was requested, so onShow can call it every frame.
        if (!screenChangePending) {
            return;
        }
        // The outgoing screen is reset before the incoming one starts.
        if (currentScreen != null) {
            currentScreen.reset();
        }

        if (queuedScreen != null) {
            queuedScreen.start();
            try {
                DictionaryKeyValue params = new DictionaryKeyValue();
                params.put("ScreenName", queuedScreen.label);
                AnalyticsManager.logEvent("game_view_screen", params, false);
            } catch (Exception e) {
                Debug.log("Error While Creating Analytics View gamePlay Event");
            }
        } else {
            // Going back to gameplay clears the game manager's suspend state and logs the screen
            // name gameplayScreen.
            resetGame();
            try {
                DictionaryKeyValue params = new DictionaryKeyValue();
                params.put("ScreenName", "gameplayScreen");
                AnalyticsManager.logEvent("game_view_screen", params, false);
            } catch (Exception e) {
                Debug.log("Error While Creating Analytics View gamePlay Event");
            }
        }

        // The swap comes last, so currentScreen still points at the old screen while the new one
        // starts.
        currentScreen = queuedScreen;
        queuedScreen = null;
        screenChangePending = false;
    }

    /**
     * Sets the screen to be loaded, note that this doesnt actually start
     * showing the screen until applyPendingScreen is invoked. A null screen
     * returns to the gameplay.
     */
    public static void setPendingScreen(Screen s) {
        // Selector.initialized is cleared each time a return to gameplay is requested.
        if (s == null) {
            Selector.initialized = false;
        }

        screenChangePending = true;
        queuedScreen = s;
    }

    /**
     * Queues the end screen for the current level.
     */
    public static void showLevelEndScreen() {
        // Game mode 1005 gets the bonus end screen; every other mode gets the default one.
        if (LevelInfo.currentGameMode.modeId == 1005) {
            setPendingScreen(bonusEndScreen);
        } else {
            setPendingScreen(defaultEndScreen);
        }
    }

    /**
     * Internal: resets the level state and either suspends the game or
     * transitions to a new gameplay view.
     */
    public static void restartLevel(boolean suspensionRequest) {
        // Resets the laser and respawner statics, tells PlayerInventory about each player, reloads
        // the booster counts and stops every sound; only then does it suspend or switch views. It
        // goes through instance, so a live view is required.
        Laser.initStatics();
        Respawner.reinitialize();
        Iterator<Player> i = playerQuery.getPlayers().iterator();
        while (i.hasNext()) {
            PlayerInventory.onPlayerSwitched(i.next());
        }

        // Reloading from GameData brings back any booster spent since the last saveBoosterCounts.
        instance.loadBoosterCounts();

        SoundManager.stopAll();

        // true suspends the game with code 1; false rebuilds the gameplay view through a view
        // transition.
        if (suspensionRequest) {
            GameManager.onGameSuspend(1);
        } else {
            Game.transitionToView(Constants.GAMEPLAY_VIEW);
        }
    }

    /**
     * Releases the static members and sets them back to null.
     */
    public static void initStatics() {

        // Each static is released through its own method when it is set and then set to null, so a
        // second call finds only nulls and does nothing.
        if (playerQuery != null) {
            playerQuery.initialize();
        }
        playerQuery = null;
        if (playerManager != null) {
            playerManager.clearTransfer();
        }
        playerManager = null;
        if (healthBar != null) {
            healthBar.dispose();
        }
        healthBar = null;
        if (secondHealthBar != null) {
            secondHealthBar.dispose();
        }
        secondHealthBar = null;
        if (trackedEntity != null) {
            trackedEntity.disposeFields();
        }
        trackedEntity = null;

        if (defaultEndScreen != null) {
            defaultEndScreen.release();
        }
        defaultEndScreen = null;
        if (bonusEndScreen != null) {
            bonusEndScreen.release();
        }
        bonusEndScreen = null;
        if (queuedScreen != null) {
            queuedScreen.release();
        }
        queuedScreen = null;
        // The view itself is disposed last and instance is cleared, so getInstance returns null
        // afterwards.
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    /**
     * Updates the current screen, or the gameplay when no screen is shown.
     */
    @Override
    public void onShow() {
        boolean debugMode = Debug.debugMode;

        // The time scale is eased before the screen switch and the update, so this frame's update
        // already uses the new values.
        updateTimeScaleTween();
        updateSlowMotion();

        // Queued screens wait while the platform reports it is loading.
        if (!GameGDX.instance.isLoading) {
            applyPendingScreen();
        }

        // A shown screen takes the place of the whole gameplay update, so the world stands still
        // behind menus.
        if (currentScreen != null) {
            currentScreen.tick();
        } else {
            updateGameplay();
        }

        redEffectFront.update();
        // The tutorial overlay ticks between the two red effects, over gameplay and over screens
        // alike.
        if (tutorialScreen != null) {
            tutorialScreen.tick();
        }
        redEffectBack.update();

        // When the level-end delay runs out the timer is stopped so it fires only once, and the
        // level is completed unless screen 404 is shown.
        if (adTimer.tickFrame()) {
            adTimer.stop();
            if (currentScreen == null || currentScreen.screenId != 404) {
                onLevelComplete();
            }
        }

        // Confetti moves only while a screen other than the loading screen is shown and a
        // generator exists.
        if (!(currentScreen instanceof ScreenLoading) &&
                currentScreen != null &&
                !ConfettiGenerator.isInstanceNull()) {

            ConfettiGenerator.getInstance().update();
        }

    }

    public final String getActiveBoosterSkin() {
        // Checked in a fixed order: air strike, magnet, shield, laser, drone, with each pair of
        // equip flags counting as one booster. Example: magnet equipped with 0 left and shield
        // equipped with 2 left gives booster3.png. Null means no usable booster.
        if ((GameData.booster1Equipped || GameData.booster6Equipped) && airStrikeBoosterCount > 0)
            return "Images/GUI/SkinSelect/booster1.png";
        else if ((GameData.booster2Equipped || GameData.booster7Equipped) && magnetBoosterCount > 0)
            return "Images/GUI/SkinSelect/booster2.png";
        else if ((GameData.booster3Equipped || GameData.booster8Equipped) && shieldBoosterCount > 0)
            return "Images/GUI/SkinSelect/booster3.png";
        else if ((GameData.booster4Equipped || GameData.booster9Equipped) && laserBoosterCount > 0)
            return "Images/GUI/SkinSelect/booster4.png";
        else if ((GameData.booster5Equipped || GameData.booster10Equipped) && droneBoosterCount > 0)
            return "Images/GUI/SkinSelect/booster5.png";
        else
            return null;
    }

    public final void onBoosterUsed() {
        // Plays sound 222 and sets the lock, which blocks further taps until resetOverlay.
        SoundManager.playSound(222, 1.0F, false);
        boosterLocked = true;
    }

    public final void loadBoosterCounts() {
        // The counts are copied, so changes made during play stay local until saveBoosterCounts.
        airStrikeBoosterCount = GameData.airstrikeCount;
        magnetBoosterCount = GameData.magnetCount;
        laserBoosterCount = GameData.laserCount;
        droneBoosterCount = GameData.droneCount;
        shieldBoosterCount = GameData.shieldCount;
    }

    public void saveBoosterCounts() {
        GameData.airstrikeCount = airStrikeBoosterCount;
        GameData.magnetCount = magnetBoosterCount;
        GameData.laserCount = laserBoosterCount;
        GameData.droneCount = droneBoosterCount;
        GameData.shieldCount = shieldBoosterCount;
    }

    public void onLevelFailed() {


        // Below the interstitial level cap no ad is shown. A shown ad sets pendingAdAction 52, so
        // the game-over screen can follow once it closes.
        boolean isFirstPlay = LevelInfo.getMaxLevelIndex() < Game.interstitialLevelCap;

        if (isFirstPlay) {
            showGameOverScreen();
            return;
        }
        // The "start" ad is tried first, and once it is shown "middle" and "end" are cached; with
        // ads off or no ad ready, the game-over screen is queued directly.
        if (!Game.adsDisabled && AdManager.isAdReady("start")) {
            Game.pendingAdAction = 52;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (!Game.adsDisabled && AdManager.isAdReady("middle")) {
            Game.pendingAdAction = 52;
            AdManager.showAd("middle");
        } else {
            showGameOverScreen();
        }
    }

    /**
     * Only queues the screen; the switch happens on the next applyPendingScreen.
     */
    public void showGameOverScreen() {
        setPendingScreen(gameOverScreen);
    }


    public void onLevelComplete() {
        // The timer is stopped first, so onShow does not call this method again when the timer
        // runs out.
        adTimer.stop();


        // Same ad choice as onLevelFailed, but with pendingAdAction 53, which leads to the
        // level-clear screen.
        boolean isFirstPlay = LevelInfo.getMaxLevelIndex() < Game.interstitialLevelCap;

        if (isFirstPlay) {
            showLevelClearScreen();
            return;
        }


        if (!Game.adsDisabled && AdManager.isAdReady("start")) {
            Game.pendingAdAction = 53;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (!Game.adsDisabled && AdManager.isAdReady("middle")) {
            Game.pendingAdAction = 53;
            AdManager.showAd("middle");
        } else {
            showLevelClearScreen();
        }
    }

    public void showLevelClearScreen() {
        // Guards against handling the level end twice while the level-clear screen is already
        // showing. If no middle ad is loading or ready, one is cached for later.
        if (currentScreen != levelClearScreen) {
            PlatformService.stopAudio();


            if (!Game.adsDisabled && !AdManager.isAdLoading("middle") && !AdManager.isAdReady("middle")) {
                AdManager.cacheAd("middle");

            }
            setPendingScreen(levelClearScreen);
            // collectedCount goes back to 1, the same value the constructor sets.
            PowerUps.collectedCount = 1;

        }
    }

    public void resetAdTimer() {
        // Starts the 4.8-second delay after which onShow calls onLevelComplete.
        adTimer.start();
    }

    public void resetOverlay() {
        // The overlay is emptied while a booster is still usable, so it fills again from zero; it
        // is set full when none is usable, covering the whole button.
        getInstance().boosterLocked = false;
        if (getActiveBoosterSkin() != null) {
            overlayProgress = 0;
        } else {
            overlayProgress = 1;
        }
    }

    /**
     * Internal: does nothing really unless the debug mode is turned on.
     */
    public final void drawDebugInfo(PolygonSpriteBatch x) {
        // Needs both a label and debug mode. The text positions are fractions of the screen size:
        // 10% of the height, then 5% or 10% of the width, passed as drawText's two coordinates.
        if (debugLabel != null) {
            if (Debug.debugMode) {
                Bitmap.drawText(x, "" + debugText, GameManager.screenHeight * 0.1f, GameManager.screenWidth * 0.05f);
                Bitmap.drawText(x, debugLabel + ": " + debugValue, GameManager.screenHeight * 0.1f, GameManager.screenWidth * 0.1f);
                // The label is cleared only while no camera shake runs, so it stays on screen
                // through a shake.
                if (debugMessageTimer.advance(1) && !CamShakeSpine.shaking) {
                    debugLabel = null;
                }
            }
        }
    }

    /**
     * Runs one gameplay update: players, controllers, map, camera, collisions
     * and HUD.
     */
    public void updateGameplay() {
        // Laser hit state is reset at the start of the frame and laser statics again after the
        // collisions, which brackets the frame's laser work.
        LaserBeam.resetHitState();

        if (playerManager != null) {
            // Pending player transfers are applied before controller input is read.
            playerManager.applyTransfer();
        }

        ControllerManager.updateControllers();

        // Order of the steps below: controllers, scene, stopping detector, game objects, camera,
        // then collisions, score and HUD, so collisions see the positions already moved this
        // frame.
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().updateScene();
        }


        stoppingDetector.update();
        PolygonMap.getInstance().updateGameObjects();
        CameraController.updateCamera();

        try {
            // A null camera view is only reported, tagged by whether the map is missing and
            // whether the view is uninitialized, for example "polygon_null_notInit". Anything
            // thrown while reporting is swallowed, so the frame goes on.
            if (CameraController.viewRect == null) {
                String n = "polygon_NOT_null";
                if (CameraController.currentMap == null) {
                    n = "polygon_null";
                }
                if (!CameraController.isViewValid()) {
                    n += "_notInit";
                }
                Throwable ee = new NullPointerException();
                PlatformService.logException("CamNull_gamplay " + n, ee);
            }
        } catch (Throwable myEx) {

        }

        CollisionManager.checkCollisions();
        DynamicDifficulty.showDebugInfo();

        LaserBeam.initStatics();

        ScoreManager.update();

        HUDManager.update();

    }

    /**
     * Just a convenience method to draw the rendering of the world.
     */
    public void drawWorld(PolygonSpriteBatch w) {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().drawAll(w);
        }
    }

    public final void updateTimeScaleTween() {
        if (tweenActive) {
            // Each call adds 16 ms, whatever the real frame time. Example: tweenDuration 0.5 gives
            // 500; after 31 calls the count is 496, and the 32nd makes it 512, which is clamped to
            // 500, so the end values are reached exactly and the tween stops.
            int duration = (int) (tweenDuration * 1000);
            tweenElapsed += 16;
            if (tweenElapsed > duration) {
                tweenElapsed = duration;
            }
            // Speed and scale follow the same cubic ease; setSpeedScale applies them to
            // Player.timeScale and gameplayTimeScale.
            float r = TweenFunctions.Cubic.ease(tweenStartSpeed, tweenEndSpeed,
                    tweenElapsed, duration);
            float s = TweenFunctions.Cubic.ease(tweenStartScale, tweenEndScale, tweenElapsed, duration);
            ViewGameplay.setSpeedScale(r, s);
            if (tweenElapsed == duration) {
                tweenActive = false;
            }
        }
    }

    /**
     * Releases the gameplay resources and the static state.
     */
    @Override
    public void deallocate() {
        // The first three teardown calls share one guard: a failure is printed and the teardown
        // below still runs, though the calls after the failing one in this group are skipped.
        try {
            ControllerManager.deallocate();
            CameraController.deallocate();
            Boosters.deactivateCurrent();
        }catch (Exception e){
            e.printStackTrace();
        }
        Game.isLoadingAssets = false;
        // Clearing the queue keeps a pending screen from being applied after teardown.
        queuedScreen = null;
        screenChangePending = false;

        // Dispose lists and texture atlases are freed before the view's own dispose and the static
        // deallocation.
        ListsToDisposeLists.disposeAll();
        Bitmap.disposeAtlases();
        Bitmap.clearAtlases();
        dispose();
        DeallocateStatic.deallocateAll();
        SoundManager.unloadAll();
        ParticleEffectManager.instance = null;
        MusicManager.deallocate();
        PlayerInventory.initialize();
        ExplosiveObject.disposeResources();
        FormationAttack.disposeCache();
        StackOfViewsEntered.clear();

        Respawner.reinitialize();
        CollisionManager.deallocate();
        PlayerProfile.onGameplayExit();
        GunAndMeleeItems.initAllGuns();
        StaticInitializer.initializeStatics();
        InformationCenter.resetProgress();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CustomBullet.clearPool();

        // The bullet manager is reset before its static reference is dropped, and then the bullet
        // statics are reset.
        if (CustomBulletManager.instance != null){
            CustomBulletManager.instance.reset();
        }
        CustomBulletManager.instance = null;
        CustomBullet.resetStatics();
    }

    @Override
    public void onResize(int w, int h) {
        if (currentScreen != null) {
            // The new width and height go only to the shown screen; plain gameplay gets nothing
            // here.
            currentScreen.handleEventPair(w, h);
        }
    }

    public final void handleBoosterTap(int x, int y) {
        // A tap on the button fires boosters only when one has stock, the button is not locked and
        // input is not blocked.
        boolean isNearBooster = boosterButton != null && boosterButton.isHit(x, y);

        if (isNearBooster && getActiveBoosterSkin() != null && !boosterLocked && !inputBlocked) {
            // These are separate ifs, not else-ifs: every equipped booster with stock fires on the
            // same tap, and each one spends one use.
            if ((GameData.booster1Equipped || GameData.booster6Equipped) && airStrikeBoosterCount > 0) {
                BoosterParent b = Boosters.createBooster("AirStrike");
                PolygonMap.getInstance().addEntity(b);
                airStrikeBoosterCount--;
                onBoosterUsed();
            }

            if ((GameData.booster2Equipped || GameData.booster7Equipped) && magnetBoosterCount > 0) {
                BoosterParent b = Boosters.createBooster("Magnet");
                PolygonMap.getInstance().addEntity(b);
                // Magnet, shield and laser are attached as children of the active player; air
                // strike and drones are only added to the map.
                playerQuery.getActivePlayer().addChild((Entity) b);
                magnetBoosterCount--;
                onBoosterUsed();
            }

            if ((GameData.booster3Equipped || GameData.booster8Equipped) && shieldBoosterCount > 0) {
                BoosterParent b = Boosters.createBooster("Shield");
                PolygonMap.getInstance().addEntity(b);
                playerQuery.getActivePlayer().addChild((Entity) b);
                shieldBoosterCount--;
                onBoosterUsed();
            }

            if ((GameData.booster4Equipped || GameData.booster9Equipped) && laserBoosterCount > 0) {
                BoosterParent b = Boosters.createBooster("Laser");
                PolygonMap.getInstance().addEntity(b);
                playerQuery.getActivePlayer().addChild((Entity) b);
                laserBoosterCount--;
                onBoosterUsed();
            }

            if ((GameData.booster5Equipped || GameData.booster10Equipped) && droneBoosterCount > 0) {
                // One drone use spawns two entities.
                BoosterParent d1 = Boosters.createBooster("Drone1");
                PolygonMap.getInstance().addEntity(d1);
                BoosterParent d2 = Boosters.createBooster("Drone2");
                PolygonMap.getInstance().addEntity(d2);
                droneBoosterCount--;
                onBoosterUsed();
            }
        }
    }

    public final void updateDrag(int x, int y) {
        // The point is made on first use if no press came before.
        if (lastTouchPoint == null) {
            lastTouchPoint = new Point();
        }
        // Example: with a previous point of (100, 200), a drag to (110, 195) moves dragOffset by
        // (20, -10), because each delta is doubled.
        float deltaX = x - lastTouchPoint.x;
        float deltaY = y - lastTouchPoint.y;

        playerQuery.getActivePlayer().dragOffset.x += deltaX * 2;
        playerQuery.getActivePlayer().dragOffset.y += deltaY * 2;
    }

    public final void setTouchStart(int x, int y) {
        if (lastTouchPoint == null) {
            lastTouchPoint = new Point();
        }
        lastTouchPoint.x = x;
        lastTouchPoint.y = y;
    }

    /**
     * Shows the pause screen when no screen is shown, reporting a
     * disconnected controller.
     */
    @Override
    public void onPause() {
        // Acts only over plain gameplay: it logs a controller disconnect, queues the pause screen
        // and calls MusicManager.resumePlayback.
        if (currentScreen == null) {
            PlatformService.log("Controller", "Controller Disconnected");
            showPauseScreen();
            MusicManager.resumePlayback();
        }
    }

    /**
     * {@inheritDoc} used to query the state when the Back button is pressed.
     */
    @Override
    public int getBackState() {
        // Returns 5 when no sub-views are open and screen 404 or 405 is shown, and -1 in every
        // other case.
        if (GameManager.instance.getSubViews().size() <= 0) {
            if (currentScreen != null &&
                    (currentScreen.screenId == 404 ||
                    currentScreen.screenId == 405)) {
                return 5;
            }
        }
        return -1;
    }

    /**
     * {@inheritDoc} used to query the state when the forward is pressed.
     */
    @Override
    public int getForwardState() {
        if (currentScreen == null) {
            return -1;
        }

        // Screens 400, 401, 404 and 405 map to 3, 4, 5 and 6; any other screen, or none, gives -1.
        switch (currentScreen.screenId) {

            case 400:
                return 3;

            case 401:
                return 4;

            case 404:
                return 5;

            case 405:
                return 6;

            default:
                return -1;
        }
    }

    /**
     * Resumes the current screen, or shows the pause screen and resumes the music.
     */
    @Override
    public void onUpdate() {
        // A shown screen is resumed; over plain gameplay the pause screen is queued and the music
        // gets a resume call.
        if (currentScreen != null) {
            currentScreen.resume();
        } else {
            showPauseScreen();
            MusicManager.resumePlayback();
        }
    }

    @Override
    public void onDestroy() {
        // While the level-end ad (53) is pending, the pause screen is not shown, so the ad can
        // finish first.
        if (Game.pendingAdAction == 53) {
           return;
        }

        if (currentScreen == null) {
            showPauseScreen();
        }
    }

    @Override
    public void onKeyUp(int keyCode, int otherInfo) {
        // The screen gets the key first; the controllers still get the release unless the free
        // scroller is active, even while a screen is shown.
        if (currentScreen != null) {
            currentScreen.onCommandValue(keyCode);
        }
        if (!DebugFreeScroller.active) {
            ControllerManager.releaseButton(keyCode, otherInfo);
        }
    }

    public static void startTween(float endSpeed, float endScale, float duration) {
        // A positive duration starts an eased change from the current Player.timeScale and
        // gameplayTimeScale; zero or less applies the end values at once. In both cases the music
        // volume is set at the start, from the end values.
        if (duration >0){
            tweenElapsed = 0;
            tweenActive = true;
            tweenEndSpeed = endSpeed;
            tweenEndScale = endScale;
            tweenDuration = duration;
            tweenStartSpeed = Player.timeScale;
            tweenStartScale = gameplayTimeScale;

            setMusicVolumeScale(endSpeed, endScale);
        } else {
            setMusicVolumeScale(endSpeed, endScale);
            setSpeedScale(endSpeed, endScale);
        }
    }

    /**
     * Key pressed method. invoked when a key is pressed within the game screen.
     */
    @Override
    public void onKeyDown(int keyCode, int otherInfo) {
        // The shown screen gets the press, as onKeyUp gives it the release.
        if (currentScreen != null) {
            currentScreen.keyPressed(keyCode);
        }


        // Key shortcuts, active only when remote is off: 166 adds currency, 159 plays the exit
        // animation and completes the level, 157 finalizes and saves the score and fails the
        // level, 165, 150 and 168 queue the power-up, ability and save-me screens, and 158 spawns
        // a power-up at the player's position with y lowered by 5.
        if( !Game.isRemoteEnabled ) {
            if (keyCode == 166) {
                PlayerWallet.addCurrency(1.0F, 100000);
            }
            if (keyCode == 159) {
                playerQuery.getActivePlayer().offset.y = 0;
                playerQuery.getActivePlayer().animation.skeleton.setAnimation(PlatformService.getId("exit"), false);
                onLevelComplete();
            }
            if (keyCode == 157) {
                ScoreManager.finalizeScore();
                PlayerProfile.save();
                onLevelFailed();

            }

            if (keyCode == 165) {
                showPowerUpSelectionScreen();
            }


            if (keyCode == 158) {
                PowerUps.spawnPowerUp("", new Point(playerQuery.getActivePlayer().position.x, playerQuery.getActivePlayer().position.y - 5));
            }
            if (keyCode == 150) {
                showAbilitySelectionScreen();
            }
            if (keyCode == 168) {
                showSaveMeScreen();
            }
        }
        if ( Debug.debugMode ) {
        	CinematicManager.onKeyPressed(keyCode);
        }

        // Key 109 suspends the game with code 2, but only while the camera is tracking.
        if (keyCode == 109 && CameraController.isTracking()) {
            GameManager.onGameSuspend(2);
        }
        if (!DebugFreeScroller.active) {
            ControllerManager.pressButton(keyCode, otherInfo);
        }

    }

    /**
     * Sets the player speed and the gameplay time scale.
     */
    public static void setSpeedScale(float v, float z) {
        // Example: setSpeedScale(1, 0.5f) sets the particle scale to 120; a z of 0 makes the float
        // division give infinity rather than an exception.
        Player.timeScale = v;
        gameplayTimeScale = z;
        ParticleEffect.setScale(60 / z);
    }

    public static void setMusicVolumeScale(float endSpeed, float endScale) {
        // Moving between two slowed scales changes nothing: the music is lowered only when leaving
        // scale 1 and restored only when returning to it. Example: 0.5 to 0.3 returns here, 1 to
        // 0.5 sets 0.3, and 0.5 to 1 with speed 1 sets 1.
        if (gameplayTimeScale != 1 && endScale != 1) {
            return;
        }
        // Full volume needs both speed and scale back at 1; any other pair of end values sets 0.3.
        if (endSpeed == 1 && endScale == 1) {
            if (PlayerProfile.isMusicEnabled()) {
                Music currentMusic = MusicManager.music;
                if (currentMusic != null) {
                    float vol = currentMusic.getVolume();
                    // Either change needs music enabled and a current music track.
                    Game.musicVolume = 1;
                    MusicManager.setVolume(vol);
                }
            }
        } else {
            if (PlayerProfile.isMusicEnabled()) {
                Music currentMusic = MusicManager.music;
                if (currentMusic != null) {
                    float vol = currentMusic.getVolume();
                    // Any slowed state sets Game.musicVolume to 0.3 and reapplies the current
                    // volume, so the music manager can apply the new scale.
                    Game.musicVolume = 0.3f;
                    MusicManager.setVolume(vol);
                }
            }
        }

    }

    /**
     * Starts a touch: remembers the touch id and start point and checks the
     * booster button.
     */
    @Override
    public void onPointerPressed(int id, int x, int y) {
        // Every press clears cinematicRequested, whatever is on screen.
        cinematicRequested = false;

        if (Debug.debugMode && currentScreen == null) {
            CinematicManager.onTouch(id, x, y);
        }

        // Only one touch drives gameplay: the first press over gameplay or screen 421 is tracked
        // until it lifts, and later fingers are ignored.
        if ((currentScreen == null || currentScreen.screenId == 421)
                && !touchActive && !inputBlocked) {
            activeTouchId = id;
            touchActive = true;
            ControllerManager.onTouchDown(id, x, y);
            setTouchStart(x, y);
            handleBoosterTap(x, y);
        }
        // With a screen shown, the press goes to that screen and the tutorial panel check is
        // skipped.
        if (currentScreen != null) {
            currentScreen.pointerPressed(id, x, y);
            return;
        }
        if (tutorialPanel != null) {
            // The tutorial panel's decoration is hit-tested in world coordinates, not screen
            // coordinates.
            float worldX = Utility.toWorldX(x);
            float worldY = Utility.toWorldY(y);
            DecorationImage decoration = tutorialPanel.decoration;
            if (decoration != null && decoration.containsPoint(worldX, worldY)) {
                tutorialPanel.checkAutoActivate();
            }
        }
    }

    /**
     * Empty on purpose: nothing is restored when the app resumes.
     */
    @Override
    public void onReset() {

    }

    /**
     * Releases the players, the screens and the view's own objects.
     */
    @Override
    public void updateSubViews() {
        // The player query and supplies are released on every call, even when the guard below
        // returns.
        if (playerQuery != null) {
            playerQuery.deallocate();
        }
        playerQuery = null;
        PlayerSupplies.deallocate();
        if (isDisposing) {
            return;
        }
        // Set before the releases, so a call made while they run stops at the guard.
        isDisposing = true;
        if (currentScreen != null) {
            currentScreen.release();
        }
        currentScreen = null;
        if (pauseScreen != null) {
            pauseScreen.release();
        }
        pauseScreen = null;
        if (gameOverScreen != null) {
            gameOverScreen.release();
        }
        gameOverScreen = null;
        if (levelClearScreen != null) {
            levelClearScreen.release();
        }
        levelClearScreen = null;
        if (saveMeScreen != null) {
            saveMeScreen.release();
        }
        saveMeScreen = null;
        if (tutorialPanelScreen != null) {
            tutorialPanelScreen.release();
        }
        tutorialPanelScreen = null;
        if (fadeInScreen != null) {
            fadeInScreen.release();
        }
        fadeInScreen = null;
        if (secondaryScreenT != null) {
            secondaryScreenT.release();
        }
        secondaryScreenT = null;
        if (secondaryScreenV != null) {
            secondaryScreenV.release();
        }
        secondaryScreenV = null;
        if (secondaryScreenU != null) {
            secondaryScreenU.release();
        }
        secondaryScreenU = null;
        if (tutorialScreen != null) {
            tutorialScreen.release();
        }
        tutorialScreen = null;
        if (secondaryScreenX != null) {
            secondaryScreenX.release();
        }
        secondaryScreenX = null;
        if (secondaryScreenY != null) {
            secondaryScreenY.release();
        }
        secondaryScreenY = null;
        if (secondaryScreenZ != null) {
            secondaryScreenZ.release();
        }
        secondaryScreenZ = null;
        if (retainedScreenA != null) {
            retainedScreenA.release();
        }
        retainedScreenA = null;
        if (retainedScreenB != null) {
            retainedScreenB.release();
        }
        retainedScreenB = null;
        if (retainedScreenC != null) {
            retainedScreenC.release();
        }
        retainedScreenC = null;
        if (retainedScreenD != null) {
            retainedScreenD.release();
        }
        retainedScreenD = null;
        if (warningScreen != null) {
            warningScreen.release();
        }
        warningScreen = null;
        if (hudButton != null) {
            hudButton.disposeFields();
        }
        hudButton = null;
        // The field is set to null first, so the disposeFields call below never runs.
        tutorialPanel = null;
        if (tutorialPanel != null) {
            tutorialPanel.disposeFields();
        }
        if (inputTimer != null) {
            // The timer gets one last pulse before it is dropped, and inputTimer stays null
            // afterwards.
            inputTimer.pulse();
        }
        inputTimer = null;
        isDisposing = false;
    }

    /**
     * Empty on purpose: drags are handled in onPointerDragged, not here.
     */
    @Override
    public void onTouchMoved(int x, int y) {

    }

    /**
     * Ends the active touch and checks the HUD pause button.
     */
    @Override
    public void onTouchLifted(int id, int x, int y) {
        // Only the tracked touch ends gameplay input; lifts with other ids go straight to the
        // screens.
        if ((currentScreen == null || currentScreen.screenId == 421)
                && activeTouchId == id && !inputBlocked) {
            touchActive = false;

            if (!DebugFreeScroller.active) {
                ControllerManager.onTouchUp(id, x, y);
            }
            HUDManager.onTouchUp(id, x, y);
            // A pause hit shows the pause screen only when none is shown; showPauseScreen
            // does nothing otherwise.
            if (HUDManager.isPauseButtonHit(x, y)) {
                Game.playClickSound();
                showPauseScreen();
                MusicManager.resumePlayback();
            }
        }
        // A shown screen gets the release; the tutorial overlay gets it only over plain gameplay.
        if (currentScreen != null) {
            currentScreen.pointerReleased(id, x, y);
        } else if (tutorialScreen != null) {
            tutorialScreen.pointerReleased(id, x, y);
        }
    }

    /**
     * Logs the creation of an entity.
     */
    @Override
    public void onEntityCreated(Entity entity) {
        Debug.log("Entity Create Event " + entity.getEntityId());
    }

    /**
     * Renders the current screen, or the world when no screen is shown.
     */
    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float timeInSec) {
        // Reports the active player's draw order to the debug display every frame.
        if (playerQuery != null && playerQuery.getActivePlayer() != null) {
            DebugScreenDisplay.addDebugText("drawOrder", playerQuery.getActivePlayer().sortKey);
        }

        // A shown screen draws its own background in place of the world.
        if (currentScreen != null) {
            currentScreen.renderBackground(g);
        } else {
            drawWorld(g);
        }
    }

    /**
     * Renders the HUD and overlays, or the current screen when one is shown.
     */
    @Override
    public void onRender(PolygonSpriteBatch g) {
        g.setBlendFunction(770, 771);
        if (currentScreen == null) {
            // A camera object takes the place of the debug score, health bars, controllers and
            // HUD, drawing its debug view instead.
            if (cameraObject != null) {
                cameraObject.onRenderDebug(g);
            } else {
                if (Debug.debugMode) {
                    ScoreManager.render(g);
                }

                if (healthBar != null) {
                    healthBar.drawHealthBar(g);
                }
                if (secondHealthBar != null) {
                    secondHealthBar.drawHealthBar(g);
                }
                ControllerManager.drawControllers(g);
                HUDManager.renderHud(g);
            }
            // The message queue and both red effects are drawn over gameplay whether or not a
            // camera object is set.
            PolygonMap.getInstance().paintMessageQueue(g);
            redEffectFront.render(g);
            redEffectBack.render(g);
            if(boosterButton != null) {
                boosterButton.render(g);
                // The overlay is centred on the button, and its drawn height is the bitmap height
                // times overlayProgress, so a progress of 0.5 covers half the button.
                Bitmap.drawBitmap(g, overlayBitmap, boosterButton.getPosX() - overlayBitmap.getWidth() / 2.0F, boosterButton.getPosY() - overlayBitmap.getHeight() / 2.0F, 0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight() * overlayProgress, 255, 255, 255, 255, overlayBitmap.getWidth() / 2, overlayBitmap.getHeight() / 2, 0, 1, 1);
                // At 0.0015 per frame, going from 0 to 1 takes about 667 frames; the value grows
                // only while the button is locked, and only resetOverlay sets it back.
                if(boosterLocked)
                    overlayProgress += 0.0015f;
            }
        } else {
            currentScreen.render(g);
        }
        // The tutorial message overlay, ticked over play and over any screen, is drawn over them too.
        if (tutorialScreen != null) {
            tutorialScreen.render(g);
        }
        // Camera debug output and debug text are drawn last, over every screen and the tutorial
        // overlay.
        CameraController.renderDebug(g);

        drawDebugInfo(g);
    }

    /**
     * Internal: draws the map's active entities with the model batch while no screen is shown.
     */
    @Override
    public void onRender3D(ModelBatch input) {
        // While a screen is shown the map entities get no 3D draw under the
        // menus.
        if (currentScreen == null) {
            PolygonMap.getInstance().renderActiveEntities(input);
        }
    }

    /**
     * Drags the active touch.
     */
    @Override
    public void onPointerDragged(int id, int x, int y) {
        // Screens get every drag; the gameplay controls also get it when no screen or screen 421
        // is shown, and then only from the tracked touch.
        if (currentScreen != null) {
            currentScreen.pointerDragged(id, x, y);
        }
        if (currentScreen == null || currentScreen.screenId == 421) {

            if( activeTouchId == id && !inputBlocked ){

                ControllerManager.onDrag(id, x, y);
                // updateDrag runs before the start point moves; in the other order every delta
                // would be zero.
                updateDrag(x, y);
                setTouchStart(x, y);
            }

        }
    }

    /**
     * Points the camera at the named entity and forwards the message to the
     * current screen.
     */
    @Override
    public void onTextMessage(int id, String value) {
    	com.taltavik.platform.DictionaryKeyValue<String, Entity> entities = PolygonMap.entitiesByName;
    	
    	// Without a name table the message is dropped, and the shown screen does not get it
    	// either.
    	if (entities == null) {
			return;
		}
        Entity entityInstance = entities.get(value);

        // An unknown name shows an error unless remote is on; either way the shown screen still
        // receives the string.
        if (entityInstance == null) {
            if (!Game.isRemoteEnabled) {
                GameError.showError("Entity Not Found: " + value);
            }
        } else {
            CameraController.setTargetEntity(entityInstance);

        }
        if (currentScreen != null) {
            currentScreen.handleStringCommand(value);
        }
    }

    /**
     * Handles a command with its id and arguments, then forwards it to the
     * current screen.
     */
    @Override
    public void onCommand(int commandId, int id, String[] data) {

        // Shop dialog results: answer id 1 on a cash or gold dialog returns at once, skipping the
        // screen too. Otherwise the item named in data[0] is processed with 100 and a third
        // argument of 1 for cash, 0 for gold, and 2 for money or for command 2013.
        if (commandId == ShopManagerV2.DIALOG_BUY_WITH_CASH) {
            if (id == 1) {
                return;
            }
            ShopManagerV2.processItem(data[0], 100, 1);
        } else if (commandId == ShopManagerV2.DIALOG_BUY_WITH_GOLD) {
            if (id == 1) {
                return;
            }
            ShopManagerV2.processItem(data[0], 100, 0);
        } else if (commandId == ShopManagerV2.DIALOG_BUY_WITH_MONEY) {
            ShopManagerV2.processItem(data[0], 100, 2);
        } else if (commandId == 2013) {
            ShopManagerV2.processItem(data[0], 100, 2);
        } else if (currentScreen == null && commandId == 2006) {
            PlatformService.showDialog(Constants.DIALOG_QUIT, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});
        } else if (commandId == Constants.DIALOG_QUIT && id == 0) {
            Game.transitionToView(517);
            StackOfViewsEntered.clear();
        }

        // Every command that did not return early also reaches the shown screen.
        if (currentScreen != null) {
            currentScreen.handleCommand(commandId, id, data);
        }
    }

    /**
     * Logs the destruction of an entity.
     */
    @Override
    public void onEntityDestroyed(Entity entity) {
        Debug.log("Entity Destroy Event " + entity.getEntityId());

    }

    /**
     * Empty hook.
     */
    public static void placeholderHook() {

    }
}
