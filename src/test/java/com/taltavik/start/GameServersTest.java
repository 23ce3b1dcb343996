/*
 * Starts local score and asset-bundle servers through StartRunner.startServers and checks that the
 * home screen talks to them. In the first test the leaderboard submits the stored top score and
 * shows the merged ranking. In the second, a mission whose bundle is not on the phone is
 * downloaded and then played. Storage values are written and flushed before the first frame, so
 * the launch reads them as left by an earlier run. Each test waits for the home screen (531), lets
 * it settle, then taps screen coordinates.
 */
package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.sf2.tabbedViews.LeaderBoardInfoScore;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game's score and asset-bundle servers, as their stand-ins (stubs/example) answer on this machine when the
 * "serverHost" setting points the game at them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class GameServersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void leaderboardSubmitsTheTopScoresAndShowsTheAnswer() throws Exception {
        File scores = folder.newFile("scores.txt");
        // Falcon's two scores, 1800 and 2600, end up on missions 0 and 1 in the assertions below.
        Files.writeString(scores.toPath(), "ace1|Falcon|1|1800\nace1|Falcon|2|2600\n");
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        phone.earlierLaunches(1);
        phone.startServers(scores, folder.newFolder("bundles"));
        Storage.putString("playerName", "Ace"); // level 0 cleared with 2000 on an earlier launch
        Storage.putString("levelTopScores", "{0=2000}");
        // Flushing before any frame runs makes the writes visible to the launch.
        Storage.flushPending();

        assertTrue("home screen not shown by frame " + phone.frame, phone.until(531, 1800));
        phone.settle(400);
        phone.drag(600, 1210, 600, 1210, 0); // tab bar, right: leaderboard
        TabbedViewBase home = (TabbedViewBase) GameManager.currentView;
        // The board is the view of the tab the tap just selected.
        ViewLeaderBoard board = (ViewLeaderBoard) home.ownTabController.views.get(home.getSelectedTab());
        // Polls for up to 600 frames until the board reports loaded or failed, so a failure ends
        // the wait early; two extra frames pass before reading.
        for (int i = 0; i < 600 && !board.loaded && !board.loadFailed; i++) phone.frame();
        phone.frames(2);

        assertTrue("scores not loaded", board.loaded);
        LeaderBoardInfoScore first = ViewLeaderBoard.getScoresForLevel(0).get(0);
        assertEquals("Ace 2000", first.playerName + " " + first.score); // the submitted score leads mission 0
        assertEquals("Falcon 1800", ViewLeaderBoard.getScoresForLevel(0).get(1).playerName + " " + ViewLeaderBoard.getScoresForLevel(0).get(1).score);
        assertEquals("Falcon", ViewLeaderBoard.getScoresForLevel(1).get(0).playerName);
        // rankings holds the player's rank per mission: 1 on mission 0, where Ace's 2000 beats
        // Falcon's 1800, and 0 on mission 1, which has no score from the player.
        assertEquals(1, ViewLeaderBoard.rankings.get(0).intValue()); // the player's rank: its gold panel
        assertEquals(0, ViewLeaderBoard.rankings.get(1).intValue());
        // An index of 1 means two panels, for missions 0 and 1.
        assertEquals("panels shown: missions 0 and 1", 1, board.lastVisibleIndex);
    }

    @Test
    public void aMissionWhoseBundleIsNotOnThePhoneIsDownloadedAndPlayed() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        phone.earlierLaunches(1);
        // The scores file is empty here; the bundle folder is stubs/assetbundles, relative to the
        // working directory.
        phone.startServers(folder.newFile("scores.txt"), new File("stubs/assetbundles"));
        Storage.putString("lastLevelUnlocked_NEW", "9"); // missions up to 9 open
        Storage.flushPending();

        assertTrue("home screen not shown by frame " + phone.frame, phone.until(531, 1800));
        phone.settle(400);
        // The bundle must be missing before the tap, so the download path (view 999) is the one
        // that runs.
        assertFalse(AssetsBundleManager.isBundlePreloaded("maps_episode1_area01_mission07"));
        phone.drag(480, 732, 480, 732, 0); // mission 7 on the level map
        assertTrue("download view not shown by frame " + phone.frame, phone.until(999, 600));
        // Waits up to 1800 frames for the gameplay view with its loading screen gone.
        for (int i = 0; i < 1800 && !(GameManager.currentView instanceof ViewGameplay && ViewGameplay.getLoadingScreen() == null); i++) phone.frame();
        assertTrue("mission 7 not played by frame " + phone.frame, GameManager.currentView instanceof ViewGameplay && ViewGameplay.getLoadingScreen() == null);
        // The first map file is mission 7's, under the path its bundle name names, and the bundle
        // now counts as preloaded.
        assertEquals("maps/episode1/area01/mission07/mission07.map", PolygonMap.getInstance().mapFiles[0]);
        assertTrue(AssetsBundleManager.isBundlePreloaded("maps_episode1_area01_mission07"));
    }
}
