/*
 * Map object that draws nothing and runs a list of button actions read from its map attributes.
 * loadTutorialEntities parses the "action" attribute and resolves the optional
 * "toggleButtonsToCheck" names into toggle buttons. runActions then executes each action against
 * the current PolygonMap, either after any cinematic action reaches this object or through
 * runActionsIfNoToggleOn, which needs every listed toggle to be off.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;

public class GlobalGUIAction extends GameObject {
    public ButtonAction[] actions;
    public GUIButtonToggle[] toggleButtons;
    public boolean disposingGlobalAction = false;

    public GlobalGUIAction(EntityMapInfo mapInfo) {
        super(100, mapInfo);

    }

    /**
     * Without the toggle attribute toggleButtons is null and nothing runs; otherwise the first
     * toggle found on stops the check. Every name must have resolved, as each entry is read
     * directly.
     */
    public void runActionsIfNoToggleOn() {
        if (toggleButtons == null)
            return;
        boolean allOff = true;
        for (int i = 0; i < toggleButtons.length; i++) {
            if (toggleButtons[i].isOn) {
                allOff = false;
                break;
            }
        }
        if (allOff) {
            runActions();
        }
    }

    /**
     * Does nothing until loadTutorialEntities has set actions; each action receives the map and a
     * null second argument.
     */
    public final void runActions() {
        if (actions == null)
            return;
        for (int i = 0; i < actions.length; i++) {
            actions[i].execute(PolygonMap.getInstance(), null);
        }
    }

    @Override
    public void updateMovement() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public boolean isCollidingWith(GameObject g) {
        return false;
    }

    @Override
    public void handleIntEvent(int id) {

    }

    @Override
    public void handleAnimationEventData(int animIndex, float percentDone, String eventData) {

    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {

    }

    @Override
    public void handleCinematicAction(String cinematicActionName, String[] actionData, Cinematic c) {
        super.handleCinematicAction(cinematicActionName, actionData, c);
        // Runs for any cinematic action name, after the base handling.
        runActions();
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        actions = parseActions(mapInfo.attributes.get("action"));
        String toggleButtonToCheck = mapInfo.attributes.get("toggleButtonsToCheck");
        if (toggleButtonToCheck != null) {
            String[] toggleButtonNames = Utility.splitByRegex(toggleButtonToCheck, ",");
            toggleButtons = new GUIButtonToggle[toggleButtonNames.length];
            for (int i = 0; i < toggleButtonNames.length; i++) {
                // Each name must map to a GUIButtonToggle for the cast; a name not on the map
                // stores null.
                toggleButtons[i] = ((GUIButtonToggle) PolygonMap.entitiesByName.get(toggleButtonNames[i]));
            }
        }
    }

    /**
     * Reads comma-separated records of two '>'-separated tokens, passed as the first two arguments
     * of createAction: "a>1,b>2" gives two actions. Null or empty input gives an empty array, so
     * runActions does nothing; a record without '>' throws when tokens[1] is read.
     */
    public final ButtonAction[] parseActions(String actionData) {
        if (actionData == null || actionData.equals("")) {
            return new ButtonAction[0];
        }
        String[] actionRecords = Utility.splitByRegex(actionData, ",");
        ButtonAction[] actions = new ButtonAction[actionRecords.length];
        for (int i = 0; i < actionRecords.length; i++) {
            String[] tokens = Utility.splitByRegex(actionRecords[i], ">");
            ButtonAction action = ButtonAction.createAction(tokens[0], tokens[1], null);
            actions[i] = action;
        }
        return actions;
    }

    @Override
    public void disposeFields() {
        // Re-entry guard for disposeFields, reset after super so that a later dispose still runs.
        if (disposingGlobalAction) {
            return;
        }
        disposingGlobalAction = true;
        actions = null;
        toggleButtons = null;
        super.disposeFields();
        disposingGlobalAction = false;
    }
}
