/*
 * Makes a button state that flips between on and off on each press, instead of selecting on
 * release, and runs a separate action list for each side. The lists come from the "on" and "off"
 * children of the state's JSON entry, and the constructor also reads the optional "checkCondition"
 * and "restrictOff" keys from that entry. When checkCondition is set, refreshTexts replaces the
 * toggled value with the result of GUIData.evaluate, so the data decides the shown state.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.platform.Bitmap;

public class GUIButtonStateToggle extends GUIButtonState {
    public boolean disposing = false;

    public String checkConditionKey;
    /**
     * Filled by the loadActions override while the super constructor runs; these fields have no
     * initializers, so Java leaves those values in place after super returns.
     */
    public ButtonAction[] onActions;
    public ButtonAction[] offActions;

    public boolean restrictOffFlag = false;

    public GUIButtonStateToggle(String onKey, String offKey, String onTextKey, String offTextKey, String stateKey, String actionsJson, EntityMapInfo mapInfo, GUIButtonMultiState multiState) {
        super(onKey, offKey, onTextKey, offTextKey, stateKey,actionsJson, multiState);

        // actionsJson must be non-null and contain this state's entry, since root.get(stateKey) is
        // dereferenced without a null check.
        JsonValue root = new JsonReader().parse(Gdx.files.internal(actionsJson));
        if(root.get(stateKey).has("checkCondition")) {
            checkConditionKey = root.get(stateKey).getString("checkCondition");
        }

        restrictOffFlag = root.get(stateKey).has("restrictOff");
    }

    @Override
    public void dispose() {
        if(disposing) return;

        disposing=true;
        onActions=null;
        offActions=null;

        super.dispose();
        disposing=false;
    }

    @Override
    public Bitmap resetBitmap(GUIButtonAbstract button) {
        // Keeps the current bitmap instead of deselecting, so the call in onPressed does not undo
        // the toggle.
        return currentBitmap;
    }

    @Override
    public void onPressed(GUIButtonAbstract button) {
        selected=!selected;
        selectBitmap(selected);
        updateState();
        resetBitmap(button);
        // Runs after the flip, so turning on runs onActions and turning off runs offActions.
        executeActions(button);
        button.bitmap = currentBitmap;
    }

    @Override
    public void onReleased(int x,int y,int pointerId, GUIButtonAbstract button) {
        // Release only re-syncs the bitmap and text visibility, because the value was already
        // flipped on press.
        selectBitmap(selected);
        updateState();

        button.bitmap = currentBitmap;
    }

    @Override
    public void refreshTexts(GUIButtonAbstract button) {
        super.refreshTexts(button);
        if(checkConditionKey != null){
            // Overrides whatever presses set; the button's bitmap and text visibility both follow
            // the evaluated value.
            selected = GUIData.evaluate(button, checkConditionKey);
            button.bitmap = selectBitmap(selected);
            updateState();
        }
    }

    @Override
    public void executeActions(GUIButtonAbstract guiButton) {
        ButtonAction[] arr = selected ? onActions : offActions;

        if(arr == null) return;

        for(int i=0; i < arr.length; i++) {
            arr[i].execute(PolygonMap.getInstance(), guiButton);
        }
    }

    @Override
    public void loadActions(String actionsJson, GUIButtonMultiState multiState){
        if(actionsJson != null){
            JsonValue root = new JsonReader().parse(Gdx.files.internal(actionsJson));

            JsonValue stateActions = root.get(stateKey);
            if(stateActions != null){
                onActions = parseActions(stateActions.get("on"), multiState);
                offActions = parseActions(stateActions.get("off"), multiState);
            }
        }
    }
}
