/*
 * A GUI view (506) that shows screen 2024 and treats command 2024 as the signal to move to
 * gameplay. Every other command goes to GUIGameView.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

/**
 * Screen 506, the story told before a story-mode level (LevelInfo.launchGameMode, mode 1001):
 * the view's GUI map plays it; its button (changeView>500), or command 2024 from the map, starts
 * the level (500).
 */
public class ViewStory extends GUIGameView {
    public static final int COMMAND_STORY_DONE = 2024;

    public ViewStory() {
        super(506);
    }

    public static ViewStory getInstance() {
        // Builds a new view on every call; no instance is kept.
        return new ViewStory();
    }

    @Override
    public void createScreens() {
        defaultScreen = new GuiScreens(2024, Constants.GUI_VIEW_INITIAL_SETTINGS.getScreenSettings(screenType), this);
    }

    @Override
    public void updateScreens() {
    }

    @Override
    public void onCommand(int command, int eventName, String[] params) {
        if (command == COMMAND_STORY_DONE) {
            // Returns before the base handling runs, so command 2024 does nothing beyond the
            // transition.
            Game.transitionToView(Constants.GAMEPLAY_VIEW);
            return;
        }
        super.onCommand(command, eventName, params);
    }
}
