/*
 * Gathers fixed ids the game compares against: animation and state ids, dialog, view and
 * leaderboard keys, and lists of map type ids with their lookup helpers. Each hashed field is
 * computed once, when its holder class initialises. The same name therefore always gives the same
 * int, and groups that hash the same word hold equal ids. Every is* helper scans one array through
 * isType. GUI_VIEW_INITIAL_SETTINGS wraps a static dictionary keyed by screen type.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.PlatformService;

/**
 * Ids and values the game reads. Animation ids are PlatformService.hashString of the Spine
 * animation name, the same id SpineSkeleton gives each animation; a group holds the animations of
 * one skeleton.
 */
public class Constants {

    /**
     * An id here is nothing but the hash of its name. Renaming an animation in its Spine data
     * needs the same string changed here, or the ids stop matching. SWITCH_ON and
     * SWITCHON_ANIMATION hash different words, so they are different ids.
     */
    public static final int SWITCH_ON = PlatformService.hashString("switchOn");
    public static final int SWITCH_OFF = PlatformService.hashString("switchOff");
    public static final int SWITCHON_IDLE = PlatformService.hashString("switchOnIdle");
    public static final int SWITCH_OFF_IDLE = PlatformService.hashString("switchOffIdle");
    public static final int SWITCHON_ANIMATION = PlatformService.hashString("switchOnAnimation");
    public static final int SWITCHOFF_ANIMATION = PlatformService.hashString("switchOffAnimation");
    /**
     * The two shake ids hash different words from CAM_SHAKE.id, so none of the three equals
     * another.
     */
    public static final int SHAKE_LIGHT = PlatformService.hashString("shakeLight");
    public static final int SHAKE_HEAVY = PlatformService.hashString("shakeHeavy");
    public static final float BIG_HIT_VALUE = 10;

    /** Dialog ids, answered in GameManager.onUserSelection and ViewGameplay.onCommand. */
    public static final int BUY_ITEM_DIALOG_ID = 2005;
    /**
     * The answering code can tell dialogs apart only by id, so every dialog id must differ from
     * the others.
     */
    public static final int DIALOG_QUIT = 2009;

    /**
     * Unlike the animation ids, these are plain strings, not hashes.
     */
    public static final String BEST_WAVE_LEADERBOARD_ID = "bestWave";
    public static final String BEST_WAVE_MERCENARY_LEADERBOARD_ID = "bestWaveMercenary";
    public static final String remoteValueKey = "remoteValue";
    public static final String bundleValueKey = "bundleValue";

    /** The gameplay view of Game.createView. */
    public static final int GAMEPLAY_VIEW = 500;

    /**
     * Returns true only for 500; any other screen type counts as not a game view.
     */
    public static boolean isGameView(int screenType) {
        return screenType == GAMEPLAY_VIEW;
    }

    // Type ids of map objects (GameObject.typeId)

    public static final int[] RIDEABLE_TYPES = {41, 51, 52};
    /**
     * An empty list makes its helper return false for every type id until ids are added here.
     */
    public static final int[] BOSS_TYPES = {};
    public static final int[] MINI_BOSS_TYPES = {};
    public static final int[] STATIONARY_TYPES = {};
    public static final int[] AIRBORNE_TYPES = {41};
    public static final int[] FRAGILE_TYPES = {};
    public static final int[] ANCHOR_TYPES = {};
    public static final int[] PLATFORM_TYPES = {};
    public static final int[] EXCLUDED_TYPES = {};
    public static final int[] SPECIAL_ENEMY_TYPES = {};
    public static final int[] SPECIAL_OBJECT_TYPES = {};
    public static final int[] PRIMARY_ENEMY_TYPES = {};
    public static final int[] SECONDARY_ENEMY_TYPES = {};
    public static final int[] TERTIARY_ENEMY_TYPES = {};

    /**
     * Scans the array in order and returns on the first equal entry. An empty array gives false
     * without a single comparison.
     */
    public static boolean isType(int[] types, int typeId) {
        for (int type : types) {
            if (type == typeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * isRideableType and isVehicle read the same RIDEABLE_TYPES list, so they always agree.
     * Editing that list changes both.
     */
    public static boolean isRideableType(int typeId) {
        return isType(RIDEABLE_TYPES, typeId);
    }

    public static boolean isVehicle(int typeId) {
        return isType(RIDEABLE_TYPES, typeId);
    }

    public static boolean isBoss(int typeId) {
        return isType(BOSS_TYPES, typeId);
    }

    public static boolean isMiniBoss(int typeId) {
        return isType(MINI_BOSS_TYPES, typeId);
    }

    public static boolean isStationary(int typeId) {
        return isType(STATIONARY_TYPES, typeId);
    }

    public static boolean isAirborne(int typeId) {
        return isType(AIRBORNE_TYPES, typeId);
    }

    public static boolean isFragile(int typeId) {
        return isType(FRAGILE_TYPES, typeId);
    }

    public static boolean isAnchorType(int typeId) {
        return isType(ANCHOR_TYPES, typeId);
    }

    public static boolean isPlatformType(int typeId) {
        return isType(PLATFORM_TYPES, typeId);
    }

    public static boolean isExcludedType(int typeId) {
        return isType(EXCLUDED_TYPES, typeId);
    }

    public static boolean isSpecialEnemy(int typeId) {
        return isType(SPECIAL_ENEMY_TYPES, typeId);
    }

    public static boolean isSpecialObject(int typeId) {
        return isType(SPECIAL_OBJECT_TYPES, typeId);
    }

    public static boolean isPrimaryEnemyType(int typeId) {
        return isType(PRIMARY_ENEMY_TYPES, typeId);
    }

    public static boolean isSecondaryEnemyType(int typeId) {
        return isType(SECONDARY_ENEMY_TYPES, typeId);
    }

    public static boolean isTertiaryEnemyType(int typeId) {
        return isType(TERTIARY_ENEMY_TYPES, typeId);
    }

    public static class Player {
        public static final int ID = 100;
    }

    public static class SF2 {
        /**
         * The plane's own animation ids; PlayerAnims maps each player state onto these.
         */
        public static class PLAYER_ANIMS {
            public static final int FLY_STRAIGHT = PlatformService.hashString("flyStraight");
            public static final int FLY_LEFT = PlatformService.hashString("flyLeft");
            public static final int FLY_RIGHT = PlatformService.hashString("flyRight");
            public static final int HURT = PlatformService.hashString("hurt");
            public static final int DIE = PlatformService.hashString("die");
            public static final int BOOST = PlatformService.hashString("boost");
        }
    }

    /**
     * The animations one player plays in its states. The plane plays its one hurt and one die
     * animation for every kind of hurt and death.
     */
    public static class PlayerAnims {
        /**
         * These are instance fields, not static, so they are read through a PlayerAnims object.
         * Each new object hashes the same names again and gets the same values.
         */
        public final int EMPTY = PlatformService.hashString("empty");
        /**
         * All five HURT_* fields equal SF2.PLAYER_ANIMS.HURT, so comparing a playing id against
         * them cannot tell which kind of hurt started it.
         */
        public final int HURT_NORMAL = SF2.PLAYER_ANIMS.HURT;
        public final int HURT_BLOCKED = SF2.PLAYER_ANIMS.HURT;
        public final int HURT_SHRINK = SF2.PLAYER_ANIMS.HURT;
        public final int HURT_CRITICAL = SF2.PLAYER_ANIMS.HURT;
        public final int HURT_OBSTRUCT = SF2.PLAYER_ANIMS.HURT;
        /**
         * The four DIE_* fields are likewise one id, SF2.PLAYER_ANIMS.DIE.
         */
        public final int DIE_NORMAL = SF2.PLAYER_ANIMS.DIE;
        public final int DIE_FALL_BACK = SF2.PLAYER_ANIMS.DIE;
        public final int DIE_EXPLOSION = SF2.PLAYER_ANIMS.DIE;
        public final int DIE_EXPLOSION_ALT = SF2.PLAYER_ANIMS.DIE;
        public final int VICTORY = PlatformService.hashString("victory");
        public final int VICTORY_LOOP = PlatformService.hashString("victoryLoop");
        /**
         * The transformed victory ids hash "victory" and "victoryLoop" again, so they equal
         * VICTORY and VICTORY_LOOP.
         */
        public final int VICTORY_TRANSFORMED = PlatformService.hashString("victory");
        public final int VICTORY_TRANSFORMED_LOOP = PlatformService.hashString("victoryLoop");
    }

    /**
     * Per-screen GUI settings looked up by screen type; a screen with no entry has none.
     */
    public static class GUI_VIEW_INITIAL_SETTINGS {
        /**
         * Maps each screen type to that screen's name-value settings; nothing in this class adds
         * entries.
         */
        public static com.taltavik.platform.DictionaryKeyValue<Integer, com.taltavik.platform.DictionaryKeyValue<String, String>> settings = new com.taltavik.platform.DictionaryKeyValue<>();

        public static com.taltavik.platform.DictionaryKeyValue<String, String> get(int screenType) {
            com.taltavik.platform.DictionaryKeyValue<String, String> s = settings.get(screenType);
            // A screen with no entry gets a new empty dictionary on every call. Callers never see
            // null, and anything put into that returned dictionary is not kept.
            return s != null ? s : new com.taltavik.platform.DictionaryKeyValue<String, String>();
        }

        /**
         * getSettings, getScreenSettings and lookup all go through get, so they return the same
         * settings for a screen.
         */
        public static com.taltavik.platform.DictionaryKeyValue<String, String> getSettings(int screenType) {
            return get(screenType);
        }

        public static com.taltavik.platform.DictionaryKeyValue<String, String> getScreenSettings(int screenType) {
            return get(screenType);
        }

        public static com.taltavik.platform.DictionaryKeyValue<String, String> lookup(int screenType) {
            return get(screenType);
        }

        public static String getActions(int screenType) {
            // The "actions" value is read from the screen's settings; a screen with no entry reads
            // it from an empty dictionary.
            return get(screenType).get("actions");
        }

        public static String getInitialActions(int screenType) {
            return get(screenType).get("initialActions");
        }

        public static String[] getCinematics(int screenType) {
            // Splits on commas without trimming: "intro, outro" gives "intro" and " outro", with
            // the leading space kept. No "cinematics" value gives null, not an empty array.
            String names = get(screenType).get("cinematics");
            return names != null ? names.split(",") : null;
        }
    }

    public static class CAM_SHAKE {
        /**
         * Hashes "camShake", which differs from "shakeLight" and "shakeHeavy", so this id matches
         * neither SHAKE_LIGHT nor SHAKE_HEAVY.
         */
        public static final int id = PlatformService.hashString("camShake");
    }

    public static class SOUND {
        /**
         * Hashes "victory", so it equals PlayerAnims.VICTORY; the id alone does not say whether a
         * sound or an animation is meant.
         */
        public static final int VICTORY = PlatformService.hashString("victory");
    }

    public static class gameOverAnimation {
        public static final int id = PlatformService.hashString("gameOver");
    }

    public static class SHOW_HP_BAR {
        /**
         * Six different words give six different ids, compared as ints rather than as the strings.
         */
        public static final int TOP = PlatformService.hashString("top");
        public static final int BOTTOM = PlatformService.hashString("bottom");
        public static final int LEFT_SIDE = PlatformService.hashString("leftSide");
        public static final int RIGHT_SIDE = PlatformService.hashString("rightSide");
        public static final int ON_BONE = PlatformService.hashString("onBone");
        public static final int ON_REMOVE = PlatformService.hashString("onRemove");
    }

    public static class AIR_STRIKER {
        public static final int flying = PlatformService.hashString("flying");
    }

    public static class ARMY_TRUCK {
        /**
         * Hashes the word "animation" itself, so any other constant hashing "animation" would
         * equal this one.
         */
        public static final int ANIMATION = PlatformService.hashString("animation");
    }

    public static class BOMB {
        /**
         * The four IS_* names and "playerAttack" are all different words, so each gives a separate
         * id.
         */
        public static final int IS_BLINKING = PlatformService.hashString("isBlinking");
        public static final int IS_EXPLODED = PlatformService.hashString("isExploded");
        public static final int IS_IDLE = PlatformService.hashString("isIdle");
        public static final int IS_OFF = PlatformService.hashString("isOff");
        public static final int PLAYER_ATTACK = PlatformService.hashString("playerAttack");
    }

    public static class BulletState {
        public static final int AIRCRAFT_MISSILE_LOOP = PlatformService.hashString("aircraftMissileLoop");
        public static final int AIRCRAFT_MISSILE_START = PlatformService.hashString("aircraftMissileStart");
        public static final int AIRCRAFT_MISSILE_TRANSITION = PlatformService.hashString("aircraftMissileTransition");
        public static final int AIR_STRIKE_BOMB = PlatformService.hashString("airStrikeBomb");
        public static final int AIR_STRIKE_BOMB_TRAIL = PlatformService.hashString("airStrikeBombTrail");
        public static final int BOUNCY_BALL = PlatformService.hashString("bouncyBall");
        /**
         * DEFAULT is the hash of "default", not 0, so an int field left at its Java default of 0
         * does not hold DEFAULT.
         */
        public static final int DEFAULT = PlatformService.hashString("default");
        public static final int HOVER_BOARD = PlatformService.hashString("hoverBoard");
        public static final int MACHINE_GUN_DRONE = PlatformService.hashString("machineGunDrone");
        public static final int SNIPER_MARKER = PlatformService.hashString("sniperMarker");
        public static final int SNIPER_MARKER_MISSILE = PlatformService.hashString("sniperMarkerMissile");
        public static final int UNLIMITED_MACHINE_GUN_DRONE = PlatformService.hashString("unlimitedMachineGunDrone");
        /**
         * This name is camelCase while its neighbours are upper case; the id comes only from the
         * quoted string.
         */
        public static final int playerTankMachineGunBullet = PlatformService.hashString("playerTankMachineGunBullet");
    }

    public static class DROP_POD {
        /**
         * exitAnim and landAnim hash different words, so the two ids differ.
         */
        public static final int exitAnim = PlatformService.hashString("exitAnim");
        public static final int landAnim = PlatformService.hashString("landAnim");
    }

    public static class EXPLOSIVE_OBJECT {
        public static final int DESTROYED = PlatformService.hashString("destroyed");
        public static final int EXPLOSION = PlatformService.hashString("explosion");
        public static final int IDLE = PlatformService.hashString("idle");
        /**
         * Hashes the word "id", not the type id EXPLOSIVE_OBJECT_TYPE that the creator passes to
         * ExplosiveObject.
         */
        public static final int id = PlatformService.hashString("id");
    }

    public static class HELICOPTER {
        /**
         * These hash their full names, such as "dieAnimation", so they differ from the shorter
         * "die" or "hurt" ids used in other groups.
         */
        public static final int dieAnimation = PlatformService.hashString("dieAnimation");
        public static final int enterAnimation = PlatformService.hashString("enterAnimation");
        public static final int flyAnimation = PlatformService.hashString("flyAnimation");
        public static final int hurtAnimation = PlatformService.hashString("hurtAnimation");
        public static final int playerEnterAnimation = PlatformService.hashString("playerEnterAnimation");
        public static final int playerExitAnimation = PlatformService.hashString("playerExitAnimation");
        public static final int readyForEnterAnimation = PlatformService.hashString("readyForEnterAnimation");
    }

    public static class HUD_WAVE_COUNT {
        /**
         * Each *_START name is a separate word from its base name, so WAVE_NUMBER_UP and
         * WAVE_NUMBER_UP_START are different ids.
         */
        public static final int WAVE_COMPLETE = PlatformService.hashString("waveComplete");
        public static final int WAVE_NUMBER_DOWN = PlatformService.hashString("waveNumberDown");
        public static final int WAVE_NUMBER_DOWN_START = PlatformService.hashString("waveNumberDownStart");
        public static final int WAVE_NUMBER_IDLE = PlatformService.hashString("waveNumberIdle");
        public static final int WAVE_NUMBER_IDLE_START = PlatformService.hashString("waveNumberIdleStart");
        public static final int WAVE_NUMBER_UP = PlatformService.hashString("waveNumberUp");
        public static final int WAVE_NUMBER_UP_START = PlatformService.hashString("waveNumberUpStart");
        public static final int WAVE_TEXT_FADE_OUT = PlatformService.hashString("waveTextFadeOut");
        public static final int WAVE_TEXT_IDLE = PlatformService.hashString("waveTextIdle");
        public static final int WAVE_TEXT_IDLE_START = PlatformService.hashString("waveTextIdleStart");
        public static final int WAVE_TEXT_PLAY = PlatformService.hashString("waveTextPlay");
        public static final int WAVE_TEXT_START = PlatformService.hashString("waveTextStart");
    }

    public static class HUMAN_JUMP {
        /**
         * Weapon names and jump or roll phases share this group, yet every name is distinct, so no
         * two fields are equal.
         */
        public static final int alternate = PlatformService.hashString("alternate");
        public static final int bazooka = PlatformService.hashString("bazooka");
        public static final int chaser = PlatformService.hashString("chaser");
        public static final int heavy = PlatformService.hashString("heavy");
        public static final int jumpLand = PlatformService.hashString("jumpLand");
        public static final int jumpLoop = PlatformService.hashString("jumpLoop");
        public static final int jumpStart = PlatformService.hashString("jumpStart");
        public static final int knife = PlatformService.hashString("knife");
        public static final int pistol = PlatformService.hashString("pistol");
        public static final int rollLand = PlatformService.hashString("rollLand");
        public static final int rollLoop = PlatformService.hashString("rollLoop");
        public static final int rollStart = PlatformService.hashString("rollStart");
        public static final int shield = PlatformService.hashString("shield");
        public static final int shieldKnife = PlatformService.hashString("shieldKnife");
    }

    public static class LASER {
        /**
         * IDLE hashes "idle" here and in MACHINE_GUN, PARACHUTE, EXPLOSIVE_OBJECT, TUTORIAL and
         * pauseAnimConstants, so all six are the same int.
         */
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int OFF = PlatformService.hashString("off");
        public static final int ON = PlatformService.hashString("on");
    }

    public static class MACHINE_GUN {
        public static final int ATTACK = PlatformService.hashString("attack");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int SHOOT = PlatformService.hashString("shoot");
        /**
         * idleAnimation and shootAnimation hash longer words, so they differ from IDLE and SHOOT
         * in this same group.
         */
        public static final int idleAnimation = PlatformService.hashString("idleAnimation");
        public static final int shootAnimation = PlatformService.hashString("shootAnimation");
    }

    public static class MOTHER_BOT {
        /**
         * DIE and HURT hash "die" and "hurt", so they equal SF2.PLAYER_ANIMS.DIE and HURT. DIE
         * also equals SMALL_TANK.DIE, PlayerDrone.DIE and both submarine DIEs.
         */
        public static final int DIE = PlatformService.hashString("die");
        public static final int ENTER = PlatformService.hashString("enter");
        public static final int EXIT = PlatformService.hashString("exit");
        public static final int EXIT_END = PlatformService.hashString("exitEnd");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int MOVE = PlatformService.hashString("move");
        public static final int MOVE_BACK = PlatformService.hashString("moveBack");
        public static final int READY = PlatformService.hashString("ready");
        public static final int SHOOT = PlatformService.hashString("shoot");
        public static final int STAND = PlatformService.hashString("stand");
    }

    public static class PARACHUTE {
        /**
         * FALL and SWAY are distinct words, while IDLE equals the other "idle" ids.
         */
        public static final int FALL = PlatformService.hashString("fall");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int SWAY = PlatformService.hashString("sway");
    }

    public static class PlayerDrone {
        /**
         * DIE and STAND hash "die" and "stand", so they equal MOTHER_BOT.DIE and MOTHER_BOT.STAND.
         * The weapon-prefixed names give their own ids.
         */
        public static final int CHASER_ATTACK = PlatformService.hashString("chaserAttack");
        public static final int CHASER_UNLIMITED_ATTACK = PlatformService.hashString("chaserUnlimitedAttack");
        public static final int DIE = PlatformService.hashString("die");
        public static final int HEAVY_ATTACK = PlatformService.hashString("heavyAttack");
        public static final int HEAVY_DIE = PlatformService.hashString("heavyDie");
        public static final int HEAVY_IDLE = PlatformService.hashString("heavyIdle");
        public static final int MACHINE_GUN_ATTACK = PlatformService.hashString("machineGunAttack");
        public static final int MACHINE_GUN_DIE = PlatformService.hashString("machineGunDie");
        public static final int MACHINE_GUN_IDLE = PlatformService.hashString("machineGunIdle");
        public static final int STAND = PlatformService.hashString("stand");
    }

    public static class SMALL_TANK {
        /**
         * Each tank number has its own prefixed names, so only DIE is shared: it hashes "die" for
         * all three tanks.
         */
        public static final int DIE = PlatformService.hashString("die");
        public static final int TANK1_ENTER = PlatformService.hashString("tank1Enter");
        public static final int TANK1_EXIT = PlatformService.hashString("tank1Exit");
        public static final int TANK1_EXIT_END = PlatformService.hashString("tank1ExitEnd");
        public static final int TANK1_HURT = PlatformService.hashString("tank1Hurt");
        public static final int TANK1_MOVE = PlatformService.hashString("tank1Move");
        public static final int TANK1_MOVE_BACK = PlatformService.hashString("tank1MoveBack");
        public static final int TANK1_READY = PlatformService.hashString("tank1Ready");
        public static final int TANK1_SHOOT = PlatformService.hashString("tank1Shoot");
        public static final int TANK1_STAND = PlatformService.hashString("tank1Stand");
        public static final int TANK3_ENTER = PlatformService.hashString("tank3Enter");
        public static final int TANK3_EXIT = PlatformService.hashString("tank3Exit");
        public static final int TANK3_EXIT_END = PlatformService.hashString("tank3ExitEnd");
        public static final int TANK3_HURT = PlatformService.hashString("tank3Hurt");
        public static final int TANK3_MOVE = PlatformService.hashString("tank3Move");
        public static final int TANK3_MOVE_BACK = PlatformService.hashString("tank3MoveBack");
        public static final int TANK3_READY = PlatformService.hashString("tank3Ready");
        public static final int TANK3_SHOOT = PlatformService.hashString("tank3Shoot");
        public static final int TANK3_STAND = PlatformService.hashString("tank3Stand");
        public static final int TANK4_ENTER = PlatformService.hashString("tank4Enter");
        public static final int TANK4_EXIT = PlatformService.hashString("tank4Exit");
        public static final int TANK4_EXIT_END = PlatformService.hashString("tank4ExitEnd");
        public static final int TANK4_HURT = PlatformService.hashString("tank4Hurt");
        public static final int TANK4_MOVE = PlatformService.hashString("tank4Move");
        public static final int TANK4_MOVE_BACK = PlatformService.hashString("tank4MoveBack");
        public static final int TANK4_READY = PlatformService.hashString("tank4Ready");
        public static final int TANK4_SHOOT = PlatformService.hashString("tank4Shoot");
        public static final int TANK4_STAND = PlatformService.hashString("tank4Stand");
    }

    /**
     * SUBMARINE_2 and SUBMARINE_3 hash the same eight words, so each field of one equals the field
     * of the same name in the other.
     */
    public static class SUBMARINE_2 {
        public static final int DIE = PlatformService.hashString("die");
        public static final int ENTER = PlatformService.hashString("enter");
        public static final int ENTER_FINISH = PlatformService.hashString("enterFinish");
        public static final int EXIT = PlatformService.hashString("exit");
        public static final int GET_OUT = PlatformService.hashString("getOut");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int READY = PlatformService.hashString("ready");
        public static final int SWIM = PlatformService.hashString("swim");
    }

    public static class SUBMARINE_3 {
        public static final int DIE = PlatformService.hashString("die");
        public static final int ENTER = PlatformService.hashString("enter");
        public static final int ENTER_FINISH = PlatformService.hashString("enterFinish");
        public static final int EXIT = PlatformService.hashString("exit");
        public static final int GET_OUT = PlatformService.hashString("getOut");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int READY = PlatformService.hashString("ready");
        public static final int SWIM = PlatformService.hashString("swim");
    }

    public static class TUTORIAL {
        public static final int APPEAR = PlatformService.hashString("appear");
        public static final int EXIT = PlatformService.hashString("exit");
        public static final int IDLE = PlatformService.hashString("idle");
        /**
         * This is the string whose hash IDLE holds, so PlatformService.hashString(animationName)
         * equals IDLE.
         */
        public static final String animationName = "idle";
    }

    public static class pauseAnimConstants {
        public static final int COUNTDOWN = PlatformService.hashString("countdown");
        /**
         * ENTER and EXIT equal MOTHER_BOT.ENTER and EXIT, and EXIT also equals TUTORIAL.EXIT. The
         * *_ON and *_OFF toggles are all distinct words.
         */
        public static final int ENTER = PlatformService.hashString("enter");
        public static final int EXIT = PlatformService.hashString("exit");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int MUSIC_OFF = PlatformService.hashString("musicOff");
        public static final int MUSIC_ON = PlatformService.hashString("musicOn");
        public static final int QUIT = PlatformService.hashString("quit");
        public static final int RESTART = PlatformService.hashString("restart");
        public static final int RESUME = PlatformService.hashString("resume");
        public static final int SOUND_OFF = PlatformService.hashString("soundOff");
        public static final int SOUND_ON = PlatformService.hashString("soundOn");
        public static final int TOGGLE_IDLE = PlatformService.hashString("toggleIdle");
        public static final int VIBRATION_OFF = PlatformService.hashString("vibrationOff");
        public static final int VIBRATION_ON = PlatformService.hashString("vibrationOn");
    }

}
