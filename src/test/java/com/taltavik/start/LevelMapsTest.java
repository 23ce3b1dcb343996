/*
 * Drives the launcher under Robolectric into gameplay and checks that chosen levels load their
 * maps and play through. The static play helper is the entry for every test here and in the other
 * map tests. It waits for gameplay and installs the level's bundle when there is one. It then
 * selects the level and activates abilities before the loading screen ends, and asserts the loaded
 * map path. clear waits for the level-clear screen and its reveal. The @After hook resets the
 * static preloadedBundles map so bundle state does not leak into the next test.
 */
package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewGameplay;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Levels load their maps: missions 1-5 from the app's assets, 6-9 from their asset bundles (stubs/assetbundles,
 * zipped and unzipped as a download would be); a level's waves play one after the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class LevelMapsTest {

    /**
     * A fresh install goes into gameplay with level 0 selected; selecting level id before its loading screen reaches
     * the map loads that level's map instead, through the game's own loading (ViewGameplay.loadLevelMap), with the
     * abilities given active as an earlier level's chest left them.
     */
    static StartRunner play(int id, String... abilities) throws Exception {
        // Each call builds its own launcher, and the returned runner is the handle that later
        // frames and drags in the caller go through.
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        // Gameplay must be up before a level is chosen, because the selection below only redirects
        // a loading that is already under way.
        assertTrue("gameplay not shown by frame " + phone.frame, phone.until(500, 1800));
        // getBundleName gives null for levels shipped in the app's assets, so only bundled levels
        // get an install. The install comes before the selection so the loader finds the extracted
        // files.
        String bundle = AssetsBundleManager.getBundleName(LevelInfo.getLevelFolder(LevelInfo.getLevelById(id)));
        if (bundle != null) installBundle(bundle);
        // Selection and ability activation both happen while the loading screen is still up, which
        // makes the loader start this level with those abilities.
        LevelInfo.selectLevelById(id);
        for (String ability : abilities) AbilityManager.activate(ability);
        // Runs at most 1200 frames and stops early once the loading screen is gone; the assertion
        // below tells a timeout from success.
        for (int i = 0; i < 1200 && ViewGameplay.getLoadingScreen() != null; i++) phone.frame();
        assertNull("loading screen still shown at frame " + phone.frame, ViewGameplay.getLoadingScreen());
        // The selected level's map path in mapFiles[0] shows the selection replaced level 0's
        // load.
        assertEquals(LevelInfo.getLevelMapPath(LevelInfo.getLevelById(id)), PolygonMap.getInstance().mapFiles[0]);
        return phone;
    }

    /** The bundle of a folder under stubs/assetbundles, zipped, then unzipped and marked as a finished download does. */
    static void installBundle(String bundle) throws Exception {
        // This is a relative path, resolved against the working directory, so the tests must run
        // where stubs/assetbundles exists.
        Path root = Paths.get("stubs/assetbundles", bundle);
        File zip = File.createTempFile(bundle, ".zip");
        // Both the zip stream and the walk's stream close when the block ends, so the zip is
        // complete on disk before unzipBundle reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)); Stream<Path> files = Files.walk(root)) {
            // A Stream is not Iterable, so its iterator method reference is cast to Iterable; a
            // plain for loop then lets readAllBytes' IOException propagate, which a lambda would
            // not allow.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to the bundle folder, with backslashes turned into
                // forward slashes, so a Windows path a\b.png is stored as a/b.png.
                out.putNextEntry(new ZipEntry(root.relativize(file).toString().replace('\\', '/')));
                out.write(Files.readAllBytes(file));
                out.closeEntry();
            }
        }
        // Extracts into local storage under assets_bundles_extracted/, and the call must report
        // success.
        assertTrue(AssetsBundleManager.unzipBundle(new FileHandle(zip), Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/"));
        // The bundle must not count as preloaded yet, which shows the store started clean; putting
        // its name into preloadedBundles then marks it as a finished download.
        assertFalse(AssetsBundleManager.isBundlePreloaded(bundle));
        AssetsBundleManager.preloadedBundles.put(bundle, "");
    }

    /**
     * Runs after every test, failed ones included, so a bundle installed in one test is not seen
     * as preloaded by the next.
     */
    @After
    public void newProcess() {
        AssetsBundleManager.preloadedBundles = null; // read again from the store, as the next launch does
    }

    @Test
    public void aBundledLevelLoadsAndPlaysBothItsWaves() throws Exception {
        StartRunner phone = play(7); // mission 7 comes as an asset bundle
        // The wave manager is found by its map name, and mission 7's map must give it exactly two
        // waves.
        WaveManager manager = (WaveManager) PolygonMap.entitiesByName.get("WaveManager");
        assertEquals(2, manager.waves.size());
        Enemy first = PolygonMap.getInstance().enemies.get(0);
        // The first enemy is taken before the wait so its health can still be read after it leaves
        // play. The loop stops when the wave index reaches 1, or after 900 frames.
        for (int i = 0; i < 900 && manager.currentWaveIndex < 1; i++) phone.frame();
        assertEquals("the first wave ended: its drone was shot down", 0, first.currentHP, 0);
        assertEquals("the second wave started", 1, manager.currentWaveIndex);
        // finished is set after the last wave; the wait uses the same 900-frame cap.
        for (int i = 0; i < 900 && !manager.finished; i++) phone.frame();
        assertTrue("the second wave ended", manager.finished);
    }

    /** A level's clear (404), once its count-up is done and the level-up's ability chest, if any, open. */
    static ScreenLevelClear clear(StartRunner phone) {
        // Waits up to 1800 frames for the clear screen. If none came the cast yields null, which
        // the assertion reports with the frame count.
        for (int i = 0; i < 1800 && !(ViewGameplay.currentScreen instanceof ScreenLevelClear); i++) phone.frame();
        ScreenLevelClear clear = (ScreenLevelClear) ViewGameplay.currentScreen;
        assertTrue("no level clear by frame " + phone.frame, clear != null);
        // The reveal is done when totalRevealed is set and either the next level is ready or, when
        // the level-up brings a chest, its abilities are revealed. The wait is capped at 1500
        // frames, and callers check which state was reached.
        for (int i = 0; i < 1500 && !(clear.totalRevealed && (clear.nextLevelReady || clear.abilityChest.abilitiesRevealed)); i++) phone.frame();
        return clear;
    }

    @Test
    public void clearingLevelEightUnlocksAndPlaysLevelNineTheLastWhoseClearUnlocksNothing() throws Exception {
        StartRunner phone = play(8);
        // Level 9's bundle is installed while level 8 plays, so its files are already extracted
        // and marked when the chest's Continue loads level 9.
        installBundle(AssetsBundleManager.getBundleName(LevelInfo.getLevelFolder(LevelInfo.getLevelById(9))));
        ScreenLevelClear clear = clear(phone);
        assertEquals(9, LevelInfo.getUnlockedLevel());
        // From level 8 on, the clear asks for a rating first: three stars, its button, then the thank-you's OK.
        assertTrue("no rating asked", clear.ratingVisible);
        // A zero-length drag acts as a tap, here 30 px right of the third star's point.
        phone.drag(clear.star3Point.x + 30, clear.star3Point.y, clear.star3Point.x + 30, clear.star3Point.y, 0);
        assertEquals(3, clear.userRating);
        // The same kind of tap on the next button's centre submits the rating; 30 frames let the
        // rating panel close and the thank-you dialog open.
        phone.drag(clear.nextButton.centerX, clear.nextButton.centerY, clear.nextButton.centerX, clear.nextButton.centerY, 0);
        phone.frames(30);
        assertFalse(clear.ratingVisible);
        // The dialog is taken to be the current view's first GUI sub-view, and its first button to
        // be OK.
        GUIObject ok = ((DialogBoxView) GameManager.currentView.guiSubViews.get(0)).buttons[0].guiObject;
        phone.drag(ok.centerX, ok.centerY, ok.centerX, ok.centerY, 0);
        phone.frames(30);

        // The level-up's ability chest: an ability taken, then its Continue: level 9's map loads from its bundle and
        // plays to its own clear, the last level's.
        assertTrue(clear.abilityChest.abilitiesRevealed);
        // Each chest button is tapped at its Spine bone's world position; the 90 frames after each
        // tap let its animation finish before the next.
        for (String name : new String[]{"abilty1Info", "next"}) {
            Bone b = clear.abilityChest.skeleton.skeleton.findBone(name);
            phone.drag(b.getWorldX(), b.getWorldY(), b.getWorldX(), b.getWorldY(), 0);
            phone.frames(90);
        }
        // First wait for level 9's loading screen to appear, then for it to go; waiting only for
        // its absence would pass at once, before the load starts.
        for (int i = 0; i < 300 && ViewGameplay.getLoadingScreen() == null; i++) phone.frame();
        for (int i = 0; i < 1200 && ViewGameplay.getLoadingScreen() != null; i++) phone.frame();
        assertEquals(LevelInfo.getLevelMapPath(LevelInfo.getLevelById(9)), PolygonMap.getInstance().mapFiles[0]);
        // Clearing the last level leaves the unlocked level at 9, so nothing beyond it unlocks.
        clear(phone);
        assertEquals(9, LevelInfo.getCurrentLevel().getLevelIndex());
        assertEquals(9, LevelInfo.getUnlockedLevel());
    }

    /** A plane dragged down towards the map's edge stays in view (the camera node holds the view on the map and the
     * plane in it) and its bullets still down the drone: the level clears by the kill. */
    @Test
    public void aLevelClearsByTheKillAfterThePlaneMovedDown() throws Exception {
        StartRunner phone = play(2);
        // Kills are counted before the drag, so the clear can be shown to come from exactly one
        // more kill.
        int kills = PlayerDataManager.getTotalKills();
        phone.drag(360, 900, 360, 1200, 10); // 300 px down, the plane twice that
        clear(phone);
        assertEquals("the drone was shot down, not left behind", kills + 1, PlayerDataManager.getTotalKills());
    }
}
