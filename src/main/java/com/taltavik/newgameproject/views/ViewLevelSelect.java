/*
 * Shows a vertically scrolling level map. A Spine map skeleton holds bones "level1".."levelN", and
 * each bone anchors an animated button that shows a current, unlocked or locked state plus star
 * attachments. Drags feed scrollVelocity, and on each onShow updateScroll applies it to the "map"
 * bone, limited by the first level bone and the "commingSoon" bone, and damps it. A tap that was
 * not a drag releases the buttons, and onGUIObjectReleased either reports coming soon or locked,
 * or saves ability choices, selects the level and switches to gameplay. When the static screen is
 * set, it takes over update, render and release. onUpdate opens exit dialog 123; command 0 from
 * that dialog sets quitConfirmed, and the next onShow tears down the current view.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {
    /**
     * When non-null this screen takes over onShow, onRender and onPointerReleased, and
     * getBackState reports -1 while its screenId is positive.
     */
    public static Screen screen;

    /**
     * Animation ids are resolved once from their names; createLevelButtons turns them back into
     * names for each button.
     */
    public static final int ANIM_IDLE = PlatformService.getIdForName("idle");
    public static final int ANIM_CLICKED = PlatformService.getIdForName("clicked");
    public static final int ANIM_IDLE_CURRENT_LEVEL = PlatformService.getIdForName("idle_currentLevel");
    public static final int ANIM_IDLE_LOCK = PlatformService.getIdForName("idle_lock");
    /**
     * Static default that the constructor overwrites from LevelInfo before any array is sized.
     */
    public static int levelCount = 20;

    public Bone levelBones[];
    public GUIObjectAnimated[] levelButtons;
    public Bone comingSoonBone, mapBone;
    public SpineSkeleton mapSkeleton, selectionSkeleton;
    public CollisionSpine mapCollision;

    // Touch dragging state
    public int touchStartY;
    /**
     * Adds up the absolute scroll velocity during a drag; a total above 10 makes the release count
     * as a drag rather than a tap.
     */
    public int dragDistance;
    /**
     * -999 means no pointer is tracked; the first press claims the pointer until it is released.
     */
    public int touchId = -999;
    /**
     * Subtracted from the map bone's Y on every updateScroll, then eased toward zero.
     */
    public float scrollVelocity = 0.0f;
    /**
     * Factor passed to lerp on each frame to pull scrollVelocity toward 0.
     */
    public float scrollDamping = 0.1f;

    public TabbedViewBase parentTabs;

    /**
     * Sizes levelBones and levelButtons, and bounds every loop over them.
     */
    public int visibleLevelCount;

    public GameFont font;

    public float scrollFactor = 0.68f;

    /**
     * When true, onPointerReleased ignores the release once the tutorial check has passed.
     */
    public boolean inputLocked;
    public boolean quitConfirmed;

    public final GUIObject creditsButton;

    /**
     * Map bone Y captured at construction; centerOnCurrentLevel restores it before recentring.
     */
    public float mapInitialOffset;


    /**
     * The order matters: the level count must be set before the arrays are sized, the map skeleton
     * must exist before its bones are looked up, and the bones must exist before the buttons are
     * placed on them. mapBone must also exist before its offset is read.
     */
    public ViewLevelSelect(TabbedViewBase parent) {
        super("ViewLevelSelect");
        ListsToDisposeLists.setEnabled(true);

        levelCount = LevelInfo.getLevelCount();
        GameData.createPurchaseList();
        SoundManager.loadMenuSounds();


        LevelInfo.loadLevelStars();
        BitmapCacher.loadLevelSelectAssets();
        BitmapCacher.loadLevelSelectView();

        visibleLevelCount = levelCount;

        initSkeletons();
        initLevelBones();
        createLevelButtons();
        PlatformService.stopAudio();
        parentTabs = parent;
        try {
            font = Game.secondaryFont;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap creditsBitmap = new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png");
        // Credits button id 111, placed half its width from the right edge and half its height
        // above the bottom inset.
        creditsButton = GUIObject.createFromBitmaps(111, GameManager.screenWidth - creditsBitmap.getWidth() / 2, GameManager.screenHeight - creditsBitmap.getHeight() / 2 - GameGDX.bottomOffset, new Bitmap[]{creditsBitmap,new Bitmap("Images/GUI/viewLevelSelect/credits_Pressed.png")});

        // The map bone's own offset is read first, so centring starts from it.
        mapInitialOffset = mapBone.getY();
        centerOnCurrentLevel();

        AbilityManager.resetAll();
        LevelInfo.loadLastUnlockedLevel();
    }

    /**
     * When quit is confirmed, currentView is cleared before the old view is deallocated. Game data
     * is cleared even if that teardown throws, and the method returns without updating the map.
     */
    @Override
    public void onShow() {
        mapSkeleton.skeleton.setX(getScaledTime() + GameManager.screenWidth * 0.5f);

        if (quitConfirmed) {
            try {
                final GameView v = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.disposeAll();
                if (v != null) {
                    v.deallocate();
                }
                ListsToDisposeLists.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            quitConfirmed = false;
            PlatformService.clearGameData();
            return;
        }

        // While an overlay screen is active, the map neither scrolls nor animates.
        if(screen != null) {
            screen.update();
           return;
        }

        updateScroll();

        mapSkeleton.updateFrame();//Update

        // Runs after the map frame update so each button follows its bone's position for this
        // frame, and moves as the map bone scrolls.
        for(int i = 0; i < visibleLevelCount; i++) {
            levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
            levelButtons[i].updateAnimation();

            //Changes the graphics for BossLevels.
            if(LevelInfo.isMilestoneLevel(i + 1) && i <= LevelInfo.getMaxLevelIndex())
            {
                levelButtons[i].skeleton.skeleton.setAttachment("base", "bossPanel");
            }
        }
    }

    /**
     * Does nothing without parentTabs. For each ability slot that holds info, it selects, queues
     * and activates the ability and records it for level slot + 1, where the slot position, not
     * the chosen level, picks the level.
     */
    public final void saveAbilityUnlocks()
    {
        if(parentTabs != null)
        {
            for(int i=0;i<parentTabs.abilityButtons.length;i++)
            {
                AbilityInfo ab = parentTabs.abilityButtons[i].info;
                if(ab!=null)
                {
                    ab.setSelected(true);
                    AbilityManager.addPending(ab.id);
                    AbilityManager.activate(ab.id);
                    LevelInfo.setLevelAbility(i + 1, ab.id);
                }
            }
        }
    }

    /**
     * Acts only while the purchase tutorial is unshown and at least one ability is unlocked;
     * parentTabs must be set. If the home box was tapped, the target is the current level's bone;
     * otherwise it is ability3, and tutorial mode is switched on.
     */
    public void showTutorial() {
        TutorialManager tm = TutorialManager.getInstance();
        if (!tm.isPurchaseTutShown()){
            if (AbilityManager.countUnlocked() > 0) {
                if (parentTabs.homeBoxTapped) {
                    tm.setTutorialTarget(levelBones[LevelInfo.getMaxLevelIndex()], TutorialManager.tutorialDownId);
                } else {
                    tm.setTutorialTarget(parentTabs.ability3, TutorialManager.tutorialDown2Id);
                    TabbedViewBase.enableTutorialMode();
                }
            }
        }
    }

    /**
     * Scroll limit for the first level bone: 0.76 of the height, so 760 on a 1000-high screen.
     */
    public final float getScrollTop(){
        return GameManager.screenHeight * 0.76f;
    }

    /**
     * Scroll limit for the coming-soon bone: 0.2 of the height plus viewOffsetX, so 200 plus that
     * offset on a 1000-high screen.
     */
    public final float getScrollBottom(){
        return GameManager.screenHeight * 0.2f + GameManager.viewOffsetX;
    }

    // Keeps the map inside its scroll limits, moves it and damps the velocity
    public final void updateScroll(){
        Bone top = levelBones[0];
        Bone bottom = comingSoonBone;

        // Trims a move so the bone ends exactly on the limit. For example, with level 1 at Y 770,
        // a limit of 760 and a velocity of -30, the sum 740 overshoots by 20, so the velocity
        // becomes -10.
        if(scrollVelocity < 0 && (top.getWorldY() + scrollVelocity) < getScrollTop()){
            scrollVelocity += Math.abs(top.getWorldY() + scrollVelocity - getScrollTop());
        }
        else if(scrollVelocity > 0 && (bottom.getWorldY() + scrollVelocity) > getScrollBottom()){
            scrollVelocity -= Math.abs(bottom.getWorldY() + scrollVelocity - getScrollBottom());
        }

        mapBone.setY(mapBone.getY() - scrollVelocity);

        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollDamping);
    }

    /**
     * The map is anchored at mid-width, 0.9 of the height less the bottom inset. The initial frame
     * updates run before createLevelButtons reads any bone position.
     */
    public final void initSkeletons() {
        /***************Base Skeleton******************************************/

        mapSkeleton = new SpineSkeleton(this, BitmapCacher.levelSelectSkeleton);
        mapSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f - GameGDX.bottomOffset);

        selectionSkeleton = new SpineSkeleton(this, BitmapCacher.levelSelectPalletteSkeleton);
        selectionSkeleton.setAnimation(ANIM_IDLE, true);

        mapCollision = new CollisionSpine(mapSkeleton.skeleton);

        mapSkeleton.updateFrame(); // Initial frame reset
        selectionSkeleton.updateFrame(); // Initial frame reset
    }

    /**
     * findBone returns null for a missing name, so a map without a "levelN" bone for every visible
     * level fails when that button is positioned.
     */
    public final void initLevelBones() {
        mapBone = mapSkeleton.skeleton.findBone("map");

        levelBones = new Bone[visibleLevelCount];
        for (int i = 0; i < visibleLevelCount; i++) {
            levelBones[i] = mapSkeleton.skeleton.findBone("level" + (i + 1));
        }

        comingSoonBone = mapSkeleton.skeleton.findBone("commingSoon");
    }



    /**
     * Resets the map bone, then moves the whole skeleton up when the current level's bone lies
     * below 0.3 of the height. On a 1000-high screen with the bone at Y 200, 1300 - 200 = 1100
     * exceeds 1000, so the skeleton Y becomes 1100; with the bone at 400 the result is 900 and
     * nothing moves.
     */
    public final void centerOnCurrentLevel(){
        mapBone.setY(mapInitialOffset);

        if(GameManager.screenHeight * 1.3f - levelBones[LevelInfo.getMaxLevelIndex()].getWorldY() > GameManager.screenHeight){
            mapSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 1.3f - levelBones[LevelInfo.getMaxLevelIndex()].getWorldY());
        }
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject obj) {
        // Button ids are level numbers starting at 1, so with releasedLevelCount 10, level 10
        // itself reports coming soon.
        if(obj.getId() >= Game.releasedLevelCount){
            PlatformService.showMessage(1, "Coming Soon", "More awesome levels on the way, Stay Tuned !!");
            return false;
        }

        // A level is locked only when it lies beyond the level after the highest unlocked index,
        // locking is enabled and unlock-all is off. Every branch returns false.
        if (obj.getId() - 1 > LevelInfo.getMaxLevelIndex() && Game.levelLockEnabled && !Game.unlockAllLevels) {
            PlatformService.showMessage(1, "Level Locked", "Complete the Previous Level to Unlock !!");
        } else {
            saveAbilityUnlocks();
            LevelInfo.selectLevelById(obj.getId() - 1);
            Game.changeView(Constants.GAMEPLAY_VIEW);
        }
        return false;
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject obj) {
        return false;
    }


    /**
     * Each button's id and levelNumber are its 1-based level. The current level loops its own
     * animation with the root bone scaled to 0.1, earlier levels loop idle and later levels loop
     * the lock animation.
     */
    public final void createLevelButtons() {
        levelButtons = new GUIObjectAnimated[visibleLevelCount];
        for (int i = 0; i < visibleLevelCount; i++) {
            // Create levels
            levelButtons[i] = GUIObjectAnimated.create(i + 1,
                    new SpineSkeleton(this, BitmapCacher.levelSelectPalletteSkeleton),
                    GameManager.screenWidth / 2.0f,
                    GameManager.screenHeight / 2.0f,
                    new String[]{
                            PlatformService.getNameForId(ANIM_IDLE),
                            PlatformService.getNameForId(ANIM_IDLE_LOCK),
                            PlatformService.getNameForId(ANIM_CLICKED),
                            PlatformService.getNameForId(ANIM_IDLE_CURRENT_LEVEL)
                    }, this);
            levelButtons[i].levelNumber = i + 1;

            if (i == LevelInfo.getMaxLevelIndex()) {
                levelButtons[i].skeleton.setAnimation(ANIM_IDLE_CURRENT_LEVEL, true);
                levelButtons[i].skeleton.skeleton.getRootBone().setScaleX(0.1f);
                levelButtons[i].skeleton.skeleton.getRootBone().setScaleY(0.1f);
            } else if (i < LevelInfo.getMaxLevelIndex()) {
                levelButtons[i].skeleton.setAnimation(ANIM_IDLE, true);
            } else {
                levelButtons[i].skeleton.setAnimation(ANIM_IDLE_LOCK, true);
            }

            // For 1 to 3 stars, that many blank star attachments are hidden and filled star
            // attachments are shown; any other count keeps the skeleton's default attachments.
            switch (LevelInfo.getLevelStars(i))
            {
                case 1:
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    break;

                case 2:
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                    break;

                case 3:
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar3", null);

                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star3", "Star");

                    break;
            }
            levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
            levelButtons[i].updateAnimation();
        }
    }

    /**
     * The overlay screen is drawn last so it covers the map and buttons.
     */
    @Override
    public void onRender(PolygonSpriteBatch g) {
        SpineSkeleton.drawSkeleton(g, mapSkeleton.skeleton);
        for(int i = 0; i < visibleLevelCount; i++) {
            levelButtons[i].drawWithFont(g, font);
            if(Debug.debugMode){
                Bitmap.font.drawText( levelButtons[i].getId()+"", g, levelButtons[i].getPosX() , levelButtons[i].getCenterY());
            }
        }

        if(screen != null) {
            screen.render(g);
        }
    }


    /**
     * Ignored while a tutorial target is set. A second pointer pressed while one is tracked is not
     * claimed.
     */
    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        if(TutorialManager.getInstance().hasTutorialTarget()){
            return;
        }

        if( touchId == -999){
            touchId = pointerId;
            touchStartY = y;
            dragDistance = 0;
        }
    }
    @Override
    public void onKeyPressed(int keyCode, int controllerId) {
    }

    @Override
    public void onKeyUp(int keycode, int pointerId) {
    }

    /**
     * While a tutorial target is set, only a release on the current level's button with the home
     * box tapped finishes the tutorial, and the tap never opens a level. Releases from an
     * untracked pointer still test the buttons, and momentum always stops after the buttons are
     * checked.
     */
    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
        TutorialManager tm = TutorialManager.getInstance();
        if(tm.hasTutorialTarget()){
            if(parentTabs.homeBoxTapped && levelButtons[LevelInfo.getMaxLevelIndex()].checkRelease(x, y)) {
                tm.markPurchaseTutShown();
                TabbedViewBase.disableTutorialMode();
                parentTabs.homeBoxTapped = false;
            }
            return;
        }

        if(inputLocked) {
            return;
        }

        if(screen != null) {
            screen.pointerReleased(pointerId, x, y);
            return;
        }

        if (touchId == pointerId) {
            isOverlay = false;
            touchId = -999;
            if(dragDistance > 10){
                return;
            }
        }

        for (int i = 0; i < visibleLevelCount; i++) {
            levelButtons[i].checkRelease(x, y);
        }

        scrollVelocity = 0;
    }


    @Override
    public void onTouchMoved(int type, int value) {
    }

    /**
     * Drags count only after onEnter and only for the pointer claimed on press.
     */
    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
        if(TutorialManager.getInstance().hasTutorialTarget()){
            return;
        }

        if(isEntered && touchId == pointerId){
            trackDrag(x, y);
        }
    }

    @Override
    public void onCommand(int sender, int command, String[] params) {
        // Sender 123 is the exit dialog opened in onUpdate, and command 0 confirms it; the quit
        // itself runs in the next onShow.
        if(sender == 123 && command == 0){
            quitConfirmed = true;
        }
    }

    @Override
    public void onAnimationStateChanged(int event) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void onAnimationComplete(int trackIndex, int loopCount) {

    }

    @Override
    public void onTextMessage(int type, String str) {

    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float percentage) {

    }

    @Override
    public void onRender3D(ModelBatch e) {

    }

    /**
     * Clears the font and bitmap packages before the static and cached asset release.
     */
    @Override
    public void deallocate() {
        font = null;
        Bitmap.disposePackages();
        updateSubViews();
        DeallocateStatic.deallocateAll();
        BitmapCacher.deallocate();
        BitmapCacher.clearStaticReferences();
    }

    /**
     * Blends the velocity toward this event's Y change, then makes the current Y the next
     * reference, so each event contributes only its own delta. A velocity above 100 skips adding
     * to the drag distance and setting the overlay flag.
     */
    public void trackDrag(int x, int y) {
        scrollVelocity = Utility.lerp(scrollVelocity, y - touchStartY, 0.5f);
        touchStartY = y;
        if(scrollVelocity > 100){
            return;
        }

        dragDistance += Math.abs(scrollVelocity);
        isOverlay = true;
    }

    /**
     * The map is recentred on every entry, and the tutorial runs only once a player name is set;
     * isEntered enables drag tracking.
     */
    @Override
    public void onEnter() {
        super.onEnter();
        ScreenLoading.resetChallenge();

        centerOnCurrentLevel();
        if(PlayerDataManager.isPlayerNameSetFlag()){
            showTutorial();
        }
        isEntered = true;
    }

    /**
     * Clears momentum so the map does not keep drifting, and disables drag tracking.
     */
    @Override
    public void onExit() {
        super.onExit();
        scrollVelocity = 0;
        isEntered = false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {

    }

    /**
     * Returns -1 while an overlay screen with a positive screenId is shown, and 1 otherwise.
     */
    @Override
    public int getBackState() {
        if(screen != null && screen.screenId > 0) {
            return -1;
        }else {
            return 1;
        }
    }

    @Override
    public int getForwardState() {
        return 1;
    }

    /**
     * Only opens the confirm dialog with id 123; onCommand and onShow carry out the quit.
     */
    @Override
    public void onUpdate() {
        PlatformService.createDialogWithFlags(123, "Exit", "Are you sure you want to quit?", new String[]{"YES", "NO"}, null, new boolean[]{false, true});
    }
}
