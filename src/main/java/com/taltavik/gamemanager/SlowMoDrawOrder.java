/*
 * Acts as a draw queue: other entities add SlowMoDrawInfo entries, and when this entity renders it
 * draws each queued skeleton, with optional text, then empties the queue. The most recently
 * constructed instance is kept in the static field so producers can reach it. Its place in the
 * draw order comes from the drawOrder switch value, and it reports itself visible for any rect so
 * it is always considered for rendering.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class SlowMoDrawOrder extends Entity {
    /**
     * Set by each constructor; SlowMoVisuals queues nothing while it is null.
     */
    public static SlowMoDrawOrder instance;
    public ArrayList<SlowMoDrawInfo> drawInfos;

    public SlowMoDrawOrder(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        instance = this;
        drawInfos = new ArrayList<>();
    }

    @Override
    public boolean isVisibleIn(Rect screenRect) {
        return true;
    }

    @Override
    public boolean isOnScreen(Rect screenRect) {
        // Always reports being on screen, whatever the rect.
        return true;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updatePhysics() {

    }

    @Override
    public void updateMovement() {

    }

    @Override
    public void handleIntEvent(int event) {

    }

    @Override
    public void handleAnimationEventData(int event, float frame, String args) {

    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 Switch, String attributeName, float value) {
        switch (attributeName) {
            case "drawOrder": {
                // Setting sortKey and z together places this entity in the render order; other
                // attribute names are ignored.
                this.position.z = this.sortKey = value;
            }break;
        }
    }

    @Override
    public void onSwitchMessageString(Switch_v2 Switch, String attributeName, String value) {

    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point point) {
        // Entries added after this entity has rendered stay queued until its next renderSelf.
        int offset = 0;
        // queued entries are drawn once and then removed
        Iterator<SlowMoDrawInfo> it = drawInfos.iterator();
        while (it.hasNext()) {
            SlowMoDrawInfo sdi = it.next();
            drawAnimation(g,sdi.animation,point,sdi.showText,sdi.text,offset);
            // Each entry's text is placed 50 further along y than the one before: offsets 0, 50,
            // 100.
            offset += 50;
            it.remove();
        }
    }

    public void drawAnimation(PolygonSpriteBatch g, Animation animation, Point point, boolean showText, String text, int offset) {
        SpineSkeleton.drawSkeleton(g,animation.skeleton.skeleton,point);
        if(showText) {
            // Text sits at 10% of screen width and 20% of screen height, each less point's
            // coordinate; with width 800 and point.x 0, x is 80.
            Bitmap.drawText(g, text, GameManager.screenWidth*0.1f - point.x, GameManager.screenHeight*0.2f  - point.y + offset);
        }
    }

    public void addDrawInfo(SlowMoDrawInfo drawInfo) {
        drawInfos.add(drawInfo);
    }
}
