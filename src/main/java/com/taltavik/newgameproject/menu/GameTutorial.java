/*
 * Runs a step-by-step tutorial overlay in which each step names a map entity, found through
 * PolygonMap.entitiesByName, that a looping click animation and a text panel with the step's
 * message point at. The constructor resolves the first target, and nextStep, forceNextStep and
 * resumeStep move stepIndex, re-resolve currentTarget and call updateLayout. updateMovement
 * recomputes the panel and animation positions from the target. While showingIntroMessage is set,
 * drawing, input and the position getters use a centred intro panel and its collect button
 * instead. A release that hits a button or level-area target is forwarded to it and advances the
 * step.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Color;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class GameTutorial extends GameObject implements SelectableButton {
    /**
     * True makes onRenderDebug dim the whole screen in black at alpha 200 and makes renderSelf
     * draw nothing; false leaves the dimming and the target drawing to renderSelf.
     */
    public boolean dimBackground = true;
    /**
     * Shared index into targetNames and messages; nextStep can push it past either end, which
     * updateLayout and the getters check for but resumeStep does not.
     */
    public int stepIndex;
    /**
     * While true, onRenderDebug, handlePress, handleRelease and the getters serve the intro panel;
     * releasing on collectButton sets it false.
     */
    public boolean showingIntroMessage;
    /**
     * Either 1 or -1, passed to drawBitmapTransform with the panel and used to pick the text
     * offset: 0.17 of the panel width for 1, 0.85 for -1.
     */
    public int textSide = 1;
    /**
     * targetPosition is replaced by the target's own position object on each layout; textPosition
     * is the panel's screen point and is changed in place.
     */
    public Point targetPosition, textPosition = new Point();
    public Bitmap textBaseBitmap;
    /**
     * Intro panel button: a press on it advances its frame, a release on it ends the intro.
     */
    public GUIObject collectButton;

    public Bitmap messageBaseBitmap;
    public Entity currentTarget;
    public boolean disposed = false;
    public GameFont font;
    public String[] messages;
    /**
     * messageBox shows the current step's message and is refilled by updateLayout; introTextBox
     * holds the fixed intro text.
     */
    public TextBox messageBox, introTextBox;
    public Bitmap collectButtonBitmap, collectButtonPressedBitmap;
    /**
     * Starts false, so handleIntEvent replays the click animation with 3, then 5, then 3 and so
     * on.
     */
    public boolean clickToggle;
    /**
     * One entity name per step, looked up again by several methods instead of being stored as
     * entities.
     */
    public String[] targetNames;

    /**
     * Requires entityNames and messages to have at least one entry each, as both are read at index
     * 0; the highlight words and colours go to both text boxes.
     */
    public GameTutorial(int entityID, String entityNames[], String messages[], String wordsToHighLight[], Color[] highLightWordsColor) {
        super(entityID);
        this.targetNames = entityNames;
        // Holds only until updateLayout swaps in a target's position.
        targetPosition = new Point(GameManager.screenHeight / 2, GameManager.screenWidth / 2);
        textBaseBitmap = new Bitmap("Images/GUI/tutorialFinger/textBase");
        messageBaseBitmap = new Bitmap("Images/GUI/tutorialFinger/FirstMessageBase");
        collectButtonBitmap = new Bitmap("Images/GUI/tutorialFinger/collectButton.png");
        collectButtonPressedBitmap = new Bitmap("Images/GUI/tutorialFinger/collectButtonPressed.png");
        // If the first name is not on the map, currentTarget stays null: layout is skipped and
        // onRenderDebug draws no target or panel until a later step resolves.
        currentTarget = PolygonMap.entitiesByName.get(entityNames[0]);
        if (currentTarget != null) {
            // messageBox does not exist yet, so this layout skips setText; the box is built with
            // messages[0] below.
            updateLayout();
        }
        try {
            font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.messages = messages;
        animation = new SkeletonAnimation(this, new SkeletonResources("Images/GUI/tutorialFinger", 0.3f));
        // Starts the looping click animation with 5 as its third argument; handleIntEvent later
        // alternates that argument.
        animation.play((PlatformService.getIdFromString("click")), true, 5);
        // Both boxes use a line gap of a fifth of the font's line height; messageBox is sized from
        // 60% of the text panel's width, introTextBox from half of the message base's width.
        messageBox = new TextBox(font, (int) (textBaseBitmap.getWidth() * 0.6f), messages[0], 1, 1, 1, (int) (font.lineHeight * 0.2f), wordsToHighLight, highLightWordsColor);
        introTextBox = new TextBox(font, (int) (messageBaseBitmap.getWidth() * 0.5f), "Good Work Soldier, Now as you have earned enough money to buy your first weapon. \n Let me show how you can buy new weapon and equip it for the battle.", 1, 1, 1.7f, (int) (font.lineHeight * 0.2f), wordsToHighLight, highLightWordsColor);
        collectButton = GUIObject.createFromBitmaps(222, (int) (GameManager.screenHeight * 0.51f), (int) (GameManager.screenWidth * 0.75f), new Bitmap[]{collectButtonBitmap, collectButtonPressedBitmap});
        try {
            // A failure of this map-wide event is printed and construction continues.
            PolygonMap.getInstance().sendEventToEntities(8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the target as it or the camera moves: it rebuilds textPosition, textSide and this
     * object's position, where the click animation is drawn, then applies per-name overrides for
     * two buttons. With no target it returns at once and the previous layout stays.
     */
    @Override
    public void updateMovement() {
        if (currentTarget == null) {
            return;
        }
        // Outside screen type 526 the side resets to 1 before the branches below may mirror it.
        if (GameManager.currentView.screenType != 526) {
            textSide = 1;
        }
        targetPosition = currentTarget.position;
        if (currentTarget instanceof LevelSelectArea) {
            textSide = -1;
            // Level areas get a mirrored panel offset from the area's screen point by its computed
            // size, and the animation sits at 30% and 62% of the panel size from there: a 400 by
            // 200 panel puts it at textPosition plus 120 in x and 124 in y.
            textPosition.x = Utility.worldToScreenX(targetPosition.x) - currentTarget.computeHeight();
            textPosition.y = Utility.worldToScreenY(targetPosition.y) - currentTarget.computeWidth();
            position = new Point(textPosition.x + textBaseBitmap.getWidth() * 0.3f, textPosition.y + textBaseBitmap.getHeight() * 0.62f);
        } else {
            // GUI targets hold camera-relative positions, so subtracting cameraOffset gives screen
            // space; the panel is then moved back by the target's size plus half its own.
            if (currentTarget.isGUI) {
                textPosition.x = (targetPosition.x - currentTarget.computeHeight() - PolygonMap.cameraOffset.x) - textBaseBitmap.getWidth() / 2;
                textPosition.y = (targetPosition.y - currentTarget.computeWidth() - PolygonMap.cameraOffset.y) - textBaseBitmap.getHeight() / 2;
            } else {
                // Other world targets put the panel point on the target's screen point.
                textPosition.x = Utility.worldToScreenX(targetPosition.x);
                textPosition.y = Utility.worldToScreenY(targetPosition.y);
            }

            // The animation is normally offset in y by 1.7 times getWidth2 (68 for a value of 40);
            // names containing this string instead get +20 in x and no y offset.
            if (currentTarget != null && currentTarget.name.contains("GUI_MultiStateButton.009")) {
                this.position = new Point(this.targetPosition.x - PolygonMap.cameraOffset.x + 20, this.targetPosition.y - PolygonMap.cameraOffset.y + this.currentTarget.getWidth2() * 0f);
            } else {
                this.position = new Point(this.targetPosition.x - PolygonMap.cameraOffset.x, this.targetPosition.y - PolygonMap.cameraOffset.y + this.currentTarget.getWidth2() * 1.7f);

            }
        }

        // These name overrides run after the branches above and replace their result; the match
        // ignores case.
        if (currentTarget != null && currentTarget.name != null && currentTarget.name.equalsIgnoreCase("s_GUI_MultiStateButton.017")) {
            textPosition.x = Utility.worldToScreenX(targetPosition.x) - currentTarget.computeHeight() + textBaseBitmap.getWidth() * 0.2f;
            // textPosition.y keeps the branch's value and is only reduced by half the panel
            // height.
            textPosition.y -= textBaseBitmap.getHeight()/2;
            textSide = -1;

        }
        // Here the panel goes half its width past the target's screen x and 1.5 panel heights
        // further in y, unmirrored.
        if (currentTarget != null && currentTarget.name != null && currentTarget.name.equalsIgnoreCase("upperPanel_GUI_Button.001")) {
            textPosition.x = Utility.worldToScreenX(targetPosition.x) + textBaseBitmap.getWidth() / 2;
            textPosition.y = textPosition.y + textBaseBitmap.getHeight() * 1.5f;
            textSide = 1;

        }

    }

    /**
     * Advances only while the tutorial is active (not hidden) and the intro message is gone. Past
     * the last name, currentTarget keeps the previous entity and updateLayout recomputes for it; a
     * name that resolves to nothing leaves currentTarget null and skips the layout, as at the start.
     */
    public void nextStep() {
        if (hidden) {
            return;
        }
        if (showingIntroMessage) {
            return;
        }
        // stepIndex grows on every accepted call, even past the end, so the message stops changing
        // once it reaches messages.length.
        ++stepIndex;
        if (stepIndex < targetNames.length) {
            currentTarget = PolygonMap.entitiesByName.get(targetNames[stepIndex]);
        }
        if (currentTarget != null) {
            updateLayout();
        }
    }

    /**
     * Hides the overlay; nextStep is ignored until resumeStep or forceNextStep clears hidden.
     */
    public void clearTarget() {
        hidden = true;
        currentTarget = null;
    }

    /**
     * Re-resolves and re-lays out the current step without moving stepIndex, then shows the
     * overlay; the name at stepIndex must resolve, since updateLayout reads currentTarget.position
     * directly.
     */
    public void resumeStep() {
        currentTarget = PolygonMap.entitiesByName.get(targetNames[stepIndex]);
        updateLayout();
        hidden = false;
    }

    /**
     * Unlike nextStep, this ignores hidden and the intro flag and has no bounds check; calling it
     * on the last step throws ArrayIndexOutOfBoundsException.
     */
    public void forceNextStep() {
        ++stepIndex;
        currentTarget = PolygonMap.entitiesByName.get(targetNames[stepIndex]);
        updateLayout();
        hidden = false;
    }

    /**
     * Places the panel for a newly chosen target and loads the step's message; currentTarget must
     * be non-null. updateMovement recomputes textPosition by its own rules afterwards.
     */
    public final void updateLayout() {
        targetPosition = currentTarget.position;
        if (currentTarget instanceof LevelSelectArea) {
            // Level areas use the screen point via cameraOffset, one panel height less in y.
            textPosition.x = targetPosition.x - PolygonMap.cameraOffset.x;
            textPosition.y = targetPosition.y - PolygonMap.cameraOffset.y - textBaseBitmap.getHeight();
        } else if (currentTarget instanceof GUIButtonAnimated) {
            textPosition.x = Utility.worldToScreenX(targetPosition.x);
            textPosition.y = Utility.worldToScreenY(targetPosition.y);
        } else {
            textPosition.y = Utility.worldToScreenY(targetPosition.y);
            textPosition.y -= textBaseBitmap.getHeight() / 2;
            // Other targets shift the point back by half the panel size: a 400 by 200 panel over
            // screen point (600, 300) gives textPosition (400, 200).
            textPosition.x = Utility.worldToScreenX(targetPosition.x) - textBaseBitmap.getWidth() / 2;
        }
        if (messageBox != null) {
            // When messages is shorter than targetNames, later steps keep the last message shown.
            if (stepIndex < messages.length) {
                messageBox.setText(messages[stepIndex]);
            }
        }
    }

    /**
     * Tutorial pass: during the intro it dims the screen and draws the centred message base, intro
     * text and collect button; otherwise it steps the click animation, dims if dimBackground is
     * set, then draws the target over the dimming, the animation and the panel with messageBox.
     */
    @Override
    public void onRenderDebug(PolygonSpriteBatch g) {
        if (!showingIntroMessage) {
            animation.update();
            super.onRenderDebug(g);
            if (dimBackground) {
                Bitmap.drawRect(g, 0, 0, GameManager.screenHeight, GameManager.screenWidth, 0, 0, 0, 200);
            }
            if (currentTarget != null) {
                try {
                    // The target redraws itself above the dim layer; an exception there is printed
                    // so the animation and panel still draw.
                    currentTarget.renderTutorialEntities(g, PolygonMap.cameraOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton);

                // The panel is drawn from textPosition less half its width and height, with
                // textSide as the mirror argument.
                Bitmap.drawBitmapTransform(g, textBaseBitmap, textPosition.x - textBaseBitmap.getWidth() / 2, textPosition.y - textBaseBitmap.getHeight() / 2, textBaseBitmap.getWidth(), textBaseBitmap.getHeight() / 2, 0, textSide, 1);
                if (textSide == 1) {
                    messageBox.drawWithColor(g, textPosition.x + textBaseBitmap.getWidth() * 0.17f, textPosition.y, 1, 255, 255, 255, 255);
                } else {
                    messageBox.drawWithColor(g, textPosition.x + textBaseBitmap.getWidth() * 0.85f, textPosition.y, 1, 255, 255, 255, 255);
                }
            }
        } else {
            Bitmap.drawRect(g, 0, 0, GameManager.screenHeight, GameManager.screenWidth, 0, 0, 0, 200);
            // The message base is centred by subtracting half its size from the screen midpoint.
            Bitmap.drawBitmapAt(g, messageBaseBitmap, GameManager.screenHeight / 2 - messageBaseBitmap.getWidth() / 2, GameManager.screenWidth / 2 - messageBaseBitmap.getHeight() / 2);
            introTextBox.drawWithColor(g, GameManager.screenHeight / 2 + messageBaseBitmap.getWidth() * 0.17f, GameManager.screenWidth / 2, 1, 255, 255, 255, 255);
            collectButton.render(g);
        }
    }

    /**
     * Every int event restarts the looping click animation, alternating its third argument through
     * clickToggle whatever the event value.
     */
    @Override
    public void handleIntEvent(int eventType) {
        if (clickToggle) {
            animation.play((PlatformService.getIdFromString("click")), true, 5);
        } else {
            animation.play((PlatformService.getIdFromString("click")), true, 3);
        }

        clickToggle = !clickToggle;
    }

    @Override
    public void handleAnimationEventData(int animIndex, float percentDone, String eventData) {

    }


    /**
     * Press half of a tap, paired with handleRelease; it forwards input but never advances the
     * step.
     */
    public void handlePress(int pointerId, int x, int y) {
        if (showingIntroMessage) {
            // During the intro only the collect button reacts; the press just advances its frame,
            // and the release ends the intro.
            if (collectButton.isHit(x, y)) {
                collectButton.advanceFrame();
            }
            return;
        }
        if (currentTarget == null) {
            return;
        }
        // Button targets get the press only if the map's button under the point is that same
        // button, so presses elsewhere are swallowed; any other target gets every press.
        if (currentTarget instanceof GUIButtonAbstract) {
            if (PolygonMap.getInstance() == null)
                return;
            GUIButtonAbstract hitButton = PolygonMap.getInstance().getButtonAt(x, y);
            if (hitButton != null && hitButton.equals(currentTarget)) {
                currentTarget.onIntTripleEvent(pointerId, x, y);
            }
        } else {
            currentTarget.onIntTripleEvent(pointerId, x, y);
        }
    }

    /**
     * Overlay pass, active only when dimBackground is false: dims a region from the camera offset
     * at twice the update rectangle's size (a 960 by 540 rectangle gives 1920 by 1080), then lets
     * the target draw itself over it.
     */
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        if (dimBackground) {
            return;
        }
        Bitmap.drawRegion(g, PolygonMap.cameraOffset.x, PolygonMap.cameraOffset.y, PolygonMap.updateRect.getWidth() * 2.0f, PolygonMap.updateRect.getHeight() * 2.0f, 0, 0, 0, 200);
        if (currentTarget != null) {
            try {
                currentTarget.drawTutorialEntities(g, cameraOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExternalEvent(int value) {
        super.onExternalEvent(value);
    }

    /**
     * Releases the bitmaps, font, points and collect button, and also calls disposeFields on the
     * current target entity. The disposed flag blocks re-entry during the call and is cleared at
     * the end so a later call runs again.
     */
    @Override
    public void disposeFields() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (textBaseBitmap != null) {
            textBaseBitmap.dispose();
        }
        textBaseBitmap = null;
        if (messageBaseBitmap != null) {
            messageBaseBitmap.dispose();
        }
        messageBaseBitmap = null;
        if (targetPosition != null) {
            targetPosition.dispose();
        }
        targetPosition = null;
        if (currentTarget != null) {
            currentTarget.disposeFields();
        }
        currentTarget = null;
        if (font != null) {
            font.dispose();
        }
        font = null;

        messageBox = null;
        introTextBox = null;

        if (textPosition != null) {
            textPosition.dispose();
        }
        textPosition = null;

        if (collectButtonBitmap != null) {
            collectButtonBitmap.dispose();
        }
        collectButtonBitmap = null;
        if (collectButtonPressedBitmap != null) {
            collectButtonPressedBitmap.dispose();
        }
        collectButtonPressedBitmap = null;

        if (collectButton != null) {
            collectButton.disposeFields();
        }
        collectButton = null;

        super.disposeFields();
        disposed = false;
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
    public void onClick() {
        // Presses at the target's screen centre, getCenterX and getCenterY.
        handlePress(0, (int) getCenterX(), (int) getCenterY());
    }

    /**
     * SelectableButton accessor: the collect button's value during the intro, else the target's
     * own getX if it is a SelectableButton, else the span boundBottom minus boundTop (60 for
     * bounds 100 to 160). Like the other getters it re-resolves currentTarget from stepIndex, so
     * after clearTarget a call brings the target back.
     */
    @Override
    public float getX() {
        if (showingIntroMessage) {
            return collectButton.getX();
        }
        if (stepIndex < targetNames.length) {
            currentTarget = PolygonMap.entitiesByName.get(targetNames[stepIndex]);
        }
        if (currentTarget == null) {
            return 0.0f;
        }
        if (currentTarget instanceof SelectableButton) {
            return ((SelectableButton) currentTarget).getX();
        }
        return currentTarget.boundBottom - currentTarget.boundTop;
    }

    /**
     * Same as getX, with boundRight minus boundLeft as the fallback.
     */
    @Override
    public float getY() {
        if (showingIntroMessage) {
            return collectButton.getY();
        }
        if (stepIndex < targetNames.length) {
            currentTarget = PolygonMap.entitiesByName.get(targetNames[stepIndex]);
        }
        if (currentTarget == null) {
            return 0.0f;
        }
        if (currentTarget instanceof SelectableButton) {
            return ((SelectableButton) currentTarget).getY();
        }
        return currentTarget.boundRight - currentTarget.boundLeft;
    }

    /**
     * Returns 0 during the intro or without a target; button targets report their position.z, all
     * others 0.
     */
    @Override
    public float getWidth() {
        if (showingIntroMessage) {
            return 0.0f;
        }
        if (stepIndex < targetNames.length) {
            currentTarget = PolygonMap.entitiesByName.get(targetNames[stepIndex]);
        }
        if (currentTarget == null) {
            return 0.0f;
        }
        if (currentTarget instanceof GUIButtonAbstract) {
            return currentTarget.position.z;
        }
        return 0.0f;
    }

    /**
     * Screen-space centre used by onClick and onFocus: the collect button during the intro, a
     * SelectableButton's own centre, a GUI target's position less cameraOffset, or a world target
     * converted with worldToScreenY.
     */
    @Override
    public float getCenterY() {
        if (showingIntroMessage) {
            return collectButton.getPosY();
        }
        if (stepIndex < targetNames.length) {
            currentTarget = PolygonMap.entitiesByName.get(targetNames[stepIndex]);
        }
        if (currentTarget == null) {
            return 0.0f;
        }
        if (currentTarget instanceof SelectableButton) {
            return ((SelectableButton) currentTarget).getCenterY();
        }
        if (currentTarget.isGUI) {
            return currentTarget.position.y - PolygonMap.cameraOffset.y;
        }
        return Utility.worldToScreenY(currentTarget.position.y);
    }

    /**
     * As getCenterY for x, except that level areas are reduced by 125, so an area centred at 600
     * reports 475.
     */
    @Override
    public float getCenterX() {
        if (showingIntroMessage) {
            return collectButton.getPosX();
        }
        if (stepIndex < targetNames.length) {
            currentTarget = PolygonMap.entitiesByName.get(targetNames[stepIndex]);
        }
        if (currentTarget == null) {
            return 0.0f;
        }
        if (currentTarget instanceof SelectableButton) {
            if (currentTarget instanceof LevelSelectArea) {
                return ((SelectableButton) currentTarget).getCenterX() - 125f;
            } else {
                return ((SelectableButton) currentTarget).getCenterX();

            }
        }
        if (currentTarget.isGUI) {
            return currentTarget.position.x - PolygonMap.cameraOffset.x;
        }
        return Utility.worldToScreenX(currentTarget.position.x);
    }

    /**
     * As a SelectableButton the tutorial ignores scale and selection changes, is never selected or
     * hidden and is always enabled.
     */
    @Override
    public void setButtonScale(float newScale) {
    }

    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    /** The tutorial pass of the menu view's onRender: dimming, target, finger and message. */
    public void paint(PolygonSpriteBatch g) { onRenderDebug(g); }

    /** The overlay pass of the menu view's onRenderAlpha. */
    public void paintOverlay(PolygonSpriteBatch g, Point cameraOffset) { renderSelf(g, cameraOffset); }

    /** A confirm dialog shown during a step was cancelled: the same step is shown again. */
    public void onCancelled() { resumeStep(); }

    /** A confirm dialog shown during a step was confirmed: the tutorial moves to the next step. */
    public void onConfirmed() { forceNextStep(); }

    /**
     * Draws the click animation at a fixed spot, 44% and 68% of the screen dimensions, by
     * overwriting position, which updateMovement recomputes while a target exists.
     */
    public void drawSkeletonAtCenter(PolygonSpriteBatch g) {
        position.x = GameManager.screenHeight * 0.44f;
        position.y = GameManager.screenWidth * 0.68f;
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton);
    }


    /**
     * Release half of a tap and the only method here that calls nextStep.
     */
    public void handleRelease(int pointerId, int x, int y) {
        if (showingIntroMessage) {
            if (collectButton.isHit(x, y)) {
                // Releasing on the collect button plays a sound and ends the intro; the next
                // release then goes to the first target.
                SoundManager.playSound(157, false);
                showingIntroMessage = false;
            }
            return;
        }
        if (currentTarget == null) {
            return;
        }
        // A button target must be the button under the release point; it gets the alternate event
        // and the tutorial advances.
        if (currentTarget instanceof GUIButtonAbstract) {
            GUIButtonAbstract hitButton = PolygonMap.getInstance().getButtonAt(x, y);
            if (hitButton != null && hitButton.equals(currentTarget)) {
                currentTarget.onIntTripleEventAlt(pointerId, x, y);
                nextStep();
            }
        } else if (currentTarget instanceof LevelSelectArea) {
            LevelSelectArea area = ((LevelSelectArea) currentTarget);
            // Level areas test the point in world space, so the screen coordinates are converted
            // first; releases on other target types do nothing.
            if (area.containsPoint(Utility.screenToWorldX(x), Utility.screenToWorldY(y))) {
                currentTarget.onIntTripleEventAlt(pointerId, x, y);
                nextStep();
            }
        }
    }

    /**
     * Focus confirmation acts as a release at the target centre, so it advances like a tap; for a
     * level area that point is the centre shifted by 125 before containsPoint tests it.
     */
    @Override
    public void onFocus() {
        handleRelease(0, (int) getCenterX(), (int) getCenterY());
    }

}
