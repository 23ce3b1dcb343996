/*
 * Holds the shared behaviour of the GUI map buttons. It reads its settings from the map entry's
 * attributes, keeps a hit box (or a collider) centred on its position, and runs its parsed
 * ButtonAction lists on a click or a cinematic event. Construction reads the attributes and
 * textures, sizes the bounds and then calls init(), which subclasses override to parse more lists.
 * Each frame, updateMovement counts purchaseTimer down and calls refreshState, and renderSelf
 * draws the bitmap with the Overlay on top. Subclasses fill the empty hooks, and the
 * SelectableButton methods let a selector focus and click the button without a touch.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Base of the buttons of a GUI map. The map entry's attributes give its actions ("actions", comma
 * separated "type>value" pairs), the actions run on a cinematic event ("cinematicEvent"), the
 * condition it follows ("condition"), the shop item it sells ("shopItem") and the message shown
 * when it is tapped while disabled ("noClickMsg"). Every button of the map is in
 * PolygonMap.buttons, where PolygonMap.getButtonAt finds it; GuiScreens passes touches to it:
 * onTouchDown on press, onTouchDrag while dragged and onClick on a release over the same button.
 */
public abstract class GUIButtonAbstract extends Entity implements SelectableButton {
    /** 1: drawn from bitmaps (onBitmap while on, offBitmap while off). */
    public int buttonType;
    /**
     * Starts equal to buttonType; only the constructor sets both.
     */
    public int typeId;
    public int flag;

    /**
     * This is the map entry's own attributes object, not a copy, so later reads see any change
     * made to it.
     */
    public DictionaryKeyValue<String, String> properties;
    /**
     * When it is set, it replaces the bounding box in containsPoint.
     */
    public CollisionPoly collider;

    /**
     * The bitmap drawn and sized now. It starts as offBitmap and stays null when the entry has no
     * textures; then nothing is drawn and the bounds have zero size.
     */
    public Bitmap bitmap;
    public Bitmap onBitmap;
    public Bitmap offBitmap;
    /**
     * Applies only when drawing the button and its overlay. updateBounds ignores it, so the hit
     * box keeps its unscaled size.
     */
    public float drawScale = 1;

    public ButtonAction[] actions;
    /**
     * onCinematicEvent runs this list whatever the event name is.
     */
    public ButtonAction[] cinematicActions;

    /**
     * Never null: it is the empty string when the map gives no condition.
     */
    public String conditionKey;
    public String shopItemName;
    public String purchaseKey;
    /**
     * Counts down by one per updateMovement call and stops at zero; onSelectionDialogClosed clears
     * it.
     */
    public int purchaseTimer;
    public boolean checkCount;
    public DecorationImage countImage;
    public DecorationText keyLabel;
    public Overlay overlay = new Overlay(this);

    public boolean disabled;
    public boolean selected;
    public boolean selectionDisabled;
    /**
     * Default sound id. A "clickSound" attribute replaces it, with the name resolved by
     * PlatformService.getId.
     */
    public int clickSoundId = 157;
    public String noClickTitle = "Not Available";
    public String noClickMessage;
    /**
     * Re-entry guard for dispose.
     */
    public boolean disposingButton = false;

    /**
     * Every attribute is read before updateBounds and init run, because init parses "actions" from
     * properties. Since init is called from here, a subclass override runs before that subclass's
     * own fields are assigned.
     */
    public GUIButtonAbstract(EntityMapInfo mapInfo, int flag, int buttonType) {
        super(mapInfo);
        this.flag = flag;
        this.buttonType = buttonType;
        this.typeId = buttonType;
        properties = mapInfo.attributes;
        conditionKey = properties.getOrDefault("condition", "");
        shopItemName = properties.get("shopItem");
        noClickMessage = properties.get("noClickMsg");
        // Only the key's presence counts; its value is ignored.
        selectionDisabled = properties.containsKey("notSelectable");
        if (properties.containsKey("clickSound")) {
            clickSoundId = PlatformService.getId(properties.get("clickSound"));
        }
        if (mapInfo.textures != null && mapInfo.textures.length > 0) {
            offBitmap = mapInfo.textures[0];
            // With one texture, both states share it; a second texture is the on image.
            onBitmap = mapInfo.textures.length > 1 ? mapInfo.textures[1] : offBitmap;
            bitmap = offBitmap;
        }
        // The box is sized from the off bitmap at this point. A later change of bitmap leaves it
        // unchanged until updateBounds runs again.
        updateBounds();
        init();
    }

    /** Reads the actions once the map has set the attributes; subclasses add their own lists. */
    @Override
    public void init() {
        // Both lists come from the same parser with this button as owner; an override that skips
        // super.init leaves them unset.
        actions = Utility.parseButtonActions(properties.get("actions"), this);
        cinematicActions = parseCinematicActions(properties.get("cinematicEvent"));
    }

    public ButtonAction[] parseCinematicActions(String actionsData) {
        return Utility.parseButtonActions(actionsData, this);
    }

    public void performActions(ButtonAction[] actionList) {
        // A null list does nothing; otherwise the actions run in list order on the PolygonMap
        // singleton.
        if (actionList == null) return;
        for (int i = 0; i < actionList.length; i++) {
            actionList[i].execute(PolygonMap.getInstance(), this);
        }
    }

    public void addCollider(CollisionPoly poly) {
        collider = poly;
    }

    public void updateBounds() {
        // The absolute scale keeps a mirrored size positive. For example, a 200x80 bitmap with
        // scale -1.5, 1 at (500, 300) gives left 350, right 650, top 260 and bottom 340.
        float w = bitmap != null ? bitmap.getWidth() * Math.abs(getScaleX()) : 0;
        float h = bitmap != null ? bitmap.getHeight() * Math.abs(getScaleY()) : 0;
        boundLeft = position.x - w / 2;
        boundRight = position.x + w / 2;
        boundTop = position.y - h / 2;
        boundBottom = position.y + h / 2;
    }

    /** x, y are map coordinates (PolygonMap.getButtonAt adds the camera offset). */
    public boolean containsPoint(float x, float y) {
        // A hidden button never takes a touch, even over its collider.
        if (hidden) return false;
        if (collider != null) return collider.isPointInside(x, y);
        // The comparisons are strict, so a point exactly on an edge misses, and a zero-sized box
        // (no bitmap) never hits.
        return x > boundLeft && x < boundRight && y > boundTop && y < boundBottom;
    }

    //region Touches, from GuiScreens
    public void onTouchDown(int x, int y, int pointerId) {
    }

    public void onTouchDrag(int x, int y, int pointerId) {
    }

    /**
     * The sound plays even when the button is disabled. A disabled button then only shows its
     * message, if it has one, and runs no actions.
     */
    public void onClick(int x, int y, int pointerId) {
        SoundManager.playSound(clickSoundId, false);
        if (disabled) {
            if (noClickMessage != null) PlatformService.showMessage(noClickTitle, noClickMessage);
            return;
        }
        performActions(actions);
    }
    //endregion

    //region Hooks of the subclasses
    public void toggle() {
    }

    public void refreshState() {
    }

    public void resetState() {
        reset();
    }

    /**
     * Stores the flag only; nothing is redrawn or run here.
     */
    public void updateToggleState(boolean isOn) {
        selected = isOn;
    }

    public void updateKeyLabel(int keyResId) {
    }

    /** GameManager calls it when the dialog this button opened (2006) is closed. */
    public void onSelectionDialogClosed() {
        // Clears the purchase countdown, then restores the button's look through resetState, which
        // subclasses may override.
        purchaseTimer = 0;
        resetState();
    }

    public void onCinematicEvent(String event, String[] args, Cinematic cinematic) {
        // The event name, arguments and cinematic are ignored: every event runs the same
        // cinematicActions list.
        performActions(cinematicActions);
    }

    @Override
    public void handleCinematicAction(String actionString, String[] params, Cinematic activeCinematic) {
        onCinematicEvent(actionString, params, activeCinematic);
    }
    //endregion

    public void draw(PolygonSpriteBatch g, Point cameraDelta) {
        // Returning here also skips the overlay.
        if (bitmap == null) return;
        // Draws centred on position and shifted by the camera, with the pivot at the bitmap's
        // centre and drawScale applied on top of the entity scale.
        Bitmap.drawBitmapTransform(g, bitmap, (position.x - cameraDelta.x) - (bitmap.getWidth() / 2), (position.y - cameraDelta.y) - (bitmap.getHeight() / 2), (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), positionZ, getScaleX() * drawScale, getScaleY() * drawScale);
        // Drawn after the bitmap so the badge sits on top.
        overlay.render(g, cameraDelta);
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cPoint) {
        if (hidden) return;
        draw(g, cPoint);
    }

    @Override
    public void updateMovement() {
        // Stops at zero instead of going negative.
        if (purchaseTimer > 0) purchaseTimer--;
        // Runs every frame, so whatever a subclass puts in refreshState runs per frame.
        refreshState();
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onAnimationStateComplete(int stateId) {
    }

    @Override
    public void onAnimationEvent(int id, float eventTime, String eventName) {
    }

    @Override
    public void onResetToDefaults() {
    }

    @Override
    public void dispose() {
        // A nested call, for example through disposeFields, returns at once. The flag is cleared
        // at the end so a later call still works.
        if (disposingButton) return;
        disposingButton = true;
        actions = null;
        cinematicActions = null;
        collider = null;
        countImage = null;
        keyLabel = null;
        super.dispose();
        disposingButton = false;
    }

    public void disposeFields() {
        dispose();
    }

    //region SelectableButton
    @Override
    public void onClick() {
        // A selector click acts as a touch at the button's centre with pointer 0, so it takes the
        // same onClick path, sound and disabled check included.
        onClick((int) position.x, (int) position.y, 0);
    }

    /** ButtonSelector skips hidden buttons. */
    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void onFocus() {
    }

    @Override
    public void setSelected(boolean b) {
        selected = b;
    }

    @Override
    public void setButtonScale(float scale) {
        drawScale = scale;
    }

    @Override
    public float getX() {
        // Screen coordinates: the map bounds minus the camera offset, the reverse of what
        // PolygonMap.getButtonAt adds.
        return boundLeft - PolygonMap.cameraOffset.x;
    }

    @Override
    public float getY() {
        return boundTop - PolygonMap.cameraOffset.y;
    }

    @Override
    public float getCenterX() {
        return position.x - PolygonMap.cameraOffset.x;
    }

    @Override
    public float getCenterY() {
        return position.y - PolygonMap.cameraOffset.y;
    }

    @Override
    public float getWidth() {
        // Taken from the bounds, so drawScale is not included.
        return boundRight - boundLeft;
    }

    @Override
    public boolean isEnabled() {
        return !disabled;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public boolean isSelectionDisabled() {
        return selectionDisabled;
    }
    //endregion

    @Override
    public String toString() {
        return name;
    }

    /** What a button draws over itself: an optional image (a badge) centred on the button. */
    public static class Overlay {
        public GUIButtonAbstract owner;
        public Bitmap image;

        public Overlay(GUIButtonAbstract owner) {
            this.owner = owner;
        }

        /**
         * Centres the image on the owner and scales it by drawScale only, not by the owner's own
         * scale, so a badge keeps its size when the button is mirrored or stretched.
         */
        public void render(PolygonSpriteBatch g, Point cameraDelta) {
            if (image == null || owner.hidden) return;
            // Passes 0 where the button's draw passes positionZ.
            Bitmap.drawBitmapTransform(g, image, (owner.position.x - cameraDelta.x) - (image.getWidth() / 2), (owner.position.y - cameraDelta.y) - (image.getHeight() / 2), (image.getWidth() / 2), (image.getHeight() / 2), 0, owner.drawScale, owner.drawScale);
        }
    }
}
