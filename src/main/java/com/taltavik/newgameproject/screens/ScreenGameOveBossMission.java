/*
 * Shows the failure result for a boss mission: a dimming overlay, a stats panel that slides in,
 * stat rows that count up, and two buttons that either replay the current level or go home. reset
 * builds the buttons, font, row layout, labels and timers, and start needs those buttons, so it
 * must run after reset; start resets the slide positions and enters state 1. update then drives a
 * state machine: 1 fades the overlay to targetAlpha, 3 slides the panel in, 6 reveals stats with
 * the buttons shown, 4 slides the panel out and 2 fades back to state 6. Pressing a button starts
 * exitTimer, and when it ticks in update the game switches to nextScreen.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import java.io.IOException;

public class ScreenGameOveBossMission extends Screen {

    /**
     * centerX is derived from screenHeight and centerY from screenWidth; panelX slides toward
     * centerX, and the panel is drawn vertically centered on centerY.
     */
    public static float centerX = (GameManager.screenHeight / 2), centerY = GameManager.screenWidth / 2;
    public static float panelX; // Horizontal position of the result panel
    public static float scoreX; // Horizontal position of the stat rows

    // Background bitmap and target alpha value
    public static Bitmap backgroundBitmap;
    /**
     * Static, so a value set by one instance (start sets 190, handleEvent sets 255) is shared by
     * every instance.
     */
    public static int targetAlpha = 255;

    /**
     * Phase read by update: 1 fade in, 2 fade out, 3 slide in, 4 slide out, 6 reveal; any other
     * value makes update skip the state step.
     */
    public int state;
    public Timer delayTimer;
    public Timer revealTimer;
    public GameFont font;

    public String[] labels;
    public float[] rowY;
    public int score;
    public int nextScreen;
    public Timer exitTimer;
    public boolean exitRequested;
    public GUIObject leftButton;
    public GUIObject rightButton;
    public boolean disposingBossGameOver;
    public boolean loaded;

    // Values being counted up per frame
    public int accuracyValue, deathsValue, goldValue, cashValue, timeValue;

    public int tickCounter;
    /**
     * Index of the stat row now counting up; rows with a lower index show their target and higher
     * ones show 0, and a value of -1 is raised to 0 by update in state 6.
     */
    public int revealStep;
    public int alpha = 0;
    public Timer stepTimer;
    public Timer pauseTimer;
    /**
     * Id of the looping count-up sound, used to check whether it is still playing.
     */
    public long incrementingLoopId;
    public Timer soundTimer;


    protected ScreenGameOveBossMission() {
        super(0, null);
    }


    /**
     * Disposes the shared background and clears it, so a second call does nothing.
     */
    public static void releaseBackground() {
        if (backgroundBitmap != null) {
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;

    }

    @Override
    public void drawMap(PolygonSpriteBatch g) {
        PolygonMap.getInstance().drawAll(g);
    }

    @Override
    public void onKeyReleased(int key) {
        if (this.buttonSelector != null) {

            this.buttonSelector.handleNavigation(key);
            // The confirm key becomes a pointer release at the selected button's center; the
            // center goes into the y and type slots, which are the ones onPointerReleased
            // hit-tests with.
            if (key == MenuLootCrateButtonManager.CONFIRM_KEY) {
                if (this.buttonSelector.getSelectedButton() != null) {
                    onPointerReleased(0, (int) this.buttonSelector.getSelectedButton().getCenterX(), (int) this.buttonSelector.getSelectedButton().getCenterY());
                }
            }
        }
    }

    @Override
    public void onKeyPressed(int key) {
        if (this.buttonSelector != null) {
            this.buttonSelector.handleKeyAction(key);
            // Same mapping for a press, so confirming runs the button's action in
            // onPointerPressed.
            if (key == MenuLootCrateButtonManager.CONFIRM_KEY) {
                if (this.buttonSelector.getSelectedButton() != null) {
                    onPointerPressed(0, (int) this.buttonSelector.getSelectedButton().getCenterX(), (int) this.buttonSelector.getSelectedButton().getCenterY());
                }
            }
        }
    }

    @Override
    public void onPointerReleased(int x, int y, int type) {
        // Hit tests use the y and type arguments as the coordinate pair; a hit advances the button
        // frame and plays sound 157.
        if (leftButton.isHit(y, type)) {
            leftButton.advanceFrame();
            SoundManager.playSound(157, false);
        } else if (rightButton.isHit(y, type)) {
            rightButton.advanceFrame();
            SoundManager.playSound(157, false);
        }

    }

    @Override
    public void handleEvent(int event) {
        targetAlpha = 255;
        exitRequested = true;
    }

    @Override
    public void release() {
        // Guards against re-entry while releasing; the flag is reset after super.release so a
        // later release can run.
        if (disposingBossGameOver) {
            return;
        }
        disposingBossGameOver = true;
        if (this.delayTimer != null) delayTimer.pulse();
        delayTimer = null;
        if (this.revealTimer != null) revealTimer.pulse();
        revealTimer = null;
        if (soundTimer != null) soundTimer.pulse();
        soundTimer = null;
        if (this.stepTimer != null) stepTimer.pulse();
        stepTimer = null;

        // Buttons and font are cleared as well, so reset must run again before start or update use
        // this screen.
        if (this.leftButton != null) leftButton.disposeFields();
        leftButton = null;
        if (this.rightButton != null) rightButton.disposeFields();
        rightButton = null;
        if (exitTimer != null) exitTimer.pulse();
        exitTimer = null;
        if (font != null) font.dispose();
        font = null;
        if(pauseTimer != null)pauseTimer.pulse();
        pauseTimer = null;
        super.release();
        disposingBossGameOver = false;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocateFields(this, null, false);
    }

    @Override
    public void start() {
        InputToGameMapper.setEnabled(true);
        // The elapsed time is captured once here and becomes the target of the TIME LAPSED row.
        score = ScoreManager.getElapsedTime();

        SoundManager.stopAll();
        MusicManager.queueFadeOutDefault();
        SoundManager.playSound(151, false);
        // Buttons stay inactive until slideIn brings the panel to rest.
        leftButton.active = rightButton.active = false;

        // Initial slide positions
        centerX = GameManager.screenHeight / 2;
        // The panel starts at twice screenHeight, beyond centerX, and the rows trail it by one and
        // a half row widths.
        panelX = GameManager.screenHeight * 2f;
        scoreX = panelX - (BitmapCacher.rowBackground.getWidth() * 1.5f);

        // Reset the fade
        alpha = 0;

        state = 1; // Fade in
        // The first fade stops at 190, leaving the scene partly visible under the panel.
        targetAlpha = 190;
        if(PlayerProfile.getCount() <= 0) {
            PlayerProfile.resetCount();
        }

        buttonSelector = new ButtonSelector();
        buttonSelector.addGUIObject(leftButton);
        buttonSelector.addGUIObject(rightButton);
        // The cast requires leftButton to be a SelectableButton; preselecting it lets keyboard
        // confirm work without moving first.
        buttonSelector.forceSelect((SelectableButton) leftButton);
    }

    @Override
    public void reset() {
        loaded = false;

        leftButton = GUIObject.createFromBitmaps(
                222,
                (int) (GameManager.screenHeight * 0.1f),
                (int) (GameManager.screenWidth * 0.9f),
                new Bitmap[]{
                        BitmapCacher.leftButtonNormal,
                        BitmapCacher.leftButtonPressed
                }
        );

        rightButton = GUIObject.createFromBitmaps(
                2223,
                (int) (GameManager.screenHeight * 0.9f),
                (int) (GameManager.screenWidth * 0.9f),
                new Bitmap[]{
                        BitmapCacher.rightButtonNormal,
                        BitmapCacher.rightButtonPressed
                }
        );

        // The font is loaded only once; if loading throws, the trace is printed and font stays
        // null.
        try {
            if (font == null) {
                font = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        rowY = new float[5];

        // Rows are laid out from the panel height. With a panel 800 high and screenWidth 1080,
        // spacing is 100, and the first row sits 2.5 spacings below the panel top at 540 - 400 +
        // 250 = 390. Later rows follow every 106 (spacing plus 6): 496, 602, 708, 814.
        float spacing = BitmapCacher.panelBitmap.getHeight() / 8;

        // Start at approx 1/3 down the panel
        rowY[0] = (GameManager.screenWidth / 2) - (BitmapCacher.panelBitmap.getHeight() / 2) + (spacing * 2.5f);

        // Each following row sits one spacing further down
        for (int i = 1; i < rowY.length; i++) {
            rowY[i] = rowY[i - 1] + spacing + 6f	;
        }

        // Row labels
        labels = new String[5];
        labels[0] = ("ACCURACY");
        labels[1] = ("DEATHS");
        labels[2] = ("TIME LAPSED");
        labels[3] = ("CASH EARNED");
        // In a promo build labels[4] stays null; render skips that row, so it is never drawn.
        if (!Game.isPromoBuild) {
            labels[4] = ("GOLD EARNED");
        }

        // Timers
        delayTimer = new Timer(1.0f);
        revealTimer = new Timer(50000.0f);
        pauseTimer = new Timer(2.0f);
        exitTimer = new Timer(1.0f);
        soundTimer = new Timer(1.0f);
        stepTimer = new Timer(1.0f);
    }

    @Override
    public void update() {

        if (this.buttonSelector != null) {
            this.buttonSelector.update();
        }
        // exitTimer is created in reset and started when a button is chosen; its tick moves to
        // nextScreen.
        if (exitTimer.tickFrame()) {
            // Stopping first keeps the switch from repeating; nextScreen is then set to -999, and
            // the return skips ScoreManager.update for this frame.
            exitTimer.stop();
            Game.transitionToView(nextScreen);
            nextScreen = -999;
            return;
        } else {

            CollisionManager.checkCollisions();

            switch (state) {
                case 1:
                    fadeIn();
                    break;
                case 2:
                    fadeOut();
                    break;
                case 3:
                    slideIn();
                    break;
                case 4:
                    slideOut();
                    break;
                case 6:
                    // A reveal step of -1 is moved to 0 so the first row starts counting.
                    if (revealStep == -1) {
                        revealStep += 1;
                    }
                    if (revealTimer.tickFrame()) {

                        state = 4;
                        SoundManager.playSound(369, false);
                    }
                    // Stats keep counting only while revealTimer is not running; when it ticks,
                    // the panel starts sliding out.
                    if (!revealTimer.isRunning()) {
                        revealScores();
                    }
                    break;
                default:
            }
        }
        ScoreManager.update();
    }

    /**
     * Moves the overlay alpha toward the target alpha
     */
    public final void fadeTowardTarget() {
        // Moves 3 per update, so going from 0 to 190 takes 64 updates; fadeIn tests for exact
        // equality, so the move has to land on the target.
        alpha = (int) Utility.moveTowards(alpha, targetAlpha, 3);
    }

    public final void fadeIn() {
        fadeTowardTarget();
        if (alpha == targetAlpha) {
            // delayTimer holds the panel off screen for one second; soundTimer is created in
            // reset.
            delayTimer.start();

            MusicManager.queueFadeOutDefault();
            state = 3; // Next state: slide-in panel
            soundTimer.start();
        }
    }

    /**
     * Fades the overlay back to transparent
     */
    public final void fadeOut() {
        alpha = (int) Utility.moveTowards(alpha, 0, 3);
        // When the overlay is fully clear, the screen returns to the reveal state.
        if (alpha == 0) {
            state = 6;
        }
    }

    public final void slideIn() {
        // While delayTimer runs the panel waits; its tick stops the timer, so the slide begins on
        // the following update.
        if (!delayTimer.isRunning()) {
            // scoreX uses panelX from before this update's step, so the rows lag the panel by one
            // frame.
            scoreX = (panelX - (BitmapCacher.rowBackground.getWidth() * 1.5f)); // Rows follow the panel
            // Each update covers 10% of the remaining gap. With screenHeight 1920 the panel goes
            // 3840, 3552, 3292.8 toward 960, and once it is within 0.3 the buttons activate and
            // state 6 begins.
            float nextX = Utility.lerp(panelX, centerX, 0.1f);
            panelX = nextX;

            if (Math.abs(panelX - centerX) < 0.3f) {
                leftButton.active = rightButton.active = true;
                state = 6;
            }
        } else if (delayTimer.tickFrame()) {
            delayTimer.stop();
        }

        // soundTimer runs alongside the slide and plays sound 370 once, after it fires.
        if (soundTimer.tickFrame()) {
            soundTimer.stop();
            SoundManager.playSound(370, false);
        }

    }

    public final void slideOut() {
        scoreX = (panelX - (BitmapCacher.rowBackground.getWidth() * 1.5f)); // Rows follow the panel
        // Slides toward 1.3 times screenHeight at 8% of the gap per update, then switches to the
        // fade-out state.
        float nextX = Utility.lerp(panelX, GameManager.screenHeight * 1.3f, 0.08f);
        panelX = nextX;
        if (Math.abs(panelX - (GameManager.screenHeight * 1.3f)) < 0.3f) {
            state = 2;
        }
    }

    public final void revealScores() {
        tickCounter++;
        // Only every third call does any work, slowing the count.
        if (tickCounter % 3 != 0) {
            return; // slow down reveal speed
        }
        accuracyValue = animateValue(0, (int) ScoreManager.accuracy.getAccuracy(), accuracyValue);
        deathsValue = animateValue(1, ScoreManager.getDeaths(), deathsValue);
        timeValue = animateValue(2, score, timeValue);
        // Cash and gold have a target of 0, so their rows finish on their first turn.
        cashValue = animateValue(3, 0, cashValue);
        goldValue = animateValue(4, 0, goldValue);
    }

    public void drawText(PolygonSpriteBatch g, String text, float x, float y, GameFont font, float scale) {
        // Centers the text on x and y by subtracting half its scaled width and half its scaled
        // line height; it is drawn in opaque white.
        font.drawTextScaled(text, g, x - font.measureWidth(text) / 2 * scale, y - font.getLineHeight() * scale / 2.0F, 255, 255, 255, 255, scale);

    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // Draw background fade layer
        Bitmap.drawRect(g, 0, 0, GameManager.screenHeight, GameManager.screenWidth, 0, 0, 0, alpha);

        // Draw right-side panel
        Bitmap.drawBitmapAt(g, BitmapCacher.panelBitmap,
                panelX - BitmapCacher.panelBitmap.getWidth() / 2,
                centerY - BitmapCacher.panelBitmap.getHeight() / 2);

        // Level Name
        drawText(g, LevelInfo.currentLevel.name, panelX, (GameManager.screenWidth / 2) - BitmapCacher.panelBitmap.getHeight() * 0.42f, font, 1.7f);

        // Failure title
        drawText(g, "Failed".toUpperCase(), panelX, (GameManager.screenWidth / 2) - BitmapCacher.panelBitmap.getHeight() * 0.32f, font, 1.4f);


        // Draw rows + labels
        for (int i = 0; i < rowY.length; i++) {
            // In a promo build the last row is skipped, matching its null label.
            if (Game.isPromoBuild == true && i == rowY.length - 1) continue;
            Bitmap.drawBitmapAt(g, BitmapCacher.rowBackground, scoreX, rowY[i]);
            font.drawStringScaled(g, labels[i],
                    scoreX + BitmapCacher.rowBackground.getWidth() * 0.07f,
                    rowY[i] + BitmapCacher.rowBackground.getHeight() / 2 - font.getLineHeight() / 2 * 0.7f, 0.7f);

        }

        // Values share one column half a panel width right of the rows' left edge, drawn at 1.2
        // scale and centered on each row.
        float valueX = scoreX + (BitmapCacher.panelBitmap.getWidth() * 0.5f);
        font.drawStringScaled(g, "" + accuracyValue, valueX,
                rowY[0] + BitmapCacher.rowBackground.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawStringScaled(g, "" + deathsValue, valueX,
                rowY[1] + BitmapCacher.rowBackground.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawStringScaled(g, "" + Time.format(timeValue), valueX,
                rowY[2] + BitmapCacher.rowBackground.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawStringScaled(g, "" + cashValue, valueX,
                rowY[3] + BitmapCacher.rowBackground.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        if (Game.isPromoBuild == false) {
            font.drawStringScaled(g, goldValue + " " + GameFont.separator, valueX,
                    rowY[4] + BitmapCacher.rowBackground.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        }
        // Buttons and Selector
        if (state == 6) {
            // Buttons and the selector are drawn only in the reveal state.
            leftButton.render(g);
            rightButton.render(g);
            if (this.buttonSelector != null) this.buttonSelector.render(g);

        }

    }

    @Override
    public void onPointerPressed(int x, int y, int type) {
        if (leftButton.isHit(y, type)) {
            leftButton.advanceFrame();

            // Left replays: nextScreen is the gameplay view, and the current level is selected
            // again by its own index.
            nextScreen = Constants.GAMEPLAY_VIEW;
            exitTimer.start();
            LevelInfo.selectLevelById(LevelInfo.currentLevel.getLevelIndex());
        } else if (rightButton.isHit(y, type)) {
            rightButton.advanceFrame();
            nextScreen = StackOfViewsEntered.HOME_VIEW;
            exitTimer.start();
        }

        // Any button left on frame 1 after this press is advanced once more.
        if (leftButton.frameIndex == 1) {
            leftButton.advanceFrame();
        }
        if (rightButton.frameIndex == 1) {
            rightButton.advanceFrame();
        }
    }

    public final int animateValue(int stepIndex, int targetValue, int currentValue) {
        // While stepTimer runs, each call ticks it and keeps the current value, pausing between
        // rows; all five calls of a reveal pass tick it.
        if (stepTimer.isRunning()) {
            if (stepTimer.tickFrame()) {
                stepTimer.stop();
            }
            return currentValue;
        }

        if (stepIndex == revealStep) {
            // The row in progress closes 80% of the gap per turn, rounded up so it keeps rising: a
            // target of 75 goes 0, 60, 72, 75.
            int newValue = (int) Math.ceil(Utility.lerp(currentValue, targetValue, 0.8f));
            if (newValue >= targetValue) {
                if (stepIndex == 6 && !revealTimer.isRunning() && state == 6) {
                    revealTimer.start();
                }
                // Finishing a row moves to the next one, replaces the looping sound with a single
                // 368, and starts the pause before the next row.
                revealStep++;
                SoundManager.stopSound(367);
                SoundManager.playSound(368, false);
                stepTimer.start();
                return targetValue;
            } else {
                // The looping count sound is restarted only if the stored id is no longer playing.
                if (!SoundManager.isSoundPlaying(367, incrementingLoopId)) {
                    incrementingLoopId = SoundManager.playSound(367, true);
                }
                return newValue;
            }
        } else if (stepIndex > revealStep) {
            return 0;
        }

        return targetValue;
    }


    @Override
    public void onCommand(int arg, int status, String extraData[]) {

    }

    @Override
    public void onPointerMoved(int x, int y) {
        // Pointer movement lets the selector drop its keyboard selection through
        // deselectIfExpired.
        if (this.buttonSelector != null) {
            this.buttonSelector.deselectIfExpired(x, y);
        }
    }

    @Override
    public void onPointerDragged(int x, int y, int type) {

    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
