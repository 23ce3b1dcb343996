/*
 * A single default screen of type GuiScreenControllerSelect is built, with no params, and
 * updateScreens does nothing per frame.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GuiScreenControllerSelect;

/**
 * Screen 523, the mapping of controller keys: its screen is the controller adjust screen.
 */
public class ViewControlsMapping extends GUIGameView {

    public ViewControlsMapping() {
        super(523);
    }

    @Override
    public void createScreens() {
        // null params: this screen gets no map list or settings from here.
        defaultScreen = new GuiScreenControllerSelect(523, null, this);
    }

    @Override
    public void updateScreens() {
    }
}
