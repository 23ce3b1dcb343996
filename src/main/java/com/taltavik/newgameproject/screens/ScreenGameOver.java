/*
 * Shows the results after a lost level and turns that run into coins, score and player XP. The
 * constructor calls pause(), which builds the skeletons, bones, bitmaps and fonts, and start()
 * relies on all of them to set up the run's numbers. start() records the loss, computes the kill,
 * coin and health scores, and prepares the animated counters. update() counts the three scores one
 * after another, each one started by a skeleton event, then counts XP, and at the end either opens
 * the ability chest or enables the buttons. A touch on a button plays a click animation, and that
 * animation's event restarts the level or returns home.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityChest;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.LeaderBoardInfoScore;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenGameOver extends Screen implements AdEventListener {
    /**
     * Gets the first chance at every touch release, and is opened only when the XP count crosses
     * into a new level.
     */
    public AbilityChest abilityChest;
    /**
     * Taken from the first leaderboard entry for the level, or from the saved top score when there
     * is no leaderboard list; a value above zero shows the highest-score attachment and the
     * number.
     */
    public int bestScore;

    /**
     * Bar width divided by fill width, so a fill drawn at this horizontal scale spans the whole
     * bar.
     */
    public float barScale;

    public Rect screenRect;
    /**
     * Set by the score4 event, cleared when a count chunk ends, and set again for each further
     * level-up chunk.
     */
    public boolean isCountingXp;
    public int levelAtStart;
    public boolean isCountFinished;
    public SpineSkeleton gameOverSkeleton;
    /**
     * Together with isGameOverShown it enables the buttons; it is set in start() for challenge
     * mode or max level, or after an XP count that ended without a level-up.
     */
    public boolean canContinue;

    public CollisionSpine gameOverCollision;
    public AdEventListener doubleRewardListener;
    /**
     * Once set, update() moves the watch-ads bone far off screen every frame.
     */
    public boolean isAdWatched;
    public boolean isGameOverShown;
    /**
     * These ids name the score animations that are played and also the events those animations
     * send back to handleEvent, so one id links a stage's animation to the reaction to its event.
     */
    public static final int score1Key = PlatformService.getStringId("score1");
    public static final int score2Key = PlatformService.getStringId("score2");
    public static final int score3Key = PlatformService.getStringId("score3");
    public static final int score4Key = PlatformService.getStringId("score4");
    /**
     * The button actions run from the click animations' events, not from the touch itself, so each
     * action waits until its click animation fires the event.
     */
    public int watchAdsClickId = PlatformService.getStringId("watchAdsClick");
    public int nextClickId = PlatformService.getStringId("nextClick");
    public int levelSelectClickId = PlatformService.getStringId("LevelSelectClick");

    /**
     * The stages finish in order (enemies, coins, health); isCounting is true only from the moment
     * the delay timer fires until the current stage's counter reaches its target.
     */
    public boolean isEnemiesDone, isCoinsDone, isHealthDone, isCounting;
    public IncrementingValue enemiesKilledValue, coinsCollectedValue, healthRemainingValue;
    public Timer delayTimer;
    public Bone enemiesKilledBone;
    public Bone enemiesKilledScoreBone;
    public Bone coinCollectedBone;
    public Bone coinCollectedScoreBone;
    public Bone healthRemainingBone;
    public Bone healthRemainingScoreBone;

    public Bone currentLevelBone;
    public SpineSkeleton victorySkeleton;
    public CollisionSpine victoryCollision;
    /**
     * Looked up in start(); the first defeat-star event switches that animation to looping.
     */
    public int defeatStarIdleId;
    public Bone barBone;
    public Bone backgroundBone;
    public Bitmap barBitmap;
    public Bitmap fillBitmap;
    public Bitmap barBaseBitmap;
    public Bitmap xpBitmap;
    public Bone dailyBestBone;
    public float targetBarScale;
    public float displayedBarScale;
    public GameFont baseFont;
    public GameFont yellowFont;
    /**
     * Stops release() from running again while it is already running.
     */
    public boolean isDisposing = false;
    /**
     * Counts from the stored XP up to the stored XP plus the total score; after a level-up it is
     * replaced by a counter running from 0 to the XP still left.
     */
    public IncrementingValue xpCounter;
    public Bone totalScoreBone;
    public int totalScoreValue;
    public String levelScoreText, enemyScoreText, healthScoreText, totalScoreText;
    public SkeletonResources skeletonResources;
    public Slot highestScoreSlot;
    public Attachment highestScoreAttachment;

    /**
     * Makes sure event 9 starts the delay timer only once per screen.
     */
    public boolean isEventNineFired;

    /**
     * Calls pause() here so the skeleton, bones and bitmaps exist before start() uses them;
     * screenRect is only scaled in update() and drawn in debug mode.
     */
    public ScreenGameOver(int id,GameView gameView) {
        super(id,gameView, "ScreenLevelClear");
        BitmapCacher.loadLevelClearScreen();
        pause();
        SoundManager.loadVictorySounds();
        abilityChest = new AbilityChest(this);
        screenRect = new Rect(0, 0, 720, 1280);

    }

    /**
     * A display counter that moves from its start to its target in equal steps, with the step
     * sized so the count takes Timer.secondsToFrames(0.5f) frames. Example: target 30 with 30
     * frames gives a step of 1 per advance().
     */
    class IncrementingValue{

        public float current;
        public float target;
        public float offset;
        public float rate;

        public IncrementingValue(float target){
            // With a target of 0 the step is 0, but the first advance() still finishes at once,
            // because the gap of 0 is within the 0.1 snap range.
            this.target = target;
            current = 0;
            rate = target / Timer.secondsToFrames(0.5f);
        }

        public IncrementingValue(float minvalue, float maxValue) {
            // offset keeps the start value so getCountedAmount() returns only what was added.
            // Example: 400 to 1400 counts 1000 in total, and getCountedAmount() gives 1000 at the
            // end.
            this.target = maxValue;
            this.offset = minvalue;
            current = offset;
            rate = (maxValue - minvalue)/ Timer.secondsToFrames(0.5f);
        }


        public void drawValue(PolygonSpriteBatch g, Bone b){

            // A negative current value is not drawn at all.
            if(current < 0){
                return;
            }
            baseFont.drawTextCentered(g, (int)current + "", b.getWorldX(), b.getWorldY(), b.getScaleX());

        }

        public int getCountedAmount(){

            // Truncated toward zero, so a partly counted step is dropped. Example: current 612.7
            // with offset 400 gives 212.
            return (int)(current - offset);

        }

        public int getCurrentInt() {
            return (int)current;
        }

        public boolean isComplete(){

            // Exact comparison works because advance() sets current exactly to target when it
            // finishes.
            return current == target;

        }

        public boolean advance(){

            // Adds one step. Once current is within 0.1 of the target or past it, current is set
            // to the target and true is returned, on that call and on every later call.
            current = Utility.add(current, rate);

            if(Math.abs(current - target) <= 0.1f || current > target){

                current = target;

                return true;

            }

            return false;


        }

        public void reset() {
            // offset is left as it was, so getCountedAmount() after a reset gives minus the offset
            // unless current is set again.
            current = 0;
            target = 0;
        }
    }

    @Override
    public void onTouchPressed(int x, int y, int pointerId) {
    }

    @Override
    public void onTouchReleased(int pointerId, int x, int y) {
        // The chest takes the touch first; when it handles it, the buttons underneath do not
        // react.
        if(abilityChest.handleTouch(x, y)){
            return;
        }
        String attachmentName = gameOverCollision.getAttachmentNameAt(x, y);
        // The same condition update() uses to show the button images, so hidden buttons cannot be
        // pressed.
        if(isGameOverShown && (isCountFinished || canContinue)){
            if (attachmentName.equals("resume_box")) {
                // Does not restart the click animation while it is already playing, so repeated
                // taps cause only one action.
                if (gameOverSkeleton.animation != nextClickId) {
                    gameOverSkeleton.setAnimation(nextClickId, 1);
                }
            } else if(attachmentName.equals("LevelSelect_box")){
                if (gameOverSkeleton.animation != levelSelectClickId) {
                    gameOverSkeleton.setAnimation(levelSelectClickId, 1);
                }
            }
        }
    }

    @Override
    public void onKeyDown(int keyCode, int x, int y) {

    }

    @Override
    public void onCommand(int commandID, int subCommandID, String[] commandMessage) {
    }

    @Override
    public void onCommandValue(int commandValue) {
    }

    @Override
    public void handleEvent(int eventId) {
        // The score1 and score2 events come from the animations played when a stage ends and
        // restart the delay timer for the next stage; score3 plays score4, and the score4 event
        // starts the XP count and shows the total and the buttons.
        if(eventId == score1Key || eventId == score2Key){
            delayTimer.start();
        } else if(eventId == score3Key){
            SoundManager.playSound(223, false);
            gameOverSkeleton.setLooping(score4Key, false);
        } else if (eventId == score4Key) {
            isCountingXp = true;
            isGameOverShown = true;
        }
        // A separate chain from the one above, so click and star events are checked no matter
        // which score event came in.
        if(eventId == nextClickId){
            resumeGameplay();
        } else if(eventId == levelSelectClickId){
            openLevelSelect();
        } else if(eventId == watchAdsClickId){
            // The reward is given in doubleRewardListener.onAdReady(), not in this screen's own
            // empty ad callbacks.
            Game.showRewardedAdWithListener("DoubleEarnedReward", doubleRewardListener, "GameOverScrn-DoubleEarnedReward");
        } else if(eventId == defeatStarIdleId){
            // start() plays the defeat-star idle animation once; its own event then makes it loop.
            victorySkeleton.setLooping(defeatStarIdleId, true);
        }
    }

    @Override
    public void handleEventData(int eventId, float eventValue, String eventName) {

        super.handleEventData(eventId, eventValue, eventName);

        // Starts the first counting stage (enemies); the flag ignores any later event 9.
        if(eventId == 9 && !isEventNineFired){

            isEventNineFired = true;
            delayTimer.start();

        }

    }

    @Override
    public void handleEventPair(int eventId, int value) {

    }

    public final void openLevelSelect(){
        // Goes back to the home view and then disposes the custom bullets, just as
        // resumeGameplay() does.
        Game.transitionToView(StackOfViewsEntered.HOME_VIEW);

        // dispose custom bullets
        CustomBulletManager.getInstance().dispose();

    }

    public void resumeGameplay() {

        // Restarts the current level, called with false, and then disposes the custom bullets.
        ViewGameplay.restartLevel(false);

        // dispose custom bullets
        CustomBulletManager.getInstance().dispose();

    }

    /**
     * Draws in layers (base, frame, fill, XP icon, level number), all placed relative to the bar
     * bone. The icon and the level number sit centered on the bar's left edge, and the number is
     * drawn in yellow through the red, green and blue arguments 255, 255, 0.
     */
    public final void drawScoreBar(PolygonSpriteBatch graphics){

        Bitmap.drawBitmapAt(graphics, barBaseBitmap, barBone.getWorldX() - barBitmap.getWidth()/2.0f,
                barBone.getWorldY() - barBitmap.getHeight()/2.0f);
        Bitmap.drawBitmapAt(graphics, barBitmap, barBone.getWorldX() - barBitmap.getWidth()/2.0f,
                barBone.getWorldY() - barBitmap.getHeight()/2.0f);
        // The fill starts slightly inside the bar's left edge (0.97 of the half width) and scales
        // horizontally by displayedBarScale from a left origin, so it grows to the right.
        Bitmap.drawBitmapTransform(graphics, fillBitmap, barBone.getWorldX() - barBitmap.getWidth()/2.0f * 0.97f, barBone.getWorldY() - fillBitmap.getHeight()/2.0f, 0, fillBitmap.getHeight()/2.0f, 0, displayedBarScale, 1);
        Bitmap.drawBitmapAt(graphics, xpBitmap, barBone.getWorldX() - barBitmap.getWidth()/2.0f - xpBitmap.getWidth()/2.0f, barBone.getWorldY() - xpBitmap.getHeight()/2.0f);
        drawText(graphics, PlayerDataManager.getCurrentLevel() + "", barBone.getWorldX() - barBitmap.getWidth()/2.0f, barBone.getWorldY(), Game.whiteFont, barBone.getScaleX(), 255, 255, 0);

    }

    @Override
    public void start() {

        // In challenge mode update() skips the XP count, so isCountFinished never becomes true and
        // canContinue is the only thing that enables the buttons.
        canContinue = ScreenLoading.isChallengeMode() || PlayerDataManager.isMaxLevel();

        DynamicDifficulty.onLose();

        //Reset Abilities
        AbilityManager.resetAll();

        // Save Data
        PlayerDataManager.saveData();

        InputToGameMapper.setEnabled(true);

        PlayerProfile.resetProfile();

        SoundManager.stopAll();
        MusicManager.queueFadeOutDefault();

        // Errors inside the analytics call are caught there, so they do not stop the rest of
        // start().
        sendLevelFailEvent();

        gameOverSkeleton.setLooping(Constants.gameOverAnimation.id, true);
        defeatStarIdleId = PlatformService.getStringId("defeatStarIdle");
        // Played once here; handleEvent makes it loop when its event arrives.
        victorySkeleton.setLooping(ScreenGameOver.this.defeatStarIdleId, false);

        // Example with a kill count of 3, a score of 12 and 6 health: 3000 + 1200 + 60000 = 64200
        // total.
        int levelPoints = (1000 * getKillCount());
        int coinScore =  100 * (ScoreManager.getScore());
        enemiesKilledValue = new IncrementingValue(getKillCount());
        coinsCollectedValue = new IncrementingValue(ScoreManager.getScore());

        // Health is scaled to a 10-point range unless max HP is already 10 or a max-HP ability is
        // active, in which case the raw current HP is used. Example: 45 of 90 gives 0.5, and 0.5 ×
        // 10 gives 5.
        Entity player = ViewGameplay.playerQuery.getEntity();
        float playerHealth = player.currentHP;
        float playerHealthMax = player.maxHP;
        float percentage = playerHealth / playerHealthMax;
        if(playerHealthMax != 10 && !AbilityManager.isActive("increaseMaxHP") && !AbilityManager.isActive("increaseMaxHPAndDamage")){
            playerHealth = percentage * 10;
        }
        healthRemainingValue = new IncrementingValue(playerHealth);

        // The cast drops the fraction before scaling. Example: 5.7 health scores 5 × 10000 =
        // 50000.
        int healthPoints = (10000 * (int)playerHealth);
        totalScoreValue = levelPoints + coinScore + healthPoints;

        // Stores the player level at the start; update() compares against it to detect
        // a level-up.
        levelAtStart = PlayerDataManager.getCurrentLevel();

        // The counter goes from the stored XP up by the whole total score; when the count ends the
        // counted amount is passed to PlayerDataManager.addXP.
        xpCounter = new IncrementingValue(PlayerDataManager.getCurrentXP(), PlayerDataManager.getCurrentXP() + (totalScoreValue));

        // Keeps the total and the buttons hidden until the score4 event.
        isGameOverShown = false;

        levelScoreText = Utility.formatWithGrouping(levelPoints);
        enemyScoreText = Utility.formatWithGrouping(coinScore);
        healthScoreText = Utility.formatWithGrouping(healthPoints);
        totalScoreText = Utility.formatWithGrouping(totalScoreValue);

        // Created stopped; event 9 and the score1/score2 events start it, and each time it fires
        // one counting stage begins.
        delayTimer = new Timer(0.5f);
        // Must run after xpCounter is created, because updateBar reads xpCounter.current.
        updateBar(1);

        // The run's coins go to the wallet once here; the ad reward adds the same amount again.
        PlayerWallet.addCurrency(ScoreManager.getScore(), 1);
        ScoreManager.sendCurrencySource("gameOver", ScoreManager.getScore(), LevelInfo.getCurrentLevel().getDisplayName());

        // The first leaderboard entry is used as the best score when a list is returned.
        ArrayList<LeaderBoardInfoScore> scores = ViewLeaderBoard.getScoresForLevel(LevelInfo.getCurrentLevel().getLevelIndex());
        if (scores != null)
            bestScore = scores.get(0).score;
        else
            bestScore = PlayerDataManager.getTopScore(LevelInfo.getCurrentLevel().getLevelIndex());

        PlayerDataManager.saveTrophies();

    }

    @Override
    public void reset() {

    }

    @Override
    public void update() {

        // Set every frame so the highest-score marker follows bestScore.
        if(bestScore > 0){
            highestScoreSlot.setAttachment(highestScoreAttachment);
        } else{
            highestScoreSlot.setAttachment((Attachment) null);
        }

        if(backgroundBone != null){
            // Shrinks the background by the vertical view offset on both sides. Example: offset
            // 80 gives 1120/1280 = 0.875.
            backgroundBone.setScaleY((1280 - GameManager.viewOffsetX * 2)/(1280.0f));
        }
        screenRect.setScale((1280 - GameManager.viewOffsetX * 2)/(1280.0f));

        if(isAdWatched){
            gameOverSkeleton.skeleton.findBone("watchAdsBone").setPosition(1000, 1000);
        }

        if(buttonSelector!=null) {
            buttonSelector.update();
        }

        // Fires once per start: it stops itself, turns counting on and starts sound 367 looping;
        // each stage's completion stops that sound.
        if(delayTimer.tickFrame()){
            isCounting = true;
            delayTimer.stop();
            SoundManager.playSound(367, true);
        }

        // Only the first unfinished stage advances in a frame. Finishing a stage turns counting
        // off and plays its score animation, whose event starts the timer for the next stage.
        if(isCounting){
            if(!isEnemiesDone){
                if(enemiesKilledValue.advance()){
                    isEnemiesDone = true;
                    isCounting = false;
                    gameOverSkeleton.setLooping(score1Key, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            } else if(!isCoinsDone){
                if(coinsCollectedValue.advance()){
                    isCoinsDone = true;
                    isCounting = false;
                    gameOverSkeleton.setLooping(score2Key, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            } else if(!isHealthDone){
                if(healthRemainingValue.advance()){
                    isHealthDone = true;
                    isCounting = false;
                    gameOverSkeleton.setLooping(score3Key, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            }
        }

        // Skipped in challenge mode, where canContinue set in start() enables the buttons instead.
        if(isCountingXp && !ScreenLoading.isChallengeMode()){

            // Stops either when the full amount is counted or when the count reaches the
            // next-level threshold, so XP is added in chunks and a level-up is seen between
            // chunks. Example: XP 800, next level at 1000 and a total of 500: the count stops near
            // 1000 and adds about 200.
            if(xpCounter.advance() ||                                 // to increment xp slowly then show levelUp
                    xpCounter.getCurrentInt() >= PlayerDataManager.getNextLevelXP())
            {
                PlayerDataManager.addXP(LevelInfo.getCurrentLevel().getLevelIndex(), xpCounter.getCountedAmount());
                isCountingXp = false;

                // After a level-up with XP still to count, the rest is counted again from 0.
                // Example: 1300 target minus about 1000 reached leaves about 300, so the new
                // counter runs from 0 to 300.
                if(PlayerDataManager.hasUnhandledLevelUp() && (xpCounter.target - xpCounter.current > 0)) {
                    PlayerDataManager.markLevelUpHandled();
                    isCountingXp = true;
                    float remainingverticalSpace = xpCounter.target - xpCounter.current;
                    xpCounter = new IncrementingValue(0, remainingverticalSpace);
                }
                else
                {
                    // levelAtStart holds the player level captured in start(), so a different
                    // level here means at least one level-up happened during counting.
                    if(PlayerDataManager.getCurrentLevel() != levelAtStart && !PlayerDataManager.isMaxLevel()) { // if there is level up open abi chest
                        abilityChest.openChest();
                    } else{
                        canContinue = true;
                    }
                    // The finished counter is set to the stored XP so the bar shows the saved
                    // value, not the counted one.
                    xpCounter.reset();
                    xpCounter.current = PlayerDataManager.getCurrentXP();
                    xpCounter.target = PlayerDataManager.getCurrentXP();
                    isCountFinished = true;
                    PlayerDataManager.saveData();
                }
            }
        }

        // The button images are not changed while a click animation plays, so the pressed button
        // keeps its look.
        if(gameOverSkeleton.animation != nextClickId && gameOverSkeleton.animation != levelSelectClickId){
            if(isGameOverShown && (isCountFinished || canContinue)){
                gameOverSkeleton.skeleton.setAttachment("nextLevel", "resume");
                gameOverSkeleton.skeleton.setAttachment("LevelSelect", "LevelSelect");
            } else {
                gameOverSkeleton.skeleton.setAttachment("LevelSelect", null);
                gameOverSkeleton.skeleton.setAttachment("nextLevel", null);
            }
        }
        abilityChest.update();

        ScoreManager.update();

        gameOverSkeleton.update();
        gameOverCollision.updateFromSprite();
        // Called every frame with 1, so the bar follows xpCounter as it counts.
        updateBar(1);

        victorySkeleton.update();
        victoryCollision.updateFromSprite();

    }

    @Override
    public void drawBackground(PolygonSpriteBatch g) {
        PolygonMap.getInstance().paint(g);
    }

    @Override
    public void render(PolygonSpriteBatch g) {

        // Width and height arguments are screenWidth and screenHeight plus 300, with the rectangle
        // starting 150 above, so the black fill covers the whole screen.
        Bitmap.drawRect(g, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 150 * 2, 0, 0, 0, 255);

        SpineSkeleton.drawSkeleton(g, gameOverSkeleton.skeleton);
        SpineSkeleton.drawSkeleton(g, victorySkeleton.skeleton);

        // The best score is drawn only when one exists, the same check that controls the
        // highest-score attachment.
        if(bestScore > 0)
            yellowFont.drawTextCentered(g, bestScore +"", dailyBestBone.getWorldX(), dailyBestBone.getWorldY(), dailyBestBone.getScaleX());
        // The counters are drawn from the first frame, but each score text appears only after its
        // stage is done.
        enemiesKilledValue.drawValue(g, enemiesKilledBone);
        coinsCollectedValue.drawValue(g, coinCollectedBone);
        healthRemainingValue.drawValue(g, healthRemainingBone);

        if(enemiesKilledValue.isComplete() && isEnemiesDone)
            yellowFont.drawTextCentered(g, levelScoreText +"", enemiesKilledScoreBone.getWorldX(), enemiesKilledScoreBone.getWorldY(), enemiesKilledScoreBone.getScaleX() * 0.9f);
        if(coinsCollectedValue.isComplete() && isCoinsDone)
            yellowFont.drawTextCentered(g, enemyScoreText +"", coinCollectedScoreBone.getWorldX(), coinCollectedScoreBone.getWorldY(), coinCollectedScoreBone.getScaleX() * 0.9f);
        if(healthRemainingValue.isComplete() && isHealthDone)
            yellowFont.drawTextCentered(g, healthScoreText +"", healthRemainingScoreBone.getWorldX(), healthRemainingScoreBone.getWorldY(), healthRemainingScoreBone.getScaleX() * 0.9f);
        if(isGameOverShown)
            yellowFont.drawTextCentered(g, totalScoreText +"", totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX() * 0.9f);

        // The bar and the chest are drawn only when the XP count can change the level, which is
        // neither in challenge mode nor at max level.
        if(!ScreenLoading.isChallengeMode() && !PlayerDataManager.isMaxLevel()){

            //level bar
            drawScoreBar(g);

            //level up
            abilityChest.render(g);

        }


        if(Debug.debugDraw){
            screenRect.draw(g);
        }

    }

    /**
     * Centers the text on x and y by taking off half of its scaled width and line height; r, g2
     * and b tint it at full alpha.
     */
    public final void drawText(PolygonSpriteBatch g, String text, float x, float y, GameFont font, float scale, int r, int g2, int b){
        font.drawTextScaled(text, g, x - font.measureWidth(text) * scale/2, y - font.getLineHeight() * scale/2, r, g2, b, 255, scale);
    }

    /**
     * Fills the bar in proportion to the counted XP toward the next level. Example: 500 of 1000
     * gives 0.5 × barScale, and the clamp keeps a counter past the threshold inside the bar.
     */
    public final void updateBar(float elapsed) {
        barScale = barBitmap.getWidth()/(fillBitmap.getWidth() * 1f);
        targetBarScale = Utility.clamp(0f, 1f, (xpCounter.current/(PlayerDataManager.getNextLevelXP()) * 1f)) * barScale;
        // Called with 1, the lerp jumps straight to the target scale.
        displayedBarScale = Utility.lerp(displayedBarScale, targetBarScale, elapsed);
    }


    @Override
    public void pause() {

        Bitmap.loadTexture("Images/GUI/TabbedView/packed/package");

        barBitmap = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
        fillBitmap = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
        barBaseBitmap = new Bitmap("Images/GUI/TabbedView/packed/barBase.png");
        xpBitmap = new Bitmap("Images/GUI/TabbedView/packed/xp.png");

        // Resources are made again only after release() has set them to null; otherwise the same
        // ones are reused.
        if(skeletonResources == null)
            skeletonResources = new SkeletonResources("Images/GUI/GameOverScreen/", 1.0f);

        gameOverSkeleton = new SpineSkeleton(this, skeletonResources);
        gameOverSkeleton.skeleton.setPosition(GameManager.screenWidth/2f, GameManager.screenHeight/2f);

        gameOverCollision = new CollisionSpine(gameOverSkeleton.skeleton);

        // The skeleton is updated before the bones below are read; victoryBone's world position is
        // used right away to place the victory skeleton.
        gameOverSkeleton.update();gameOverSkeleton.update();gameOverSkeleton.update();

        currentLevelBone = gameOverSkeleton.skeleton.findBone("currentLevel");

        enemiesKilledBone = gameOverSkeleton.skeleton.findBone("enemiesKilled");
        enemiesKilledScoreBone = gameOverSkeleton.skeleton.findBone("enemiesKilledScore");
        coinCollectedBone = gameOverSkeleton.skeleton.findBone("coinCollected");
        coinCollectedScoreBone = gameOverSkeleton.skeleton.findBone("coinCollectedScore");
        healthRemainingBone = gameOverSkeleton.skeleton.findBone("healthRemaining");
        healthRemainingScoreBone = gameOverSkeleton.skeleton.findBone("healthRemainingScore");
        totalScoreBone = gameOverSkeleton.skeleton.findBone("totalScore");
        barBone = gameOverSkeleton.skeleton.findBone("bar");
        dailyBestBone = gameOverSkeleton.skeleton.findBone("dailyBest");
        backgroundBone = gameOverSkeleton.skeleton.findBone("bg");

        highestScoreSlot = gameOverSkeleton.skeleton.findSlot("highestScore");
        highestScoreAttachment = gameOverSkeleton.skeleton.getAttachment("highestScore", "highestScore");

        Bone victoryBone = gameOverSkeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryDefeatedSkeleton);
        victorySkeleton.skeleton.setPosition(victoryBone.getWorldX(), victoryBone.getWorldY());

        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);

        // The reward shows the message first, then adds the current score once more to the score,
        // the wallet and the currency analytics, then sets isAdWatched so update() hides the ad
        // button.
        doubleRewardListener = new AdEventListener() {
            @Override
            public void onAdReady() {

                PlatformService.showMessage(1, "Congratulations", LocalizationManager.localize("You earned") + " "  + ScoreManager.getScore() + " " + LocalizationManager.localize("extra Coins") + ".");
                // The reward adds the current score once more, so the message text reads the score
                // before this line changes it.
                int extraCoins = ScoreManager.getScore();
                ScoreManager.addScore(extraCoins);
                PlayerWallet.addCurrency(extraCoins, 1);
                ScoreManager.sendCurrencySource("levelClear_doubleCoins", extraCoins, LevelInfo.getCurrentLevel().getDisplayName());
                isAdWatched = true;

            }

            @Override
            public void onAdDismissed() {

            }

            @Override
            public void onAdFailed() {

            }
        };

        SoundManager.loadMenuSounds();

        // If a font fails to load the error is printed, and yellowFont keeps whatever value it had
        // before.
        try {
            baseFont = Game.whiteFont;
            yellowFont = new GameFont("fonts/yellow/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        buttonSelector = new ButtonSelector();

    }

    @Override
    public void resume() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void release() {
        // Frees the skeleton resources once and then calls the base release(); the flag ignores
        // calls that arrive while this is still running.
        if (isDisposing) return;
        isDisposing = true;
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;
        super.release();
        isDisposing = false;
    }

    /**
     * The screen's own ad callbacks do nothing; the ad reward goes through doubleRewardListener.
     */
    @Override
    public void onAdReady() {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onIntEvent(int val) {

    }

    public final void sendLevelFailEvent()
    {
        // Any exception while building or sending the Level_Fail data is only logged, so start()
        // goes on.
        try {
            DictionaryKeyValue additionalData = new DictionaryKeyValue();

            additionalData.put("lives", "NA");

            additionalData.put("playerPosition", ViewGameplay.playerQuery.getEntity().position);

            additionalData.put("currency", PlayerWallet.getBalance(1) + "");
            additionalData.put("level", LevelInfo.getCurrentLevel().getDisplayName() + "");

            //levels
            additionalData.put("unlockedLevel", LevelInfo.getMaxLevelIndex());

            //Upgrades
            additionalData.put("selectedUpgrade1", LevelInfo.getRankKey(1));
            additionalData.put("selectedUpgrade2", LevelInfo.getRankKey(2));
            additionalData.put("selectedUpgrade3", LevelInfo.getRankKey(3));

            AnalyticsManager.logEvent("Level_Fail", additionalData, false);

        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }


    /**
     * Used twice in start(), for the enemies counter and for the level points.
     */
    public int getKillCount() {
        Level levelSelected = LevelInfo.getCurrentLevel();
        if(levelSelected != null){
            // Boss missions count as 1 kill; with no current level the count is 0.
            if (levelSelected.isBossMission)
                return 1;
            else
                return (int) ScoreManager.getNormalKills();

        }
        return 0;
    }

    public static void onResume() {

    }

    public static void onPause() {

    }

    @Override
    public void onTextInput(String data) {

    }
}
