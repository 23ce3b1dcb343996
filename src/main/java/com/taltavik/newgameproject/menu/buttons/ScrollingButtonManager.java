/*
 * Builds and manages a fixed pool of scroll buttons under the entity named "scrollObjectParent".
 * initItems maps each mode to its list of item ids, and the pool gets one button per entry of the
 * longest list. The constructor creates that pool once. rebuildButtons later reassigns the same
 * buttons to one mode's items and re-adds them as children of the scroll parent, to the map's
 * button list and to the view's selector. Most other methods work on the scroll parent's current
 * children: layout, locking, state refresh, removal and selection. release disposes the pool and
 * the shared skeleton, leaving the manager unusable.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.SkeletonBinary;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ScrollingButtonParent;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class ScrollingButtonManager {
    /**
     * Static, and set to the parent's x + 200 by the constructor. Scroll limits are then ±100
     * around it: parent x 300 gives an anchor of 500, with limits 400 and 600.
     */
    public static float anchorX;
    public int currentMode;
    public boolean isDisposing = false;

    public ScrollingButtonParent scrollParent;
    public ArrayList<GUIButtonScrollable> buttons;
    public SkeletonResources skeletonResources;
    /**
     * Set per mode by rebuildButtons. While the constructor runs it is still 0, so the initial
     * buttons sit edge to edge.
     */
    public float itemSpacing;
    /**
     * Length of the longest item list found by initItems, which is also the pool size.
     */
    public int maxItems;
    public int itemCount;
    public JsonValue skeletonData;
    /**
     * Maps each mode to the item-id array taken from StoreConstants.itemLists.
     */
    public DictionaryKeyValue<Integer, String[]> itemIdsByKey;

    /**
     * initItems must run first, because it sets maxItems, the buttons list and the
     * skeletonResources that createButton needs. The scroll parent must already be registered by
     * name.
     */
    public ScrollingButtonManager(int[] allModes, String[] allItems) {
        initItems(allModes, allItems);

        JsonReader parser = new JsonReader();
        skeletonData = parser.parse(Gdx.files.internal("jsonFiles/scrollingButton.json"));

        scrollParent = ((ScrollingButtonParent) PolygonMap.entitiesByName.get("scrollObjectParent"));

        anchorX = scrollParent.position.x + 200;

        GUIButtonScrollable.minScrollX = (int) (anchorX - 100);
        GUIButtonScrollable.maxScrollX = (int) (anchorX + 100);

        for (int i = 0; i < maxItems; i++) {
            float xPos;
            EntityMapInfo entityMapInfo = new EntityMapInfo();
            if (i == 0) {
                xPos = scrollParent.position.x;
            } else {
                // Each later button starts one animation width after the previous one.
                xPos = buttons.get(i - 1).position.x + buttons.get(i - 1).entity.animation.getWidth();
            }
            GUIButtonScrollable button;
            // Each button is named "scrollingButton__" plus its index, and copies the parent's z,
            // tint and attributes.
            entityMapInfo.setFields("scrollingButton__" + i, new float[]{xPos + itemSpacing, scrollParent.position.y, scrollParent.position.z}, new float[]{0, 0, 0}, new float[]{1, 1, 1}, new float[]{scrollParent.colorTint.r, scrollParent.colorTint.g, scrollParent.colorTint.b, scrollParent.colorTint.a}, scrollParent.mapInfo.attributes);
            button = createButton(entityMapInfo, allItems, allModes);
            button.position.z = scrollParent.position.z;
            PolygonMap.entitiesByName.put(entityMapInfo.name, button);
            // Added to the map's entity list here; rebuildButtons removes them from it again.
            PolygonMap.getInstance().entities.add(button);
            buttons.add(button);
        }
    }

    /**
     * Hidden items return -999, type 0 returns the player ID, and everything else returns the
     * platform id for "animation". rebuildButtons passes the result as setItem's second argument.
     */
    public static int getButtonType(String itemId) {
        if (InformationCenter.isHidden(itemId)) {
            return -999;
        }
        if (InformationCenter.getType(itemId) == 0) {
            return Constants.Player.ID;
        }

        return PlatformService.getId("animation");
    }

    public static void resetAnchor() {
        anchorX = 0;
    }

    /**
     * Afterwards buttons, scrollParent and the skeleton data are null, so any other method of this
     * manager would throw.
     */
    public void release() {
        if (isDisposing) {
            return;
        }
        isDisposing = true;
        if (scrollParent != null) {
            scrollParent.disposeFields();
        }
        scrollParent = null;
        itemIdsByKey = null;
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i) != null) {
                    buttons.get(i).dispose();
                }
            }
            buttons.clear();
        }
        buttons = null;
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;
        skeletonData = null;

        isDisposing = false;
    }

    public void refresh() {
        reapplyButtonStates();
    }

    /**
     * Only pool buttons that hold a resourceHolder are touched.
     */
    public void deallocate() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).resourceHolder != null) {
                buttons.get(i).resourceHolder.deallocate();
            }
        }
    }

    public static void allocate() {
    }

    /**
     * Works on every child of the scroll parent: clears disabled and focused, restores itemScale
     * to 1 and turns scrolling off, whereas lockButtons turns it on.
     */
    public void resetButtons() {
        ArrayList<Entity> buttons = scrollParent.children;
        GUIButtonScrollable button;
        scrollParent.scrollEnabled = false;
        for (int i = 0; i < buttons.size(); i++) {
            button = (GUIButtonScrollable) buttons.get(i);
            button.disabled = false;
            button.focused = false;
            button.itemScale = 1;
            if (button.buttonId == GUIData.getSelectedItem()) {
                button.handleClick(button.buttonActions);
            }
        }
    }

    /**
     * Focuses every child, disables all but the selected one and enlarges the selected one to 1.5.
     */
    public void lockButtons() {
        ArrayList<Entity> buttons = scrollParent.children;
        GUIButtonScrollable button;
        for (int i = 0; i < buttons.size(); i++) {

            button = (GUIButtonScrollable) buttons.get(i);
            button.focused = true;
            if (!button.buttonId.equals(GUIData.getSelectedItem())) {
                button.disabled = true;
            } else {
                button.itemScale = 1.5f;
            }
        }
        scrollParent.scrollEnabled = true;
    }

    /**
     * The atlas and binary skeleton, read at scale 0.972, are shared by every pool button and
     * disposed in release.
     */
    public void loadSkeleton() {
        skeletonResources = new SkeletonResources();
        skeletonResources.atlas = Bitmap.loadTextureAtlas("Images/GUI/Menu/GUIPallate/" + "skeleton" + ".atlas");

        SkeletonBinary skeletonLoader = new SkeletonBinary(skeletonResources.atlas);
        skeletonLoader.setScale(0.972f);
        skeletonResources.skeletonData = skeletonLoader.readSkeletonData(Gdx.files.internal("Images/GUI/Menu/GUIPallate/" + "skeleton" + ".skel"));
    }


    //Re-selects the button that matches the current GUI selection and refreshes the view.
    public void applyDefaultSelection() {
        if (scrollParent == null || scrollParent.children == null) {
            return;
        }
        {
            for (int i = 0; i < scrollParent.children.size(); i++) {
                GUIButtonScrollable button = (GUIButtonScrollable) scrollParent.children.get(i);
                // Re-stores the matched id and calls onSelected on it. Event 8000 is sent once
                // after the loop, even when nothing matched.
                if (button.buttonId != null && button.buttonId.equals(GUIData.getSelectedItem())) {
                    GUIData.setSelectedItem(button.buttonId);
                    button.onSelected();
                }
            }
            PolygonMap.getInstance().sendEventToEntities(8000);

        }
    }

    /**
     * Chains the children from left to right: each one starts at the previous x plus itemSpacing
     * plus the previous width. With spacing 100, width 300 and parent x 0, the children land at 0,
     * 400 and 800.
     */
    public void layoutButtons() {
        for (int i = 0; i < scrollParent.children.size(); i++) {
            scrollParent.position.x = scrollParent.mapInfo.position[0];
            scrollParent.position.y = scrollParent.mapInfo.position[1];
            if (i == 0) {
                scrollParent.children.get(i).position.x = scrollParent.position.x;
            } else {
                scrollParent.children.get(i).position.x = scrollParent.children.get(i - 1).position.x + itemSpacing + ((GUIButtonScrollable) scrollParent.children.get(i - 1)).entity.animation.getWidth();
            }
        }
    }

    /**
     * Calls setState with the child's own itemIndex and 1 on every current child.
     */
    public final void reapplyButtonStates() {
        for (int i = 0; i < scrollParent.children.size(); i++) {
            ((GUIButtonScrollable) scrollParent.children.get(i)).setState(((GUIButtonScrollable) scrollParent.children.get(i)).itemIndex, 1);
        }
    }

    /** Re-reads the state of the buttons that show itemId after that item changed (bought, built, claimed). */
    public void refreshItem(String itemId) {
        for (int i = 0; i < scrollParent.children.size(); i++) {
            GUIButtonScrollable scrollableButton = (GUIButtonScrollable) scrollParent.children.get(i);
            // The match is case-insensitive, so every child whose id matches is updated.
            if (scrollableButton.buttonId.equalsIgnoreCase(itemId)) {
                scrollableButton.setState(scrollableButton.itemIndex, 1);
            }
        }
    }

    public void removeButton(String module_Id) {
        for (int i = 0; i < scrollParent.children.size(); i++) {
            GUIButtonScrollable scrollableButton = (GUIButtonScrollable) scrollParent.children.get(i);
            if (scrollableButton.buttonId.equalsIgnoreCase(module_Id)) {
                scrollParent.removeChild(scrollableButton);
                scrollableButton.disabled = true;
            }
        }
        // Re-chains the remaining children so the removed button leaves no gap.
        layoutButtons();
    }

    public void handleBack(int backView) {
        scrollParent.resetScroll();
        // With no children the view switches at once; otherwise the target is stored in
        // pendingScreen on the scroll parent.
        if (scrollParent.children == null || scrollParent.children.size() == 0) {
            Game.transitionToView(backView);
        } else {
            refresh();
            scrollParent.pendingScreen = backView;
        }
    }

    public final GUIButtonScrollable createButton(EntityMapInfo entityMapInfo, String[] itemArray, int[] modeArray) {
        // Only the first mode decides the class, so the whole pool is made of IAP buttons (type
        // 1009) or plain ones (type 1007). rebuildButtons strips these two type ids.
        if (modeArray[0] == 515) {
            return new IAPGUIButtonScrollable(skeletonResources, entityMapInfo, 2, 1009);
        }
        return new GUIButtonScrollable(skeletonResources, entityMapInfo, 2, 1007);
    }

    public void initItems(int[] allModes, String[] allItems) {
        itemIdsByKey = new DictionaryKeyValue();
        loadSkeleton();
        buttons = new ArrayList<>();
        for (int i = 0; i < allModes.length; i++) {
            // Empty entries are skipped. allItems must be at least as long as allModes. A missing
            // list is still stored as null but counts as length 0, so lists of 4, 7 and 3 items
            // give maxItems 7.
            if (!allItems[i].equals("")) {
                String[] ids = StoreConstants.itemLists.get("" + allItems[i]);
                itemIdsByKey.put(allModes[i], ids);
                int itemSize = itemIdsByKey.get(allModes[i]) == null ? 0 : itemIdsByKey.get(allModes[i]).length;
                if (maxItems < itemSize) {
                    maxItems = itemSize;
                }
            }
        }
    }

    public void setMode(int mode) {
        GameManager.currentView.screenType = mode;
        scrollParent.resetScroll();
        // Rebuilds at once when there are no children; otherwise it refreshes and stores the mode
        // in pendingView on the scroll parent.
        if (scrollParent.children == null || scrollParent.children.size() == 0) {
            rebuildButtons(mode, null, (GUIGameView) (GameManager.currentView));
        } else {
            refresh();
            scrollParent.pendingView = mode;
        }
    }

    public void rebuildButtons(int mode, String selectedButtonName, GUIGameView view) {
        // Mode 515 takes the pool out of the map's button list and the selector before the IAP
        // view is prepared.
        if (mode == 515) {
            for (int i = 0; i < buttons.size(); i++) {
                if (PolygonMap.getInstance().buttons.contains(buttons.get(i))) {
                    PolygonMap.getInstance().buttons.remove(buttons.get(i));
                    if (view.buttonSelector != null) {
                        view.buttonSelector.removeButton(buttons.get(i));
                    }
                }
            }
            ViewShop.prepareIAPView();
            itemSpacing = 100;
        } else if (mode == 517 || mode == 519 || mode == 518) {
            for (int i = 0; i < ViewShop.dealItems.size(); i++) {
                ViewShop.dealItems.get(i).resetState();
            }
            ViewShop.prepareDealsView();
            if (Game.isPromoBuild) {
                itemSpacing = 25;
            } else {
                itemSpacing = 100;
            }
        } else if (mode == 519) {
            itemSpacing = 100;
        } else {
            itemSpacing = 250;
        }
        this.currentMode = mode;

        scrollParent.scrollLocked = false;
        // Puts the parent back at its map position and records that x as the start of scrolling.
        scrollParent.position.y = scrollParent.mapInfo.position[1];


        scrollParent.position.x = scrollParent.mapInfo.position[0];
        scrollParent.scrollStartX = scrollParent.position.x;

        for (int i = 0; i < buttons.size(); i++) {
            PolygonMap.getInstance().entities.remove(buttons.get(i));
        }


        // Detaches every child, and the loop below strips all 1007 and 1009 buttons from the map
        // and the selector, so the pool starts empty.
        scrollParent.breakAllChildren();
        GUIButtonScrollable selectedButton = null;

        String[] itemArray = itemIdsByKey.get(mode);

        // i steps back after removeIndex so the button that moves into slot i is checked too.
        for (int i = 0; i < PolygonMap.getInstance().buttons.count(); i++) {
            GUIButtonAbstract button = PolygonMap.getInstance().buttons.get(i);
            if (button.typeId == 1007 || button.typeId == 1009) {
                PolygonMap.getInstance().buttons.removeIndex(i);
                i--;
                if (view.buttonSelector != null) {
                    view.buttonSelector.removeButton(button);
                }
            }
        }


        // For mode 515 no buttons are re-added here. Every other mode needs a non-null item list
        // in itemIdsByKey.
        if (mode != 515) {
            if (selectedButtonName == null) {
                // With no name given, the first item of the mode is selected.
                selectedButtonName = itemArray[0];
            }
            GUIData.setSelectedItem(selectedButtonName);
            GUIData.setSelectedIndex(-999);
            PolygonMap.getInstance().sendEventToEntities(8000);
            // Item i uses pool slot i, which always exists because the pool is as long as the
            // longest list.
            for (int i = 0; i < itemArray.length; i++) {
                GUIButtonScrollable b = buttons.get(i);
                // An IAP button whose price at level 100, index 0 is 0 is left out of the list.
                if ((b instanceof IAPGUIButtonScrollable) && InformationCenter.getPrice(itemArray[i], 100, 0) == 0) {
                    continue;
                }

                if (i == 0) {
                    b.position.x = scrollParent.position.x;
                } else {
                    b.position.x = buttons.get(i - 1).position.x + itemSpacing + buttons.get(i - 1).entity.animation.getWidth();
                }
                b.setItem(itemArray[i], getButtonType(itemArray[i]), getAnimation(itemArray[i]));
                PolygonMap.getInstance().buttons.add(b);
                if (view.buttonSelector != null) {
                    view.buttonSelector.addButton(b);
                }
                b.position.z = scrollParent.position.z;
                scrollParent.addChild(b);
                // The button whose id matches becomes the static selectedButton and receives
                // onSelected.
                if (selectedButtonName.equals(b.buttonId)) {
                    selectedButton = b;
                    GUIButtonScrollable.selectedButton = selectedButton;
                    selectedButton.onSelected();
                }
            }
            itemCount = itemArray.length;

            // A selected non-IAP button gets a simulated press at its own position, with pointer
            // 0.
            if (selectedButton != null && selectedButton.typeId != 1009) {
                selectedButton.pointerPressed(0, (int) selectedButton.position.x, (int) selectedButton.position.y);
            }
        }
        if (mode == 518 || mode == 517) {
            InformationCenter.removeClaimedDailyPacks(this);
            try {
                // Re-chains the buttons after claimed daily packs are removed; any exception is
                // only printed.
                layoutButtons();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public JsonValue getAnimation(String itemId) {
        // Types 7 and 1 use "guns", 8 uses "melee" and 0 uses "character". Type 9 uses the id's
        // text before the first "X", so "fooX2" gives "foo". Any other type returns null.
        if (InformationCenter.getType(itemId) == 7 || InformationCenter.getType(itemId) == 1) {
            return this.skeletonData.get("guns");
        } else if (InformationCenter.getType(itemId) == 8) {
            return this.skeletonData.get("melee");
        } else if (InformationCenter.getType(itemId) == 0) {
            return this.skeletonData.get("character");
        } else if (InformationCenter.getType(itemId) == 9) {
            return this.skeletonData.get(Utility.splitByRegex(itemId, "X")[0]);
        }
        return null;
    }
}
