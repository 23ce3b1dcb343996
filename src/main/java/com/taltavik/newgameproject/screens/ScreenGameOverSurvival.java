/*
 * Shows the end-of-run results panel for wave-based modes and then leaves it for gameplay or the
 * home view. pause builds the buttons, row layout, labels and timers, and start, which
 * dereferences those buttons, must run after it. start records the best wave, unlocks achievements
 * and credits the wave reward. update then drives a state machine: the screen darkens, the panel
 * slides in, and the eight result counters count up one after another. Pointer, key and command
 * input all end in onPointerReleased, which sets pendingAction and starts exitTimer; update makes
 * the view transition when that timer fires.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.InGameRankCalculater;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;

public class ScreenGameOverSurvival extends Screen {
    public GUIObject continueButton, quitButton, rewardButton;
    /**
     * centerX is the horizontal target the panel slides to and is reset in start; centerY is the
     * panel's vertical centre in render.
     */
    public static float centerX = GameManager.screenHeight / 2, centerY = GameManager.screenWidth / 2, panelX, labelX;

    public String[] labels;
    public float[] rowY;
    public GameFont font;
    public boolean disposingSurvivalGameOver;
    /**
     * Shared by every instance because it is static; start lowers it to 190 and handleEvent raises
     * it back to 255.
     */
    public static int fadeLimit = 255;
    public int fadeAlpha;
    /**
     * Static, so it outlives the screen until releaseResources; while it is non-null,
     * updateRewardCounters leaves the reward button inactive.
     */
    public static Bitmap screenshot;
    public int wavesReached, accuracy, enemiesKilled, bossesKilled, deaths, moneyEarned, goldReward, rank, bestRank, bestWave;
    public boolean reset, hasPlayed;
    public Timer slideTimer, timeoutTimer, tickTimer, delayTimer, exitTimer, soundTimer;
    /**
     * state values: 1 fade in, 3 slide in, 6 results and counting, 4 slide away, 2 fade out.
     * rewardStage is the index of the counter now counting; earlier counters show their targets.
     */
    public int state, rewardStage, frameCounter;
    public int currentRank;
    /**
     * View id handed to Game.transitionToView when exitTimer fires; set to -999 once used.
     */
    public int pendingAction;
    /**
     * Handle from the looping count-up sound, so tickReward can ask whether that exact loop is
     * still playing.
     */
    public long soundHandle;
    public static Point rewardsPosition;


    /**
     * Buttons, labels and timers are not created here but in pause.
     */
    protected ScreenGameOverSurvival() {
        super(0, null);
    }

    /**
     * Draws a side panel listing the reward for every fifth wave. It is static and stores its
     * cursor in the static rewardsPosition, which is re-created on every call.
     */
    public static void drawRewards(PolygonSpriteBatch g, GameFont font, Bitmap fade) {

        rewardsPosition = new Point(GameManager.screenHeight * 0.80f, GameManager.screenWidth * 0.1f);
        Bitmap.drawBitmapTransform(g, fade, rewardsPosition.x, rewardsPosition.y, 0, 0, 0, 0.35f, 0.85f);
        //draw reward title
        rewardsPosition.y += GameManager.screenWidth * 0.05f;
        double rewardTitleXOffset = fade.getWidth() * 0.35;//width chunk  * scale factor
        // Centres the title over the panel as drawn, which is 0.35 times the bitmap's width.
        font.drawText("Rewards", g, (int) ((rewardsPosition.x + rewardTitleXOffset / 2) - (font.measureWidth("Rewards") / 2)), rewardsPosition.y + GameManager.screenWidth * 0.05f);
        rewardsPosition.y += GameManager.screenWidth * 0.16f;
        // c runs from 1 to 12, so the rows show waves 5, 10, … 60.
        for (int c = 1; c < 13; c++) {
            rewardsPosition.x = GameManager.screenHeight * 0.82f;
            int currentWave = c * 5;
            font.drawText("WAVE " + currentWave, g, rewardsPosition.x, rewardsPosition.y);
            // Columns are spaced in multiples of the font's line height, so the layout scales with
            // the font.
            rewardsPosition.x += (font.getLineHeight() * 7);
            font.drawTextColor("->", g, (int) rewardsPosition.x, (int) rewardsPosition.y, 255, 255, 0, 255);
            rewardsPosition.x += (font.getLineHeight() * 2);
            font.drawText("" + InGameRankCalculater.getReward(currentWave), g, rewardsPosition.x, rewardsPosition.y);
            rewardsPosition.x += (font.getLineHeight() * 2);
            font.drawText(GameFont.separator, g, rewardsPosition.x, rewardsPosition.y);
            // Each row moves down two line heights; x is reset at the top of the next pass.
            rewardsPosition.y += font.getLineHeight() * 2.0f;
        }
    }

    /**
     * Frees the static screenshot and reward cursor, which release does not touch.
     */
    public void releaseResources() {
        if (screenshot != null) screenshot.dispose();
        screenshot = null;
        if (rewardsPosition != null) rewardsPosition.dispose();
        rewardsPosition = null;
    }


    @Override
    public void handleEvent(int eventID) {
        // Any event id has the same effect: the fade target goes back to full opacity and reset is
        // set.
        fadeLimit = 255;
        reset = true;
    }

    @Override
    public void onCommandValue(int command) {

        // Navigation goes to the selector first; a confirm command then acts as a pointer release
        // at the selected button's centre, which triggers its action.
        if (buttonSelector != null) {
            buttonSelector.handleNavigation(command);
            if (command == MenuLootCrateButtonManager.CONFIRM_KEY) {
                if (buttonSelector.getSelectedButton() != null) {
                    onPointerReleased(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
                }
            }
        }
    }

    @Override
    public void onPointerPressed(int key, int xPressed, int yPressed) {
        // A press only shows the pressed frame and plays a sound; the action waits for the
        // release. The early returns mean one press affects at most one button.
        if (continueButton.isHit(xPressed, yPressed)) {
            continueButton.advanceFrame();
            SoundManager.playSound(157, false);
            return;
        }
        if (quitButton.isHit(xPressed, yPressed)) {
            quitButton.advanceFrame();
            SoundManager.playSound(157, false);
            return;
        }
        // Ignored while the no-internet warning is up. The screen is captured before the frame
        // changes, and a failed capture is only printed.
        if (rewardButton.isHit(xPressed, yPressed) && !Game.isNoInternetWarning) {
            try {
                screenshot = Bitmap.captureScreen();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            rewardButton.advanceFrame();
            SoundManager.playSound(157, false);
        }

    }

    @Override
    public void onPointerDragged(int key, int x, int y) {
    }

    @Override
    public void onPointerReleased(int key, int x, int y) {
        // Continue and quit do not switch views at once. They set pendingAction and start
        // exitTimer, and update makes the transition.
        if (continueButton.isHit(x, y)) {
            continueButton.advanceFrame();
            pendingAction = Constants.GAMEPLAY_VIEW;
            exitTimer.start();
            // Reselects the current mode by its own name, so continuing replays the same mode.
            LevelInfo.selectGameModeByName(LevelInfo.currentGameMode.name);

        } else if (quitButton.isHit(x, y)) {
            quitButton.advanceFrame();
            pendingAction = StackOfViewsEntered.HOME_VIEW;
            exitTimer.start();
        }
        // Any button still on its pressed frame is advanced again, including after a release that
        // hit nothing.
        if (continueButton.frameIndex == 1) continueButton.advanceFrame();
        if (quitButton.frameIndex == 1) quitButton.advanceFrame();
        if (rewardButton.frameIndex == 1) rewardButton.advanceFrame();
    }

    @Override
    public void onUserSelection(int command, int dialogID, String[] options) {
    }

    @Override
    public void onKeyPressed(int key) {
        // Mirrors onCommandValue, but confirm simulates a press rather than a release.
        if (buttonSelector != null) {
            buttonSelector.handleKeyAction(key);
            if (key == MenuLootCrateButtonManager.CONFIRM_KEY) {
                if (buttonSelector.getSelectedButton() != null) {
                    onPointerPressed(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
                }
            }
        }
    }

    @Override
    public void onTextInput(String text) {
    }

    @Override
    public void deallocate() {
        // Field cleanup is left to the shared Deallocator.
        Deallocator.deallocateFields(this, null, false);
    }

    @Override
    public void reset() {
    }

    @Override
    public void start() {
        // Switches input to GUI mode and silences gameplay audio before the results sound plays.
        InputToGameMapper.setGUIMode(true);
        SoundManager.stopAll();
        MusicManager.queueFadeOutDefault();
        SoundManager.playSound(151, false);
        // Both buttons stay inactive, and unclickable by isHit, until updateSlideIn finishes.
        quitButton.active = continueButton.active = false;
        centerX = GameManager.screenHeight / 2;
        // The panel starts at twice screenHeight, past the right edge, and labelX trails it by 1.5
        // row widths.
        panelX = GameManager.screenHeight * 2.0f;
        labelX = panelX - BitmapCacher.resultRow.getWidth() * 1.5f;
        fadeAlpha = 0;
        state = 1;
        fadeLimit = 190;
        // The wave value plus one is the wave count used throughout; the rank shown after counting
        // comes from it.
        currentRank = InGameRankCalculater.getRank(PlayerProfile.getCurrentWave() + 1);
        if (ViewSurvival.SURVIVAL_MODE == LevelInfo.currentGameMode.modeId) {
            // The best wave is stored as text. For example, with "12" stored and a count of 15, 12
            // < 15, so "15" is stored and submitted to the leaderboard.
            int previousBestWaveReached = Integer.parseInt(Storage.getString("BestWave", "0"));
            int currentWaveCount = PlayerProfile.getCurrentWave() + 1;

            if (previousBestWaveReached < currentWaveCount) {
                PlayerProfile.bestWave = PlayerProfile.getCurrentWave() + 1;
                Storage.putString("BestWave", "" + (PlayerProfile.getCurrentWave() + 1));
                Game.submitLongScore(Constants.BEST_WAVE_LEADERBOARD_ID, PlayerProfile.bestWave);
            }
            // Read back from storage, so the panel shows the stored value whether or not this run
            // beat it.
            bestWave = Integer.parseInt(Storage.getString("BestWave", "0"));
        } else if (1004 == LevelInfo.currentGameMode.modeId) {
            int previousBestWaveReached = Integer.parseInt(Storage.getString("BestWave_Mercenary", "0"));
            int currentWaveCount = PlayerProfile.getCurrentWave() + 1;

            if (previousBestWaveReached < currentWaveCount) {
                PlayerProfile.bestWaveMercenary = PlayerProfile.getCurrentWave() + 1;
                Storage.putString("BestWave_Mercenary", "" + (PlayerProfile.getCurrentWave() + 1));
                Game.submitLongScore(Constants.BEST_WAVE_MERCENARY_LEADERBOARD_ID, PlayerProfile.bestWaveMercenary);
            }
            bestWave = Integer.parseInt(Storage.getString("BestWave_Mercenary", "0"));
        }
        // For any other mode, bestWave keeps whatever the field already held.
        bestRank = InGameRankCalculater.getRank(bestWave);

        // The else-if chain unlocks only the highest threshold reached per call; a count of 55
        // unlocks only the ≥50 achievement.
        if (PlayerProfile.getCurrentWave() + 1 >= 100) {
            Game.unlockAchievement("CgkI24a4iNEJEAIQJA");

        } else if (PlayerProfile.getCurrentWave() + 1 >= 50) {
            Game.unlockAchievement("CgkI24a4iNEJEAIQIw");

        } else if (PlayerProfile.getCurrentWave() + 1 >= 30) {
            Game.unlockAchievement("CgkI24a4iNEJEAIQIg");

        } else if (PlayerProfile.getCurrentWave() + 1 >= 20) {
            Game.unlockAchievement("CgkI24a4iNEJEAIQIQ");
        } else if (PlayerProfile.getCurrentWave() + 1 >= 10) {
            Game.unlockAchievement("CgkI24a4iNEJEAIQIA");
        }

        // The credited amount uses the wave value without the +1. It matches the GOLD REWARD
        // counter's target in updateRewardCounters; promo builds pass 1 instead of 0 as the second
        // argument.
        if (Game.isPromoBuild) {
            PlayerWallet.addCurrency((float) InGameRankCalculater.getReward(PlayerProfile.getCurrentWave()), 1);
        } else {
            PlayerWallet.addCurrency((float) InGameRankCalculater.getReward(PlayerProfile.getCurrentWave()), 0);
        }


        // A new selector is built on each start with only continue and quit, so the reward button
        // is not keyboard-selectable; continue starts selected.
        buttonSelector = new ButtonSelector();
        buttonSelector.addGUIObject(continueButton);
        buttonSelector.addGUIObject(quitButton);
        buttonSelector.forceSelect((SelectableButton) continueButton);
    }

    @Override
    public void pause() {
        // Rebuilds every widget, so any earlier buttons and timers are replaced.
        hasPlayed = false;
        continueButton = GUIObject.createFromBitmaps(222, (int) (GameManager.screenHeight * 0.10f), (int) (GameManager.screenWidth * 0.90f), new Bitmap[]{BitmapCacher.continueButtonIdle, BitmapCacher.continueButtonPressed});
        quitButton = GUIObject.createFromBitmaps(2223, (int) (GameManager.screenHeight * 0.90f), (int) (GameManager.screenWidth * 0.90f), new Bitmap[]{BitmapCacher.quitButtonIdle, BitmapCacher.quitButtonPressed});
        if (font == null) font = Game.secondaryFont;

        // The reward button sits above continue, 1.3 button heights higher.
        rewardButton = GUIObject.createFromBitmaps(222, (int) continueButton.getPosX(), (int) (continueButton.getPosY() - continueButton.height * 1.3f), new Bitmap[]{BitmapCacher.rewardButtonIdle, BitmapCacher.rewardButtonPressed});
        rewardButton.active = false;
        rowY = new float[7];
        // Rows are spaced from the panel height. For a 600-pixel panel: gap 40, first row at
        // mid-screen − 300 + 180, and each later row 48 lower.
        float rowGap = BitmapCacher.resultPanel.getHeight() / 15;
        rowY[0] = GameManager.screenWidth / 2 - BitmapCacher.resultPanel.getHeight() / 2 + 4.5f * rowGap;
        for (int c = 1; c < rowY.length; c++) {
            rowY[c] = rowY[c - 1] + rowGap + 8;
        }
        labels = new String[7];
        labels[0] = "NO. OF WAVES";
        labels[1] = "ACCURACY";
        labels[2] = "ENEMIES KILLED";
        labels[3] = "BOSSES KILLED";
        labels[4] = "DEATHS";
        labels[5] = "MONEY EARNED";
        if (!Game.isPromoBuild) {
            labels[6] = "GOLD REWARD";
        } else {
            labels[6] = "REWARD";
        }
        // These timers are only created here, so update and the state handlers need pause to have
        // run.
        slideTimer = new Timer(1);
        timeoutTimer = new Timer(50000);
        delayTimer = new Timer(2);
        soundTimer = new Timer(1);
        tickTimer = new Timer(1);
        exitTimer = new Timer(1);
        // The reward button stays off in promo builds and under the no-internet warning;
        // updateRewardCounters can switch it on later.
        if (Game.isPromoBuild) rewardButton.active = false;

        if (Game.isNoInternetWarning) rewardButton.active = false;
    }

    public final void updateFade() {
        // Moves fadeAlpha toward the current fadeLimit in steps of 3; it is kept as an int.
        fadeAlpha = (int) Utility.moveTowards(fadeAlpha, fadeLimit, 3f);
    }

    public final void updateFadeIn() {
        updateFade();
        // An exact match is needed, so the slide-in only starts once the fade reaches fadeLimit.
        if (fadeAlpha == fadeLimit) {
            slideTimer.start();
            MusicManager.queueFadeOutDefault();
            state = 3;
            soundTimer.start();
        }
    }

    public final void updateFadeOut() {
        fadeAlpha = (int) Utility.moveTowards(fadeAlpha, 0f, 3f);
        if (fadeAlpha == 0) state = 6;
    }

    public final void updateSlideIn() {
        // While slideTimer runs the panel holds still. After that it eases toward centerX, and
        // labelX is recomputed first, so it lags one frame behind panelX.
        if (!slideTimer.isRunning()) {
            labelX = panelX - BitmapCacher.resultRow.getWidth() * 1.5f;
            // Each frame covers a tenth of the remaining distance, so the 0.3-pixel threshold ends
            // the slide instead of waiting for an exact match.
            panelX = Utility.lerp(panelX, centerX, 0.10f);
            if (Math.abs(panelX - centerX) < 0.3f) {
                quitButton.active = continueButton.active = true;
                state = 6;
            }
        } else {
            if (slideTimer.tickFrame()) slideTimer.stop();
        }
        // soundTimer was started with the slide, and the slide sound plays once when it fires.
        if (soundTimer.tickFrame()) {
            soundTimer.stop();
            SoundManager.playSound(370, false);
        }
    }

    /**
     * Eases the panel out to 1.3 times screenHeight, then hands over to the fade out.
     */
    public final void updateSlideAway() {
        labelX = panelX - BitmapCacher.resultRow.getWidth() * 1.5f;
        panelX = Utility.lerp(panelX, GameManager.screenHeight * 1.3f, 0.08f);

        if (Math.abs(panelX - GameManager.screenHeight * 1.3f) < 0.3f) {
            state = 2;
        }
    }

    /**
     * Advances one result counter and returns its new displayed value. Only the counter whose
     * stage equals rewardStage moves, so they count strictly in order.
     */
    public final int tickReward(int currentRewardStage, int target, int currentVal) {
        // While the pause between counters runs, every counter keeps its value. Each call in a
        // pass ticks the timer, so one pass can tick it several times.
        if (tickTimer.isRunning()) {
            if (tickTimer.tickFrame()) {
                tickTimer.stop();
            }
            return currentVal;
        }
        if (currentRewardStage == rewardStage) {
            int newVal = (int) Math.ceil(Utility.lerp(currentVal, target, 0.8f));
            // On reaching the target, the value is clamped to the target, the looping tick sound
            // gives way to the finish sound, the pause starts and the next stage unlocks.
            if (newVal >= target) {
                if (currentRewardStage == 8 && !timeoutTimer.isRunning() && state == 6) {
                    timeoutTimer.start();
                }
                rewardStage++;
                SoundManager.stopSound(367);
                SoundManager.playSound(368, false);
                tickTimer.start();
                newVal = target;
            } else {
                // The loop is only restarted when this handle is no longer playing, so it never
                // stacks.
                if (!SoundManager.isSoundPlaying(367, soundHandle)) {
                    soundHandle = SoundManager.playSound(367, true);
                }
            }
            return newVal;
        } else if (currentRewardStage > rewardStage) {
            return 0;
        } else {
            return target;
        }
    }

    /**
     * Counters only step on every third frame, on frames 3, 6, 9 and so on.
     */
    public final void updateRewardCounters() {
        frameCounter++;
        if ((frameCounter) % 3 != 0) {
            return;
        }
        // The stage numbers given here set the counting order and must match the row order that
        // render uses.
        wavesReached = tickReward(0, PlayerProfile.getCurrentWave() + 1, wavesReached);
        accuracy = tickReward(1, (int) ScoreManager.accuracy.getAccuracy(), accuracy);
        enemiesKilled = tickReward(2, (int) ScoreManager.getNormalKills(), enemiesKilled);
        bossesKilled = tickReward(3, ScoreManager.getSpecialKills(), bossesKilled);
        deaths = tickReward(4, ScoreManager.getDeaths(), deaths);
        moneyEarned = tickReward(5, (int) ComboManager.getTotalXp(), moneyEarned);
        goldReward = tickReward(6, InGameRankCalculater.getReward(PlayerProfile.getCurrentWave()), goldReward);
        rank = tickReward(7, currentRank, rank);
        // Once all eight counters finish, the reward button is enabled, but not after a screenshot
        // has been captured.
        if (rewardStage == 8 && screenshot == null) rewardButton.active = true;
    }

    @Override
    public void update() {
        // A fired exitTimer returns early, so the state machine and score update are skipped on
        // the transition frame.
        if (buttonSelector != null)
            buttonSelector.update();
        if (exitTimer.tickFrame()) {
            exitTimer.stop();
            Game.transitionToView(pendingAction);
            pendingAction = -999;
            return;
        }
        CollisionManager.checkCollisions();
        switch (state) {
            case 1:
                updateFadeIn();
                break;
            case 2:
                updateFadeOut();
                break;
            case 3:
                updateSlideIn();
                break;
            case 4:
                updateSlideAway();
                break;
            case 6:
                // Moves rewardStage from −1 to 0 so that counting starts at the first counter.
                if (rewardStage == -1) {
                    rewardStage++;
                }
                // When the timeout fires, the panel slides away and the slide-out sound plays.
                if (timeoutTimer.tickFrame()) {
                    state = 4;
                    SoundManager.playSound(369, false);
                }
                // Counting only advances while the timeout is not running.
                if (!timeoutTimer.isRunning()) {
                    updateRewardCounters();
                }
                break;
        }
        ScoreManager.update();
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // Full-screen black overlay whose alpha follows the fade state.
        Bitmap.drawRect(g, 0, 0, GameManager.screenHeight, GameManager.screenWidth, 0, 0, 0, fadeAlpha);
        Bitmap.drawBitmapAt(g, BitmapCacher.resultPanel, panelX - BitmapCacher.resultPanel.getWidth() / 2, centerY - BitmapCacher.resultPanel.getHeight() / 2);
        drawText(g, LevelInfo.currentGameMode.name, panelX, GameManager.screenWidth / 2 - BitmapCacher.resultPanel.getHeight() * 0.42f, font, 1.7f);
        drawText(g, "GAME OVER", panelX, GameManager.screenWidth / 2 - BitmapCacher.resultPanel.getHeight() * 0.32f, font, 1.4f);
        // Row backgrounds and labels are drawn at labelX, so they move with the panel but trail
        // it.
        for (int c = 0; c < rowY.length; c++) {
            Bitmap.drawBitmapAt(g, BitmapCacher.resultRow, labelX, rowY[c]);
            font.drawStringScaled(g, labels[c], labelX + BitmapCacher.resultRow.getWidth() * 0.07f, rowY[c] + BitmapCacher.resultRow.getHeight() / 2 - font.getLineHeight() / 2 * 0.7f, 0.7f);

        }
        // The value column sits half a panel width right of labelX; each value is centred on its
        // row at 1.2 scale.
        float propX = labelX + BitmapCacher.resultPanel.getWidth() * 0.50f;
        font.drawStringScaled(g, wavesReached + "  ( Best : " + bestWave + " )", propX, rowY[0] + BitmapCacher.resultRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawStringScaled(g, accuracy + " %", propX, rowY[1] + BitmapCacher.resultRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawStringScaled(g, enemiesKilled + "", propX, rowY[2] + BitmapCacher.resultRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawStringScaled(g, bossesKilled + "", propX, rowY[3] + BitmapCacher.resultRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawStringScaled(g, deaths + "", propX, rowY[4] + BitmapCacher.resultRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawStringScaled(g, moneyEarned + " ", propX, rowY[5] + BitmapCacher.resultRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawStringScaled(g, goldReward + " " + GameFont.separator, propX, rowY[6] + BitmapCacher.resultRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        drawText(g, "RANK  " + InGameRankCalculater.getRankName(rank), panelX, GameManager.screenWidth * 0.83f, font, 1.3f);
        drawText(g, "BEST RANK  " + InGameRankCalculater.getRankName(bestRank), panelX, GameManager.screenWidth * 0.89f, font, 1.3f);

        // Buttons and the selector highlight are drawn only in state 6. The reward button is also
        // hidden under the no-internet warning or in promo builds.
        if (state == 6) {
            continueButton.render(g);
            quitButton.render(g);
            if(Game.isNoInternetWarning || Game.isPromoBuild) {}
            else{
                rewardButton.render(g);
                }
            if (buttonSelector != null) {
                buttonSelector.render(g);
            }
        }
        // The reward list appears once the slide-in has activated the quit button, except in promo
        // builds.
        if(!Game.isPromoBuild &&  quitButton.active) {
            drawRewards(g, font, BitmapCacher.resultPanel);
        }

    }

    @Override
    public void resume() {
    }


    @Override
    public void drawWorld(PolygonSpriteBatch g) {
        PolygonMap.getInstance().drawAll(g);
    }

    @Override
    public void release() {

        // The flag stops a re-entrant call, for example through super.release, from cleaning up
        // twice.
        if (disposingSurvivalGameOver) {
            return;
        }
        disposingSurvivalGameOver = true;
        if (slideTimer != null)
            slideTimer.pulse();
        slideTimer = null;
        if (timeoutTimer != null)
            timeoutTimer.pulse();
        timeoutTimer = null;
        if (soundTimer != null)
            soundTimer.pulse();
        soundTimer = null;
        if (tickTimer != null)
            tickTimer.pulse();
        tickTimer = null;
        if (continueButton != null)
            continueButton.disposeFields();
        continueButton = null;
        if (quitButton != null)
            quitButton.disposeFields();
        quitButton = null;
        if (exitTimer != null)
            exitTimer.pulse();
        exitTimer = null;
        if (delayTimer != null)
            delayTimer.pulse();
        delayTimer = null;
        if (rewardButton != null)
            rewardButton.disposeFields();
        rewardButton = null;
        // The base release runs after the screen's own timers and buttons are pulsed or disposed
        // and set to null; the flag is cleared afterwards so a later release can run.
        super.release();
        disposingSurvivalGameOver = false;
    }

    /**
     * Draws text centred on (xPos, yPos), with its width and line height scaled by scale.
     */
    public void drawText(PolygonSpriteBatch g, String text, float xPos, float yPos, GameFont asset, float scale) {
        asset.drawTextScaled(text, g, xPos - asset.measureWidth(text) / 2 * scale, yPos - asset.getLineHeight() * scale / 2, 255, 255, 255, 255, scale);
    }


}
