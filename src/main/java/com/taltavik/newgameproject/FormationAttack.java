/*
 * Drives a scripted projectile formation built from a named Spine skeleton. The constructor reads
 * attributes first (speed, skeleton name, child animation, speed factor, lifetime, removal on
 * owner death) and only then builds the timer and animation, because initAnimation uses those
 * values. A formation starts on child event 604 or on an "activate" switch value of 1. It then
 * puts a CustomVFX child on every bone whose name contains "energyBall", grows to full scale, and
 * drifts by its speed until removeTimer deactivates it. Skeleton resources are shared across
 * instances through a static cache keyed by formation name.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class FormationAttack extends GameObject {
    public Timer removeTimer;
    public float removeTime;
    public String formationName;
    public Array<Bone> energyBalls;
    public ArrayList<CustomVFX> customVfxList;
    public String objectAnim;
    public float animSpeed;

    /**
     * This cache is static and shared: resources for a formation name are loaded once and reused
     * by every instance until resetCache or disposeCache runs.
     */
    public static DictionaryKeyValue<String, SkeletonResources> resourceCache = new DictionaryKeyValue<>();
    public boolean formationStarted;
    public boolean removeOnOwnerDie;
    public Enemy spawner;

    public FormationAttack(EntityMapInfo entityMapInfo) {
        super(428, entityMapInfo);
        loadParams(entityMapInfo.attributes);
        initAnimation();
        onCreated();
        destroyed = true;
    }

    public static void resetCache() {
        resourceCache = new DictionaryKeyValue<>();
    }

    public static void disposeCache() {
        if (resourceCache == null) return;
        // Each cached SkeletonResources is disposed before the map is cleared and set to null.
        // getResources builds a fresh map on its next use, so a later formation loads its skeleton
        // again.
        Iterator iterator = resourceCache.keys();
        while (iterator.hasNext()) {
            ((SkeletonResources) ((DictionaryKeyValue) resourceCache).get(iterator.next())).dispose();
        }
        if (resourceCache != null) resourceCache.clear();
        resourceCache = null;
    }

    @Override
    public void updateMovement() {
        if (formationStarted) {
            // When removeTime runs out, setDeactivated(true) is used as the removal signal; with the
            // default of 300 that comes after 300 timer units scaled by animationSpeed.
            if (removeTimer.advance(animationSpeed)) {
                setDeactivated(true);
                removeTimer.stop();
            }
            // Scale grows by 0.01 per update until it reaches 1, and only then does the formation
            // move. For example, starting from a scale of 0.5 it takes about 50 updates before
            // offset is applied.
            if (getScaleX()<1)
                setScale(getScaleX()+0.01f);
            else {
                // offset holds speedX and speedY from loadParams, scaled by animationSpeed. With
                // speedX 2 and animationSpeed 0.5, the formation moves 1 unit per update.
                position.x += offset.x * animationSpeed;
                position.y += offset.y * animationSpeed;
            }
            // Setting the root bone scale carries the growing scale into the skeleton, and with it
            // into the energyBall bones' world positions.
            animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
        }
        // The animation advances on every update, including before the formation has started.
        animation.update();
    }
    public static final int animationId = PlatformService.getId("animation");


    public void startFormation() {
        formationStarted = true;
        
        collectEnergyBalls();
        
        customVfxList = new ArrayList<>();
        for (int i = 0; i < energyBalls.size; i++) {
            // The animationName attribute on the shared mapInfo is overwritten with objectAnim
            // before each child is built. Every CustomVFX is therefore created from this
            // formation's attributes with that animation name.
            mapInfo.attributes.put("animationName", objectAnim);
            CustomVFX customVFX = new CustomVFX(mapInfo, energyBalls.get(i));
            // Each child sorts after this object by a random fraction in hundredths. For example,
            // randomInt returning 37 gives sortKey + 0.37, which spreads the children among each
            // other.
            customVFX.sortKey = this.sortKey + (PlatformService.randomInt(0, 100))/100f;
            // Names are "CustomVFX.00" followed by the index, for example "CustomVFX.003" or
            // "CustomVFX.0012". These names are what each child is registered under in the map.
            customVFX.name = "CustomVFX.00"+i;
            customVFX.parentEnemy = spawner;
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), customVFX, customVFX.name);
            customVfxList.add(customVFX);
            addChild(customVFX);
        }
        // The lifetime countdown runs only from here on; updateMovement advances it while
        // formationStarted is true.
        removeTimer.start();
    }

    public void initAnimation() {
        removeTimer = new Timer(removeTime);
        // getResources caches by formationName, so several formations with the same name share one
        // SkeletonResources.
        animation = (new SkeletonAnimation(this, getResources(formationName)));
        animation.play(animationId, false, -1);
        animation.skeleton.setSpeed(animSpeed);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
        animation.update();
    }

    public final void collectEnergyBalls() {
        Array<Bone> bones = animation.skeleton.skeleton.getBones();
        energyBalls = new Array<>();
        for (int i = 0; i < bones.size; i++) {
            // Matching is case-sensitive on the bone's toString text. For example, "energyBall3"
            // matches and "EnergyBall3" does not.
            if (bones.get(i).toString().contains("energyBall")) energyBalls.add(bones.get(i));
        }
    }

    @Override
    public void onChildEvent(int key, Entity child) {
        switch (key) {
            // Each 604 runs startFormation, which builds a new customVfxList and a new set of
            // CustomVFX children.
            case 604:
                startFormation();
                break;
            // 611 removes the formation only when removeOnOwnerDie is set, which is the default
            // unless the attribute says otherwise.
            case 611:
                if (removeOnOwnerDie) setDeactivated(true);
                break;
            // 606 and 607 are passed on to wave unchanged, with wave itself as the child argument,
            // so wave must be non-null for these.
            case 606:
                wave.onChildEvent(key,wave);
                break;
            case 607:
                wave.onChildEvent(key,wave);
                break;
        }
    }

    public final void loadParams(DictionaryKeyValue<String, String> attributes) {
        // Missing attributes fall back to the defaults shown. A present but non-numeric value
        // makes Float.parseFloat throw, and Boolean.parseBoolean treats anything other than "true"
        // (in any case) as false.
        offset.x = Float.parseFloat(attributes.getOrDefault("speedX", "0"));
        offset.y = Float.parseFloat(attributes.getOrDefault("speedY", "0"));
        formationName = attributes.getOrDefault("formationName","star");
        objectAnim = attributes.getOrDefault("objectAnim","energyBall9");
        animSpeed = Float.parseFloat(attributes.getOrDefault("animationSpeed","1"));
        // removeTime is counted in the units of removeTimer.advance, so the lifetime scales with
        // animationSpeed.
        removeTime = Float.parseFloat(attributes.getOrDefault("removeTime","300"));
        removeOnOwnerDie = Boolean.parseBoolean(attributes.getOrDefault("removeOnOwnerDie","true"));
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void loadTutorialEntities() {
        String spawnerName = mapInfo.attributes.get("spawner");
        // The spawner is looked up by name among the map's named entities and must be an Enemy. If
        // the attribute is absent, spawner stays null and children get a null parentEnemy.
        if (spawnerName!=null) spawner = (Enemy) PolygonMap.entitiesByName.get(spawnerName);
    }

    @Override
    public HealthBar createHealthBar(EntityMapInfo e) {
        return null;
    }

    @Override
    public boolean isCollidingWith(GameObject var) {
        return false;
    }

    @Override
    public void handleIntEvent(int id) {

    }

    @Override
    public void handleAnimationEventData(int stateIndex, float loopCount, String name) {

    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPosition) {
    }

    @Override
    public void reset() {
        // When a wave is set, reset raises event 607 on this object, which passes it to wave.
        if (wave != null) onChildEvent(607, this);
    }


    public final SkeletonResources getResources(String path) {
        if (resourceCache == null) resourceCache = new DictionaryKeyValue<>();
        SkeletonResources skeletonResources = resourceCache.get(path);
        if (skeletonResources == null) {
            // Resources are loaded from "Images/GameObjects/FormationAttack/" plus the name,
            // scaled by BitmapCacher.formationAttackScale.
            skeletonResources = new SkeletonResources("Images/GameObjects/FormationAttack/" + path,BitmapCacher.formationAttackScale);
            resourceCache.put(path, skeletonResources);
        }
        return skeletonResources;
    }

    @Override
    public void deallocate() {

    }
    public boolean disposed = false;
    @Override
    public void disposeFields() {
        if(disposed) return;
        disposed = true;
        energyBalls = null;
        customVfxList = null;
        if (removeTimer != null) removeTimer.pulse();
        removeTimer = null;
        super.disposeFields();
        disposed = false;
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraPosition) {
        if (Debug.debugMode) {
            for (int i = 0; energyBalls != null && i < energyBalls.size; i++) {
                // In debug mode, each energyBall bone gets a 20 by 20 yellow square centered on
                // its screen position (world position minus camera, minus 10).
                Bitmap.drawRegion(g, (int) energyBalls.get(i).getWorldX() - cameraPosition.x - 10,
                        (int) energyBalls.get(i).getWorldY() - cameraPosition.y - 10, 20.0f, 20.0f, 255, 255, 0, 255);
            }
        }
        if (Debug.showAnimSpeed) debugLines.add("animSpeed: "+animation.skeleton.getSpeed());
        renderDebugShape(g, cameraPosition);
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 sender, String key, float value) {
        // Only an exact value of 1 on the "activate" key starts the formation; other keys and
        // values are ignored.
        if (key.equals("activate") && value == 1) startFormation();
    }
}
