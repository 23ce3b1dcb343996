/*
 * Keeps a list of SelectableButtons and moves one highlighted selection among them for key-driven
 * menus. Direction codes go through handleNavigation to selectNearest, which filters candidates
 * with isInDirection, isOnScreen, canSelect and isSelected and picks the closest one. The confirm
 * key reaches the selected button through handleKeyAction (onClick) or handleNavigation (onFocus).
 * The selection lives in a static field, so every instance reads and replaces the same one, while
 * update animates a pulse that render uses to draw a box around it. Buttons come in from several
 * adders, including SpineBoxButton wrappers built from a Spine skin's bounding boxes.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;

import java.util.ListIterator;

public class ButtonSelector {
    /**
     * Static, so one selection is shared by every ButtonSelector; disabling an instance only makes
     * its getSelectedButton report null, while deselect or setSelected on any instance changes the
     * selection for all.
     */
    public static SelectableButton selected;
    /**
     * When non-null and at least one entry is visible and on screen, canSelect limits navigation
     * to enabled buttons wider than the first such entry; addButtons fills it from buttons that
     * report isSelected.
     */
    public ArrayList<SelectableButton> requiredButtons;
    public ArrayList<SelectableButton> buttons;
    public boolean disposing = false;
    /**
     * Started by handleNavigation and forceSelect and stopped by update once tickFrame reports
     * true; while it runs, deselectIfExpired leaves the selection alone.
     */
    public Timer timer = new Timer(0.1f);
    public boolean inactive;
    /**
     * Sine of pulseAngle, refreshed by update and used by render to scale the highlight box by up
     * to a tenth either way.
     */
    public float pulseScale;
    /**
     * Degrees, reset to 0 whenever setSelected picks a button so each new selection starts its
     * pulse from the same phase.
     */
    public float pulseAngle;

    /**
     * Decides whether candidate dialogBoxButton lies in the sector a direction code names, seen
     * from the centre of selectableButton, or from the screen centre when nothing is selected.
     * Each code maps to a 70 degree sector that widens by 10 degrees on each side per addRadius
     * step, and unknown codes return false.
     */
    public static boolean isInDirection(SelectableButton dialogBoxButton, SelectableButton selectableButton, int keyAction, int addRadius) {
        float oldX = 0, oldY = 0;
        if (selectableButton == null) {
            oldX = GameManager.screenWidth / 2;
            oldY = GameManager.screenHeight / 2;
        } else {
            oldX = selectableButton.getCenterX();
            oldY = selectableButton.getCenterY();
        }

        // The current selection is never its own neighbour; with no selection this compares the
        // candidate to null and passes for any non-null candidate.
        if (selectableButton == dialogBoxButton) return false;
        switch (keyAction) {
            case 117:
                float angle = Utility.normalizeAngle((float) Utility.angleBetweenCoords(oldX, oldY, dialogBoxButton.getCenterX(), dialogBoxButton.getCenterY()));
                // Code 117 wraps across 0: with addRadius 0 it accepts angles below 35 or above
                // 325, and with addRadius 2 below 55 or above 305.
                return angle < 35 + 10 * addRadius || angle > 325 - 10 * addRadius;
            case 116:
                angle = Utility.normalizeAngle((float) Utility.angleBetweenCoords(oldX, oldY, dialogBoxButton.getCenterX(), dialogBoxButton.getCenterY()));
                // Code 116 centres on 180: from 145 inclusive to 215 exclusive at addRadius 0, and
                // 125 to 235 at addRadius 2.
                return angle >= 145 - 10 * addRadius && angle < 215 + 10 * addRadius;
            case 114:
                angle = Utility.normalizeAngle((float) Utility.angleBetweenCoords(oldX, oldY, dialogBoxButton.getCenterX(), dialogBoxButton.getCenterY()));
                // Code 114 centres on 90 and code 115 below centres on 270, with the same widths
                // and the same inclusive lower and exclusive upper bounds.
                return angle >= 55 - 10 * addRadius && angle < 125 + 10 * addRadius;
            case 115:
                angle = Utility.normalizeAngle((float) Utility.angleBetweenCoords(oldX, oldY, dialogBoxButton.getCenterX(), dialogBoxButton.getCenterY()));
                return angle >= 235 - 10 * addRadius && angle < 305 + 10 * addRadius;
        }

        return false;
    }

    public static void resetSelection() {
        selected = null;
    }

    public static boolean isOnScreen(SelectableButton button) {
        // A hidden button is treated as off screen and never gets focus.
        if (button.isHidden()) return false;
        float centerX = button.getCenterX();
        float centerY = button.getCenterY();

        // A 10-pixel margin counts centres just past an edge as on screen; with screenWidth 800 a
        // centre x of -9 or 809 passes, while -10 and 810 fail.
        if (centerX > -10 && centerX < GameManager.screenWidth + 10 && centerY > -10 && centerY < GameManager.screenHeight + 10)
            return true;
        else
            return false;
    }

    /**
     * Returns the width of the first required button that isOnScreen accepts, or 0 when none does;
     * requiredButtons must be non-null, as canSelect checks before calling.
     */
    public final double getFirstOnScreenValue() {
        for (int i = 0; i < requiredButtons.size(); i++) {
            if (!isOnScreen(requiredButtons.get(i))) continue;
            return requiredButtons.get(i).getWidth();
        }
        return 0;
    }

    /**
     * Always clears the previous selection first through deselect, so the old button gets
     * setSelected(false) before the new one is marked; passing null just leaves nothing selected.
     */
    public final void setSelected(SelectableButton button) {
        deselect();
        if (button != null) {
            selected = button;
            selected.setSelected(true);
            selected.setButtonScale(1f);
            pulseAngle = 0;
        }
    }

    public void disable() {
        inactive = true;
    }

    public void enable() {
        inactive = false;
    }

    public ArrayList<SelectableButton> getRequiredButtons() {
        return requiredButtons;
    }

    public ArrayList<SelectableButton> getButtons() {
        return buttons;
    }

    /**
     * While inactive this reports null even though the shared selection may still be set, which is
     * how CurrencyConvertorScreen skips confirm handling.
     */
    public SelectableButton getSelectedButton() {
        if (inactive) return null;
        return selected;
    }

    /**
     * Does nothing while inactive or while GameManager.isLaunchTracked is set, which freezes both
     * the pulse and the timer.
     */
    public void update() {
        if (inactive || GameManager.isLaunchTracked) return;
        if (selected != null) {
            pulseAngle += 5;
            // Wraps after passing 360: 355 becomes 360, then 365 is replaced by 1, so the
            // following frames run 6, 11 and so on.
            if (pulseAngle > 360) pulseAngle = 1;
            pulseScale = Utility.sinDegrees(pulseAngle);
        }

        // Stopping the timer here is what later lets deselectIfExpired clear the selection.
        if (timer.tickFrame()) {
            timer.stop();
        }
    }

    public static boolean anyOnScreen(ArrayList<SelectableButton> buttons) {
        for (int i = 0; i < buttons.size(); i++) {
            if (isOnScreen(buttons.get(i))) return true;
        }
        return false;
    }

    /**
     * Only the confirm key acts here, calling onClick on the selection; direction codes are
     * handled by handleNavigation.
     */
    public void handleKeyAction(int keyAction) {
        if (inactive || selected == null || GameManager.isLaunchTracked) return;
        if (keyAction == MenuLootCrateButtonManager.CONFIRM_KEY) {
            selected.onClick();
        }
    }

    public void removeButton(SelectableButton selectableButton) {
        if (buttons == null) return;
        buttons.remove(selectableButton);
    }

    /**
     * Codes 114 to 117 move the selection toward that direction and then report the new centre
     * through GameManager.onResize; the confirm key calls onFocus rather than onClick.
     */
    public void handleNavigation(int keyAction) {
        if (inactive || GameManager.isLaunchTracked) return;
        switch (keyAction) {
            case 114:
            case 115:
            case 116:
            case 117:
                // The timer starts before the move so the new selection survives deselectIfExpired
                // while it runs.
                timer.start();
                selectNearest(keyAction);
                if (selected != null)
                    GameManager.onResize(selected.getCenterX(), selected.getCenterY());
                break;
            case MenuLootCrateButtonManager.CONFIRM_KEY:
                if (selected != null) selected.onFocus();
                break;
        }
    }

    /**
     * Matches key against a name taken by type: toString for a LevelSelectArea (checked first),
     * the name field for an Entity, getName for a BoundingBoxAttachment. Other buttons have no
     * name and never match, and the first match in list order wins.
     */
    public SelectableButton findButtonByName(String key) {
        ArrayList<SelectableButton> buttons = getButtons();
        if (buttons == null) return null;
        Iterator<SelectableButton> iterator = buttons.iterator();
        while (iterator.hasNext()) {
            SelectableButton selectableButton = iterator.next();
            String buttonName = null;
            if (selectableButton instanceof LevelSelectArea)
                buttonName = selectableButton.toString();
            else if (selectableButton instanceof Entity) {
                buttonName = ((Entity) selectableButton).name;
            } else if (selectableButton instanceof BoundingBoxAttachment) {
                buttonName = ((BoundingBoxAttachment) selectableButton).getName();
            }
            if (key.equals(buttonName)) return selectableButton;
        }
        return null;
    }

    /**
     * Tells the button it is no longer selected before clearing the static selection; a no-op when
     * nothing is selected.
     */
    public void deselect() {
        if (selected != null) {
            selected.setSelected(false);
            selected = null;
        }
    }

    /**
     * The disposing flag stops a re-entrant call made while disposal is under way; it is cleared
     * at the end, and a later call finds the fields already null and only passes the null checks.
     */
    public void dispose() {
        if (disposing) {
            return;
        }
        disposing = true;

        requiredButtons = null;
        if (buttons != null)
            buttons.clear();
        buttons = null;
        if (timer != null)
            timer.pulse();
        timer = null;

        disposing = false;

    }

    /**
     * Returns true when every required button reports isHidden(). It also returns true when the
     * list is empty.
     */
    public final boolean allRequiredHidden() {
        for (int i = 0; i < requiredButtons.size(); i++) {
            if (!requiredButtons.get(i).isHidden()) return false;
        }
        return true;
    }

    /**
     * Removes every button whose Entity name or bounding-box attachment name equals buttonName, so
     * duplicates all go; only those two kinds of name are compared here.
     */
    public void removeButtonByName(String buttonName) {
        if (buttons == null) return;
        ArrayList<SelectableButton> buttons = getButtons();
        if (buttons == null) return;
        Iterator<SelectableButton> iterator = buttons.iterator();
        while (iterator.hasNext()) {
            SelectableButton selectableButton = iterator.next();
            String buttonName2 = null;
            if (selectableButton instanceof Entity) {
                buttonName2 = ((Entity) selectableButton).name;
            } else if (selectableButton instanceof BoundingBoxAttachment) {
                buttonName2 = ((BoundingBoxAttachment) selectableButton).getName();
            }
            if (buttonName.equals(buttonName2)) {
                iterator.remove();
            }
        }
    }

    /**
     * Passes every button when no gate applies: no required list, all required hidden, or none of
     * them on screen. Otherwise the button must be enabled and strictly wider than the first
     * on-screen required button: with that width at 120, a width of 150 passes and 120 fails, and
     * a SpineBoxButton, whose width is 0, fails whenever that width is 0 or more.
     */
    public final boolean canSelect(SelectableButton button) {
        if (requiredButtons == null || allRequiredHidden() || !anyOnScreen(requiredButtons)) {
            return true;
        }
        if (button.isEnabled()) {
            return (button.getWidth() > getFirstOnScreenValue());
        } else {
            return false;
        }
    }

    /**
     * For each incoming button: it joins buttons unless isSelectionDisabled, it is selected if on
     * screen (so the last on-screen one in list order keeps the selection, whether or not it
     * joined the list), and it joins requiredButtons if it reports isSelected after that step.
     */
    public void addButtons(LinkedList<GUIButtonAbstract> buttons) {
        if (this.buttons == null) this.buttons = new ArrayList<SelectableButton>();
        ListIterator<GUIButtonAbstract> buttonListIterator = buttons.listIterator();
        while (buttonListIterator.hasNext()) {
            GUIButtonAbstract button = buttonListIterator.next();
            if (!button.isSelectionDisabled()) this.buttons.add(button);
            if (isOnScreen(button)) {
                setSelected(button);
            }
            if (button.isSelected()) {
                if (this.requiredButtons == null) this.requiredButtons = new ArrayList<SelectableButton>();
                this.requiredButtons.add(button);
            }
        }
    }

    public void removeButtonsByName(ArrayList<String> keys) {
        if (buttons == null) return;
        for (int i = 0; i < keys.size(); i++) {
            removeButtonByName(keys.get(i));
        }
    }

    public void addGUIObject(SelectableButton guiObject) {
        if (buttons == null) buttons = new ArrayList<SelectableButton>();
        buttons.add(guiObject);
    }

    public void addButton(GUIButtonAbstract button) {
        if (buttons == null) buttons = new ArrayList<SelectableButton>();
        buttons.add(button);
    }

    public void addButtonAndSelect(SelectableButton selectableButton, boolean selectIt) {
        if (buttons == null) buttons = new ArrayList<SelectableButton>();
        buttons.add(selectableButton);
        if (selectIt) {
            setSelected(selectableButton);
        }
    }

    /**
     * Appends every dialog button and selects the first, so the array must hold at least one
     * element.
     */
    public void addDialogButtons(DialogBoxButton[] dialogBoxButtons) {
        if (buttons == null) buttons = new ArrayList<SelectableButton>();
        for (int i = 0; i < dialogBoxButtons.length; i++) {
            buttons.add(dialogBoxButtons[i]);
        }
        setSelected(dialogBoxButtons[0]);
    }

    /**
     * The selection is cleared only when the selector is active, no launch is tracked and the
     * timer is not running.
     */
    public void deselectIfExpired(int button, int state) {
        if (inactive || GameManager.isLaunchTracked) return;
        if (timer.isRunning()) return;
        deselect();
    }

    /**
     * Unlike setSelected this also reports the button's centre through GameManager.onResize and
     * restarts the timer; a null button logs a message and leaves nothing selected, since
     * setSelected still deselects.
     */
    public void forceSelect(SelectableButton button) {
        setSelected(button);
        if (button != null) {
            GameManager.onResize(selected.getCenterX(), selected.getCenterY());
            timer.start();
        } else {
            Debug.log("forceSetSelectableButton null");
        }
    }

    /**
     * An unknown name yields null from findButtonByName, which clears the selection through
     * forceSelect.
     */
    public void selectByName(String key) {
        forceSelect(findButtonByName(key));
    }

    /**
     * Searches outward in passes: each pass scans every button with the current addRadius and
     * keeps the one nearest the selection's centre, or the screen centre, and the first pass that
     * finds any candidate ends the search. Passes run for addRadius 0 to 5, at most six, and the
     * widest sector for code 117 is below 85 or above 275 degrees.
     */
    public void selectNearest(int keyAction) {
        ArrayList<SelectableButton> neighbours;
        // Starts as the current selection, so when no pass finds a candidate setSelected
        // re-selects it, which also restarts its pulse.
        SelectableButton currentClosest = selected;
        if (buttons == null) buttons = new ArrayList<SelectableButton>();
        boolean found = false;
        int addRadius = 0; //iteration counter for finding the button to select
        //increase area step-by-step till button found, to avoid overreach.
        while (!found) {
            neighbours = buttons;
            Iterator<SelectableButton> iterator = neighbours.iterator();
            Point newPoint = new Point();
            Point oldPoint = new Point();
            float currentDistance = Float.MAX_VALUE;
            while (iterator.hasNext()) {
                SelectableButton button = iterator.next();
                // Candidates must lie in the sector, be on screen, pass canSelect and not already
                // report isSelected; a SpineBoxButton always reports false there.
                if (isInDirection(button, selected, keyAction, addRadius) && isOnScreen(button) && canSelect(button) && !button.isSelected()) {
                    if (selected != null) {
                        oldPoint.x = selected.getCenterX();
                        oldPoint.y = selected.getCenterY();
                    } else {
                        oldPoint.x = GameManager.screenWidth / 2;
                        oldPoint.y = GameManager.screenHeight / 2;
                    }

                    newPoint.x = button.getCenterX();
                    newPoint.y = button.getCenterY();
                    //check point with the distance
                    float nD = Utility.pointDistance(newPoint, oldPoint);
                    // The strict comparison keeps the earlier button in list order when two are
                    // equally far.
                    if (nD < currentDistance) {
                        currentClosest = button;
                        currentDistance = nD;
                        found = true;
                    }
                }
            }
            // Checked after the pass, so the pass with addRadius 5 still runs before the loop
            // gives up.
            if (addRadius > 4) break;
            addRadius++;
        }
        setSelected(currentClosest);

    }

    public void addLevelAreas(ArrayList<LevelSelectArea> areas) {
        if (buttons == null) buttons = new ArrayList<SelectableButton>();
        for (int i = 0; i < areas.size(); i++) {
            buttons.add(areas.get(i));
        }
    }

    /**
     * @param forceSelectFirst True when a selectable button found on screen should be selected.
     */
    public void addSpineButtons(CollisionSpine spine, boolean forceSelectFirst) {
        if (buttons == null) buttons = new ArrayList<SelectableButton>();
        com.badlogic.gdx.utils.Array<Attachment> attachments = new com.badlogic.gdx.utils.Array<Attachment>();
        // Gathers the default skin's attachments for every slot index into one array, which
        // findAttachmentsForSlot appends to.
        for (int i = 0; i < spine.getAnimation().getData().getSlots().size; i++) spine.getAnimation().getData().getDefaultSkin().findAttachmentsForSlot(i, attachments);
        for (Attachment attachment : attachments) {
            if (attachment instanceof BoundingBoxAttachment) {
                SelectableButton button = new SpineBoxButton(spine, (BoundingBoxAttachment) attachment);
                buttons.add(button);
                // Every bounding box becomes a button. With forceSelectFirst, the last qualifying one
                // ends up selected.
                if (forceSelectFirst &&
                        !button.isHidden() && isOnScreen(button)) {
                    setSelected(button);
                }
            }
        }
    }

    public void render(PolygonSpriteBatch g) {
        if (inactive || GameManager.isLaunchTracked) return;
        if (selected != null) {
            // The highlight is centred on the selection and scaled by 1 + pulseScale / 10, so a
            // pulseScale of 0.5 draws it at 1.05 times size. For a SpineBoxButton getY is the
            // horizontal span and getX the vertical one, so the polygon's width is passed before
            // its height.
            Bitmap.drawBox(g, selected.getCenterX(), selected.getCenterY(), selected.getY() * (1 + pulseScale * 0.1f), selected.getX() * (1 + pulseScale * 0.1f));
        }
    }

    /**
     * A bounding box as a button (the shipped Spine runtime's boxes were SelectableButtons; stock
     * ones are not): its centre and size are those of its polygon as the collision last placed it,
     * and a box its slot does not show, or whose collision is released, counts as hidden.
     */
    public static class SpineBoxButton implements SelectableButton {
        public final CollisionSpine spine;
        public final BoundingBoxAttachment box;

        public SpineBoxButton(CollisionSpine spine, BoundingBoxAttachment box) {
            this.spine = spine;
            this.box = box;
        }

        /** The least (or with max the greatest) of the polygon's x (axis 0) or y (axis 1) values. */
        public float extent(int axis, boolean max) {
            // A hidden box has no polygon to scan, so every extent is 0.
            FloatArray polygon = isHidden() ? null : spine.skeleton.getPolygon(box);
            float result = 0;
            // The polygon is a flat array of x, y pairs; starting at axis and stepping by 2 visits
            // only that axis.
            for (int i = axis; polygon != null && i < polygon.size; i += 2) {
                // The first visited value seeds result; later values replace it when greater for
                // max, or when not greater for min. For x values 10, 30, 20, max gives 30 and min
                // gives 10.
                if (i == axis || (polygon.get(i) > result) == max) result = polygon.get(i);
            }
            return result;
        }

        public void onClick() { }

        /**
         * Hidden when the collision holds no skeleton or the skeleton has no placed polygon for
         * this box.
         */
        public boolean isHidden() { return spine.skeleton == null || spine.skeleton.getPolygon(box) == null; }

        public void onFocus() { }

        public void setSelected(boolean b) { }

        public void setButtonScale(float scale) { }

        /**
         * Named getX but returns the vertical span, greatest minus least y.
         */
        public float getX() { return extent(1, true) - extent(1, false); }

        /**
         * Named getY but returns the horizontal span: x from 40 to 100 gives 60.
         */
        public float getY() { return extent(0, true) - extent(0, false); }

        public float getCenterX() { return (extent(0, false) + extent(0, true)) / 2; }

        /**
         * A width of 0 means canSelect rejects these boxes whenever the required-button gate
         * applies.
         */
        public float getWidth() { return 0; }

        public float getCenterY() { return (extent(1, false) + extent(1, true)) / 2; }

        public boolean isEnabled() { return true; }

        /**
         * Always false, so selectNearest never skips a box as already selected, and the empty
         * setSelected records nothing.
         */
        public boolean isSelected() { return false; }
    }
}
