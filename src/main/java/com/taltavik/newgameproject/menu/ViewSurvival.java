/*
 * A GUI view (514) that shows screen 2014. Building it can also reset the selected game mode.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

/**
 * Screen 514, the choice of survival modes: its GUI map's buttons select a mode and start it.
 * resetSurvival (set by Game.createView) makes the view start from the plain survival mode.
 */
public class ViewSurvival extends GUIGameView {
    public static final int SURVIVAL_MODE = 1002;
    public static boolean resetSurvival = false;

    public ViewSurvival() {
        super(514);
        // A one-shot flag, cleared on use, so only the first view built after it was set resets
        // the mode to 1002.
        if (resetSurvival) {
            resetSurvival = false;
            LevelInfo.selectGameMode(SURVIVAL_MODE);
        }
    }

    @Override
    public void createScreens() {
        defaultScreen = new GuiScreens(2014, Constants.GUI_VIEW_INITIAL_SETTINGS.getScreenSettings(screenType), this);
    }

    @Override
    public void updateScreens() {
    }
}
