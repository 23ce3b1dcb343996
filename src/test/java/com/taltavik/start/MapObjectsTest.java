package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Vibrator;

import com.badlogic.gdx.math.Vector3;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.HelpText;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.sound.SoundNode;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.RewardBasket;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.screens.ScreenTutorialMessage;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The other objects the levels' maps hold, as the game loads and plays them: in-level
 * tutorials and sound nodes (mission 6), level scripting (8), damaging objects and attacks (9).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class MapObjectsTest {

    static Entity named(String name) {
        return PolygonMap.entitiesByName.get(name);
    }

    /** Level 8 once its basket's drone, shot down, has given the camera object the camera. */
    private static StartRunner levelEightWhileItsCameraObjectHoldsTheView() throws Exception {
        StartRunner phone = LevelMapsTest.play(8);
        CameraObject camera = (CameraObject) named("CameraObject.201");
        phone.command("drag 360 1000 405 1000");
        for (int i = 0; i < 900 && !camera.manualControlActive; i++) phone.frame();
        assertSame(camera, ViewGameplay.cameraObject);
        return phone;
    }

    /** What a direction pointer's skeleton draws: its arrow, set by its animations once it is activated. */
    static Attachment arrow(DirectionPointer pointer) {
        return ((SkeletonAnimation) pointer.animation).skeleton.skeleton.findSlot("arrow").getAttachment();
    }

    @Test
    public void levelSixsTutorialHelpScreensAndMessageCloseOnATapAndItsSoundsPlay() throws Exception {
        StartRunner phone = LevelMapsTest.play(6);
        ScreenTutorialMessage overlay = (ScreenTutorialMessage) ViewGameplay.tutorialScreen;
        assertNull(overlay.messages);

        // At 1 s a switch activates the tutorial panel and its message: the panel's screen takes over play, the
        // message is on the overlay; the screen closes on a tap once its scene has looped once.
        for (int i = 0; i < 300 && ViewGameplay.currentScreen == null; i++) phone.frame();
        assertTrue(ViewGameplay.currentScreen instanceof ScreenTutorial);
        assertSame(ViewGameplay.tutorialPanelScreen, ViewGameplay.currentScreen);
        assertNotNull("the message is not shown", overlay.messages);
        phone.frames(90);
        phone.command("tap 360 640");
        phone.frames(5);
        assertNull("the tutorial screen stays after a tap", ViewGameplay.currentScreen);
        // The message stays over play until the player's next tap.
        assertNotNull(overlay.messages);
        phone.command("tap 360 640");
        assertNull("the message stays after a tap", overlay.messages);

        // At 2 s another switch shows the help text, which opens the same screen and starts the level's music.
        HelpText help = (HelpText) named("HelpText.101");
        for (int i = 0; i < 400 && !help.activated; i++) phone.frame();
        assertEquals("Shoot the drones", help.text);
        phone.frame();
        assertSame(ViewGameplay.tutorialPanelScreen, ViewGameplay.currentScreen);
        assertTrue(((MusicNode) named("MusicNode.101")).playing);
        assertNotNull(MusicManager.music);
        phone.command("tap 360 640");
        phone.frames(5);
        assertNull(ViewGameplay.currentScreen);
        // The music goes on once the pause screen's Resume has brought play back.
        assertTrue(MusicManager.isPlaying());
        PauseScreenTest.tapOnPauseScreen(phone, "resume");
        for (int i = 0; i < 600 && ViewGameplay.currentScreen != null; i++) phone.frame();
        assertNull(ViewGameplay.currentScreen);
        assertTrue("the music stopped", MusicManager.isPlaying());
        // Its text stays half a second, then it leaves.
        phone.frames(45);
        assertFalse(PolygonMap.getInstance().entities.contains(help));

        // The sound node played when the player came into its box.
        SoundNode sound = (SoundNode) named("SoundNode.101");
        assertTrue(sound.hasStarted);
        assertTrue(sound.instanceId != -1);
    }

    @Test
    public void levelEightsParachuteFallsItsPointerShowsAndItsBasketPaysOutWithAPointerAndACameraMove() throws Exception {
        StartRunner phone = LevelMapsTest.play(8);
        Entity parachute = named("Parachute.201");
        float y = parachute.position.y;
        DirectionPointer shown = (DirectionPointer) named("DirectionPointer.201");
        DirectionPointer reward = (DirectionPointer) named("DirectionPointer.202");
        RewardBasket basket = (RewardBasket) named("RewardBasket.201");
        Entity drone = named("Drone.201");
        assertTrue(shown.activated);
        assertFalse(reward.activated);
        assertNotNull(arrow(shown));
        assertNull("the basket's pointer shows before its switch", arrow(reward));
        assertSame(drone, basket.children.get(0));

        // The player flies under the basket's drone on the right and shoots it down: the basket's switch points the way
        // and takes the camera.
        phone.command("drag 360 1000 405 1000");
        for (int i = 0; i < 900 && !reward.activated; i++) phone.frame();
        assertEquals(0, drone.currentHP, 0);
        assertTrue("the basket gave nothing", reward.activated);
        phone.frames(2);
        assertNotNull("the basket's pointer does not show", arrow(reward));
        assertFalse(PolygonMap.getInstance().entities.contains(basket));
        assertSame(named("CameraObject.201"), ViewGameplay.cameraObject);
        assertTrue(((CameraObject) named("CameraObject.201")).manualControlActive);
        assertTrue("the parachute did not fall", parachute.position.y > y);
    }

    /** The camera object, given the camera, eases the view to its bounds (60,650)-(660,1150): their centre is drawn at
     * the screen's centre and their 600 width across the 720 px; a few seconds later it hands the view back. */
    @Test
    public void levelEightsCameraObjectTakesTheViewToItsBoundsAndGivesItBack() throws Exception {
        StartRunner phone = levelEightWhileItsCameraObjectHoldsTheView();
        phone.frames(120);
        assertEquals(60, CameraController.viewRect.left, 1);
        assertEquals(650, CameraController.viewRect.top, 1);
        assertEquals(660, CameraController.viewRect.right, 1);
        assertEquals(1150, CameraController.viewRect.bottom, 1);
        Vector3 drawn = GameManager.camera.worldCam.project(new Vector3(360 - PolygonMap.getInstance().cameraPosition.x,
                900 - PolygonMap.getInstance().cameraPosition.y, 0));
        assertEquals(360, drawn.x, 1);
        assertEquals(640, StartRunner.HEIGHT - drawn.y, 1);
        assertEquals(1.2f, GameManager.camera.getZoom(), 0.01f);

        // Three seconds after the basket's switch, Switch.202 gives the camera back: the level's view, the HUD again.
        for (int i = 0; i < 400 && ViewGameplay.cameraObject != null; i++) phone.frame();
        assertNull("the camera object keeps the camera", ViewGameplay.cameraObject);
        assertEquals(0, CameraController.viewRect.left, 1);
        assertEquals(0, CameraController.viewRect.top, 1);
        assertEquals(720, CameraController.viewRect.right, 1);
        assertEquals(1280, CameraController.viewRect.bottom, 1);
        assertEquals(1, GameManager.camera.getZoom(), 0.01f);
    }

    @Test
    public void levelEightRestartedWhileItsCameraObjectHoldsTheViewLoadsWithoutIt() throws Exception {
        StartRunner phone = levelEightWhileItsCameraObjectHoldsTheView();
        PauseScreenTest.tapOnPauseScreen(phone, "restart");
        assertTrue("level not reloaded by frame " + phone.frame, PauseScreenTest.loaded(phone));
        assertNull("the last map's camera object keeps the camera", ViewGameplay.cameraObject);
    }

    @Test
    public void levelNinesDamagingObjectsHurtThePlayerItsAttacksStartAndItsBarrelBlowsUpTheDroneBesideIt() throws Exception {
        StartRunner phone = LevelMapsTest.play(9);
        Player player = ViewGameplay.playerQuery.getPlayer();
        assertEquals("the simple object moved the player", 1000, player.position.y, 1);
        ExplosiveObject barrel = (ExplosiveObject) named("ExplosiveObjectBarrel2.301");
        Entity drone = null;
        for (int i = 0; i < PolygonMap.getInstance().enemies.size(); i++)
            if (PolygonMap.getInstance().enemies.get(i).name.equals("Drone.001"))
                drone = PolygonMap.getInstance().enemies.get(i);
        assertNotNull(drone);
        // The player flies into the damaging object on its right, then up into the energy ball above it.
        float hp = player.currentHP;
        phone.command("drag 360 1000 480 1000");
        phone.frames(30);
        assertTrue("the damaging object does not hurt", player.currentHP < hp);
        phone.frames(10); // the hurt player's blink
        hp = player.currentHP;
        assertTrue(named("CustomVFX.301") instanceof CustomVFX);
        phone.command("drag 480 1000 480 930");
        phone.frames(30);
        assertTrue("the energy ball does not hurt", player.currentHP < hp);

        // At 1 s a switch starts the sniper markers by the player and the star formation, an energy ball on each bone;
        // a marker calls down its missile; the balls leave trails (their animation's trail event); the wave's drone
        // blasts around its formation bone (its animation's event 81).
        FormationAttack formation = (FormationAttack) named("FormationAttack.401");
        for (int i = 0; i < 300 && !formation.formationStarted; i++) phone.frame();
        assertEquals("an energy ball on each of the star's five bones", 5, formation.customVfxList.size());
        boolean marker = false, missile = false, trail = false, blast = false;
        for (int i = 0; i < 150 && !(missile && trail && blast); i++) {
            phone.frame();
            for (int j = 0; j < PolygonMap.getInstance().entities.size(); j++) {
                marker |= PolygonMap.getInstance().entities.get(j) instanceof SniperMarker;
                missile |= PolygonMap.getInstance().entities.get(j) instanceof SniperMarkerMissile;
                trail |= PolygonMap.getInstance().entities.get(j) instanceof Trail;
                blast |= PolygonMap.getInstance().entities.get(j) instanceof VFX && ((VFX) PolygonMap.getInstance().entities.get(j)).owner == drone;
            }
        }
        assertTrue("no sniper marker", marker);
        assertTrue("no sniper missile", missile);
        assertTrue("no trail", trail);
        assertTrue("no formation blast", blast);

        // At 3 s a switch blows the barrel up; its blast takes the wave's drone beside it down.
        for (int i = 0; i < 300 && !barrel.exploded; i++) phone.frame();
        assertTrue("the barrel did not explode", barrel.exploded);
        assertEquals(0, barrel.currentHP, 0);
        phone.frames(5);
        assertTrue("the blast did not bring the drone down", drone.currentHP <= 0);
        assertTrue(named("BombSite.301") instanceof BombSite);
    }

    /** An immune barrel (its switch's "isImmune") takes no damage from a blast, such as another barrel's, on it. */
    @Test
    public void levelNinesImmuneBarrelTakesNoDamageFromABlast() throws Exception {
        StartRunner phone = LevelMapsTest.play(9);
        ExplosiveObject barrel = (ExplosiveObject) named("ExplosiveObjectBarrel2.301");
        barrel.onSwitchMessageString(null, "isImmune", "true");
        float hp = barrel.currentHP;
        new ExplosionFrame().spawnSized(new Point(barrel.position.x, barrel.position.y), 200, 200, "playerExplosion", 10, null, 1);
        phone.frames(2);
        assertEquals(hp, barrel.currentHP, 0);
        assertFalse(barrel.exploded);
    }

    /** The thunder taken from an earlier level's chest fires its bullets right, into the damaging object: they pass over it. */
    @Test
    public void levelNinesDamagingObjectIsNoTargetOfThePlayersBullets() throws Exception {
        StartRunner phone = LevelMapsTest.play(9, "targetedThunder");
        Entity object = named("EnemyDamagingObject.301");
        boolean met = false;
        for (int i = 0; i < 60; i++) {
            phone.frame(); // threw a NullPointerException at the first bullet's hit (the object has no skeleton to shake)
            ArrayList<CustomBullet> bullets = CustomBulletManager.getInstance().getSecondaryBullets();
            for (int j = 0; j < bullets.size(); j++)
                met |= bullets.get(j).position.x > object.boundLeft && bullets.get(j).position.y > object.boundTop;
        }
        assertTrue("no bullet reached the damaging object", met);
        assertEquals(0, object.currentHP, 0);
    }

    @Test
    public void levelNinesSniperMissilesImpactVibratesThePhoneOnlyWithVibrationOn() throws Exception {
        StartRunner phone = LevelMapsTest.play(9);
        PolygonMap.getInstance().entities.remove(named("BulletSpawner.001")); // the gun would clear the level by the drone's kill first
        Vibrator vibrator = (Vibrator) phone.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The markers by the player call down their missiles one after the other: the first with vibration off (the
        // pause screen's switch), the next with it on.
        for (boolean on : new boolean[]{false, true}) {
            PlayerProfile.setVibrationEnabled(on);
            SniperMarkerMissile missile = null;
            for (int i = 0; i < 300 && missile == null; i++) {
                phone.frame();
                for (int j = 0; j < PolygonMap.getInstance().entities.size(); j++) {
                    Entity e = PolygonMap.getInstance().entities.get(j);
                    if (e instanceof SniperMarkerMissile && !((SniperMarkerMissile) e).hasImpacted) missile = (SniperMarkerMissile) e;
                }
            }
            for (int i = 0; i < 300 && !missile.hasImpacted; i++) phone.frame();
            assertTrue(missile.hasImpacted);
            assertEquals("the impact's vibration", on ? 400 : 0, Shadows.shadowOf(vibrator).getMilliseconds());
        }
    }
}
