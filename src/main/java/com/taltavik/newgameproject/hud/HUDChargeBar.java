/*
 * Eases a charge value toward the player's speed boost and draws a HUD bar from a fill bitmap and
 * a frame bitmap whose segments follow the player's hit points. update reads the player from
 * ViewGameplay.playerQuery on each call, steps currentCharge and moves displayedCharge toward
 * maxCharge. drawBars reads the player again itself and draws the fill, then two frame segments
 * side by side. chargeTimer and maxCharge are static, so every instance shares them, and each new
 * instance resets them to a fresh timer and 100.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HUDChargeBar {
    public float currentCharge = 0;
    public static Timer chargeTimer ;
    public static int maxCharge;
    public int displayedCharge;
    public Bitmap fillBitmap;
    public Bitmap frameBitmap;
    public Player player;
    public GameFont font;

    public HUDChargeBar() {
        currentCharge = 100; 
        maxCharge = 100;
        chargeTimer = new Timer(2);
        fillBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/fillBar.png");
        frameBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/frame.png");
        font = HUDManager.hudFont;
    }

    public void render(PolygonSpriteBatch g) {
        drawBars(g);
    }

    public void update() {

        player = ViewGameplay.playerQuery.getPlayer();
        float charge = player.getSpeedBoost();
        float t = 0.5f;
        // The step grows when the gap is large. With currentCharge 100 and a boost of 40 the gap
        // is 60, so this update moves by 5 to 95. A gap of 20 or less moves by 0.5 per update.
        if(Math.abs(charge - currentCharge) > 20) {
            t = 5f;
        }

        currentCharge = Utility.moveTowards(currentCharge,charge,t);
        if(chargeTimer.isEnabled() && chargeTimer.update()){
            maxCharge = 100;
        }
        // The int cast truncates each 5% step. The value therefore stops rising once 0.05 times
        // the remaining gap is below 1, for example at 81 when maxCharge is 100.
        displayedCharge = (int) MathUtils.lerp(displayedCharge, maxCharge, 0.05f);

    }

    /**
     * After this, render dereferences the cleared bitmaps and throws, so it must not be called
     * again. The static timer and maxCharge are left as they are.
     */
    public void release() {
        player = null;
        currentCharge = 0;
        fillBitmap = null;
        frameBitmap = null;
        font = null;
    }



    public final void drawBars(PolygonSpriteBatch g) {
        Bitmap.drawRegion(g, fillBitmap, 0, 14.5f + GameManager.viewOffsetX, 0, 0, fillBitmap.getWidth(), fillBitmap.getHeight(), 255, 255, 255, displayedCharge, fillBitmap.getWidth() / 2, fillBitmap.getHeight() / 2, 0, 1, 1);

        Player player = ViewGameplay.playerQuery.getPlayer();

        // The first frame segment's width scales with min(currentHP, shieldHP) over maxHP. The
        // second segment starts where the first ends and covers only the hit points above
        // shieldHP.
        float hpPercentage = Math.min(player.currentHP,player.shieldHP) / player.maxHP;
        Bitmap.drawRegion(g, frameBitmap, 9, 14.5f + (fillBitmap.getHeight() - frameBitmap.getHeight()) / 2.0f + GameManager.viewOffsetX, 0, 0, frameBitmap.getWidth() * hpPercentage, frameBitmap.getHeight(), 255, 255, 255, displayedCharge, frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2, 0, 1, 1);
        float extraPercentage = Math.max(0,player.currentHP - player.shieldHP) / player.maxHP;
        Bitmap.drawRegion(g, frameBitmap, 9 + frameBitmap.getWidth() * hpPercentage, 14.5f + (fillBitmap.getHeight() - frameBitmap.getHeight()) / 2.0f + GameManager.viewOffsetX, 0, 0, frameBitmap.getWidth() * extraPercentage, frameBitmap.getHeight(), 255, 255, 255, displayedCharge, frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2, 0, 1, 1);
    }
}
