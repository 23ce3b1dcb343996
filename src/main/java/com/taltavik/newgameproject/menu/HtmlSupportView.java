/*
 * A GUI view (530) that shows screen 2030 from its initial settings and opens SUPPORT_URL through
 * the platform the first time its screens update.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.PlatformService;

/**
 * Screen 530, the support page: it opens SUPPORT_URL in the browser once and shows the view's
 * GUI map (its back button returns through StackOfViewsEntered).
 */
public class HtmlSupportView extends GUIGameView {
    public static final String SUPPORT_URL = "https://support.example/";
    public boolean opened;

    public HtmlSupportView() {
        super(530);
    }

    @Override
    public void createScreens() {
        defaultScreen = new GuiScreens(2030, com.taltavik.newgameproject.Constants.GUI_VIEW_INITIAL_SETTINGS.getScreenSettings(screenType), this);
    }

    @Override
    public void updateScreens() {
        // updateScreens runs again and again, but the opened flag limits the browser open to once
        // per view instance.
        if (!opened) {
            opened = true;
            PlatformService.openURL(SUPPORT_URL);
        }
    }
}
