/*
 * Draws an entity's health in one of two forms: a small bar attached to a skeleton bone, or a tall
 * side-screen bar with a coloured fill and a count label. configure must run first; for side bars
 * it sets the position, scale and MultiColourHealthBar, and for bone bars it picks the anchor
 * bone. Each frame, update eases currentHp and displayedHp toward the owner's health and can fade
 * the bar after a change. drawHealthBars renders the bone form, and drawHealthBar renders the side
 * form.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HealthBar {

    /**
     * Holds the id that PlatformService.stringToId returns for the type string; it is compared
     * with the Constants.SHOW_HP_BAR values.
     */
    public int barType;

    public Point position;
    /**
     * Scale that displayedHp is measured against; configure sets it to 255 for side bars.
     */
    public float hpValue;


    public Bone anchorBone;
    public float rotation;
    public float barScale;
    public Entity owner;
    /**
     * Owner health seen on the previous fade update; any change restarts the fade.
     */
    public float lastHp;

    public int alpha = 255;
    public Timer fadeTimer;
    /**
     * Target that alpha eases toward: 255 right after a health change, and 0 once fadeTimer
     * elapses.
     */
    public int fadeAlpha;
    public boolean fadeEnabled;

    public int displayedHp;
    /**
     * Smoothed health that trails owner.currentHP; it drives the fill width, the colours and the
     * count label.
     */
    public float currentHp;
    public MultiColourHealthBar colourBar;
    public boolean useSkeleton, useLargeBitmaps;

    public HealthBar(Entity owner, String type, Point position) {
        this(owner, type, position, null);
    }

    /**
     * A bone passed here takes priority over the skeleton lookup in configure.
     */
    public HealthBar(Entity owner, String type, Point position, Bone bone) {
        barType = PlatformService.stringToId(type);
        this.position = new Point(position);
        this.owner = owner;
        anchorBone = bone;
        alpha = 255;
        fadeTimer = new Timer(1);
    }
    public boolean disposed = false;
    public SpineSkeleton skeleton;
    public Bone bone;
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        // Disposing the bar also disposes its owner through disposeFields.
        if(owner != null) owner.disposeFields();
        owner = null;
        if (position != null) position.dispose();
        position = null;
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        bone = null;
        anchorBone = null;
        if (colourBar != null) colourBar.release();
        colourBar = null;
        disposed = false;

    }

    public final void updateFade() {


        // Any change in the owner's health makes the bar fully opaque and restarts the timer.
        if (lastHp != owner.currentHP) {

            fadeTimer.start();
            alpha = 255;
            fadeAlpha = 255;
        }
        // Eased a tenth of the way per frame, scaled by animationSpeed, so the bar fades out
        // gradually after fadeAlpha drops to 0.
        alpha = (int) Utility.lerp(alpha, fadeAlpha, 0.1f * owner.animationSpeed);

        if (fadeTimer.advance(owner.animationSpeed)) {
            fadeAlpha = 0;
        }
        lastHp = owner.currentHP;

    }

    public void configure() {

        if (barType == Constants.SHOW_HP_BAR.RIGHT_SIDE || barType == Constants.SHOW_HP_BAR.LEFT_SIDE) {
            boolean onLeft = barType == Constants.SHOW_HP_BAR.LEFT_SIDE;
            // Side bars sit at 4% or 96% of the screen width and 66% of its height; with a width
            // of 1280, the left bar is at x 51.2 and the right at 1228.8.
            position.x = (onLeft ? GameManager.screenWidth * .04f : GameManager.screenWidth * .96f);
            position.y = GameManager.screenHeight * .66f;


            // Stretches the fill to the background's height; a background 200 high and a fill 100
            // high give 2.
            barScale = BitmapCacher.sideBarBackground.getHeight() / BitmapCacher.sideBarFill.getHeight();
            displayedHp = 255;
            hpValue = 255;
            currentHp = owner.currentHP;
            colourBar = new MultiColourHealthBar(owner.maxHP);
        } else if (barType == Constants.SHOW_HP_BAR.ON_BONE) {
            barScale = 1f;
            // A bone passed to the constructor wins; otherwise the skeleton's "hpBarBone" is used,
            // then the centre bone.
            anchorBone = (anchorBone != null) ? anchorBone : owner.gameObject.animation.skeleton.skeleton.findBone("hpBarBone");
            anchorBone = (anchorBone != null) ? anchorBone : (owner.gameObject.centerBone);
            currentHp = owner.currentHP;
            // Rotation is read from the bone once here; drawHealthBars uses it unchanged
            // afterwards.
            rotation = -anchorBone.getWorldRotationX();
            lastHp = owner.currentHP;
            // With fading enabled, a bone bar starts invisible until health changes.
            if (fadeEnabled) alpha = 0;

        }
    }

    public void update() {
        if (barType == Constants.SHOW_HP_BAR.ON_BONE) {
            if (anchorBone != null) {
                position.x = anchorBone.getWorldX();
                position.y = anchorBone.getWorldY();
            }
        }
        if(useSkeleton){
            // Reads colourBar, which configure creates only for side bars.
            float barY = position.y + BitmapCacher.sideBarBackground.getHeight() / 2 - BitmapCacher.sideBarFill.getHeight() * (barScale *(colourBar.getFillFraction(currentHp) ));

            skeleton.skeleton.setY(barY);
            skeleton.skeleton.setX(position.x);
            bone.setRotation(90);


            skeleton.update();
        }
        //updating health bar
        float hpAlpha = owner.currentHP <= 0 ? 0.1f : 0.05f;

        currentHp = Utility.lerp(currentHp, owner.currentHP, hpAlpha * owner.animationSpeed);
        // The target is health scaled to hpValue; with hpValue 255, maxHP 200 and currentHP 100,
        // displayedHp moves toward 127.5.
        displayedHp = (int) Utility.lerp(displayedHp, hpValue * owner.currentHP / owner.maxHP, 0.01f * owner.animationSpeed);
        if (fadeEnabled) updateFade();
    }

    public void drawHealthBars(PolygonSpriteBatch g, Point cameraPosition) {

        // Skips drawing when there is no anchor bone, and once a dead owner's smoothed health has
        // drained to 0.1 or less.
        if (anchorBone == null || (currentHp <= 0.1f && owner.currentHP <= 0)) {
            return;
        }
        // 771 = GL_ONE_MINUS_SRC_ALPHA
        g.setBlendFunction(g.getBlendSrcFunc(), 771);

        float leftDestX = position.x - cameraPosition.x;
        float topY = position.y - cameraPosition.y;
        float r = rotation;
        float sx = anchorBone == null ? 1 : anchorBone.getScaleX();
        float sy = anchorBone == null ? 1 : anchorBone.getScaleY();
        // Fraction of the fill width to draw; currentHp 50 of maxHP 200 draws the left quarter of
        // the fill bitmap.
        float hpDrawRight = currentHp / owner.maxHP;
        //draw background bar
        Bitmap bitmap = (useLargeBitmaps) ? BitmapCacher.largeHpBarBackground : BitmapCacher.hpBarBackground;
        // Background, fill and frame share the same centre pivot, rotation and bone scale, so they
        // stay aligned as the bone turns.
        Bitmap.drawBitmap(g, bitmap, leftDestX - bitmap.getWidth() / 2, topY - bitmap.getHeight() / 2, -1f, -1f, -1f, -1f, 255, 255, 255, alpha, bitmap.getWidth() / 2, bitmap.getHeight() / 2, r, sx, sy);

        //draw active hp bar
        bitmap = (useLargeBitmaps) ? BitmapCacher.largeHpBarFill : BitmapCacher.hpBarFill;
        Bitmap.drawBitmap(g, bitmap, leftDestX - bitmap.getWidth() / 2, topY - bitmap.getHeight() / 2, 0f, 0f, bitmap.getWidth() * hpDrawRight, bitmap.getHeight(), 255, 255, 255, alpha, bitmap.getWidth() / 2, bitmap.getHeight() / 2, r, sx, sy);

        bitmap = (useLargeBitmaps) ? BitmapCacher.largeHpBarFrame : BitmapCacher.hpBarFrame;
        Bitmap.drawBitmap(g, bitmap, leftDestX - bitmap.getWidth() / 2, topY - bitmap.getHeight() / 2, -1f, -1f, -1f, -1f, 255, 255, 255, alpha, bitmap.getWidth() / 2, bitmap.getHeight() / 2, r, sx, sy);

        //draw line
        if (useLargeBitmaps) {
            float lineScaledWidth = BitmapCacher.largeHpBarLine.getWidth() * sx * .5f;
            float captureWidth = BitmapCacher.largeHpBarBackground.getWidth() * sx * .5f;
            Bitmap lineB = BitmapCacher.largeHpBarLine;
            // Places the line left of the bar's centre by half the scaled background width plus
            // half the scaled line width.
            float lineX = leftDestX-captureWidth-lineScaledWidth;
            Bitmap.drawBitmap(g, lineB,lineX - lineB.getWidth()/2, topY- lineB.getHeight()/2,-1,-1,-1,-1
                    ,255,255,255,alpha
                    ,lineB.getWidth()/2,lineB.getHeight()/2
                    ,r,sx,sy);

        }

        if (Debug.debugMode)
            Bitmap.drawMarker(g, position.x, position.y, cameraPosition, ColorRGBA.black);
    }

    public void drawHealthBar(PolygonSpriteBatch g) {
        // The label sits half the frame height and half the icon-base height from the bar's
        // centre, shifted by 6, because subtracting -6 adds 6.
        float y = position.y - BitmapCacher.sideBarFrame.getHeight() / 2 - BitmapCacher.sideBarIconBase.getHeight() / 2 - -6;
        drawCountLabel(g, position.x, y);

        // The first call draws the full fill in colourBar's next colour. The second call draws
        // over it, scaled by the fill fraction, in the current colour, so the unfilled part shows
        // the next colour.
        Bitmap.drawBitmapAlphaInt(g, BitmapCacher.sideBarFill, position.x + 1 - BitmapCacher.sideBarFill.getWidth() / 2, position.y + 0 + BitmapCacher.sideBarBackground.getHeight() / 2, 0, 0, 0, 1, -barScale, colourBar.getNextRed(currentHp), colourBar.getNextGreen(currentHp), colourBar.getNextBlue(currentHp), colourBar.getNextAlpha(currentHp));

        Bitmap.drawBitmapAlphaInt(g, BitmapCacher.sideBarFill, position.x + 1 - BitmapCacher.sideBarFill.getWidth() / 2, position.y + 0 + BitmapCacher.sideBarBackground.getHeight() / 2, 0, 0, 0, 1, -barScale * colourBar.getFillFraction(currentHp), colourBar.getRed(currentHp), colourBar.getGreen(currentHp), colourBar.getBlue(currentHp), colourBar.getAlpha(currentHp));
        Bitmap.drawBitmapAt(g, BitmapCacher.sideBarFrame, position.x - BitmapCacher.sideBarFrame.getWidth() / 2, position.y - BitmapCacher.sideBarFrame.getHeight() / 2);

        // Values below 1 are clamped to 0 and written back before being passed to the glow draw.
        int hp = displayedHp;
        if (hp < 1) {
            hp = 0;
        }
        displayedHp = hp;

        Bitmap.drawBitmapAt(g, BitmapCacher.sideBarIconBase, position.x - BitmapCacher.sideBarIconBase.getWidth() / 2, y - BitmapCacher.sideBarIconBase.getHeight() / 2);
        Bitmap.drawBitmapTopLeft(g, BitmapCacher.sideBarIconGlow, position.x + 3 - BitmapCacher.sideBarIconGlow.getWidth() / 2, y - BitmapCacher.sideBarIconGlow.getHeight() / 2, hp);
        Bitmap.drawBitmapAt(g, BitmapCacher.sideBarIconFrame, position.x - BitmapCacher.sideBarIconFrame.getWidth() / 2, y - BitmapCacher.sideBarIconFrame.getHeight() / 2);

        if (Debug.debugMode)
            Bitmap.drawDotColored(g, position.x, position.y, ColorRGBA.yellow);
        if (useSkeleton) {
            // The blend functions are saved and restored around the skeleton draw, so later draws
            // use the same blending as before.
            int src = g.getBlendSrcFunc();
            int des  = g.getBlendDstFunc();
            SpineSkeleton.drawSkeleton(g, skeleton.skeleton, false);
            g.setBlendFunction(src,des);
        }
    }


    /**
     * Draws "x" followed by colourBar's label for the smoothed health, at half scale, centred on a
     * background offset 29 and 45 from the given point.
     */
    public final void drawCountLabel(PolygonSpriteBatch g, float x, float y) {
        GameFont hudFont = HUDManager.hudFont;
        String txt = "x" + colourBar.getLabel(currentHp);
        float scale = .5f;
        x += 29;
        y += 45;

        Bitmap.drawBitmapAt(g, BitmapCacher.sideBarCountBackground, x - BitmapCacher.sideBarCountBackground.getWidth() / 2, y - BitmapCacher.sideBarCountBackground.getHeight() / 2);
        hudFont.drawTextAt(g, txt, x - (hudFont.measureWidth(txt) * scale) / 2, y - (hudFont.getLineHeight() * scale) / 2, scale, scale);

    }

}
