/*
 * Shows a Spine loading animation with a percentage while the gameplay level is built, then hands
 * control back to gameplay. pause() builds the skeleton and chooses the normal or challenge idle
 * loop, and render() draws it with the progress number and, in challenge mode, the two portraits
 * and names. update() is called each frame: the first call only starts the platform loading
 * thread, and a later call runs the whole load sequence once, raising loadProgress in steps to
 * 110. Once loadProgress reaches 110, it logs a level-start event and clears the pending screen.
 * Challenge state is static, so it outlives any one instance until resetChallenge clears it.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.ScreenAbilitySelection;
import com.taltavik.newgameproject.sf2.ScreenPowerUpSelection;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenLoading extends Screen {

    public SpineSkeleton skeleton;

    public Slot playerSlot;
    public Slot player2Slot;
    public Bone bgBone;
    public Bone numberBone;
    public Bone youBone;
    public Bone opponentBone;
    /**
     * Set true by start() and false by reset(); this class does not read it.
     */
    public static boolean isPendingExit = false;
    /**
     * Milliseconds from PlatformService, taken when the load sequence begins.
     */
    public static long loadStartTime;
    /**
     * Per-instance flags that both start false and are not cleared by reset(), so an instance runs
     * its load sequence only once.
     */
    public boolean threadStarted = false;
    public boolean loadingDone;
    /**
     * Static and shared. Values above 100 (105 and 110) mark steps after the level is built:
     * render clamps the shown number to 100, and update leaves the screen once the value reaches
     * 110.
     */
    public static float loadProgress;
    public static boolean challengeMode;
    /**
     * An empty name means no opponent, and render draws the name labels only when it is non-empty.
     * An index of -1 likewise means none.
     */
    public static String opponentName = "";
    public static int opponentIndex = -1;
    /**
     * Text form of PlatformService.randomIntRange(1, 8), which becomes part of the player2
     * attachment name.
     */
    public String playerVariant;
    /**
     * Animation ids are looked up once, when the class loads.
     */
    public static final int idleAnim = PlatformService.getAnimationId("idle");
    public static final int idleChallengeAnim = PlatformService.getAnimationId("idle_challenge");

    public ScreenLoading(int name, GameView gameView) {
        super(name, gameView, "screenLoading");
    }

    /**
     * pause() reads challengeMode when the skeleton is built, so this must be called before
     * pause() for the challenge layout and slots to be set up.
     */
    public static void setOpponent(String pName, int pIndex) {
        opponentName = pName;
        challengeMode = true;
        opponentIndex = pIndex;
    }

    /**
     * Restores the no-opponent defaults that render and the analytics event test against.
     */
    public static void resetChallenge() {
        opponentName = "";
        challengeMode = false;
        opponentIndex = -1;
    }

    public static int getOpponentIndex() {
        return opponentIndex;
    }

    public static boolean isChallengeMode() {
        return challengeMode;
    }

    public static void initStatics() {
    }

    /**
     * Builds the effect pools and resources that gameplay draws from. It runs during the load
     * sequence after the booster config is loaded and before the gameplay screens are created.
     */
    public static void preloadEffects() {
        BulletTrailPool.load();
        lightningBoltPool.initialize();
        VFX.createPool();
        SpriteVFX.loadResources();
        AdditiveVFX.createPool();
        // Trails (Trail.create draws from Trail.pool, which nothing filled) and their frames.
        BitmapCacher.loadTrails();
        Trail.pool = new ObjectPool();
        Trail.pool.createPool(Trail.class, 8);
        SpriteVFX.loadFrames(Utility.normalizePath("Images/Sprites/sideConfetti/1"));
    }

    /**
     * The int is stored into the static float, so the percentage is shared by every instance.
     */
    public void setProgress(int percent) {
        loadProgress = percent;
    }

    @Override
    public void onCommandValue(int cVal) {

    }

    @Override
    public void onRender(PolygonSpriteBatch g) {


    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // The skeleton is drawn only after pause() has built it.
        if (skeleton != null) {
            // Scales the background by the visible height over 1280. For example, an offset of 40
            // gives (1280 - 80) / 1280 = 0.9375.
            bgBone.setScaleY((1280.0F - GameManager.viewOffsetX * 2.0F) / 1280.0F);
            skeleton.update();
            SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
        }
        // The cast truncates, and the minimum keeps the post-load steps from showing: at 110 the
        // screen shows "100%", and at 37.9 it would show "37%".
        String progressText = (int) Math.min(loadProgress, 100.0F) + "%";
        drawText(g, progressText, numberBone, Game.whiteFont, numberBone.getScaleX(), 255, 255, 255);
        // Both slots are looked up only in challenge mode, and the attachments are set again on
        // every frame. With variant 3, player2 shows "player/p3", and player shows "player/"
        // followed by the selected character's name in lowercase.
        if (playerSlot != null && player2Slot != null) {
            skeleton.skeleton.setAttachment("player2", "player/p" + playerVariant);
            skeleton.skeleton.setAttachment("player", "player/" + PlayerProfile.getSelectedCharacter().toLowerCase());
        }
        // The opponent's name and "You" appear only when setOpponent has supplied a name.
        if (!opponentName.equals("")) {
            drawText(g, "" + opponentName, opponentBone, Game.whiteFont, opponentBone.getScaleX(), 255, 255, 255);
            drawText(g, "You", youBone, Game.whiteFont, youBone.getScaleX(), 255, 255, 255);
        }
    }

    @Override
    public void reset() {
        // Disposes the skeleton and selector first, then clears the exit flag.
        release();
        isPendingExit = false;
    }

    @Override
    public void pause() {
        // Bitmap packing is turned off before the skeleton's images load. Any exception is printed
        // and swallowed, so bones and slots from an earlier build may stay in place.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            loadProgress = 0;
            skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\LoadingScreen", 0.95f));
            bgBone = skeleton.skeleton.findBone("bg");
            numberBone = skeleton.skeleton.findBone("number");

            if (challengeMode) {
                // The challenge loop needs the two portrait slots and the name bones, which are
                // found only on this branch.
                skeleton.setLooping(idleChallengeAnim, true);

                playerSlot = skeleton.skeleton.findSlot("player");
                player2Slot = skeleton.skeleton.findSlot("player2");
                opponentBone = skeleton.skeleton.findBone("opponent");
                youBone = skeleton.skeleton.findBone("you");

                playerVariant = PlatformService.randomIntRange(1, 8) + "";
            } else {
                skeleton.setLooping(idleAnim, true);
            }

            // Centres the skeleton on the screen, for example at (640, 360) on a 1280x720 screen.
            skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onTouchPressed(int x, int y, int pointer) {

    }

    @Override
    public void onTouchReleased(int x, int y, int pointer) {

    }

    @Override
    public void onTextInput(String text) {

    }

    @Override
    public void update() {

        try {


            // the first call only starts the loading thread, loading happens on the following calls
            if (!threadStarted) {
                Debug.log("loading screen startLoadingThread");
                PlatformService.startLoading();

                threadStarted = true;
                return;

            }

            // loadingDone guards the sequence so that it runs in a single update call, however
            // many frames follow.
            if (!loadingDone) {
                // A level whose asset bundle is not yet on the phone is not read: the download view (999) that
                // ensureBundleLoaded opens for it downloads it and loads the level again.
                if (AssetsBundleManager.isMissing(LevelInfo.getLevelMapPath(LevelInfo.getCurrentLevel()))) {
                    loadingDone = true;
                    PlatformService.stopLoadingThread();
                    return;
                }

                // Clears state left by a previous play before the level is built: confetti, score,
                // custom bullets and camera rotation.
                ConfettiGenerator.getInstance().setActive(false);
                Bitmap.setPacking(Bitmap.Packing.NONE);
                PlayerDataManager.resetScore();
                if (CustomBulletManager.instance != null) CustomBulletManager.instance.reset();
                GameManager.camera.setRotation(0.0f);

                loadStartTime = PlatformService.getCurrentTimeMillis();

                setProgress(0);

                Debug.log("Init Controller");
                ControllerManager.init(true);

                Debug.log("Loading loadConfigFiles");
                PlayerSupplies.initialize();
                // Config files, supply data and bullet spawners load before the 25% mark.
                ViewGameplay.startTween(1.0f, 1, 0);
                ViewGameplay.loadConfigs();
                BulletSpawnerPowerUpVariants.loadSpawners();
                setProgress(25);


                Debug.log("Loading loadGeneralBitmaps");
                BitmapCacher.loadBoosterConfig();
                preloadEffects();

                Debug.log("Loading loadViewGamePlayScreens");
                // Creates new pause, result, selection and tutorial screens on every load,
                // replacing the ones held by ViewGameplay.
                createGameplayScreens();
                setProgress(35);


                SoundManager.loadMenuSounds();
                SoundManager.loadBulletHitSound();

                SoundManager.loadExplosionSounds();
                setProgress(40);

                Debug.log("Loading initializePolygonMap");

                HUDManager.initialize();
                setProgress(50);

                // Building the level map takes the progress from 50 to 90.
                ViewGameplay.loadLevelMap();
                setProgress(90);

                // Each player registered in ViewGameplay.playerQuery at this point gets supplies
                // and the respawn inventory hook.
                Iterator<Player> playersIterator = ViewGameplay.playerQuery.getPlayers().iterator();
                while (playersIterator.hasNext()) {
                    Player player = playersIterator.next();
                    PlayerSupplies.addPlayer(player);
                    PlayerInventory.onPlayerRespawn(player);
                }
                ViewGameplay.activateCheckpoint();
                setProgress(100);
                // The map reload is told whether a checkpoint is active.
                CameraController.reloadMap(ViewGameplay.checkpointInfo != null);

                // Controller input is routed to the main player, using that player's index.
                ControllerManager.setListener(ViewGameplay.playerQuery.getMainPlayer(), ViewGameplay.playerQuery.getMainPlayer().playerIndex);

                ViewGameplay.playerManager = new PlayerManager();
                ScoreManager.reset();
                Respawner.reinitialize();
                InputToGameMapper.setActive(false);
                // Goes past 100 so the remaining steps still advance progress while the display
                // stays at 100%.
                setProgress(105);
                loadingDone = true;
                if (GameGDX.isFocused) ControllerManager.rebuildControllers();
                AbilityManager.applyActiveAbilities();

                // The loading thread is stopped before progress reaches 110, so it has stopped by
                // the time the exit check runs.
                PlatformService.stopLoadingThread();
                setProgress(110);
            }
        } catch (Exception e) {
            // The loading thread is stopped here only when this code is running on that thread, or
            // when no loading thread is recorded.
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            e.printStackTrace();
            if (GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.stopLoadingThread();
                }
            } else
                PlatformService.stopLoadingThread();
            // A failed load is not run again, and the return skips the exit check, so it never
            // leaves this screen.
            loadingDone = true;
            return;
        }
        // This check follows the load in the same call, so the screen exits on the frame the
        // sequence finishes.
        if (loadProgress >= 110) {
            Bitmap.setPacking(Bitmap.Packing.NONE);
            sendLevelStartEvent();
            ViewGameplay.setPendingScreen(null);
        }
    }

    /**
     * Sends a Level_Start analytics event with the wallet balance for currency 1, the level id,
     * the highest level index, three rank keys and the challenge flag. Any exception is logged and
     * ignored, so a failed event does not stop the exit.
     */
    public final void sendLevelStartEvent() {
        try {
            DictionaryKeyValue details = new DictionaryKeyValue();
            details.put("lives", "NA");
            details.put("currency", PlayerWallet.getBalance(1) + "");
            details.put("level", LevelInfo.getCurrentLevel().getId() + "");
            details.put("unlockedLevel", LevelInfo.getMaxLevelIndex());
            details.put("selectedUpgrade1", LevelInfo.getRankKey(1));
            details.put("selectedUpgrade2", LevelInfo.getRankKey(2));
            details.put("selectedUpgrade3", LevelInfo.getRankKey(3));
            details.put("isChallengeMode", isChallengeMode());
            AnalyticsManager.logEvent("Level_Start", details, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void onCommand(int command, int subCommand, String[] value) {

    }

    @Override
    public void onKey(int key) {

    }


    /**
     * The numeric ids passed here are screen ids given to the constructors.
     */
    public final void createGameplayScreens() {
        // ScreenPause's constructor builds its skeleton and ability buttons at once, so the
        // abilities active at this point are the ones it shows.
        ViewGameplay.pauseScreen = new ScreenPause(401, gameView);
        ViewGameplay.levelClearScreen = new ScreenLevelClear(404, gameView);
        ViewGameplay.saveMeScreen = new ScreenSaveME(418, gameView);
        ViewGameplay.gameOverScreen = new ScreenGameOver(405, gameView);
        ViewGameplay.warningScreen = new ScreenWarning(421, gameView);
        ViewGameplay.powerUpSelectionScreen = new ScreenPowerUpSelection(423, gameView);
        ViewGameplay.abilitySelectionScreen = new ScreenAbilitySelection(434, gameView);
        // The tutorial panel's screen (TutorialPanel, HelpText) and the message overlay ticked over play (TutorialMessage):
        // its popup is the tutorial panel's skeleton, one panel height (400) above the panel screen's own at the centre, its text at its heading.
        ViewGameplay.tutorialPanelScreen = new ScreenTutorial();
        ScreenTutorialMessage message = new ScreenTutorialMessage();
        BitmapCacher.loadTutorialPanel();
        message.popUpSkeleton = new SpineSkeleton(null, BitmapCacher.tutorialPanelSkeleton);
        message.anchor = message.popUpSkeleton.skeleton.findBone("headingBone");
        // The panel is centred horizontally, and its y is 400 less than the screen centre: on a
        // 1280x720 screen that gives (640, -40).
        message.panelX = GameManager.screenWidth / 2;
        message.panelY = GameManager.screenHeight / 2 - 400;
        ViewGameplay.tutorialScreen = message;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resume() {
    }

    @Override
    public void start() {
        isPendingExit = true;
    }

    /**
     * Guards release() against being re-entered while a dispose is in progress.
     */
    public boolean isDisposing = false;

    @Override
    public void release() {
        if (isDisposing) return;
        isDisposing = true;
        // Only the skeleton and selector are disposed, and the skeleton field keeps its reference.
        if (skeleton != null) skeleton.dispose();
        if (buttonSelector != null) buttonSelector.dispose();
        buttonSelector = null;
        isDisposing = false;
    }

    /**
     * Centres the text on the bone's world position at the given scale. With a text 80 wide and a
     * scale of 0.5, x is the bone's x minus 20. Alpha is always 255.
     */
    public final void drawText(PolygonSpriteBatch g, String text, Bone bone, GameFont font, float drawScale, int r, int b, int g1) {

        float xPos = bone.getWorldX() - ((font.measureWidth(text) / 2f) * drawScale);
        float yPos = bone.getWorldY() - ((font.getLineHeight() / 2f) * drawScale);

        font.drawTextScaled(text, g, xPos, yPos, r, b, g1, 255, drawScale);

    }


    @Override
    public void onKeyDown(int keyCode, int x, int y) {

    }
}
