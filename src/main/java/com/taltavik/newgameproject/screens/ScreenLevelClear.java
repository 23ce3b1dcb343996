/*
 * Runs the level-clear results screen. start records the win (level stars, unlocks, coins to the
 * wallet, analytics) and scores kills, coins and remaining health. It then builds one counter per
 * score plus an XP counter running from the player's current XP to current XP plus the total.
 * update runs the stages in turn: each stage waits for delayTimer, which handleEvent and
 * onAnimationEvent restart as the main Spine skeleton fires events, and the score4 event sets
 * savePending so the XP counter feeds PlayerDataManager across any level-ups. Taps are hit-tested
 * against skeleton attachments, or against a five-star rating dialog while it is shown. initialize
 * must run before start, and start before update or render, because start creates delayTimer and
 * the counters.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityChest;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.LeaderBoardInfoScore;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenLevelClear extends Screen implements AdEventListener
{
    // Counts a displayed value up towards its target by a fixed step per frame
    class IncrementingValue
    {

        /**
         * Counts from fromValue up to toValue. The first assignment is overwritten: value ends at
         * fromValue and target at toValue. The step covers a tenth of the XP needed for the next
         * level in each 0.2 seconds' worth of frames. For example, 6000 XP to the next level and
         * 12 frames per 0.2 s give a step of 6000 / 10 / 12 = 50.
         */
        public IncrementingValue(float fromValue, float toValue) {
            this.value = this.target = toValue;
            this.offset = fromValue;
            this.value = offset;
            this.step = PlayerDataManager.getNextLevelXP() / 10f / Timer.secondsToFrames(0.2f);
        }

        /**
         * Counts from 0 to toValue over 0.5 seconds' worth of frames. A toValue of 0 gives a step
         * of 0, and the first advanceTowardTarget call then finishes at once because the gap is
         * within 0.1.
         */
        public IncrementingValue(float toValue) {
            value = 0;
            target = toValue;
            step = toValue / Timer.secondsToFrames(0.5f);
        }
        /**
         * Starting value of the two-argument form, so value - offset is the amount counted so far.
         * The one-argument form leaves it at 0.
         */
        public float offset;
        public float value;
        public float target;
        public float step;

        public void drawValue(PolygonSpriteBatch g, Bone b) {
            // Negative values are not drawn. The number is truncated to an int and centred on the
            // bone at the bone's x scale.
            if(value < 0) return;
            getGameFont(ScreenLevelClear.this).drawCenteredString(g, "" + (int)value, b.getWorldX(), b.getWorldY(), b.getScaleX());
        }

        /**
         * Amount gained since the start. For example, counting from 800 and now at 1000 gives 200,
         * which update adds to the player's XP.
         */
        public int getDisplayValue() { return (int)(value - offset); }
        public int getIntValue() { return (int)value; }
        public boolean isAtTarget()
        {
            // Exact equality works here because advanceTowardTarget snaps value onto target when
            // it finishes.
            return value == target;
        }

        public boolean advanceTowardTarget()
        {
            // Once value lands within 0.1 of target or passes it, it is pinned to target and true
            // is returned. Callers treat that as the end of their stage.
            value = Utility.add(value, step);
            if(Math.abs(value - target) <= 0.1f || value > target)
            {
                value = target;
                return true;
            }
            return false;
        }

        /**
         * Clears value and target but keeps offset. update sets both again from the player's XP
         * straight afterwards.
         */
        public void reset() {
            value = target = 0;
        }
    }


    /**
     * initialize must come before createNextButton, because createNextButton reads
     * continueButtonPoint, which initialize creates.
     */
    public ScreenLevelClear(int screenType, GameView parent) {
        super(screenType, parent, "ScreenLevelClear");

        BitmapCacher.loadLevelClearScreen();
        initialize();
        SoundManager.loadVictorySounds();
        nextButton = createNextButton();
        if(!Game.fullScaleUI)
        {
            // The UI is drawn at 0.9 scale unless full-scale UI is on.
            scale = 0.9f;
        }

        abilityChest = new AbilityChest(this);
        // Bounds of the 720x1280 layout. update scales their height, and they are drawn in debug
        // mode.
        screenBounds = new Rect(0,0,720, 1280);
        debugAddXpButton = GUIObject.create(0, "ADD 100K XP", GameManager.screenWidth / 2, GameManager.screenHeight / 2, 200, 100);
    }

    /**
     * Set by the double-reward ad listener. While true, update moves the watch-ads bone out to
     * (1000, 1000).
     */
    public boolean adWatched;

    public IncrementingValue enemiesKilledCounter;
    public IncrementingValue coinCounter;
    public IncrementingValue healthCounter;
    public IncrementingValue totalCounter;

    /**
     * Stage flags. countingStarted is on only while one counter is advancing. The counted flags
     * record which of the three stages are done, and totalRevealed is set by the score4 event.
     */
    public boolean countingStarted;
    public boolean enemiesCounted;
    public boolean coinsCounted;
    public boolean healthCounted;
    public boolean totalRevealed;
    public String enemiesKilledText;
    public String coinText;
    public String healthText;
    public String totalText;
    /**
     * Created in start. Each tick that fires begins the next counting stage.
     */
    public Timer delayTimer;

    public Bone currentLevelBone;
    public Bone enemiesKilledBone;
    public Bone enemiesKilledScoreBone;
    public Bone coinBone;
    public Bone coinScoreBone;
    public Bone healthBone;
    public Bone healthScoreBone;
    public Bone totalScoreBone;
    public Bone barBone;
    public Bone backgroundBone;
    public Bone dailyBestBone;

    public Bitmap barBitmap;
    public Bitmap fillBitmap;
    public Bitmap barBaseBitmap;
    public Bitmap xpBitmap;

    public GameFont gameFont;
    public GameFont yellowFont;
    /**
     * fillScale is the fill's target x scale for the XP bar, displayedFillScale is the scale
     * drawn, and maxFillScale is the scale of a full bar.
     */
    public float fillScale;
    public float displayedFillScale;
    public float maxFillScale;

    /**
     * Guards release against re-entry while it is running.
     */
    public boolean disposing = false;
    public AdEventListener doubleRewardListener;
    public SkeletonResources skeletonResources;
    public SpineSkeleton mainSkeleton;
    public AbilityChest abilityChest;
    public Slot highestScoreSlot;
    public Attachment highestScoreAttachment;
    /**
     * Sum of the kill, coin and health scores. It is also the XP awarded and the score posted as
     * the level's top score.
     */
    public int totalScore;
    /**
     * Player level when XP counting began. A different level after counting opens the ability
     * chest.
     */
    public int levelAtStart;

    public SpineSkeleton victorySkeleton;
    public CollisionSpine victoryCollision;

    public static final int missionClearId = PlatformService.getStringId("MissionClear1");
    public static final int score1Id = PlatformService.getStringId("score1");
    public static final int score2Id = PlatformService.getStringId("score2");
    public static final int score3Id = PlatformService.getStringId("score3");
    public static final int score4Id = PlatformService.getStringId("score4");
    public int watchAdsClickId = PlatformService.getStringId("watchAdsClick");
    public int nextClickId = PlatformService.getStringId("nextClick");
    /**
     * String id of the victory-star animation for the stars stored for this level. It is set in
     * start.
     */
    public int starId;
    public int highestScoreId = PlatformService.getStringId("highestScore");
    public int levelClearIdleId = PlatformService.getStringId("levelClearIdle");

    public CollisionSpine collision;
    public GUIObject nextButton;


    /**
     * nextLevelReady lets the next/exit attachment show once the total is revealed. savePending
     * keeps update feeding XP from totalCounter.
     */
    public boolean nextLevelReady, savePending;
    public Timer introTimer;

    public Point centerPoint;

    // region USER_RATING
    public Point star1Point;
    public Point star2Point;
    public Point star3Point;
    public Point star4Point;
    public Point star5Point;// When filled, drawn at star4Point's y

    public Point continueButtonPoint;
    public boolean ratingVisible;
    /**
     * Number of stars picked in the rating dialog, 0 to 5. Stars up to this number are drawn full.
     */
    public int userRating;
    /**
     * Cleared in start and set by markDismissed.
     */
    public static boolean dismissed;
    public float scale = 1.0f;

    /**
     * Highest leaderboard score for the level. The highest-score slot and the daily-best number
     * show only while it is above 0.
     */
    public int leaderboardTopScore = 0;
    /**
     * Set in start when the total beats the leaderboard's first entry, or when the level has no
     * leaderboard list.
     */
    public int newHighScore;
    public Rect screenBounds;
    public GUIObject debugAddXpButton;

    @Override
    public void handleEvent(int eventId)
    {
        // The score1 and score2 events restart delayTimer, so coin counting waits for the
        // animation after the kill score, and health counting waits for the animation after the
        // coin score.
        if(eventId == score1Id) delayTimer.start();
        else if(eventId == score2Id)
        {
            delayTimer.start();
        }
        else if(eventId == score3Id)
        {
            // The health stage ends in the score3 animation, and its event plays the score4
            // animation once.
            mainSkeleton.setLooping(score4Id, false);
        }
        else if(eventId == score4Id)
        {
            // The total is now shown, and update starts moving XP from totalCounter into the
            // player's data. The highest-score animation plays only when start recorded a new high
            // score.
            savePending = true;
            totalRevealed = true;
            if(newHighScore > 0)
            {
                mainSkeleton.setLooping(highestScoreId, false);
            }
            else
            {
                mainSkeleton.setLooping(levelClearIdleId, true);
            }
        }
        else if(eventId == nextClickId)
        {
            // This event comes from the click animation that pointerPressed plays on the resume
            // box, so navigation waits for that animation. In challenge mode the screen returns
            // home instead of going on.
            if(ScreenLoading.isChallengeMode())
            {
                Game.transitionToView(StackOfViewsEntered.HOME_VIEW);
            }
            else
            {
                onNextClicked();
            }
        }
        else if(eventId == watchAdsClickId)
        {
            // Doubling the reward happens in doubleRewardListener once the reward is earned.
            Game.showRewardedAdWithListener("DoubleEarnedReward", doubleRewardListener, "LvlClrScrn-DoubleEarnedReward");
        }
        else if(eventId == starId)
        {
            // The victory skeleton switches to its looping star idle after its one-shot star
            // animation.
            victorySkeleton.setLooping(PlatformService.getStringId("victoryStarIdle"), true);
        }
    }

    @Override
    public void release() {
        // Each owned point is freed and its field set to null, so a second release finds nothing
        // to free. disposing is cleared after super.release, so a later call runs again.
        if(disposing) return;
        disposing = true;
        if(skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;

        if(centerPoint != null) centerPoint.deallocate();
        centerPoint = null;

        if (star1Point != null) star1Point.deallocate();
        star1Point = null;

        if (star2Point != null) star2Point.deallocate();
        star2Point = null;

        if (star3Point != null) star3Point.deallocate();
        star3Point = null;

        if (star4Point != null) star4Point.deallocate();
        star4Point = null;

        if (star5Point != null) star5Point.deallocate();
        star5Point = null;

        if (introTimer != null) introTimer.pulse();
        introTimer = null;

        if (continueButtonPoint != null) continueButtonPoint.deallocate();
        continueButtonPoint = null;

        super.release();
        disposing = false;
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // region USER_RATING
        if(ratingVisible && nextButton.isHit(x, y)) {
            // This runs only for a release on the submit button while the rating dialog is open.
            // Analytics failures are caught and printed so that the steps below still run.
            try {
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("UserRating",userRating+"");
                dictionaryKeyValue.put("currency",PlayerWallet.getBalance(1));
                if(GameManager.currentView != null && Constants.isGameView(GameManager.currentView.screenType))
                    dictionaryKeyValue.put("level",LevelInfo.getCurrentLevel().getDisplayName()+"");
                dictionaryKeyValue.put("unlockedLevel",LevelInfo.getUnlockedLevel());
                AnalyticsManager.logEvent("RateApp",dictionaryKeyValue, false);
            }catch (Exception e){
                Debug.print("Error while logging event");
            }
            try {
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("UserRating",userRating+"");
                dictionaryKeyValue.put("currency",PlayerWallet.getBalance(1));
                if(GameManager.currentView != null && Constants.isGameView(GameManager.currentView.screenType))
                    dictionaryKeyValue.put("level",LevelInfo.getCurrentLevel().getDisplayName()+"");
                dictionaryKeyValue.put("unlockedLevel",LevelInfo.getUnlockedLevel());

                AnalyticsManager.logEvent("RateApp",dictionaryKeyValue, false);
            }catch (Exception e){
                Debug.print("Error while logging event");
            }
            // Records that the player has rated. The dialog is closed before the rating is acted
            // on.
            Storage.save("rateApp","rated");
            ratingVisible = false;
            // A rating of 0 only closes the dialog. Ratings of 1 to 4 are logged as bad and
            // thanked with a message. A rating of 5 opens the store page.
            switch (userRating)
            {
                case 0:
                    hideRating();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                   logBadRating();
                    PlatformService.showMessage("Strike Force 2", "Thank you for rating.");
                    break;
                case 5:
                    GameGDX.instance.platform.openStorePage();
                    hideRating();
            }
        }
    }

    public final void drawRatingDialog(PolygonSpriteBatch g)
    {

        // The base bitmap is centred on the screen centre. Each text line is centred horizontally
        // at 1.1 scale, one 0.15 of the base height above the centre and one at the centre.
        Bitmap.drawBitmap(g,BitmapCacher.rateUsBaseBitmap, centerPoint.x - BitmapCacher.rateUsBaseBitmap.getWidth() / 2, centerPoint.y - BitmapCacher.rateUsBaseBitmap.getHeight() / 2);
        float ratingTextScale = 1.1f;
        Game.secondaryFont.drawString(g, "LOVING IT?", centerPoint.x - (ratingTextScale * Game.secondaryFont.getStringWidth("LOVING IT?")) / 2, centerPoint.y - BitmapCacher.rateUsBaseBitmap.getHeight() * 0.15f - (ratingTextScale * Game.secondaryFont.getHeight()) / 2, ratingTextScale);
        Game.secondaryFont.drawString(g, "RATE YOUR EXPERIENCE", centerPoint.x - (ratingTextScale * Game.secondaryFont.getStringWidth("RATE YOUR EXPERIENCE")) / 2, centerPoint.y + BitmapCacher.rateUsBaseBitmap.getHeight() * 0.0f - (ratingTextScale * Game.secondaryFont.getHeight()) / 2, ratingTextScale);

        // Star n is drawn full when userRating is at least n. For example, a rating of 3 fills
        // stars 1 to 3 and leaves 4 and 5 empty.
        if (userRating > 0)
            Bitmap.drawBitmap(g,BitmapCacher.reviewFullBitmap, star1Point.x, star1Point.y);
        else {
            Bitmap.drawBitmap(g,BitmapCacher.reviewEmptyBitmap, star1Point.x, star1Point.y);
        }
        if (userRating > 1)
            Bitmap.drawBitmap(g,BitmapCacher.reviewFullBitmap, star2Point.x, star2Point.y);
        else {
            Bitmap.drawBitmap(g,BitmapCacher.reviewEmptyBitmap, star2Point.x, star2Point.y);
        }
        if (userRating > 2)
            Bitmap.drawBitmap(g,BitmapCacher.reviewFullBitmap, star3Point.x, star3Point.y);
        else {
            Bitmap.drawBitmap(g,BitmapCacher.reviewEmptyBitmap, star3Point.x, star3Point.y);
        }
        if (userRating > 3)
            Bitmap.drawBitmap(g,BitmapCacher.reviewFullBitmap, star4Point.x, star4Point.y);
        else {
            Bitmap.drawBitmap(g,BitmapCacher.reviewEmptyBitmap, star4Point.x, star4Point.y);
        }
        if(userRating > 4)
            Bitmap.drawBitmap(g,BitmapCacher.reviewFullBitmap, star5Point.x, star4Point.y);
        else {
            Bitmap.drawBitmap(g,BitmapCacher.reviewEmptyBitmap, star5Point.x, star5Point.y);
        }
        nextButton.render(g);
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onExternalEvent(String eventName) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // While the dialog is closed, taps are matched by the name of the skeleton attachment
        // under them.
        if (!ratingVisible) {
            String result = collision.getAttachmentNameAt(x, y);
            if (result.equals("resume_box")) {
                // Next works only once the total is shown and the XP has been processed. The tap
                // plays the click animation, and its event in handleEvent does the navigation.
                if (totalRevealed && nextLevelReady) {
                    mainSkeleton.playAnimation(nextClickId, 1);
                }
            }
            if(result.equals("watchAds_box"))
            {
                mainSkeleton.playAnimation(watchAdsClickId, 1);
            }

            // Debug tap that restarts XP counting. totalCounter is rebuilt from the XP before the
            // 100000 is added, so the recount starts from the old value.
            if (debugAddXpButton.isHit(x, y) && Debug.debugMode) {
                nextLevelReady = false;
                totalRevealed = false;
                savePending = true;
                levelAtStart = PlayerDataManager.getCurrentLevel();
                totalCounter = new ScreenLevelClear.IncrementingValue(PlayerDataManager.getCurrentXP(), PlayerDataManager.getCurrentXP() + totalScore);
                PlayerDataManager.addXP(0, 100000);
            }

            // A touch handled by the ability chest ends the method there.
            if(abilityChest.handleTouch(x,y)){
                return;
            }
        }

        // region USER_RATING
        if (ratingVisible)
        {
           // Stars are tested from 1 to 5, and the first hit wins. Each uses the full-star
           // bitmap's size as its hit box.
           if(isPointInBitmap(x, y, star1Point, BitmapCacher.reviewFullBitmap))
           {
                setUserRating(1);
           }else if(isPointInBitmap(x, y, star2Point, BitmapCacher.reviewFullBitmap))
           {
               setUserRating(2);
           }else if(isPointInBitmap(x, y, star3Point, BitmapCacher.reviewFullBitmap))
           {
               setUserRating(3);
           }else if(isPointInBitmap(x, y, star4Point, BitmapCacher.reviewFullBitmap))
           {
               setUserRating(4);
           }else if(isPointInBitmap(x, y, star5Point, BitmapCacher.reviewFullBitmap))
           {
               setUserRating(5);
           }else if(nextButton.isHit(x,y))
           {
               // A press only plays the click and steps the button's frame. The rating is
               // submitted in pointerReleased.
               Game.playClickSound();
               nextButton.advanceFrame();
           }
        }
    }

    public final boolean isPointInBitmap(int clickX, int clickY, Point position, Bitmap image)
    {
        // The box runs from position.x to the right by the bitmap's width and is centred
        // vertically on position.y. The edges are excluded. For example, a 60x60 star at (171,
        // 690) takes x from 172 to 230 and y from 661 to 719.
        return (clickX > position.x && clickX < position.x + image.getWidth()
                && clickY > position.y - image.getHeight() / 2 && clickY < position.y + image.getHeight() / 2);
    }

    /**
     * Choosing a star only records the number and plays the click. Nothing is submitted until the
     * button is released.
     */
    public final void setUserRating(int rating) {
        this.userRating = rating;
        Game.playClickSound();
    }

    public final void logBadRating() {
        // Logs the rating, balance and unlocked level. Any exception is caught and printed, so
        // logging cannot block the thank-you message.
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("UserRating",userRating+"");
            dictionaryKeyValue.put("currency",PlayerWallet.getBalance(1));
            dictionaryKeyValue.put("unlockedLevel",LevelInfo.getUnlockedLevel());
            AnalyticsManager.logEvent("BadRating",dictionaryKeyValue, false);
        }catch (Exception e){
            Debug.print("Error while logging event");
        }
    }

    public static void prepareStatics() {}
    public static void resetStatics() {}

    @Override
    public void onGameEvent(int keyCode, float data, String uniqueID) {
        super.onGameEvent(keyCode, data, uniqueID);

    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void onAdReady() {
    }

    @Override
    public void onRewardEarned() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public void onStatusChanged(int id, int status)
    {
    }

    @Override
    public void keyReleased(int id)
    {
    }


    @Override
    public void onDialogResult(int id, int status, String keys[])
    {
    }

    public static void markDismissed() { dismissed = true; }

    public final GUIObject createNextButton() {
        // The button uses two frames, normal and pressed, and is placed at continueButtonPoint.
        return GUIObject.createFromBitmaps(1, (int)continueButtonPoint.x, (int)continueButtonPoint.y, new Bitmap[] { BitmapCacher.submitBitmap, BitmapCacher.submitPressedBitmap});
    }

    @Override
    public void start() {
        // Records the win before any display state is built. Everything from here to the counters
        // runs once per visit.
        Game.onLevelCleared();

        // XP is not processed in challenge mode, and at max level no chest can follow, so in
        // either case Next is allowed at once.
        nextLevelReady = ScreenLoading.isChallengeMode() || PlayerDataManager.isMaxLevel();

        DynamicDifficulty.onWin();
        // The current level's map bundle loads in the background unless remoteValueOne is -999.
        if(Game.remoteValueOne != -999)
        {
            AssetsBundleManager.loadBundleAsync(LevelInfo.getLevelMapPath(LevelInfo.getCurrentLevel()));
        }
        GameData.loadSkinState();
        // Progress from 0 to 1 is saved as a percentage. For example, 30 of 40 normal kills saves
        // 75, and a boss mission always saves 100.
        LevelInfo.saveLevelStars(this.getLevelProgress() * 100);
        if (!Game.adsDisabled) {
            // The "middle" ad is requested only when it is neither loading nor cached, so requests
            // do not pile up.
            if (!AdManager.isAdLoading("middle") && !AdManager.isAdCached("middle")) {
                AdManager.cacheAd("middle");
            }
        }

        dismissed = false;
        ScoreManager.sendCurrencySource("levelClear", ScoreManager.getCoins(), LevelInfo.getCurrentLevel().getDisplayName());
        MusicManager.queueFadeOutDefault();
        InputToGameMapper.setEnabled(true);
        LevelInfo.getCurrentLevel().setFinished(true);
        // The last level in the select list has no next level to unlock.
        if (LevelInfo.getCurrentLevel().getLevelIndex() < ViewLevelSelect.levelCount - 1) {
            LevelInfo.unlockNextLevel();
        }

        // The level's coins go to the wallet here. The double-reward listener adds the same amount
        // again.
        PlayerWallet.addCurrency(ScoreManager.getCoins(), 1);

        mainSkeleton.setLooping(levelClearIdleId, true);
        // Reads the stored star count for this level, defaulting to "0". For example, a stored "3"
        // gives the id of "3Star". A value that is not a number makes parseInt throw.
        starId = PlatformService.getStringId(Integer.parseInt(Storage.get("LevelStarInfo_LevelCurrent" + LevelInfo.getCurrentLevel().getLevelIndex(), "0"))+"Star");
        victorySkeleton.setLooping(starId, false);
        // The rating dialog shows only when shouldRateApp allows it (a prompt launch, not yet rated)
        // and the level index is at least the configured minimum.
        ratingVisible = PlatformService.shouldRateApp() && LevelInfo.getCurrentLevel().getLevelIndex() >= Game.rateMeLevel;

        logLevelClear();

        int enemiesKilled = getKillCount();
        // Kills are worth 1000 each and coins 100 each.
        int enemiesKilledScore = enemiesKilled * 1000;
        int coins = ScoreManager.getCoins();
        int coinsScore = coins * 100;

        //reset the display progresses
        enemiesKilledCounter = new IncrementingValue(enemiesKilled);
        coinCounter = new IncrementingValue(ScoreManager.getCoins());

        //health
        Entity player = ViewGameplay.playerQuery.getPlayer();
        float health = player.currentHP;
        float pct = health/ player.maxHP;
        // Unless the player has an ability that raises max HP, health is rescaled to a 10-point
        // scale. For example, 60 of 80 HP gives 0.75 × 10 = 7.5.
        if(player.maxHP != 10f)
        {
            if(!AbilityManager.hasAbility("increaseMaxHP") && !AbilityManager.hasAbility("increaseMaxHPAndDamage"))
            {
                health = pct * 10f;
            }
        }

        healthCounter = new IncrementingValue(health);
        // Health is truncated before scoring, so 7.5 scores 7 × 10000 = 70000. With 12 kills and
        // 45 coins the total is 12000 + 4500 + 70000 = 86500.
        int healthScore = (int)health * 10000;

        totalScore = enemiesKilledScore + coinsScore + healthScore;

        //total xp;
        levelAtStart = PlayerDataManager.getCurrentLevel();
        // Counts from the current XP up to the current XP plus the total score. getDisplayValue
        // then gives the XP to add.
        totalCounter = new IncrementingValue(PlayerDataManager.getCurrentXP(), PlayerDataManager.getCurrentXP() + totalScore);

        //texts
        totalRevealed = false;
        enemiesKilledText = Utility.formatWithGrouping(enemiesKilledScore);
        coinText = Utility.formatWithGrouping(coinsScore);
        healthText = Utility.formatWithGrouping(healthScore);
        totalText = Utility.formatWithGrouping(totalScore);

        delayTimer = new Timer(0.5f);

        // Sets the XP bar's fill for the new counter before the first frame is drawn.
        updateFillAnimation(1.0f);



        ArrayList<LeaderBoardInfoScore> list = ViewLeaderBoard.getScoresForLevel(LevelInfo.getCurrentLevel().getLevelIndex());
        if(list != null)
        {
            // The first entry of the list is taken as the top score. Beating it counts as a new
            // high score and earns a golden trophy.
            leaderboardTopScore = list.get(0).score;
            if(totalScore > leaderboardTopScore)
            {
                ViewLeaderBoard.ignoreVisibility(true);
                newHighScore = totalScore;
                PlayerDataManager.incrementGoldenTrophies();
            }
        }
        else
        {
            // With no leaderboard list, the total counts as a new high score but earns no trophy.
            newHighScore = totalScore;
        }

        // The total is passed as the top score whether or not it beat the leaderboard.
        PlayerDataManager.setTopScore(LevelInfo.getCurrentLevel().getLevelIndex(), totalScore);
        PlayerDataManager.saveTrophies();
    }

    @Override
    public void initialize() {
        // The bar, fill, base and xp bitmaps are drawn by drawProgressBar.
        Bitmap.loadTexture("Images/GUI/TabbedView/packed/package");
        barBitmap = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
        fillBitmap = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
        barBaseBitmap = new Bitmap("Images/GUI/TabbedView/packed/barBase.png");
        xpBitmap = new Bitmap("Images/GUI/TabbedView/packed/xp.png");

        mainSkeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkeleton);
        mainSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        collision = new CollisionSpine(mainSkeleton.skeleton);

        // The skeleton is updated before its bones are read, and the victory skeleton is placed at
        // victoryBone's world position just below.
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();

        currentLevelBone = mainSkeleton.skeleton.findBone("currentLevel");
        enemiesKilledBone = mainSkeleton.skeleton.findBone("enemiesKilled");
        enemiesKilledScoreBone = mainSkeleton.skeleton.findBone("enemiesKilledScore");
        coinBone = mainSkeleton.skeleton.findBone("coinCollected");
        coinScoreBone = mainSkeleton.skeleton.findBone("coinCollectedScore");
        healthBone = mainSkeleton.skeleton.findBone("healthRemaining");
        healthScoreBone = mainSkeleton.skeleton.findBone("healthRemainingScore");
        totalScoreBone = mainSkeleton.skeleton.findBone("totalScore");
        barBone = mainSkeleton.skeleton.findBone("bar");
        dailyBestBone = mainSkeleton.skeleton.findBone("dailyBest");
        backgroundBone = mainSkeleton.skeleton.findBone("bg");

        highestScoreSlot = mainSkeleton.skeleton.findSlot("highestScore");
        highestScoreAttachment = mainSkeleton.skeleton.getAttachment("highestScore", "highestScore");

        Bone victoryBone = mainSkeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryDefeatedSkeleton);
        victorySkeleton.skeleton.setPosition(victoryBone.getWorldX(), victoryBone.getWorldY());
        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);

        // Listener for the double-reward ad that handleEvent shows.
        doubleRewardListener = new AdEventListener()
        {
            @Override
            public void onRewardEarned() {
                // The message is built before the coins are doubled, so it shows the original
                // amount. For example, 45 coins: the wallet gets 45 more, and ScoreManager then
                // reports 90.
                PlatformService.showDialog(1, "Congratulations", LocalizationManager.translate("You earned") + " " + ScoreManager.getCoins() + " " + LocalizationManager.translate("extra Coins")+".");
                PlayerWallet.addCurrency(ScoreManager.getCoins(),1);
                ScoreManager.setCoins(ScoreManager.getCoins() *2);
                ScoreManager.sendCurrencySource("levelClear_doubleCoins",ScoreManager.getCoins(),LevelInfo.getCurrentLevel().getDisplayName());
                setAdWatched(ScreenLevelClear.this, true);
            }

            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdReady() {

            }
        };

        SoundManager.loadMenuSounds();
        try {
            // fonts
            gameFont = Game.whiteFont;

            yellowFont = new GameFont("fonts/yellow/fonts");

        } catch (Exception ex) {
            // A font load failure is only printed, and yellowFont stays null.
            ex.printStackTrace();
        }

        centerPoint = new Point(GameManager.screenWidth / 2,GameManager.screenHeight / 2);
        // Left edges of the five rating stars, 74 pixels apart on the row at y 690.
        star1Point = new Point(171, 690);
        star2Point = new Point(245, 690);
        star3Point = new Point(319, 690);
        star4Point = new Point(393, 690);
        star5Point = new Point(467, 690);

        // Created stopped. release pulses it before dropping it.
        introTimer = new Timer(2.00F);
        introTimer.stop();
        //set the position for continue button
        continueButtonPoint = new Point(358, 816);
        buttonSelector = new ButtonSelector();
    }

    public int getKillCount() {
        // A boss mission counts as one kill. With no current level the count is 0.
        Level level = LevelInfo.getCurrentLevel();
        if(level != null)
        {
            if(level.isBossMission) return 1;
            else return (int)ScoreManager.getNormalKills();
        }
        return 0;
    }

    public float getLevelProgress() {
        // Fraction of the level's enemies killed. A boss mission counts as complete, and no
        // current level gives 0.
        Level level = LevelInfo.getCurrentLevel();
        if(level != null)
        {
            if(level.isBossMission) return 1.0f;
            else return ScoreManager.getNormalKills() / ScoreManager.getTotalEnemies();
        }
        return 0;
    }

    @Override
    public void update() {

        // Shrinks the background by the view offset at both ends. For example, an offset of 40
        // gives 1200 / 1280 = 0.9375.
        if(backgroundBone != null) backgroundBone.setScaleY((1280f - GameManager.viewOffsetX * 2) / 1280f);
        screenBounds.scaleHeight((1280f - GameManager.viewOffsetX * 2) / 1280f);

        // The highest-score attachment is detached until a leaderboard top score is known.
        if(leaderboardTopScore <= 0)
        {
            highestScoreSlot.setAttachment((Attachment) null);
        }
        else
        {
            highestScoreSlot.setAttachment(highestScoreAttachment);
        }



        if(adWatched) mainSkeleton.skeleton.findBone("watchAdsBone").setPosition(1000, 1000);

        if(buttonSelector!=null) {
            buttonSelector.update();
        }

        // When the delay runs out, the next stage starts and sound 367 plays until that stage
        // ends.
        if(delayTimer.tickFrame())
        {
            countingStarted = true;
            delayTimer.stop();
            SoundManager.playSound(367, true);
        }

        // Only the first unfinished stage advances. Finishing a stage clears countingStarted, so
        // the next stage waits for the next delayTimer start from an animation event.
        if(countingStarted)
        {
            if(!enemiesCounted)
            {
                if(enemiesKilledCounter.advanceTowardTarget())
                {
                    enemiesCounted = true;
                    countingStarted = false;
                    mainSkeleton.setLooping(score1Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            }
            else if(!coinsCounted)
            {
                if(coinCounter.advanceTowardTarget())
                {
                    coinsCounted = true;
                    countingStarted = false;
                    mainSkeleton.setLooping(score2Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            }
            else if(!healthCounted)
            {
                if(healthCounter.advanceTowardTarget())
                {
                    healthCounted = true;
                    countingStarted = false;
                    mainSkeleton.setLooping(score3Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            }
        }
        // advanceTowardTarget runs first and moves the counter every frame. The block also fires
        // when the counter reaches the next level's XP, so a level-up is handled on the way.
        if(savePending && !ScreenLoading.isChallengeMode() && (totalCounter.advanceTowardTarget() || totalCounter.getIntValue() >= PlayerDataManager.getNextLevelXP()))
        {
            // Adds the XP counted since the counter's offset.
            PlayerDataManager.addXP(LevelInfo.getCurrentLevel().getLevelIndex(), totalCounter.getDisplayValue());
            savePending = false;

            if(PlayerDataManager.hasUnhandledLevelUp() && (totalCounter.target - totalCounter.value) > 0 )
            {
                //Process rest of the xp if player has levelled up but remaining xp > 0
                PlayerDataManager.markLevelUpHandled();
                savePending = true;
                // For example, 800 XP toward a 1000 threshold with a score of 500 stops at 1000,
                // adds 200 and leaves 300, so a new counter runs from 0 to 300.
                float remainingXP = totalCounter.target - totalCounter.value;
                totalCounter = new IncrementingValue(0, remainingXP);
            }else{
                // levelAtStart holds the player level recorded in start. A changed level opens
                // the ability chest, unless the player is already at max level. Otherwise the next
                // button is enabled here.
                if(PlayerDataManager.getCurrentLevel() != levelAtStart && !PlayerDataManager.isMaxLevel()) {
                    abilityChest.openChest();
                }else {
                    nextLevelReady = true;
                }
                // Pins the counter to the player's XP so the bar rests at the saved value.
                totalCounter.reset();
                totalCounter.value = PlayerDataManager.getCurrentXP();
                totalCounter.target = PlayerDataManager.getCurrentXP();

                PlayerDataManager.saveData();
            }
        }

        // The next button's attachment shows only once the total is revealed and Next is allowed.
        // In challenge mode it shows the exit attachment instead.
        if(nextLevelReady && totalRevealed)
        {
            if(ScreenLoading.isChallengeMode())
            {
                mainSkeleton.skeleton.setAttachment("nextLevel", "exit");
            }
            else
            {
                mainSkeleton.skeleton.setAttachment("nextLevel", "nextLevel");
            }
        }
        else
        {
            mainSkeleton.skeleton.setAttachment("nextLevel", null);
        }
        abilityChest.update();

        ScoreManager.update();

        // The skeleton is updated before its collision, so hit areas follow the newest pose.
        mainSkeleton.update();
        collision.update();
        updateFillAnimation(1.0f);

        victorySkeleton.update();
        victoryCollision.update();
    }

    public void onNextClicked()
    {
        // Goes to the next level unless this is the last level or a hidden one. In either of those
        // cases it starts the bonus mission.
        if (LevelInfo.getCurrentLevel().getLevelIndex() < ViewLevelSelect.levelCount - 1 && !LevelInfo.getCurrentLevel().hidden) {
            ratingVisible = false;
            advanceToNextLevel();
            ScoreManager.reset();
            GameManager.levelChangeRequested = true;
        } else {
            LevelInfo.startBonusMission();
            Game.transitionToView(Constants.GAMEPLAY_VIEW);
        }
        // Custom bullets are disposed on either path.
        CustomBulletManager.getInstance().dispose();
    }

    public final void hideRating() {
        ratingVisible = false;
    }

    public final void advanceToNextLevel() {
        // Marks the level finished and selects the next level by its index.
        LevelInfo.getCurrentLevel().setFinished(true);
        LevelInfo.selectLevelById(LevelInfo.getNextLevel().getLevelIndex());
        Game.transitionToView(Constants.GAMEPLAY_VIEW);
    }

    public final void logLevelClear() {
        try {
            // Any exception while building or sending the event is caught and printed.
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("lives", "NA");
            dictionaryKeyValue.put("currency", PlayerWallet.getBalance(1) + "");
            dictionaryKeyValue.put("level", LevelInfo.getCurrentLevel().getDisplayName() + "");
            dictionaryKeyValue.put("unlockedLevel",LevelInfo.getUnlockedLevel());
            AnalyticsManager.logEvent("Level_Clear",dictionaryKeyValue, false);
        }catch (Exception e){
            Debug.print("Error While Creating Analytics Level clear Event");
        }
    }
    @Override
    public void pointerDragged(int pointerId, int x, int y)
    {
    }

    @Override
    public void onAnimationEvent(int eventId, float time, String data)
    {
        // Event 9 starts the first counting delay. Event 21 makes the new high score the displayed
        // daily best.
        super.onAnimationEvent(eventId, time, data);
        if(eventId == 9)
        {
            delayTimer.start();
        }
        else if(eventId == 21)
        {
            if(newHighScore > 0)
            {
                leaderboardTopScore = newHighScore;
            }
        }
    }

    public static GameFont getGameFont(ScreenLevelClear screenLevelClear) {
        return screenLevelClear.gameFont;
    }

    /**
     * Returns the value it stored.
     */
    public static boolean setAdWatched(ScreenLevelClear screenLevelClear, boolean watched) {
        screenLevelClear.adWatched = watched;
        return watched;
    }

    @Override
    public void paintBackground(PolygonSpriteBatch g)
    {
        PolygonMap.getInstance().paint(g);
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // The black fill reaches 150 pixels beyond the top and bottom of the screen.
        Bitmap.fillRect(g, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 255);

        SpineSkeleton.render(g, mainSkeleton.skeleton);
        SpineSkeleton.render(g, victorySkeleton.skeleton);

        // Score texts appear only once their stage has finished counting. The total appears after
        // the score4 event.
        if (leaderboardTopScore > 0)
        {
            yellowFont.drawCenteredString(g, "" + leaderboardTopScore, dailyBestBone.getWorldX(), dailyBestBone.getWorldY(), dailyBestBone.getScaleX());
        }

        enemiesKilledCounter.drawValue(g, enemiesKilledBone);
        coinCounter.drawValue(g, coinBone);
        healthCounter.drawValue(g, healthBone);

        if(enemiesKilledCounter.isAtTarget() && enemiesCounted)
        {
            yellowFont.drawCenteredString(g, ""+ enemiesKilledText, enemiesKilledScoreBone.getWorldX(), enemiesKilledScoreBone.getWorldY(), 0.9f * enemiesKilledScoreBone.getScaleX());
        }
        if(coinCounter.isAtTarget() && coinsCounted)
        {
            yellowFont.drawCenteredString(g, ""+ coinText, coinScoreBone.getWorldX(), coinScoreBone.getWorldY(), 0.9f * coinScoreBone.getScaleX());
        }
        if(healthCounter.isAtTarget() && healthCounted)
        {
            yellowFont.drawCenteredString(g, ""+ healthText, healthScoreBone.getWorldX(), healthScoreBone.getWorldY(), 0.9f * healthScoreBone.getScaleX());
        }
        if(totalRevealed)
        {
            yellowFont.drawCenteredString(g, ""+ totalText, totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), 0.9f * totalScoreBone.getScaleX());
        }

        // The XP bar and ability chest are hidden in challenge mode and at max level.
        if (!ScreenLoading.isChallengeMode() && !PlayerDataManager.isMaxLevel()) {
            drawProgressBar(g);
            abilityChest.render(g);
        }

        // ratings
        if (ratingVisible)
        {
            // Dims the screen behind the rating dialog, drawn over everything except the debug
            // overlay.
            Bitmap.fillRect(g,0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 200);
            drawRatingDialog(g);
        }

        if(Debug.debugMode)
        {
            screenBounds.paint(g);
            debugAddXpButton.render(g);
        }
    }

    public final void drawProgressBar(PolygonSpriteBatch g) {
        // The base and the bar are both centred on the bar bone using the bar bitmap's size.
        Bitmap.drawBitmap(g, barBaseBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY() - barBitmap.getHeight() / 2f);
        Bitmap.drawBitmap(g, barBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY() - barBitmap.getHeight() / 2f);
        // The fill is drawn as a horizontal scale of the fill bitmap by displayedFillScale,
        // starting just inside the bar's left edge.
        Bitmap.drawBitmapScaled(g, fillBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f * 0.97f, barBone.getWorldY() - fillBitmap.getHeight() / 2f, 0, fillBitmap.getHeight() / 2f, 0, displayedFillScale, 1);
        // The xp icon is centred on the bar's left edge, and the player's level is drawn there in
        // yellow.
        Bitmap.drawBitmap(g, xpBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f - xpBitmap.getWidth() / 2f, barBone.getWorldY() - xpBitmap.getHeight() / 2f);
        drawCenteredText(g, "" + PlayerDataManager.getCurrentLevel(), barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY(), Game.whiteFont, barBone.getScaleX(), 255, 255, 0);
    }

    public final void updateFillAnimation(float lerpRate)
    {
        // maxFillScale is the fill bitmap's x scale at a full bar. For example, a 500-pixel bar and a
        // 10-pixel fill give (int)(480) / 10 = 48.
        maxFillScale = (int)(barBitmap.getWidth() * 0.96f) / (1f * fillBitmap.getWidth());
        // For example, 750 of 1000 XP gives 0.75, times a max scale of 48, for a fill scale of 36.
        // The ratio is clamped to the range 0 to 1.
        fillScale = Utility.clamp(0, 1.0f, 1.0f * (totalCounter.value) / PlayerDataManager.getNextLevelXP()) * maxFillScale;
        displayedFillScale = Utility.lerp(displayedFillScale, fillScale,lerpRate);
    }

    public final void drawCenteredText(PolygonSpriteBatch g, String text, float centerX, float centerY, GameFont font, float scale, int r, int g_, int b)
    {
        // Moves the draw position back by half the scaled width and height. For example, text 40
        // by 30 at scale 1.5 centred on (100, 200) is drawn from (70, 177.5).
        float width = font.getStringWidth(text);
        float height = font.getHeight();
        font.drawTextScaled(text, g, centerX - width * scale / 2, centerY - height * scale / 2, r, g_, b, 255, scale);
    }

}
