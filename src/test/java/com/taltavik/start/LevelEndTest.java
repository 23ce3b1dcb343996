/*
 * Plays level 0 from a fresh install and follows each way it can end. Losing every life leads to
 * save me (418), and declining it leads to game over (405) and back to the level map. The combo
 * pays its XP after a delay. Clearing the level (404) runs the count-up, the doubled reward and
 * the ability chest, and its Continue leads into level 1. levelZero waits out the launch and the
 * loading screen, and screen() maps no overlay to 0 so the loops can compare ids directly. Buttons
 * drawn by Spine skeletons are tapped at their bones' world positions.
 */
package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Level 0 ends: staying in the drone's fire costs every life and offers save me, whose decline leads to game over;
 * shooting the wave wins it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class LevelEndTest {

    private static StartRunner levelZero() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER); // a fresh install plays level 0 first
        assertTrue("gameplay not shown by frame " + phone.frame, phone.until(500, 1800));
        for (int i = 0; i < 1200 && ViewGameplay.getLoadingScreen() != null; i++) phone.frame();
        return phone;
    }

    private static int screen() {
        return ViewGameplay.currentScreen == null ? 0 : ViewGameplay.currentScreen.screenId;
    }

    @Test
    public void stayingInTheDronesFireEndsInSaveMeAndGameOver() throws Exception {
        StartRunner phone = levelZero();
        Player player = ViewGameplay.playerQuery.getPlayer();
        // Out of the line of the player's own gun, in the aim of the drone.
        phone.drag(360, 1000, 260, 1000, 10);
        // Both flags gather over every frame with |=, so one hurt frame and one red frame are
        // enough.
        boolean hurt = false, red = false;
        // Up to 3000 frames for the drone's fire to use up every life.
        for (int i = 0; i < 3000 && screen() != 418; i++) {
            phone.frame();
            hurt |= player.isHurt();
            red |= ViewGameplay.getInstance().redEffectFront.isActive;
        }
        assertTrue("never hurt", hurt);
        assertTrue("no red overlay on a hurt", red);
        assertEquals("save me not offered by frame " + phone.frame, 418, screen());
        // Save me is offered only once the lives have reached 0.
        assertEquals(0, PlayerProfile.getLives());

        // Declining (its NO button) leads to game over.
        Bone no = ((ScreenSaveME) ViewGameplay.currentScreen).saveMeSkeleton.skeleton.findBone("backBone");
        phone.frames(30);
        phone.drag(no.getWorldX(), no.getWorldY(), no.getWorldX(), no.getWorldY(), 0);
        for (int i = 0; i < 300 && screen() != 405; i++) phone.frame();
        assertEquals("no game over after declining, by frame " + phone.frame, 405, screen());
        // Its Level select goes home (505: on the first launch, before the tabs are on, the level map alone).
        ScreenGameOver over = (ScreenGameOver) ViewGameplay.currentScreen;
        // The Level select tap waits until the count-up on the game-over screen has finished, for
        // at most 1500 frames.
        for (int i = 0; i < 1500 && !over.isCountFinished; i++) phone.frame();
        Bone select = over.gameOverSkeleton.skeleton.findBone("levelSelect");
        phone.drag(select.getWorldX(), select.getWorldY(), select.getWorldX(), select.getWorldY(), 0);
        for (int i = 0; i < 600 && !(GameManager.currentView instanceof ViewLevelSelect); i++) phone.frame();
        // Three hundred more frames confirm that the view stays on the level map instead of only
        // passing through it.
        phone.frames(300);
        assertTrue("Level select does not go home by frame " + phone.frame, GameManager.currentView instanceof ViewLevelSelect);
    }

    @Test
    public void aQuickKillPaysTheCombosXpScaledByTheComboLevel() throws Exception {
        StartRunner phone = levelZero();
        float xp = PlayerProfile.xp;
        ComboManager.comboLevel = 2; // as after five quick kills
        // The gun downs the wave's drone; five seconds on, the combo pays: the drone's xpValue (1, EnemyCustomAnim.csv)
        // times the combo level times the level's cash multiplier (5, the map's default).
        for (int i = 0; i < 1500 && PlayerProfile.xp == xp; i++) phone.frame();
        // 1 × 2 × 5 = 10. The exact check means the whole payout lands in that single change.
        assertEquals(xp + 10, PlayerProfile.xp, 0);
    }

    @Test
    public void shootingTheWaveClearsLevelZero() throws Exception {
        StartRunner phone = levelZero();
        // XP and wallet are recorded before play so the gains can be measured.
        int xp = PlayerDataManager.getLifetimeXP(), wallet = PlayerWallet.getBalance(1);
        // The player's gun shoots the wave's drone down; the player wins and collects the drone's coins.
        for (int i = 0; i < 900 && screen() != 404; i++) phone.frame();
        assertEquals("no level clear by frame " + phone.frame, 404, screen());
        assertTrue(ViewGameplay.playerQuery.getPlayer().isVictorious());
        assertEquals("the combo counts the kill", 1, ComboManager.comboHits);
        assertEquals("the drone's coins", 3, ScoreManager.getCoins());
        assertEquals("the wallet holds the coins collected", wallet + 3, PlayerWallet.getBalance(1));
        // Index 1 is level 2 in the message's counting.
        assertTrue("level 2 unlocked", LevelInfo.isAtOrPastLastUnlocked(1));

        // The count-up runs and XP is added.
        ScreenLevelClear clear = (ScreenLevelClear) ViewGameplay.currentScreen;
        // Waits up to 1500 frames for both the total and the chest's abilities to be revealed.
        for (int i = 0; i < 1500 && !(clear.totalRevealed && clear.abilityChest.abilitiesRevealed); i++) phone.frame();
        assertTrue("count-up not done by frame " + phone.frame, clear.totalRevealed);
        assertTrue("XP rose", PlayerDataManager.getLifetimeXP() > xp);
        assertTrue("the level-up opens the ability chest", clear.abilityChest.abilitiesRevealed);
        // The double reward: its ad (the stand-in completes it) credits the coins again, and the dialog saying so
        // closes on its button.
        Bone ad = clear.mainSkeleton.skeleton.findBone("watchAdsBone");
        phone.drag(ad.getWorldX(), ad.getWorldY(), ad.getWorldX(), ad.getWorldY(), 0);
        // Expected balance: the wallet plus 3 coins collected, plus 3 again from the ad, plus the
        // combo's total XP as whole coins, giving wallet + 6 + (int) getTotalXp().
        for (int i = 0; i < 300 && PlayerWallet.getBalance(1) != wallet + 6 + (int) ComboManager.getTotalXp(); i++) phone.frame();
        assertEquals("twice the coins, and the combo's", wallet + 6 + (int) ComboManager.getTotalXp(), PlayerWallet.getBalance(1));
        ArrayList<GuiSubGameView> over = GameManager.currentView.guiSubViews;
        // The dialog is the last sub-view, and the tap goes to the centre of its first button.
        GUIObject ok = ((DialogBoxView) over.get(over.size() - 1)).buttons[0].guiObject;
        phone.drag(ok.centerX, ok.centerY, ok.centerX, ok.centerY, 0);
        phone.frames(30);
        // over is the live list of sub-views, so it is empty once the dialog has closed.
        assertEquals("the dialog closed", 0, over.size());

        // An ability is taken from the chest, and its Continue leads on to the next level.
        for (String name : new String[]{"abilty1Info", "next"}) {
            Bone b = clear.abilityChest.skeleton.skeleton.findBone(name);
            phone.drag(b.getWorldX(), b.getWorldY(), b.getWorldX(), b.getWorldY(), 0);
            phone.frames(90);
        }
        // The level index changes first; the loop after it waits for the loading screen and
        // overlays to clear.
        for (int i = 0; i < 300 && LevelInfo.getCurrentLevel().getLevelIndex() != 1; i++) phone.frame();
        assertEquals("Continue leads to the next level", 1, LevelInfo.getCurrentLevel().getLevelIndex());
        for (int i = 0; i < 1200 && (ViewGameplay.getLoadingScreen() != null || ViewGameplay.currentScreen != null); i++) phone.frame();
        assertEquals("the next level plays", null, ViewGameplay.currentScreen);
    }
}
