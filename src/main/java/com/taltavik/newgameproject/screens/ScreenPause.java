/*
 * Runs the pause overlay over a running level: it draws the world, a dim rectangle, a Spine menu
 * with sound, music and vibration toggles, the mission name and a button for each active ability.
 * A tap or the confirm key reaches onKeyDown, which finds the box hit through CollisionSpine,
 * records pendingAction and plays the matching animation. Animation events come back through
 * handleEvent, which flips settings, starts the countdown or sets exitReady. Once exitReady is
 * set, update calls handlePendingAction each frame instead of animating. The constructor calls
 * pause(), so the skeleton, collision boxes and ability buttons exist before start().
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScreenPauseRestart;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.HomePopUp;
import com.taltavik.newgameproject.sf2.tabbedViews.AbilityButton;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.platform.inputmapping.UserToInputMapper;

public class ScreenPause extends Screen {
    public HomePopUp homePopUp;
    public Slot popupSlot;
    public Attachment panelA;
    public Attachment panelB;
    public boolean isClosing;
    public CollisionSpine collisionSpine;
    public boolean isRunning;
    public boolean inputLocked;

    /**
     * Static state shared by every pause screen: resetStatics clears these three fields, and
     * releaseStatics also releases the held gun and the restart screen.
     */
    public static String pendingCommand = null;
    public static boolean resumePending = false;
    public static Gun heldGun;
    public Bone cachedBone;
    public SpineSkeleton skeleton;
    /**
     * Action codes: 2 resume, 3 restart, 1 quit, 6 from command 2006, 0 none, and -999 set when a
     * command is cancelled. handlePendingAction acts only on 1, 2, 3 and 6.
     */
    public int pendingAction;
    /**
     * Set by the QUIT event. It is cleared only on the quit branch that opens the home popup.
     */
    public boolean exitReady;
    public static ScreenPauseRestart restartScreen;
    public boolean isResuming;
    public boolean isDisposing = false;

    public Bone buttonBone, selectorBone;
    public ArrayList<Bone> abilityBones;
    public ArrayList<AbilityButton> abilityButtons;

    public ScreenPause(int name, GameView gameView) {
        super(name, gameView, "ScreenPause");
        pause();

    }

    /**
     * Releases the held gun and restart screen before dropping the references, so a later call
     * finds nulls and does nothing.
     */
    public static void releaseStatics() {
        if (heldGun != null) heldGun.release();
        heldGun = null;
        if (restartScreen != null) restartScreen.release();
        restartScreen = null;
    }

    public static void resetStatics() {

        pendingCommand = null;
        resumePending = false;
        heldGun = null;
    }

    /**
     * Drops the bone and attachment references, releases the collision boxes and disposes the
     * skeleton. The ability buttons and homePopUp are left as they are.
     */
    @Override
    public void release() {
        if (isDisposing) return;
        isDisposing = true;
        cachedBone = null;
        popupSlot = null;
        panelA = null;
        panelB = null;
        if(collisionSpine!=null) collisionSpine.release();
        collisionSpine = null;
        buttonBone = null;
        selectorBone = null;
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        super.release();
        isDisposing = false;
    }

    @Override
    public void pause() {
        // The pause screen images are cached before a skeleton is built from the cached skeleton
        // data.
        BitmapCacher.loadPauseScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.pauseScreenSkeleton);
        collisionSpine = new CollisionSpine(skeleton.skeleton);
        abilityBones = new ArrayList<>();

        abilityButtons = new ArrayList<>();

        // Looks up the twelve bones ability1 to ability12, one for each possible button slot.
        for (int i = 0; i < 12; i++) {
            Bone bone = skeleton.skeleton.findBone("ability" + (i + 1));
            abilityBones.add(bone);
        }

        ArrayList<AbilityInfo> abilities = AbilityManager.getActiveAbilities();

        // At most 12 buttons are made. Ability i sits on bone i, so abilities past the twelfth are
        // not shown.
        for (int i = 0, j = 0; i < abilities.size() && j < 12; i++, j++) {
            AbilityButton abilityButton = new AbilityButton(abilities.get(i), abilityBones.get(i), true);
            abilityButtons.add(abilityButton);
        }

        // The popup keeps this screen so that it can call back, for example to onPopUpClosed.
        homePopUp = new HomePopUp(this);
    }

    /**
     * The home popup was cancelled: the chosen action is dropped and the menu idles again.
     */
    public void onPopUpClosed() {
        // Clearing the action keeps handlePendingAction from acting on the cancelled choice.
        pendingAction = 0;
        playIdleAnim();
    }

    public void setupExtras() {

    }


    public static int getDefaultLevelIndex() {

        return 0;
    }


    @Override
    public void render(PolygonSpriteBatch g) {
        // Alpha 100 is used as the dim level. The rectangle overshoots the screen by 20% on each
        // side.
        Bitmap.drawRegion(g, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
        GameFont font =Game.yellowFont;
        float drawScale = 1;
        // Only the word "Mission" in the level name is replaced by its localized form.
        String text=LevelInfo.getCurrentLevel().getName().replace("Mission", LocalizationManager.localize("Mission"));
        Bone bone=skeleton.skeleton.findBone("missionName");
        // The mission name is centred on the missionName bone at scale 1.
        font.drawStringScaled(g, text, bone.getWorldX() - ((font.measureWidth(text) / 2f) * drawScale), bone.getWorldY() - ((font.getLineHeight() / 2f) * drawScale), drawScale);
        // ability buttons are hidden while the countdown plays
        if(skeleton.animation!=Constants.pauseAnimConstants.COUNTDOWN) {
            for (int i = 0; i < abilityButtons.size(); i++) {
                AbilityButton ab = abilityButtons.get(i);
                ab.render(g);
            }
        }
        // The popup and selector are drawn last, so they sit over the menu and the ability
        // buttons.
        if (homePopUp != null) homePopUp.render(g);
        if (buttonSelector != null) buttonSelector.render(g);
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
        // Draws the game world beneath the overlay.
        ViewGameplay.getInstance().drawWorld(g);
    }

    public static void clearCache() {

    }

    @Override
    public void start() {
        // ENTER is played once; the one-shot animations here pass 1 and the idle animations pass
        // -1.
        skeleton.setAnimation(Constants.pauseAnimConstants.ENTER,1);
        // Stays true while paused. reset(), the quit action and action 6 set it false again.
        Game.isLoadingAssets = true;
        // Menus take the keys while paused (returnToGameplay gives them back), and the d-pad moves
        // between the buttons' boxes.
        InputToGameMapper.setEnabled(true);
        buttonSelector = new ButtonSelector();
        // The selector's buttons come from the skeleton's collision boxes as they are at start().
        buttonSelector.addSpineButtons(collisionSpine, true);
    }

    @Override
    public void reset() {
        // Clears the per-visit flags so the next pause starts without a pending resume or close.
        Game.isLoadingAssets = false;
        isClosing = false;
        isRunning = false;
        resumePending = false;
    }

    @Override
    public void onTouchPressed(int p_x, int p_y, int pointer) {

    }

    @Override
    public void onTouchReleased(int p_x, int p_y, int pointer) {

    }

    @Override
    public void onTextInput(String text) {

    }

    @Override
    public void resume() {
        // Does nothing while the popup is open or the countdown plays, so a repeated resume does
        // not restart the countdown. Otherwise it sets the same state as a tap on resume_box.
        if (homePopUp.isVisible()) return;
        if (skeleton.animation != PlatformService.getAnimationId("countdown")) {
            isRunning = false;
            inputLocked = false;
            isResuming = false;
            pendingAction = 2;
            skeleton.setAnimation(Constants.pauseAnimConstants.RESUME, 1);
        }
    }

    @Override
    public void update() {

        // Once exitReady is set, the menu stops animating and the pending action is handled on
        // every frame.
        if (exitReady) {
            handlePendingAction();
            return;
        }
        // The skeleton is recentred on every frame.
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        // The collision boxes are taken from the skeleton before this frame's update.
        collisionSpine.updateFromSprite();
        skeleton.update();


        // The toggles are refreshed every frame, so changes made elsewhere still show.
        refreshSoundToggle();
        refreshMusicToggle();
        setupExtras();
        refreshVibrationToggle();

        if (homePopUp != null) homePopUp.refresh();
        // Ability buttons are moved to follow their bones as the skeleton animates.
        for (int i = 0; i < abilityButtons.size(); i++) {
            AbilityButton ab = abilityButtons.get(i);
            ab.updatePosition();
        }

    }

    /**
     * Runs on every frame while exitReady is set, so its branch repeats until the state changes.
     */
    public final void handlePendingAction() {
        if (pendingAction == 2) {
            returnToGameplay();
        } else if (pendingAction == 3) {
            // With active abilities and the popup closed, the player is asked to confirm through
            // the popup first.
            if (AbilityManager.getActiveAbilities().size() > 0 && !homePopUp.isVisible()) {
                homePopUp.open(HomePopUp.types.restart);
            } else {
                // Lives at zero are restored before the restart.
                if (PlayerProfile.getLives() <= 0) PlayerProfile.resetLives();
                ViewGameplay.checkpointInfo = null;
                ViewGameplay.restartLevel(false);
                if (!PlayerProfile.isSaved) PlayerProfile.save();
            }
        }  else if (pendingAction == 1) {
            ViewGameplay.checkpointInfo = null;
            Game.isLoadingAssets = false;
            if (AbilityManager.getActiveAbilities().size() > 0 && !homePopUp.isVisible()) {
                // exitReady and pendingAction are cleared before the popup opens, so it opens only
                // once.
                exitReady = false;
                pendingAction = 0;
                homePopUp.open(HomePopUp.types.quit);
            } else {
                if (PlayerProfile.getLives() <= 0) PlayerProfile.resetLives();
                Game.enableTabs();
                // Leaves for the home view with tabs enabled, then disposes the custom bullets.
                Game.transitionToView(StackOfViewsEntered.HOME_VIEW);
                CustomBulletManager.getInstance().dispose();
            }
        } else if (pendingAction == 6) {
            Game.isLoadingAssets = false;
            // Switches to view 517 and empties the stack of entered views.
            Game.transitionToView(517);
            StackOfViewsEntered.clear();
        }
    }

    /**
     * Leaves the pause overlay and returns to gameplay by clearing the pending screen.
     */
    public static void returnToGameplay() {
        // Static, so it can be called without an instance. It turns input mapping off, clears the
        // pending screen, resets all controllers, then resumes sounds and music.
        InputToGameMapper.setActive(false);
        ViewGameplay.setPendingScreen(null);
        ControllerManager.resetAllControllers();
        Debug.log("--------------------on exit Anim complete");
        SoundManager.resumeAll();
        MusicManager.resumePlayback();
    }

    @Override
    public void onCommandValue(int cVal) {
        // The d-pad moves the selection, and the confirm key acts like a tap at the centre of the
        // selected button.
        if (buttonSelector != null) {
            buttonSelector.handleNavigation(cVal);
            if (cVal == MenuLootCrateButtonManager.CONFIRM_KEY && buttonSelector.getSelectedButton() != null)
                onKeyDown(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
        }
    }

    @Override
    public void deallocate() {
        // The restart screen is deallocated before this screen's own fields.
        if (restartScreen != null) restartScreen.deallocate();
        Deallocator.deallocateFields(this, null, false);
    }

    @Override
    public void onCommand(int command, int subCommand, String[] value) {

        // Command 2006 sets action 6 and plays EXIT. Commands 1 and 3 with subCommand 0 play EXIT
        // without changing pendingAction; any other subCommand sets -999 and returns to idle.
        if (command == 2006) {
            pendingAction = 6;
            skeleton.setAnimation(Constants.pauseAnimConstants.EXIT,1);
        } else if (command == 1) {

            if (subCommand == 0) {
                 skeleton.setAnimation(Constants.pauseAnimConstants.EXIT,1);
            } else {
                pendingAction = -999;
                playIdleAnim();
            }
        } else if (command == 3) {
            if (subCommand == 0) {
                // Sets the level index to getDefaultLevelIndex(), which is 0, when a level is
                // current or the current game mode is enabled.
                if (LevelInfo.getCurrentLevel() != null || LevelInfo.currentGameMode.enabled)
                    PlayerProfile.setCurrentLevelIndex(getDefaultLevelIndex());
                 skeleton.setAnimation(Constants.pauseAnimConstants.EXIT,1);
            } else {
                pendingAction = -999;
                playIdleAnim();
            }
        } else if (command == 4) {
            if (subCommand == 0) {
                // Buys the in-game primary gadget, passing 100 and 0. When isClaimable reports
                // true, a dialog showing the allowed maximum appears instead.
                if (!InformationCenter.isClaimable(StoreConstants.Gadgets.PRIMARY))
                    ShopManagerV2.buyItem(StoreConstants.Gadgets.PRIMARY + "InGame", 100, 0);
                else
                    PlatformService.showMessageDialog("Sorry.", "Maximum " + InformationCenter.getValue(StoreConstants.Gadgets.PRIMARY + "InGame") + " " + InformationCenter.getPluralName(StoreConstants.Gadgets.PRIMARY + "InGame") + " allowed.");
            }
        } else if (command == 5) {
            if (subCommand == 0) {
                // Buys the secondary gadget, passing 100 and 1.
                ShopManagerV2.buyItem(StoreConstants.Gadgets.SECONDARY, 100, 1);
            }
        }
    }

    public void refreshMusicToggle() {

        // Swaps the attachment in the music slot to match the stored setting.
        if (PlayerProfile.isMusicEnabled())
            skeleton.skeleton.setAttachment("music", "MUSIC");
        else
            skeleton.skeleton.setAttachment("music", "MUSIC_off");
    }

    public void playIdleAnim() {
        skeleton.setAnimation(Constants.pauseAnimConstants.IDLE,-1);
    }

    public final void playToggleIdleAnim() {
        skeleton.setAnimation(Constants.pauseAnimConstants.TOGGLE_IDLE,-1);
    }

    public void refreshSoundToggle() {

        if (PlayerProfile.isSoundEnabled()) {
            skeleton.skeleton.setAttachment("sound", "SOUND");
        } else {
            skeleton.skeleton.setAttachment("sound", "SOUND_off");
        }
    }
    public void refreshVibrationToggle() {
        if(PlayerProfile.vibrationEnabled) {
           skeleton.skeleton.setAttachment("vibration", "VIBRATION");
        } else {
            skeleton.skeleton.setAttachment("vibration", "VIBRATION_off");
        }
    }

    @Override
    public void onKey(int key) {

        // The back key is ignored here.
        if (key == UserToInputMapper.backKey) return;
        if (buttonSelector != null) {
            buttonSelector.handleKeyAction(key);
            if (key == MenuLootCrateButtonManager.CONFIRM_KEY && buttonSelector.getSelectedButton() != null)
                onTouchReleased(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
        }

    }

    @Override
    public void handleEventPair(int eA, int sA) {

    }
    @Override
    public void onKeyDown(int keyCode, int x, int y) {
        // The home popup takes the tap first, and when it handles the tap, no menu box is tested.
        if(homePopUp.handleTap(x,y)) {
            return;
        }
        // The name of the collision box under the point selects the action. The three action boxes
        // clear the run, lock and resume flags before recording their action.
        String attachmentName = collisionSpine.getAttachmentNameAt(x,y);
        if(attachmentName.equals("resume_box")) {
            isRunning = false;
            inputLocked=false;
            isResuming=false;
            pendingAction=2;
            skeleton.setAnimation(Constants.pauseAnimConstants.RESUME,1);
        }else if(attachmentName.equals("restart_box")) {
            isRunning = false;
            inputLocked=false;
            isResuming=false;
            pendingAction=3;
            skeleton.setAnimation(Constants.pauseAnimConstants.RESTART,1);
        }else if(attachmentName.equals("exit_box")) {
            isRunning = false;
            inputLocked=false;
            isResuming=false;
            pendingAction=1;
            skeleton.setAnimation(Constants.pauseAnimConstants.QUIT,1);
        }else if(attachmentName.equals("sound_box")) {
            // The toggles only pick an animation from the current setting; handleEvent flips the
            // setting when that animation's event arrives.
            if(PlayerProfile.isSoundEnabled()) skeleton.setAnimation(Constants.pauseAnimConstants.SOUND_OFF,1); else skeleton.setAnimation(Constants.pauseAnimConstants.SOUND_ON,1);
        }else if(attachmentName.equals("music_box")) {
            if(PlayerProfile.isMusicEnabled()) skeleton.setAnimation(Constants.pauseAnimConstants.MUSIC_OFF,1); else skeleton.setAnimation(Constants.pauseAnimConstants.MUSIC_ON,1);
        }else if(attachmentName.equals("vibration_box")) {
            if(PlayerProfile.vibrationEnabled) skeleton.setAnimation(Constants.pauseAnimConstants.VIBRATION_OFF,1); else skeleton.setAnimation(Constants.pauseAnimConstants.VIBRATION_ON,1);
        }

    }

    @Override
    public void handleEvent(int eV) {
        // Events arrive from the skeleton's animations and are matched against the same constants
        // used to start them.
        if(eV==Constants.pauseAnimConstants.RESUME) {
            // The countdown plays once, and its COUNTDOWN event is what finally calls returnToGameplay.
            skeleton.setLooping(PlatformService.getAnimationId("countdown"),false);
        }else if(eV==Constants.pauseAnimConstants.QUIT) {
            // Quitting waits for this event: setting exitReady makes update run
            // handlePendingAction with action 1.
            exitReady = true;
        }
        else if(eV==Constants.pauseAnimConstants.COUNTDOWN) {
            returnToGameplay();
        }
        else if(eV==Constants.pauseAnimConstants.RESTART) {
            // Does the same as handlePendingAction's restart branch, but also disposes the custom
            // bullets and does not save the profile.
            if (AbilityManager.getActiveAbilities().size() > 0 && !homePopUp.isVisible()) {
                homePopUp.open(HomePopUp.types.restart);
            } else {
                if (PlayerProfile.getLives() <= 0) PlayerProfile.resetLives();
                ViewGameplay.checkpointInfo = null;
                ViewGameplay.restartLevel(false);
                CustomBulletManager.getInstance().dispose();
            }
        }

      else if(eV==Constants.pauseAnimConstants.MUSIC_OFF || eV==Constants.pauseAnimConstants.MUSIC_ON) {
            // Each toggle flips its stored setting, refreshes its attachment and returns to the
            // toggle idle loop. The music and sound toggles also stop whatever is playing.
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled());
            refreshMusicToggle();
            MusicManager.stopMusic();
            playToggleIdleAnim();
        } else if(eV==Constants.pauseAnimConstants.SOUND_OFF || eV==Constants.pauseAnimConstants.SOUND_ON) {
            PlayerProfile.setSoundEnabled(!PlayerProfile.isSoundEnabled());
            refreshSoundToggle();
            SoundManager.stopAll();
            playToggleIdleAnim();
        }
        else if(eV==Constants.pauseAnimConstants.VIBRATION_OFF || eV==Constants.pauseAnimConstants.VIBRATION_ON) {
            PlayerProfile.setVibrationEnabled(!PlayerProfile.vibrationEnabled);
            refreshVibrationToggle();
            playToggleIdleAnim();
        }
    }


}
