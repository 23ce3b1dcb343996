/*
 * The constructor seeds GUIData's selection with the current skin, so the screen opens with it
 * selected. Each update copies any selection that is not null back into
 * PlayerProfile.selectedSkin, so choosing a button saves the skin at once, with no confirm step.
 */
package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * Screen 509, the choice of the player's character: the map's buttons select a skin item
 * (selectItem actions); the selection becomes PlayerProfile.selectedSkin, which the map's
 * DecoAnimCharacterSkin shows.
 */
public class ViewCharacterSelect extends GUIGameView {

    public ViewCharacterSelect() {
        super(509);
        // Must run before any button is pressed; otherwise the first update would find no
        // selection and leave the skin unchanged.
        GUIData.setSelectedItem(PlayerProfile.selectedSkin);
    }

    @Override
    public void createScreens() {
        // The screen's settings come from the initial settings table, keyed by this view's
        // screenType.
        defaultScreen = new GuiScreens(2009, Constants.GUI_VIEW_INITIAL_SETTINGS.getScreenSettings(screenType), this);
    }

    @Override
    public void updateScreens() {
        // A null selection leaves the saved skin as it is.
        if (GUIData.getSelectedItem() != null) PlayerProfile.selectedSkin = GUIData.getSelectedItem();
    }
}
