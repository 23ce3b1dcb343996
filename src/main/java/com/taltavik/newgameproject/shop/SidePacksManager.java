/*
 * Keeps per-event pack offers in the static packs table. initialize builds the table from
 * catalogue items that carry an event and restores each offer's stored end time. Game code opens
 * and closes offers through triggerEvent, completeEvent and onPackBought, and each open or close
 * writes the end time back to Storage, so an offer survives a restart. The menu calls
 * showSidePacks, which expires stale offers and attaches the view, then forwards touches and
 * render calls. render and getPackAt walk packs in the same order and count only visible packs, so
 * drawn rows and touch rows line up.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * Time-limited pack offers shown at the side of the menu. A catalogue pack with an "event" is
 * offered for a day once that event fires (spending milestones, gadget use, a declined small
 * pack); buying it ends the offer, and completing the event ends it for good. Offers are stored
 * under "SidePack_<event>" (end time) and "SidePackDone_<event>".
 */
public class SidePacksManager {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final long OFFER_MILLIS = 24 * 60 * 60 * 1000L;

    /** Offers by event name; each label is the pack's item id. */
    public static DictionaryKeyValue<String, ActivePacksAndTimeInfo> packs = new DictionaryKeyValue<>();
    /**
     * Restarted by initialize; render advances it by one step each frame.
     */
    public static Timer flashTimer = new Timer(30);
    public static GUIGameView attachedView;
    /**
     * Set by onStarterPackShown and cleared by attachTo; while it is set, render draws nothing and
     * touches find no pack.
     */
    public static boolean hidden;
    /**
     * Top-left corner of the first row; each further visible pack sits rowHeight pixels lower.
     */
    public static int positionX, positionY;
    public static int rowHeight = 60;
    /**
     * Item id of the pack under the last press, so that a release counts only on the same pack;
     * null when the press hit nothing.
     */
    public static String pressedPack;

    public static void initialize() {
        // Starting from an empty table drops offers for items that are no longer in the catalogue.
        packs = new DictionaryKeyValue<>();
        flashTimer = new Timer(30);
        flashTimer.start();
        // A null id list leaves the table empty, so no event can ever trigger an offer.
        for (int i = 0; InformationCenter.itemIds != null && i < InformationCenter.itemIds.size(); i++) {
            Information information = InformationCenter.getInformation(InformationCenter.itemIds.get(i));
            if (information.event != null) {
                ActivePacksAndTimeInfo pack = new ActivePacksAndTimeInfo();
                pack.label = information.itemId;
                pack.description = information.getDisplayName();
                // Catalogue index, kept as priority; rows are drawn in the table's key order, not
                // by this value.
                pack.priority = i;
                // A missing key reads as "0", so the pack starts inactive; a stored value that is
                // not a number makes parseLong throw.
                pack.endTime = Long.parseLong(Storage.getString("SidePack_" + information.event, "0"));
                // A restored offer stays open only for what is left of its day, e.g. a stored end
                // of 1,000 with a clock of 900 leaves 100 ms.
                pack.active = pack.endTime > PlatformService.getTimeMillis();
                pack.visible = pack.active;
                packs.put(information.event, pack);
            }
        }
    }

    public static void setPosition(int x, int y) {
        positionX = x;
        positionY = y;
    }

    /** Offers the event's pack for a day, unless the event is complete or already on offer. */
    public static void triggerEvent(String event) {
        ActivePacksAndTimeInfo pack = packs.get(event);
        // Unknown events, running offers and completed events are ignored, so a repeat trigger
        // neither extends the timer nor reopens a finished event.
        if (pack == null || pack.active || Storage.getString("SidePackDone_" + event, null) != null) {
            return;
        }
        // E.g. a clock of 5,000 gives endTime 86,405,000.
        pack.endTime = PlatformService.getTimeMillis() + OFFER_MILLIS;
        pack.active = true;
        pack.visible = true;
        // Stored as decimal text, the form that initialize parses back.
        Storage.putString("SidePack_" + event, "" + pack.endTime);
    }

    public static void activatePack(String event) {
        triggerEvent(event);
    }

    public static void completeEvent(String event) {
        // Only the presence of the done flag is checked, so the event never triggers again, even
        // when its pack is not in the table.
        Storage.putString("SidePackDone_" + event, "true");
        endOffer(event);
    }

    public static void onPackBought(String itemId) {
        // The keys are copied first, so endOffer can run inside the loop; every event whose pack
        // has this item id is closed, not just the first.
        Object[] events = packs.getAllKeys();
        for (int i = 0; i < events.length; i++) {
            if (packs.get(events[i]).label.equals(itemId)) {
                endOffer((String) events[i]);
            }
        }
    }

    public static void endOffer(String event) {
        ActivePacksAndTimeInfo pack = packs.get(event);
        if (pack != null) {
            pack.active = false;
            pack.visible = false;
            // Writing "0" instead of removing the key makes the next initialize restore the pack
            // as inactive.
            Storage.putString("SidePack_" + event, "0");
        }
    }

    /** Ends the offers whose time is up. */
    public static void refreshPacks() {
        long now = PlatformService.getTimeMillis();
        Object[] events = packs.getAllKeys();
        for (int i = 0; i < events.length; i++) {
            // An end time equal to now counts as expired.
            if (packs.get(events[i]).active && packs.get(events[i]).endTime <= now) {
                endOffer((String) events[i]);
            }
        }
    }

    public static boolean hasOffers() {
        // Expired offers are closed first, so a pack whose day has run out is not counted.
        refreshPacks();
        Object[] events = packs.getAllKeys();
        for (int i = 0; i < events.length; i++) {
            if (packs.get(events[i]).visible) {
                return true;
            }
        }
        return false;
    }

    /** Shows the side packs on the view when any is on offer; false when there is none. */
    public static boolean showSidePacks(GUIGameView view) {
        // The promo build returns false before attachedView or hidden are touched.
        if (Game.isPromoBuild || !hasOffers()) {
            return false;
        }
        attachTo(view);
        return true;
    }

    public static boolean showSidePack(GUIGameView view) {
        return showSidePacks(view);
    }

    public static void attachTo(GUIGameView view) {
        attachedView = view;
        hidden = false;
        // Refreshing on attach keeps offers that expired since the last check out of the first
        // drawn rows.
        refreshPacks();
    }

    /** The starter pack is shown in place of the side packs this time. */
    public static void onStarterPackShown() {
        hidden = true;
    }

    public static ActivePacksAndTimeInfo getPackAt(int x, int y) {
        int row = 0;
        Object[] events = packs.getAllKeys();
        for (int i = 0; i < events.length; i++) {
            ActivePacksAndTimeInfo pack = packs.get(events[i]);
            if (pack.visible) {
                // Rows are numbered over visible packs only, as in render, e.g. positionY 100 and
                // rowHeight 60 put the third visible pack at y 220 to 279.
                int top = positionY + row * rowHeight;
                if (x >= positionX && y >= top && y < top + rowHeight) {
                    return pack;
                }
                row++;
            }
        }
        return null;
    }

    public static void onKeyDown(int x, int y) {
        // While the list is hidden, any press clears pressedPack.
        ActivePacksAndTimeInfo pack = hidden ? null : getPackAt(x, y);
        pressedPack = pack == null ? null : pack.label;
    }

    /** A release on the pack that was pressed offers it for purchase. */
    public static void onTouchReleased(int x, int y) {
        ActivePacksAndTimeInfo pack = hidden ? null : getPackAt(x, y);
        // Item ids are compared, so a press and release on different rows, or a release with no
        // press before it, opens nothing; the dialog carries the item id as its data.
        if (pack != null && pack.label.equals(pressedPack)) {
            PlatformService.createDialogWithOptions(Constants.BUY_ITEM_DIALOG_ID, pack.description,
                    "Buy " + pack.description + " for " + InformationCenter.getPrice(pack.label, 100, 2) + " USD?",
                    new String[]{"Buy", "Cancel"}, new String[]{pack.label});
        }
        // Cleared after every release, so each purchase needs a fresh press.
        pressedPack = null;
    }

    public static void render(PolygonSpriteBatch g) {
        if (hidden || Game.primaryFont == null) {
            return;
        }
        flashTimer.advance(1);
        int row = 0;
        Object[] events = packs.getAllKeys();
        for (int i = 0; i < events.length; i++) {
            ActivePacksAndTimeInfo pack = packs.get(events[i]);
            if (pack.visible) {
                float y = positionY + row * rowHeight;
                Game.primaryFont.drawStringScaled(g, pack.description, positionX, y, 0.5f);
                // The remaining time is drawn half a row below the pack name, inside the same row.
                Game.primaryFont.drawStringScaled(g, pack.getRemainingText(), positionX, y + rowHeight / 2, 0.5f);
                row++;
            }
        }
    }
}
