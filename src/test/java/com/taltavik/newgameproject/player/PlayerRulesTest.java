/*
 * Checks the player's damage, death, lives, respawn and victory rules through Player and
 * PlayerStateManager, in place of a running game. gameInstance sets up the static game and camera
 * once per class. setUp then gives each test fresh in-memory storage, full lives, a new player
 * query and a 100-HP player registered with it. The player's SilentAnimation keeps a real one-bone
 * skeleton but plays and draws nothing, so the state changes can be followed without assets.
 */
package com.taltavik.newgameproject.player;

import static org.junit.Assert.*;
import static com.taltavik.newgameproject.shop.ShopPurchaseTest.memoryPreferences;

import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Camera2D;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player's rules: damage, death, the life it costs, respawn and victory, run through the
 * player's own states. The plane is built as a ride is (no map info) and then given an animation
 * that plays nothing over a real skeleton of one bone, built in memory, and the state manager
 * the plane uses. A game instance with no backend lets the skeleton class load, and a camera
 * takes the hurt state's camera message.
 */
public class PlayerRulesTest {

    Player player;

    @BeforeClass
    public static void gameInstance() throws Exception {
        // No platform utilities are passed; the instance only needs to exist.
        new GameGDX(null);
        GameManager.camera = cameraWithoutDisplay();
    }

    /**
     * The camera's constructor needs a display and its shake skeleton's files; the hurt state only
     * sends it a message, which Camera2D takes without using either, so it is made without them.
     */
    static Camera2D cameraWithoutDisplay() throws Exception {
        // Unsafe.allocateInstance creates the Camera2D without running any constructor, so all of
        // its fields keep their default values.
        java.lang.reflect.Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return (Camera2D) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Camera2D.class);
    }

    static SpineSkeleton oneBoneSkeleton() {
        SkeletonData data = new SkeletonData();
        data.getBones().add(new BoneData(0, "root", null));
        // The first two constructor arguments are null; the skeleton is built only from the
        // in-memory data with its single "root" bone.
        return new SpineSkeleton(null, null, data);
    }

    static class SilentAnimation extends Animation {
        /**
         * The animation's skeleton is set at construction, and every play, update and size call is
         * overridden to do nothing or return 0.
         */
        SilentAnimation() { skeleton = oneBoneSkeleton(); }
        public void play(int animation, boolean diffSkeletan, int loopCount) {}
        public int getAnimationWidth() { return 0; }
        public void update() {}
        public int getAnimationHeight() { return 0; }
        public void deallocate() {}
        public void setState(int s) {}
    }

    @Before
    public void setUp() {
        Storage.localKeys = new java.util.HashSet<>();
        Storage.primaryStore = memoryPreferences();
        Storage.localStore = memoryPreferences();
        // Lives are reset to the full count here, which is why victoryIsFinal can expect MAX_LIVES
        // after its hits.
        PlayerProfile.resetLives();
        ViewGameplay.playerQuery = new PlayerQuery();
        ControllerManager.controllers = new DictionaryKeyValue<>(); // victory blocks them

        // No map info is passed, so the position and health the tests need are set by hand below.
        player = new Player(Player.ID, null, null);
        player.animation = new SilentAnimation();
        // The state manager is created after the animation is in place and is bound to this
        // player.
        player.stateManager = new PlayerStateManager(player);
        ViewGameplay.playerQuery.addPlayer(player);
        player.maxHP = 100;
        player.currentHP = 100;
    }

    @Test
    public void aHitThatLeavesHealthHurtsAndCostsThatHealth() {
        // 30 damage out of 100 leaves 70 and moves the player into the hurt state.
        player.onDamaged(null, 30, 0);
        assertEquals(70, player.currentHP, 0.001f);
        assertTrue(player.isHurt());
        assertFalse(player.isDead());
    }

    @Test
    public void aHitWhileHurtOrInvincibleIsIgnored() {
        player.onDamaged(null, 30, 0);
        player.onDamaged(null, 30, 0);
        assertEquals(70, player.currentHP, 0.001f);

        // initState takes the player out of the hurt state, so only invincibility can explain the
        // 500 damage being ignored next.
        player.stateManager.initState();
        player.isInvincible = true;
        player.onDamaged(null, 500, 0);
        assertEquals(70, player.currentHP, 0.001f);
        assertFalse(player.isDead());
    }

    @Test
    public void theLastHitKillsAndCostsOneLife() {
        int lives = PlayerProfile.getLives();
        // A hit equal to the remaining 100 HP leaves 0, kills the player and takes one life.
        player.onDamaged(null, 100, 0);
        assertTrue(player.isDead());
        assertEquals(0, player.currentHP, 0.001f);
        assertEquals(lives - 1, PlayerProfile.getLives());
    }

    @Test
    public void aDeadPlayerCannotDieAgain() {
        int lives = PlayerProfile.getLives();
        player.killPlayer(false);
        // The second kill finds the player already dead and takes no further life.
        player.killPlayer(false);
        assertEquals(lives - 1, PlayerProfile.getLives());
    }

    @Test
    public void respawnWithALifeLeftRestoresHealthAndFlight() {
        player.killPlayer(false);
        Respawner.SpawnPointInfo at = new Respawner.SpawnPointInfo();
        at.point.x = 40;
        at.point.y = 50;
        // Respawn with a life left puts the player in state 121 with HP back at maxHP. The spawn
        // point sets both position and targetPosition.
        player.respawn(at);
        assertFalse(player.isDead());
        assertEquals(121, player.stateManager.currentState.stateId);
        assertEquals(100, player.currentHP, 0.001f);
        assertEquals(40, player.position.x, 0.001f);
        assertEquals(50, player.targetPosition.y, 0.001f);
    }

    @Test
    public void withNoLivesLeftThePlayerStaysDead() {
        PlayerProfile.setLives(1);
        player.killPlayer(false);
        assertEquals(0, PlayerProfile.getLives());
        // Lives went from 1 to 0 at the kill, so respawn has nothing to spend and the player stays
        // dead.
        player.respawn(new Respawner.SpawnPointInfo());
        assertTrue(player.isDead());
    }

    @Test
    public void victoryIsFinal() {
        player.triggerVictory();
        assertTrue(player.isVictorious());
        // After victory, neither damage nor a kill changes the player's state or lives.
        player.onDamaged(null, 1000, 0);
        player.killPlayer(false);
        assertTrue(player.isVictorious());
        assertFalse(player.isDead());
        assertEquals(PlayerProfile.MAX_LIVES, PlayerProfile.getLives());
    }
}
