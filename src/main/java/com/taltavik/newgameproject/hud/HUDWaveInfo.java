/*
 * Shows the wave number on a Spine skeleton and drives the wave banner's animation sequence. The
 * constructor caches each digit's attachment for three digit slots, setWaveNumber swaps those
 * attachments to spell a number, and onAnimationComplete chains each finished animation to the
 * next. The chain also reports to ScoreManager: the end of the number-up animation closes a wave,
 * and the end of WAVE_COMPLETE opens the next one and displays the profile's current wave plus
 * one.
 */
package com.taltavik.newgameproject.hud;

import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class HUDWaveInfo implements AnimationEventListener {
    public Point position;
    public boolean isReady;
    public SpineSkeleton skeleton;
    public Slot firstDigitSlot;
    public Slot secondDigitSlot;
    public Slot thirdDigitSlot;
    public DictionaryKeyValue<Integer, Attachment> firstDigitFrames;
    public DictionaryKeyValue<Integer, Attachment> secondDigitFrames;
    public DictionaryKeyValue<Integer, Attachment> thirdDigitFrames;
    public Timer waveTimer;
    public int elapsedSeconds;
    public boolean isActive = false;

    public HUDWaveInfo() {
        // The wave skeleton data must be cached before the SpineSkeleton below reads
        // BitmapCacher.waveSkeleton; passing this makes the object receive the animation
        // callbacks.
        BitmapCacher.loadHUDWaveInfo();
        SoundManager.loadIncrementingSound();
        skeleton = new SpineSkeleton(this, BitmapCacher.waveSkeleton);
        isReady = true;
        position = new Point();
        // Slots are looked up by the names "0", "1" and "2", and the first one always holds the
        // leading digit.
        firstDigitSlot = this.skeleton.skeleton.findSlot("0");
        secondDigitSlot = this.skeleton.skeleton.findSlot("1");
        thirdDigitSlot = this.skeleton.skeleton.findSlot("2");
        firstDigitFrames = new DictionaryKeyValue<>();
        secondDigitFrames = new DictionaryKeyValue<>();
        thirdDigitFrames = new DictionaryKeyValue<>();

        // initialize frames
        buildDigitFrames(firstDigitSlot, firstDigitFrames);
        buildDigitFrames(secondDigitSlot, secondDigitFrames);
        buildDigitFrames(thirdDigitSlot, thirdDigitFrames);
    }

    /**
     * Fills targetMap with keys 0 to 9, each mapped to this slot's attachment named by the same
     * digit as a string, so get(7) returns the slot's "7" attachment.
     */
    public final void buildDigitFrames(Slot slot, DictionaryKeyValue<Integer, Attachment> targetMap) {
        for (int i = 0; i < 10; i++) {
            Attachment att = skeleton.skeleton.getAttachment(slot.getData().getIndex(), i + "");
            targetMap.put(i, att);
        }
    }

    // set wave number into slots
    public final void setWaveNumber(int wave) {
        // Digits fill from the first slot, and unused slots are cleared with a null attachment: 7
        // uses only the first slot, while 42 puts 4 in the first slot and 2 in the second.
        if (wave < 10) {
            Attachment frame = firstDigitFrames.get(wave);
            firstDigitSlot.setAttachment(frame);
            secondDigitSlot.setAttachment(null);
            thirdDigitSlot.setAttachment(null);
        } else if (wave < 100) {
            int tens = wave / 10;
            int units = wave % 10;
            Attachment hundredsFrame = firstDigitFrames.get(tens);
            firstDigitSlot.setAttachment(hundredsFrame);

            Attachment tensFrame = secondDigitFrames.get(units);
            secondDigitSlot.setAttachment(tensFrame);
            thirdDigitSlot.setAttachment(null);
        } else {
            // For 305 this gives hundreds 3, remainder 5, tens 0, units 5; 1234 is capped and
            // shows 9, 9, 9.
            wave = wave > 999 ? 999 : wave; // cap at 999
            int hundreds = wave / 100;
            int remainder = wave % 100;
            int tens = remainder / 10;
            int units = remainder % 10;
            Attachment hundredsFrame = firstDigitFrames.get(hundreds);
            firstDigitSlot.setAttachment(hundredsFrame);

            Attachment tensFrame = secondDigitFrames.get(tens);
            secondDigitSlot.setAttachment(tensFrame);

            Attachment onesFrame = thirdDigitFrames.get(units);
            thirdDigitSlot.setAttachment(onesFrame);
        }
    }

    public void deallocate() {
        skeleton.dispose();
    }

    /**
     * waveTimer is not assigned in this class, so it must be set before this runs, including when
     * the number-up animation completes.
     */
    public final int getElapsedSeconds() {
        return (int) waveTimer.getElapsedSeconds();
    }

    @Override
    public void onAnimationComplete(int type) {
        // Text chain: start, play, fade out, idle start, then idle with count -1. Number chain:
        // down start, down, up start, up, idle start, then idle with count -1. Every other step
        // plays with count 1, and nothing follows either idle.
        if (type == Constants.HUD_WAVE_COUNT.WAVE_TEXT_START) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_TEXT_PLAY, 1);
        } else if (type == Constants.HUD_WAVE_COUNT.WAVE_TEXT_PLAY) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_TEXT_FADE_OUT, 1);
        } else if (type == Constants.HUD_WAVE_COUNT.WAVE_TEXT_FADE_OUT) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_TEXT_IDLE_START, 1);
        } else if (type == Constants.HUD_WAVE_COUNT.WAVE_TEXT_IDLE_START) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_TEXT_IDLE, -1);
        } else if (type == Constants.HUD_WAVE_COUNT.WAVE_NUMBER_DOWN_START) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_NUMBER_DOWN, 1);
        } else if (type == Constants.HUD_WAVE_COUNT.WAVE_NUMBER_DOWN) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_NUMBER_UP_START, 1);
        } else if (type == Constants.HUD_WAVE_COUNT.WAVE_NUMBER_UP_START) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_NUMBER_UP, 1);
        } else if (type == Constants.HUD_WAVE_COUNT.WAVE_NUMBER_UP) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_NUMBER_IDLE_START, 1);
            // Elapsed seconds are captured when the number-up animation ends, before the score
            // manager closes the wave.
            elapsedSeconds = getElapsedSeconds();
            ScoreManager.onWaveEnd();
        } else if (type == Constants.HUD_WAVE_COUNT.WAVE_NUMBER_IDLE_START) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_NUMBER_IDLE, -1);
        } else if (type == Constants.HUD_WAVE_COUNT.WAVE_COMPLETE) {
            // advanceWave sets WAVE_TEXT_START again, so this line and that call request the same
            // animation.
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_TEXT_START, 1);
            advanceWave();
            ScoreManager.onWaveStart();
        }

    }

    // Move to the next wave
    public final void advanceWave() {
        skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_TEXT_START, 1);
        // The profile is only read here, not changed: a current wave of 4 shows as 5.
        int currentWave = PlayerProfile.getCurrentWave();
        setWaveNumber(currentWave + 1);
    }

    @Override
    public void onAnimationEvent(int eventId, float v, String s) {
    }

    @Override
    public void onAnimationStateChange(int previousState, int nextState) {
    }
}
