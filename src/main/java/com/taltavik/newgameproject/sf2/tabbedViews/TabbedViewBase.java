/*
 * Runs a three-tab menu screen with abilities at index 0, level select at 1 and leaderboard at 2.
 * One Spine skeleton serves as the tab bar: its per-tab animations show the selection and its
 * attachment hit boxes take taps. The screen also draws an XP bar, a coin count, an info button,
 * notification badges and three ability slot buttons. The constructor hands most loading to a
 * loading-screen Runnable, and while the static activeScreen is non-null it takes rendering and
 * onShow, and input is swallowed. Input handlers, arrow keys and the change/remove panel only
 * write the static selectedTab; onShow then moves the skeleton animation and TabViewController to
 * match it. assignAbility fills a slot chosen through the panel's Change action or, if none was
 * chosen, one picked by a rotating cursor.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Passed as the listener to its own SpineSkeletons; its animation callbacks do nothing.
 */
public class TabbedViewBase extends GameView implements AnimationEventListener {

    /**
     * When true, key presses and drags are ignored, and taps switch tabs only through the home box
     * while homeTutorialPending is set.
     */
    public static boolean tutorialMode = false;

    /**
     * Tab ids come from stringToId on the animation names, so each id both names a tab and selects
     * the looping skeleton animation for it; toTabId maps indices 0..2 to them.
     */
    public static int homeTab = PlatformService.stringToId("home");

    public static int abilitiesTab = PlatformService.stringToId("abilities");
    public static int leaderboardTab = PlatformService.stringToId("leaderboard");
    /**
     * Tab index: 0 abilities, 1 home, 2 leaderboard, matching tabIndexForBox, toTabId and the
     * order of views in the controller. It is static so the change/remove panel can set it, and
     * the constructor overwrites it.
     */
    public static int selectedTab = 1;
    /**
     * -1 means no slot was picked through the Change button. Otherwise it holds the slot index
     * that assignAbility fills next and then resets to -1. resetState sets it to -1.
     */
    public static int pendingAbilitySlot;
    /**
     * While non-null, this screen takes over onRender and onShow and all pointer and key input
     * here is blocked. The constructor sets it to the loading screen.
     */
    public static Screen activeScreen;

    public static void enableTutorialMode() {
        tutorialMode = true;
    }

    public static void disableTutorialMode() {
        tutorialMode = false;
    }

    /**
     * Restores the static flags and selection only; the tab ids are left unchanged.
     */
    public static void resetState() {
        tutorialMode = false;
        activeScreen = null;
        selectedTab = 1;
        pendingAbilitySlot = -1;
    }

    /**
     * Only set true, by the tutorial tap on the home box. Once set, onPointerPressed skips the
     * ability-button, panel and ability-area checks.
     */
    public boolean homeBoxTapped = false;
    public boolean homeTutorialPending = false;

    /**
     * Needs mainSkeleton, so it must run after the loading Runnable. It does nothing once the
     * purchase tutorial has been shown.
     */
    public void startHomeTutorial() {
        if (!TutorialManager.getInstance().isPurchaseTutShown()) {
            TutorialManager.getInstance().setTutorialTarget(mainSkeleton.skeleton.findBone("home"), TutorialManager.tutorialDown2Id);
            homeTutorialPending = true;
        }
    }

    /**
     * Bones looked up by name in the loading Runnable; they stay null until it runs.
     */
    public Bone coinsAnchor;
    public Bone homeNotificationBone;
    public Bone abilitiesNotificationBone;
    public Bone leaderboardNotificationBone;
    public Bone infoButtonAnchor;
    public Bone ability1, ability2, ability3;

    public Bone bottomBar, topBar;
    public CollisionSpine collision;

    public SpineSkeleton mainSkeleton;
    public SpineSkeleton notificationSkeleton;
    public TabViewController ownTabController;
    public GUIObject infoButton;

    public Bitmap barBitmap;
    /**
     * Rest Y of the top and bottom bar bones, captured after the skeleton has been posed. onShow
     * offsets the bars from these values on every call.
     */
    public float topAnchor;
    public float bottomAnchor;
    public Bitmap fillBitmap;
    public Bitmap xpBitmap;
    /**
     * Waits 10 frames after loading before asking for a player name, and all input is ignored
     * while it runs. onTextMessage restarts it after an invalid name so the dialog comes back.
     */
    public Timer nameTimer;
    /**
     * Non-null while the info panel is open. onShow drops it once the panel's exit animation has
     * marked it closed.
     */
    public InfoPanelSimplified infoPanel;

    public Bitmap plusBitmap;
    public AbilityButton[] abilityButtons;
    /**
     * Set when the exit dialog is answered YES; the next onShow tears the views down instead of
     * updating.
     */
    public boolean exitConfirmed;
    public Bone xpBar;

    public ChangeRemovePanel changePanel;


    /**
     * Started for 0.5 s by each accepted tab key. While it runs, releases and drags are dropped.
     * onShow stops it when tickFrame reports it done.
     */
    public Timer inputCooldown = new Timer(0.5f);
    /**
     * A 10-frame window after construction during which every input handler returns early.
     */
    public Timer introTimer;

    /**
     * Starts on the leaderboard tab (2) in challenge mode and on home (1) otherwise, before the
     * Runnable builds the tab views with that index.
     */
    public TabbedViewBase() {
        screenType = 531;
        BitmapCacher.loadNotification();
        if (ScreenLoading.isChallengeMode()) {
            selectedTab = 2;
        } else {
            selectedTab = 1;
        }
        // framesToSecondsInt turns a frame count into the seconds the Timer expects.
        introTimer = new Timer(Timer.framesToSecondsInt(10));
        abilityCursor = 0;
        PlatformService.stopAudio();
        introTimer.start();
        // Everything created inside run() is used without null checks by onRender, onShow and the
        // input handlers. activeScreen must therefore stay non-null until run() has finished.
        activeScreen = new ScreenTabViewLoading(new Runnable() {
            @Override
            public void run() {
                Bitmap.loadTexture("Images/GUI/TabbedView/packed/package");
                TabbedViewBase.InfoPanelSimplified.init();
                changePanel = new ChangeRemovePanel();
                notificationSkeleton = new SpineSkeleton(TabbedViewBase.this, BitmapCacher.notificationSkeleton);
                notificationSkeleton.setAnimation(PlatformService.stringToId("idle"), -1);
                // Main skeleton at 0.7 scale, centred on the screen.
                mainSkeleton = new SpineSkeleton(TabbedViewBase.this, new SkeletonResources("Images/GUI/TabbedView", 0.7f));
                mainSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
                mainSkeleton.update();
                collision = new CollisionSpine(mainSkeleton.skeleton);
                // A 0.6 s crossfade for all six ordered pairs of the three tab animations, so any
                // tab switch blends instead of snapping.
                mainSkeleton.setMixById(getHomeTab(), getLeaderboardTab(), 0.6f);
                mainSkeleton.setMixById(getHomeTab(), getAbilitiesTab(), 0.6f);
                mainSkeleton.setMixById(getAbilitiesTab(), getHomeTab(), 0.6f);
                mainSkeleton.setMixById(getAbilitiesTab(), getLeaderboardTab(), 0.6f);
                mainSkeleton.setMixById(getLeaderboardTab(), getHomeTab(), 0.6f);
                mainSkeleton.setMixById(getLeaderboardTab(), getAbilitiesTab(), 0.6f);
                // Starts the selected tab's loop and advances it five times before the bone values
                // below are read, so topAnchor and bottomAnchor come from the animated pose.
                mainSkeleton.setLooping(toTabId(getSelectedTab()), true);
                for (int i = 0; i < 5; ++i) {
                    mainSkeleton.update();
                }
                topBar = mainSkeleton.skeleton.findBone("top");
                bottomBar = mainSkeleton.skeleton.findBone("bottom");
                xpBar = mainSkeleton.skeleton.findBone("bar");
                coinsAnchor = mainSkeleton.skeleton.findBone("coins");
                homeNotificationBone = mainSkeleton.skeleton.findBone("home_notification");
                abilitiesNotificationBone = mainSkeleton.skeleton.findBone("abilities_notification");
                leaderboardNotificationBone = mainSkeleton.skeleton.findBone("leaderboard_notification");
                infoButtonAnchor = mainSkeleton.skeleton.findBone("infoButton");
                ability1 = mainSkeleton.skeleton.findBone("ability1");
                ability2 = mainSkeleton.skeleton.findBone("ability2");
                ability3 = mainSkeleton.skeleton.findBone("ability3");
                topAnchor = topBar.getY();
                bottomAnchor = bottomBar.getY();
                // Insertion order fixes the view indices: abilities 0, level select 1, leaderboard
                // 2. drawTabButtons and onTextMessage rely on these indices.
                ArrayList<GameView> tabController = new ArrayList<>();
                final ViewLevelSelect levelSelect = new ViewLevelSelect(TabbedViewBase.this);
                final ViewLeaderBoard page2 = new ViewLeaderBoard(TabbedViewBase.this);
                tabController.add(new ViewAbilities(TabbedViewBase.this));
                tabController.add(levelSelect);
                tabController.add(page2);
                initTabs(tabController);
                barBitmap = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
                fillBitmap = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
                xpBitmap = new Bitmap("Images/GUI/TabbedView/packed/xp.png");
                plusBitmap = new Bitmap("Images/GUI/TabbedView/packed/plus.png");
                nameTimer = new Timer(Timer.framesToSecondsInt(10));
                nameTimer.start();
                // Button index i is bound to bone ability(i+1). That index is the slot number used
                // by ChangeRemovePanel and pendingAbilitySlot.
                abilityButtons = new AbilityButton[3];
                for (int i = 0; i < abilityButtons.length; i++) {
                    if (i == 0) {
                        abilityButtons[i] = new AbilityButton(TabbedViewBase.this, ability1);
                    } else if (i == 1) {
                        abilityButtons[i] = new AbilityButton(TabbedViewBase.this, ability2);
                    } else if (i == 2) {
                        abilityButtons[i] = new AbilityButton(TabbedViewBase.this, ability3);
                    }
                }
                // Created at the origin; onRender moves it to infoButtonAnchor on every draw.
                infoButton = GUIObject.createFromBitmaps(0, 0, 0,
                        new Bitmap[]{new Bitmap("Images/GUI/TabbedView/packed/infoButton"),
                        new Bitmap("Images/GUI/TabbedView/packed/infoButton_pressed")}
                );
            }
        }, this);
        activeScreen.pause();
    }

    /**
     * The outgoing screen is reset before being replaced. Passing null ends the takeover, and
     * rendering and input return to the tabs.
     */
    public static void setActiveScreen(Screen screen) {
        if (activeScreen != null)
            activeScreen.reset();
        activeScreen = screen;
    }

    /**
     * Writes each view's index into its timeScale and frameCount fields and calls onFocus on every
     * view. It then builds the controller on selectedTab and calls onEnter only for that view, so
     * selectedTab must be a valid index.
     */
    public void initTabs(ArrayList<GameView> views) {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).timeScale = i;
            views.get(i).frameCount = i;
            views.get(i).onFocus();
        }
        ownTabController = new TabViewController(this, views, selectedTab);
        ownTabController.update();
        ownTabController.views.get(selectedTab).onEnter();
    }

    /**
     * Later draws cover earlier ones: tab content, then the skeleton bars, wallet, info button,
     * badges, ability buttons and tutorial overlay, then the info panel, with the change/remove
     * panel on top.
     */
    @Override
    public void onRender(PolygonSpriteBatch g) {
        if (activeScreen != null) {
            activeScreen.render(g);
        } else {
            if (ownTabController != null) {
                ownTabController.render(g);
            }
            SpineSkeleton.drawSkeleton(g, mainSkeleton.skeleton);
            drawWallet(g);
            infoButton.setPosition(infoButtonAnchor.getWorldX(), infoButtonAnchor.getWorldY());
            infoButton.render(g);
            drawTabButtons(g);
            for (int i = 0; i < abilityButtons.length; i++) {
                AbilityButton b = abilityButtons[i];
                if (b == null) continue;
                b.render(g);
                // An empty slot gets a plus icon drawn 10 right and 7 up from its bone.
                if (b.info == null) {

                    if (i == 0) {
                        Bitmap.drawBitmapAt(g, plusBitmap, ability1.getWorldX() + 10, ability1.getWorldY() + 7);

                    } else if (i == 1) {
                        Bitmap.drawBitmapAt(g, plusBitmap, ability2.getWorldX() + 10, ability2.getWorldY() + 7);

                    } else {
                        Bitmap.drawBitmapAt(g, plusBitmap, ability3.getWorldX() + 10, ability3.getWorldY() + 7);

                    }
                }
            }
            TutorialManager.getInstance().render(g);
            if (infoPanel != null) {
                infoPanel.draw(g);
            }
            changePanel.draw(g);
        }

    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {
        // Only the current tab view is drawn in the alpha pass.
        if (ownTabController != null) ownTabController.renderCurrent(g);

    }


    @Override
    public void onRender3D(ModelBatch event) {
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
        // While loading or while the info panel is open, a tap only closes the panel and is
        // otherwise swallowed.
        if (activeScreen != null || infoPanel != null) {
            if (infoPanel != null) {
                infoPanel.playExit();
            }
            return;
        }
        // The intro, name and cooldown timers each block a release while running.
        if (introTimer != null && introTimer.isRunning()) {
            return;
        }
        if (nameTimer.isRunning()) {
            return;
        }
        if (inputCooldown.isRunning()) {
            return;
        }
        // The panel consumes the tap if it hit Change or Remove, or if the panel is visible.
        if (changePanel.onTouch(x, y)) return;
        // The info panel cannot open while the tutorial is pointing at a target.
        if (infoButton.isHit(x, y) && !TutorialManager.getInstance().hasTutorialTarget()) {
            infoPanel = InfoPanelSimplified.showAt(infoButton.getPosX(), infoButton.getPosY());
            return;
        }

        // When the tabs cannot scroll, a release over any named attachment of the main skeleton,
        // such as a tab box, is dropped so it does not reach the tab content.
        if (!ownTabController.canScroll() && !collision.getAttachmentNameAt(x, y).equals("")) {
            return;
        }
        if (ownTabController != null) ownTabController.onPointerUp(pointerId, x, y);
    }


    /**
     * Accepts only ASCII letters and digits. The * lets an empty string match, and null returns
     * false. "Ab12" passes; "a_b" and "a b" fail.
     */
    public static boolean isAlphanumeric(String playerName) {
        return playerName != null && playerName.matches("^[a-zA-Z0-9]*$");
    }

    /**
     * Unlike drags and releases, key presses do not wait for inputCooldown. Each accepted key
     * press restarts it instead.
     */
    @Override
    public void onKeyPressed(int keyCode, int controllerId) {

        if (tutorialMode) {
            return;
        }
        if (TutorialManager.getInstance().hasTutorialTarget()) {
            return;
        }
        if (activeScreen != null || infoPanel != null) {
            return;
        }
        if (introTimer != null && introTimer.isRunning()) {
            return;
        }
        if (nameTimer.isRunning()) {
            return;
        }

        // 119 steps to the previous tab, 118 to the next one
        if (ownTabController != null && ownTabController.isCurrentReady()) {
            // The index is clamped to 0..2 and onShow applies it. At index 2, key 118 leaves the
            // tab unchanged but still restarts the cooldown.
            if (keyCode == 119) {
                inputCooldown.start();
                if (selectedTab > 0) selectedTab--;
            } else if (keyCode == 118) {
                inputCooldown.start();

                if (selectedTab < 2) selectedTab++;
            }
        }

    }

    /**
     * Drags pass through the same gates plus the cooldown before reaching the controller, which
     * uses them for swiping between tabs.
     */
    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
        if (tutorialMode) {
            return;
        }
        if (TutorialManager.getInstance().hasTutorialTarget()) {
            return;
        }
        if (activeScreen != null || infoPanel != null) {
            return;
        }
        if (introTimer != null && introTimer.isRunning()) {
            return;
        }
        if (nameTimer.isRunning()) {
            return;
        }
        if (inputCooldown != null && inputCooldown.isRunning()) {
            return;
        }
        if (ownTabController != null) ownTabController.onPointerDrag(pointerId, x, y);

    }

    /**
     * The checks run in order, and each one that matches consumes the press: filled ability slot,
     * open panel, ability area, then the tab boxes. Only presses that match none of them reach the
     * controller.
     */
    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        if (activeScreen != null || infoPanel != null) {
            return;
        }
        if (introTimer != null && introTimer.isRunning()) {
            return;
        }
        if (nameTimer.isRunning()) {
            return;
        }
        if (!homeBoxTapped) {
            // check ability button hits first
            for (int i = 0; i < abilityButtons.length; i++) {
                AbilityButton b = abilityButtons[i];
                if (b == null) continue;
                // Only a filled slot opens the panel for that slot index; a press on an empty slot
                // falls through to the checks below.
                if (b.isHit(x, y) && b.info != null) {
                    changePanel.attachToButton(i, b);
                    return;
                }
            }

            // While the panel is visible, any other press goes to onOutsideTouch and goes no
            // further.
            if (changePanel.isShowing()) {
                changePanel.onOutsideTouch(x, y);
                return;
            }

            // contains("ability") does not match "abilitiesBox", whose letters go "abiliti...".
            // That box is handled by tabIndexForBox below.
            if (collision.getAttachmentNameAt(x, y).contains("ability") && !homeBoxTapped) {
                selectedTab = 0;
                Game.playSelectSound();
                return;
            }
        }

        if (tutorialMode) {
            // during the tutorial only the home box may switch tabs
            if (homeTutorialPending) {
                String box = collision.getAttachmentNameAt(x, y);
                // The home-box press clears the pending flag, sets homeBoxTapped and maps to tab
                // 1. The sound plays only if the tab actually changed, and the press then also
                // goes to the controller.
                if (box.equals("homeBox")) {
                    homeTutorialPending = false;
                    homeBoxTapped = true;
                    int prevTab = selectedTab;
                    selectedTab = tabIndexForBox(box, prevTab);
                    if (selectedTab != prevTab) Game.playSelectSound();
                }
            }
        } else {
            // Outside the tutorial, a box press switches tabs. A press on any named attachment
            // stops here; only a press on no attachment goes on to the controller.
            String box = collision.getAttachmentNameAt(x, y);
            int prevTab = selectedTab;
            selectedTab = tabIndexForBox(box, prevTab);
            if (selectedTab != prevTab) Game.playSelectSound();
            if (!box.equals("")) return;
        }

        if (ownTabController != null) {
            ownTabController.onPointerDown(pointerId, x, y);
        }
    }


    /**
     * A name that is not a tab box, the empty one included, returns prevTab, so pressing elsewhere
     * keeps the current tab.
     */
    public final int tabIndexForBox(String box, int prevTab) {
        switch (box) {
            case "abilitiesBox":
                return 0;
            case "homeBox":
                return 1;
            case "leaderboardBox":
                return 2;
            default:
                return prevTab;
        }
    }

    @Override
    public void onTouchMoved(int keycode, int repeat) {
    }

    @Override
    public void onAnimationComplete(int id) {
    }

    @Override
    public void onAnimationEvent(int id, float t, String event) {
    }

    @Override
    public void onAnimationLoopComplete(int id, int loopCount) {
    }

    public int abilityCursor = 0;

    /**
     * While a screen is active, only that screen is ticked. Otherwise this call steps the timers
     * by one frame and syncs the skeleton, tabs, bars, panels and buttons with the current state.
     */
    @Override
    public void onShow() {
        if (activeScreen != null) {
            activeScreen.tick();
            return;
        }
        // currentView is detached from GameManager before the lists are disposed and the view is
        // deallocated. Errors are printed, and clearGameData still runs. The return skips the
        // rest, which would use the disposed views.
        if (exitConfirmed) {
            try {
                GameView currentView = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.disposeAll();
                if (currentView != null) currentView.deallocate();
                ListsToDisposeLists.setEnabledLegacy(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlatformService.clearGameData();
            return;

        }
        // When the delay ends and no name is set, text dialog 111 opens; its answer returns
        // through onTextMessage with the same id.
        if (nameTimer.tickFrame()) {
            nameTimer.stop();
            if (!PlayerDataManager.isPlayerNameSetFlag())
                GameGDX.instance.platform.showTextInputDialog(111, "Set Your User Name, Max 8 characters");
        }
        if (introTimer != null && introTimer.tickFrame()) {
            introTimer.stop();

        }
        if (inputCooldown.tickFrame()) {
            inputCooldown.stop();
        }
        // The loop is restarted only when the animation name differs from the selected tab's, so
        // the crossfade is applied once and the animation is not restarted on every call.
        if (!mainSkeleton.getAnimationName().equals(PlatformService.idToString(toTabId(getSelectedTab())))) {
            mainSkeleton.setLooping(toTabId(getSelectedTab()), true);
        }
        // The controller follows selectedTab, which every input path writes.
        if (ownTabController != null) {
            ownTabController.setSelectedIndex(getSelectedTab());
            ownTabController.updateTabs();
        }
        mainSkeleton.update();
        collision.updateFromSprite();
        // The bars move apart by viewOffsetX from their rest Y; with an offset of 20, top sits at
        // topAnchor - 20 and bottom at bottomAnchor + 20.
        topBar.setY(topAnchor - GameManager.viewOffsetX);
        bottomBar.setY(bottomAnchor + GameManager.viewOffsetX);
        notificationSkeleton.update();
        TutorialManager.getInstance().update();
        // A closed panel is dropped; an open one is refreshed so its attachment and hit boxes stay
        // current.
        if (infoPanel != null) {
            if (infoPanel.closed)
                infoPanel = null;
            else
                infoPanel.refresh();
        }
        for (int i = 0; i < abilityButtons.length; i++) {
            AbilityButton b = abilityButtons[i];
            if (b != null) b.updatePosition();
        }

        changePanel.update();

    }

    /**
     * One notification skeleton is moved to each badge bone and its world transform recomputed
     * before each draw. All visible badges therefore share one animation state.
     */
    public final void drawTabButtons(PolygonSpriteBatch g) {
        if (ownTabController.views.get(1).hasNotification()) {
            notificationSkeleton.skeleton.setPosition(homeNotificationBone.getWorldX(), homeNotificationBone.getWorldY());
            notificationSkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.drawSkeleton(g, notificationSkeleton.skeleton);
        }
        if (ownTabController.views.get(0).hasNotification()) {
            notificationSkeleton.skeleton.setPosition(abilitiesNotificationBone.getWorldX(), abilitiesNotificationBone.getWorldY());
            notificationSkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.drawSkeleton(g, notificationSkeleton.skeleton);
        }
        if (ownTabController.views.get(2).hasNotification()) {
            notificationSkeleton.skeleton.setPosition(leaderboardNotificationBone.getWorldX(), leaderboardNotificationBone.getWorldY());
            notificationSkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.drawSkeleton(g, notificationSkeleton.skeleton);
        }

    }

    /**
     * Centres the text on the bone by shifting it left by half the scaled width and down by half
     * the scaled line height. For example, a width of 40 at scale 0.5 shifts it 10 left.
     */
    public final void drawLabel(PolygonSpriteBatch g, String text, Bone bone, GameFont font, float scale, int r, int gg, int b) {
        float x = bone.getWorldX();
        float y = bone.getWorldY();
        font.drawTextScaled(text, g, x - font.measureWidth(text) / 2f * scale, y - font.getLineHeight() / 2f * scale, r, gg, b, 255, scale);


    }

    /**
     * Same centring as drawLabel, about a given point.
     */
    public final void drawLabelAt(PolygonSpriteBatch g, String text, float x, float y, GameFont font, float scale, int r, int gg, int b) {
        font.drawTextScaled(text, g, x - font.measureWidth(text) * scale / 2f, y - font.getLineHeight() * scale / 2f, r, gg, b, 255, scale);

    }


    /**
     * The fill's x scale is max = (int)(bar width × 0.962) / fill width, multiplied by the XP
     * fraction. For a 200-wide bar and a 10-wide fill, max = 192 / 10 = 19.2; at 50 of 100 XP the
     * scale is 9.6 times the bone's scale. The fill has origin x 0, so it grows rightwards from
     * just inside the bar's left end.
     */
    public final void drawWallet(PolygonSpriteBatch g) {
        Bitmap.drawBitmapTransform(g, barBitmap, xpBar.getWorldX() - barBitmap.getWidth() / 2f, xpBar.getWorldY() - barBitmap.getHeight() / 2f, barBitmap.getWidth() / 2f, barBitmap.getHeight() / 2f, 0, xpBar.getScaleX(), xpBar.getScaleY());

        // At max level the fill is drawn at full width, with "max" at half size over the XP icon
        // instead of the level number.
        if (PlayerDataManager.isMaxLevel()) {
            float max = (int) (barBitmap.getWidth() * 0.962f) / ((1 * fillBitmap.getWidth()) * 1.0f);
            Bitmap.drawBitmapTransform(g, fillBitmap, xpBar.getWorldX() - barBitmap.getWidth() * xpBar.getScaleX() / 2f * 0.97f, xpBar.getWorldY() - fillBitmap.getHeight() / 2f, 0, fillBitmap.getHeight() / 2f, 0, 1 * max * xpBar.getScaleX(), xpBar.getScaleY() * (1.0f));
            Bitmap.drawBitmapTransform(g, xpBitmap, xpBar.getWorldX() - barBitmap.getWidth() * xpBar.getScaleX() / 2f - xpBitmap.getWidth() / 2f, xpBar.getWorldY() - xpBitmap.getHeight() / 2f, xpBitmap.getWidth() / 2f, xpBitmap.getHeight() / 2f, 0, xpBar.getScaleX(), xpBar.getScaleY());
            drawLabelAt(g, "max", xpBar.getWorldX() - barBitmap.getWidth() * xpBar.getScaleX() / 2f, xpBar.getWorldY(), Game.whiteFont, xpBar.getScaleX() * 0.5f, 255, 255, 255);
        } else {
            // The * 1.0f forces float division, so the fraction is not truncated to 0.
            float fillPortion = PlayerDataManager.getCurrentXP() / (PlayerDataManager.getNextLevelXP() * 1.0f);
            float max = (int) (barBitmap.getWidth() * 0.962f) / ((1 * fillBitmap.getWidth()) * 1.0f);
            Bitmap.drawBitmapTransform(g, fillBitmap, xpBar.getWorldX() - barBitmap.getWidth() * xpBar.getScaleX() / 2f * 0.97f, xpBar.getWorldY() - fillBitmap.getHeight() / 2f, 0, fillBitmap.getHeight() / 2f, 0, max * fillPortion * xpBar.getScaleX(), xpBar.getScaleY() * (1.0f));
            // The XP icon is centred on the bar's left end, and the level number is drawn over it.
            Bitmap.drawBitmapTransform(g, xpBitmap, xpBar.getWorldX() - barBitmap.getWidth() * xpBar.getScaleX() / 2f - xpBitmap.getWidth() / 2f, xpBar.getWorldY() - xpBitmap.getHeight() / 2f, xpBitmap.getWidth() / 2f, xpBitmap.getHeight() / 2f, 0, xpBar.getScaleX(), xpBar.getScaleY());
            drawLabelAt(g, PlayerDataManager.getCurrentLevel() + "", xpBar.getWorldX() - barBitmap.getWidth() * xpBar.getScaleX() / 2f, xpBar.getWorldY(), Game.whiteFont, xpBar.getScaleX(), 255, 255, 255);
        }
        // The balance of currency 1 is centred on the coins bone and scaled by that bone's X
        // scale.
        String coins = PlayerWallet.getBalance(1) + "";
        drawLabel(g, coins, coinsAnchor, Game.whiteFont, coinsAnchor.getScaleX(), 255, 255, 255);
    }

    /**
     * Info popup with a single shared instance. showAt plays its enter animation, which then loops
     * idle. playExit plays the exit animation, whose completion sets closed so onShow can drop the
     * panel.
     */
    private static class InfoPanelSimplified implements AnimationEventListener {

        public Slot panelSlot;
        public Attachment infoAttachment;
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public boolean closed;
        /**
         * Created by init during loading or lazily by showAt, and nulled by deallocate so the next
         * screen builds a fresh one.
         */
        public static InfoPanelSimplified instance;
        public final int enterId = PlatformService.stringToId("infoEnter");
        public final int exitId = PlatformService.stringToId("infoExit");
        public final int idleId = PlatformService.stringToId("infoIdle");

        public InfoPanelSimplified() {
            BitmapCacher.loadAbilitiesView();
            skeleton = new SpineSkeleton(this, BitmapCacher.abilityInfoPanelSkeleton);
            collision = new CollisionSpine(skeleton.skeleton);
            panelSlot = skeleton.skeleton.findSlot("panel");
            // The info attachment is fetched once here; refresh puts it back into the panel slot
            // and hides the xp slot on every call.
            infoAttachment = skeleton.skeleton.getAttachment("panel", "info");
        }

        public final void playEnter() {
            closed = false;
            skeleton.setLooping(enterId, false);
        }

        public void refresh() {
            panelSlot.setAttachment(infoAttachment);
            skeleton.skeleton.setAttachment("xp", null);
            skeleton.update();
            collision.updateFromSprite();
        }

        public static void init() {
            instance = new InfoPanelSimplified();
        }

        public void playExit() {
            skeleton.setLooping(exitId, false);

        }

        /**
         * Reuses the shared instance and replays enter at the new position; the owner stores the
         * returned panel in infoPanel.
         */
        public static InfoPanelSimplified showAt(float x, float y) {
            if (instance == null) {
                instance = new InfoPanelSimplified();
            }
            instance.playEnter();
            instance.skeleton.skeleton.setPosition(x, y);
            return instance;
        }

        public void draw(PolygonSpriteBatch g) {
            SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
        }

        /**
         * The argument is compared with animation ids. Finishing enter switches to the looping
         * idle animation, and finishing exit sets closed.
         */
        @Override
        public void onAnimationComplete(int trackIndex) {
            if (trackIndex == enterId) {
                skeleton.setLooping(idleId, true);
            } else if (trackIndex == exitId) {
                closed = true;
            }
        }

        @Override
        public void onAnimationLoopComplete(int trackIndex, int loopCount) {

        }

        @Override
        public void onAnimationEvent(int trackIndex, float time, String name) {

        }
    }
    public void assignAbility(AbilityInfo info) {
        // No slot was picked via the Change button: fill a slot automatically
        if (pendingAbilitySlot == -1) {
            // Fill the first empty button if any
            int filled = -1;
            for (int i = 0; i < abilityButtons.length; i++) {
                // If all three slots are full, filled stays -1 and the cursor is used as it is.
                if (abilityButtons[i].info == null) {
                    filled = i;
                    break;
                }
            }
            if (filled != -1) {
                abilityCursor = filled;
            }
            // The target is the button at the rotating cursor, which may have jumped to an empty
            // slot; the modulo keeps it in range as it grows without bound. Example: cursor 4 with
            // three buttons targets button 1.
            AbilityButton target = abilityButtons[(abilityCursor % abilityButtons.length)];
            // Only the ability that is replaced loses its in-use mark.
            if (target.info != null) {
                target.info.clearInUse();
            }
            target.setInfo(info);
            info.markInUse();
            // Advances after every automatic assignment. With all slots full and the cursor at 3,
            // button 0 is replaced and the cursor becomes 4.
            abilityCursor++;
        } else {
            // Assign to the slot picked via the Change button
            if (abilityButtons[pendingAbilitySlot].info != null) abilityButtons[pendingAbilitySlot].info.clearInUse();
            // pendingAbilitySlot must be a valid button index, 0 to 2, here.
            abilityButtons[pendingAbilitySlot].setInfo(info);
            info.markInUse();
            // The reset sends the next assignment back to the automatic path.
            pendingAbilitySlot = -1;
        }
    }

    public static int getHomeTab() {
        return homeTab;
    }

    public static int getLeaderboardTab() {
        return leaderboardTab;
    }

    public static int getAbilitiesTab() {
        return abilitiesTab;
    }

    public static int getSelectedTab() {
        return selectedTab;
    }

    /**
     * Any index outside 0..2 falls back to the home id.
     */
    public final int toTabId(int index) {
        switch (index) {
            case 0:
                return abilitiesTab;
            case 1:
                return homeTab;
            case 2:
                return leaderboardTab;
        }
        return homeTab;
    }

    @Override
    public void onUpdate() {
        // Each call made while no screen is active opens exit dialog 999 with YES and NO; the
        // answer arrives in onCommand.
        if (activeScreen == null) {
            PlatformService.createDialogWithFlags(999, "Exit",
                    "Are you sure you want to quit?", new String[]{"YES", "NO"},
                    null, new boolean[]{false, true});
        }
    }


    @Override
    public void onCommand(int code, int result, String[] outputFields) {
        // Result 0 is YES, the first button, and sets exitConfirmed for onShow; any other result
        // is ignored.
        if (code == 999) {
            if (result == 0) {
                exitConfirmed = true;
            }
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onKeyUp(int key, int nativeKey) {
    }

    @Override
    public void onTextMessage(int id, String x) {
        // A name is accepted only if it is non-empty, contains no spaces and passes
        // isAlphanumeric. After a valid name, the level-select view at index 1 is asked to show
        // its tutorial, and any exception from that is swallowed.
        if (id == 111 && x != null) {
            if (!x.contains(" ") && isAlphanumeric(x) && !x.equals("")) {
                PlayerDataManager.setPlayerName(x);
                try {
                    ((ViewLevelSelect) ownTabController.views.get(1)).showTutorial();

                } catch (Exception e) {
                }
            } else {
                PlatformService.showMessage("Error", "Name cannot contain spaces or special characters");
                // Restarting the timer makes onShow ask for the name again after the delay.
                nameTimer.start();
            }
        }
    }

    /**
     * Each view is deallocated in its own try, so one failure does not stop the rest. The
     * controller is deallocated after its views, and the statics and shared info panel are cleared
     * so the next instance starts fresh.
     */
    @Override
    public void deallocate() {

        for (int i = 0; i < ownTabController.views.size(); i++) {
            try {
                ownTabController.views.get(i).deallocate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ownTabController.views.clear();
        ViewAbilities.initStatics();
        updateSubViews();
        if (ownTabController != null) {
            ownTabController.deallocate();
        }
        activeScreen = null;
        ownTabController = null;
        InfoPanelSimplified.instance = null;

    }

    /**
     * Popup anchored to a filled ability button, with Change and Remove hit boxes. The blank
     * animation means hidden, as isShowing checks. A pressed box plays a one-shot animation, and
     * its action runs when that animation completes.
     */
    private static class ChangeRemovePanel implements AnimationEventListener {
        public enum actions {
            changeTab,
            removeEquippedAbility,
            dismiss
        }

        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public final int changePressedId = PlatformService.stringToId("changePressed");
        public final int removePressedId = PlatformService.stringToId("removePressed");
        public final int idleId = PlatformService.stringToId("idle");
        public final int blankId = PlatformService.stringToId("blank");
        public Bone anchor;
        /**
         * Set by attachToButton; -1 until the popup is first shown.
         */
        public int slotIndex = -1;
        public AbilityButton targetButton;

        public ChangeRemovePanel() {
            skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\TabbedView\\changeRemovePanel", 1));
            collision = new CollisionSpine(skeleton.skeleton);
            skeleton.setAnimation(blankId, -1);
        }

        public void draw(PolygonSpriteBatch g) {
            SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
        }

        /**
         * Returns true when the tap is consumed: a hit on Change or Remove starts its pressed
         * animation. Any other tap is also consumed while the popup is visible but does not hide
         * it.
         */
        public boolean onTouch(float x, float y) {
            String actionBox = collision.getAttachmentNameAt(x, y);
            if (actionBox.equals("changeBox")) {
                skeleton.setLooping(changePressedId, false);
                return true;

            } else if (actionBox.equals("removeBox")) {
                skeleton.setLooping(removePressedId, false);
                return true;
            }
            if (skeleton.animation != blankId) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Follows the anchor bone on each call and refreshes the hit boxes so they track the moved
         * skeleton.
         */
        public void update() {
            if (anchor != null) {
                skeleton.skeleton.setPosition(anchor.getWorldX(), anchor.getWorldY());
            }
            skeleton.update();
            collision.updateFromSprite();
        }

        /**
         * Remove clears the button. Change switches to the abilities tab and records the slot, so
         * the next assignAbility fills that slot. Whatever animation finished, the popup then goes
         * back to blank.
         */
        @Override
        public void onAnimationComplete(int trackIndex) {
            if (targetButton != null) {
                if (trackIndex == removePressedId) {
                    targetButton.clear();
                } else if (trackIndex == changePressedId) {
                    selectedTab = 0;
                    pendingAbilitySlot = slotIndex;
                }
            }
            skeleton.setAnimation(blankId, -1);

        }

        @Override
        public void onAnimationLoopComplete(int trackIndex, int loopCount) {

        }

        @Override
        public void onAnimationEvent(int trackIndex, float time, String name) {

        }

        public void showIdle() {
            skeleton.setAnimation(idleId, -1);
        }

        /**
         * Taps on Change or Remove are left to onTouch. Any other tap hides a visible popup by
         * playing blank.
         */
        public void onOutsideTouch(float x, float y) {
            String actionBox = collision.getAttachmentNameAt(x, y);
            if (actionBox.equals("changeBox")) {

                return;
            } else if (actionBox.equals("removeBox")) {

                return;
            }
            if (skeleton.animation != blankId)
                skeleton.setLooping(blankId, false);
        }

        /**
         * Stores the slot and button, shows the idle animation and anchors the popup to the
         * button's position bone; update places it there.
         */
        public void attachToButton(int index, AbilityButton button) {
            this.slotIndex = index;
            showIdle();
            this.anchor = button.position;
            this.targetButton = button;
        }

        public boolean isShowing() {
            return skeleton.animation != blankId;
        }
    }
}
