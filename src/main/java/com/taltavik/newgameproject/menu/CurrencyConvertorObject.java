/*
 * Runs a Spine-driven panel that trades units from wallet balance 0 into balance 1 at unitValue
 * each. Touches on named bounding boxes start press animations, and ids matching the press and
 * panel animations arrive in handleIntEvent, which steps exchangeCount, performs the exchange,
 * plays panel_out, or, once panel_out's id arrives, returns the game view to its default screen.
 * initialize builds the skeleton, collision, bones and shared font that updateMovement,
 * onBoundingBoxTouched and onRenderDebug use, so it must run first; deallocate and disposeFields
 * release them.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class CurrencyConvertorObject extends Entity {

    /**
     * Looked up by name once when the class initializes; handleIntEvent compares against these ids
     * and the same values start animations.
     */
    public static final int exchangePressId = PlatformService.getStringId("exchange_press");
    public static final int crossPressId = PlatformService.getStringId("cross_press");
    public static final int minusPressId = PlatformService.getStringId("minus_press");
    public static final int panelIdleId = PlatformService.getStringId("panel_idle");
    public static final int panelInId = PlatformService.getStringId("panel_in");
    public static final int panelOutId = PlatformService.getStringId("panel_out");
    public static final int plusPressId = PlatformService.getStringId("plus_press");

    public Bitmap background;
    public SpineSkeleton skeleton;
    public CollisionSpine collisionSpine;
    public Bone countBone;
    public Bone exchangedBone, remainingBone, gainedBone;
    public Bone titleBone;
    public GUIGameView gameView;
    /**
     * Units of balance 0 queued for exchange, kept by handleIntEvent between 0 and the current
     * balance 0.
     */
    public int exchangeCount;
    public String afterExchangeText = "AFTER EXCHANGE YOU WILL HAVE:";
    /**
     * Balance 1 gained per unit: 3 units give 750.
     */
    public int unitValue = 250;
    public boolean disposingConvertor = false;
    public float textScale = 0.7f;
    /**
     * Static, so every convertor draws with one font; initialize creates it only when null.
     */
    public static GameFont font;

    /**
     * Drops the shared reference without disposing it, unlike resetStatics.
     */
    public static void clearFontRef() {
        font = null;
    }

    public static void resetStatics() {
        if (font != null) font.dispose();
        font = null;
    }

    @Override
    public void updatePhysics() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateMovement() {
        // Re-centres the skeleton each frame before updating it, then refreshes the collision from
        // the sprite so the touch boxes follow the drawn panel.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        skeleton.update();
        if (collisionSpine != null) collisionSpine.updateFromSprite();
    }

    /**
     * Spends exchangeCount from balance 0 and credits its value to balance 1; the value is read
     * before exchangeCount is reset, since afterwards it would be 0.
     */
    public final void performExchange() {
        SoundManager.playSound(153, false);
        PlayerWallet.spend(exchangeCount, 0);
        PlayerWallet.addCurrency((float) getExchangeValue(), 1);
        exchangeCount = 0;
    }

    public final int getExchangeValue() {
        return exchangeCount * unitValue;
    }

    @Override
    public void handleAnimationEventData(int boneNameID, float value, String event) {

    }

    @Override
    public void handleIntEvent(int animationEventId) {
        if (animationEventId == panelInId) {
            skeleton.setAnimation(panelIdleId, -1);
        } else if (animationEventId == plusPressId) {
            // A unit is added only while the count stays within balance 0: with a balance of 2 the
            // count goes 0, 1, 2 and a third press plays sound 152 instead of 157.
            if ((exchangeCount + 1) <= PlayerWallet.getBalance(0)) {
                SoundManager.playSound(157, false);
                exchangeCount++;
            } else {
                SoundManager.playSound(152, false);
            }
        } else if (animationEventId == minusPressId) {
            // The count never goes below 0; at 0 the press is refused with the same sound.
            if (exchangeCount != 0) {
                SoundManager.playSound(157, false);
                exchangeCount--;
            } else {
                SoundManager.playSound(152, false);
            }
        } else if (animationEventId == exchangePressId) {
            // An exchange of nothing is refused, so performExchange runs only with at least one
            // unit queued.
            if (getExchangeValue() != 0) {
                performExchange();
            } else {
                SoundManager.playSound(152, false);
            }
        } else if (animationEventId == crossPressId) {
            // Closing plays panel_out; the default screen is shown only when panel_out's own id
            // comes back in the next branch.
            skeleton.setAnimation(panelOutId, 1);
        } else if (animationEventId == panelOutId) {
            gameView.showDefaultScreen();
        }
    }

    /**
     * Builds a new skeleton and collision on every call, resets exchangeCount to 0 and starts
     * panel_in; the shared font is loaded only when missing, and a failed load is printed and
     * leaves it null.
     */
    public void initialize(GUIGameView gameView) {
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/currencyConvertor", 0.7f));
        try {
            if (font == null) {
                font = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        exchangeCount = 0;
        collisionSpine = new CollisionSpine(skeleton.skeleton);
        // The bones anchor the drawn numbers: bone7 the count, bone6 the exchange value, bone13
        // the gained total, bone14 the remaining balance and bone12 the title.
        countBone = skeleton.skeleton.findBone("bone7");
        exchangedBone = skeleton.skeleton.findBone("bone6");
        gainedBone = skeleton.skeleton.findBone("bone13");
        remainingBone = skeleton.skeleton.findBone("bone14");
        titleBone = skeleton.skeleton.findBone("bone12");
        background = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        this.gameView = gameView;
        skeleton.setAnimation(panelInId, 1);
        skeleton.update();
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPosition) {

    }

    public void onPointerReleased(int x, int y) {

    }

    /**
     * Maps the touched attachment name, ignoring case, to a press animation: boundingBox1 plus,
     * boundingBox2 minus, boundingBox3 cross and boundingBox exchange; other names do nothing, and
     * the count itself changes only in handleIntEvent.
     */
    public void onBoundingBoxTouched(int x, int y) {
        String boundingBoxName = collisionSpine.getAttachmentNameAt(x, y);
        if (boundingBoxName.equalsIgnoreCase("boundingBox1")) {
            skeleton.setAnimation(plusPressId, 1);
        } else if (boundingBoxName.equalsIgnoreCase("boundingBox2")) {
            skeleton.setAnimation(minusPressId, 1);
        } else if (boundingBoxName.equalsIgnoreCase("boundingBox3")) {
            skeleton.setAnimation(crossPressId, 1);
        } else if (boundingBoxName.equalsIgnoreCase("boundingBox")) {
            skeleton.setAnimation(exchangePressId, 1);
        }
    }

    @Override
    public void deallocate() {
        // Guarded by background, so only the first call after initialize releases anything; it
        // also disposes the static font shared by every convertor, which the next initialize
        // reloads.
        if (background != null) {
            background.dispose();
            skeleton.resources.dispose();
            skeleton.atlas.dispose();
            skeleton = null;
            collisionSpine = null;
            background = null;
            font.dispose();
            font = null;
        }


    }

    @Override
    public void disposeFields() {
        // Re-entrancy guard, cleared at the end so a later call runs again against fields that are
        // already null; this path also releases the game view's resources.
        if (disposingConvertor) {
            return;
        }
        disposingConvertor = true;
        if (background != null) background.dispose();
        background = null;
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        if (collisionSpine != null) collisionSpine.release();
        collisionSpine = null;
        exchangedBone = null;
        countBone = null;
        remainingBone = null;
        gainedBone = null;
        titleBone = null;
        if (gameView != null) gameView.releaseResources();
        gameView = null;
        super.disposeFields();
        disposingConvertor = false;
    }

    @Override
    public void onRenderDebug(PolygonSpriteBatch graphics) {
        Bitmap.drawBitmapTransform(graphics, background, 0, 0, 0, 0, 0, GameManager.screenHeight, GameManager.screenWidth);
        SpineSkeleton.drawSkeleton(graphics, skeleton.skeleton);
        // The count and the exchange value are centred horizontally on their own bones and both
        // sit at countBone's height.
        font.drawText( " " + exchangeCount, graphics, countBone.getWorldX() - (font.measureWidth("" + exchangeCount)/2), countBone.getWorldY() - (font.getLineHeight()/2));
        font.drawText( " " + getExchangeValue(), graphics, exchangedBone.getWorldX() - (font.measureWidth("" + getExchangeValue())/2), countBone.getWorldY() - (font.getLineHeight()/2));
        // Balance 0 after the exchange, right-aligned at remainingBone by subtracting its full
        // width: with balance 10 and count 3 it shows 7.
        font.drawText( " " + (PlayerWallet.getBalance(0) - exchangeCount), graphics, remainingBone.getWorldX() - (font.measureWidth(" " + (PlayerWallet.getBalance(0) - exchangeCount))), remainingBone.getWorldY() - (font.getLineHeight()/2));
        // Balance 1 after the exchange, left-aligned at gainedBone: with balance 100 and count 3
        // it shows 850.
        font.drawText( " " + (PlayerWallet.getBalance(1) + getExchangeValue()), graphics, gainedBone.getWorldX(), gainedBone.getWorldY() - (font.getLineHeight()/2));
        // The title is centred on titleBone at textScale, so both its width and line height are
        // scaled before halving.
        font.drawStringScaled(graphics, afterExchangeText, titleBone.getWorldX() - ((textScale*font.measureWidth(afterExchangeText))/2), titleBone.getWorldY() - ((textScale*font.getLineHeight())/2), textScale);
        collisionSpine.draw(graphics, Point.ZERO);
    }
}
