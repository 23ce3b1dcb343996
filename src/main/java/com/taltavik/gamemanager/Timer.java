package com.taltavik.gamemanager;

/**
 * Frame-based timer at an assumed 60 ticks per second; durations are given in seconds and stored
 * as frames.
 */
public class Timer {
    public float elapsed;          //accumulated frames
    public float duration;          //frames
    public boolean running;
    public boolean paused;
    public boolean busy = false;

    public Timer (float  time) {
        setDuration( time );	//set timer and reset
    }

    public boolean advance (float time) {
        if( running && !paused ) {
            elapsed += time;
            // Fires only when elapsed is strictly greater than duration, then resets to 0, so
            // overshoot is dropped. e.g. duration 60 frames with steps of 1 fires on the 61st
            // step.
            if( elapsed>duration ) {
                resetElapsed(); //remove excess time we don't care for
                //all timers should roll over automatically
                //return true if time to do something
                return true;
            }
        }
        return false;
    }


    /**
     * Sets and clears busy with no work in between, so it has no effect.
     */
    public void pulse() {
        if (busy) return;
        busy = true;
        busy = false;
    }

    public boolean tickFrame() {
        return advance( 1.0f );
    }

    public final void setDuration (float duration) {
        final int ticksPerSecond = 60; // assuming 60 fps

        this.duration = duration*ticksPerSecond;	//frame rate specific
        resetElapsed();
    }

    public void setDurationSeconds (float seconds) {
        setDuration(seconds);
    }

    public float getDuration () { return duration; }
    public float getElapsedSeconds () { return elapsed/60; }
    public int   getElapsedFrames  () { return (int)elapsed; }
    public int   getElapsedWholeSeconds() { return (int)(elapsed/60); }

    public void start () {
        // -60 frames is a duration of -1 second; such a timer is never started.
        if ( duration==-60f) return;
        begin(false);
    }

    public void begin (boolean instantlyElapsed) {
        running = true;
        resetElapsed();
        if( instantlyElapsed ) {
            // Makes elapsed equal to the duration; advance still needs one more step past it to
            // fire.
            elapsed = (int)duration;
        }
    }

    public final void resetElapsed () {	elapsed = 0.0f;}

    public void stop	() {	running = false; resetElapsed(); }
    public void pause	() {	paused	= true; }
    public void resume	() {	paused = false; }

    public boolean isRunning	() {	return running; }
    public boolean isEnabled	() {	return isRunning(); }
    /** Per-frame check: advances one frame and reports whether the duration has passed. */
    public boolean hasTimedOut	() {	return tickFrame(); }
    public boolean isFinished	() {	return tickFrame(); }
    public float getDelay		() {	return getDuration(); }
    public int   getCount		() {	return getElapsedFrames(); }
    public void deallocate	() {	stop(); }
    public void release		() {	deallocate(); }
    public void dispose		() {	deallocate(); }
    public boolean update		() {	return tickFrame(); }
    public boolean hasFinished	() {	return tickFrame(); }
    public int   getTicks		() {	return getElapsedFrames(); }
    public void reset			() {	resetElapsed(); }
    public boolean isPaused		() {	return paused;	}

    public float getDurationSeconds() {
        return duration/60f; //frame rate specific
    }

    public static float framesToSeconds (float frames) {
        //must be float, for partial result
        return frames/60; //frame rate specific
    }

    public static float framesToSecondsInt (int frames) {
        //must be float, for partial result
        return frames/60f; //frame rate specific
    }

    public static float secondsToFrames(float sec){
        //must be float, for partial result
        return sec*60; //frame rate specific
    }
}
