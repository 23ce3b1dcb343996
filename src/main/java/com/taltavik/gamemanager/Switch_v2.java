/*
 * A switch placed on the map that, when turned on or off, pushes per-rule attribute values onto
 * linked entities. Its setup comes from the map entity's attribute dictionary: updateVariableStuff
 * parses the rules and the activation and deactivation modes, then builds the collision shape.
 * linkGameObject resolves the rule actor names to entities and puts the targets into their off
 * state. Each frame, updateMovement runs the collision enter, stay and exit latching, gravity and
 * grounding, both timers, and AND/OR evaluation over other switches. Damage, child events,
 * cinematics and other switches all feed the same activate, deactivate and toggle paths.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Color;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.RewardBasket;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class Switch_v2 extends GameObject {
    /**
     * Codes set by parseActivation. For activation: 1 collisionEnter (the default), 2
     * playerAction, 3 rewardBasket, 6 otherSwitch, 7 automatic, 8 button, 9 collisionStay, 10
     * timer. For deactivation: 1 collisionEnter, 2 playerAction, 3 timer, 4 collisionExit (the
     * default), 5 never, 6 otherSwitch, 7 automatic, 8 button.
     */
    public int activationType, deactivationType;
    public Timer activationTimer;
    public Timer deactivationTimer;
    public boolean switchedOn;
    public Entity checkCollisionEntity;
    public String checkCollisionWith;
    public boolean ignoreCollisions;
    /**
     * collisionActive is set by onCollisionEnter and cleared during each updateMovement.
     * pendingActivation stays set until an exit is seen, so the pair detects when contact begins
     * and ends.
     */
    public boolean collisionActive;
    public boolean pendingActivation;
    public boolean isRandom;
    public SwitchRule_v2[] rules;
    /**
     * Index of the rule picked on the last random activation. deactivateWithEffects reuses it, so
     * a random switch turns off only the rule it turned on.
     */
    public int selectedRuleIndex;
    public int animationType;
    public float initialX;
    public float initialY;
    public float initialZ;
    public DictionaryKeyValue<String, String> properties;
    public float[] blendPoints;
    public boolean skipSound;
    public boolean enemyTriggered;
    public boolean applyGravity;
    public ArrayList<Switch_v2> logicSwitches;
    public logicConditions logicCondition = logicConditions.NA;
    /**
     * Holds the indices of rules, filled in loadTutorialEntities. It is read only when isRandom is
     * set.
     */
    public NumberPool<Integer> randomPool;
    public int activationCount;
    /**
     * A value of -1 (the default when the attribute is absent) means no limit. Otherwise activate
     * stops once activationCount reaches this value.
     */
    public int maxActivation;
    public boolean disposed = false;
    /**
     * Only stores the raw map values here. The switch state is built later by updateVariableStuff
     * from init or onUpdate.
     */
    public Switch_v2(EntityMapInfo e) {

        super(9992, e);
        float[] position = e.position;
        setInitialValues(position[0], position[1], e.rotation[2], e.attributes, e.bounds);
    }

    /**
     * Keeps the map position, the rotation component passed as z, the attribute dictionary and the
     * bounds array. updateVariableStuff re-reads them, so re-parsing always starts from the same
     * inputs.
     */
    public final void setInitialValues(float x, float y, float z, DictionaryKeyValue<String, String> attributes, float[] bounds) {
        this.initialX = x;
        this.initialY = y;
        this.initialZ = z;
        this.properties = attributes;
        this.blendPoints = bounds;
    }

    /**
     * The match is case-sensitive; parseBelongsTo lowercases the value before calling. Any other
     * text gives NA, which turns off logic evaluation in updateMovement.
     */
    public final logicConditions parseLogicCondition(String s) {
        switch (s) {
            case "and":
                return logicConditions.AND;
            case "or":
                return logicConditions.OR;
            default:
                return logicConditions.NA;
        }
    }


    @Override
    public void disposeFields() {
        // The flag blocks a nested call while super.disposeFields runs. It is cleared again at the
        // end, so a later call runs the full teardown again.
        if (disposed) {
            return;
        }
        disposed = true;
        rules = null;
        applyGravity = false;
        // Each timer is pulsed before its reference is dropped. The collision-check entity is
        // disposed along with the switch.
        if (deactivationTimer != null) {
            deactivationTimer.pulse();
        }
        deactivationTimer = null;

        if (activationTimer != null) {
            activationTimer.pulse();
        }
        activationTimer = null;

        if (checkCollisionEntity != null) {
            checkCollisionEntity.disposeFields();
        }
        checkCollisionEntity = null;
        properties = null;
        blendPoints = null;
        super.disposeFields();
        disposed = false;
    }

    @Override
    public void updateBounds() {
        // Bounds are taken from the collision shape. Without a shape, the previous bound values
        // are left as they were.
        if (collision != null) {
            boundLeft = collision.getMinX();
            boundRight = collision.getMaxX();
            boundTop = collision.getMinY();
            boundBottom = collision.getMaxY();
        }
    }

    @Override
    public boolean isOnScreen(Rect rect) {
        // Switches with a running timer or a logic condition report themselves as on the
        // screen regardless of the rect. This holds whether or not their timers are started.
        if (deactivationTimer != null) {
            return true;
        }
        if (activationTimer != null) {
            return true;
        }
        if (!this.logicCondition.equals(logicConditions.NA)) {
            return true;
        }

        return super.isOnScreen(rect);
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void init() {
        updateVariableStuff();
    }

    @Override
    public void onLevelStart() {
        // An automatic switch that is still off turns on at level start. One that is already on is
        // not activated a second time, which keeps activationCount from growing.
        if (activationType == 7 && !switchedOn) {
            activate();
        }
    }


    @Override
    public void onUpdate() {
        // Rebuilds all parsed state, then re-links the targets. As a result the targets are also
        // put back into their off state.
        updateVariableStuff();
        linkGameObject();
    }

    @Override
    public void loadTutorialEntities() {
        linkGameObject();

        // Builds the pool from rule indices 0 to n-1. For example, three rules give {0, 1, 2}.
        // Without this call randomPool stays null, so a random switch depends on it having run
        // before activate.
        Integer[] arr = new Integer[rules.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = i;
        }
        randomPool = new NumberPool<>(arr);
    }

    public SwitchRule_v2[] getRules() {
        return rules;
    }

    /**
     * The order matters. parseActivation sets animationType, enemyTriggered and maxHP, and
     * initCollision reads all three to choose the shape type and the collision layer. This method
     * is also where the runtime flags and the fall offset are reset.
     */
    public final void updateVariableStuff() {

        typeId = 9992;
        // The position is reset to the map position only when the parent's typeId is -1. Otherwise
        // the current position is kept.
        if (parent.typeId == -1) {
            position = new Point(initialX, initialY);
        }
        offset = new Point();
        pendingActivation = false;
        collisionActive = false;
        initialized = false;

        parseRules(properties);

        parseActivation(properties, initialZ);

        initCollision(properties, blendPoints);

        gameObject = this;
    }

    public final void initCollision(DictionaryKeyValue<String, String> properties, float[] blendPoints) {
        // Every type except 2 gets a Spine skeleton with an AABB taken from it, starting in the
        // off pose with the tint applied. Type 2 instead uses the polygon given by blendPoints and
        // has no animation, so the animation calls elsewhere are skipped for it.
        if (animationType != 2) {
            BitmapCacher.loadSwitch();
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, BitmapCacher.switchSkeleton, true));
            collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
            playOffAnimation();
            setTintColor(properties);
        } else {
            collision = new CollisionBlender(this, blendPoints);
        }
        // Layer choice: enemy-triggered switches go on switch_with_enemy. Otherwise maxHP chooses
        // between them: 0 gives switch, and any other value gives switch_with_bullet so bullets
        // can reach receiveDamage.
        if (enemyTriggered) {
            collision.setLayer("switch_with_enemy");
        } else {
            if (maxHP == 0) {
                collision.setLayer("switch");
            } else {
                collision.setLayer("switch_with_bullet");
            }
        }
        collision.updateFromSprite();
    }

    public final void parseActivation(DictionaryKeyValue<String, String> properties, float z) {

        // Unknown or missing names keep the default code 1. For "lastWave" and "enemies" the code
        // also stays 1; "lastWave" only sets ignoreCollisions, and "enemies" only sets
        // enemyTriggered further down.
        String activator = properties.getOrDefault("activationType", "collisionEnter");
        activationType = 1;
        if (activator.equals("collisionStay")) {
            activationType = 9;
        } else if (activator.equals("playerAction")) {
            activationType = 2;
        } else if (activator.equals("rewardBasket")) {
            activationType = 3;
        } else if (activator.equals("otherSwitch")) {
            activationType = 6;
        } else if (activator.equals("automatic")) {
            activationType = 7;
        } else if (activator.equals("button")) {
            activationType = 8;
        } else if (activator.equals("timer")) {
            activationType = 10;
            // Only the timer mode creates activationTimer, with one second as the default. A value
            // that is not numeric makes parseFloat throw.
            float sec = Float.parseFloat(properties.getOrDefault("timerSec", "1"));
            activationTimer = new Timer(sec);
        } else if (activator.equals("lastWave")) {
            ignoreCollisions = true;
        }

        String deactivator = properties.getOrDefault("deactivationType", "collisionExit");
        deactivationType = 4;
        if (deactivator.equals("collisionEnter")) {
            deactivationType = 1;
        } else if (deactivator.equals("never")) {
            deactivationType = 5;
        } else if (deactivator.equals("playerAction")) {
            deactivationType = 2;
        } else if (deactivator.equals("timer")) {
            deactivationType = 3;
            float sec = Float.parseFloat(properties.getOrDefault("deactivationTimerSec", "1"));
            deactivationTimer = new Timer(sec);
        } else if (deactivator.equals("otherSwitch")) {
            deactivationType = 6;
        } else if (deactivator.equals("automatic")) {
            deactivationType = 7;
        } else if (deactivator.equals("button")) {
            deactivationType = 8;
        }

        // hp is read from mapInfo.attributes, not from the properties parameter. It sets both
        // maxHP and currentHP, so the switch starts at full health.
        if (mapInfo.attributes.containsKey("hp")) {
            maxHP = Float.parseFloat(mapInfo.attributes.get("hp"));
            currentHP = maxHP;
        }

        if (mapInfo.attributes.containsKey("isRandom")) {
            isRandom = true;
        }
        if (properties.getOrDefault("activationType", "collisionEnter").equals("enemies")) {
            enemyTriggered = true;
        }

        String animation = properties.getOrDefault("animationType", "false");
        // Any value other than "lights" or "lever", including the default "false", gives type 2
        // (the polygon shape with no animation).
        animationType = 2;
        if (animation.equals("lights")) {
            animationType = 1;
        } else if (animation.equals("lever")) {
            animationType = 3;
        }

        String gravity = properties.getOrDefault("applyGravity", "true");
        if (gravity.equals("true")) {
            applyGravity = true;
        }
        // Type 2 switches never fall, whatever applyGravity says.
        if (animationType == 2) {
            applyGravity = false;
        }

        maxActivation = Integer.parseInt(properties.getOrDefault("maxActivation", "-1"));

        loadParentName(properties);

    }

    public final void setTintColor(DictionaryKeyValue<String, String> properties) {
        float[] part;
        // When no tint is given, the color is opaque white. A supplied list must have at least
        // four floats, read in the order red, green, blue, alpha.
        if (properties == null || properties.get("tintColor") == null) {
            part = new float[]{1, 1, 1, 1};
        } else {
            part = Utility.parseFloatList(properties.get("tintColor"));
        }
        this.colorTint = new Color(part[0], part[1], part[2], part[3]);
        animation.skeleton.skeleton.setColor(this.colorTint);
    }

    public final void parseRules(DictionaryKeyValue<String, String> properties) {
        // actorAttributes must be present, because trim is called on its value. Segments are
        // separated by '|', and each segment must hold at least four comma-separated fields:
        // attribute, actor name, on value and off value.
        String rawRules = properties.get("actorAttributes").trim();
        String[] list = Utility.splitByDelimiter(rawRules, "|");
        SwitchRule_v2[] r = new SwitchRule_v2[list.length];
        // Each segment produces exactly one rule in slot i. The inner loop rebuilds that same rule
        // from the same first four fields each time round.
        for (int i = 0; i < list.length; i++) {
            final String[] array = Utility.splitByRegex(list[i], ",");
            for (int i1 = 0; i1 < array.length; i1++) {
                r[i] = new SwitchRule_v2();
                r[i].setAttribute(array[0].trim());
                r[i].setActorName(array[1].trim());
                String onValue = array[2].trim();
                String offValue = array[3].trim();
                // -999 marks a value that is not applied
                try {
                    // "DONT_CARE" and "---" both become -999. activateRule and deactivateRule skip
                    // any rule whose matching value equals -999.
                    if (onValue.equalsIgnoreCase("DONT_CARE") || onValue.equalsIgnoreCase("---")) {
                        r[i].setOnValue(-999);
                    } else {
                        r[i].setOnValue(Float.parseFloat(onValue));
                    }
                    if (offValue.equalsIgnoreCase("DONT_CARE") || offValue.equalsIgnoreCase("---")) {
                        r[i].setOffValue(-999);
                    } else {
                        r[i].setOffValue(Float.parseFloat(offValue));
                    }
                } catch (NumberFormatException e) {
                    if (onValue.equalsIgnoreCase("DONT_CARE") || onValue.equalsIgnoreCase("---")) {
                        r[i].setOnString("---");
                    } else {
                        r[i].setOnString(onValue);
                    }
                    if (offValue.equalsIgnoreCase("DONT_CARE") || offValue.equalsIgnoreCase("---")) {
                        r[i].setOffString("---");
                    } else {
                        r[i].setOffString(offValue);
                    }
                }

            }
        }
        rules = r;
    }

    public final void linkGameObject() {
        // A missing actor only shows an error; the null entity is still stored. activateRule and
        // deactivateRule then skip that rule.
        for (int i = 0; i < rules.length; i++) {
            final String actorName = rules[i].getActorName();
            Entity entity = findEntity(actorName);
            if (entity == null) {
                GameError.showError(name + " could not find actor: " + actorName);
            }
            rules[i].setEntity(entity);
        }

        String belongTo = properties.get("belongsTo");
        if (belongTo != null) {
            parseBelongsTo(belongTo);
        }

        if (properties.containsKey("checkCollisionWith")) {
            checkCollisionWith = properties.get("checkCollisionWith");
            checkCollisionEntity = PolygonMap.entitiesByName.get(checkCollisionWith);
        }

        // Puts every target into its off state at link time. Targets that are a WaveManager are
        // left alone here (isBattleConfig is true). skipSound then suppresses the next lights
        // sound.
        deactivateWithEffects(true);
        skipSound = true;
    }

    public final Entity findEntity(final String name) {
        Entity pNode = PolygonMap.entitiesByName.get(name);
        // Falls back to the global object only when no entity has that name and the name contains
        // "currentCam".
        if (pNode == null && name.contains("currentCam")) {
            return GlobalObject.getInstance(null);
        }
        return pNode;
    }

    public final void parseBelongsTo(String belongsTo) {
        // With logicCondition present, belongsTo is a comma-separated list of switch names. Each
        // name is looked up and cast to Switch_v2; a missing name adds null. Without
        // logicCondition, belongsTo names a reward basket, and only an entity of the reward-basket
        // type is linked.
        if (properties.containsKey("logicCondition")) {
            String[] split = belongsTo.split(",");
            logicSwitches = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                logicSwitches.add((Switch_v2) PolygonMap.getInstance().entitiesByName.get(split[i]));
            }
            this.logicCondition = parseLogicCondition(properties.get("logicCondition").toLowerCase());
        } else {
            Entity rewardBasket = PolygonMap.entitiesByName.get(belongsTo);
            if (rewardBasket != null && rewardBasket.typeId == EntityCreatorAlphaGuns2.REWARD_BASKET_TYPE) {
                applyRewardBasket((RewardBasket) rewardBasket);
                // Linking a reward basket forces activation mode 3, whatever activationType said.
                activationType = 3;
            }
        }
    }

    public final void applyRewardBasket(RewardBasket rewardBasket) {
        rewardBasket.switchTrigger = this;
        // The basket anchor comes from the on values of the positionX and positionY rules. Y is
        // negated: an on value of 120 gives an anchor y of -120.
        for (int i = 0; i < rules.length; i++) {
            if (rules[i].getAttribute().equalsIgnoreCase("positionX")) {
                rewardBasket.anchorPoint.x = rules[i].getOnValue();
            }
            if (rules[i].getAttribute().equalsIgnoreCase("positionY")) {
                rewardBasket.anchorPoint.y = -rules[i].getOnValue();
            }
        }
    }

    @Override
    public void updateMovement() {
        // handleCollisionExit reads the flags left by the previous frame's collisions, so it has
        // to run before collisionActive is cleared further down in this method.
        savePreviousPosition();
        handleCollisionExit();

        // Activate on collision stay
        handleCollisionStay();

        // applyGravity then snapToGround. Gravity is skipped while initialized (grounded) is true
        // from the last snap, and the snap re-checks the ground every frame.
        if (applyGravity) {
            applyGravity();
            snapToGround();
        }

        if (checkCollisionEntity != null) {
            updateCollisionEntity();
        } else {
            collisionActive = false;
        }

        // The activation timer only advances while the switch lies inside PolygonMap.paintRect.
        if (activationType == 10) {
            if (isInsideMap()) {
                updateActivationTimer();
            }
        }
        if (deactivationType == 3) {
            updateDeactivationTimer();
        }
        if (animation != null) {
            animation.updateWithTickThreshold(3);
        }

        refreshCollision();
        moveChildrenByDelta();


        boolean result = false;
        // AND is true only if every linked switch is on, and true for an empty list. OR is true if
        // any one is on. While the result is true, activate runs on each frame, so maxActivation
        // counts those frames.
        switch (logicCondition) {
            case AND:
                result = true;
                for (int i = 0; i < logicSwitches.size(); i++) {
                    if (result && logicSwitches.get(i).switchedOn) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            case OR:
                result = false;
                for (int i = 0; i < logicSwitches.size(); i++) {
                    if (result || logicSwitches.get(i).switchedOn) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            default:
                break;
        }
        if (result) {
            activate();
        }

    }

    public final boolean isInsideMap() {
        return Utility.isEntityInRect(this, PolygonMap.paintRect);
    }

    public boolean isPlayerActionAvailable() {
        // && binds tighter than ||. The action is available when an off switch uses player
        // activation, or when an on switch uses player deactivation.
        return activationType == 2 && !switchedOn || deactivationType == 2 && switchedOn;
    }

    public final void updateActivationTimer() {

        if (this.activationTimer == null) return;

        // The timer starts only while the switch is off. After it fires it is stopped and activate
        // turns the switch on, so it does not restart until the switch turns off again.
        if (!this.activationTimer.isRunning() && !switchedOn) {
            this.activationTimer.start();
        }

        if (this.activationTimer.tickFrame()) {
            this.activationTimer.stop();
            activate();
        }
    }

    public final void updateDeactivationTimer() {
        if (this.deactivationTimer == null) return;

        // The deactivation timer runs only after activate has started it. It advances by
        // animationSpeed, and when it expires the switch turns off.
        if (this.deactivationTimer.isRunning()) {
            if (this.deactivationTimer.advance(this.animationSpeed)) {
                this.deactivationTimer.stop();
                deactivate();
            }
        }
    }

    public void refreshCollision() {
        collision.updateFromSprite();
    }

    /**
     * offset.y acts as fall speed. It grows 0.5 per frame and is capped at 8, then scaled by
     * animationSpeed. For example, after three frames in the air the switch moves 1.5 ×
     * animationSpeed.
     */
    public final void applyGravity() {
        if (initialized) {
            return;
        }
        offset.y += 0.5F;
        if (offset.y > 8.0F) {
            offset.y = 8.0F;
        }
        float g = offset.y * (animationSpeed);

        position.y += g;
    }

    public final void snapToGround() {
        // The probe point is 1 unit below the bottom edge of the switch, at half height + 1. On
        // ground that is not hurtNoCollision, the bottom is set on the nearest ground y. For
        // example, with height 40 and ground at 500, position.y becomes 480.
        initialized = false;
        CollisionPoly cp = PolygonMap.getInstance().getCollisionPolyNear(
                position.x, position.y + ((collision.getHeight() / 2) + 1), collisionPoly);

        if (cp != null) {
            collisionPoly = cp;
        }
        if (cp != null && !cp.hurtNoCollision) {
            float[] y = cp.getYExtent(position.x);
            int closestIndex = Utility.nearestIndex(y, position.y);
            float ym = y[closestIndex];
            position.y = ym - (collision.getHeight() / 2);
            initialized = true;
        }
    }

    public final void updateCollisionEntity() {
        // Contacts on the watched entity are cleared before testing, so only this frame's overlap
        // counts. A hit goes through the normal enter path.
        checkCollisionEntity.clearCollisionContacts();
        boolean touching = checkCollisionEntity.onCollision(collision);
        if (touching) {
            onCollisionEnter();
        } else {
            collisionActive = false;
        }
    }

    public final void handleCollisionExit() {
        // An exit is a contact that was latched but was not refreshed since the last clear. The
        // latch is released even when ignoreCollisions skips the deactivation, so the next contact
        // counts as a new enter.
        if (pendingActivation && !collisionActive) {
            if (!ignoreCollisions) {
                handleCollisionExitDeactivation();
            }
            pendingActivation = false;
        }
    }

    public final void handleCollisionStay() {
        // Stay mode activates on each frame the contact continues; it does not use the enter
        // latch.
        if (activationType == 9) {
            if (collisionActive && !ignoreCollisions) {
                activate();
            }
        }
    }

    @Override
    public void handleIntEvent(int eventID) {
        if (eventID == Constants.SWITCH_ON) {
            animation.play(Constants.SWITCHON_IDLE, false, -1);
        } else if (eventID == Constants.SWITCH_OFF) {
            animation.play(Constants.SWITCH_OFF_IDLE, false, -1);
        }
    }

    @Override
    public boolean isCollidingWith(GameObject go) {
        // Platforms affect only animated switches. When the bottom of this switch passes the top
        // of a platform that is not initialized, the switch stops falling, becomes the platform's
        // child and sits 3 units below the platform's minY edge. This method always returns false.
        if (Constants.isPlatformType(go.typeId) && this.animationType != 2) {
            if (position.y + collision.getHeight() / 2 > go.collision.getMinY() && !go.initialized) {
                offset.y = 0;
                initialized = true;
                go.addChild(this);
                position.y = go.collision.getMinY() - collision.getHeight() / 2 + 3;
            }
        } else {

            // Any other visible object counts as a collision enter.
            if (go.visible) {
                this.onCollisionEnter();
            }

        }
        return false;
    }

    public void activate() {
        if (disabled) {
            return;
        }
        // Guard order: a disabled switch does nothing, then the cap is checked. For example, with
        // maxActivation 2 the third call returns before counting.
        if(maxActivation!=-1 && activationCount>=maxActivation) return;

        activationCount++;
        if (animation != null) {
            playOnAnimation();
        }
        // Starting the deactivation timer here is what lets updateDeactivationTimer count down.
        // Without an activation, a timed deactivation never fires.
        if (deactivationTimer != null) {
            deactivationTimer.start();
        }
        if (!isRandom) {
            for (int i = 0; i < rules.length; i++) {
                activateRule(rules[i]);
            }
        } else {
            // Random mode applies a single rule chosen by the pool and remembers its index for
            // deactivation.
            selectedRuleIndex = randomPool.getNext();
            activateRule(rules[selectedRuleIndex]);
        }
        switchedOn = true;
    }

    public void deactivate() {
        deactivateWithEffects(false);
    }

    public boolean disabled = false;

    /**
     * isBattleConfig is true only for the off state set at link time, where WaveManager targets
     * are skipped. A normal deactivate passes false.
     */
    public void deactivateWithEffects(boolean isBattleConfig) {
        if (disabled) {
            return;
        }
        Debug.log("Switch Dectivate: " + this);
        if (animation != null) {
            playOffAnimation();
        }
        if (!isRandom) {
            for (int i = 0; i < rules.length; i++) {
                deactivateRule(rules[i], isBattleConfig);
            }
        } else {
            // In random mode only the remembered rule is turned off. Before any activation that
            // index is 0, the first rule.
            deactivateRule(rules[this.selectedRuleIndex], isBattleConfig);
        }
        // Restores HP so a damageable switch can be triggered again. receiveDamage ignores a
        // switch at 0 HP.
        if (this.maxHP != 0) {
            this.currentHP = this.maxHP;
        }
        switchedOn = false;
    }

    public final void activateRule(SwitchRule_v2 rule) {
        if (rule.getOnValue() == -999.0F) {
            return;
        }
        Entity entity = rule.getEntity();
        if (entity == null) {
            return;
        }
        // a rule aimed at the player is applied to every player
        if (entity.typeId == Player.ID) {
            Iterator<Player> iterator = ViewGameplay.instance.getPlayers().iterator();
            while (iterator.hasNext()) {
                activateRuleOn(rule, iterator.next());
            }
        } else {
            activateRuleOn(rule, entity);
        }
    }

    public final void deactivateRule(SwitchRule_v2 rule, boolean isBattleConfig) {
        if (rule.getOffValue() == -999.0F) {
            return;
        }
        Entity entity = rule.getEntity();
        if (entity == null) {
            return;
        }
        if (isBattleConfig && entity instanceof WaveManager) {
            return;
        }
        // As in activateRule, a rule aimed at the player is sent to every player.
        if (entity.typeId == Player.ID) {
            Iterator<Player> iterator = ViewGameplay.instance.getPlayers().iterator();
            while (iterator.hasNext()) {
                deactivateRuleOn(rule, iterator.next());
            }
        } else {
            deactivateRuleOn(rule, entity);
        }
    }

    public final void activateRuleOn(SwitchRule_v2 rule, Entity entity) {
        // A null string means the rule holds numbers, so the float event is sent. A string of
        // "---" sends nothing.
        if (rule.getOnString() == null) {
            entity.applySwitchFloatEvent(this, rule.getAttribute(), rule.getOnValue());
        } else if (!rule.getOnString().equalsIgnoreCase("---")) {
            entity.applySwitchStringEvent(this, rule.getAttribute(), rule.getOnString());
        }
    }

    public final void deactivateRuleOn(SwitchRule_v2 rule, Entity entity) {
        if (rule.getOffString() == null) {
            entity.applySwitchFloatEvent(this, rule.getAttribute(), rule.getOffValue());
        } else if (!rule.getOffString().equalsIgnoreCase("---")) {
            entity.applySwitchStringEvent(this, rule.getAttribute(), rule.getOffString());
        }
    }

    @Override
    public void handleAnimationEventData(int frameNo, float animSpeed, String playAnimName) {

    }

    @Override
    public void resetPlaybackState() {
        super.resetPlaybackState();
        // Only switches with automatic deactivation (7) turn off when playback state resets.
        if (deactivationType == 7) {
            deactivate();
        }
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraOffset) {
        super.renderForeground(g, cameraOffset);
        renderDebugShape(g, cameraOffset);
        collision.draw(g, cameraOffset);

        // Debug overlay: draws the collision shape and an on/off label 50 units above the switch.
        String dbg = "";
        if (switchedOn) {
            dbg = "on ";
        } else {
            dbg = "off ";
        }
        drawAtPoint(g, dbg, -50, cameraOffset);
    }


    public final void toggle() {
        if (switchedOn) {
            deactivate();
        } else {
            activate();
        }
    }

    public final void handleCollisionEnterExit() {
        // When both enter codes are 1, each new contact flips the switch. Otherwise an enter can
        // only turn it on, or only turn it off, depending on which side uses code 1.
        if (activationType == 1 && deactivationType == 1) {
            toggle();
            return;
        }
        if (activationType == 1) {
            if (!switchedOn) {
                activate();
            }
        }
        if (deactivationType == 1) {
            if (switchedOn) {
                deactivate();
            }
        }
    }

    public final void handleCollisionExitDeactivation() {
        if (deactivationType == 4) {
            deactivate();
        }
    }

    public final void onCollisionEnter() {
        // Enter logic runs only on the first contact of a run. Later frames of the same contact
        // just keep both flags set.
        if (!pendingActivation) {
            if (!ignoreCollisions) {
                handleCollisionEnterExit();
            }
        }

        collisionActive = true;
        pendingActivation = true;
    }

    public final void handlePlayerAction() {
        // ignoreCollisions also blocks player actions. handleButton has no such check.
        if(ignoreCollisions){
            return;
        }
        if (!switchedOn && activationType == 2) {
            activate();
        } else if (switchedOn && deactivationType == 2) {
            deactivate();
        }
    }

    public final void handleButton() {
        if (!switchedOn && activationType == 8) {
            activate();
        } else if (switchedOn && deactivationType == 8) {
            deactivate();
        }
    }

    public final void playOnAnimation() {
        // Only lights switches (type 1) play a sound, through playSoundIfNeeded. Other animated
        // types just play the plain switch clip.
        if (animationType == 1) {
            animation.play(Constants.SWITCHON_ANIMATION, false, -1);
            playSoundIfNeeded();
        } else {
            animation.play(Constants.SWITCH_ON, false, 1);
        }
    }

    public final void playOffAnimation() {
        if (animationType == 1) {
            animation.play(Constants.SWITCHOFF_ANIMATION, false, -1);
            playSoundIfNeeded();
        } else {
            animation.play(Constants.SWITCH_OFF, false, 1);
        }
    }

    public final void playSoundIfNeeded() {
        // skipSound suppresses just one sound; the next call plays normally.
        if (skipSound) {
            skipSound = false;
            return;
        }
        if (animation != null) {

            int frameNo = animation.currentAnimationId;
            // The sound plays only when currentAnimationId matches one of the lights animation ids.
            if (frameNo == Constants.SWITCHOFF_ANIMATION || frameNo == Constants.SWITCHON_ANIMATION) {
                SoundManager.playSound(379, false);
            }
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        {
            if (animation != null) {
                SpineSkeleton.draw(g, animation.skeleton.skeleton, cameraOffset);
            }
            // Shown only in debug mode for damageable switches. The remaining time is duration
            // minus whole seconds elapsed: for example, 5 seconds with 2 elapsed shows 3.
            if (Debug.debugMode && this.maxHP > 0) {
                drawAtPoint(g, "Switch HP: " + this.currentHP, 0, cameraOffset);
                if (this.activationTimer != null) {
                    drawAtPoint(g, "Activate in :- " + (this.activationTimer.getDurationSeconds() - this.activationTimer.getElapsedWholeSeconds()), 10, cameraOffset);
                }
                if (this.deactivationTimer != null) {
                    drawAtPoint(g, "Deactivate in :- " + (this.deactivationTimer.getDurationSeconds() - this.deactivationTimer.getElapsedWholeSeconds()), 30, cameraOffset);
                }
            }
        }

    }


    @Override
    public void handleCinematicAction(String cinematicAction, String[] params, Cinematic c) {
        if (cinematicAction.equalsIgnoreCase("activate")) {
            activate();
        } else if (cinematicAction.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (cinematicAction.equalsIgnoreCase("ignoreCollisions")) {

            // params needs at least two entries. Only "1" turns ignoreCollisions on; any other
            // value turns it off.
            ignoreCollisions = params[1].equals("1");
        }
    }

    public void renderDebugLinks(PolygonSpriteBatch g, Point cameraOffset) {
        if (rules == null) {
            return;
        }
        for (int i = 0; i < rules.length; i++) {
            Entity entity = rules[i].getEntity();

            // The return ends the whole loop, so rules after a target that is a GlobalObject are
            // never drawn.
            if (entity instanceof GlobalObject) {
                return;
            }
            if (entity != null) {
                float startX = this.position.x;
                float startY = this.position.y;
                float endX = entity.position.x;
                float endY = entity.position.y;

                // Each link is drawn as two segments that meet at the midpoint, in two different
                // colors, which shows which end is the switch.
                float midx = (startX + endX) / 2;
                float midy = (startY + endY) / 2;

                Bitmap.drawLine(g, startX - cameraOffset.x,
                        startY - cameraOffset.y,
                        midx - cameraOffset.x,
                        midy - cameraOffset.y,
                        3, 0, 255, 255, 255);
                Bitmap.drawLine(g, midx - cameraOffset.x,
                        midy - cameraOffset.y,
                        endX - cameraOffset.x,
                        endY - cameraOffset.y,
                        3, 0, 153, 255, 255);


            }
        }

    }


    public void onActorEvent() {
        // With a dedicated collision entity, only updateCollisionEntity may trigger the enter
        // path, so actor events are ignored.
        if (checkCollisionEntity == null) {
            onCollisionEnter();
        }
    }

    @Override
    public boolean canBeRemoved() {
        // Switches are never removed, so links to them from rules, logic lists and baskets stay
        // valid.
        return false;
    }


    @Override
    public void onChildEvent(int eventId, Entity switcher) {
        // Maps child event ids to actions: 10 to damage, 604 to direct activation, 603 to an actor
        // collision, 605 to a player action and 608 to a button press. Other ids are ignored.
        switch (eventId) {
            case 10:
                receiveDamageFrom(switcher);
                break;
            case 604:
                activate();
                break;
            case 603:
                onActorEvent();
                break;
            case 605:
                handlePlayerAction();
                break;
            case 608:
                handleButton();
                break;
            default:
                break;

        }
    }

    @Override
    public void receiveDamage(Entity switcher, float damage) {
        if (ignoreCollisions) return;
        // Damage only counts when the attacker's subTypeId is 1. HP is clamped at 0, and
        // reaching 0 activates the switch.
        if (switcher.subTypeId == 1 && currentHP > 0) {

            currentHP = currentHP - damage;
            if (currentHP <= 0) {
                currentHP = 0;
                activate();
            }
        }
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 sw, String conditionId, float conditionVal) {
        // Matching uses contains, and the checks run in order. Any id containing "activate",
        // including "deactivate", reaches the first branch, where a non-zero value turns the
        // switch on and zero turns it off.
        if (conditionId.contains("activate")) {
            if (conditionVal != 0) {
                activate();
            } else {
                deactivate();
            }
        } else if (conditionId.contains("ignoreCollisions")) {
            ignoreCollisions = conditionVal == 1;
        } else if (conditionId.contains("timerSec")) {
            activationType = 10;
            activationTimer = new Timer(conditionVal);
        } else if (conditionId.contains("deactivationTimerSec")) {
            deactivationType = 3;
            deactivationTimer = new Timer(conditionVal);
        }
    }

    @Override
    public void onSwitchMessageString(Switch_v2 sw, String conditionId, String conditionVal) {
        if (conditionId.contains("ignoreCollisions")) {
            // parseBoolean gives true only for "true", ignoring case. Any other text turns
            // ignoreCollisions off.
            ignoreCollisions = Boolean.parseBoolean(conditionVal);
        }
    }

    /**
     * NA means no logic evaluation. AND and OR are set only together with a list of logicSwitches
     * in parseBelongsTo.
     */
    enum logicConditions {
        AND,
        OR,
        NA
    }


}
