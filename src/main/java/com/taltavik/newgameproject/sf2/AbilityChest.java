/*
 * Runs an animated chest overlay on the level-clear and game-over screens that reveals three
 * abilities and lets the player pick one. openChest plays the open animation, and events fired by
 * the skeleton into onAnimationEventData fill the three ability fields: first from the global
 * pool, then at reveal from the current level's pool. handleTouch only starts click animations.
 * onAnimationComplete turns each finished click into the next state: a selected loop, a return to
 * idle, or activating the choice and handing control back to the screen. isSelectionActive derives
 * the visible controls from the current animation, and update must run every frame.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class AbilityChest implements AnimationEventListener {
    /**
     * Times how long the confetti generator stays active. It is started when the open animation
     * finishes, and update turns the generator off once tickFrame reports the time has run out.
     */
    public Timer confettiTimer = new Timer(5f);
    public Screen screen;

    /**
     * Opacity, 0 to 255, of the black backdrop drawn behind the chest; it stays 0 until the
     * skeleton fires event id 19.
     */
    public int alpha = 0;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * Bones whose world position and X scale place and size the three name labels and the
     * description, so the text follows the animation.
     */
    public Bone ability1InfoBone;
    public Bone ability2InfoBone;
    public Bone ability3InfoBone;
    public Bone descriptionBone;
    public TextBox ability1Text;
    public TextBox ability2Text;
    public TextBox ability3Text;
    public TextBox descriptionText;
    /**
     * The nextLevel slot shows one of the two cached attachments or none; update picks which one
     * each frame.
     */
    public Slot nextLevelSlot;
    public Attachment nextLevelAttachment;
    public Attachment restartAttachment;

    /**
     * The three offered abilities, null until the first skeleton event assigns them. render and
     * update check only ability1, because all three are always set together.
     */
    public AbilityInfo ability1;
    public AbilityInfo ability2;
    public AbilityInfo ability3;
    /**
     * The ability whose click animation finished last; it is read when the next-click animation
     * completes, to activate and report it.
     */
    public AbilityInfo selectedAbility;

    public SpriteVFX leftConfetti;
    public SpriteVFX rightConfetti;
    /**
     * Set once at the reveal event. From then on the names are drawn, the ability boxes accept
     * taps, and later events no longer reassign the abilities.
     */
    public boolean abilitiesRevealed;

    /**
     * Platform ids of the skeleton's animation names, and the strings must match the skeleton data
     * exactly as written. These ids are what setLooping takes, what skeleton.animation holds and
     * what the completion callback receives.
     */
    public static final int closeIdleAnim = PlatformService.getStringId("closeIdle");
    public static final int openAnim = PlatformService.getStringId("open");
    public static final int openIdleAnim = PlatformService.getStringId("openIdle");
    public static final int selected1Anim = PlatformService.getStringId("selected1");
    public static final int selected2Anim = PlatformService.getStringId("selected2");
    public static final int selected3Anim = PlatformService.getStringId("selected3");
    public static final int ability1ClickAnim = PlatformService.getStringId("abilty1_click");
    public static final int ability2ClickAnim = PlatformService.getStringId("abilty2_click");
    public static final int ability3ClickAnim = PlatformService.getStringId("abilty3_click");
    public static final int backClickAnim = PlatformService.getStringId("backClick");
    public static final int nextClickAnim = PlatformService.getStringId("nextClick");

    /**
     * Loads the chest skeleton at 0.4 scale and starts it in the closed idle loop. The bones, slot
     * and attachments are looked up once so render and update can reuse them, and the label boxes
     * start empty and get their text each frame.
     */
    public AbilityChest(Screen screen) {
        this.screen = screen;
        SkeletonResources skeletonRes = new SkeletonResources("Images/GUI/LevelClearScreen/abilities", 0.4f);
        skeleton = new SpineSkeleton(this, skeletonRes);
        skeleton.setLooping(closeIdleAnim, true);

        collision = new CollisionSpine(skeleton.skeleton);
        // The skeleton is centred on the screen midpoint.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        ability1InfoBone = skeleton.skeleton.findBone("abilty1Info");
        ability2InfoBone = skeleton.skeleton.findBone("abilty2Info");
        ability3InfoBone = skeleton.skeleton.findBone("abilty3Info");
        descriptionBone = skeleton.skeleton.findBone("description");
        ability1Text = new TextBox(Game.abilitiesWhiteFont, 160, "", 1, 1, 0.87f, 0);
        ability2Text = new TextBox(Game.abilitiesWhiteFont, 160, "", 1, 1, 0.87f, 0);
        ability3Text = new TextBox(Game.abilitiesWhiteFont, 160, "", 1, 1, 0.87f, 0);
        nextLevelSlot = skeleton.skeleton.findSlot("nextLevel");
        nextLevelAttachment = skeleton.skeleton.getAttachment("nextLevel", "nextLevel");
        restartAttachment = skeleton.skeleton.getAttachment("nextLevel", "restart");
    }

    public void render(PolygonSpriteBatch g) {
        // Black rectangle from -20% to 120% of each screen dimension, so it overhangs every edge;
        // on a 1280x720 screen it spans x -256 to 1536 and y -144 to 864.
        Bitmap.drawRegion(g, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, alpha);

        // Draw order is backdrop, confetti generator, chest, labels, then side confetti, each
        // later layer on top of the earlier ones.
        if (!ConfettiGenerator.isInstanceNull()) {
            ConfettiGenerator.getInstance().render(g);
        }
        SpineSkeleton.render(g, skeleton.skeleton);
        if (ability1 != null) {
            // descriptionText is built in the same step that starts a selected loop, and the
            // selection state is only entered through such a loop, so it is set whenever this
            // holds.
            if (isSelectionActive()) {
                descriptionText.setScale(descriptionBone.getScaleX());
                descriptionText.drawWithColor(g, descriptionBone.getWorldX(), descriptionBone.getWorldY(), 1f, 255, 255, 0, 255);
            }
            // Before the reveal the fields already hold global-pool picks, which show as slot
            // images, but their names stay hidden until this flag is set.
            if (abilitiesRevealed) {
                ability1Text.setText(ability1.name);
                ability1Text.setScale(ability1InfoBone.getScaleX());
                ability1Text.drawWithColor(g, ability1InfoBone.getWorldX(), ability1InfoBone.getWorldY(), 1f, 255, 255, 255, 255);

                ability2Text.setText(ability2.name);
                ability2Text.setScale(ability2InfoBone.getScaleX());
                ability2Text.drawWithColor(g, ability2InfoBone.getWorldX(), ability2InfoBone.getWorldY(), 1f, 255, 255, 255, 255);

                ability3Text.setText(ability3.name);
                ability3Text.setScale(ability3InfoBone.getScaleX());
                ability3Text.drawWithColor(g, ability3InfoBone.getWorldX(), ability3InfoBone.getWorldY(), 1f, 255, 255, 255, 255);
            }
        }

        // Both effects are drawn while they exist and the left one is not flagged for removal;
        // only the left one's flag is checked.
        if (leftConfetti != null && rightConfetti != null && !leftConfetti.getRemoveOnSteam()) {
            leftConfetti.renderSelf(g, Point.ZERO);
            rightConfetti.renderSelf(g, Point.ZERO);
        }
    }

    /**
     * Spawns confetti and saves that the level-up was handled, then starts the one-shot open
     * animation, whose completion switches to the open idle loop. resetCurrentPool then unlocks
     * every ability in the current level's pool, and it does nothing when that level has no pool.
     */
    public void openChest() {
        spawnConfetti();
        PlayerDataManager.markLevelUpHandled();
        PlayerDataManager.saveData();

        skeleton.setLooping(openAnim, false);
        AbilityManager.resetCurrentPool();
    }

    /**
     * Places two copies of the same side-confetti sprite mirrored about the horizontal centre, one
     * of them flipped. With screenWidth 1280, x is 640 and spawnY is 0.4 × 1280 + 360 = 872.
     * leftConfetti sits at 640 + 195 = 835 and rightConfetti at 640 − 195 = 445.
     */
    public void spawnConfetti() {
        SoundManager.playSound(224, false);
        int id = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/sideConfetti/1"));
        float x = GameManager.screenWidth / 2f;
        float y = GameManager.screenWidth * 0.4f;
        float spawnY = y + 360;
        float spawnXOffset = -195;
        leftConfetti = SpriteVFX.spawnSimple(id, x - spawnXOffset, spawnY, false, 1, 0f, 1.5f, true, AboveGUIEntitiy.getInstance());
        rightConfetti = SpriteVFX.spawnSimple(id, x + spawnXOffset, spawnY, false, 1, 0f, 1.5f, false, AboveGUIEntitiy.getInstance());
    }

    /**
     * Called every frame. It stops the confetti generator after the 5-second
     * timer, keeps the chest slot images in step with the current abilities, and shows the button
     * only while a selection is active.
     */
    public void update() {
        // The timer is stopped once it fires and is only restarted by the open animation's
        // completion, so the generator is switched off once per opening.
        if (!ConfettiGenerator.isInstanceNull() && confettiTimer.tickFrame()) {
            ConfettiGenerator.getInstance().setActive(false);
            confettiTimer.stop();
        }

        if (ability1 != null) {
            // Slot attachments are named abilities/ plus the ability id, so every id in the
            // ability config needs a matching attachment in the skeleton.
            skeleton.skeleton.setAttachment("abilty1", "abilities/" + ability1.id);
            skeleton.skeleton.setAttachment("abilty2", "abilities/" + ability2.id);
            skeleton.skeleton.setAttachment("abilty3", "abilities/" + ability3.id);
        }
        if (isSelectionActive()) {
            // Level-clear shows the next-level attachment and game-over the restart one; on any
            // other screen the slot is left as it was.
            if (screen instanceof ScreenLevelClear) {
                nextLevelSlot.setAttachment(nextLevelAttachment);
            } else if (screen instanceof ScreenGameOver) {
                nextLevelSlot.setAttachment(restartAttachment);
            }
        } else {
            // Outside the selection state the button attachment is removed, which hides it.
            nextLevelSlot.setAttachment((Attachment) null);
        }
        if (leftConfetti != null && rightConfetti != null) {
            leftConfetti.updateMovement();
            rightConfetti.updateMovement();
        }

        // The skeleton is advanced before the collision shapes are refreshed from it, so
        // handleTouch tests against the current pose.
        skeleton.update();
        collision.updateFromSprite();
    }

    @Override
    public void onAnimationLoop(int i, int loopCount) {

    }

    @Override
    public void onAnimationEventData(int unique, float time, String name) {
        // Event ids come from the skeleton's animation events; id 19 raises the backdrop to full
        // opacity.
        if (unique == 19){
            alpha = 255;
        }
        // Event 13 fills the slots from the global pool for display ahead of the reveal. Event 14
        // marks the reveal and replaces them with level-pool picks from nextAbility, which records
        // each pick as pending so the three differ. Once revealed, the guard turns both into
        // no-ops, so replayed events never reroll the offer.
        if (unique == 13 && !abilitiesRevealed) {
            ability1 = AbilityManager.nextFromPool();
            ability2 = AbilityManager.nextFromPool();
            ability3 = AbilityManager.nextFromPool();
        } else if (unique == 14 && !abilitiesRevealed) {
            abilitiesRevealed = true;
            ability1 = AbilityManager.nextAbility();
            ability2 = AbilityManager.nextAbility();
            ability3 = AbilityManager.nextAbility();
        }
    }

    @Override
    public void onAnimationComplete(int i) {
        // The generator is only switched on if it exists; the timer started here later turns it
        // off again in update.
        if (i == openAnim) {
            if (!ConfettiGenerator.isInstanceNull()) {
                confettiTimer.start();
                ConfettiGenerator.getInstance().setActive(true);
            }
            skeleton.setLooping(openIdleAnim, true);
        } else if (i == nextClickAnim) {
            // On level clear, the offered abilities leave the pending list and the choice is added
            // to the active ones. On game over, resetActiveAbilities first empties both pending
            // and active, so the chosen ability is the only active one when play resumes.
            if (screen instanceof ScreenLevelClear) {
                AbilityManager.clearPending();
                AbilityManager.activate(selectedAbility.id);
                reportUpgradeSelected(selectedAbility.id,"ScreenLevelClear");
                ((ScreenLevelClear) screen).onNextClicked();
            } else if (screen instanceof ScreenGameOver) {
                AbilityManager.resetActiveAbilities();
                AbilityManager.activate(selectedAbility.id);
                reportUpgradeSelected(selectedAbility.id,"ScreenGameOver");
                ((ScreenGameOver) screen).resumeGameplay();
            }
        } else if (i == ability1ClickAnim) {
            // Each ability click stops the generator, remembers its ability, loops the matching
            // selected animation and builds a 500-wide yellow description box; together these
            // enter the selection state.
            if (!ConfettiGenerator.isInstanceNull()) ConfettiGenerator.getInstance().setActive(false);
            selectedAbility = ability1;
            skeleton.setLooping(selected1Anim, true);
            descriptionText = new TextBox(Game.yellowFont, 500, "" + ability1.description, 1, 1, 1f, 5);
        } else if (i == ability2ClickAnim) {
            if (!ConfettiGenerator.isInstanceNull()) ConfettiGenerator.getInstance().setActive(false);
            selectedAbility = ability2;
            skeleton.setLooping(selected2Anim, true);
            descriptionText = new TextBox(Game.yellowFont, 500, "" + ability2.description, 1, 1, 1f, 5);
        } else if (i == ability3ClickAnim) {
            if (!ConfettiGenerator.isInstanceNull()) ConfettiGenerator.getInstance().setActive(false);
            selectedAbility = ability3;
            skeleton.setLooping(selected3Anim, true);
            descriptionText = new TextBox(Game.yellowFont, 500, "" + ability3.description, 1, 1, 1f, 5);
        } else if (i == backClickAnim) {
            // Returning to the open idle loop leaves the selection state, but selectedAbility
            // keeps its value until another ability is clicked.
            skeleton.setLooping(openIdleAnim, true);
        }
    }

    public boolean handleTouch(float x, float y) {
        // Taps are matched against the name of the attachment under the touch point.
        String attachmentName = collision.getAttachmentNameAt(x, y);
        // Ability boxes react only after the reveal.
        if (abilitiesRevealed) {
            if (attachmentName.equals("abilty1_box")) {
                skeleton.setLooping(ability1ClickAnim, false);
            } else if (attachmentName.equals("abilty2_box")) {
                skeleton.setLooping(ability2ClickAnim, false);
            } else if (attachmentName.equals("abilty3_box")) {
                skeleton.setLooping(ability3ClickAnim, false);
            }
        }
        // This is checked after the first block. A tap on an ability box has already switched to a
        // click animation, which is outside the selection state, so one tap never triggers both
        // blocks.
        if (isSelectionActive()) {
            if (attachmentName.equals("resume_box")) {
                skeleton.setLooping(nextClickAnim, false);
            } else if (attachmentName.equals("back_box")) {// back
                skeleton.setLooping(backClickAnim, false);
            }
        }

        // Returns the state after this tap: true while a selected loop or a next/back click is
        // playing, false otherwise, including right after an ability box tap.
        return isSelectionActive();
    }

    /**
     * Covers the three selected loops plus the next and back click animations, so the button and
     * description stay up while those clicks play. The ability click animations and the open and
     * idle loops fall outside it.
     */
    public final boolean isSelectionActive() {
        return skeleton.animation == selected1Anim || skeleton.animation == selected2Anim || skeleton.animation == selected3Anim || skeleton.animation == nextClickAnim || skeleton.animation == backClickAnim;
    }

    /**
     * Sends the upgradeSelected analytics event on a new thread so the frame does not wait for it.
     * The payload holds the wallet balance, the current and last unlocked levels, the player XP
     * level, the chosen id and the screen name. Any exception while building or sending it is
     * caught and ignored.
     */
    public static void reportUpgradeSelected(String selectedUpgrade, String screenName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryKeyValue<String, Object> dictionaryKeyValue = new DictionaryKeyValue<String, Object>();
                    dictionaryKeyValue.put("currency", "" + PlayerWallet.getBalance(1));
                    dictionaryKeyValue.put("level", "" + LevelInfo.getCurrentLevel().getId());
                    dictionaryKeyValue.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
                    dictionaryKeyValue.put("playerXPLevel", PlayerDataManager.getCurrentLevel());
                    dictionaryKeyValue.put("selectedUpgrade", selectedUpgrade);
                    dictionaryKeyValue.put("ScreenName", screenName);
                    AnalyticsManager.logEvent("upgradeSelected", dictionaryKeyValue,false);
                    // The debug confirmation is shown only when remote is disabled.
                    if (!Game.isRemoteEnabled) {
                        DebugScreenDisplay.addMessage("Analytics Fired upgradeSelected", 5000);
                    }

                } catch (Exception ex) {
                }
            }
        }).start();
    }


}
