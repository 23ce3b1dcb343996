package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.sf2.tabbedViews.LeaderBoardInfoScore;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.gamemanager.GameManager;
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
        Files.writeString(scores.toPath(), "ace1|Falcon|1|1800\nace1|Falcon|2|2600\n");
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        phone.earlierLaunches(1);
        phone.startServers(scores, folder.newFolder("bundles"));
        Storage.putString("playerName", "Ace"); // level 0 cleared with 2000 on an earlier launch
        Storage.putString("levelTopScores", "{0=2000}");
        Storage.flushPending();

        assertTrue("home screen not shown by frame " + phone.frame, phone.until(531, 1800));
        phone.frames(400);
        phone.drag(600, 1210, 600, 1210, 0); // tab bar, right: leaderboard
        TabbedViewBase home = (TabbedViewBase) GameManager.currentView;
        ViewLeaderBoard board = (ViewLeaderBoard) home.tabController2.views.get(home.getSelectedTab());
        for (int i = 0; i < 600 && !board.loaded && !board.loadFailed; i++) phone.frame();
        phone.frames(2);

        assertTrue("scores not loaded", board.loaded);
        LeaderBoardInfoScore first = ViewLeaderBoard.getScoresForLevel(0).get(0);
        assertEquals("Ace 2000", first.playerName + " " + first.score); // the submitted score leads mission 0
        assertEquals("Falcon 1800", ViewLeaderBoard.getScoresForLevel(0).get(1).playerName + " " + ViewLeaderBoard.getScoresForLevel(0).get(1).score);
        assertEquals("Falcon", ViewLeaderBoard.getScoresForLevel(1).get(0).playerName);
        assertEquals(1, ViewLeaderBoard.rankings.get(0).intValue()); // the player's rank: its gold panel
        assertEquals(0, ViewLeaderBoard.rankings.get(1).intValue());
    }

    @Test
    public void aLaterLaunchDownloadsAndUnzipsTheFirstMissionBundle() throws Exception {
        File bundles = folder.newFolder("bundles");
        File map = new File(bundles, "maps_episode1_area01_mission06/maps/episode1/area01/mission06/mission06.map");
        map.getParentFile().mkdirs();
        Files.writeString(map.toPath(), "mission 6\n");
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        phone.earlierLaunches(1);
        phone.startServers(folder.newFile("scores.txt"), bundles);

        // After the splash, AssetsBundleManager.preloadAllBundles fetches the initial bundle in the background.
        for (int i = 0; i < 1800 && !AssetsBundleManager.isBundlePreloaded("maps_episode1_area01_mission06"); i++) phone.frame();
        assertTrue("bundle not preloaded by frame " + phone.frame, AssetsBundleManager.isBundlePreloaded("maps_episode1_area01_mission06"));
        assertEquals("mission 6\n", AssetsBundleManager.getBundleFile("maps/episode1/area01/mission06/mission06.map").readString());
        assertTrue(Storage.getString("preloaded_assets_bundles", "").startsWith("maps_episode1_area01_mission06,"));
    }
}
