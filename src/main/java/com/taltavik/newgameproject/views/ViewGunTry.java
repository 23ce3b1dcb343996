/*
 * A menu view with screen type 524 that lets the player try one gun. openGunTryView stores the
 * current view's screen type and the selected item name in statics, then transitions here.
 * initViews uses the name to create the gun, arm the player with it and build a pause button.
 * Touch and key input goes first to the superclass and then to ControllerManager. Pausing opens
 * dialog 2022, and its type-1 command clears the view stack and returns to the saved view.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewGunTry extends GUIGameView {
    /**
     * This flag guards updateSubViews, so a call that re-enters it while it is already running
     * returns at once.
     */
    public boolean isUnloading;
    /**
     * This field is static. initStatics deallocates and clears it, and initViews recreates it.
     * onPointerReleased and onRender use it without a null check, so initViews must run before
     * them.
     */
    public static GUIObject pauseButton;
    /**
     * This is written by openGunTryView before the transition and read by returnToPreviousView.
     */
    public static int savedReturnViewId;
    /**
     * This is written by openGunTryView and read by initViews to create the gun and by deallocate
     * to release the item.
     */
    public static String savedGunName;
    public ViewGunTry(){
        super(524);
        isUnloading = false;
        ControllerManager.setListener(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().playerIndex);
    }

    public static void openGunTryView(){
        // The caller's screen type is captured before transitionToView changes the current view.
        savedReturnViewId = GameManager.currentView.screenType;
        savedGunName = GUIData.getSelectedItem();
        Game.transitionToView(524);
    }

    public static void initStatics(){
        if (pauseButton != null) pauseButton.deallocate();
        pauseButton = null;
    }

    @Override
    public void createScreens() {
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        defaultScreen = new GunTryScreen(2012, Constants.GUI_VIEW_INITIAL_SETTINGS.get(screenType), this);
    }

    @Override
    public void initViews() {
        super.initViews();
        HUDManager.initialize();
        Gun currentGun = GunAndMeleeItems.createGun(savedGunName);
        GunAndMeleeItems.loadBulletsFor(currentGun.weaponKey);
        // Power-up assets are loaded only for guns whose burst equals Gun.typeTwo, keyed by the
        // gun's slot, sound name and label.
        if(currentGun.burst == Gun.typeTwo){
            PlayerInventory.loadPowerUpAssets(currentGun.slot, currentGun.soundName, currentGun.label);
        }
        // The controllers are reinitialised before the listener is set again, and again before the
        // gun is added.
        ControllerManager.init(false);
        ControllerManager.setListener(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().playerIndex);
        PlayerInventory.addGun(currentGun, ViewGameplay.playerQuery.getPlayer());
        // The gun is added to the inventory first and then made the active gun.
        PlayerInventory.swapActiveGun(currentGun, ViewGameplay.playerQuery.getPlayer());
        Bitmap pause = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // The button sits at x = screenHeight / 2, with y equal to half the bitmap's height.
        pauseButton = GUIObject.createFromBitmap(111, GameManager.screenHeight / 2, pause.getHeight()/2, pause);
    }

    @Override
    public void updateScreens() {
        ControllerManager.updateControllers();
    }

    public void returnToPreviousView(){
        Game.transitionToView(savedReturnViewId);
    }

    // Shows the pause popup unless a sub view is already open
    public final void showPauseMenu() {
        // Nothing happens while any GUI sub view is open.
        if (guiSubViews.size() > 0) return;

        MusicManager.resumePlayback();
        SoundManager.pauseAll();

        PlatformService.createDialogWithOptions(2022, "PAUSED", "PAUSED GAME",
                    new String[]{"Resume", " Exit"}, new String[]{});
    }

    @Override
    public void updateSubViews(){
        if(isUnloading){return;}
        isUnloading = true;
        // The flag is cleared only after the superclass finishes.
        super.updateSubViews();
        isUnloading = false;
    }

    @Override
    public void onPointerPressed(int jindex, int x, int y) {
        super.onPointerPressed(jindex, x, y);
        ControllerManager.onTouchDown(jindex, x, y);
    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) {
        super.onKeyPressed(keyCode, controllerId);
        ControllerManager.pressButton(keyCode, controllerId);
    }

    @Override
    public void onKeyUp(int jindex, int hitJumpTime) {
        super.onKeyUp(jindex, hitJumpTime);
        ControllerManager.releaseButton(jindex, hitJumpTime);
    }

    @Override
    public void deallocate() {
        super.deallocate();
        // The saved item is released after the superclass has deallocated.
        GUIData.releaseItem(savedGunName);
    }

    @Override
    public void onUpdate() {
        // Both onUpdate and onDestroy route to showPauseMenu.
        showPauseMenu();
    }

    @Override
    public void onDestroy() {
        showPauseMenu();
    }

    @Override
    public void addSubViewDeferred(GuiSubGameView sub) {
        super.addSubViewDeferred(sub);
        MusicManager.pauseMusic();
        SoundManager.resumeAll();
    }

    @Override
    public void onPointerReleased(int index, int x, int y) {
        super.onPointerReleased(index, x, y);
        ControllerManager.onTouchUp(index, x, y);
        // The pause check runs after the controller has seen the touch-up, so releasing on the
        // button both ends the touch and pauses.
        if (pauseButton.contains(x, y))
            showPauseMenu();
    }

    @Override
    public void onCommand(int id, int type, String[] data) {
        if (id == 2022) {
            // Dialog 2022 is the pause dialog. Type 1 resets the view stack before returning, and
            // any other type leaves the view as it is.
            if (type == 1) {
                StackOfViewsEntered.reset();
                returnToPreviousView();
            }
        }
    }

    @Override
    public void onRender(PolygonSpriteBatch graphics) {
        super.onRender(graphics);
        ControllerManager.drawControllers(graphics);
        // The pause button is drawn last, after the superclass and the controllers.
        pauseButton.render(graphics);
    }

    @Override
    public void onPointerDragged(int i, int i1, int i2) {
        super.onPointerDragged(i, i1, i2);
        ControllerManager.onDrag(i, i1, i2);
    }
}
