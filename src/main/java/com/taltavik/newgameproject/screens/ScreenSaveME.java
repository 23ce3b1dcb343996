/*
 * Shows the continue prompt that appears when the player dies, together with a countdown timer,
 * the player's coin balance and any ability buttons. The static configure call sets the price and
 * the mode. activate reads them to choose which of three prompt variants plays: ad only when the
 * price is 0, coin and ad when coinMode is set, and coin only otherwise. A tap picks an animation
 * from the Spine attachment under the pointer, and animationStateComplete later runs the matching
 * action. Paying, buying in the shop, or finishing a rewarded video all end in resumeGameplay.
 * Closing the prompt, or letting the timer run out, fails the level.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.tabbedViews.AbilityButton;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Continue prompt offered on death: pay coins or watch a rewarded video to revive, or close to
 * fail the level. Button taps only pick an animation; the action runs when that animation
 * completes.
 */
public class ScreenSaveME extends Screen implements AdEventListener, PendingItemListener {

    /**
     * Static, so it is shared by every instance and lasts beyond one prompt; activate forces it to
     * false on promo builds and when ads are blocked.
     */
    public static boolean coinMode = false;
    /**
     * Animation ids for the three prompt variants: coin_ad_* is the coin-and-ad layout, ad_* is ad
     * only and coin_* is coin only.
     */
    public static final int coinAdEnter = PlatformService.stringToId("coin_ad_enter");
    public static final int coinAdClose = PlatformService.stringToId("coin_ad_close");
    public static final int coinAdIdle = PlatformService.stringToId("coin_ad_idle");
    public static final int coinAdCoinPressed = PlatformService.stringToId("coin_ad_coinPressed");
    public static final int coinAdVideoPressed = PlatformService.stringToId("coin_ad_videoPressed");
    public static final int adIn = PlatformService.stringToId("ad_in");
    public static final int adOut = PlatformService.stringToId("ad_out");
    public static final int adIdle = PlatformService.stringToId("ad_idle");
    public static final int adPress = PlatformService.stringToId("ad_press");
    public static final int coinEnter = PlatformService.stringToId("coin_enter");
    public static final int coinClose = PlatformService.stringToId("coin_close");
    public static final int coinIdle = PlatformService.stringToId("coin_idle");
    public static final int coinPressed = PlatformService.stringToId("coin_pressed");
    public static final int saveMeIdle = PlatformService.stringToId("saveMeIdle");
    /**
     * Taken from ViewGameplay.currentScreen in activate, so that resumeGameplay can return to a
     * warning screen that was showing.
     */
    public Screen previousScreen;
    /**
     * Coin price of a revive; 0 switches the prompt to the ad-only variant and hides the price
     * label.
     */
    public static int saveCost = 100;
    public ArrayList<Bone> abilityBones = new ArrayList<>();
    public ArrayList<AbilityButton> abilityButtons = new ArrayList<>();
    public SkeletonResources saveMeResources;
    public SpineSkeleton saveMeSkeleton;
    public SkeletonResources timerResources;
    public SpineSkeleton timerSkeleton;
    public CollisionSpine collision;
    /**
     * Looked up in activate and used to place the price label; it is null until the first
     * activate.
     */
    public Bone coinBone;
    public boolean disposing = false;
    /**
     * Set when a close animation completes, and consumed by the next update.
     */
    public boolean closing;

    public ScreenSaveME(int screenCurrent, GameView currentView) {
        super(screenCurrent, currentView);
        // Picks one of two skeleton layouts; only the one with abilities has the ability bones
        // looked up below.
        if (AbilityManager.getAbilities().size() > 0) {
            saveMeResources = new SkeletonResources("Images/GUI/SaveMe/withAbilities", 1f);
        } else {
            saveMeResources = new SkeletonResources("Images/GUI/SaveMe/withoutAbilities", 1f);
        }
        saveMeSkeleton = new SpineSkeleton(this, saveMeResources);
        saveMeSkeleton.setAnimation(saveMeIdle, 1);

        // Centered on screen; CollisionSpine is built from this skeleton, so its hit areas follow
        // the skeleton's pose.
        saveMeSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        collision = new CollisionSpine(saveMeSkeleton.skeleton);

        abilityBones = new ArrayList<>();
        abilityButtons = new ArrayList<>();
        if (AbilityManager.getAbilities().size() > 0) {
            // bones are named ability1 .. ability12
            for (int i = 0; i < 12; i++) {
                Bone bone = saveMeSkeleton.skeleton.findBone("ability" + (i + 1));
                abilityBones.add(bone);
            }
            ArrayList<AbilityInfo> abilities = AbilityManager.getAbilities();
            // The count and i advance together, so the number of buttons is capped at 12. For
            // example, 15 abilities give 12 buttons, where ability i sits on bone ability(i+1).
            for (int i = 0, count = 0; i < abilities.size() && count < 12; i++, count++) {
                AbilityButton abilityButton = new AbilityButton(abilities.get(i), abilityBones.get(i),
                        true);
                abilityButtons.add(abilityButton);
            }
        }

        timerResources = new SkeletonResources("Images/GUI/saveMeTimer", 1f);
        timerSkeleton = new SpineSkeleton(this, timerResources);
        // The timer sits centered at 10% of the screen height, and its "timer" animation finishing
        // is what fails the level.
        timerSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight * 0.1f);
        timerSkeleton.setAnimationByName("timer", 1);
    }

    /**
     * Must be called before activate, because activate uses the cost and mode to choose the entry
     * animation.
     */
    public static void configure(int cost, boolean cMode) {
        coinMode = cMode;
        saveCost = cost;
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        // A black overlay at alpha 210 that reaches 150 pixels past the top and bottom edges, so
        // the whole screen is dimmed.
        Bitmap.fillRect(g, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 210);
        SpineSkeleton.drawSkeleton(g, saveMeSkeleton.skeleton);
        SpineSkeleton.drawSkeleton(g, timerSkeleton.skeleton);
        collision.paint(g, Point.ZERO);
        int cost = saveCost;
        // Nothing is written on the coin bone when the price is 0; otherwise the price is drawn at
        // the bone's world position, scaled by twice its x scale.
        if (cost != 0) {
            if (coinMode) {
                GuiViewAssetCacher.font.drawStringCentered(g, "" + saveCost, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX() * 2.0f);
            } else if (cost == 0) {
                GuiViewAssetCacher.font.drawStringCentered(g, " FREE ", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX() * 2.0f);
            } else {
                GuiViewAssetCacher.font.drawStringCentered(g, "" + saveCost, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX() * 2.0f);
            }
        }
        collision.paint(g, Point.ZERO);
        // The coin icon and the currency-1 balance sit at the top right, below GameGDX.topInset.
        // The text is right-aligned to the left of the icon with a 5-pixel gap.
        Bitmap.drawBitmap(g, HUDManager.coinIcon, GameManager.screenWidth - HUDManager.coinIcon.getWidth() * 1.5f,
                HUDManager.coinIcon.getHeight() / 2.0f + GameGDX.topInset);
        Game.secondaryFont.drawString(g, "" + PlayerWallet.getBalance(1),
                GameManager.screenWidth - Game.secondaryFont.measureWidth("" + PlayerWallet.getBalance(1)) - HUDManager.coinIcon.getWidth() * 1.5f - 5.0f,
                Game.secondaryFont.getLineHeight() / 7.0f + HUDManager.coinIcon.getHeight() / 2.0f + GameGDX.topInset, 1.0f);
        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).render(g);
        }
    }

    @Override
    public void pointerPressed(int pointerID, int x, int y) {
    }

    @Override
    public void pointerDragged(int pointerID, int x, int y) {
    }

    @Override
    public void onRewardedVideoComplete() {
        resumeGameplay();
    }

    @Override
    public void activate() {
        // Read before this screen becomes current, so it holds the screen that was showing when
        // the player died.
        previousScreen = ViewGameplay.currentScreen;
        // Game input stays blocked until resumeGameplay unblocks it; closing the prompt does not
        // unblock it.
        InputToGameMapper.setBlocked(true);
        SoundManager.stopAll();
        if (Game.isPromoBuild || Game.isAdsBlocked) {
            coinMode = false;
        }
        coinBone = saveMeSkeleton.skeleton.findBone("coin");
        timerSkeleton.setAnimationByName("timer", 1);
        // The price is checked before the mode, so a price of 0 always gives the ad-only prompt,
        // even in coinMode.
        if (saveCost == 0) {
            saveMeSkeleton.setAnimation(adIn, 1);
        } else if (coinMode) {
            saveMeSkeleton.setAnimation(coinAdEnter, 1);
        } else {
            saveMeSkeleton.setAnimation(coinEnter, 1);
        }
        // Poses the skeleton and refreshes the hit areas at once, so a tap before the first update
        // still finds the buttons.
        saveMeSkeleton.update();
        collision.updateFromSprite();
        logImpression();
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void update() {
        // The level failure is deferred to the next update after the close animation ends, not run
        // inside the animation callback.
        if (closing) {
            ViewGameplay.getInstance().onLevelFailed();
            closing = false;
            return;
        }
        // Buttons are repositioned before the skeleton updates, so they follow the bone pose left
        // from the previous frame.
        for (int i = 0; i < abilityButtons.size(); i++) {
            AbilityButton button = abilityButtons.get(i);
            button.updatePosition();
        }
        timerSkeleton.update();
        saveMeSkeleton.update();
        // Runs after the skeleton update so that hit testing in pointerReleased matches what is
        // drawn.
        collision.updateFromSprite();
    }

    public void logImpression() {
        {
            // Any failure while building the event, such as having no current level, is printed
            // and swallowed, so the prompt still opens.
            try {
                DictionaryKeyValue dict = new DictionaryKeyValue();
                dict.put("level", "" + LevelInfo.getCurrentLevel().getLevelIndex());

                AnalyticsManager.logEvent("saveMe_impression", dict, false);
            } catch (Exception e) {
                Debug.print("Error While Creating Analytics View gamePlay Event");
            }
        }
    }

    public final void showAd() {
        // The result arrives through the AdEventListener callbacks; only onRewardedVideoComplete
        // acts on it, by reviving.
        Game.showRewardedAdWithListener("saveMeAd", this, "SaveMe");
    }

    public final void payToContinue() {
        // A balance equal to the price is enough. For example, with a balance of 100 and a cost of
        // 100, 100 is spent and the balance drops to 0.
        if (PlayerWallet.getBalance(1) >= saveCost) {
            PlayerWallet.spend(saveCost, 1);
            resumeGameplay();
            ScoreManager.sendCurrencySink("saveMe", saveCost, "" + LevelInfo.getCurrentLevel().getLevelIndex());
        } else {
            // When coins are short, the revive is held as a pending shop item, and onPendingItem
            // resumes play once it is bought.
            ShopManagerV2.setPendingItem("saveMe", saveCost, this);
            ShopManagerV2.openCurrencyShop(1, saveCost);
        }

    }

    public final void resumeGameplay() {
        InputToGameMapper.setBlocked(false);
        // Every player is hidden for respawn and has its state reset; its animation is then
        // updated once so that the reset pose takes effect at once.
        Iterator<Player> players = ViewGameplay.playerQuery.getPlayers().iterator();
        while (players.hasNext()) {
            Player player = players.next();
            player.hiddenForRespawn = true;
            player.resetState();
            player.animation.update();
        }
        PlayerProfile.incrementSaveMeCount(1);
        // A warning screen that was showing becomes current again; any other previous screen is
        // dropped, and no screen stays pending.
        if (previousScreen instanceof ScreenWarning) ViewGameplay.setPendingScreen(previousScreen);
        else ViewGameplay.setPendingScreen(null);
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        PolygonMap.getCurrent().paint(g);
    }

    @Override
    public void releaseResources() {
        // Same re-entry guard as in the other screens: the flag is set only while the release
        // runs, and cleared afterwards so a later release still works.
        if (disposing) {
            return;
        }
        disposing = true;
        if (saveMeResources != null) {
            saveMeResources.dispose();
        }
        saveMeResources = null;
        if (timerResources != null) {
            timerResources.dispose();
        }
        timerResources = null;

        if (collision != null) {
            collision.release();
        }
        collision = null;

        if (saveMeSkeleton != null) {
            saveMeSkeleton.dispose();
        }
        saveMeSkeleton = null;
        if (timerSkeleton != null) {
            timerSkeleton.dispose();
        }
        timerSkeleton = null;
        // The bone belongs to the skeleton just disposed, so the reference is dropped along with
        // it.
        coinBone = null;
        super.releaseResources();

        disposing = false;

    }

    @Override
    public void pointerReleased(int pointerID, int pX, int pY) {
        // Hit-tests the attachment names of the current pose: "freeAd" is the video button, "cost"
        // is the coin button and "back" closes the prompt.
        String s = collision.getAttachmentNameAt(pX, pY);
        if (s.equals("freeAd")) {
            if (saveCost == 0) {
                // The pressed animation matches the layout on screen: adPress in the ad-only
                // prompt and coinAdVideoPressed in the coin-and-ad prompt.
                saveMeSkeleton.setAnimation(adPress, 1);
            } else {
                saveMeSkeleton.setAnimation(coinAdVideoPressed, 1);
            }
        } else if (s.equals("cost")) {
            saveMeSkeleton.setAnimation(coinPressed, 1);
        } else if (s.equals("back")) {
            if (saveCost == 0) {
                saveMeSkeleton.setAnimation(adOut, 1);
            } else if (coinMode) {
                saveMeSkeleton.setAnimation(coinAdClose, 1);
            } else {
                saveMeSkeleton.setAnimation(coinClose, 1);
            }
        }
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onPendingItem(String itemName) {
        // Buying the pending item also calls Game.removeAds before the revive.
        Game.removeAds();
        resumeGameplay();
    }

    @Override
    public void onExternalMessage(int type, int subtype, String[] content) {

    }

    @Override
    public void onTextInput(String input) {
    }

    @Override
    public void animationStateComplete(int spineId) {
        // The timer running out fails the level whichever prompt animation is playing.
        if (spineId == PlatformService.stringToId("timer")) {
            ViewGameplay.getInstance().onLevelFailed();
            return;
        }
        // Each entry animation is followed by its idle animation, passed a loop count of -1.
        if (spineId == coinAdEnter) {
            saveMeSkeleton.setAnimation(coinAdIdle, -1);
        } else if (spineId == coinEnter) {
            saveMeSkeleton.setAnimation(coinIdle, -1);
        } else if (spineId == adIn) {
            saveMeSkeleton.setAnimation(adIdle, -1);
        } else if (spineId == coinAdCoinPressed || spineId == coinPressed) {
            // When payToContinue only opens the shop, the entry animation below replays the
            // prompt, so it is back in place when the player returns.
            payToContinue();
            if (saveCost == 0) {
                saveMeSkeleton.setAnimation(adIn, 1);
            } else if (coinMode) {
                saveMeSkeleton.setAnimation(coinAdEnter, 1);
            } else {
                saveMeSkeleton.setAnimation(coinEnter, 1);
            }
        } else if (spineId == coinAdVideoPressed || spineId == adPress) {
            // The ad is requested and the prompt is re-entered at once; the revive itself waits
            // for onRewardedVideoComplete.
            showAd();
            if (saveCost == 0) {
                saveMeSkeleton.setAnimation(adIn, 1);
            } else if (coinMode) {
                saveMeSkeleton.setAnimation(coinAdEnter, 1);
            } else {
                saveMeSkeleton.setAnimation(coinEnter, 1);
            }
        } else if (spineId == coinAdClose || spineId == coinClose || spineId == adOut) {
            // Any of the three close animations ends the prompt.
            closing = true;
        }
    }

    public static void deallocateStatic() {
    }

    @Override
    public void onAdEvent(int i, int i1) {

    }

    @Override
    public void keyReleased(int i) {

    }

    @Override
    public void onAdReady()
    {
    }

    @Override
    public void keyPressed(int sensorType)
    {
    }

    @Override
    public void onAdFailed()
    {
    }

}
