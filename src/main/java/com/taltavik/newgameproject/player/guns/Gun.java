/*
 * Base for every player weapon. loadStats fills damage, ammo, critical damage, multiplier, fire
 * delay and range from InformationCenter, and subclasses supply the equip, unequip, update and
 * reload hooks. Subclass release overrides set their own guard flag and may chain here, where the
 * bullet data is released once and then dropped. typeOne, typeTwo and cache are static, shared by
 * all guns, and restored by resetStatics.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SoundEventListener;

public abstract class Gun implements SoundEventListener {
    public static int typeOne = 1;
    public static int typeTwo = 2;
    public boolean loaded;
    public int maxAmmo;
    public String name;
    public boolean reloading;
    public float criticalDamage;
    public BulletData bullet = new BulletData();
    public float damage;
    public int type;
    public int burst;
    public int slot;
    public String soundName;
    public Sound sound;
    public long soundId;
    public long soundStartTime;
    public static DictionaryKeyValue<String, String> cache;
    public float damageMultiplier = 1.0f;
    public float fireDelay;
    public int ammo;

    public float range;
    public String label;

    public String weaponKey;

    public static void clearCache() {
        cache = null;
    }

    public static void resetStatics() {
        typeOne = 1;
        typeTwo = 2;
        cache = null;
    }

    /**
     * Column 0 is damage and 1 is max ammo rounded to an int ("12.6" gives 13). Column 2 is range,
     * 3 is the damage multiplier, and 4 is critical damage as a percent of damage, so damage 40
     * with 150 gives 60. fireDelay is derived from type, so type must be set before this call. A
     * non-numeric value throws NumberFormatException.
     */
    public void loadStats(String weaponKey) {
        // When a mode is set, its id is not 1001 and it is not a boss mode, raw values come from
        // getStringValue. Otherwise getFormattedValue is used.
        if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId != 1001 && !LevelInfo.currentGameMode.bossMode) {
            this.weaponKey = weaponKey;
            damage = Float.parseFloat(InformationCenter.getStringValue(0, weaponKey, 0));
            maxAmmo = Math.round(Float.parseFloat(InformationCenter.getStringValue(1, weaponKey, 0)));
            criticalDamage = (damage * Float.parseFloat(InformationCenter.getStringValue(4, weaponKey, 0))) / 100.0f;
            damageMultiplier = Float.parseFloat(InformationCenter.getStringValue(3, weaponKey, 0));
            ammo = maxAmmo;
            fireDelay = getFireDelay();
            range = Float.parseFloat(InformationCenter.getStringValue(2, weaponKey, 0));
            return;
        }
        this.weaponKey = weaponKey;
        damage = Float.parseFloat(InformationCenter.getFormattedValue(0, weaponKey));
        maxAmmo = Math.round(Float.parseFloat(InformationCenter.getFormattedValue(1, weaponKey)));
        criticalDamage = (damage * Float.parseFloat(InformationCenter.getFormattedValue(4, weaponKey))) / 100.0f;
        damageMultiplier = Float.parseFloat(InformationCenter.getFormattedValue(3, weaponKey));
        ammo = maxAmmo;
        fireDelay = getFireDelay();
        range = Float.parseFloat(InformationCenter.getFormattedValue(2, weaponKey));
    }

    public abstract void onEquip(Gun gun);

    public abstract void onUnequip(Gun gun);

    public abstract void update();

    // guards against re-entrant release calls
    public boolean releasing = false;
    public void release(){
        if(releasing){
            return;
        }
        // Set before the bullet is freed, so a nested release returns at once instead of freeing
        // it twice.
        releasing = true;

        if (bullet != null) {
            bullet.release();
        }
        bullet = null;
        releasing = false;
    }

    @Override
    public void onSoundEvent() {

    }

    /**
     * Seconds between shots by type: 3 gives 0.2, 2 gives 0.1, 7 gives 0.04, 6 gives 0.05, 5 gives
     * 0.5, and any other type gives 0.2.
     */
    public final float getFireDelay() {
        int i = this.type;
        if (i == 3) {
            return 0.2f;
        }
        if (i == 2) {
            return 0.1f;
        }
        if (i == 7) {
            return 0.04f;
        }
        if (i == 6) {
            return 0.05f;
        }
        return i == 5 ? 0.5f : 0.2f;
    }

    public void stopSound() {
        Sound sound = this.sound;
        if (sound == null) {
            return;
        }
        // Failures from the sound backend are printed and swallowed, so callers never see them.
        try {
            sound.stop(this.soundId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshSound() {
        Sound sound = this.sound;
        if (sound == null || this.soundStartTime == 0) {
            return;
        }
        // Stops the sound unless it is a clip shorter than 500 ms with more than 16 ms left. A 300
        // ms clip started 100 ms ago keeps playing, but at 290 ms it is stopped. A clip of 500 ms
        // or longer is stopped on any call while it is playing.
        long currentTimeMillis = System.currentTimeMillis() - this.soundStartTime;
        int duration = sound.getDuration();
        if ((currentTimeMillis + 16 < duration && duration < 500) || !this.sound.isPlaying(this.soundId)) {
            return;
        }
        this.sound.stop(this.soundId);
    }

    /** Guns keep no animation of their own; the die state calls this when shooting stops. */
    public void resetAnimation() {
    }

    public void dispose(){

    }

    public abstract void reload();

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + this.name + "]";
    }
}
