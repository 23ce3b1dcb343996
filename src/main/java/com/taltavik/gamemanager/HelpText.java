/*
 * A map object that shows text set by a switch at its own position once activated, then removes
 * itself when its timer finishes. Switch events drive it: "setText" stores the text, "activate"
 * with value 1 turns it on and queues the tutorial panel screen, and "textTime" sets and starts
 * the timer.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HelpText extends GameObject {
    public String text;
    public boolean activated;
    public boolean releasing = false;
    public Timer textTimer = new Timer(0);

    public HelpText(EntityMapInfo mapInfo) {
        // Passes type id 343 to the base class, then computes the bounds from the map info
        // offsets.
        super(343, mapInfo);
        initBounds(mapInfo);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void updateMovement() {
        if (!activated)
            return;
        if (textTimer.isFinished()) {
            setRemove(true);
        }
    }

    @Override
    public void onSwitchMessageString(Switch_v2 info, String apply_property, String value) {
        if (apply_property.equalsIgnoreCase("setText"))
            text = value;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        if (!activated)
            return;
        // The text is drawn 20 units below the position at size 3.
        Bitmap.drawTextSized(g, text, position.x - cameraPos.x, position.y + 20 - cameraPos.y, 3.0f);
    }

    @Override
    public boolean isCollidingWith(GameObject e) {
        return false;
    }

    @Override
    public void handleIntEvent(int id) {

    }

    @Override
    public void handleAnimationEventData(int id, float frameNo, String data) {

    }

    public void handleUnparsedTileSwitchEvents() {

    }

    public final void initBounds(EntityMapInfo mapInfo) {
        // The bounds array holds offsets from the position in the order left, top, right, bottom.
        this.boundLeft = (this.position.x + mapInfo.bounds[0]);
        this.boundRight = (this.position.x + mapInfo.bounds[2]);
        this.boundTop = (this.position.y + mapInfo.bounds[1]);
        this.boundBottom = (this.position.y + mapInfo.bounds[3]);
    }


    @Override
    public void disposeFields() {
        // The releasing flag blocks re-entry during disposal; the timer is pulsed before its
        // reference is dropped.
        if (releasing)
            return;
        releasing = true;
        if (textTimer != null)
            textTimer.pulse();
        textTimer = null;
        super.disposeFields();
        releasing = false;
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 inf, String apply_property, float value) {
        if (apply_property.equalsIgnoreCase("activate")) {
            // Only exactly 1 activates; any other value deactivates but leaves the queued screen
            // as it is.
            activated = value == 1;
            if (activated)
                ViewGameplay.setPendingScreen(ViewGameplay.tutorialPanelScreen);
        }
        if (apply_property.equalsIgnoreCase("textTime")) {
            // Each "textTime" event sets the duration in seconds and restarts the timer.
            textTimer.setDurationSeconds(value);
            textTimer.start();
        }
    }

}
