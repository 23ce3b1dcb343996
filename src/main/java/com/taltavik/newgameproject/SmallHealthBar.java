/*
 * Draws a health bar tied to a parent entity. The bar eases its shown value toward the parent's
 * currentHP each frame and can fade out while that value stays unchanged. updateMovement drives
 * the frame: updateDisplayedHealth moves displayedHealth, updateFade restarts the fade on any HP
 * change, and followEntity copies position, rotation and scale from parentBone when one is set.
 * Without a bone, updatePositionRelativeToParent shifts the bar by the parent's movement instead.
 * renderSelf stacks a back, a clipped fill and an outline bitmap, plus an icon for boss bars, with
 * settings taken from map attributes or a shared CSV fallback.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

public class SmallHealthBar extends GameObject {
    public boolean rotateWithParentBone;
    public boolean ignoreParentBoneScale;
    public boolean rotateWithParent;
    /**
     * Value actually drawn; it trails parent.currentHP rather than jumping to it. No constructor
     * here sets it, so it starts at 0 and the bar fills up over the first frames.
     */
    public float displayedHealth;
    /**
     * Parent HP seen on the previous updateFade call; a difference from the current HP restarts
     * the fade.
     */
    public float lastHealth;
    public boolean fadeOutBar;
    public boolean bossBar;
    public boolean active9 = false;
    /**
     * Opacity from 0 to 255 passed to every draw call; updateFade eases it toward targetAlpha.
     */
    public int alpha = 255;
    public int targetAlpha;
    /**
     * Once this timer reports completion, targetAlpha drops to 0 and the bar fades.
     */
    public Timer fadeTimer;

    /**
     * Shared by all instances and parsed once by loadConfig; getAttribute falls back to it for
     * keys the map entry lacks.
     */
    public static ConfigrationAttributes configAttributes;

    /**
     * loadConfig must run before loadAttributes, because getAttribute evaluates
     * configAttributes.attributes as the getOrDefault fallback and would throw while it is still
     * null.
     */
    public SmallHealthBar(EntityMapInfo e) {
        super(357, e);
        loadConfig();
        BitmapCacher.loadHealthBarBitmaps();
        loadAttributes();
        fadeTimer = new Timer(1.0f);
        alpha = 255;
    }

    public SmallHealthBar() {
        super(357);
        loadConfig();
        BitmapCacher.loadHealthBarBitmaps();
        loadAttributes();
        fadeTimer = new Timer(1.0f);
        alpha = 255;
    }

    /**
     * The null check means the CSV is read only for the first bar created; later calls return at
     * once.
     */
    public static void loadConfig() {
        if (configAttributes != null)
            return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/SmallHealthBar.csv");
    }


    @Override
    public void onCreated() {
        // Bounds form a 200 by 200 box centred on the position at creation time.
        boundLeft  =  position.x - 100;
        boundRight  = position.x + 100;
        boundTop =  position.y - 100;
        boundBottom =  position.y + 100;
    }

    @Override
    public void updateMovement() {
        // The health easing runs every frame whether or not fading is on; following the bone comes
        // last so this frame's drawing uses the bone's current transform.
        updateDisplayedHealth();
        if(fadeOutBar)
            updateFade();
        if (parentBone != null) {
            followEntity();
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    public final void followEntity() {
        position.x = parentBone.getWorldX();
        position.y = parentBone.getWorldY();
        if (rotateWithParentBone)
            positionZ = parentBone.getRotation();
        if (!ignoreParentBoneScale)
            setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
    }

    public final void updateFade(){
        // Any change in currentHP, damage or healing, makes the bar fully opaque again and
        // restarts the timer, so the bar stays visible while health keeps changing.
        if(lastHealth != parent.currentHP){
            fadeTimer.start();
            alpha = 255;
            targetAlpha = 255;
        }

        // The int cast truncates the eased value on every call, so alpha steps down in whole
        // units.
        alpha = (int) Utility.lerp(alpha, targetAlpha, 0.1f);

        // Until the next HP change, targetAlpha stays 0 and the lerp above keeps lowering alpha.
        if (fadeTimer.advance(animationSpeed)) {
            targetAlpha = 0;
        }

        // Stored after the comparison so the next call compares against this frame's HP.
        lastHealth = parent.currentHP;
    }

    public final void updateDisplayedHealth() {
        // Easing rate is c / 100 * animationSpeed. At animationSpeed 1 that is 0.05 while the
        // parent lives and 0.1 once its HP is 0 or lower, so a dying entity's bar drains twice as
        // fast toward the 0.1 cutoff in renderSelf.
        float c = 5f;
        if (parent.currentHP <= 0f)
            c = 10f;
        displayedHealth = Utility.lerp(displayedHealth, parent.currentHP, c / 100.0f * animationSpeed);
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        // Skips drawing when there is no parent, when the parent's or this bar's hidden flag is
        // set, or once the parent is dead and the displayed value has drained to 0.1 or below.
        if (parent == null || parent.hidden || hidden || (displayedHealth <= 0.1f && parent.currentHP <= 0f))
            return;

        // The camera offset converts world position to screen position; every layer below is
        // centred on this point.
        float x = position.x - cameraPoint.x;
        float y = position.y - cameraPoint.y;

        float angle = positionZ;

        float scaleX = getScaleX();
        float scaleY = getScaleY();

        // Fraction of the fill width to draw. For example, displayedHealth 30 and maxHP 120 give
        // 0.25, so only the left quarter of the fill bitmap is shown.
        float ratio = displayedHealth / parent.maxHP;

        Bitmap bmp = bossBar ? BitmapCacher.bossHealthBarBack : BitmapCacher.smallBarBitmap;
        // Drawing at x - width/2 with the pivot at width/2 centres the bitmap on the bar and
        // rotates it about its middle. The back and outline pass -1 for the four source values,
        // where the fill passes an explicit region.
        Bitmap.drawBitmap(g, bmp, x - bmp.getWidth() / 2, y - bmp.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, alpha, bmp.getWidth() / 2, bmp.getHeight() / 2, angle, scaleX, scaleY);

        bmp = bossBar ? BitmapCacher.bossHealthBarFill : BitmapCacher.smallFillBitmap;
        // The source rectangle starts at 0,0 and is ratio times the full width. The destination
        // offset still uses the full width, so the shortened fill stays left-aligned with the
        // back.
        Bitmap.drawBitmap(g, bmp, x - bmp.getWidth() / 2, y - bmp.getHeight() / 2, 0, 0, bmp.getWidth() * ratio, bmp.getHeight(), 255, 255, 255, alpha, bmp.getWidth() / 2, bmp.getHeight() / 2, angle, scaleX, scaleY);

        bmp = bossBar ? BitmapCacher.bossHealthBarFront : BitmapCacher.smallBarOutlineBitmap;
        Bitmap.drawBitmap(g, bmp, x - bmp.getWidth() / 2, y - bmp.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, alpha, bmp.getWidth() / 2, bmp.getHeight() / 2, angle, scaleX, scaleY);

        // The icon's centre moves left of the bar centre by half the scaled front width plus half
        // the scaled icon width. With a 200-wide front, a 40-wide icon and scale 1, the icon
        // centre sits 120 to the left.
        if (bossBar) {
            Bitmap healthBarIcon = BitmapCacher.bossHealthBarFront;
            bmp = BitmapCacher.bossHealthBarIcon;
            Bitmap.drawBitmap(g, bmp,
                    (x
                            - healthBarIcon.getWidth() * scaleX * 0.5f
                            - bmp.getWidth() * scaleX * 0.5f)
                            - bmp.getWidth() / 2,
                    y - bmp.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255,
                    alpha, bmp.getWidth() / 2, bmp.getHeight() / 2, angle,
                    scaleX, scaleY);
        }

        //Debug
        if (Debug.debugMode)
            Bitmap.drawMarker(g, position.x, position.y, cameraPoint, ColorRGBA.yellow);
    }

    public final void loadAttributes() {
        // Boolean.parseBoolean(null) is false, so a key missing from both map and CSV gives:
        // rotate with bone and parent, keep bone scale, not a boss bar, no fading, and hidden,
        // since "visible" is absent.
        rotateWithParentBone = !Boolean.parseBoolean(getAttribute("dontRotateWithParentBone"));
        ignoreParentBoneScale = Boolean.parseBoolean(getAttribute("ignoreParentBoneScale"));
        rotateWithParent = !Boolean.parseBoolean(getAttribute("dontRotateWithParent"));
        // The hidden flag is the inverse of the "visible" attribute, so a bar with visible=true
        // leaves hidden false and renderSelf draws it.
        hidden = !Boolean.parseBoolean(getAttribute("visible"));
        bossBar = Boolean.parseBoolean(getAttribute("bossBar"));
        fadeOutBar = Boolean.parseBoolean(getAttribute("fadeOutBar"));
    }

    @Override
    public void updatePositionRelativeToParent(float xDiff, float yDiff, float angleDiff, float parentXPos, float parentYPos) {
        // Nothing moves when all three deltas are zero.
        if (angleDiff == 0 && yDiff == 0 && xDiff == 0)
            return;
        // A bar on a bone is placed by followEntity each frame, so applying parent deltas as well
        // would move it twice.
        if (parentBone != null)
            return;
        savePreviousPosition();
        position.x += xDiff;
        position.y += yDiff;
        if (rotateWithParent) {
            // The gap between the position that combineX and combineY return and the plain
            // translated position is added on top of the translation, and angleDiff is added to
            // the bar's rotation.
            float newX = Utility.combineX(parent.position.x, parent.position.y, position.x, position.y, parentXPos, parentYPos);
            float newY = Utility.combineY(parent.position.x, parent.position.y, position.x, position.y, parentXPos, parentYPos);
            float incrementX = newX - position.x;
            float incrementY = newY - position.y;
            positionZ += angleDiff;
            position.x += incrementX;
            position.y += incrementY;
        }

        // The spatial grid is updated only when a map exists and gameObject is set.
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.updateObject(this);
        }

        // Children are moved after this bar's final position is settled, so they use the same
        // deltas.
        moveChildrenByDelta();
    }

    @Override
    public void onSwitchMessageString(Switch_v2 invokingSwitch, String key, String value) {
        // Only the "visible" key is handled; any value other than "true", in any letter case,
        // hides the bar.
        if (key.equalsIgnoreCase("visible"))
            hidden = !value.equalsIgnoreCase("true");
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
    }

    @Override
    public boolean isOnScreen(Rect screenRect) {
        // Both screen checks defer to the parent, so the bar counts as on screen exactly when its
        // parent does.
        return parent.isOnScreen(screenRect);
    }

    @Override
    public boolean isVisibleIn(Rect screenRect) {
        return parent.isVisibleIn(screenRect);
    }

    @Override
    public void handleAnimationEventData(int key, float frame, String s) {

    }

    @Override
    public void handleIntEvent(int key) {

    }

    @Override
    public void onChildEvent(int key, Entity child) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void disposeFields() {

    }

    public final String getAttribute(String key) {
        // A key in the entity's own map attributes overrides the CSV value.
        return mapInfo.attributes.getOrDefault(key, configAttributes.attributes.get(key));
    }


    @Override
    public void renderForeground(PolygonSpriteBatch g, Point camPt) {
        super.renderForeground(g, camPt);
        // This yellow dot at the bar's position is drawn after the parent class's foreground, with
        // no debug check.
        Bitmap.drawDotColored(g, position.x - camPt.x, position.y - camPt.y, ColorRGBA.yellow);
    }
}
