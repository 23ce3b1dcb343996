/*
 * A pooled store button: setItem rebinds it to an item, fills its single selectItem action and
 * marks it initialized; until then it does not update, draw or take touches. Each update copies
 * the button's position into its skeleton decoration and then derives the hit bounds from the
 * skeleton's bounding size, so touches match what is drawn. A press stores the pointer x, a drag
 * sends the x change to the parent row, and a click runs the action and makes this the one button
 * held in the static selectedButton.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ScrollingButtonParent;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.PlatformService;

/**
 * One store button in the row under "scrollObjectParent" (ScrollingButtonManager builds a pool of
 * them and gives each an item with setItem). It draws its Spine skeleton (entity), selects its
 * item when clicked and scrolls the row when dragged.
 */
public class GUIButtonScrollable extends GUIButtonAbstract {
    /**
     * Scroll limits shared by every button; ScrollingButtonParent.scrollBy clamps the row's x
     * against them.
     */
    public static int minScrollX;
    public static int maxScrollX;
    /**
     * The one button shown as selected: onSelected clears the previous holder, and dispose clears
     * the field when it holds this button.
     */
    public static GUIButtonScrollable selectedButton;

    /**
     * Draws the button; its position is overwritten from the button's position on every update, in
     * updateSkeleton.
     */
    public DecorationAnimation entity;
    public DecorationAnimation resourceHolder;
    public ButtonAction[] buttonActions;
    public String itemId;
    public String buttonId;
    public int itemIndex;
    public int priceLevel = 100;
    public int priceIndex;
    public float itemScale = 1;
    public boolean focused;
    public boolean purchased;
    public JsonValue animationData;
    public int lastTouchX;
    public boolean disposingScrollable = false;

    public GUIButtonScrollable(SkeletonResources skeletonResources, EntityMapInfo entityMapInfo, int renderPass, int buttonType) {
        super(entityMapInfo, renderPass, buttonType);
        entity = new DecorationAnimation(skeletonResources, entityMapInfo);
        resourceHolder = entity;
        // One slot only, which setItem fills with the selectItem action for the item.
        buttonActions = new ButtonAction[1];
    }

    /** Shows item module_Id; animation is the entry of jsonFiles/scrollingButton.json for its type. */
    public void setItem(String module_Id, int width, JsonValue animation) {
        itemId = module_Id;
        buttonId = module_Id;
        animationData = animation;
        // A pooled button may have been disabled or hidden for an earlier item, so both flags are
        // cleared when it is reused.
        disabled = false;
        hidden = false;
        buttonActions[0] = ButtonAction.create("selectItem", module_Id, this);
        // The animation is only started when the JSON entry names one and the skeleton exists;
        // otherwise the skeleton keeps whatever it was playing. The name goes through
        // PlatformService.getId before play.
        if (animation != null && animation.has("animation") && entity.animation != null) {
            entity.animation.play(PlatformService.getId(animation.getString("animation")), true, -1);
        }
        // Recomputes purchased for the new item, so a reused button does not keep the flag of the
        // item it showed before.
        refreshPurchaseState(priceIndex);
        // Set last, so that containsPoint, updateMovement and renderSelf ignore the button until
        // it holds an item.
        initialized = true;
    }

    public void setState(int itemIndex, int priceTypeID) {
        this.itemIndex = itemIndex;
        refreshPurchaseState(priceTypeID);
    }

    public void refreshPurchaseState(int priceTypeID) {
        // True only when an item is set and InformationCenter reports it as available; a button
        // with no item reads as not purchased.
        purchased = itemId != null && InformationCenter.isAvailable(itemId);
    }

    public void onSelected() {
        // Only one button shows as selected: the previous holder is cleared first. Selecting the
        // button that is already selected changes nothing.
        if (selectedButton != null && selectedButton != this) selectedButton.selected = false;
        selectedButton = this;
        selected = true;
    }

    public void handleClick(ButtonAction[] buttonAction) {
        // After dispose the array is null, so a late click neither runs an action nor changes the
        // selection.
        if (buttonAction == null) return;
        performActions(buttonAction);
        onSelected();
    }

    /** A press the code makes itself (the selected button when a row is built). */
    public void pointerPressed(int pointerId, int x, int y) {
        handleClick(buttonActions);
    }

    @Override
    public void onTouchDown(int x, int y, int pointerId) {
        // The press x is the reference from which the first drag step is measured.
        lastTouchX = x;
    }

    @Override
    public void onTouchDrag(int x, int y, int pointerId) {
        // Only the change since the last event is sent, so a drag of 30 in three steps of 10 moves
        // the row by 10 three times. A button under any other parent ignores drags but still
        // tracks the x.
        if (parent instanceof ScrollingButtonParent) {
            ((ScrollingButtonParent) parent).scrollBy(x - lastTouchX);
        }
        lastTouchX = x;
    }

    @Override
    public void onClick(int x, int y, int pointerId) {
        // A disabled button, or a pool button not yet given an item, swallows the click.
        if (disabled || !initialized) return;
        handleClick(buttonActions);
    }

    public void onEvent(int keyCode) {
    }

    @Override
    public void resetState() {
        disabled = false;
        focused = false;
        // Clears focus and scale only; selected, hidden and the item stay as they are.
        itemScale = 1;
    }

    public boolean isTouched(float pointerX, float pointerY) {
        // The comparisons are strict, so a point exactly on an edge counts as outside.
        // updateBounds makes boundTop the smaller y, so the y test needs the two in that order.
        return pointerX > boundLeft && pointerX < boundRight && pointerY > boundTop && pointerY < boundBottom;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return initialized && !disabled && !hidden && isTouched(x, y);
    }

    @Override
    public void updateBounds() {
        // Without a skeleton animation the base class computes the bounds.
        if (entity == null || !(entity.animation instanceof SkeletonAnimation)) {
            super.updateBounds();
            return;
        }
        SkeletonAnimation animation = (SkeletonAnimation) entity.animation;
        // The box is centred on the position: with x 400, boundingWidth 120 and scale 0.5 it runs
        // from 370 to 430.
        boundLeft = position.x - animation.boundingWidth * getScaleX() / 2;
        boundRight = position.x + animation.boundingWidth * getScaleX() / 2;
        boundTop = position.y - animation.boundingHeight * getScaleY() / 2;
        boundBottom = position.y + animation.boundingHeight * getScaleY() / 2;
    }

    public void updateSkeleton() {
        // The skeleton is drawn where the button is, so x, y and z are copied before its own
        // update poses it.
        entity.position.x = position.x;
        entity.position.y = position.y;
        entity.position.z = position.z;
        entity.updateMovement();
    }

    @Override
    public void updateMovement() {
        // Pooled buttons that have not been given an item stay frozen.
        if (!initialized) return;
        updateSkeleton();
        // Bounds are computed after the skeleton update, so they match this frame's position.
        updateBounds();
    }

    public void paint(PolygonSpriteBatch g, Point cameraPosition) {
        // Only the skeleton is drawn; the button draws nothing of its own.
        entity.renderSelf(g, cameraPosition);
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cPoint) {
        if (!initialized || hidden) return;
        paint(g, cPoint);
    }

    @Override
    public void dispose() {
        // A call that arrives while disposal is already running returns at once, so the references
        // are not released twice.
        if (disposingScrollable) return;
        disposingScrollable = true;
        // The static selection must not keep hold of a disposed button.
        if (selectedButton == this) selectedButton = null;
        if (entity != null) entity.dispose();
        entity = null;
        resourceHolder = null;
        // With buttonActions null, handleClick returns early, so a click that reaches a disposed
        // button does nothing.
        buttonActions = null;
        animationData = null;
        super.dispose();
        // Cleared at the end, so only calls nested inside this disposal are blocked.
        disposingScrollable = false;
    }
}
