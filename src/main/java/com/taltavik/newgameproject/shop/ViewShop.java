/*
 * onScreensLoaded collects the map buttons whose names start with "deal" into the static
 * dealItems. It then builds the scrolling list with one mode per shop screen id and selects the
 * mode of the current screen. prepareIAPView and prepareDealsView remove those buttons from, and
 * return them to, the shared PolygonMap instance. They therefore act on whichever map is loaded,
 * and they depend on onScreensLoaded having filled dealItems first.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.ArrayList;

/**
 * The shop, one map-built view for four screen ids: 515 currency packs (in-app purchases), 517
 * and 518 deals and daily packs, 519 the promo build's shop. The scrolling list shows the
 * catalogue list named after the screen id (StoreConstants.itemLists "515", "517", ...); the
 * deal buttons of the map ("deal..." names) show only in the deal screens.
 */
public class ViewShop extends GUIGameView {

    /**
     * The list names built from this array match these ids index by index, so its order matters.
     */
    public static final int[] SHOP_SCREENS = new int[]{515, 517, 518, 519};

    public static ArrayList<GUIButtonAbstract> dealItems = new ArrayList<GUIButtonAbstract>();

    public ViewShop(int screenType) {
        super(screenType);
    }

    @Override
    public void createScreens() {
        defaultScreen = new GuiScreens(2003, Constants.GUI_VIEW_INITIAL_SETTINGS.getScreenSettings(screenType), this);
    }

    @Override
    public void onScreensLoaded() {
        // Rebuilt on every load, so buttons from an earlier map are not kept.
        dealItems = new ArrayList<GUIButtonAbstract>();
        PolygonMap map = PolygonMap.getInstance();
        for (int i = 0; i < map.buttons.size(); i++) {
            // Buttons with a null name are skipped, and the prefix match is case-sensitive.
            if (map.buttons.get(i).name != null && map.buttons.get(i).name.startsWith("deal")) {
                dealItems.add(map.buttons.get(i));
            }
        }
        String[] lists = new String[SHOP_SCREENS.length];
        for (int i = 0; i < lists.length; i++) {
            // E.g. 515 becomes the list name "515".
            lists[i] = "" + SHOP_SCREENS[i];
        }
        scrollManager = new ScrollingButtonManager(SHOP_SCREENS, lists);
        scrollManager.setMode(screenType);
    }

    @Override
    public void updateScreens() {
    }

    /** The currency packs show alone: the deal buttons leave the map's buttons. */
    public static void prepareIAPView() {
        for (int i = 0; i < dealItems.size(); i++) {
            PolygonMap.getInstance().buttons.remove(dealItems.get(i));
        }
    }

    /** The deal buttons are back among the map's buttons. */
    public static void prepareDealsView() {
        for (int i = 0; i < dealItems.size(); i++) {
            // The contains check stops a repeated call from adding the same button twice.
            if (!PolygonMap.getInstance().buttons.contains(dealItems.get(i))) {
                PolygonMap.getInstance().buttons.add(dealItems.get(i));
            }
        }
    }
}
