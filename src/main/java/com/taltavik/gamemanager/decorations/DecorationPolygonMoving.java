/*
 * Drives a map polygon that rotates in one of several modes, travels along a path whose speed
 * eases toward a target, can stay pinned to the camera, carries players standing on an attached
 * collision polygon, and plays a sound tied to switches or to entering and leaving the paint
 * rectangle. updateMovement is the per-frame driver: it records the start position, applies camera
 * following, advances rotation, moves along the path, shifts riders by the frame's change, then
 * moves the collision polygon, ticks sound timers and checks screen entry. prevX, prevY and
 * prevRotation are the shared baseline that rider and collision updates measure against, so they
 * are captured before any motion step runs. Switch events retune speed, angles, position and sound
 * at runtime, and updatePhysics snaps back to the stored initial position and rotation.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraAutoScroll;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

/**
 * Listens to camera events so onCameraUpdate can re-pin the polygon whenever the camera moves; the
 * constructor registers it only when followCamera is set.
 */
public class DecorationPolygonMoving extends DecorationPolygon implements CameraEventListerner {
    /**
     * Set by attachCollisionPoly. When non-null it replaces the bounds in updateBounds and
     * supplies the players that ride the platform.
     */
    public CollisionPoly collisionPoly;
    /**
     * Position restored by updatePhysics; the posX and posY switch events write here rather than
     * to position.
     */
    public Point initialPosition;
    /**
     * The play and stop constants are plain fields assigned in the constructor; each pair is
     * compared only against soundPlayType or soundStopType, so both pairs can share the values 1
     * and 2.
     */
    public int PLAY_ON_ENTER;
    public int PLAY_ON_SWITCH;
    public int STOP_ON_EXIT;
    public int STOP_ON_SWITCH;
    /**
     * Only used by advanceClamped, and only once the maxAngle switch has also set hasMaxAngle.
     */
    public int maxAngle;

    /**
     * A nonzero value makes advanceByMode choose the ping-pong mode with pauses instead of the
     * bounce mode.
     */
    public int timerFrames;
    /**
     * Created by setTimerPeriod. advancePingPong, advanceSimple and advanceClamped all query it,
     * so setTimerPeriod must run before motion types other than 4.
     */
    public Timer motionTimer;
    /**
     * Sweep limits are whole degrees; the two are swapped on each reversal.
     */
    public int sweepEnd;
    public int motionType;
    public int sweepStart;
    /**
     * Position at the start of the current frame, used to compute how far the platform moved.
     */
    public float prevX;
    public float prevY;
    /**
     * Degrees added to positionZ per frame; the sign gives the direction and zero halts rotation.
     */
    public float angularSpeed;
    public float prevRotation;
    public int waveIndex;
    public boolean hasMaxAngle;
    public float pathDeltaX;
    public float pathDeltaY;
    /**
     * Pause interval in degrees. If it is zero, the float remainder is NaN, the comparison is
     * false and no pause ever happens.
     */
    public float period;
    /**
     * Result of the last paint-rectangle test; only a change fires onEnterScreen or onExitScreen,
     * once per transition.
     */
    public boolean insidePaint;
    public int soundId;
    /**
     * -1 means no sound instance has been started.
     */
    public long soundHandle = -1L;

    /**
     * Marks a sound that was stopped by fading to silence or by a reset, so updateSoundTimers can
     * restart it when the volume returns.
     */
    public boolean soundPending;
    /**
     * -1 is passed on as the looping flag; only looping sounds are restarted when pending.
     */
    public int soundLoops;
    public float soundVolume;
    public float soundPitch;
    /**
     * Exists only when soundPlayDelayTime is nonzero; startSound then starts this timer, and
     * playback happens when it fires.
     */
    public Timer soundDelayTimer;
    public int soundPlayType;
    public int soundStopType;
    /**
     * Counts updateSoundTimers calls while a sound exists; the fade check runs when it passes 30,
     * that is every 31st call.
     */
    public int soundCheckCounter;
    /**
     * Camera size and offsets captured once by captureCameraScale; zero means not yet captured.
     */
    public float baseCamWidth, camOffsetX;
    public float baseCamHeight, camOffsetY;
    /**
     * Once set by onCinematicUpdated, renderSelf switches the renderer to high precision before
     * drawing.
     */
    public boolean cinematicActive;
    /**
     * The current path speed is held in startX and eased toward targetSpeed each frame; baseSpeed
     * keeps the value set at setup.
     */
    public float baseSpeed;
    public float targetSpeed;
    public boolean followCamera;
    public boolean followCameraX;
    public boolean followCameraY;
    /**
     * When set, these drop both the parallax shift in the bound getters and parent motion on that
     * axis.
     */
    public boolean ignoreX;
    public boolean ignoreY;
    /**
     * Recomputed from positionZ at the start of every renderSelf.
     */
    public float cosRotation, sinRotation;
    public boolean ignoreRotation;
    /**
     * When set, updatePositionRelativeToParent does nothing, so the polygon ignores parent motion.
     */
    public boolean locked;
    /**
     * Rotation restored by updatePhysics.
     */
    public float initialRotation;

    public DecorationPolygonMoving(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        this.PLAY_ON_ENTER = 1;
        this.PLAY_ON_SWITCH = 2;
        this.STOP_ON_EXIT = 1;
        this.STOP_ON_SWITCH = 2;
        this.typeId = 9991;
        this.insidePaint = false;
        this.initialPosition = new Point();
        // Must come after the play and stop constants are assigned, because loadSound compares the
        // map attributes against them.
        this.loadSound(entityMapInfo);
        this.followCamera = Boolean.parseBoolean(entityMapInfo.attributes.get("followCamera", "false"));
        if (this.followCamera) {
            this.followCameraX = Boolean.parseBoolean(entityMapInfo.attributes.get("followCameraX", "true"));
            this.followCameraY = Boolean.parseBoolean(entityMapInfo.attributes.get("followCameraY", "true"));
            // Only camera-following instances are registered, so the others never get
            // onCameraUpdate calls.
            CameraController.addListener((CameraEventListerner) this);
        }
        // The "hide" attribute defaults to false, so polygons are visible unless it says true.
        this.setVisible(!Boolean.parseBoolean(entityMapInfo.attributes.get("hide", "false")));
        // Vertical scale of these polygons shrinks with the screen's vertical margin
        float scaleFactor=(1280.0f-(GameManager.viewOffsetX*2.0f))/1280.0f;
        // Only these three named instances are rescaled. For example, with viewOffsetX at 40 the
        // factor is (1280 - 80) / 1280 = 0.9375.
        if(this.name.equals("Deco_Polygon_Moving.003") || this.name.equals("Deco_Polygon_Moving") || this.name.equals("Deco_Polygon_Moving.002"))
            this.setScaleXY(this.getScaleX(),this.getScaleY()*scaleFactor);
    }


    /**
     * Links the polygon and this decoration both ways and flags it as a moving platform; the
     * moveEnemy attribute defaults to true.
     */
    public void attachCollisionPoly(final CollisionPoly collisionPoly) {
        this.collisionPoly = collisionPoly;
        this.collisionPoly.movingDecoration = this;
        this.collisionPoly.isMovingPlatform = true;
        this.collisionPoly.collisionFlags |= CollisionPoly.MOVING_FLAG;
        this.collisionPoly.moveEnemy = Boolean.parseBoolean(this.mapInfo.attributes.get("moveEnemy", "true"));
    }

    // An enemy standing on the platform becomes its child, so it moves with it.
    public void addRider(Entity rider) {
        addChild(rider);
    }

    /**
     * Both angles are cast to int, which truncates toward zero: 30.7 becomes 30 and -10.5 becomes
     * -10.
     */
    public void configureSweep(final float from, final float to, final float angularVelocity) {
        // sweepEnd is the angle the sweep turns back at.
        this.sweepStart = (int) from;
        this.sweepEnd = (int) to;
        this.angularSpeed = angularVelocity;
    }

    public void setPreviousPosition(final float x, final float y) {
        this.prevX = x;
        this.prevY = y;
    }

    public void setWaveIndex(final int waveIndex) {
        this.waveIndex = waveIndex;
    }

    public void setMotionType(final int motionType) {
        this.motionType = motionType;
    }

    /**
     * Each call replaces the timer with a new one and starts it at once.
     */
    public void setTimerPeriod(final int timerFrames) {
        this.timerFrames = timerFrames;
        (this.motionTimer = new Timer(this.timerFrames)).start();
    }

    /**
     * Setting startX, baseSpeed and targetSpeed to the same value means no easing happens until a
     * "speed" switch changes the target.
     */
    public void setBaseSpeed(final float speed) {
        this.startX = speed;
        this.baseSpeed = this.targetSpeed = this.startX;
    }
    @Override
    public void renderSelf(final PolygonSpriteBatch graphics, final Point point) {
        // The sine and cosine are cached before drawing, so they always match the rotation being
        // rendered.
        cosRotation = Utility.cosDegrees(positionZ);
        sinRotation = Utility.sinDegrees(positionZ);
        if (this.cinematicActive) {
            GameGDX.instance.switchToHighp();
        }
        super.renderSelf(graphics, point);
        this.renderBounds(graphics, point);
        if (this.path != null) {
            this.path.paint(graphics, point);
        }
    }
    @Override
    public void updateMovement() {
        // Captured before anything else moves the polygon, so the rider and collision updates see
        // the whole frame's change.
        prevX = position.x;
        prevY = position.y;
        super.updateMovement();
        // While the camera is tracking, camera following is skipped and the polygon keeps its own
        // motion.
        if (this.followCamera && !CameraController.isTracking()) {
            // The first call captures the camera size and offsets; later calls keep them.
            this.captureCameraScale();
            if (this.followCameraX) {
                // The offset scales with camera zoom: if the width grows from 1280 to 2560 the
                // ratio is 2, and an offset of 100 places x at center minus 200.
                final float cumulativeHeight = CameraController.getWidth() / this.baseCamWidth;
                this.position.x = CameraController.getCenterX() - this.camOffsetX * cumulativeHeight;
            }
            if (this.followCameraY) {
                final float vScale = CameraController.getViewHeight()  / this.baseCamHeight;
               this.position.y =CameraController.getCenterY() -this.camOffsetY * vScale;
            }
        }
        this.updateMotion();
        this.updatePathPosition();
        this.updatePlatformPlayers();
        this.updateCollisionPoly();
        this.updateSoundTimers();
        this.updateInsidePaint();
        // The bone position is applied last, after riders and the collision polygon have already
        // moved with the earlier position.
        if (this.parentBone != null) {
            this.position.x = parentBone.getWorldX();
            this.position.y = parentBone.getWorldY();
        }
    }
    @Override
    public float getBoundRight(){
       return  this.boundRight +
                (PolygonMap.updateRect.getCenterX()-this.position.x)*
                        (ignoreX?0.0f:this.parallaxFactor);
    }
    @Override
    public float getBoundTop() {
        return this.boundTop + (PolygonMap.updateRect.getCenterY()-this.position.y)*
                (ignoreY?0.0f:this.parallaxFactor);
    }
    @Override
    public float getBoundLeft() {
        return this.boundLeft + (PolygonMap.updateRect.getCenterX()-this.position.x)*
                (ignoreX?0.0f: this.parallaxFactor);
    }
    @Override
    public float getBoundBottom() {
        return this.boundBottom + (PolygonMap.updateRect.getCenterY()-this.position.y)*
                (ignoreY?0.0f:this.parallaxFactor);
    }
    /**
     * Each player on the collision polygon is carried by this frame's translation and rotation
     * through moveOnPlatform.
     */
    public final void updatePlatformPlayers() {
        if (this.collisionPoly != null && this.collisionPoly.overlappingPlayers.size() > 0) {
            final Iterator<Player> iterator = this.collisionPoly.overlappingPlayers.iterator();
            while (iterator.hasNext()) {
                this.moveOnPlatform(iterator.next());
            }
        }
    }

    /**
     * Edge-triggered: the enter and exit handlers run only on the frame the visibility changes.
     */
    public final void updateInsidePaint() {
        if (this.insidePaint) {
            if (!this.isVisibleIn(PolygonMap.paintRect)) {
                this.onExitScreen();
                this.insidePaint = false;
            }
        } else if (this.isVisibleIn(PolygonMap.paintRect)) {
            this.onEnterScreen();
            this.insidePaint = true;
        }
    }

    public final void updateSoundTimers() {
        // Once advance reports true, the timer is stopped, so one start of the delay gives one
        // playback.
        if (this.soundDelayTimer != null && this.soundDelayTimer.advance(this.animationSpeed)) {
            this.soundDelayTimer.stop();
            this.playOnceSound();
        }
        if (this.soundHandle != -1L) {
            // The volume is only re-applied every 31st call, not every frame.
            if (++this.soundCheckCounter > 30) {
                this.fadeSound();
                this.soundCheckCounter = 0;
            }
            // Restarts only a pending looping sound, and only once the combined volume is above
            // zero.
            if (this.soundPending && this.soundLoops == -1 && this.currentVolume * this.soundVolume > 0.0f) {
                this.startSound();
                this.soundPending = false;
            }
        }
    }

    public final void updatePathPosition() {
        // The path speed eases toward targetSpeed each frame. A "speed" switch sets only the target,
        // so changes ramp in gradually.
        this.startX = Utility.lerp(this.startX, this.targetSpeed, CameraAutoScroll.speedLerpFactor);
        if (this.path != null) {
            // followPath returns the new movement direction, which updatePathOffset scales by the
            // current speed.
            this.offset = this.path.followPath(this.position, this.offset, this.startX, this.waveIndex);
        }
        this.updatePathOffset();
    }

    /**
     * Sounds set to play on switch ignore screen entry; they start through the playSound switch.
     */
    public final void onEnterScreen() {
        if (this.soundPlayType == this.PLAY_ON_ENTER) {
            this.startSound();
        }
    }

    public final void onExitScreen() {
        if (this.soundStopType == this.STOP_ON_EXIT) {
            this.stopSound();
        }
    }

    /**
     * Rotates with pauses and reverses at sweepEnd. Because of short-circuiting, the timer is
     * advanced only while the angle sits near a multiple of period, so it counts down only during
     * a pause.
     */
    public final void advancePingPong() {
        final float absoluteAngle = Utility.normalizeAngle(this.positionZ);
        // While the timer runs, the rotation pauses at each multiple of the period
        if (this.motionTimer.isRunning() && absoluteAngle % this.period < Math.abs(this.angularSpeed) && !this.motionTimer.advance(this.animationSpeed)) {
            return;
        }
        this.positionZ += this.angularSpeed;
        final float newAbsoluteAngle = Utility.normalizeAngle(this.positionZ);
        // The turn point is caught when the angle gets within one step of sweepEnd, not exactly
        // on it, so a speed that does not divide the sweep still reverses. The two limits then
        // swap, and the new far limit becomes the angle just reached.
        if (Utility.angularDistance(newAbsoluteAngle, this.sweepEnd) < Math.abs(this.angularSpeed)) {
            // Example: start 0, end 90, speed 4. Reaching 88 is within 4 of 90, so end becomes 0,
            // start becomes 88 and the speed becomes -4.
            final int sweepEnd = this.sweepStart;
            final int sweepStart = (int) newAbsoluteAngle;
            this.sweepEnd = sweepEnd;
            this.sweepStart = sweepStart;
            this.angularSpeed = -this.angularSpeed;
        }
    }

    /**
     * Same reversal as ping-pong, but without pauses.
     */
    public final void advanceBounce() {
        this.positionZ += this.angularSpeed;
        final int newAngle = (int) Utility.normalizeAngle(this.positionZ);
        // The turn point is an exact integer match on the truncated angle. A speed whose steps
        // skip over sweepEnd will never reverse here.
        if (newAngle == this.sweepEnd) {
            final int sweepEnd = this.sweepStart;
            final int sweepStart = newAngle;
            this.sweepEnd = sweepEnd;
            this.sweepStart = sweepStart;
            this.angularSpeed = -this.angularSpeed;
        }
    }

    public final void playOnceSound() {
        // Plays only when the current handle is not playing, so repeated starts do not stack
        // instances. The loop flag comes from soundLoops == -1, and the trailing string only
        // labels the request.
        if (!SoundManager.getSound(this.soundId).isPlaying(this.soundHandle)) {
            final String s = "ONCE DECOPOLY SOUND from ";
            final String string = this + ", path: ";
            this.soundHandle = SoundManager.playSound(this.soundId, this.currentVolume * this.soundVolume, this.soundLoops == -1, s + string);
        }
    }

    /**
     * With a delay configured, playback is deferred to updateSoundTimers; otherwise it starts at
     * once.
     */
    public final void startSound() {
        if (this.soundDelayTimer != null) {
            this.soundDelayTimer.start();
        } else {
            this.playOnceSound();
        }
    }

    /**
     * Turns the polygon toward the path direction. A vertical direction gives 90 when offset.y is
     * at most 0 and -90 otherwise; other directions use the arctangent of |y/x|, negated when x
     * and y share a sign, so offset (1, 1) gives -45.
     */
    public final void rotateTowardPath() {
        float positionZ;
        if (this.offset.x == 0.0f) {
            while (true) {
                positionZ = 90.0f;
                if (this.offset.y <= 0.0f) {
                    break;
                }
                positionZ = -90.0f;
                break;
            }
        } else {
            positionZ = Utility.atanDegrees(Math.abs(this.offset.y / this.offset.x));
            if (this.offset.x * this.offset.y > 0.0f) {
                positionZ = -positionZ;
            }
            // Subtracting 360 when the gap exceeds 180 degrees keeps the ease from spinning the
            // long way round.
            if (Math.abs(this.positionZ - positionZ) > 180.0f) {
                positionZ -= 360.0f;
            }
        }
        // Eases 5% of the gap per frame; from 0 toward -45 the first step lands at -2.25.
        this.positionZ = Utility.lerp(this.positionZ, positionZ, 0.05f);
    }

    /**
     * Rotates without limits, pausing at multiples of period like ping-pong.
     */
    public final void advanceSimple() {
        final float absoluteAngle = Utility.normalizeAngle(this.positionZ);
        if (this.motionTimer.isRunning() && absoluteAngle % this.period < Math.abs(this.angularSpeed) && !this.motionTimer.advance(this.animationSpeed)) {
            return;
        }
        this.positionZ += this.angularSpeed;
    }

    /**
     * Rotates with pauses and stops at maxAngle or at sweepEnd instead of reversing.
     */
    public final void advanceClamped() {
        final float absoluteAngle = Utility.normalizeAngle(this.positionZ);
        if (this.motionTimer.isRunning() && absoluteAngle % this.period < Math.abs(this.angularSpeed) && !this.motionTimer.advance(this.animationSpeed)) {
            return;
        }
        this.positionZ += this.angularSpeed;
        final float newAbsoluteAngle = Utility.normalizeAngle(this.positionZ);
        // Compares the raw positionZ, not the normalized angle. With maxAngle 45 and speed 3,
        // going from 44 to 47 passes 45, so the angle snaps to 45 and rotation stops.
        if (this.hasMaxAngle && ((this.positionZ <= this.maxAngle && this.angularSpeed < 0.0f) || (this.positionZ > this.maxAngle && this.angularSpeed > 0.0f))) {
            this.positionZ = (float) this.maxAngle;
            this.angularSpeed = 0.0f;
        }
        // Reaching sweepEnd stops the motion for good instead of reversing it, unlike the
        // ping-pong mode.
        if (Utility.angularDistance(newAbsoluteAngle, this.sweepEnd) < Math.abs(this.angularSpeed)) {
            this.angularSpeed = 0.0f;
        }
    }

    public final void advanceByMode() {
        if (this.timerFrames != 0) {
            this.advancePingPong();
        } else {
            this.advanceBounce();
        }
    }

    /**
     * prevRotation is saved before any mode changes positionZ, because moveOnPlatform rotates
     * riders by the difference.
     */
    public final void updateMotion() {
        this.prevRotation = this.positionZ;
        if (this.motionType == 1) {
            this.advanceByMode();
        } else if (this.motionType == 2) {
            this.advanceClamped();
        } else if (this.motionType == 4 && this.path != null) {
            this.rotateTowardPath();
        } else {
            this.advanceSimple();
        }
    }

    /**
     * Example: speed 3 and direction (0.6, -0.8) give a step of (1.8, -2.4), which moveBy then
     * scales by animationSpeed.
     */
    public final void updatePathOffset() {
        this.pathDeltaX = this.startX * this.offset.x;
        this.pathDeltaY = this.startX * this.offset.y;
        this.moveBy(this.pathDeltaX, this.pathDeltaY);
    }

    /**
     * Bounds are refreshed right after moving so on-screen and collision queries see the new
     * position.
     */
    public void moveBy(final float dx, final float dy) {
        this.position.x += dx * this.animationSpeed;
        this.position.y += dy * this.animationSpeed;
        this.updateBounds();
    }

    public final void updateBounds() {
        // Only logs; the fallback below still handles missing offsets.
        if (this.position == null || this.boundOffsets == null) {
            Debug.print("nullPointer: " + this + ", pos: " + this.position + ", bounds: " + this.boundOffsets, (short) 1);
        }
        if (this.boundOffsets == null) {
            // Without offsets the bounds are a 200-unit square centered on the position.
            this.boundLeft = this.position.x - 100.0f;
            this.boundRight = this.position.x + 100.0f;
            this.boundTop = this.position.y - 100.0f;
            this.boundBottom = this.position.y + 100.0f;
        } else {
            // Offset order is left, top, right, bottom.
            this.boundLeft = this.boundOffsets[0] + this.position.x;
            this.boundRight = this.position.x + this.boundOffsets[2];
            this.boundTop = this.boundOffsets[1] + this.position.y;
            this.boundBottom = this.position.y + this.boundOffsets[3];
        }
        // An attached collision polygon defines the bounds instead
        if (this.collisionPoly != null) {
            this.boundLeft = this.collisionPoly.minX;
            this.boundRight = this.collisionPoly.maxX;
            this.boundTop = this.collisionPoly.minY;
            this.boundBottom = this.collisionPoly.maxY;
        }
    }

    /**
     * Uses strict comparisons, so a path only touching the rectangle's edge does not count. The
     * path must be non-null; isOnScreen checks this first.
     */
    public final boolean overlapsPath(final Rect rect) {
        return this.path.left < rect.getX() + rect.getWidth() && this.path.right > rect.getX() && this.path.top < rect.getBottom() && this.path.bottom > rect.getY();
    }

    public final void moveOnPlatform(final Player player) {
        // Riders are carried only when the platform's upward or downward move this frame does not
        // exceed the player's maxVelocityY.
        if (this.position.y - this.prevY <= player.maxVelocityY) {
            final float halfHeight = player.collision.getHeight() / 2.0f;
            final float shiftedX = player.position.x + (this.position.x - this.prevX);
            // The player's center, half its collision height above its position, is moved by the
            // platform's translation and then rotated around the platform by the rotation change.
            // Half the height is taken off again when setting the position.
            final float shiftedY = player.position.y + (this.position.y - this.prevY) + halfHeight;
            final float rotation = this.positionZ - this.prevRotation;
            final float rotatedX = Utility.rotatedX(this.position.x, this.position.y, shiftedX, shiftedY, rotation);
            final float rotatedY = Utility.rotatedY(this.position.x, this.position.y, shiftedX, shiftedY, rotation);
            player.setPosition(rotatedX, rotatedY - halfHeight);
        }
    }

    /**
     * Same as the per-frame carry, but with a given translation and angle and no velocity limit;
     * updatePositionRelativeToParent uses it.
     */
    public final void movePlatformPlayers(final float dx, final float dy, final float dAngle) {
        if (this.collisionPoly != null && this.collisionPoly.overlappingPlayers.size() > 0) {
            final Iterator<Player> iterator = this.collisionPoly.overlappingPlayers.iterator();
            while (iterator.hasNext()) {
                this.movePlayerBy(iterator.next(), dx, dy, dAngle);
            }
        }
    }

    public final void movePlayerBy(final Player player, final float deltaX, final float deltaY, final float dAngle) {
        final float halfHeight = player.collision.getHeight() / 2.0f;
        final float shiftedX = player.position.x + deltaX;
        final float shiftedY = player.position.y + deltaY + halfHeight;
        final float rotatedX = Utility.rotatedX(this.position.x, this.position.y, shiftedX, shiftedY, dAngle);
        final float rotatedY = Utility.rotatedY(this.position.x, this.position.y, shiftedX, shiftedY, dAngle);
        player.setPosition(rotatedX, rotatedY - halfHeight);
    }

    public void updateCollisionPoly() {
        if (this.collisionPoly != null) {
            // The translation is relative to prevX and prevY, while the rotation is absolute, so
            // both the baseline and positionZ must be current before this runs.
            this.collisionPoly.moveWithMap(this.position.x - this.prevX, this.position.y - this.prevY);
            this.collisionPoly.rotateAround(this.position, this.positionZ);
        }
    }

    public final void loadSound(final EntityMapInfo entityMapInfo) {
        final String soundPath = entityMapInfo.attributes.get("soundPath");
        // Without a soundPath attribute no sound fields are set: soundId stays 0 and no delay
        // timer exists.
        if (soundPath == null) {
            return;
        }
        // The id is a hash of the path, so polygons with the same sound path share one loaded
        // sound.
        this.soundId = PlatformService.hashString(soundPath);
        SoundManager.loadSound(this.soundId, soundPath);
        // Any value other than "enterScreen" or "exitScreen" falls back to switch control.
        this.soundPlayType = (entityMapInfo.attributes.get("soundPlayType", "switch").equals("enterScreen") ? this.PLAY_ON_ENTER : this.PLAY_ON_SWITCH);
        this.soundStopType = (entityMapInfo.attributes.get("soundStopType", "switch").equals("exitScreen") ? this.STOP_ON_EXIT : this.STOP_ON_SWITCH);
        // Non-numeric attribute text makes parseInt or parseFloat throw NumberFormatException
        // here.
        this.soundLoops = Integer.parseInt(entityMapInfo.attributes.get("soundLoopCount", "1"));
        this.soundVolume = Float.parseFloat(entityMapInfo.attributes.get("soundVolume", "1"));
        this.soundPitch = Float.parseFloat(entityMapInfo.attributes.get("soundPitch", "0"));
        final float float1 = Float.parseFloat(entityMapInfo.attributes.get("soundPlayDelayTime", "0"));
        if (float1 != 0.0f) {
            this.soundDelayTimer = new Timer(float1);
        }
    }

    public final void captureCameraScale() {
        // Offsets are measured from the camera center at the first call and kept fixed after that.
        if (this.baseCamHeight == 0.0f) {
            this.baseCamHeight = CameraController.getViewHeight();
            this.camOffsetY = CameraController.getCenterY() - this.position.y;
        }
        if (this.baseCamWidth == 0.0f) {
            this.baseCamWidth = CameraController.getWidth();
            this.camOffsetX = CameraController.getCenterX() - this.position.x;
        }
    }

    public final void stopSound() {
        SoundManager.stopSoundInstance(this.soundId, this.soundHandle);
    }

    public final void fadeSound() {
        final Sound sound = SoundManager.getSound(this.soundId);
        // At zero combined volume the sound is stopped and marked pending, so updateSoundTimers
        // can restart it later.
        if (sound.isPlaying(this.soundHandle)) {
            sound.applyVolume(this.soundHandle, this.currentVolume * this.soundVolume);
            if (this.currentVolume * this.soundVolume <= 0.0f) {
                this.stopSound();
                this.soundPending = true;
            }
        }
    }

    @Override
    public void updatePhysics() {
        // The previous position is saved before jumping back, so moveChildrenByDelta moves the
        // children by the full reset jump.
        this.savePreviousPosition();
        this.positionZ = initialRotation;
        this.position.x = this.initialPosition.x;
        this.position.y = this.initialPosition.y;
        if (this.collisionPoly != null) {
            this.collisionPoly.setPosition(this.position.x, this.position.y);
        }
        if (this.path != null) {
            // The path restarts from the restored position.
            this.path.reset(this, -1);
        }
        this.moveChildrenByDelta();
    }
    @Override
    public void moveChildrenByDelta(){
        super.moveChildrenByDelta();
    }

    /**
     * Blocks re-entry while fields are being released, then clears itself so a later dispose can
     * run again.
     */
    public boolean disposing = false;

    @Override
    public void disposeFields() {
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        if (this.collisionPoly != null) {
            this.collisionPoly.release();
        }
        this.collisionPoly = null;
        if (this.initialPosition != null) {
            this.initialPosition.dispose();
        }
        this.initialPosition = null;
        if (this.motionTimer != null) {
            this.motionTimer.dispose();
        }
        this.motionTimer = null;
        if (this.soundDelayTimer != null) {
            this.soundDelayTimer.dispose();
        }
        this.soundDelayTimer = null;
        super.disposeFields();
        this.disposing = false;
    }

    @Override
    public boolean onCollision(final Collision collision) {
        // Collision is decided entirely by the attached polygon, so one must be attached.
        return this.collisionPoly.collidesWith(collision);
    }

    @Override
    public void onCreated() {
        // Bounds are computed once the entity exists, using collisionPoly if one is attached.
        this.updateBounds();
    }

    @Override
    public boolean isOnScreen(final Rect updateRect) {
        // The polygon counts as on screen if its parent (unless the parent's typeId is -1) is on
        // screen, its path overlaps the rectangle, its timeline reports being in view, or the
        // parent class's own test passes.
        final boolean isOutScreen = this.parent.typeId != -1 && this.parent.isOnScreen(updateRect);
        final boolean overlapsPath = !isOutScreen && this.path != null && this.overlapsPath(updateRect);
        if (isOutScreen) {
            return true;
        }
        final boolean overlapsTimeline = this.timeLineManager != null && (this.timeLineManager.isInView(updateRect));
        if (overlapsTimeline) {
            return true;
        }
        return isOutScreen || overlapsPath || overlapsTimeline || super.isOnScreen(updateRect);
    }

    @Override
    public void onCameraUpdate() {
        // Acts only after captureCameraScale has stored nonzero base sizes, and only while the
        // camera is not tracking.
        if (this.followCamera && !CameraController.isTracking() && this.baseCamWidth != 0.0f && this.baseCamHeight != 0.0f) {
            final float cumulativeHeight = CameraController.getWidth() / this.baseCamWidth;
            if (this.position == null) {
                this.position = new Point();
            }
            if (this.followCameraX) {
                this.position.x = CameraController.getCenterX() - cumulativeHeight * this.camOffsetX;
            }

            // Example: a view height of 720 against a base of 360 gives a ratio of 2, so an offset
            // of 50 places y at center minus 100.
            final float vScale = CameraController.getViewHeight() / this.baseCamHeight;

            if (this.followCameraY) {
               this.position.y =CameraController.getCenterY() - vScale * this.camOffsetY;
            }
            this.updateBounds();
        }
    }

    @Override
    public void onCinematicUpdated() {
        // During cinematics only the path motion, riders and collision polygon advance; rotation
        // modes and sound do not.
        this.updatePathPosition();
        this.updatePlatformPlayers();
        this.updateCollisionPoly();
        if (this.scrollTextureWithCamera && this.timeLineManager != null && this.timeLineManager.isPlaying && this.timeLineManager.currentTime != 0.0f) {
            this.cinematicActive = true;
            final PolygonMap instance = PolygonMap.getInstance();
            // The shift is the camera's height above the map origin divided by 512; a camera 1024
            // above the origin gives 2.
            final float hScale = (instance.cameraPosition.y - instance.origin.y) / 512.0f;
            // Every fifth value of a face's vertex data is shifted by the camera's offset
            for (int i = 0; i < this.faces.length; ++i) {
                for (int j = 0; j < this.faces[i].vertices.length; j += 5) {
                    final float[] a = this.faces[i].vertices;
                    final int n = j + 4;
                    // Each qualifying call adds the shift again, so it accumulates. Times of -1
                    // and 1800 are excluded.
                    if (this.timeLineManager.currentTime != -1.0f && this.timeLineManager.currentTime != 1800.0f) {
                        this.faces[i].vertices[n] = a[n] + hScale;
                    }
                }
            }
        }
    }

    @Override
    public void onCinematicPrepare() {
        // Sets the baseline that onCinematicUpdated's collision and rider updates measure against.
        this.prevX = this.position.x;
        this.prevY = this.position.y;
        this.prevRotation = this.positionZ;
    }

    @Override
    public void resetAnimationAndTimeLines() {
        super.resetAnimationAndTimeLines();
        // A sound playing at reset is stopped and marked pending, so updateSoundTimers can bring
        // it back.
        if (SoundManager.isSoundPlaying(this.soundId, this.soundHandle)) {
            this.stopSound();
            this.soundPending = true;
        }
    }
    @Override
    public void onSwitchFloatEvent(final Switch_v2 switch1, final String name, final float value) {
        // Names are matched case-insensitively, and each check is independent.
        if (name.equalsIgnoreCase("speed")) {
            this.targetSpeed = value;
        }
        if (name.equalsIgnoreCase("angularVelocity")) {
            this.angularSpeed = value;
        }
        if (name.equalsIgnoreCase("sweepAngle")) {
            this.sweepEnd = (int) value;
        }
        // The value -999 is ignored for this name and for several below. Setting maxAngle also
        // moves sweepEnd to the same angle.
        if (name.equalsIgnoreCase("maxAngle") && value != -999.0f) {
            this.hasMaxAngle = true;
            this.sweepEnd = this.maxAngle = (int) value;
        }
        if ((name.equalsIgnoreCase("reverseDirection") || name.equalsIgnoreCase("changeDirection")) && this.offset != null && this.path != null) {
            this.offset = this.path.reverseDirection();
        }
        if (name.equalsIgnoreCase("direction") && this.offset != null && this.path != null) {
            final int intValue = (int) value;
            // Values other than 1 or -1 are reported but still passed to the path.
            if (Math.abs(intValue) != 1) {
                GameError.reportError(switch1.name + " is setting direction of " + this.name + " as " + intValue + ". Can either be 1 or -1", 1);
            }
            this.path.setDirection(intValue);
        }
        // Any value other than -999 turns the flag on, and it needs an attached polygon.
        if (name.equalsIgnoreCase("ignoreEnemy") && value != -999.0f) {
            this.collisionPoly.ignoreEnemy = true;
        }

        if (name.equalsIgnoreCase("posX") && value != -999.0f) {
            // When the same switch also sets posY, the update is left to the posY event
            boolean updateValuesAtThisCall = true;
            for (int j = 0; j < switch1.getRules().length; j++) {
                if (switch1.getRules()[j].getName().equals("posY")) {
                    updateValuesAtThisCall = false;
                }
            }
            if (updateValuesAtThisCall) {
                this.savePreviousPosition();
            }
            // Writes only the stored initial position; the current position is left as it is.
            this.initialPosition.x = value;
            if (updateValuesAtThisCall) {
                this.moveChildrenByDelta();
                if (this.path != null) {
                    this.path.reset(this, -1);
                }
                if (this.collisionPoly != null) {
                    this.updateCollisionPoly();
                }
            }
        }
        if (name.equalsIgnoreCase("posY") && value != -999.0f) {
            this.savePreviousPosition();
            // The y value is negated when stored: 50 becomes -50.
            this.initialPosition.y = -value;
            this.moveChildrenByDelta();


            if (this.path != null) {
                this.path.reset(this, -1);
            }
            if (this.collisionPoly != null) {
                this.updateCollisionPoly();
            }
        }
        if (name.equalsIgnoreCase("playSound")) {
            // Zero stops the sound and cancels any pending restart; any other value starts it, or
            // starts the delay.
            if (value == 0.0f) {
                this.stopSound();
                this.soundPending = false;
            } else {
                this.startSound();
            }
        }

        // Needs a path; the children and collision polygon follow the path's new position.
        if (this.path != null && name.equalsIgnoreCase("changePos") && value != -999.0f) {
            this.savePreviousPosition();
            this.path.changePosition();
            this.moveChildrenByDelta();
            if (this.collisionPoly != null) {
                this.updateCollisionPoly();
            }
        }
    }

    @Override
    public void onSwitchMessageString(final Switch_v2 switch1, final String s, final String s2) {
        if (s.equals("followCamera")) {
            this.followCamera = s2.equals("true");
        } else {
            super.onSwitchMessageString(switch1, s, s2);
        }
    }

    @Override
    public void updatePositionRelativeToParent(float dx, float dy, float dAngle, final float relativeX, final float relativeY) {
        if (locked) {
            return;
        }
        if (ignoreX) {
            dx = 0;
        }
        if (ignoreY) {
            dy = 0;
        }
        savePreviousPosition();
        position.x += dx;
        position.y += dy;
        final float combineX = Utility.combineX(this.parent.position.x, this.parent.position.y, this.position.x, this.position.y, relativeX, relativeY);
        final float combineY = Utility.combineY(this.parent.position.x, this.parent.position.y, this.position.x, this.position.y, relativeX, relativeY);

        position.x = combineX;
        position.y = combineY;

        dx = this.position.x - this.lastX;
        dy = this.position.y - this.lastY;
        this.boundLeft += dx;
        this.boundRight += dx;
        this.boundTop += dy;
        this.boundBottom += dy;
        this.faceBoundLeft += dx;
        this.faceBoundRight += dx;
        this.faceBoundTop += dy;
        this.faceBoundBottom += dy;
        if (this.collisionPoly != null) {
            this.collisionPoly.moveWithMap(dx, dy);
        }
        if (this.ignoreRotation) {
            dAngle = 0.0f;
        }
        // The rotation change is added unless ignoreRotation is set, and riders are turned by that
        // same angle.
        this.positionZ += dAngle;
        if (this.collisionPoly != null) {
            this.collisionPoly.rotateAround(this.position, this.positionZ);
        }
        this.movePlatformPlayers(dx, dy, dAngle);
        this.moveChildrenByDelta();
        // The spatial grid entry is refreshed only when a map instance and a game object exist.
        if (PolygonMap.getInstance() != null && this.gameObject != null) {
            PolygonMap.getInstance().grid.updateEntity(this);
        }
    }



}
