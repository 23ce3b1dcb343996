/*
 * Loads a key/value file through LoadResources and copies the keys it knows into typed public
 * fields. Each key is optional: a missing key leaves its field at the Java default (0, false or
 * null), except rangeCenterOffset, which keeps 100, and bulletSpeed, which falls back to the
 * string "0". Numbers go through the standard Java parsers, so a malformed number throws
 * NumberFormatException and construction fails, while Boolean.parseBoolean yields false for
 * anything but "true" in any letter case. The raw dictionary stays in attributes until release()
 * drops it.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

public class ConfigrationAttributes {
    public boolean initialized;


    /**
     * Raw values from the loaded file, kept after parsing so keys without a field can still be
     * read; release() sets it to null.
     */
    public DictionaryKeyValue<String, String> attributes;

    /**
     * Set from the key HP, written in capitals, unlike the other keys.
     */
    public float hp;
    /**
     * Null unless hp_multipliers is present; its text is turned into floats by
     * Utility.parseFloatList.
     */
    public float[] hpMultipliers;
    public float attackSpeedTimer;
    public float timeBetweenEnemySpawn;
    public int bombPlantLoop;
    /**
     * Each of these comes from a key of the same name, except initialMoveStraightTime, whose key
     * is configInitialMoveStraightTime.
     */
    public float shootSpeed, changeDirectionTimer, initialMoveStraightTime, damage, damageMultiplier, scale;
    public int maxEnemySpawned;
    public float explosionScale;
    /**
     * Read with Long.parseLong, so a value with a decimal point, such as 1.5, throws.
     */
    public long destroyTime;
    public float speed, chargedSpeed;
    public float gravity;
    public float maxDownwardVelocity;
    public float range;
    public float rangeY;
    public float dieVelocityX;
    public float dieVelocityY;
    public float dieBlinkTime;
    public boolean facePlayer;
    public float hpShield, radius, angularVelocity, playerChaserAngularVelocity, criticalAngularVelocity;

    public boolean isLoop, isSequence;
    /**
     * The interval, attachment and distance keys are kept as raw text, without parsing.
     */
    public String intervalBetweenTwoObjects;
    public String intervalBetweenTwoWaves;
    public String powerUpAttachment;

    public String rangeDistance;
    public float restTimer;
    public float hurtVelocityX;
    public boolean keepRunning;
    public float immuneTimer;
    public int clipSize;

    public float fireRate, criticalChance, criticalDamage, removeTimer;
    public float breakTimer;
    public int standLoop, attackLoop;
    public float timeInterval;
    public int count;
    public float jumpSpeed, jumpHeight, botJumpHeight;
    public boolean isRandomSpawn;

    public float acidicBodyDamage;
    public float bulletDamage;
    public boolean isDestroyable;


    // Adding Lifetimers Right Here
    public float bulletLifeTimer;
    /**
     * Holds the hash that stringToId gives for the bulletImpact value; it stays 0 when the key is
     * absent.
     */
    public int bulletImpactId = 0;

    /**
     * Defaults to 100 and is replaced only when rangeCenterOffset is present.
     */
    public float rangeCenterOffset = 100f;

    /**
     * True only while release() runs, so a nested release returns at once.
     */
    public boolean disposing = false;


    /**
     * Blast names are kept as text; nothing here splits or checks them.
     */
    public String randomBlasts, bigBlast;
    public float dieBlastTime;


    public String grenadePathType;
    /**
     * Grenade values and bulletSpeed are parsed near the end of the constructor; grenadePathType
     * stays text.
     */
    public float grenadeSpeed, grenadeGravity, bulletSpeed;

    public ConfigrationAttributes(String file) {
        // Every step below reads this dictionary.
        attributes = LoadResources.loadDictionary(file);

        if (attributes.containsKey("HP")) {
            // Example: an HP of "120" gives 120.0, while "abc" throws NumberFormatException and no
            // object is created.
            hp = Float.parseFloat(attributes.get("HP"));
        }
        if (attributes.containsKey("hp_multipliers")) {
            hpMultipliers = Utility.parseFloatList(attributes.get("hp_multipliers"));
        }
        if (attributes.containsKey("attackSpeedTimer")) {
            attackSpeedTimer = Float.parseFloat(attributes.get("attackSpeedTimer"));
        }
        if (attributes.containsKey("timeBetweenEnemySpawn")) {
            timeBetweenEnemySpawn = Float.parseFloat(attributes.get("timeBetweenEnemySpawn"));
        }
        if (attributes.containsKey("bombPlantLoop")) {
            // Integer fields use Integer.parseInt, so "3" parses but "3.0" throws.
            bombPlantLoop = Integer.parseInt(attributes.get("bombPlantLoop"));
        }
        if (attributes.containsKey("shootSpeed")) {
            shootSpeed = Float.parseFloat(attributes.get("shootSpeed"));
        }
        if (attributes.containsKey("changeDirectionTimer")) {
            changeDirectionTimer = Float.parseFloat(attributes.get("changeDirectionTimer"));
        }


        if (attributes.containsKey("configInitialMoveStraightTime")) {
            // The key carries a config prefix that the field name lacks.
            initialMoveStraightTime = Float.parseFloat(attributes.get("configInitialMoveStraightTime"));
        }
        if (attributes.containsKey("damage")) {
            damage = Float.parseFloat(attributes.get("damage"));
        }
        if (attributes.containsKey("damageMultiplier")) {
            damageMultiplier = Float.parseFloat(attributes.get("damageMultiplier"));
        }
        if (attributes.containsKey("scale")) {
            scale = Float.parseFloat(attributes.get("scale"));
        }

        if (attributes.containsKey("maxEnemySpawned")) {
            maxEnemySpawned = Integer.parseInt(attributes.get("maxEnemySpawned"));
        }

        if (attributes.containsKey("explosionScale")) {
            explosionScale = Float.parseFloat(attributes.get("explosionScale"));
        }

        if (attributes.containsKey("destroyTime")) {
            // Long.parseLong also accepts values beyond the int range.
            destroyTime = Long.parseLong(attributes.get("destroyTime"));
        }

        if (attributes.containsKey("speed")) {
            speed = Float.parseFloat(attributes.get("speed"));
        }

        if (attributes.containsKey("chargedSpeed")) {
            chargedSpeed = Float.parseFloat(attributes.get("chargedSpeed"));
        }

        if (attributes.containsKey("gravity")) {
            gravity = Float.parseFloat(attributes.get("gravity"));
        }

        if (attributes.containsKey("maxDownwardVelocity")) {
            maxDownwardVelocity = Float.parseFloat(attributes.get("maxDownwardVelocity"));
        }

        if (attributes.containsKey("range")) {
            range = Float.parseFloat(attributes.get("range"));
        }

        if (attributes.containsKey("rangeCenterOffset")) {
            // Replaces the 100 set in the field initializer.
            rangeCenterOffset = Float.parseFloat(attributes.get("rangeCenterOffset"));
        }

        if (attributes.containsKey("rangeY")) {
            rangeY = Float.parseFloat(attributes.get("rangeY"));
        }

        if (attributes.containsKey("dieVelocityX")) {
            dieVelocityX = Float.parseFloat(attributes.get("dieVelocityX"));
        }

        if (attributes.containsKey("dieVelocityY")) {
            dieVelocityY = Float.parseFloat(attributes.get("dieVelocityY"));
        }

        if (attributes.containsKey("dieBlinkTime")) {
            dieBlinkTime = Float.parseFloat(attributes.get("dieBlinkTime"));
        }

        if (attributes.containsKey("facePlayer")) {
            // With Boolean.parseBoolean, "TRUE" or "true" give true, and "yes" or "1" give false.
            facePlayer = Boolean.parseBoolean(attributes.get("facePlayer"));
        }
        if (attributes.containsKey("hpShield")) {
            hpShield = Float.parseFloat(attributes.get("hpShield"));
        }
        if (attributes.containsKey("radius")) {
            radius = Float.parseFloat(attributes.get("radius"));
        }

        if (attributes.containsKey("angularVelocity")) {
            angularVelocity = Float.parseFloat(attributes.get("angularVelocity"));
        }
        if (attributes.containsKey("playerChaserAngularVelocity")) {
            playerChaserAngularVelocity = Float.parseFloat(attributes.get("playerChaserAngularVelocity"));
        }
        if (attributes.containsKey("criticalAngularVelocity")) {
            criticalAngularVelocity = Float.parseFloat(attributes.get("criticalAngularVelocity"));
        }

        if (attributes.containsKey("isLoop")) {
            isLoop = Boolean.parseBoolean(attributes.get("isLoop"));
        }

        if (attributes.containsKey("isSequence")) {
            isSequence = Boolean.parseBoolean(attributes.get("isSequence"));
        }

        if (attributes.containsKey("intervalBetweenTwoObjects")) {
            // Copied as text without parsing.
            intervalBetweenTwoObjects = attributes.get("intervalBetweenTwoObjects");
        }

        if (attributes.containsKey("intervalBetweenTwoWaves")) {
            intervalBetweenTwoWaves = attributes.get("intervalBetweenTwoWaves");
        }

        if (attributes.containsKey("powerUpAttachnment")) {
            powerUpAttachment = attributes.get("powerUpAttachnment");
        }

        if (attributes.containsKey("rangeDistance")) {
            // Kept as text, like the interval keys.
            rangeDistance = attributes.get("rangeDistance");
        }
        if (attributes.containsKey("restTimer")) {
            restTimer = Float.parseFloat(attributes.get("restTimer"));
        }

        if (attributes.containsKey("hurtVelocityX")) {
            hurtVelocityX = Float.parseFloat(attributes.get("hurtVelocityX"));
        }

        if (attributes.containsKey("keepRunning")) {
            keepRunning = Boolean.parseBoolean(attributes.get("keepRunning"));
        }

        if (attributes.containsKey("immuneTimer")) {
            immuneTimer = Float.parseFloat(attributes.get("immuneTimer"));
        }
        if (attributes.containsKey("clipSize")) {
            clipSize = Integer.parseInt(attributes.get("clipSize"));
        }
        if (attributes.containsKey("fireRate")) {
            // The presence of fireRate is checked, and the value is read from fireRate itself.
            fireRate = Float.parseFloat(attributes.get("fireRate"));
        }
        if (attributes.containsKey("criticalChance")) {
            // Parsed as a float, so a decimal value such as 0.5 is read.
            criticalChance = Float.parseFloat(attributes.get("criticalChance"));
        }
        if (attributes.containsKey("criticalDamage")) {
            criticalDamage = Float.parseFloat(attributes.get("criticalDamage"));
        }
        if (attributes.containsKey("removeTimer")) {
            removeTimer = Float.parseFloat(attributes.get("removeTimer"));
        }
        if (attributes.containsKey("breakTimer")) {
            breakTimer = Float.parseFloat(attributes.get("breakTimer"));
        }
        if (attributes.containsKey("standLoop")) {
            // Loop counts are whole numbers, so a value with a decimal point throws.
            standLoop = Integer.parseInt(attributes.get("standLoop"));
        }
        if (attributes.containsKey("attackLoop")) {
            attackLoop = Integer.parseInt(attributes.get("attackLoop"));
        }

        if (attributes.containsKey("timeInterval")) {
            timeInterval = Float.parseFloat(attributes.get("timeInterval"));
        }

        if (attributes.containsKey("count")) {
            // Parsed as an int, like the loop counts.
            count = Integer.parseInt(attributes.get("count"));
        }

        if (attributes.containsKey("jumpSpeed")) {
            jumpSpeed = Float.parseFloat(attributes.get("jumpSpeed"));
        }

        if (attributes.containsKey("jumpHeight")) {
            jumpHeight = Float.parseFloat(attributes.get("jumpHeight"));
        }

        if (attributes.containsKey("botJumpHeight")) {
            botJumpHeight = Float.parseFloat(attributes.get("botJumpHeight"));
        }

        if (attributes.containsKey("isRandomSpawn")) {
            isRandomSpawn = Boolean.parseBoolean(attributes.get("isRandomSpawn"));
        }

        if (attributes.containsKey("acidicBodyDamage")) {
            // The value is parsed as an int and widened to the float field, so "5" gives 5.0 but
            // "5.5" throws.
            acidicBodyDamage = Integer.parseInt(attributes.get("acidicBodyDamage"));
        }

        if (attributes.containsKey("bulletDamage")) {
            // Same int parse, widened to float, as acidicBodyDamage.
            bulletDamage = Integer.parseInt(attributes.get("bulletDamage"));
        }

        if (attributes.containsKey("isDestroyable")) {
            isDestroyable = Boolean.parseBoolean(attributes.get("isDestroyable"));
        }

        if (attributes.containsKey("bulletLifeTimer")) {
            bulletLifeTimer = Float.parseFloat(attributes.get("bulletLifeTimer"));
        }

        if (attributes.containsKey("bulletImpact")) {
            // Only the id from stringToId is kept, not the text.
            bulletImpactId = PlatformService.stringToId(attributes.get("bulletImpact"));
        }

        if (attributes.containsKey("randomBlasts")) {
            randomBlasts = attributes.get("randomBlasts");
        }

        if (attributes.containsKey("bigBlast")) {
            bigBlast = attributes.get("bigBlast");
        }

        if (attributes.containsKey("dieBlastTime")) {
            dieBlastTime = Float.parseFloat(attributes.get("dieBlastTime"));
        }

        if (attributes.containsKey("grenadePathType")) {
            // Kept as text, without checks against any set of path names.
            grenadePathType = attributes.get("grenadePathType");
        }

        if (attributes.containsKey("grenadeSpeed")) {
            grenadeSpeed = Float.parseFloat(attributes.get("grenadeSpeed"));
        }

        if (attributes.containsKey("grenadeGravity")) {
            grenadeGravity = Float.parseFloat(attributes.get("grenadeGravity"));
        }


        // getOrDefault supplies "0" when the key is missing, so bulletSpeed is parsed on every
        // load and is 0.0 by default.
        bulletSpeed = Float.parseFloat(attributes.getOrDefault("bulletSpeed", "0"));

    }

    public void release() {
        // A call made while a release is already under way returns here.
        if (disposing) {
            return;
        }
        disposing = true;
        // The parsed scalar fields stay as they are; only the dictionary and the multiplier array
        // become null.
        attributes = null;
        hpMultipliers = null;
        // Clearing the flag means a later call runs the body again, which only assigns null again.
        disposing = false;
    }

    public void dispose() {
        // dispose() and deallocate() both just call release().
        release();
    }

    public void deallocate() {
        release();
    }


}
