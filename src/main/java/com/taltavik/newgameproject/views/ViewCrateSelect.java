/*
 * Crate-selection GUI view that sets up its default screen and may start a one-off warehouse
 * tutorial when built. Only screen type 526 gets a tutorial. The common-crate tutorial comes
 * first; the rare-crate tutorial needs player level 4 and an active menu. The tutorial field is
 * checked for null before creating, so at most one exists, and deallocate frees it and nulls it
 * before the superclass teardown. Rendering draws the superclass GUI and then the player profile.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Color;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;

public class ViewCrateSelect extends GUIGameView {
    public ViewCrateSelect(int i) {
        super(i);
        // Runs after super(i), so it sees whatever screenType the superclass constructor left.
        showWarehouseTutorial();
    }

    @Override
    public void createScreens() {
        // The settings are looked up by this view's screenType.
        this.defaultScreen = new CrateSelectScreen(2014, Constants.GUI_VIEW_INITIAL_SETTINGS.getSettings(this.screenType), this);
    }

    public void showWarehouseTutorial() {
        if (this.screenType == 526) {
            // The common-crate tutorial also switches ViewMenu.menuActive off.
            if (tutorial == null && !PlayerProfile.commonCrateTutorialShown) {
                ViewMenu.menuActive = false;
                Color color = Color.GREEN;
                // All highlight colors are green; this call passes 6 keywords with 10 colors.
                tutorial = new GameTutorial(10035, new String[]{"chest_GUI_Button.010", "chest_GUI_Button.001"},
                        new String[]{"This is your WAREHOUSE, you will receive a FREE COMMON CRATE every 2 hrs.",
                        "Common crate contains COMMON and RARE items, click here to open it."},
                        new String[]{"WAREHOUSE", "FREE", "CRATE", "COMMON", "COMMON CRATE", "COMMON and RARE"},
                        new Color[]{color, color, color, color, color, color, color, color, color, color});
                tutorial.textSide = -1;
            } else if (tutorial == null && PlayerProfile.playerLevel >= 4 && !PlayerProfile.rareCrateTutorialShown) {
                if (ViewMenu.menuActive) {
                    Color color = Color.GREEN;
                    tutorial = new GameTutorial(10035, new String[]{"chest_GUI_Button.009", "chest_GUI_Button.004"},
                            new String[]{"This is your WAREHOUSE, you will receive a FREE RARE CRATE everyday.",
                            "Rare crate contains COMMON, RARE and EPIC items, click here to open it."},
                            new String[]{"WAREHOUSE", "FREE", "RARE", "CRATE", "COMMON", "RARE", "COMMON, RARE", "EPIC"},
                            new Color[]{color, color, color, color, color, color, color, color, color});
                    tutorial.textSide = -1;
                }
            }
        }
    }

    @Override
    public void updateScreens() {
    }

    @Override
    public void onRender(PolygonSpriteBatch graphics) {
        // The superclass draws first so the profile is painted on top.
        super.onRender(graphics);
        PlayerProfile.paintProfile(graphics);
    }

    @Override
    public void deallocate() {
        // The tutorial is freed and nulled before the superclass teardown, so a later crate view
        // can create one again.
        Entity entity = tutorial;
        if (entity != null) {
            entity.deallocate();
        }
        tutorial = null;
        super.deallocate();
    }
}
