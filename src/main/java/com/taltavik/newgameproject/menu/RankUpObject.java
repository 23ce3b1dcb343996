/*
 * Runs the rank-up popup: for each rank stored as pending it drops a panel, glows the rank bar,
 * plays a tick that bumps the shown level, then shows that rank's rewards and grants up to two per
 * claim press. Progress is held in the int state, 1 to 5. updateMovement advances it each frame,
 * and handleIntEvent advances it too: its branches match event ids against animation ids, so each
 * finished step starts the next. Skeletons and fonts live in static fields shared by all
 * instances, so loadResources must run before anything reads them. loadPendingRanks restarts the
 * whole sequence.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import java.io.IOException;

public class RankUpObject extends Entity {
    /**
     * Set while disposeFields runs, so a call that reaches back into it returns at once instead of
     * releasing the same fields twice.
     */
    public boolean disposed = false;
    //region Statics
    public static SpineSkeleton mainSkeleton;                //The popup panel

    /**
     * These three effect skeletons are created again by every constructor call from the same
     * additive vfx resources; resetStatics disposes and clears them.
     */
    public static SpineSkeleton levelSkeleton;               //Tick vfx
    public static SpineSkeleton rewardSkeleton;              //For 2nd tick
    public static SpineSkeleton glowSkeleton;                //For progress bar glowing
    /**
     * Shared by the stars skeleton of every RewardAndAmount, so it has to be loaded before
     * loadRewards builds any reward.
     */
    public static SkeletonResources rewardResources;         //For stars spinning behind reward icons

    public static GameFont rankFont;                         //Font for reward amounts and level number
    public static GameFont titleFont;                        //Same but title

    //Animation names
    public static final int ANIM_CLAIM_IDLE = PlatformService.nameToId("claim_idle");
    public static final int ANIM_CLAIM_IN = PlatformService.nameToId("claim_in");
    public static final int ANIM_CLAIM_OUT = PlatformService.nameToId("claim_out");
    public static final int ANIM_CLAIM_PRESS = PlatformService.nameToId("claim_press");
    public static final int ANIM_CONGRATULATION_IN = PlatformService.nameToId("congratulation_in");
    public static final int ANIM_IDLE_RANK_UP = PlatformService.nameToId("idle_rankUp");
    public static final int ANIM_PANNAL_IN = PlatformService.nameToId("pannal_in");
    public static final int ANIM_PANNAL_OUT = PlatformService.nameToId("pannal_out");
    public static final int ANIM_SHAKE = PlatformService.nameToId("shake");
    // The daily reward panel plays this skeleton too, under the names of its own steps: collect,
    // then open, reveal, show reward and idle; claim on each press; exit at the end.
    public static final int collectAnimation = ANIM_SHAKE;
    public static final int openAnimation = ANIM_PANNAL_IN;
    public static final int revealAnimation = ANIM_CONGRATULATION_IN;
    public static final int showRewardAnimation = ANIM_CLAIM_IN;
    public static final int idleAnimation = ANIM_CLAIM_IDLE;
    public static final int claimAnimation = ANIM_CLAIM_PRESS;
    public static final int exitAnimation = ANIM_PANNAL_OUT;
    /**
     * Drawn stretched over the whole screen under the panel on every render call.
     */
    public Bitmap transparentScreen;
    //endregion

    public boolean showingRewards;

    /**
     * Starts as nextLevel - 1 and becomes nextLevel when a tick event arrives. It is the number
     * drawn in the title, the level whose rewards loadRewards reads and the rank saved when the
     * last reward is claimed.
     */
    public int currentLevel;                                 //Current level
    public int nextLevel;                                    //Level of rank we will reach

    //region Bone points
    public Bone fillPoint;                             //Progress bar bone
    public Bone rankPoint;                             //Bone for the 'LEVEL' text
    public Bone rank1Point;                            //Bone for the level number
    public Bone claimPoint;                            //Bone representing centre reward point
    public Bone vfxPoint;                   //Bone representing right reward point

    public float rewardX, rewardY;                     //Position of spinning stars for 1st reward
    public float reward2X, reward2Y;                   //Position of spinning stars for 2nd reward
    /**
     * Target that glowProgress moves toward; the glow step ends when the two meet.
     */
    public float barProgress = 1;                     //Represents progress of progress bar  (percentage filled)
    /**
     * Copied into the X scale of the fill bone every frame, so 0 shows an empty bar and 1 a full
     * one.
     */
    public float glowProgress;                         //Progress before glow withdraws
    //endregion

    public float skeletonScale = 0;                    //Root bone value for the spinning stars skeletons

    /**
     * Reassigned by the screen on every show.
     */
    public GUIGameView gameView;                       //Reference to parent
    public CollisionSpine collision;


    //region Pending rewards
    //Ranks still waiting to be claimed
    //We make them claim for each rank they achieved
    public ArrayList<Integer> pendingRanks;
    //endregion

    //region States
    public int state;

    //Shake is state when rank level is going up but hasn't yet updated
    public Timer delayTimer;
    //endregion


    public RewardAndAmount reward1;                          //Represents 1st reward option
    public RewardAndAmount reward2;                          //Represents 2nd reward option
    /**
     * Rewards of the current rank not yet granted; grantRewards removes each one it grants, so its
     * size tells onClaimPressed whether another page of rewards remains.
     */
    public ArrayList<RewardAndAmount> rewards;             //Rewards of the current rank


    /**
     * Only drops the reference; nothing is disposed here.
     */
    public static void clearRewardResources() {
        rewardResources = null;
    }

    /**
     * Disposes each shared resource before nulling it, so the next constructor starts from fresh
     * objects; the null checks let this run before any construction or twice in a row.
     */
    public static void resetStatics() {
        if (mainSkeleton != null)
            mainSkeleton.dispose();
        mainSkeleton = null;

        if (levelSkeleton != null)
            levelSkeleton.dispose();
        levelSkeleton = null;

        if (rewardSkeleton != null)
            rewardSkeleton.dispose();
        rewardSkeleton = null;

        if (glowSkeleton != null)
            glowSkeleton.dispose();
        glowSkeleton = null;

        if (rewardResources != null)
            rewardResources.dispose();
        rewardResources = null;

        if (rankFont != null)
            rankFont.dispose();
        rankFont = null;

        if (titleFont != null)
            titleFont.dispose();
        titleFont = null;
    }

    //region Constructor

    /**
     * Creates skeleton objects etc
     *
     * @param gameView Reference to parent
     */
    public RankUpObject(GUIGameView gameView) {
        this.gameView = gameView;
        // Must come first: the collision, bindPoints and the three effect skeletons below all read
        // the static skeletons and the vfx data that loadResources creates.
        loadResources();

        collision = new CollisionSpine(mainSkeleton.skeleton);
        pendingRanks = new ArrayList<>();
        bindPoints();

        // These skeletons use BitmapCacher.additiveVfxSkeleton, which loadResources has just loaded
        // at animation scale 0.3.
        levelSkeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);
        rewardSkeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);
        glowSkeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);

        // The 1.5 second wait in state 3 between the level tick and the rewards; loadPendingRanks
        // stops and resets it for each run.
        delayTimer = new Timer(1.5f);
        rewards = new ArrayList<>();
    }
    //endregion

    //region Listeners
    @Override
    public void onRenderDebug(PolygonSpriteBatch g) {
        // The blend functions are saved here and set back at the end, so whatever blending the
        // skeleton renders leave set does not carry into later drawing.
        int blendSrc = g.getBlendSrcFunc();
        int blendDst = g.getBlendDstFunc();


        //Screen filter
        Bitmap.drawBitmapScaled(g, transparentScreen, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);

        SpineSkeleton.render(g, mainSkeleton.skeleton, true);  //Draw the pannel

        // State 1 shows only the panel, state 2 the title and bar glow, state 3 the title with the
        // level tick, state 4 the tick effects, and state 5 the rewards with their effects.
        switch (state) {
            //region Idle
            case 1:
                break;
            //endregion

            //region Glow and wait
            case 2:
                renderTitle(g);
                SpineSkeleton.render(g, glowSkeleton.skeleton, true);        //The glow
                break;
            //endregion

            //region Congratulations!
            case 3:
                renderTitle(g);
                SpineSkeleton.render(g, levelSkeleton.skeleton, true);    //mainReward star vfx
                break;
            //endregion

            //region Congratulations...
            case 4:
                SpineSkeleton.render(g, levelSkeleton.skeleton, true);    //mainReward star vfx
                // The second effect is drawn only with a second reward, because layoutRewards
                // positions and starts it only in that case.
                if (reward2 != null) {
                    SpineSkeleton.render(g, rewardSkeleton.skeleton, true);

                }
                break;
            //endregion

            //region The actual claim
            case 5:
                renderRewards(g);

                SpineSkeleton.render(g, levelSkeleton.skeleton, true);    //mainReward star vfx

                if (reward2 != null) {
                    SpineSkeleton.render(g, rewardSkeleton.skeleton, true);    //secondReward star vfx
                }
                break;
            //endregion
        }

        g.setBlendFunction(blendSrc, blendDst);
    }

    public void onBoundingBoxEvent(int px, int py) {
        //Bounding box
        String box = collision.getAttachmentNameAt(px, py);
        // A tap counts only on the attachment named "boundingbox" and only while the claim idle
        // loop plays, so taps during any other animation, the press itself included, are ignored;
        // the claim runs later when the press animation's event arrives.
        if (box.equalsIgnoreCase("boundingbox")) {
            if (mainSkeleton.animation == ANIM_CLAIM_IDLE) {
                mainSkeleton.setAnimation(ANIM_CLAIM_PRESS, 1);

            }
        }
    }

    public void onPointerPressed(int x, int y) {
    }

    /**
     * Progresses the skeletons depending on their states
     */
    @Override
    public void updateMovement() {
        // States 1 and 4 only wait here; their next steps come from handleIntEvent.
        switch (state) {
            //region Idle
            case 1:
                updateIdle();
                break;
            //endregion

            //region Glow and wait
            case 2:

                updateGlow();
                break;
            //endregion

            //region Congratulations!
            case 3:
                // State 3 places the tick effect 30 units right of the level number bone, at scale
                // 0.6.
                skeletonScale = 0.6f;

                rewardX = rank1Point.getWorldX() + 30;
                rewardY = rank1Point.getWorldY();

                levelSkeleton.update();
                rewardSkeleton.update();

                //Wait timer on shake

                if (delayTimer.tickFrame()) {

                    // Stopped so tickFrame cannot fire again and reload the rewards on later
                    // frames.
                    delayTimer.stop();

                    //Congratulations...
                    state = 4;

                    // By now the tick event has already set currentLevel to nextLevel, so these
                    // are the new rank's rewards. layoutRewards starts a tick whose event, in
                    // state 4, brings in the claim panel.
                    loadRewards();
                    layoutRewards();
                }
                break;
            //endregion

            //region Congratulations...
            case 4:

                break;
            //endregion

            //region The actual claim
            case 5:
                // While the next page's tick effects play, only they advance; otherwise only the
                // stars behind the visible rewards move.
                if (showingRewards) {
                    //Resume updating vfx skeletons
                    levelSkeleton.update();
                    rewardSkeleton.update();
                } else {
                    //Just update stars
                    if (reward1 != null)
                        reward1.starsSkeleton.update();
                    if (reward2 != null)
                        reward2.starsSkeleton.update();
                }
                break;
            //endregion
        }

        // Runs in every state, so the bar always tracks glowProgress.
        fillPoint.setScaleX(glowProgress);                                                           //Update progress bar fill level...

        //Update main skeleton
        mainSkeleton.skeleton.setPosition(GameManager.screenWidth / 2 * 0.97f, GameManager.screenHeight / 2 * 0.84f);

        // Scale and position are set on the effect skeleton just before its update each frame.
        levelSkeleton.skeleton.getRootBone().setScale(skeletonScale);
        levelSkeleton.skeleton.setPosition(rewardX, rewardY);

        mainSkeleton.update();
        levelSkeleton.update();

        if (reward2 != null) {
            rewardSkeleton.skeleton.getRootBone().setScale(skeletonScale);
            rewardSkeleton.skeleton.setPosition(reward2X, reward2Y);
            rewardSkeleton.update();
        }

        // Refreshed after the main skeleton's update, so hit tests on the bounding box use this
        // frame's pose.
        collision.updateFromSprite();
    }


    @Override
    public void handleAnimationEventData(int aniID, float trackTime, String eventData) {
    }

    @Override
    public void handleIntEvent(int eventID) {
        // The panel-out event is the last step. It applies the rank info of every rank from 1 up
        // to the saved rank (rank 3 applies 1, 2 and 3), then shows a side pack if one is shown,
        // or else the default screen.
        if (eventID == ANIM_PANNAL_OUT) {
            int currentRank = PlayerProfile.rank;

            for (int i = 0; i < currentRank; i++) {
                InformationCenter.applyRankInfo(PlayerRankInfo.getRankInfo(i + 1));
            }


            if(!SidePacksManager.showSidePack(gameView)) {
                gameView.showDefaultScreen();
            }


            // The rank-2 work is wrapped so that a failure only prints its stack trace; the screen
            // change above has already happened.
            try {
                if (PlayerProfile.rank == 2) {
                    if (gameView.scrollManager != null) {
                        gameView.scrollManager.refresh();
                    }
                    PolygonMap.getInstance().sendEventToEntities(8000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (eventID == ANIM_PANNAL_IN) {
            //Pannel has dropped, now put up 'congratulations!'

            mainSkeleton.setAnimation(ANIM_CONGRATULATION_IN, 1);

            //Start glowing rank bar
            startRankBarGlow();

        } else if (eventID == ANIM_CONGRATULATION_IN) {

            // barProgress 1 is the target the glow fills toward.
            mainSkeleton.setAnimation(ANIM_IDLE_RANK_UP, -1);

            //Bar has filled
            barProgress = 1;

        } else if (eventID == AdditiveVFX.TICK) {
            //Done with the tick

            currentLevel = nextLevel;

            // The branch depends on the source of the tick. In state 3 it is the tick after the
            // shake, which starts the 1.5 second wait. In state 4 it is the tick from
            // layoutRewards, which brings in the claim panel. In state 5 it ends a later reward
            // page, so renderRewards draws again and the idle loop accepts the next press.
            if (state == 3) {
                //We were just making it shake
                delayTimer.start();
            } else if (state == 4) {
                //Now it's congratulations..
                mainSkeleton.setAnimation(ANIM_CLAIM_IN, 1);
            } else {
                showingRewards = false;

                //Now idle
                mainSkeleton.setAnimation(ANIM_CLAIM_IDLE, -1);
            }
        } else if (eventID == ANIM_CLAIM_IN) {
            // State 5 is the only state in which the claim idle loop, and with it a press, is
            // reached from here.
            mainSkeleton.setAnimation(ANIM_CLAIM_IDLE, -1);

            //Go to state 5, where we'll wait for them to claim
            setStateShowRewards();
        } else if (eventID == ANIM_CLAIM_OUT) {
            mainSkeleton.setAnimation(ANIM_IDLE_RANK_UP, -1);

        } else if (eventID == ANIM_CLAIM_PRESS) {
            //Claim has been pressed

            onClaimPressed();
        }
    }
    //endregion


    public final void updateIdle() {
    }

    /**
     * Entered first from the panel-in event and again from onClaimPressed for each further pending
     * rank. Each time it sets glowProgress to 0 with a target of 1, so the bar refills from empty.
     * The glow attachment shown here is removed by updateGlow when the fill ends.
     */
    public final void startRankBarGlow() {
        //Progress bar is now fill
        state = 2;
        glowProgress = 0;
        barProgress = 1;

        glowSkeleton.setAnimation(AdditiveVFX.GLOW, -1);
        //Draw the glow on top
        mainSkeleton.skeleton.setAttachment("rankBarGlow", "rankBarGlow");

    }

    public final void setStateShowRewards() {
        state = 5;
    }

    /**
     * The tick plays at 0.3 speed; its event, arriving in state 3, starts the wait before the
     * rewards.
     */
    public final void startShake() {
        state = 3;

        levelSkeleton.setSpeed(0.3f);

        levelSkeleton.setAnimation(AdditiveVFX.TICK, 1);
    }


    /**
     * Grants reward1 and any reward2 by name and amount text, then removes them from the list. For
     * example, with four rewards the first press grants two, and the second press grants the last
     * two and finds the list empty, which saves the rank.
     */
    public final void grantRewards() {

        PlayerProfile.addReward(reward1.rewardName, reward1.amountText);
        rewards.remove(reward1);

        if (reward2 != null) {

            PlayerProfile.addReward(reward2.rewardName, reward2.amountText);
            rewards.remove(reward2);

        }


    }

    /**
     * Builds a RewardAndAmount for each entry of the current level's reward dictionary, skipping
     * keys containing "Crate" in promo builds. The first two become reward1 and reward2. reward1
     * is read from index 0, so at least one reward must remain after the filter.
     */
    public final void loadRewards() {


        DictionaryKeyValue<String, String> rewards1 = PlayerRankInfo.getRewards(currentLevel);

        // Cleared because the same list is reused for every rank.
        rewards.clear();

        Iterator<String> k = rewards1.keys();
        while (k.hasNext()) {
            if (Game.isPromoBuild && k.current().contains("Crate"))
                continue;
            this.rewards.add(new RewardAndAmount(k.current(), rewards1.get(k.current())));
        }

        reward1 = rewards.get(0);
        if (rewards.size() > 1) {
            reward2 = rewards.get(1);

        }
    }

    /**
     * Reads the comma-separated ranks stored under "rankRewardsPending": "3,4" gives [3, 4],
     * nextLevel 3 and currentLevel 2. Each entry must parse as an int and at least one entry must
     * exist. It then resets the poses, bar, timer and scale, sets state 1 and starts the panel-in
     * animation, whose event begins the glow.
     */
    public void loadPendingRanks() {

        String[] ranks = Utility.splitString(Storage.get("rankRewardsPending", null), ",");
        pendingRanks.clear();

        for (String rank : ranks) {
            pendingRanks.add(Integer.parseInt(rank));
        }


        nextLevel = pendingRanks.get(0);
        //Current level we are on
        currentLevel = nextLevel - 1;

        mainSkeleton.skeleton.setToSetupPose();
        mainSkeleton.setAnimation(ANIM_PANNAL_IN, 1);

        // Refreshed after the setup pose so the bounding box matches the reset panel.
        collision.updateFromSprite();
        barProgress = 0;
        fillPoint.setScaleX(barProgress);


        levelSkeleton.skeleton.setToSetupPose();
        rewardSkeleton.skeleton.setToSetupPose();
        glowSkeleton.skeleton.setToSetupPose();

        delayTimer.setDurationSeconds(1.5f);
        delayTimer.stop();

        skeletonScale = 0;
        barProgress = 0;
        glowProgress = 0;

        state = 1;
    }

    /**
     * The vfx scale of 0.3 is set before loadAdditiveVfx, so the effects load at that scale. A
     * font that fails to load is only printed, not rethrown.
     */
    public final void loadResources() {
        mainSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/rankUpAssests", 1));

        rewardResources = new SkeletonResources("Images/GUI/rankUpAssests/glow", 0.7f);

        try {
            rankFont = new GameFont("fonts/rankUpFonts/rankFont/font");
            titleFont = new GameFont("fonts/rankUpFonts/titleFont/font");

        } catch (IOException e) {

            e.printStackTrace();
        }
        transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        BitmapCacher.vfxScale = 0.3f;
        BitmapCacher.loadAdditiveVfx(false);

    }

    /**
     * Grants the shown rewards, then takes one of three paths. If rewards remain it shows the next
     * page. If none remain but more ranks are pending it saves the rank and glows the bar for the
     * next rank. If none remain and no ranks are pending it plays panel-out.
     */
    public final void onClaimPressed() {
        //Grant the current rewards
        grantRewards();

        //Show the remaining rewards, if any
        reward1 = null;
        reward2 = null;

        if (rewards.size() > 0) {

            reward1 = rewards.get(0);

            if (rewards.size() >= 2) {
                //2 rewards available
                reward2 = rewards.get(1);
            }

            // Set before layoutRewards so the effects play at the slower page speed and
            // renderRewards hides the icons until the tick event clears this flag.
            showingRewards = true;

            //Resume and update
            levelSkeleton.update();
            rewardSkeleton.update();

            layoutRewards();

        } else {

            //Save the reached rank
            PlayerProfile.setRank(currentLevel);

            //Up to next level in queue
            pendingRanks.removeAt(0);

            if (pendingRanks.size() > 0) {

                nextLevel = pendingRanks.get(0);

                //Current level we are on
                currentLevel = nextLevel - 1;

                mainSkeleton.setLooping(ANIM_CLAIM_OUT, false);
                startRankBarGlow();
            } else {
                //Done with levels
                mainSkeleton.setAnimation(ANIM_PANNAL_OUT, 1);
            }
        }
    }

    //region Layout
    public final void bindPoints() {
        // These bones belong to the static mainSkeleton, so they must be bound after loadResources
        // creates it and again whenever it is replaced.
        fillPoint = mainSkeleton.skeleton.findBone("fill");
        vfxPoint = mainSkeleton.skeleton.findBone("vfx");
        rankPoint = mainSkeleton.skeleton.findBone("rank");
        rank1Point = mainSkeleton.skeleton.findBone("rank1");
        claimPoint = mainSkeleton.skeleton.findBone("claim");
    }

    /**
     * Changes the appearance of pannel to show rewards
     */
    public final void layoutRewards() {
        // Effects play at 0.32 speed for later pages and at 0.6 for the first. Two rewards sit at
        // the fill and vfx bone X positions; one reward sits at the claim bone. All of them use
        // the claim bone's Y.
        skeletonScale = 0.5f;

        if (showingRewards) {
            levelSkeleton.setSpeed(0.32f);
            rewardSkeleton.setSpeed(0.32f);
        } else {
            levelSkeleton.setSpeed(0.6f);
            rewardSkeleton.setSpeed(0.6f);
        }
        if (rewards.size() >= 2) {
            //Two options

            rewardX = fillPoint.getWorldX();
            rewardY = claimPoint.getWorldY();

            reward2X = vfxPoint.getWorldX();
            reward2Y = claimPoint.getWorldY();

            levelSkeleton.setAnimation(AdditiveVFX.TICK, 1);
            rewardSkeleton.setAnimation(AdditiveVFX.TICK, 1);
        } else {
            //Only showing one reward

            rewardX = claimPoint.getWorldX();
            rewardY = claimPoint.getWorldY();

            levelSkeleton.setAnimation(AdditiveVFX.TICK, 1);
        }
    }
    //endregion

    //region Bar glow
    public final void updateGlow() {
        // The fill ends only on exact equality, so it relies on moveTowards landing exactly on
        // barProgress. The check against 0 keeps a zero target from ending the glow at once.
        glowProgress = Utility.moveTowards(glowProgress, barProgress, 0.01f);

        //Glow skeleton will be drawing over bar
        glowSkeleton.skeleton.setPosition(vfxPoint.getWorldX(), vfxPoint.getWorldY());
        glowSkeleton.update();


        if (glowProgress == barProgress && glowProgress != 0) {
            //Remove the glow-bar
            mainSkeleton.skeleton.setAttachment("rankBarGlow", null);

            // Shake on the panel and the level tick start together; the tick's event drives the
            // next step.
            mainSkeleton.setAnimation(ANIM_SHAKE, 1);
            startShake();
        }
    }
    //endregion

    public final void renderTitle(PolygonSpriteBatch g) {
        // The title is drawn at scale 2, so its measured width is doubled and then halved to
        // centre it. It sits half a line above the panel's root bone.
        titleFont.drawStringScaled(g, "YOU HAVE MOVED TO", GameManager.screenWidth / 2 - titleFont.measureWidth("YOU HAVE MOVED TO") / 2 * 2, mainSkeleton.skeleton.getRootBone().getWorldY() - rankFont.getLineHeight() / 2, 2);

        // "LEVEL " and the number are laid out around 0.51 of the screen width. The number is
        // scaled by 1.3333334 times the rank1 bone's Y scale, so it grows and shrinks with that
        // bone's animation.
        rankFont.drawStringScaled(g, "LEVEL ", GameManager.screenWidth * 0.51f - rankFont.measureWidth("LEVEL ") / 2 - rankFont.measureWidth("" + currentLevel) * 2 / 2, rankPoint.getWorldY() - rankFont.getLineHeight() / 2, 1);

        rankFont.drawStringScaled(g, "" + currentLevel,
                GameManager.screenWidth * 0.51f + rankFont.measureWidth("LEVEL ") / 2 - rankFont.measureWidth("" + currentLevel) / 2 * 2,
                rank1Point.getWorldY() - rankFont.getLineHeight() * 2.0f / 2.5f * rank1Point.getScaleY()
                , 1.3333334f * rank1Point.getScaleY());
    }

    public final void renderRewards(PolygonSpriteBatch g) {
        // Returns early while the next page's tick effects play, hiding the old icons until the
        // tick event clears showingRewards.
        if (showingRewards)
            return;

        titleFont.drawStringScaled(g, "YOUR REWARDS...", GameManager.screenWidth / 2 - titleFont.measureWidth("YOUR REWARDS...") / 2 * 2, mainSkeleton.skeleton.getRootBone().getWorldY() - rankFont.getLineHeight() / 2, 2);

        // The layout is chosen by the list size, not by reward2: two slots at the fill and vfx
        // bone X positions, or one centred on the claim bone.
        if (rewards.size() >= 2) {
            if (reward1 != null) {
                reward1.starsSkeleton.skeleton.setPosition(fillPoint.getWorldX(), claimPoint.getWorldY());
                SpineSkeleton.draw(g, reward1.starsSkeleton.skeleton);

                Bitmap.draw(g, reward1.icon, fillPoint.getWorldX() - reward1.icon.getWidth() / 2, claimPoint.getWorldY() - reward1.icon.getHeight() / 2);
                //Amount text
                rankFont.drawStringScaled(g, reward1.amountText, fillPoint.getWorldX() - rankFont.measureWidth(reward1.amountText) * 0.8f / 2, claimPoint.getWorldY() + reward1.icon.getHeight() / 2, 0.8f);


            }
            if (reward2 != null) {
                reward2.starsSkeleton.skeleton.setPosition(vfxPoint.getWorldX(), claimPoint.getWorldY());
                SpineSkeleton.draw(g, reward2.starsSkeleton.skeleton);

                Bitmap.draw(g, reward2.icon, vfxPoint.getWorldX() - reward2.icon.getWidth() / 2, claimPoint.getWorldY() - reward2.icon.getHeight() / 2);

                rankFont.drawStringScaled(g, reward2.amountText, vfxPoint.getWorldX() - rankFont.measureWidth(reward2.amountText) * 0.8f / 2, claimPoint.getWorldY() + reward2.icon.getHeight() / 2, 0.8f);
            }
        } else if (reward1 != null) {
            reward1.starsSkeleton.skeleton.setPosition(claimPoint.getWorldX(), claimPoint.getWorldY());
            SpineSkeleton.draw(g, reward1.starsSkeleton.skeleton);
            Bitmap.draw(g, reward1.icon, claimPoint.getWorldX() - reward1.icon.getWidth() / 2, claimPoint.getWorldY() - reward1.icon.getHeight() / 2);

            rankFont.drawStringScaled(g, reward1.amountText, claimPoint.getWorldX() - rankFont.measureWidth(reward1.amountText) * 0.8f / 2, claimPoint.getWorldY() + reward1.icon.getHeight() / 2, 0.8f);
        }
    }


    @Override
    public void deallocate() {
        Deallocator.deallocateObject(this, null, false);
    }

    @Override
    public void updatePhysics() {
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
    }


    @Override
    public void updateLogic() {
    }

    @Override
    public void disposeFields() {
        if (disposed)
            return;
        disposed = true;

        // Each collection is cleared before its reference is dropped.
        if (pendingRanks != null)
            pendingRanks.clear();

        pendingRanks = null;


        if (rewards != null)
            rewards.clear();
        rewards = null;
        if (collision != null) {
            collision.release();
        }
        collision = null;

        if (transparentScreen != null)
            transparentScreen.dispose();
        transparentScreen = null;
        if (gameView != null) {
            // Called while gameView is still set, just before the reference is dropped.
            gameView.updateSubViews();
        }
        gameView = null;

        fillPoint = null;
        rankPoint = null;
        rank1Point = null;
        claimPoint = null;
        vfxPoint = null;

        if (delayTimer != null)
            delayTimer.pulse();
        delayTimer = null;

        reward1 = null;
        reward2 = null;


        disposed = false;
    }


    /**
     * Represents a single reward
     */
    private class RewardAndAmount {
        public String rewardName;          //Name of reward type
        public String amountText;          //Amount of reward
        public Bitmap icon;                //Icon representing reward
        public SpineSkeleton starsSkeleton;      //Stars behind icon

        /**
         * In promo builds premium currency becomes regular currency, and its amount is parsed as
         * an int, passed through Cost.scale and truncated back to an int. The amount must be
         * numeric for this to work.
         */
        public RewardAndAmount(String rewardName, String amount) {
            this.rewardName = rewardName;
            this.amountText = amount;

            //Special case -- when we're in promo mode and the reward is premium currency convert to regular
            //and scale amount
            if (Game.isPromoBuild && this.rewardName.equalsIgnoreCase("PremiumCurrency")) {
                this.rewardName = "RegularCurrency";
                this.amountText = "" + (int) Cost.scale((float) Integer.parseInt(amountText));
            }

            //Load the image
            icon = new Bitmap("Images/GUI/rankUpAssests/rewards/" + this.rewardName);
            // The stars have no owning entity and use the shared rewardResources, looping the
            // "stars" animation.
            starsSkeleton = new SpineSkeleton(null, rewardResources);
            starsSkeleton.setAnimationByName("stars", -1);
        }
    }
}
