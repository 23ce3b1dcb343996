/*
 * Holds one parsed button action (type, data and owning button) and runs it through execute, which
 * dispatches on the type string. View changes go through Game.transitionToView, and screens and
 * shop modes through the current GUIGameView. Map effects look entities up in
 * PolygonMap.entitiesByName, while dialogs, purchases, selection and sound go through their
 * managers. Numeric data is parsed only when the action runs, so a non-numeric id throws
 * NumberFormatException from execute.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.PlatformService;

/**
 * One action of a GUI button, written in a map as "type>data" (several joined by commas) and run
 * when the button is clicked. The types:
 * <ul>
 * <li>changeView&gt;id: opens view id (Game.createView's ids), recorded in StackOfViewsEntered;</li>
 * <li>back: returns to the view entered before this one (StackOfViewsEntered.goBack);</li>
 * <li>openScreen&gt;id: shows a screen of the current GUI view (2009 currency convertor, 2010 rank
 * up, 1001 controller select, any other id its default screen);</li>
 * <li>shop&gt;id: shows shop mode id (515, 517, 518, 519): in the shop view its scroll manager
 * switches mode, elsewhere the shop view opens;</li>
 * <li>command&gt;id: hands command id to the current view (onCommand(id, 0, null));</li>
 * <li>playCinematic&gt;name, hide&gt;name, unhide&gt;name: plays a cinematic, hides or shows an
 * entity of the map;</li>
 * <li>toggleButtons&gt;name: turns the named toggle off (closes the panel it opened);</li>
 * <li>askUser&gt;id^title^message^actions: asks yes/no; on yes the view runs the actions (command
 * 2005);</li>
 * <li>purchase&gt;kind: starts the purchase of the button's item;</li>
 * <li>selectItem&gt;item: makes item the selected item of the GUI;</li>
 * <li>sound&gt;id: plays a sound.</li>
 * </ul>
 */
public class ButtonAction {
    public String type;
    public String data;
    public GUIButtonAbstract parentButton;

    public ButtonAction(String type, String data, GUIButtonAbstract parentButton) {
        this.type = type;
        this.data = data;
        this.parentButton = parentButton;
    }

    public static ButtonAction create(String type, String data, GUIButtonAbstract parentButton) {
        // Both parts are trimmed, and null data becomes an empty string so execute can always read
        // it. type itself must not be null.
        return new ButtonAction(type.trim(), data == null ? "" : data.trim(), parentButton);
    }

    public static ButtonAction createAction(String type, String data, GUIButtonAbstract parentButton) {
        return create(type, data, parentButton);
    }

    /** button: the button pressed, or null when a view or cinematic runs the action. */
    public void execute(PolygonMap map, GUIButtonAbstract button) {
        // Falls back to the owning button, so button stays null only when the action has no owner
        // either.
        if (button == null) button = parentButton;
        if (type.equals("changeView")) {
            Game.transitionToView(Integer.parseInt(data));
        } else if (type.equals("back")) {
            StackOfViewsEntered.goBack();
        } else if (type.equals("openScreen")) {
            openScreen(Integer.parseInt(data));
        } else if (type.equals("shop")) {
            openShop(Integer.parseInt(data));
        } else if (type.equals("command")) {
            // The view always receives event 0 and null params from this path.
            GameManager.currentView.onCommand(Integer.parseInt(data), 0, null);
        } else if (type.equals("playCinematic")) {
            Entity cinematic = PolygonMap.entitiesByName.get(data);
            if (cinematic instanceof Cinematic) {
                // With a button, the cinematic is told which button started it. Names that are not
                // Cinematics are ignored.
                if (button == null) ((Cinematic) cinematic).activate();
                else ((Cinematic) cinematic).activateFrom(button.name);
            }
        } else if (type.equals("hide") || type.equals("unhide")) {
            Entity entity = PolygonMap.entitiesByName.get(data);
            // Unknown names are ignored. One branch serves both types, with the type choosing hide
            // or show.
            if (entity != null) entity.hidden = type.equals("hide");
        } else if (type.equals("toggleButtons")) {
            Entity entity = PolygonMap.entitiesByName.get(data);
            // Only a toggle that is on is changed, so running this a second time has no further
            // effect.
            if (entity instanceof GUIButtonToggle && ((GUIButtonToggle) entity).isOn) {
                GUIButtonToggle toggle = (GUIButtonToggle) entity;
                // isOn is cleared first, and the toggle's actions, bitmap and state are then
                // updated with the same false value.
                toggle.isOn = false;
                toggle.applyToggleActions(false);
                toggle.updateBitmap(false);
                toggle.updateToggleState(false);
            }
        } else if (type.equals("askUser")) {
            // id^title^message^actions; the view's onCommand(id) gets {button name, actions}.
            String[] parts = Utility.splitByRegex(data, "\\^");
            // At least id, title and message are needed. For example, "12^Reset^Start over?" asks
            // through dialog 12 with empty actions.
            String actions = parts.length > 3 ? parts[3] : "";
            PlatformService.showDialogNonCancelable(Integer.parseInt(parts[0]), parts[1], parts[2], new String[]{"Yes", "No"},
                    new String[]{button != null ? button.name : "", actions});
        } else if (type.equals("purchase")) {
            if (button == null) return;
            // Scrollable buttons carry their own itemId; other buttons use shopItemName. In both
            // cases the button's name goes along as the purchase source.
            String item = button instanceof GUIButtonScrollable ? ((GUIButtonScrollable) button).itemId : button.shopItemName;
            ShopManagerV2.startPurchase(item, button.name);
        } else if (type.equals("selectItem")) {
            GUIData.setSelectedItem(data);
        } else if (type.equals("sound")) {
            SoundManager.playSound(Integer.parseInt(data), false);
        } else {
            // An unknown type is only logged and never thrown, so a typo in a map does nothing at
            // run time.
            Debug.print("ButtonAction: unknown type " + type);
        }
    }

    public final void openScreen(int screenId) {
        // Views that are not GUI views ignore the request.
        if (!(GameManager.currentView instanceof GUIGameView)) return;
        GUIGameView view = (GUIGameView) GameManager.currentView;
        // Each special screen is used only when its static instance exists. Otherwise, and for any
        // other id, the view's default screen is shown.
        if (screenId == 2009 && GUIGameView.currencyConvertorScreen != null) {
            view.setScreen(GUIGameView.currencyConvertorScreen);
        } else if (screenId == 2010 && GUIGameView.rankUpScreen != null) {
            view.setScreen(GUIGameView.rankUpScreen);
        } else if (screenId == 1001 && GUIGameView.controllerSelectScreen != null) {
            view.setScreen(GUIGameView.controllerSelectScreen);
        } else {
            view.showDefaultScreen();
        }
    }

    public final void openShop(int mode) {
        // Inside a view that has a scroll manager, the mode switches in place. Elsewhere the mode
        // id is used as a view id, so each shop mode doubles as its view number.
        if (GameManager.currentView instanceof GUIGameView && ((GUIGameView) GameManager.currentView).scrollManager != null) {
            ((GUIGameView) GameManager.currentView).scrollManager.setMode(mode);
        } else {
            Game.transitionToView(mode);
        }
    }

    @Override
    public String toString() {
        // Rebuilds the map syntax from the parts, for example "changeView>510".
        return type + ">" + data;
    }
}
