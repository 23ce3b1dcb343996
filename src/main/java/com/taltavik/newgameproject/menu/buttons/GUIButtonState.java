/*
 * Holds one visual state of a menu button: an on and off bitmap loaded through PolygonMap, an on
 * and off text decoration found by name, and a list of actions read from a JSON file. The
 * constructor loads the bitmaps, then the actions for stateKey, and starts unselected. attachTexts
 * can only find texts already registered in PolygonMap.entitiesByName when it is called. A press
 * runs the actions, a release marks the state selected and swaps bitmap and text visibility, and
 * resetBitmap returns it to unselected. A second constructor copies a state for another button,
 * building fresh text decorations offset by dx, dy.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.platform.Bitmap;

public class GUIButtonState{
    public Bitmap onBitmap;
    public Bitmap offBitmap;
    /**
     * Set only by selectBitmap, and always to onBitmap or offBitmap.
     */
    public Bitmap currentBitmap;

    public String onTextID;
    public String offTextID;

    public DecorationText onText;
    public DecorationText offText;

    /**
     * True shows onBitmap and offText; false shows offBitmap and onText (see updateState).
     */
    public boolean selected;

    public ButtonAction[] actions;
    public String stateKey;
    /**
     * Internal-file path of the JSON read by loadActions, whose top level is keyed by stateKey.
     */
    public String actionsJson;

    public boolean disposed=false;
    public GUIButtonState(String onBitmapPath, String offBitmapPath, String onTextID, String offTextID,String stateKey, String actionsJson, GUIButtonMultiState multiState){

        // Each bitmap path keeps only what follows the last "gameData/" (the +9 is that prefix's
        // length), and the map path loses its ".map" suffix, so "x/gameData/ui/play.png" with map
        // "menus/main.map" loads "ui/play.png" against "menus/main".
        offBitmap = PolygonMap.getInstance().loadBitmap(offBitmapPath.substring(offBitmapPath.lastIndexOf("gameData/")+9),multiState.mapInfo.mapPath.substring(0,multiState.mapInfo.mapPath.lastIndexOf(".map")));
        onBitmap = PolygonMap.getInstance().loadBitmap(onBitmapPath.substring(onBitmapPath.lastIndexOf("gameData/")+9),multiState.mapInfo.mapPath.substring(0,multiState.mapInfo.mapPath.lastIndexOf(".map")));

        // Only loaded bitmaps are passed to Entity.drawStatic; a bitmap that failed to load stays
        // null.
        if(offBitmap != null){
            Entity.drawStatic(offBitmap);
        }

        if(onBitmap != null){
            Entity.drawStatic(onBitmap);
        }
        this.stateKey = stateKey;
        this.onTextID = onTextID;
        this.offTextID = offTextID;
        this.actionsJson = actionsJson;

        // Must come after the stateKey assignment, since loadActions reads stateKey; a subclass
        // override of loadActions runs here, before the subclass's own field initializers.
        loadActions(actionsJson, multiState);

        selected = false;

        // Starts unselected, so currentBitmap is offBitmap; text visibility is not set because the
        // texts are still null at this point.
        selectBitmap(selected);
    }


    public void dispose() {
        // disposed is true only while this method runs, so a nested call made during disposal
        // returns at once.
        if(disposed) return;

        disposed=true;

        if(onText != null) onText.dispose();
        onText=null;
        if(offText != null) offText.dispose();
        offText=null;
        if(currentBitmap != null) currentBitmap.dispose();
        currentBitmap=null;
        if(onBitmap != null) onBitmap.dispose();
        onBitmap=null;
        if(offBitmap != null) offBitmap.dispose();
        offBitmap=null;

        actions=null;

        disposed=false;
    }

    /**
     * The base state only runs its actions on press; selection changes on release.
     */
    public void onPressed(GUIButtonAbstract button) {
        executeActions(button);
    }

    public void onReleased(int x,int y,int pointerId, GUIButtonAbstract button) {
        // A release always selects, showing onBitmap and offText; only resetBitmap deselects.
        selected=true;

        selectBitmap(selected);
        updateState();
    }

    public void attachTexts() {
        // Texts are looked up by ID in PolygonMap.entitiesByName; a missing ID leaves that text null, and every
        // later use checks for null.
        onText = (DecorationText)PolygonMap.entitiesByName.get(onTextID);
        offText = (DecorationText)PolygonMap.entitiesByName.get(offTextID);
        if(onText != null) onText.setEnabled(true);
        if(offText != null) offText.setEnabled(true);

        // With both texts present, the on text takes the off text's width and image object, so
        // both draw the same image.
        if(onText != null && offText != null) {
            onText.width=offText.width;
            onText.image = offText.image;
        }

    }


    /**
     * Deselects and returns offBitmap for the caller to display.
     */
    public Bitmap resetBitmap(GUIButtonAbstract button) {
        selected=false;
        selectBitmap(selected);
        updateState();
        return currentBitmap;
    }


    public void refreshTexts(GUIButtonAbstract button) {
        if(onText != null) onText.updateMovement();
        if(offText != null) offText.updateMovement();
    }

    /**
     * Text visibility is the inverse of the bitmap choice: unselected shows onText with offBitmap,
     * selected shows offText with onBitmap.
     */
    public void updateState() {
        setOnTextVisible(!selected);
        setOffTextVisible(selected);
    }



    public Bitmap selectBitmap(boolean selected){
        currentBitmap = selected ? onBitmap : offBitmap;
        return currentBitmap;
    }

    public void setOnTextVisible(boolean state){
        if(onText!=null)
            onText.setVisible(state);
    }

    public void setOffTextVisible(boolean state){
        if(offText!=null)
            offText.setVisible(state);
    }



    /**
     * Copies another state: bitmaps and actions are shared, texts are created anew.
     * Unlock info texts are moved by dx, dy and added to the parent button.
     */
    public GUIButtonState(GUIButtonState other, float dx, float dy, GUIButtonMultiState buttonParent, int requiredValue) {
        this.offBitmap = other.offBitmap;
        this.onBitmap = other.onBitmap;
        this.stateKey = other.stateKey;

        // Only the bitmaps are registered for static drawing; the texts below are new objects
        // built from the source texts' mapInfo.
        if(this.offBitmap != null) Entity.drawStatic(this.offBitmap);
        if(this.onBitmap != null) Entity.drawStatic(this.onBitmap);

        if(other.onText != null) {
            // Only unlock-info texts are shifted by dx, dy, marked as GUI, tied to buttonParent
            // and added as its children; plain texts are rebuilt at their mapInfo position and not
            // added to the parent.
            if(other.onText instanceof DecorationTextUnlockInfo){
                this.onText = new DecorationTextUnlockInfo(other.onText.mapInfo);
                this.onText.position.x+=dx;
                this.onText.position.y+=dy;
                this.onText.isGUI = true;
                ((DecorationTextUnlockInfo)this.onText).owner = buttonParent;
                ((DecorationTextUnlockInfo)this.onText).unlockText =  ((DecorationTextUnlockInfo) other.onText).unlockText;
                ((DecorationTextUnlockInfo)this.onText).unlockValue = requiredValue;
                buttonParent.addChild(this.onText);
                Debug.log(this.onText.position+" ON TEXT POS");
            }
            else
            {
                this.onText = new DecorationText(other.onText.mapInfo);
            }
        }
        // Same as the on text, except that the level is passed through setUnlockLevel rather than
        // assigned to unlockValue.
        if(other.offText != null) {
            if(other.offText instanceof DecorationTextUnlockInfo){
                this.offText = new DecorationTextUnlockInfo(other.offText.mapInfo);
                this.offText.position.x+=dx;
                this.offText.position.y+=dy;
                this.offText.isGUI = true;
                ((DecorationTextUnlockInfo) this.offText).owner = buttonParent;
                ((DecorationTextUnlockInfo) this.offText).setUnlockLevel(requiredValue);
                ( (DecorationTextUnlockInfo) this.offText).unlockText =  ((DecorationTextUnlockInfo) other.offText).unlockText;
                buttonParent.addChild(this.offText);
                Debug.log(this.offText.position+" OFF TEXT POS");
            }
            else {
                this.offText = new DecorationText(other.offText.mapInfo);
            }
        }

        this.onBitmap = other.onBitmap;
        this.offBitmap = other.offBitmap;

        this.onTextID = other.onTextID;
        this.offTextID = other.offTextID;

        this.actionsJson = other.actionsJson;
        this.actions = other.actions;
    }

    /**
     * Forwards the level only to texts that are DecorationTextUnlockInfo; plain texts are left
     * unchanged.
     */
    public void setUnlockLevel(int value){
        if(onText!=null && onText instanceof DecorationTextUnlockInfo){
            ((DecorationTextUnlockInfo)onText).setUnlockLevel(value);
        }
        if(offText!=null && offText instanceof DecorationTextUnlockInfo){
            ((DecorationTextUnlockInfo)offText).setUnlockLevel(value);
        }
    }

    public void loadActions(String actionsJson, GUIButtonMultiState multiState){
        if(actionsJson != null){
            // Reads the file anew on each call; only the "on" child of this state's entry is used
            // here.
            JsonValue root = new JsonReader().parse(Gdx.files.internal(actionsJson));

            JsonValue stateActions = root.get(stateKey);
            // A missing state entry or "on" child leaves actions null, which executeActions treats
            // as no actions.
            if(stateActions != null){
                actions = parseActions(stateActions.get("on"), multiState);
            }
        }
    }

    public void executeActions(GUIButtonAbstract guiButton) {
        if(actions == null) return;

        for(int i=0; i < actions.length; i++) {
            actions[i].execute(PolygonMap.getInstance(), guiButton);
        }
    }

    /**
     * Builds one action per child, in order: the child's name up to the first "|" is the category
     * and its string value the argument, so "scene|2": "options" gives create("scene", "options",
     * multiState). An empty node gives a zero-length array.
     */
    public ButtonAction[] parseActions(JsonValue actionsNode, GUIButtonMultiState multiState){
        if(actionsNode == null){
            return null;
        }

        ButtonAction[] actions = new ButtonAction[actionsNode.size];

        for(int i=0; i < actionsNode.size; i++){
            String actionName = actionsNode.get(i).name;
            String category = Utility.splitByRegex(actionName, "\\|")[0];
            actions[i] = ButtonAction.create(category, actionsNode.getString(i), multiState);
        }

        return actions;
    }
}
