package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.HomePopUp;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A second launch, started as the start runner starts the app, goes through the splash to the tabbed home
 * (screen 505, shown as TabbedViewBase, screen type 531), and each tab opens on a tap on the tab bar. Android's
 * back key there opens the quit dialog, closes it again, and its YES quits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class HomeScreenTest {
    @Test
    public void secondLaunchReachesTheHomeScreenAndItsTabs() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        phone.earlierLaunches(1);

        assertTrue("home screen not shown by frame " + phone.frame, phone.until(531, 1800));
        TabbedViewBase home = (TabbedViewBase) GameManager.currentView;
        phone.settle(400); // the tabs are built behind the loading screen
        assertEquals("ViewLevelSelect", selected(home));

        phone.drag(120, 1210, 120, 1210, 0); // tab bar, left: abilities
        assertEquals("ViewAbilities", selected(home));
        phone.drag(600, 1210, 600, 1210, 0); // right: leaderboard
        assertEquals("ViewLeaderBoard", selected(home));
        phone.drag(360, 1210, 360, 1210, 0); // middle: home (the level map)
        assertEquals("ViewLevelSelect", selected(home));
    }

    @Test
    public void coinsOfAnEarlierLaunchAreKept() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        phone.earlierLaunches(1);
        Storage.putString("profileSaved", "true"); // the store as the first launch and its level 0 left it
        Storage.putString("RC", "750.0");
        Storage.flushPending();

        assertTrue("home screen not shown by frame " + phone.frame, phone.until(531, 1800));
        assertEquals(750, PlayerWallet.getBalance(1));
    }

    @Test
    public void anUnlockedAbilityIsBoughtWithCoins() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        phone.earlierLaunches(1);
        Storage.putString("profileSaved", "true");
        Storage.putString("RC", "500.0");
        Storage.putString("fastMove_unlocked", "true"); // as a level's ability chest leaves it
        Storage.flushPending();

        assertTrue("home screen not shown by frame " + phone.frame, phone.until(531, 1800));
        TabbedViewBase home = (TabbedViewBase) GameManager.currentView;
        phone.settle(400);
        phone.drag(120, 1210, 120, 1210, 0); // abilities tab
        phone.frames(60);
        phone.drag(360, 710, 360, 710, 0); // the second ability of the grid: its info panel
        phone.frames(60);
        phone.drag(360, 800, 360, 800, 0); // the panel's price button

        AbilityInfo fastMove = AbilityManager.abilitiesById.get("fastMove");
        assertTrue(fastMove.isPurchased());
        assertEquals(500 - fastMove.getCost(), PlayerWallet.getBalance(1));
        assertEquals(fastMove, home.abilityButtons[0].info); // put in the first slot
    }

    /** With the three slots full and one removed, the next ability fills that slot; the others stay in use. */
    @Test
    public void anAbilityPutIntoARemovedSlotLeavesTheOthersInUse() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        phone.earlierLaunches(1);
        assertTrue("home screen not shown by frame " + phone.frame, phone.until(531, 1800));
        TabbedViewBase home = (TabbedViewBase) GameManager.currentView;
        phone.settle(400);
        Object[] ids = AbilityManager.abilitiesById.getKeys();
        AbilityInfo[] abilities = new AbilityInfo[4];
        for (int i = 0; i < 4; i++) abilities[i] = AbilityManager.abilitiesById.get((String) ids[i]);
        for (int i = 0; i < 3; i++) home.assignAbility(abilities[i]);
        home.abilityButtons[1].clear(); // its panel's Remove
        home.assignAbility(abilities[3]);
        assertEquals(abilities[3], home.abilityButtons[1].info);
        assertEquals(abilities[0], home.abilityButtons[0].info);
        assertTrue("the first slot's ability lost its in-use mark", abilities[0].isInUse());
    }

    @Test
    public void anAbilityEquippedBeforeALevelCanBeEquippedAgainOnTheHomeBuiltAfterIt() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        phone.earlierLaunches(1);
        Storage.putString("profileSaved", "true");
        Storage.putString("fastMove_unlocked", "true");
        Storage.putString("fastMove_purchased", "true"); // bought on an earlier launch, after the purchase tutorial
        Storage.putString("purchaseTutShown", "true");
        Storage.flushPending();
        for (int round = 0; ; round++) {
            assertTrue("home screen not shown", phone.until(531, 1800));
            TabbedViewBase home = (TabbedViewBase) GameManager.currentView;
            phone.settle(400);
            phone.drag(120, 1210, 120, 1210, 0); // abilities tab
            phone.frames(60);
            phone.drag(360, 710, 360, 710, 0); // fastMove's info panel
            phone.frames(60);
            phone.drag(360, 800, 360, 800, 0); // its Equip button
            assertEquals(AbilityManager.abilitiesById.get("fastMove"), home.abilityButtons[0].info);
            if (round == 1) return;

            // Level 0 from the level map, then pause's Exit and its "you will lose these upgrades" YES build the home again.
            phone.frames(60);
            phone.drag(360, 1210, 360, 1210, 0);
            phone.frames(60);
            GUIObjectAnimated first = ((ViewLevelSelect) home.ownTabController.views.get(home.getSelectedTab())).levelButtons[0];
            phone.drag(first.getPosX(), first.getPosY(), first.getPosX(), first.getPosY(), 0);
            assertTrue("level 0 not entered", phone.until(500, 600) && PauseScreenTest.loaded(phone));
            PauseScreenTest.tapOnPauseScreen(phone, "exit");
            HomePopUp popUp = ((ScreenPause) ViewGameplay.currentScreen).homePopUp;
            for (int i = 0; i < 300 && !popUp.isVisible(); i++) phone.frame();
            phone.frames(60);
            Bone yes = popUp.skeleton.skeleton.findBone("confirm");
            phone.drag(yes.getWorldX(), yes.getWorldY(), yes.getWorldX(), yes.getWorldY(), 0);
        }
    }

    @Test
    public void backKeyOpensTheQuitDialogTheDpadPressesNoOrYes() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        phone.earlierLaunches(1);
        assertTrue("home screen not shown by frame " + phone.frame, phone.until(531, 1800));
        phone.settle(400);

        phone.key("BACK");
        assertEquals("the quit dialog", 999, shownOver());
        phone.key("BACK"); // closes it
        assertEquals(-1, shownOver());
        assertFalse(phone.activity.isFinishing());
        phone.key("BACK");
        phone.key("DPAD_RIGHT"); // from YES to NO
        phone.key("DPAD_CENTER");
        phone.frames(30);
        assertFalse("NO keeps the game", phone.activity.isFinishing());
        assertEquals(531, GameManager.currentView.screenType);
        assertEquals("the dialog closed", -1, shownOver());
        phone.key("BACK");
        phone.key("DPAD_LEFT"); // from NO to YES
        phone.key("DPAD_CENTER");
        phone.frames(30);
        assertTrue("YES quits", phone.activity.isFinishing());
    }

    /** The screen type of the dialog shown over the view, -1 for none. */
    private static int shownOver() {
        int n = GameManager.currentView.guiSubViews.size();
        return n == 0 ? -1 : GameManager.currentView.guiSubViews.get(n - 1).screenType;
    }

    private static String selected(TabbedViewBase home) {
        return home.ownTabController.views.get(home.getSelectedTab()).getClass().getSimpleName();
    }
}
