/*
 * Runs the level-select menu view on top of the shared GUI view machinery. The constructor queues
 * three cinematic actions, selects game mode 1001, clears the current level, starts gesture input,
 * and swaps any existing tutorial for a four-step one. createScreens builds the screen and sorts
 * named buttons into primary, secondary and unselectable lists for the button selector. Each
 * frame, onUpdate may auto-click a toggle, updateScreens moves the selection off some hidden
 * buttons, and the selector is drawn only once the map camera has settled. deallocate releases the
 * gesture input started in the constructor.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Color;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class ViewLevelSelect extends GUIGameView {

    public ViewLevelSelect(){
        super(StackOfViewsEntered.HOME_VIEW);
        // Three playCinematic actions, given as comma-separated "action>target" entries, are
        // parsed with no owning button.
        pendingActions = Utility.parseButtonActions("playCinematic>s_Cinematic_Node.003,playCinematic>s_Cinematic_Node.001,playCinematic>s_Cinematic_Node.007", (GUIButtonAbstract) null);
        LevelInfo.selectGameMode(1001);
        LevelInfo.clearCurrentLevel();
        PlatformService.initGesture();
            // A tutorial is built only when one already exists; if the static field is null, it
            // stays null.
            if (GUIGameView.tutorial != null) {
                GUIGameView.tutorial = null;
                // The four target names pair by index with the four messages, and the first target
                // is upper-cased before use; the two labels pair with the two colors.
                GUIGameView.tutorial = new GameTutorial(
                        10000,
                        new String[]{"levelSelectMainlevelSelectArea.000".toUpperCase(),
                                "s_GUI_Button.014",
                                "s_GUI_MultiStateButton.017", "s_button_1"},
                        new String[]{
                                "Select your first mission.",
                                "You are low on Airstrike Gadget, click here to buy it.",
                                "Press buy to purchase airstrike.",
                                "Press START to start the mission. \n GOOD LUCK!",
                        },
                        new String[]{"START", "buy"},
                        new Color[]{Color.GREEN, Color.GREEN});
                GUIGameView.tutorial.dimBackground = false;
        }
    }

    @Override
    public void createScreens() {
        // The screen's initial settings are looked up by this view's screenType.
        defaultScreen = new LevelSelectScreen(2006, Constants.GUI_VIEW_INITIAL_SETTINGS.lookup(this.screenType), this);
        // The initial selection is a name that is also registered as a primary button below.
        selectedButtonName = "1-1-1";
        // Added for SelectableButtons other than the MultiState buttons
        primaryButtonNames.add("s_button_1");
        primaryButtonNames.add("1-1-1");
        primaryButtonNames.add("1-2-1");
        primaryButtonNames.add("1-3-1");
        primaryButtonNames.add("1-4-1");
        primaryButtonNames.add("1-5-1");
        primaryButtonNames.add("1-6-1");
        primaryButtonNames.add("1-7-1");
        primaryButtonNames.add("1-8-1");
        primaryButtonNames.add("1-9-1");
        // Added for MultiStateButton
        secondaryButtonNames.add("s_GUI_MultiStateButton.003");
        secondaryButtonNames.add("s_GUI_MultiStateButton.022");
        secondaryButtonNames.add("s_GUI_MultiStateButton.001");
        secondaryButtonNames.add("s_GUI_MultiStateButton.043");
        secondaryButtonNames.add("s_GUI_MultiStateButton.068");
        secondaryButtonNames.add("s_GUI_MultiStateButton.044");
        secondaryButtonNames.add("s_GUI_MultiStateButton.075");
        secondaryButtonNames.add("s_GUI_MultiStateButton.017");
        secondaryButtonNames.add("s_GUI_MultiStateButton");
        secondaryButtonNames.add("s_GUI_MultiStateButton.011");
        secondaryButtonNames.add("s_GUI_MultiStateButton.035");
        secondaryButtonNames.add("s_GUI_MultiStateButton.065");
        secondaryButtonNames.add("s_GUI_MultiStateButton.034");
        secondaryButtonNames.add("s_GUI_MultiStateButton.060");
        // Added for GUIObjects that can become MultiStateButton => non primary buttonNames
        unselectableButtonNames.add("s_GUI_Button.35882");
        unselectableButtonNames.add("s_GUI_Button.35885");
        unselectableButtonNames.add("s_GUI_Button.35883");
        unselectableButtonNames.add("s_GUI_Button.35884");
        unselectableButtonNames.add("s_GUI_Button.001");
        unselectableButtonNames.add("s_GUI_Button.009");
        unselectableButtonNames.add("upperPanel_GUI_Button.008");
    }


    @Override
    public void initScreens() {
        // The flag is set before the base setup runs, so the base setup already sees the camera as
        // initialized.
        CameraController.isInitialized = true;
        super.initScreens();
    }


    @Override
    public void initViews() {
        super.initViews();
    }


    @Override
    public void updateScreens() {
        // Only a hidden or off-screen selection whose name contains ".053" or ".054" is moved to
        // "s_button_1"; other hidden selections stay as they are, and a null selection is skipped.
        SelectableButton button = buttonSelector.getSelectedButton();
        if(button!=null && (button.isHidden() || !ButtonSelector.isOnScreen(button))){
            if( button.toString().contains("s_GUI_MultiStateButton.053") || button.toString().contains("s_GUI_MultiStateButton.054")){
                buttonSelector.selectByName("s_button_1");
            }
        }
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
        super.onRender(g);
    }

    @Override
    public void onTouchMoved(int x, int y) {
        // Logs the x coordinate on every move before passing the move to the current screen, if
        // there is one.
        Debug.log("HAND SWIPE "+x);
        if (currentScreen != null) {
            currentScreen.onTouchMoved(x,y);
        }
    }

    @Override
    public void renderButtonSelector(PolygonSpriteBatch g) {
        if(PolygonMap.getInstance() != null) {
            Math.abs(PolygonMap.getInstance().origin.y - PolygonMap.getInstance().cameraPosition.y);
            // The selector is drawn only when the camera's y equals the map origin's y, so it is
            // hidden while the map is still scrolling.
            if (!((Math.abs(PolygonMap.getInstance().origin.y - PolygonMap.getInstance().cameraPosition.y)) > 0))
                super.renderButtonSelector(g);
        }
    }

    @Override
    public void onKeyUp(int KEY, int keyState) {
        super.onKeyUp( KEY,keyState);
    }


    @Override
    public void deallocate() {
        super.deallocate();
        // Pairs with the initGesture call in the constructor, after the base deallocation.
        PlatformService.disposeGesture();
    }


    @Override
    public int getForwardState() {
        // The same value, -1, is returned for every call.
        return -1;
    }

    @Override
    public void onUpdate() {
        // When the selector returns null, the base update runs unchanged.
        ArrayList<SelectableButton> buttons = buttonSelector.getRequiredButtons();
        if(buttons != null) {
            // The first on-screen toggle ".001" that is not hidden is clicked and focused; the
            // method returns then and skips the base update for that frame.
            for (int i = 0; i < buttons.size(); i++) {
                if (!buttons.get(i).isHidden() && ButtonSelector.isOnScreen(buttons.get(i))) {
                    if(buttons.get(i).toString().contains("s_GUI_ButtonToggle.001")){
                        buttons.get(i).onClick();
                        buttons.get(i).onFocus();
                        return;
                    }

                }
            }
        }

        super.onUpdate();
    }

    @Override
    public void onCommand(int commandID, int subType, String data[]) {
        // Command 2021 assumes the current view's first subview is a DialogBoxView, so it needs at
        // least one subview of that type. Any exception from activating the named cinematic is
        // printed and swallowed, so the dialog's close button stays enabled either way.
        if( 2021 == commandID)
        {
            DialogBoxView dialogBoxView = (DialogBoxView) GameManager.currentView.getSubViews().get(0);
            dialogBoxView.closeButton.active = true;
            Cinematic cinematic = (Cinematic)PolygonMap.entitiesByName.get("upperPanel_Cinematic_Node.013");
            try {
                cinematic.activate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // All other commands go to the base view.
            super.onCommand(commandID, subType, data);
        }
    }
} //This class is responsible for handling the level select menu.
