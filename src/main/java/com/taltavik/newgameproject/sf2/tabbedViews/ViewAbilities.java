/*
 * Builds and runs one tab of a tabbed screen: player stats, a scrollable list of ability buttons
 * and a skin carousel, all placed on the bones of one Spine skeleton. Pointer handlers track a
 * single pointer, so a drag scrolls the list and a short tap hits arrows, the buy box or an
 * ability button. Pressing the buy box plays a pressed animation, and the purchase or equip
 * happens in onAnimationEnd when that animation ends. Tapping an ability opens the shared
 * InfoPanel, which buys the ability or opens the shop, then assigns the ability through
 * tabbedView. While a tutorial target is set, input is narrowed to the focused ability and its
 * panel.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewAbilities extends GameView implements AnimationEventListener, PendingItemListener {

    public static final int IDLE_ANIM = PlatformService.getStringId("idle");
    public static final int PRESSED_ANIM = PlatformService.getStringId("pressed");
    public final int LEFT_BUTTON_ID = 0;
    public final int RIGHT_BUTTON_ID = 1;
    /**
     * Full-screen backdrop, drawn first in onRender so everything else is drawn over it.
     */
    public final Bitmap background;
    public ArrayList<PlayerSkin> playerSkins;
    /**
     * Index into playerSkins; the arrow handlers keep it within 0 to size minus 1, and onShow
     * reads it back into selectedSkin.
     */
    public int selectedSkinIndex;
    public final TabbedViewBase tabbedView;
    /**
     * Assigned from selectedSkinIndex in onShow, so it is null until onShow first runs;
     * refreshPlayerPreview checks for that null.
     */
    public PlayerSkin selectedSkin;
    public SpineSkeleton skeleton;
    public CollisionSpine skeletonCollision;
    public InfoPanel infoPanel;
    public Bone abilityListBone;
    public Bone nameBone, deathsBone, killsBone, trophiesBone, abilitiesUnlockedBone, abilitiesUnlockedTextBone, leftBone, rightBone, playerPlaneBone, titleBone, costBone, playerPlaneNotificationBone;
    public Slot infoSlot;
    public Attachment equippedNode, equipNode, buyNode;
    /**
     * Upper bound for the first ability button's scrolled Y. It is set to the skeleton's max Y
     * plus 160 in the constructor and plus 140 in onEnter.
     */
    public float listTopLimit;
    /**
     * Per-step scroll amount, not an absolute position. onDrag sets it, clampAndScrollList applies
     * it to the list bone and eases it back, and a release resets it to 0.
     */
    public float scrollOffset = 0f;
    public float scrollStep = 0.1f;
    public GUIObject leftArrow, rightArrow;
    /**
     * Rest Y of the list bone, saved so onEnter can undo all scrolling done during a previous
     * visit.
     */
    public float abilityListStartY;
    public int lastTouchY;
    /**
     * Drag amount gathered since the pointer went down; a release with more than 10 counts as a
     * drag, not a tap.
     */
    public int dragDistance;

    public ArrayList<AbilityButton> abilityButtons;
    /**
     * Sentinel -999 means no pointer is being tracked; only the first pointer pressed while it
     * holds -999 gets tracked.
     */
    public int touchId = -999;
    /**
     * Index of the ability the tutorial points at, or -1 for none; set in onEnter.
     */
    public int focusedAbilityIndex = -1;

    /**
     * One notification skeleton shared by every badge: onRender moves it to each spot and draws it
     * there in turn.
     */
    public final SpineSkeleton notificationSkeleton;
    public final Bitmap ellipseDeselected;
    public final Bitmap ellipseSelected;

    public ViewAbilities(TabbedViewBase tabBase) {
        this.focusedAbilityIndex = -1;
        tabbedView = tabBase;
        // Creates the shared InfoPanel before anything else, so the panel's skeleton is loaded
        // before the first tap.
        InfoPanel.initialize(tabbedView);
        // Scale comes from the config value "abilityScreenScale", default "1f", which
        // Float.parseFloat reads as 1.0.
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/abilitiesView/abilitiesScreen_skeleton", Float.parseFloat(BitmapCacher.configValues.getOrDefault("abilityScreenScale", "1f"))));
        skeletonCollision = new CollisionSpine(skeleton.skeleton);
        skeleton.setLooping(IDLE_ANIM, true);
        // The skeleton and its collision shape are updated before positioning, because the Y below
        // is taken from the collision height.
        skeleton.update();
        skeletonCollision.updateFromSprite();
        skeleton.skeleton.setPosition((GameManager.screenWidth / 2f + getScaledTime()), (skeletonCollision.getHeight() + GameManager.viewOffsetX));

        abilityListBone = skeleton.skeleton.findBone("abilities");
        // Saved before any scrolling so onEnter can restore this rest position.
        abilityListStartY = abilityListBone.getY();

        refreshPlayerPreview();
        // Computed after refreshPlayerPreview, so the collision bounds it reads are current.
        listTopLimit = skeletonCollision.getMaxY() + 160;

        //Ability Buttons
        abilityButtons = new ArrayList<>();
        // Each ability in the used list is bound in order to bones "ability1", "ability2" and so
        // on; the skeleton needs one such bone per ability.
        ArrayList<AbilityInfo> abilities = AbilityManager.getUsedAbilities();
        for (int i = 0; i < abilities.size(); i++) {
            AbilityInfo a = abilities.get(i);
            abilityButtons.add(new AbilityButton(a, skeleton.skeleton.findBone("ability" + (i + 1))));
        }

        //Player stats
        nameBone = skeleton.skeleton.findBone("name");
        deathsBone = skeleton.skeleton.findBone("deaths");
        killsBone = skeleton.skeleton.findBone("kills");
        trophiesBone = skeleton.skeleton.findBone("trophies");
        abilitiesUnlockedBone = skeleton.skeleton.findBone("abilitiesUnlocked");
        abilitiesUnlockedTextBone = skeleton.skeleton.findBone("abilitiesUnlockedText");
        leftBone = skeleton.skeleton.findBone("left");
        rightBone = skeleton.skeleton.findBone("right");
        playerPlaneBone = skeleton.skeleton.findBone("playerPlane");

        titleBone = skeleton.skeleton.findBone("title");
        costBone = skeleton.skeleton.findBone("cost");

        playerPlaneNotificationBone = skeleton.skeleton.findBone("playerPlane_notification");

        //buy button states
        infoSlot = skeleton.skeleton.findSlot("info");
        // The three attachments of the "info" slot stand for the buy button states; onShow puts
        // one of them in the slot based on the selected skin.
        equippedNode = skeleton.skeleton.getAttachment("info", "equipped");
        equipNode = skeleton.skeleton.getAttachment("info", "equip");
        buyNode = skeleton.skeleton.getAttachment("info", "buy");

        //Skin selection arrows
        Bitmap arrow = new Bitmap("Images/GUI/abilitiesView/arrow");
        Bitmap arrow_pressed = new Bitmap("Images/GUI/abilitiesView/arrow_pressed");
        // Both arrows share the same normal and pressed bitmaps; onRender mirrors the left one by
        // drawing it at scale -1 on X.
        leftArrow = GUIObject.createFromBitmaps(LEFT_BUTTON_ID, (int) leftBone.getWorldX(), (int) leftBone.getWorldY(), new Bitmap[]{arrow, arrow_pressed});
        rightArrow = GUIObject.createFromBitmaps(RIGHT_BUTTON_ID, (int) rightBone.getWorldX(), (int) rightBone.getWorldY(), new Bitmap[]{arrow, arrow_pressed});
        loadPlayerSkins();


        // The skeleton is built from cached resources; setAnimation with -1 is the same form
        // onAnimationEnd uses to return the main skeleton to idle.
        notificationSkeleton = new SpineSkeleton(this, BitmapCacher.notificationSkeleton);
        notificationSkeleton.setAnimation(PlatformService.getStringId("idle"), -1);

        background = new Bitmap("Images/GUI/TabbedView/bg.png");

        ellipseDeselected = new Bitmap("Images/GUI/TabbedView/packed/Ellipse_deselected.png");
        ellipseSelected = new Bitmap("Images/GUI/TabbedView/packed/Ellipse.png");
    }

    /**
     * Drops the shared panel held in the static field; showFor builds a fresh one the next time a
     * panel is needed.
     */
    public static void initStatics() {
        InfoPanel.setInstance(null);
    }

    @Override
    public void onShow() {
        // Refreshes the layout first, so the arrows and buttons below are placed from the updated
        // bone positions.
        refreshPlayerPreview();
        leftArrow.setPosition(leftBone.getWorldX(), leftBone.getWorldY());
        rightArrow.setPosition(rightBone.getWorldX(), rightBone.getWorldY());
        // Needs at least one ability button, since it reads the first and last entries of
        // abilityButtons.
        clampAndScrollList();
        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).updatePosition();
        }

        // Reloads the skin from the index each time, so a change made by the arrows shows up here.
        selectedSkin = playerSkins.get(selectedSkinIndex);
        selectedSkin.updatePosition();
        // Picks the buy button state, for example: locked shows buy; unlocked and equipped shows
        // equipped; unlocked but not equipped shows equip.
        if (selectedSkin.isUnlocked()) {
            if (selectedSkin.isSelected()) {
                infoSlot.setAttachment(equippedNode);
            } else {
                infoSlot.setAttachment(equipNode);
            }
        } else {
            infoSlot.setAttachment(buyNode);
        }

        notificationSkeleton.update();

        // After close() the panel stays until its exit animation sets isClosed; the reference is
        // dropped only then, and until that happens it keeps refreshing.
        if (infoPanel != null) {
            if (InfoPanel.isClosed(infoPanel)) {
                infoPanel = null;
            } else {
                infoPanel.refresh();
            }
        }
    }

    /**
     * Each config entry needs "name", "cost" and "skinID". Cost is stored as a string and parsed,
     * so a non-integer value throws NumberFormatException. The image path is the folder plus the
     * skin id, and every skin shares playerPlaneBone for its placement.
     */
    public final void loadPlayerSkins() {
        JsonValue skinConfig = GameConfigManager.playerSkinsConfig;

        playerSkins = new ArrayList<>();
        for (int i = 0; i < skinConfig.size; i++) {
            JsonValue skin = skinConfig.get(i);
            String skinName = skin.getString("name");
            int cost = Integer.parseInt(skin.getString("cost"));
            String skinId = skin.getString("skinID");
            String folder = "Images/GUI/abilitiesView/playerSkins/";
            PlayerSkin temp = new PlayerSkin(skinId, skinName, cost, folder + skinId, playerPlaneBone);
            playerSkins.add(temp);
        }
    }

    /**
     * Lowest allowed Y for the last ability button after scrolling, taken from the visible width
     * and the view offset.
     */
    public final float getListBottomLimit() {
        return GameManager.getVisibleWidth() * 0.8f + GameManager.viewOffsetX;
    }

    public final float getListTopLimit() {
        return listTopLimit;
    }

    /**
     * Limits the pending scroll so the list cannot pass its ends. Example: last button at Y 300,
     * offset -50 and a bottom limit of 280 give 250, below 280, so the offset gains 30 and becomes
     * -20, leaving that button exactly at 280. The top case mirrors this for a positive offset.
     * Only one side is corrected per call.
     */
    public final void clampAndScrollList() {
        Bone bottomButtonBone = abilityButtons.get(abilityButtons.size() - 1).position;
        Bone topButtonBone = abilityButtons.get(0).position;

        if ((scrollOffset < 0) && (bottomButtonBone.getWorldY() + scrollOffset < getListBottomLimit())) {
            scrollOffset += Math.abs((bottomButtonBone.getWorldY() + scrollOffset) - getListBottomLimit());
        } else if (scrollOffset > 0 && (topButtonBone.getWorldY() + scrollOffset > getListTopLimit())) {
            scrollOffset -= Math.abs((topButtonBone.getWorldY() + scrollOffset) - getListTopLimit());
        }

        // The offset is subtracted from the bone's current Y, so each call moves the list further
        // by the remaining offset.
        abilityListBone.setY(abilityListBone.getY() - scrollOffset);
        // ease the scroll speed back towards zero
        scrollOffset = Utility.lerp(scrollOffset, 0.0f, scrollStep);
    }

    /**
     * Shows the "glow" attachment only when the selected skin is the equipped one; the check is
     * skipped while selectedSkin is still null. It then places the skeleton and updates it
     * together with its collision shape.
     */
    public final void refreshPlayerPreview() {
        if (selectedSkin != null) {
            if (selectedSkin.isSelected()) {
                skeletonCollision.animation.setAttachment("glow", "glow");
            } else {
                skeletonCollision.animation.setAttachment("glow", null);
            }
        }
        skeleton.skeleton.setX(GameManager.screenWidth * 0.5f + (getScaledTime()));
        skeleton.skeleton.setY(skeletonCollision.getHeight() + GameManager.viewOffsetX);
        skeleton.update();
        skeletonCollision.updateFromSprite();
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {

        // Centers the background horizontally by subtracting half its width from the center X.
        Bitmap.drawBitmapTransform(g, background, GameManager.screenWidth / 2f + (getScaledTime()) - background.getWidth() / 2f, GameManager.viewOffsetX, background.getWidth() / 2f, 0, 0, 1, 1);


        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).render(g);

            // The shared notification skeleton is moved to each restricted button's notification
            // bone and drawn there. updateWorldTransform must run after each move, or it would
            // draw at the old spot.
            if (abilityButtons.get(i).info.isRestricted()) {
                notificationSkeleton.skeleton.setPosition(abilityButtons.get(i).notificationBone.getWorldX(), abilityButtons.get(i).notificationBone.getWorldY());
                notificationSkeleton.skeleton.updateWorldTransform();
                SpineSkeleton.drawSkeleton(g, notificationSkeleton.skeleton);
            }
        }

        // Parks the shared notification skeleton off-screen after the badges are drawn.
        notificationSkeleton.skeleton.setPosition(-999, -999);
        notificationSkeleton.skeleton.updateWorldTransform();

        SpineSkeleton.drawSkeleton(g, skeleton.skeleton);

        adjustAndDrawText(g, PlayerDataManager.getPlayerName(), nameBone, Game.yellowFont, nameBone.getScaleX() * 0.9f, 255, 255, 255);
        adjustAndDrawText(g, "" + PlayerDataManager.getTotalKills(), killsBone, Game.yellowFont, killsBone.getScaleX() * 0.9f, 255, 255, 255);
        adjustAndDrawText(g, "" + PlayerDataManager.getTotalDeaths(), deathsBone, Game.yellowFont, deathsBone.getScaleX() * 0.9f, 255, 255, 255);
        adjustAndDrawText(g, "" + PlayerDataManager.getTrophies(), trophiesBone, Game.yellowFont, trophiesBone.getScaleX() * 0.9f, 255, 255, 255);
        adjustAndDrawText(g, AbilityManager.countUnlocked() + "/" + AbilityManager.getUsedAbilities().size(), abilitiesUnlockedBone, Game.whiteFont, abilitiesUnlockedBone.getScaleX() * 0.7f, 255, 255, 255);
        adjustAndDrawText(g, "Upgrades Unlocked : ", abilitiesUnlockedTextBone, Game.whiteFont, abilitiesUnlockedTextBone.getScaleX() * 0.7f, 255, 255, 255);


        // The left arrow is hidden on the first skin and the right arrow on the last, matching the
        // clamp in onPointerReleased.
        if (selectedSkinIndex > 0) {
            leftArrow.drawScaled(g, -1, 1);
        }

        if (selectedSkinIndex < playerSkins.size() - 1) {
            rightArrow.render(g);
        }

        selectedSkin.render(g);


        // The skin notification is positioned at its bone and drawn there.
        if (selectedSkin.canBuy()) {
            notificationSkeleton.skeleton.setPosition(playerPlaneNotificationBone.getWorldX(), playerPlaneNotificationBone.getWorldY());
            notificationSkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.drawSkeleton(g, notificationSkeleton.skeleton);
        }

        adjustAndDrawText(g, selectedSkin.getSkinId(), titleBone, Game.secondaryFont, titleBone.getScaleX(), 255, 255, 0);
        // The cost is drawn only while the skin is locked.
        if (!selectedSkin.isUnlocked()) {
            adjustAndDrawText(g, "" + selectedSkin.getCost(), costBone, Game.secondaryFont, costBone.getScaleX(), 255, 255, 0);
        }


        // Draws one page dot per skin, spaced by ellipse width plus padding and centered on
        // screen. i runs from -size/2 while j counts the skins. Example: 3 skins give i = -1, 0,
        // 1, centered with no correction. 4 skins give i = -2 to 1, so a correction of half a step
        // (width/2 + 7.5) shifts the dots to -1.5 to 1.5 steps, which is symmetric.
        int padding = 15;
        int size = playerSkins.size();
        float alignmentCorrection = 0;
        if (size % 2 == 0) {
            alignmentCorrection = ellipseDeselected.getWidth() / 2f + padding / 2f;
        }
        for (int i = -size / 2, j = 0; i <= size / 2 && j < size; i++, j++) {
            // The dot at the selected index uses the selected ellipse, centered by its own width.
            if (j == selectedSkinIndex) {
                Bitmap.drawBitmapAt(g, ellipseSelected, GameManager.screenWidth / 2f + (ellipseDeselected.getWidth() + padding) * i + alignmentCorrection - ellipseSelected.getWidth() / 2f + (getScaledTime()), GameManager.screenWidth * 0.425f + GameManager.viewOffsetX);
            } else {
                Bitmap.drawBitmapAt(g, ellipseDeselected, GameManager.screenWidth / 2f + (ellipseDeselected.getWidth() + padding) * i + alignmentCorrection - ellipseDeselected.getWidth() / 2f + (getScaledTime()), GameManager.screenWidth * 0.425f + GameManager.viewOffsetX);

            }
        }

        // The panel is drawn after the screen, so its dim overlay covers it.
        if (infoPanel != null) {
            infoPanel.draw(g);
        }

        skeletonCollision.draw(g, Point.ZERO);
    }

    /**
     * Centers text on the bone by moving back half the scaled width and half the scaled line
     * height. Example: a text 100 wide at scale 0.9 starts 45 left of the bone.
     */
    public final void adjustAndDrawText(PolygonSpriteBatch g, String text, Bone bone, GameFont font, float scale, int r, int gg, int b) {
        float x = bone.getWorldX();
        float y = bone.getWorldY();
        x -= (font.measureWidth(text) / 2f) * scale;
        y -= (font.getLineHeight() / 2f) * scale;

        font.drawTextScaled(text, g, x, y, r, gg, b, 255, scale);
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public void onPointerDragged(int id, int xPos, int yPos) {

        // Drags do nothing while a tutorial target is set.
        if (TutorialManager.getInstance().hasTutorialTarget()) {

        } else {

            if (isEntered) {
                if (infoPanel != null) {
                    return;
                }

                // Only the tracked pointer scrolls. onDrag reads only its second argument, the Y
                // position.
                if (touchId == id) {
                    onDrag(xPos, yPos);
                }
            }
        }
    }

    @Override
    public void onPointerPressed(int id, int xPos, int yPos) {
        // Presses are ignored while a tutorial target is set or a panel is open, so tutorial taps
        // are handled only on release.
        if (TutorialManager.getInstance().hasTutorialTarget()) {
            return;
        }

        if (infoPanel != null) {
            return;
        }
        // Pressed frames are shown here, and onPointerReleased always resets them to 0.
        if (leftArrow.isHit(xPos, yPos)) {
            leftArrow.frameIndex = 1;
        }
        if (rightArrow.isHit(xPos, yPos)) {
            rightArrow.frameIndex = 1;
        }

        // A press on the "boundingbox" area returns before pointer tracking starts, so no drag can
        // begin there.
        if (skeletonCollision.getAttachmentNameAt(xPos, yPos).equals("boundingbox")) {
            return;
        }

        if (touchId == -999) {
            touchId = id;
            lastTouchY = yPos;
            dragDistance = 0;
        }

        if (skeletonCollision.getAttachmentNameAt(xPos, yPos).equals("buyBox")) {
            // The pressed animation plays once, and only when the skin is locked or unlocked but
            // not equipped. Its end, in onAnimationEnd, does the actual buy or equip; the check
            // against PRESSED_ANIM keeps a second press from restarting it.
            if (skeleton.animation != PRESSED_ANIM) {
                if (selectedSkin != null) {
                    if (!selectedSkin.isUnlocked() || (selectedSkin.isUnlocked() && !selectedSkin.isSelected())) {
                        Game.playBackSound();

                        skeleton.setAnimation(PRESSED_ANIM, 1);
                    }
                }
            }
        }
    }

    @Override
    public void onKeyUp(int id, int xPos) {

    }

    @Override
    public void onPointerReleased(int id, int xPos, int yPos) {

        // In tutorial mode only a tap on the focused ability counts. The first tap opens its panel
        // and moves the tutorial target to the button's info bone. Later taps go to the panel, and
        // once the first home slot holds an ability the home tutorial starts and the panel closes.
        if (TutorialManager.getInstance().hasTutorialTarget()) {

            if (focusedAbilityIndex > -1) {
                if (!tabbedView.homeTutorialPending) {
                    if (infoPanel == null) {
                        AbilityButton tempButton = abilityButtons.get(focusedAbilityIndex);
                        if (tempButton.isHit(xPos, yPos)) {
                            TutorialManager.getInstance().setTutorialTarget(tempButton.infoBone, TutorialManager.tutorialDownId);
                            AbilityInfo abilityInfo = abilityButtons.get(focusedAbilityIndex).info;
                            // The panel opens just below the button: its world Y minus half its
                            // collision height.
                            float y = (abilityButtons.get(focusedAbilityIndex).position.getWorldY() - abilityButtons.get(focusedAbilityIndex).collision.getHeight() / 2);
                            abilityInfo.clearUnlockNotification();
                            infoPanel = InfoPanel.showFor(y, abilityButtons.get(focusedAbilityIndex));

                            infoPanel.selectPanelSide(focusedAbilityIndex);
                        }
                    } else {
                        infoPanel.handleTouch(xPos, yPos);
                        if (this.tabbedView.abilityButtons[0].info != null) {
                            tabbedView.startHomeTutorial();
                            infoPanel.close();
                        }
                    }
                    // Any release that reaches this block ends here, so the normal tap handling
                    // below never runs during the tutorial.
                    return;
                }
            }
        } else {
            // Releasing the tracked pointer frees it; if it moved more than 10 in total, the
            // release counts as a scroll and no taps are handled.
            if (touchId == id) {
                isOverlay = false;
                touchId = -999;
                if (dragDistance > 10) {
                    return;
                }
            }

            if (leftArrow.isHit(xPos, yPos)) {
                Game.playSelectSound();
                int previousSkinIndex = selectedSkinIndex;
                // The index is changed first and then clamped. Example: at index 0, decrementing
                // gives -1, which is clamped back to 0; the index has not changed, so no enter
                // animation plays.
                selectedSkinIndex = (int) Utility.clamp(0, playerSkins.size() - 1, --selectedSkinIndex);
                if (previousSkinIndex != selectedSkinIndex) {
                    // Plays the enter animation of the skin still held in selectedSkin;
                    // selectedSkin is read again from the index in onShow.
                    selectedSkin.playEnterAnimation();
                }
            }
            if (rightArrow.isHit(xPos, yPos)) {
                Game.playSelectSound();

                int previousSkinIndex = selectedSkinIndex;
                selectedSkinIndex = (int) Utility.clamp(0, playerSkins.size() - 1, ++selectedSkinIndex);
                if (previousSkinIndex != selectedSkinIndex) {
                    selectedSkin.playEnterAnimation();
                }
            }
            rightArrow.frameIndex = 0;
            leftArrow.frameIndex = 0;
            // Any release clears the pending scroll, so the list stops as soon as the finger
            // lifts.
            scrollOffset = 0;

            // While a panel is open, every release goes to it and nothing else is handled.
            // handleTouch returns true only for a hit on the "closeBox" attachment, which keeps
            // the panel open; any other touch, including the price button, closes it.
            if (infoPanel != null) {
                if (!infoPanel.handleTouch(xPos, yPos)) {
                    infoPanel.close();
                }
                return;
            }

            if (skeletonCollision.getAttachmentNameAt(xPos, yPos).equals("boundingbox")) {
                return;
            }

            if (skeletonCollision.getAttachmentNameAt(xPos, yPos).equals("buyBox")) {
                return;
            }

            // Unlocked and locked abilities both open the panel; only the unlocked branch also
            // clears the unlock notification.
            for (int i = 0; i < abilityButtons.size(); i++) {
                if (abilityButtons.get(i).isHit(xPos, yPos)) {
                    if (infoPanel == null) {
                        AbilityInfo abilityInfo = abilityButtons.get(i).info;
                        float y = (abilityButtons.get(i).position.getWorldY() - abilityButtons.get(i).collision.getHeight() / 2);

                        if (abilityButtons.get(i).isUnlocked()) {
                            abilityInfo.clearUnlockNotification();
                            infoPanel = InfoPanel.showFor(y, abilityButtons.get(i));
                            infoPanel.selectPanelSide(i);
                        } else {
                            infoPanel = InfoPanel.showFor(y, abilityButtons.get(i));
                            infoPanel.selectPanelSide(i);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Resets the list to its rest position and updates the skeleton, so the limit below reads
        // the unscrolled bounds.
        abilityListBone.setY(abilityListStartY);
        skeleton.update();
        scrollOffset = 0;
        listTopLimit = skeletonCollision.getMaxY() + 140;


        // The tutorial runs only after the player name is set and before the purchase tutorial has
        // been shown. It focuses the first unlocked button in list order; if none is found,
        // focusedAbilityIndex stays -1 and tutorial mode is not turned on.
        if (PlayerDataManager.isPlayerNameSetFlag() && !TutorialManager.getInstance().isPurchaseTutShown()) {
            if (AbilityManager.countUnlocked() > 0) {
                focusedAbilityIndex = -1;
                for (int i = 0; i < abilityButtons.size(); i++) {
                    if (abilityButtons.get(i).isUnlocked()) {
                        focusedAbilityIndex = i;
                        break;
                    }
                }
                if (focusedAbilityIndex > -1) {
                    TutorialManager.getInstance().setTutorialTarget(abilityButtons.get(focusedAbilityIndex).position, TutorialManager.tutorialDownId);
                    TabbedViewBase.enableTutorialMode();
                }
            }
        }
        isEntered = true;
    }

    @Override
    public void onExit() {
        super.onExit();
        scrollOffset = 0;
        // Only this view's reference is dropped; the static InfoPanel.instance stays and is reused
        // by the next showFor.
        if (infoPanel != null) {
            infoPanel = null;
        }
        isEntered = false;
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void deallocate() {
        InfoPanel.setInstance(null);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float type, String event) {

    }

    @Override
    public void onAnimationLoop(int trackIndex, int loopCount) {

    }

    @Override
    public void onCommand(int type, int index, String[] params) {

    }

    @Override
    public void onTextMessage(int id, String message) {

    }

    @Override
    public void onRender3D(ModelBatch inputEvent) {

    }

    @Override
    public void onTouchMoved(int xPos, int yPos) {

    }

    /**
     * Blends the pending scroll toward the finger's Y change since the last event. If the result
     * is over 100, the event is not added to dragDistance and isOverlay is not set.
     */
    public void onDrag(int mouseId, int yPos) {
        scrollOffset = Utility.lerp(scrollOffset, yPos - lastTouchY, 0.5f);
        lastTouchY = yPos;

        if (scrollOffset > 100) {
            return;
        }
        dragDistance += Math.abs(scrollOffset);
        isOverlay = true;
    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) {

    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch graphics, float alpha) {

    }

    // Runs when the buy button animation ends: equip, buy or open the shop for the selected skin
    @Override
    public void onAnimationEnd(int animationId) {
        // Reads the skin held when the animation ends. An unlocked skin that is not equipped
        // becomes equipped. A locked skin is bought if balance 1 covers its cost; otherwise it is
        // set as the shop's pending item with this view as listener, and the shop opens. Either
        // way the skeleton goes back to idle.
        PlayerSkin playerSkin = selectedSkin;
        if (playerSkin.isUnlocked()) {

            if (!playerSkin.isSelected()) {
                PlayerProfile.setEquippedSkin(playerSkin.getName());
            }
        } else {
            if (PlayerWallet.getBalance(1) >= playerSkin.getCost()) {
                PlayerWallet.spend(playerSkin.getCost(), 1);
                SoundManager.playSound(222, 1, false);
                playerSkin.unlock();
            } else {
                ShopManagerV2.setPendingItem(playerSkin.getSkinId(), playerSkin.getCost(), this);
                ShopManagerV2.openShop(1, playerSkin.getCost());
            }
        }
        skeleton.setAnimation(IDLE_ANIM, -1);
    }

    @Override
    public void onItemUnlocked(String productId) {
        // Called by the shop for a pending item. It acts only if the product id matches the skin
        // now selected, then equips and unlocks that skin.
        if (productId.equals(selectedSkin.getSkinId())) {
            Game.removeAds();
            PlayerProfile.setEquippedSkin(selectedSkin.getName());
            SoundManager.playSound(222, 1, false);
            selectedSkin.unlock();
        }
    }


    /**
     * Shared detail panel for one ability. A single instance is kept in the static field:
     * initialize builds it, showFor reuses or rebuilds it, and setInstance(null) clears it. Its
     * state moves from open (enter animation) to idle loop to close (exit animation) and then to
     * isClosed, which the view reads in onShow.
     */
    private static class InfoPanel implements AnimationEventListener, PendingItemListener {
        public static InfoPanel instance;
        public final int enterAnim = PlatformService.getStringId("infoEnter");
        public final int exitAnim = PlatformService.getStringId("infoExit");
        public final int idleAnim = PlatformService.getStringId("infoIdle");
        public final GUIObject closeButton;
        /**
         * isClosed becomes true only when the exit animation ends; isUnlocked is copied from the
         * ability in showFor.
         */
        public boolean isClosed, isUnlocked;
        public AbilityButton selectedButton;
        public TabbedViewBase tabbedView;
        public SpineSkeleton skeleton;
        public CollisionSpine skeletonCollision;
        public Bone infoBone, xpBone;
        public Slot panelSlot;
        public Attachment leftPanelSlot;
        public Attachment rightPanelSlot;
        public Attachment middlePanelSlot;
        public String panelTitle;
        public TextBox titleBox;

        public InfoPanel() {
            BitmapCacher.loadAbilitiesView();

            skeleton = new SpineSkeleton(this, BitmapCacher.abilityInfoPanelSkeleton);
            skeletonCollision = new CollisionSpine(skeleton.skeleton);
            infoBone = skeleton.skeleton.findBone("info");
            panelSlot = skeleton.skeleton.findSlot("panel");

            leftPanelSlot = skeleton.skeleton.getAttachment("panel", "leftPanel");
            rightPanelSlot = skeleton.skeleton.getAttachment("panel", "rightPanel");
            middlePanelSlot = skeleton.skeleton.getAttachment("panel", "middlePanel");

            xpBone = skeleton.skeleton.findBone("xp");
            // Price and Equip button of the panel; draw moves it to the selected button's info
            // bone before rendering, and handleTouch checks hits against that position.
            closeButton = GUIObject.createFromBitmaps(0, 0, 0, new Bitmap[]{BitmapCacher.priceButtonBitmap, BitmapCacher.priceButtonPressedBitmap});
        }

        public static InfoPanel setInstance(InfoPanel instance) {
            InfoPanel.instance = instance;
            return instance;
        }

        public static boolean isClosed(InfoPanel infoPanel) {
            return infoPanel.isClosed;
        }

        /**
         * Hides the "xp" attachment for unlocked abilities and shows it for locked ones, where
         * draw prints the unlock level at xpBone.
         */
        public void refresh() {
            skeleton.update();
            skeletonCollision.updateFromSprite();
            if (isUnlocked) {
                skeleton.skeleton.setAttachment("xp", null);
            } else {
                skeleton.skeleton.setAttachment("xp", "xp");
            }
        }

        public static void initialize(TabbedViewBase tabbedView) {
            instance = new InfoPanel();
            instance.tabbedView = tabbedView;
        }

        /**
         * Clears isClosed at once, so a panel reopened during its exit animation is not dropped by
         * onShow.
         */
        public final void open() {
            isClosed = false;
            skeleton.setLooping(enterAnim, false);
        }

        /**
         * Rebuilds the instance if it was cleared, then opens it for the button. Unlocked
         * abilities show their description; locked ones show "Unlocks at ", and draw adds the
         * level number at xpBone. The text box is 450 wide, and the panel sits at screen center X
         * and the given Y.
         */
        public static InfoPanel showFor(float y, AbilityButton b) {

            if (instance == null) {
                instance = new InfoPanel();
            }
            instance.open();
            instance.setButton(b);
            instance.isUnlocked = instance.selectedButton.info.isUnlocked();
            instance.panelTitle = instance.selectedButton.info.name;

            if (instance.isUnlocked) {
                instance.titleBox = new TextBox(Game.yellowFont, 450, instance.selectedButton.info.description, 1, 1, 0.8f, 0);
            } else {
                instance.titleBox = new TextBox(Game.yellowFont, 450, "Unlocks at ", 1, 1, 0.8f, 0);
            }


            instance.skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, y);
            return instance;
        }

        // Picks the panel variant matching the button's column in the grid
        public void selectPanelSide(int index) {
            if (index % 3 == 0) {
                panelSlot.setAttachment(leftPanelSlot);
            } else if (Math.abs(index - 4) % 3 == 0) {
                panelSlot.setAttachment(middlePanelSlot);
            } else {
                panelSlot.setAttachment(rightPanelSlot);
            }
        }

        public final void setButton(AbilityButton b) {
            selectedButton = b;
        }

        /**
         * A closeBox hit returns true; every other path returns false. A price button tap on a
         * purchased ability assigns it if not in use. In tutorial mode it purchases and assigns
         * with no charge. Otherwise it spends currency 1 if the balance covers the cost, or opens
         * the shop with this panel as the pending listener.
         */
        public boolean handleTouch(float x, float y) {
            if (skeletonCollision.getAttachmentNameAt(x, y).equals("closeBox")) {
                return true;
            }
            if (closeButton.isHit((int) x, (int) y)) {
                if (selectedButton.info.isPurchased()) {
                    if (!selectedButton.info.isInUse()) {
                        tabbedView.assignAbility(selectedButton.info);
                    }
                    return false;
                }
                Game.playBackSound();
                if (TutorialManager.getInstance().hasTutorialTarget()) {
                    selectedButton.info.purchase();
                    tabbedView.assignAbility(selectedButton.info);
                    return false;
                }

                if (PlayerWallet.getBalance(1) >= selectedButton.info.getCost()) {

                    // The purchase is tracked before the currency is spent, with false as the last
                    // argument; onItemUnlocked tracks the shop path with true.
                    ScoreManager.trackPurchase("PlayerProfile", selectedButton.info.id, (selectedButton.info.getCost()), LevelInfo.getMaxLevelIndex() + "", false);

                    PlayerWallet.spend(selectedButton.info.getCost(), 1);
                    SoundManager.playSound(222, 1, false);
                    selectedButton.info.purchase();
                    tabbedView.assignAbility(selectedButton.info);
                } else {
                    ShopManagerV2.setPendingItem(selectedButton.info.id, selectedButton.info.getCost(), this);
                    ShopManagerV2.openShop(1, selectedButton.info.getCost());
                }
            }
            return false;
        }

        public void draw(PolygonSpriteBatch g) {

            // Dims the screen with a black region of alpha 100 that starts 20% outside each edge
            // and spans 140% of the screen, so the whole view is covered.
            Bitmap.drawRegion(g, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);


            // The price or Equip button appears only for unlocked abilities; locked ones show the
            // unlock level at xpBone instead.
            if (isUnlocked) {
                selectedButton.render(g);

                if (!selectedButton.info.isPurchased()) {
                    closeButton.setPosition(selectedButton.infoBone.getWorldX(), selectedButton.infoBone.getWorldY());
                    closeButton.render(g);

                    // The cost button appears only while the ability is unpurchased; once
                    // purchased, an Equip button appears only if the ability is not in use.
                    Game.whiteFont.drawTextCentered(g, "`" + selectedButton.info.getCost(), closeButton.getPosX(), closeButton.getPosY(), 1.0f);
                } else if (!selectedButton.info.isInUse()) {
                    closeButton.setPosition(selectedButton.infoBone.getWorldX(), selectedButton.infoBone.getWorldY());
                    closeButton.render(g);

                    Game.whiteFont.drawTextCentered(g, "Equip", closeButton.getPosX(), closeButton.getPosY(), 0.6f);
                }
            }

            // The panel skeleton is drawn after the button, so the level text and title below sit
            // on top of it.
            SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
            if (!isUnlocked) {
                Game.whiteFont.drawTextCentered(g, "" + (selectedButton.info.getUnlockLevel()), xpBone.getWorldX(), xpBone.getWorldY(), xpBone.getScaleX());
            }

            titleBox.setScale(infoBone.getScaleX());
            titleBox.drawWithColor(g, infoBone.getWorldX(), infoBone.getWorldY(), 1.0f, 255, 255, 255, 255);
        }

        @Override
        public void onAnimationEvent(int i, float v, String s) {

        }

        @Override
        public void onAnimationEnd(int i) {
            // Enter ends in a looping idle; exit ends by marking the panel closed, and that is
            // when the view drops its reference.
            if (i == enterAnim) {
                skeleton.setLooping(idleAnim, true);
            } else if (i == exitAnim) {
                isClosed = true;
            }
        }

        @Override
        public void onAnimationLoop(int i, int i1) {

        }

        public void close() {
            // Only starts the exit animation; the panel keeps drawing and taking touches until the
            // animation ends.
            skeleton.setLooping(exitAnim, false);
        }

        @Override
        public void onItemUnlocked(String productId) {
            // Completes a purchase made through the shop. It acts only if the unlocked product id
            // is the ability now shown, then tracks it, buys it and assigns it.
            if (selectedButton != null) {
                if (productId.equals(selectedButton.info.id)) {
                    ScoreManager.trackPurchase("PlayerProfile", selectedButton.info.id, (selectedButton.info.getCost()), LevelInfo.getMaxLevelIndex() + "", true);
                    SoundManager.playSound(222, 1, false);
                    selectedButton.info.purchase();
                    tabbedView.assignAbility(selectedButton.info);
                }
            }
        }
    }
}
