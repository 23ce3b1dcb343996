/*
 * Base for menu views. The constructor resets audio, effect pools and assets, has the subclass
 * build its screens through createScreens, then shows the default screen through initViews. Calls
 * to onShow build controller navigation from the map's buttons and move focus when tracked buttons
 * come onto or leave the screen, then update the selector, the current screen and the subclass
 * screens. Pointer and key input goes first to the static tutorial when one exists, then to the
 * button selector, then to the current screen. Static dialog screens are shared by every instance
 * and freed by initStatics, while updateSubViews tears down the per-instance screens.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntitySelector;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Music;
import com.taltavik.platform.Storage;

public abstract class GUIGameView extends GameView {
    public static CurrencyConvertorScreen currencyConvertorScreen;
    public static GuiScreenStarterPack starterPack;
    /**
     * Set when a held pointer moves more than 5 pixels in x from touchStartX, and cleared on every
     * press and release; being static, it is shared by all instances.
     */
    public static boolean dragged = false;
    public static ScreenRankUp rankUpScreen = null;
    /**
     * Re-entry guard for updateSubViews, so a nested call during teardown returns at once.
     */
    public boolean disposing = false;
    public static GuiScreenControllerSelect controllerSelectScreen = null;
    public int touchStartX;
    public GuiScreens currentScreen;
    public GuiScreens defaultScreen;
    public ScrollingButtonManager scrollManager;
    public ButtonAction[] pendingActions;
    public GuiScreens overlayScreens;
    public String currentMenuName;
    public ButtonSelector buttonSelector;
    /**
     * Parallel to secondaryStates: index i of the states list records whether button i was on
     * screen at the previous onShow.
     */
    public ArrayList<SelectableButton> secondaryButtons = new ArrayList();
    public ArrayList<Boolean> secondaryStates = new ArrayList();
    public ArrayList<SelectableButton> primaryButtons = new ArrayList();
    public ArrayList<Boolean> primaryStates = new ArrayList();
    /**
     * Selection saved when a primary button appears, so focus can go back to it when that button
     * leaves the screen.
     */
    public SelectableButton lastSelectedButton;

    /**
     * Names read once, at the first onShow, to drop buttons from the selector.
     */
    public ArrayList<String> unselectableButtonNames = new ArrayList();

    /**
     * Resolved to buttons once, at the first onShow and only when no tutorial exists; names with
     * no matching button are skipped.
     */
    public ArrayList<String> secondaryButtonNames = new ArrayList();
    public ArrayList<String> primaryButtonNames = new ArrayList();
    public String selectedButtonName;
    public boolean buttonsInitialized;
    public DailyPackDisplay dailyPackDisplay;
    /**
     * While non-null, takes every pointer event, limits which keys reach the selector, hides the
     * current screen's key handling and is drawn over the view.
     */
    public static GameTutorial tutorial;

    /**
     * Order matters: createScreens must assign defaultScreen before initViews, because initScreens
     * calls defaultScreen.initialize().
     */
    public GUIGameView(int screenType) {
        ListsToDisposeLists.setEnabledLegacy(true);
        Bitmap.resetDefaultPacking();

        this.screenType = screenType;
        ViewGameplay.loadConfigs();

        buttonSelector = new ButtonSelector();

        // Gameplay screen types and type 524 also get a full sound reset and fresh effect pools.
        if (Constants.isGameView(screenType) || screenType == 524) {

            SoundManager.onReset();
            SoundManager.onPause();
            SoundManager.onResume();
            SoundManager.onInit();
            SoundManager.loadBulletHitSound();
            BitmapCacher.loadDroneAssets();

            PlayerInventory.clearGadgets();
            VFX.createPool();
            AdditiveVFX.createPool();
            FireVFX.createPool();
        }

        BitmapCacher.loadDroneAssets();

        LevelInfo.clearCurrentLevel();
        createScreens();
        LevelInfo.selectGameMode(1001);

        CameraController.initialize();
        // The camera follows an entity for every screen type except 524.
        CameraController.useEntityTarget = screenType != 524;
        initViews();
        SoundManager.loadMenuSounds();
        BitmapCacher.loadNoAdsBitmap();
        PolygonMap.cameraOffset = new Point(-2713, -737, 0);
        DebugEntitySelector.getInstance().setSelection("");

        // These two screens are built once and reused by later instances until resetStatics or
        // initStatics clears the references.
        if (rankUpScreen == null) {
            rankUpScreen = new ScreenRankUp(2010, null, this);
        }
        if(controllerSelectScreen == null) {

            controllerSelectScreen = new GuiScreenControllerSelect(1001, null, this);
        }

        // A non-empty stored rankRewardsPending string replaces the default screen with the
        // rank-up screen as currentScreen.
        if(!Storage.getString("rankRewardsPending", "").equals(""))
        {
            setScreen(rankUpScreen);
        }

        Music music = MusicManager.music;
        // Music is switched and faded in only when nothing is playing or another track is loaded,
        // so returning to the menu does not restart the menu track.
        if (music == null || (music != null && !music.getPath().equals("audio/music/menuMusic/menuMusic.ogg"))) {
            MusicManager.switchMode(1);
            MusicManager.queueFadeIn();
        }
        currencyConvertorScreen = new CurrencyConvertorScreen(2009, null, this);


    }
    /**
     * Only clears the references; unlike initStatics, it does not dispose the screens.
     */
    public static void resetStatics(){
        dragged = false;
        rankUpScreen = null;
        controllerSelectScreen = null;
    }

    @Override
    public void onRender3D(ModelBatch event) {
    }
    /**
     * Disposes each static screen that exists and then clears every static screen reference, so
     * the next constructor builds them again.
     */
    public static void initStatics(){
        if(starterPack != null){
            starterPack.dispose();
        }
        if(currencyConvertorScreen != null){
            currencyConvertorScreen.dispose();
        }
        currencyConvertorScreen = null;
        starterPack = null;
        if (rankUpScreen != null){
            rankUpScreen.dispose();
        }
        rankUpScreen = null;
        if(controllerSelectScreen != null){
            controllerSelectScreen.dispose();

        }
        controllerSelectScreen = null;
    }

    @Override
    public void onShow() {
        if(buttonSelector!=null) {
            // The selector is filled only on the first call; buttonsInitialized stops later calls
            // from adding the map's buttons again.
            if (!buttonsInitialized) {
                buttonSelector.addButtons(PolygonMap.getInstance().buttons);
                // A tutorial takes the selection; otherwise the saved selectedButtonName is
                // restored.
                if (tutorial != null) {
                    buttonSelector.addGUIObject(tutorial);
                }else if(selectedButtonName!=null){
                    buttonSelector.selectByName(selectedButtonName);
                }
                // Buttons in unselectableButtonNames are taken out of controller navigation.
                buttonSelector.removeButtonsByName(unselectableButtonNames);

                // With a tutorial present at the first call, the primary and secondary lists stay
                // empty for the life of this view.
                if(tutorial==null)
                {
                    for (int i = 0; i < primaryButtonNames.size(); i++) {
                        SelectableButton button = buttonSelector.findButtonByName(primaryButtonNames.get(i));
                        if (button != null) {
                            primaryButtons.add(button);
                            primaryStates.add(ButtonSelector.isOnScreen(button));
                        }
                    }
                    for (int i = 0; i < secondaryButtonNames.size(); i++) {
                        SelectableButton button = buttonSelector.findButtonByName(secondaryButtonNames.get(i));
                        if (button != null) {
                            secondaryButtons.add(button);
                            secondaryStates.add(ButtonSelector.isOnScreen(button));
                        }
                    }
                }

                buttonsInitialized = true;
            }
            if(tutorial==null && buttonSelector!=null) {
                if (primaryButtons.size() > 0) {
                    for (int i = 0; i < primaryButtons.size(); i++) {
                        SelectableButton button = primaryButtons.get(i);
                        Boolean stateBefore = primaryStates.get(i);
                        if (ButtonSelector.isOnScreen(button) && !stateBefore) {
                            // Remove then insert at the same index replaces the stored state,
                            // which keeps both lists aligned.
                            primaryStates.remove(i);
                            primaryStates.insert(i, true);
                            lastSelectedButton = buttonSelector.getSelectedButton();
                            buttonSelector.forceSelect(button);
                        } else if (!ButtonSelector.isOnScreen(button) && stateBefore) {
                            primaryStates.remove(i);
                            primaryStates.insert(i, false);
                            buttonSelector.forceSelect(lastSelectedButton);
                        }
                    }
                }
            }
            if(tutorial==null && buttonSelector!=null) {
                if (secondaryButtons.size() > 0) {
                    for (int i = 0; i < secondaryButtons.size(); i++) {
                        SelectableButton button = secondaryButtons.get(i);
                        Boolean stateBefore = secondaryStates.get(i);
                        // Secondary buttons take focus when they appear, but no earlier selection
                        // is saved, so focus is not restored when they leave.
                        if (ButtonSelector.isOnScreen(button) && !stateBefore) {
                            secondaryStates.remove(i);
                            secondaryStates.insert(i, true);
                            buttonSelector.forceSelect(button);
                        } else if (!ButtonSelector.isOnScreen(button) && stateBefore) {
                            secondaryStates.remove(i);
                            secondaryStates.insert(i, false);
                        }
                    }
                }
            }
        }

        if(buttonSelector!=null)buttonSelector.update();
        if (currentScreen != null) currentScreen.update();
        updateScreens();

        // The flag is cleared before showing, so a pending notification is shown once.
        if(MessageNotificationOnGUIPurchase.showPending){
            MessageNotificationOnGUIPurchase.showPending = false;
            MessageNotificationOnGUIPurchase.show();
        }
        if(tutorial!=null)
        {
            tutorial.updateMovement();
        }
    }

    /**
     * Runs the upper panel toggle action only while the default screen is current. It skips the
     * toggle when the pressed button has no actions attribute, has a Setting action, or is the
     * toggle button itself, so the toggle does not fire twice.
     */
    public final void toggleButtonsOnScreen() {
        if (PolygonMap.getInstance() == null || PolygonMap.entitiesByName == null) return;

        if (PolygonMap.selectedButton != null) {
            String params = PolygonMap.selectedButton.mapInfo.attributes.get("actions");
            if (params == null) return;
            if (params.contains("Setting")) return;
            if (PolygonMap.selectedButton.name.equals("upperPanel_GUI_ButtonToggle.012")) return;
        }

        if (defaultScreen.equals(currentScreen))
            ButtonAction.create("toggleButtons", "upperPanel_GUI_ButtonToggle.012", null).execute(PolygonMap.getInstance(), null);
    }

    /**
     * Initializes the default screen, runs the subclass hook, then activates the cinematics set
     * for this screen type.
     */
    public void initScreens() {
        defaultScreen.initialize();
        onScreensLoaded();
        loadInitialSettings();
    }

    public void initViews() {

        initScreens();
        onScreensCreated();
        showDefaultScreen();
    }

    /**
     * runCinematics returns at once when no cinematic names exist for screenType.
     */
    public void loadInitialSettings() {

        runCinematics(Constants.GUI_VIEW_INITIAL_SETTINGS.getCinematics(screenType), null);
    }

    /**
     * Hides whatever screen is current before the default screen is shown.
     */
    public void showDefaultScreen() {
        if (currentScreen != null)
            currentScreen.hide();
        currentScreen = defaultScreen;
        currentScreen.show();
    }

    public abstract void createScreens();

    public abstract void updateScreens();

    public void onScreensCreated() {
    }

    public void onScreensLoaded() {
    }

    /**
     * Disposes and clears every per-instance screen, the scroll manager, the selector and the
     * daily pack display; a null reference is skipped.
     */
    @Override
    public void updateSubViews() {

        if (disposing)
            return;
        disposing = true;
        if (currentScreen != null)
            currentScreen.dispose();
        currentScreen = null;
        if (defaultScreen != null)
            defaultScreen.dispose();
        defaultScreen = null;
        if (scrollManager != null)
            scrollManager.release();
        scrollManager = null;
        pendingActions = null;

        if(buttonSelector!=null) buttonSelector.dispose();
        buttonSelector = null;
        if (overlayScreens != null)
            overlayScreens.dispose();
        overlayScreens = null;
        if (dailyPackDisplay != null)
            dailyPackDisplay.destroy();
        dailyPackDisplay = null;

        disposing = false;

    }

    @Override
    public void onRenderOverlay(PolygonSpriteBatch g)
    {
        if(tutorial!=null)
        {
            tutorial.drawSkeletonAtCenter(g);
        }
    }

    /**
     * The selector highlight is drawn only when no child GUI views are open.
     */
    public void renderButtonSelector(PolygonSpriteBatch g) {
        if (guiSubViews.size() == 0) {

            if(buttonSelector!=null) buttonSelector.render(g);
        }
    }

    @Override
    public void onKeyUp(int keyCode, int player) {
        if(buttonSelector!=null)
        {
            if(tutorial!=null)
            {
                // While a tutorial runs, keys 114, 116 and 117 hand selection back to the tutorial
                // and the confirm key is navigated; any other key is dropped, and the current
                // screen gets no key while the tutorial runs.
                if ((keyCode == 117 || keyCode == 116 || keyCode == 116 || keyCode == 114))
                {
                    buttonSelector.addGUIObject(tutorial);
                }
                else if(keyCode== MenuLootCrateButtonManager.CONFIRM_KEY)
                {
                    buttonSelector.handleNavigation(keyCode);
                }
                return;
            }
            else
            {
                buttonSelector.handleNavigation(keyCode);
            }
        }
        if (currentScreen != null)
            currentScreen.keyUp(keyCode);
    }

    /**
     * updateSubViews runs before statics are reset, so screens are disposed while the shared data
     * they use still exists.
     */
    @Override
    public void deallocate() {
        BitmapCacher.deallocate();
        updateSubViews();
        DeallocateStatic.deallocateAll();
        if (currentScreen != null)
            currentScreen.release(true);
        if (overlayScreens != null) {
            overlayScreens.release(true);
            overlayScreens = null;
        }
        SoundManager.stopAll();
        SoundManager.unloadAll();
        // Music is stopped only when quitting, going to a gameplay view or going to pending screen
        // 506; for other targets the menu music keeps playing into the next view.
        if (ViewMenu.quitConfirmed || Constants.isGameView(getPendingScreen()) || getPendingScreen() == 506) {
            MusicManager.stopMusic();
            MusicManager.deallocate();
        }

        GUIData.deallocate();
        GunAndMeleeItems.initAllGuns();

        StaticInitializer.resetAll();
        SoundManager.stopAll();

    }

    @Override
    public void onResize(int newWidth, int newHeight) {

        if(buttonSelector!=null) buttonSelector.deselectIfExpired(newWidth, newHeight);
        if (currentScreen != null)
            currentScreen.resize(newWidth, newHeight);
    }

    @Override
    public void onUpdate() {
        // With no child views open, a synthetic press and release is sent each update
        if (guiSubViews.size() <= 0) {
            // Pointer id -999 equals the idle pressedId, so this pair acts only when no real
            // pointer is held. Trace: pressedId is -999, so the press passes its guard, sets
            // touchStartX to 74 and clears dragged; the release then matches -999, runs
            // toggleButtonsOnScreen and the screen release. If a real pointer is down, both calls
            // return early.
            onPointerPressed(-999, 74, 679);
            onPointerReleased(-999, 74, 679);
        }

    }

    @Override
    public void onDestroy() {
        if (currentScreen != null)
            currentScreen.onDestroy();
    }

    @Override
    public void onReset() {
        if (currentScreen != null)
            currentScreen.onReset();
    }

    public int pressedId = -999;

    /**
     * Only one pointer is tracked: later presses are ignored until the tracked pointer is
     * released, and a tutorial takes all presses.
     */
    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        if (tutorial != null) {
            tutorial.handlePress(pointerId,x,y);
            return;
        }
        if(pressedId!=-999)
            return;

        pressedId = pointerId;
        // The start X is kept so a later move can tell a drag from a tap.
        touchStartX = x;

        dragged = false;
        if (currentScreen != null)
            currentScreen.pointerPressed(pointerId, x, y);
    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId)
    {
        if(buttonSelector!=null)
        {
            if(tutorial!=null)
            {
                // While a tutorial runs, only the confirm key reaches handleKeyAction, and the
                // current screen never gets keyDown.
                if (!(keyCode == 117 || keyCode == 116 || keyCode == 116 || keyCode == 114))
                {
                    if(keyCode== MenuLootCrateButtonManager.CONFIRM_KEY)
                    {
                        buttonSelector.handleKeyAction(keyCode);
                    }
                }
                return;
            }
            else
            {
                buttonSelector.handleKeyAction(keyCode);
            }
        }
        if (currentScreen != null)
            currentScreen.keyDown(keyCode);
    }

    /**
     * Only the release of the pointer that started the press is handled; the toggle runs before
     * the screen sees the release, and the selected button and pressedId are reset afterwards so
     * the next press starts fresh.
     */
    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
        if (tutorial != null) {
            tutorial.handleRelease(pointerId, x, y);
            return;
        }
        if(pressedId!=pointerId)return;

        toggleButtonsOnScreen();

        if (currentScreen != null) {
            currentScreen.pointerReleased(pointerId, x, y);
        }
        dragged = false;
        PolygonMap.selectedButton = null;
        pressedId = -999;
    }

    @Override
    public void onTouchMoved(int x, int y) {
        // Forwarded without the pressedId check that onPointerDragged applies.
        if (currentScreen != null) {
            currentScreen.pointerMoved(x, y);
        }
    }

    /**
     * Each name is looked up among the map's entities; missing names are skipped, and an exception
     * from one activation is logged so the remaining cinematics still run. With a button,
     * activation is told which button started it.
     */
    public void runCinematics(String names[], GUIButtonAbstract button) {
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {

            Cinematic csk = ((Cinematic) PolygonMap.entitiesByName.get(names[i]));

            if (csk == null) {
                continue;
            }
            try {
                if (button == null)
                    csk.activate();
                else
                    csk.activateFrom(button.name);
            } catch (Exception e) {
                Debug.print("Ignore may be in other map");
            }
        }
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float scale) {
        if (currentScreen != null) {

            currentScreen.renderAlpha(g);
        }
        else Debug.print("SCREEN IS NULL");


        if (tutorial != null && PolygonMap.getInstance() != null) {

            tutorial.paintOverlay(g, PolygonMap.getInstance().cameraPosition);
        }
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
        if (currentScreen != null)
        {
            // While a tutorial runs, the current screen is drawn only if the tutorial dims the
            // background.
            if(tutorial == null || (tutorial!=null && tutorial.dimBackground)) currentScreen.render(g);
        }
        else Debug.print("SCREEN IS NULL");
        try {
            if (tutorial != null) {

                tutorial.paint(g);
            }
        }catch (Exception e){e.printStackTrace();}

        renderButtonSelector(g);
    }


    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
        if(tutorial!=null)
            return;

        if(pressedId!=pointerId)
            return;
        // Drag threshold: starting at x 100, a move to 106 gives 6 > 5 and sets dragged, while 105
        // does not.
        if (Math.abs(touchStartX - x) > 5) {
            dragged = true;
        }
        if (currentScreen != null) {
            currentScreen.pointerDragged(pointerId, x, y);
        }
    }


    public void runButtonActions(GUIButtonAbstract button) {
        if (currentScreen == null)
            return;

        // The actions string configured for this screen type is parsed against the pressed button
        // and each action runs in order.
        ButtonAction actions[] = Utility.parseButtonActions(Constants.GUI_VIEW_INITIAL_SETTINGS.getActions(screenType), button);

        for (int i = 0; i < actions.length; i++)
            actions[i].execute(PolygonMap.getInstance(), button);
    }

    @Override
    public void onTextMessage(int playerID, String messageText) {
        if (currentScreen != null) {
            currentScreen.onTextMessage(messageText);
        }
    }


    @Override
    public void onCommand(int command, int eventName, String params[]) {
        // Commands 2012 and 2013 lead to no action in this method for any event.
        if (command == 2012) {
            if (eventName == 1 || eventName == 111) {
                return;
            }
        } else if (command == 2013) {
            if (eventName == 1 || eventName == 111) {
                return;
            }
        } else if (command == 2010) {
            // Event 0 selects the weakest gun; event 1 activates the animated button named in
            // params[0].
            if (eventName == 0) {
                String selectedGun = GunSlotAndEquip.getWeakestGunName();
                GUIData.setSelectedItem(selectedGun);
                if (selectedGun != null) {
                    InformationCenter.getType(selectedGun);
                }
            } else if (eventName == 1) {
                String skinName = params[0];

                GUIButtonAnimated button = ((GUIButtonAnimated) PolygonMap.entitiesByName.get(skinName));
                if (button != null) {
                    button.activate();
                }

            }
        } else if (command == 2005) {
            // A non-zero event cancels the tutorial; event 0 confirms it and then runs the actions
            // in params[1] for the button named in params[0].
            if (eventName != 0) {
                if (tutorial != null) {
                    tutorial.onCancelled();
                }
                return;
            }
            if (tutorial != null) {
                tutorial.onConfirmed();
            }
            GUIButtonAbstract button = ((GUIButtonAbstract) PolygonMap.entitiesByName.get(params[0]));
            ButtonAction actions[] = Utility.parseButtonActions(params[1], button);
            for (int i = 0; i < actions.length; i++) {
                actions[i].execute(PolygonMap.getInstance(), button);
            }
        }
        else if (command == 2007) {
            // The button named in params[1] is reset whether or not the ad finished; event 1
            // returns before any reward. Commands 2007 and 2008 differ only in the last argument,
            // 1 or 0, passed to rewardAfterAd.
            GUIButtonAbstract button = ((GUIButtonAbstract) PolygonMap.entitiesByName.get(params[1]));
            if (button != null) {
                button.resetState();
            }
            if (eventName == 1) {
                return;
            }

            ShopManagerV2.rewardAfterAd(params[0], 100, 1);

        } else if (command == 2008) {
            GUIButtonAbstract button = ((GUIButtonAbstract) PolygonMap.entitiesByName.get(params[1]));
            if (button != null) {
                button.resetState();
            }
            if (eventName == 1) {
                return;
            }
            ShopManagerV2.rewardAfterAd(params[0], 100, 0);

        } else if (command == 3) {
            MessageNotificationOnGUIPurchase.show();
        }
        else if (command == GuiScreenStarterPack.DIALOG_ID) {

            // Checked after the numbered commands, so an earlier branch wins if DIALOG_ID equals
            // one of them.
            starterPack.listener.onResult(eventName, command);
        }
    }



    /**
     * Unlike showDefaultScreen, the previous screen is not hidden; the back-reference is set
     * before show so the screen can reach this view.
     */
    public void setScreen(GuiScreens screen) {
        currentScreen = screen;
        screen.gameView = this;
        screen.show();
    }

}
