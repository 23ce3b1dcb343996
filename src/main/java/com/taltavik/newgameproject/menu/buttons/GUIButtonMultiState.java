package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;

/**
 * A GUI button with several states (GUIButtonState), each with its own bitmaps, texts and actions.
 * The map attribute "states" lists the state keys; for a key k, "k_on" and "k_off" are its
 * bitmaps, "k_onText" and "k_offText" the names of its texts, and "actionsJson" the JSON file of
 * the actions of every state (its entry k holds "on", and for a toggle state "off"). Keys listed in
 * "toggleStates" become GUIButtonStateToggle. The attribute "state" picks the state shown first.
 */
public class GUIButtonMultiState extends GUIButtonAbstract {
    public ArrayList<GUIButtonState> states;
    public GUIButtonState currentState;
    public int currentStateIndex;
    public boolean disposingStates = false;

    public GUIButtonMultiState(EntityMapInfo mapInfo, int flag, int buttonType) {
        super(mapInfo, flag, buttonType);
        states = new ArrayList<>();
        String stateKeys = properties.get("states");
        String toggleKeys = "," + properties.getOrDefault("toggleStates", "") + ",";
        String actionsJson = properties.get("actionsJson");
        if (stateKeys != null) {
            String[] keys = Utility.splitByRegex(stateKeys, ",");
            for (int i = 0; i < keys.length; i++) {
                String k = keys[i];
                if (toggleKeys.contains("," + k + ",")) {
                    states.add(new GUIButtonStateToggle(properties.get(k + "_on"), properties.get(k + "_off"), properties.get(k + "_onText"), properties.get(k + "_offText"), k, actionsJson, mapInfo, this));
                } else {
                    states.add(new GUIButtonState(properties.get(k + "_on"), properties.get(k + "_off"), properties.get(k + "_onText"), properties.get(k + "_offText"), k, actionsJson, this));
                }
            }
        }
        setState(Integer.parseInt(properties.getOrDefault("state", "0")));
    }

    public void setState(int index) {
        if (index < 0 || index >= states.size()) return;
        currentStateIndex = index;
        currentState = states.get(index);
        bitmap = currentState.currentBitmap;
        updateBounds();
        currentState.updateState();
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        for (int i = 0; i < states.size(); i++) {
            states.get(i).attachTexts();
            states.get(i).updateState();
        }
    }

    @Override
    public void onClick(int x, int y, int pointerId) {
        if (currentState == null || disabled) {
            super.onClick(x, y, pointerId);
            return;
        }
        currentState.onPressed(this);
        currentState.onReleased(x, y, pointerId, this);
        bitmap = currentState.currentBitmap;
    }

    @Override
    public void resetState() {
        if (currentState != null) bitmap = currentState.resetBitmap(this);
    }

    @Override
    public void refreshState() {
        if (currentState != null) currentState.refreshTexts(this);
    }

    @Override
    public void dispose() {
        if (disposingStates) return;
        disposingStates = true;
        if (states != null) {
            for (int i = 0; i < states.size(); i++) states.get(i).dispose();
            states.clear();
        }
        states = null;
        currentState = null;
        super.dispose();
        disposingStates = false;
    }
}
