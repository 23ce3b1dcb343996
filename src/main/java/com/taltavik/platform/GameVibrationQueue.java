/*
 * Keeps three reusable vibration slots, each with left and right motor speeds, a timer and a dead,
 * alive or sleeping state. enqueue either starts a dead slot and puts the others to sleep, or
 * clears every slot. updateEvents, called once per game tick by GameGDX.updateGame, advances every
 * timer. When one reports true, it resets that slot and wakes the sleeping slots with a recomputed
 * duration.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Timer;

public class GameVibrationQueue{


    /**
     * Three fixed slots, so at most three vibrations are held at once.
     */
    public VibrationEvent[] events = new VibrationEvent[3];

    public GameVibrationQueue(){
        for (int i = 0; i < events.length; i++) {
            events[i] = new VibrationEvent();
        }
    }

    /**
     * With sleepPreviousEvents true, the first dead slot starts the new vibration and every other
     * alive slot sleeps. If no slot is dead, the request is not stored and all alive slots sleep.
     * With false, every slot is reset to dead.
     */
    public void enqueue(float leftMotorSpeed, float rightMotorSpeed, int timeMillis,boolean sleepPreviousEvents){
        if(sleepPreviousEvents){
            int index = -1;
            for (int i = 0; i < events.length; i++) {
                if(events[i].start(leftMotorSpeed, rightMotorSpeed, timeMillis)){
                    index = i;//event to be left alive
                    break;
                }
            }

            for (int i = 0; i < events.length; i++) {
                if (i != index) {
                    events[i].sleep();
                }
            }
        }else{
            resetAll();
        }
    }

    public void updateEvents(){
        //Check for the Timer.
        for (int i = 0; i < events.length; i++) {
            // isExpired advances the slot's timer by one on each call, dead slots included. A true
            // result resets that slot and resumes every sleeping slot.
            if (events[i].isExpired()) {
                events[i].reset();
                for (int j = 0; j < events.length; j++) {
                    events[j].resumeFromSleep();
                }
            }
        }
    }

    public final void resetAll(){
        for (int i = 0; i < events.length; i++) {
            events[i].reset();
        }
    }

    public void setShader(PolygonSpriteBatch spriteBatch) {
    }
    /**
     * Shared counter across all queues; each new VibrationEvent takes the next id, starting at 1.
     */
    public static int nextEventId = 0;


    class VibrationEvent {
        public static final int STATE_DEAD = 1;
        public static final int STATE_ALIVE = 2;
        public static final int STATE_SLEEP = 3;
        public Timer timer;
        public float leftMotor,rightMotor;
        public int id,state;
        public VibrationEvent(){
            timer = new Timer(1);

            nextEventId++;
            id = nextEventId;
            state = STATE_DEAD;
        }

        /**
         * Only a dead slot accepts new speeds; its timer runs for timeMillis converted to seconds.
         */
        public boolean start(float leftMotor, float rightMotor, int timeMillis){
            if(state == STATE_DEAD){
                this.leftMotor = leftMotor;
                this.rightMotor = rightMotor;
                state = STATE_ALIVE;
                timer.setDuration((float) timeMillis/1000f);
                timer.start();
                return true;
            }
            return false;
        }

        public void sleep(){
            if(state == STATE_ALIVE){
                state = STATE_SLEEP;
            }
        }

        public boolean isExpired() {
            return timer.advance(1);
        }

        public boolean resumeFromSleep() {

            if (state==STATE_SLEEP){
                // Restarts the timer with a duration taken from getDuration() minus
                // getElapsedFrames(), scaled by 1000/60, and marks the slot alive. Slots in other
                // states are left untouched.
                int remainMillis = (int)((timer.getDuration()-timer.getElapsedFrames())/60f*1000);
                timer.setDuration((float) remainMillis/1000f);
                timer.start();
                state=STATE_ALIVE;
                return true;

            }
            return false;
        }

        @Override
        public String toString(){
            if(state== STATE_ALIVE)return "ALIVE: "+ timer.getElapsedFrames();
            if(state== STATE_DEAD)return "DEAD";
            if(state== STATE_SLEEP)return "SLEEP: "+ timer.getElapsedFrames();
            return state+"";
        }

        public void reset() {
            state=STATE_DEAD;
            leftMotor=0;
            rightMotor=0;
            timer.stop();
        }
    }
}
