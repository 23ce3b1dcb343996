/*
 * Runs the seven-day daily reward screen: a row of day tiles, a central reward panel driven by
 * chained Spine animations, and a collect button. loadResources must run before construction,
 * because every day tile builds its skeleton from rewardResources and uses redTickBitmap. The
 * constructor lays out the tiles, reads each day's rewards from JSON and places today's items
 * around the panel. A collect tap starts the panel's animation chain, each claim completion grants
 * today's items two at a time, and the exit animation starts a short timer after which update
 * leaves the screen. Most state is static and shared with the inner classes, and disposeStatics
 * releases it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GuiScreenDailyReward;
import com.taltavik.newgameproject.menu.RankUpObject;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

/**
 * The manager is the animation listener for the panel, overlay and star skeletons it creates, so
 * their completions reach onAnimationComplete below.
 */
public class GuiDailyRewardManager implements AnimationEventListener {

    public boolean disposed = false;

    /**
     * Only drops the references, without disposing anything, unlike disposeStatics; starsResources
     * and the two collect-button bitmaps are not touched here.
     */
    public static void clearStatics() {
        palettes = null;
        rewardResources = null;
        redTickBitmap = null;
        quickShopFont = null;
        panelSkeleton = null;
        panelCollision = null;
        overlaySkeleton = null;
        rankFont = null;
        collectButton = null;
        panelBitmap = null;
        todayPalete = null;
    }

    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    /**
     * Seven day tiles, where index i holds day i + 1; a new list replaces this one each time a
     * manager is constructed.
     */
    public static ArrayList<SinglePalete> palettes;
    /**
     * Null means not loaded: loadResources checks it to load only once, and disposeStatics nulls
     * it again so the next call reloads.
     */
    public static SkeletonResources rewardResources;
    public static Bitmap redTickBitmap;
    public static GameFont quickShopFont;
    public static SpineSkeleton panelSkeleton;
    public static CollisionSpine panelCollision;
    public static SpineSkeleton overlaySkeleton;
    public static GUIObject collectButton;
    /**
     * Animation ids are looked up once when the class initialises; day tiles pick one of these
     * three by their state.
     */
    public static final int panelCurrentAnimation = PlatformService.getAnimationId("panelCurrent");
    public static final int panelDoneAnimation = PlatformService.getAnimationId("panelDone");
    public static final int panelAnimation = PlatformService.getAnimationId("panel");
    public static Bitmap collectButtonBitmap = null;
    public static Bitmap collectButtonPressedBitmap = null;
    public static Bitmap panelBitmap;
    /**
     * Bone "fill" of the panel skeleton; update sets its scale to zero each frame.
     */
    public final Bone fillingBar;
    public Bitmap downPanelBitmap = new Bitmap("Images/GUI/dailyReward/DownPannel");
    public static GameFont rankFont;

    /**
     * Set by whichever SinglePalete constructor matches the current day; the manager constructor
     * needs one tile to match, because it calls layoutItems on it.
     */
    public static SinglePalete todayPalete;
    /**
     * Reset by the constructor and set by the first collect tap; it blocks later collect taps and
     * gates drawing the reward panel.
     */
    public static boolean collected = false;
    /**
     * While false, render draws today's items; set false when the collect animation ends and true
     * once every item of the day has been claimed.
     */
    public boolean panelHidden;
    public static SkeletonResources starsResources;
    public SpineSkeleton leftStarsSkeleton;

    public static SpineSkeleton getLeftStars(GuiDailyRewardManager guiDailyRewardManager) {
        return guiDailyRewardManager.leftStarsSkeleton;
    }

    public SpineSkeleton rightStarsSkeleton;

    public static SpineSkeleton getRightStars(GuiDailyRewardManager guiDailyRewardManager) {
        return guiDailyRewardManager.rightStarsSkeleton;
    }

    /**
     * Order matters: the tiles need the static reward resources, loadRewards needs the tiles, and
     * layoutItems needs both the rewards and the panel position.
     */
    public GuiDailyRewardManager() {
        starsResources = new SkeletonResources("Images/GUI/storeItemAssets/stars", 0.5f);
        if (leftStarsSkeleton == null) {
            leftStarsSkeleton = new SpineSkeleton(this, starsResources);
            rightStarsSkeleton = new SpineSkeleton(this, starsResources);
        }
        collected = false;
        palettes = new ArrayList();
        // All tiles share one row at 81.5% of screen height; x is set by the passes below.
        float y = GameManager.screenHeight * 0.815f;
        for (int i = 0; i < 7; i++) {
            palettes.add(new SinglePalete(0, y, i + 1));
        }
        // Day 4 is anchored at screen centre and the others step outward by 1.2 times their own
        // collision width. Example: centre 640, width 100 gives days 5–7 at 760, 880, 1000 and
        // days 3–1 at 520, 400, 280.
        palettes.get(3).setPositionX(GameManager.screenWidth / 2);

        for (int i = 4; i < 7; i++) {
            palettes.get(i).setPositionX(palettes.get(i - 1).position.x + palettes.get(i).collision.getWidth() * 1.2f);
        }

        for (int i = 2; i >= 0; i--) {
            palettes.get(i).setPositionX(palettes.get(i + 1).position.x - palettes.get(i).collision.getWidth() * 1.2f);
        }
        panelSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/rankUpAssests", 1));

        panelCollision = new CollisionSpine(panelSkeleton.skeleton);
        // Must run before additiveVfxSkeleton is read on the next line.
        BitmapCacher.loadAdditiveVfx(false);
        overlaySkeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);

        // layoutItems places items relative to this position, so the panel is positioned before
        // the rewards are laid out.
        panelSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.65f, GameManager.screenHeight * 0.4f);

        fillingBar = panelSkeleton.skeleton.findBone("fill");
        loadRewards();
        todayPalete.layoutItems();
        // Claiming starts from the first two items; with a single item, secondItemIndex is 1,
        // which is not below the length 1, so it becomes -1.
        todayPalete.firstItemIndex = 0;
        todayPalete.secondItemIndex = todayPalete.firstItemIndex + 1;

        if (todayPalete.secondItemIndex >= todayPalete.items.length) {
            todayPalete.secondItemIndex = -1;
        }
    }

    /**
     * Loads the shared assets once per rewardResources lifetime; the sound id 10550 registered
     * here is played by onPointerDown on collect.
     */
    public static void loadResources() {
        if (GuiDailyRewardManager.rewardResources == null) {
            SoundManager.loadSound(10550, "audio/gui/rankUp");
            GuiDailyRewardManager.rewardResources = new SkeletonResources();
            // The atlas is loaded first because SkeletonBinary resolves the binary skeleton's
            // attachments from it, at half scale.
            GuiDailyRewardManager.rewardResources.atlas = Bitmap.loadTextureAtlas("Images/GUI/dailyReward/skeleton" + ".atlas");
            SkeletonBinary json = new SkeletonBinary(GuiDailyRewardManager.rewardResources.atlas);
            json.setScale(0.5f);
            GuiDailyRewardManager.rewardResources.skeletonData = json.readSkeletonData(Gdx.files.internal("Images/GUI/dailyReward/skeleton" + ".skel"));
            redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick.png");

            // Both fonts share one try block: if the first throws, the second is not attempted and
            // the error is only printed.
            try {
                quickShopFont = new GameFont("fonts/QuickShop/QuickShop");

                rankFont = new GameFont("fonts/rankUpFonts/rankFont/font");
            } catch (IOException e) {

                e.printStackTrace();
            }
            collectButtonBitmap = new Bitmap("Images/GUI/dailyReward/collectButton.png");
            collectButtonPressedBitmap = new Bitmap("Images/GUI/dailyReward/collectButtonPressed.png");
            panelBitmap = new Bitmap("Images/GUI/dailyReward/dailyRewardsPanel.png");
            // Button id 222 is centred near the bottom at 51% width and 94% height, with normal
            // and pressed frames; only its x scale is halved.
            collectButton = GUIObject.createFromBitmaps(222, (int) (GameManager.screenWidth * 0.51f), (int) (GameManager.screenHeight * 0.94f), new Bitmap[]{collectButtonBitmap, collectButtonPressedBitmap});
            collectButton.scaleX = 0.5f;
        }
    }

    public void hidePanel() {
        panelHidden = true;
    }

    public static GameFont getRankFont() {
        return rankFont;
    }

    /**
     * Half-second pause started when the exit animation completes; update polls it.
     */
    public Timer delayTimer = new Timer(0.5f);

    /**
     * Takes the first element of the root JSON; its i-th child describes day i + 1. Each entry of
     * the chosen rewards object is an item name mapped to an amount stored as a string, parsed
     * with Integer.parseInt, so a non-numeric amount throws NumberFormatException. Icons are
     * loaded as each item is read.
     */
    public final void loadRewards() {
        JsonValue rewardArray = new JsonReader().parse(Gdx.files.internal("jsonFiles/dailyRewards.json")).get(0);
        SinglePalete palete;
        JsonValue array;
        for (int i = 0; i < palettes.size(); i++) {
            palete = palettes.get(i);
            array = rewardArray.get(i).get("Rewards");

            if (i == palettes.size() - 1) { // For the last item, take a random array or the blank one in certain conditions
                if (!InformationCenter.isAvailable("grenadeLauncher")) array = rewardArray.get(i).get("Rewards0");
                else array = rewardArray.get(i).get("Rewards" + PlatformService.getRandom(1, 4));
            }

            // The array holds one ItemAndAMount per entry of the chosen rewards object.
            palete.items = new ItemAndAMount[array.size];
            for (int j = 0; j < array.size; j++) {
                palete.items[j] = new ItemAndAMount();
                palete.items[j].itemName = array.get(j).name;
                palete.items[j].amount = Integer.parseInt(array.getString(j));
                palete.items[j].loadIcon();
            }
        }
    }


    /**
     * Called each frame. The tiles always update; once the timer has finished it is stopped, so
     * the screen change fires only once, and the rest of that frame's updates are skipped.
     * Otherwise the panel's root scale is set to 0.65 before its update, and after it the
     * "fillingBar_empty" slot loses its attachment.
     */
    public void update() {
        fillingBar.setScale(0.0f);
        for (int i = 0; i < palettes.size(); i++) {
            palettes.get(i).updateSkeletons();
        }
        if (delayTimer.hasFinished()) {
            delayTimer.stop();
            GuiScreenDailyReward.openSidePacksOrGame();
        } else {
            leftStarsSkeleton.update();
            rightStarsSkeleton.update();
            panelSkeleton.skeleton.getRootBone().setScale(0.65f);
            panelSkeleton.update();
            overlaySkeleton.update();
            panelCollision.update();
            panelSkeleton.skeleton.findSlot("fillingBar_empty").setAttachment(null);
        }
    }

    /**
     * One day tile. It is an inner class so it can reach the manager's star skeletons through
     * GuiDailyRewardManager.this. It also listens to its own skeleton and its chest.
     */
    public class SinglePalete implements AnimationEventListener {
        public SpineSkeleton chestSkeleton;
        public ItemAndAMount items[];
        /**
         * The two indices pick the pair of items currently shown on the reward panel, where -1
         * marks an empty slot.
         */
        public int firstItemIndex, secondItemIndex, day;
        public int rotation = 0;
        public Point position;
        public float yOffset, scale = 0.5f;
        public int state; // 1 for done, 2 for current, 3 for upcoming
        public Bitmap tickBitmap;
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public String label;
        public Bitmap iconBitmap;

        /**
         * currentDay adds 1 to getNextUnclaimedDay, matching the 1-based day numbers. Example: a
         * return of 2 gives currentDay 3, so days 1–2 are done, day 3 is current, and days 4–7 are
         * upcoming. The tile starts at x 0 and is moved later by setPositionX.
         */
        public SinglePalete(float x, float y, int day) {
            this.day = day;
            int currentDay = DailyRewards.getNextUnclaimedDay() + 1;
            position = new Point(x, y);

            skeleton = new SpineSkeleton(this, rewardResources);
            skeleton.skeleton.setPosition(position.x, position.y);
            collision = new CollisionSpine(skeleton.skeleton);
            // Advance the skeleton a few frames before use
            skeleton.update();
            skeleton.update();
            skeleton.update();

            // The collision is refreshed after those updates and before the manager reads its
            // width for spacing.
            collision.update();
            if (day == currentDay) {
                state = 2; // Current
                // Only one day can equal currentDay, so exactly that tile becomes the shared today
                // tile.
                todayPalete = this;
                skeleton.setAnimationLoop(GuiDailyRewardManager.panelCurrentAnimation, true);

            } else if (day < currentDay) {
                state = 1; // Done
                skeleton.setAnimationLoop(GuiDailyRewardManager.panelDoneAnimation, true);

            } else {
                state = 3; // Upcoming
                skeleton.setAnimationLoop(GuiDailyRewardManager.panelAnimation, true);

            }
            // With grenadeLauncher available, the "day7" loop replaces the state animation and a
            // chest skeleton is added. Without it, the grenade launcher icon is rotated 40 and
            // yOffset -30 adds 30 to its y in drawDay.
            if (day == 7) {
                if (InformationCenter.isAvailable("grenadeLauncher")) {
                    skeleton.setAnimationByNameLoop("day7", true);
                    chestSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/mystryBox", 0.5f));
                    chestSkeleton.setAnimationByNameLoop("tresureBigStand", true);

                    iconBitmap = new Bitmap("Images/GUI/dailyReward/Day" + day);
                } else {
                    yOffset = -30f;
                    rotation = 40;
                    iconBitmap = GUIData.getIcon("grenadeLauncher");
                }
            } else {
                iconBitmap = new Bitmap("Images/GUI/dailyReward/Day" + day);
            }
            // Shared static bitmap, so loadResources must have run first.
            tickBitmap = GuiDailyRewardManager.redTickBitmap;
            label = "Day " + day;
        }

        public static void renderPalete(SinglePalete palete, PolygonSpriteBatch g) {
            palete.renderItems(g);
        }

        /**
         * A chest, while present, replaces the item drawing entirely. Otherwise items are drawn
         * only for the current tile, at 0.8 scale centred on positions set by layoutItems. An
         * amount label such as "X 3" appears only when the amount exceeds 1, at 0.6 scale, offset
         * 4% of screen width on y.
         */
        public final void renderItems(PolygonSpriteBatch g) {
            if (chestSkeleton != null) { // Draw the day chest item for final day
                SpineSkeleton.drawSkeleton(g, chestSkeleton.skeleton);
                return;
            }
            if (state == 2) {
                if (firstItemIndex != -1) {
                    SpineSkeleton.drawSkeleton(g, getLeftStars(GuiDailyRewardManager.this).skeleton);
                    Bitmap ico = items[firstItemIndex].icon;
                    Bitmap.drawBitmap(
                            g,
                            ico,
                            items[firstItemIndex].position.x - items[firstItemIndex].icon.getWidth() * 0.8f / 2.0f,
                            items[firstItemIndex].position.y - items[firstItemIndex].icon.getHeight() * 0.8f / 2.0f,
                            0.0f, 0.0f, 0.0f, 0.8f, 0.8f);
                    if (items[firstItemIndex].amount > 1) {
                        getRankFont().drawStringScaled(
                                g,
                                "X " + items[firstItemIndex].amount,
                                items[firstItemIndex].position.x - getRankFont().measureWidth("X " + items[firstItemIndex].amount) * 0.6f / 2f,
                                items[firstItemIndex].position.y + GameManager.screenWidth * 0.04f, 0.6f);
                    }
                }
                // The right stars are drawn behind the second item, as the left stars are for the
                // first.
                if (this.secondItemIndex != -1) {

                    SpineSkeleton.drawSkeleton(g, getRightStars(GuiDailyRewardManager.this).skeleton);
                    Bitmap.drawBitmap(g, items[secondItemIndex].icon, items[secondItemIndex].position.x - items[secondItemIndex].icon.getWidth() * 0.8f / 2.0f, items[secondItemIndex].position.y - items[secondItemIndex].icon.getHeight() * 0.8f / 2.0f, 0.0f, 0.0f, 0.0f, 0.8f, 0.8f);
                    if (items[secondItemIndex].amount > 1) {

                        getRankFont().drawStringScaled(
                                g,
                                "X " + items[secondItemIndex].amount,
                                items[secondItemIndex].position.x - getRankFont().measureWidth("X " + items[secondItemIndex].amount) * 0.6f / 2f,
                                items[secondItemIndex].position.y + GameManager.screenWidth * 0.04f, 0.6f);
                    }
                }
            }
        }

        /**
         * The chest follows the reward panel each frame, placed 10% of screen height from the
         * panel origin on y.
         */
        public void updateSkeletons() {
            skeleton.update();
            skeleton.skeleton.getRootBone().setScale(0.95f);
            collision.update();
            if (chestSkeleton != null) {
                chestSkeleton.skeleton.setPosition(GuiDailyRewardManager.panelSkeleton.skeleton.getX(), GuiDailyRewardManager.panelSkeleton.skeleton.getY() + GameManager.screenHeight * 0.1f);
                chestSkeleton.update();
            }
        }

        /**
         * Only x changes; the collision bounds follow at the next updateSkeletons.
         */
        public void setPositionX(float x) {
            this.position.x = x;
            skeleton.skeleton.setX(x);
        }

        /**
         * Draws the tile skeleton, the "Day N" label at 0.4 scale offset by half the collision
         * height, and the day icon with this tile's scale, rotation and yOffset. Days 1–6 show
         * only the first item's amount, even when they hold more items.
         */
        public void drawDay(PolygonSpriteBatch g) {

            SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
            quickShopFont.drawStringScaled(g, label, position.x - quickShopFont.measureWidth(label) / 2 * 0.4f, position.y - collision.getHeight() * 0.50f, 0.4f);

            Bitmap.drawBitmap(g, iconBitmap,
                    position.x - iconBitmap.getWidth() / 2 * scale, position.y - iconBitmap.getHeight() / 2 * scale - yOffset,
                    0.0f, 0.0f, rotation, scale, scale
            );

            // Done days get a tick at 0.6 scale, shifted right of centre by half its width.
            if (state == 1)
                Bitmap.drawBitmap(
                        g,
                        tickBitmap,
                        position.x + tickBitmap.getWidth() / 2, position.y - tickBitmap.getHeight(),
                        0.0f, 0.0f, 0.0f, 0.6f, 0.6f);
            if (day != 7)
                getRankFont().drawStringScaled(
                        g,
                        "" + items[0].amount,
                        position.x - getRankFont().measureWidth("" + items[0].amount) * 0.3f / 2f,
                        position.y + tickBitmap.getHeight() / 2, 0.3f);
            else {
                // The two-word label is split over two lines, the second offset by one scaled line
                // height.
                if (InformationCenter.isAvailable("grenadeLauncher")) {
                    getRankFont().drawStringScaled(
                            g,
                            "Mystery",
                            position.x - getRankFont().measureWidth("Mystery") * 0.3f / 2f,
                            position.y + tickBitmap.getHeight() / 2, 0.3f);
                } else {
                    getRankFont().drawStringScaled(
                            g,
                            "Grenade",
                            position.x - getRankFont().measureWidth("Grenade") * 0.3f / 2f,
                            position.y + tickBitmap.getHeight() / 2, 0.3f);
                    getRankFont().drawStringScaled(
                            g,
                            "Launcher",
                            position.x - getRankFont().measureWidth("Launcher") * 0.3f / 2f,
                            position.y + tickBitmap.getHeight() / 2 + getRankFont().getLineHeight() * 0.3f, 0.3f);
                }
                collision.draw(g, Point.ZERO);
            }
        }

        /**
         * Walks the items in pairs. A full pair goes at ±10% of screen width around the panel, and
         * a trailing single item goes at the panel centre, always 5% of height from the panel.
         * Every pair lands on the same two spots, since claimNext shows one pair at a time.
         * Example with 3 items: items 0 and 1 go left and right, then item 2 is centred and the
         * left stars move to it.
         */
        public void layoutItems() {
            int i = 0;
            while (i < items.length) {
                if (items.length - i >= 2) {

                    items[i].position = new Point();
                    items[i + 1].position = new Point();

                    items[i].position.x = panelSkeleton.skeleton.getX() - GameManager.screenWidth * 0.1f;
                    items[i].position.y = panelSkeleton.skeleton.getY() + GameManager.screenHeight * 0.05f;

                    items[i + 1].position = new Point();
                    items[i + 1].position.x = panelSkeleton.skeleton.getX() + GameManager.screenWidth * 0.1f;
                    items[i + 1].position.y = panelSkeleton.skeleton.getY() + GameManager.screenHeight * 0.05f;

                    getLeftStars(GuiDailyRewardManager.this).skeleton.setPosition(items[i].position.x, items[i].position.y);
                    getRightStars(GuiDailyRewardManager.this).skeleton.setPosition(items[i + 1].position.x, items[i + 1].position.y);
                    // Together with the loop's own increment, this skips past both items of the
                    // pair.
                    i++;
                } else {

                    items[i].position = new Point();

                    items[i].position.x = panelSkeleton.skeleton.getX();
                    items[i].position.y = panelSkeleton.skeleton.getY() + GameManager.screenHeight * 0.05f;

                    getLeftStars(GuiDailyRewardManager.this).skeleton.setPosition(items[i].position.x, items[i].position.y);
                }
                i++;
            }
            // Both star loops start whatever the item count, even if the right stars were never
            // positioned.
            getLeftStars(GuiDailyRewardManager.this).setAnimationByNameLoop("stars", true);
            getRightStars(GuiDailyRewardManager.this).setAnimationByNameLoop("stars", true);
        }

        /**
         * trackIndex is compared with animation ids: chest open, then wobble, then idle. The end
         * of idle plays a burst where the chest was and drops the chest, so the next claimNext
         * grants items.
         */
        @Override
        public void onAnimationComplete(int trackIndex) {
            if (trackIndex == PlatformService.getAnimationId("tresureBigOpen")) {
                chestSkeleton.setAnimationByName("tresureBigOpenWobble", 1);
            } else if (trackIndex == PlatformService.getAnimationId("tresureBigOpenWobble")) {
                chestSkeleton.setAnimationByName("tresureBigOpenIdle", 1);
            } else if (trackIndex == PlatformService.getAnimationId("tresureBigOpenIdle")) {
                overlaySkeleton.skeleton.setPosition(GuiDailyRewardManager.panelSkeleton.skeleton.getX(), GuiDailyRewardManager.panelSkeleton.skeleton.getY() + GameManager.screenHeight * 0.1f);
                overlaySkeleton.setAnimation(AdditiveVFX.rewardBurstAnimation, 1);
                chestSkeleton = null;
            }
        }

        @Override
        public void onAnimationEvent(int i, float f, String s) {

        }

        @Override
        public void onAnimationStateEvent(int i, int i1) {

        }

        /**
         * While a chest exists, a claim only starts opening it from the standing pose and grants
         * nothing, so repeated calls mid-opening are ignored. Otherwise the shown pair is granted
         * and advanced by two. Example with 5 items: grants 0 and 1 and moves to 2 and 3, then
         * grants those and moves to 4 and -1, then grants 4 and closes the day.
         */
        public void claimNext() {

            if (chestSkeleton != null) {
                if (chestSkeleton.animation == PlatformService.getAnimationId("tresureBigStand")) {
                    chestSkeleton.setAnimationByName("tresureBigOpen", 1);
                }
                return;
            }
            if (firstItemIndex != -1)
                PlayerProfile.addItem(items[firstItemIndex].itemName, "" + items[firstItemIndex].amount);
            if (secondItemIndex != -1)
                PlayerProfile.addItem(items[secondItemIndex].itemName, "" + items[secondItemIndex].amount);
            // An empty second slot (-1) means the last remaining item was just granted, so no
            // items remain after it.
            if (secondItemIndex != -1 && secondItemIndex + 1 < items.length) {
                this.firstItemIndex = secondItemIndex + 1;
                if (this.firstItemIndex + 1 < items.length) {
                    this.secondItemIndex = this.firstItemIndex + 1;
                } else {
                    this.secondItemIndex = -1;
                }
                // The burst is skipped if the panel has already started exiting.
                if (panelSkeleton.animation != RankUpObject.exitAnimation)
                    overlaySkeleton.setAnimation(AdditiveVFX.rewardBurstAnimation, 1);
            } else {
                // Closing the day marks the tile done and the day claimed, then plays the exit
                // animation; its completion on the manager starts delayTimer.
                GuiDailyRewardManager.setPanelHidden(GuiDailyRewardManager.this, true);
                this.state = 1;
                this.firstItemIndex = -1;
                this.secondItemIndex = -1;
                DailyRewards.setDayClaimed(day);
                panelSkeleton.setAnimationLoop(RankUpObject.exitAnimation, false);

            }
        }

    }

    /**
     * Drawn back to front: dimming rectangle, centred panel bitmap at 0.8, lower strip on the
     * tiles' row, button, tiles, the reward panel only after collect, today's items, and the burst
     * overlay last so it sits on top.
     */
    public void render(PolygonSpriteBatch g) {
        Bitmap.drawRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 210);
        Bitmap.drawBitmap(g, panelBitmap, (GameManager.screenWidth / 2 - panelBitmap.getWidth() * 0.8f / 2), (GameManager.screenHeight / 2 - panelBitmap.getHeight() * 0.8f / 2), 0.0f, 0.0f, 0.0f, 0.8f, 0.8f);
        Bitmap.drawBitmap(
                g,
                downPanelBitmap,
                (GameManager.screenWidth / 2 - downPanelBitmap.getWidth() * 0.53f * 0.5f),
                palettes.get(0).position.y - downPanelBitmap.getHeight() * 0.5f / 2.0f, 0.0f, 0.0f, 0.0f, 0.53f, 0.5f
        );
        collectButton.paint(g);
        for (int i = 0; i < palettes.size(); i++)
            palettes.get(i).drawDay(g);
        if (collected) SpineSkeleton.drawSkeleton(g, panelSkeleton.skeleton);
        if (!panelHidden) SinglePalete.renderPalete(todayPalete, g);
        SpineSkeleton.drawSkeleton(g, overlaySkeleton.skeleton);
    }

    /**
     * position stays null until layoutItems sets it; renderItems reads it.
     */
    public class ItemAndAMount {
        public String itemName;
        public int amount;
        public Point position;
        public Bitmap icon;

        /**
         * Items InformationCenter does not know take a bitmap named after the item from the reward
         * assets folder; known items reuse the shared GUIData icon.
         */
        public void loadIcon() {
            if (!InformationCenter.containsItem(itemName)) icon = new Bitmap("Images/GUI/rankUpAssests/rewards/" + itemName);
            else icon = GUIData.getIcon(itemName);
        }
    }

    /**
     * Releases this instance's bitmap, star skeletons and timer, and also the two static
     * collect-button bitmaps, which collectButton was built from.
     */
    public void disposeResources() {

        if (disposed) return;
        disposed = true;
        if (downPanelBitmap != null) downPanelBitmap.dispose();
        downPanelBitmap = null;

        if (leftStarsSkeleton != null) leftStarsSkeleton.dispose();
        leftStarsSkeleton = null;

        if (rightStarsSkeleton != null) rightStarsSkeleton.dispose();
        rightStarsSkeleton = null;

        if (delayTimer != null) delayTimer.deallocate();
        delayTimer = null;

        if (collectButtonBitmap != null) collectButtonBitmap.dispose();
        collectButtonBitmap = null;

        if (collectButtonPressedBitmap != null) collectButtonPressedBitmap.dispose();
        collectButtonPressedBitmap = null;
        disposed = false;

    }

    /**
     * Releases what loadResources and the constructor stored in statics; afterwards
     * rewardResources is null, so loadResources loads again. Every step is null-checked, so a
     * second call does nothing. The tile list is cleared without disposing the tiles' skeletons.
     */
    public static void disposeStatics() {
        if (palettes != null) palettes.clear();
        palettes = null;

        if (rewardResources != null) rewardResources.dispose();
        rewardResources = null;

        if (redTickBitmap != null) redTickBitmap.dispose();
        redTickBitmap = null;

        if (quickShopFont != null) quickShopFont.dispose();
        quickShopFont = null;

        if (panelSkeleton != null) panelSkeleton.dispose();
        panelSkeleton = null;

        if (panelCollision != null) panelCollision.deallocate();
        panelCollision = null;

        if (overlaySkeleton != null) overlaySkeleton.dispose();
        overlaySkeleton = null;

        if (rankFont != null) rankFont.dispose();
        rankFont = null;

        if (collectButton != null) collectButton.deallocate();
        collectButton = null;

        if (panelBitmap != null) panelBitmap.dispose();
        panelBitmap = null;

        todayPalete = null;

        if (starsResources != null) starsResources.dispose();
        starsResources = null;

    }

    /**
     * The first tap inside the button marks the reward collected, shows the pressed frame, plays
     * sound 157 and the sound loaded as 10550, and starts the collect animation that begins the
     * chain in onAnimationComplete. After that, taps on the panel's "boundingbox" attachment play
     * "claim_press".
     */
    public void onPointerDown(int x, int y) {
        if (!collected && collectButton.contains(x, y)) {
            collected = true;
            collectButton.toggleState();
            SoundManager.playSound(157, false);
            SoundManager.playSound(10550, false);
            panelSkeleton.setAnimation(RankUpObject.collectAnimation, 1);
        } else if (panelCollision.getAttachmentNameAt(x, y).equalsIgnoreCase("boundingbox")) {
            panelSkeleton.setAnimationByName("claim_press", 1);
        }
    }

    /**
     * Drives the panel: collect reveals today's items and plays open, then reveal, then
     * showReward, then idle, each started without looping. Exit starts the delay timer that update
     * waits on. Each claim completion grants the next items and clears the daily availability
     * flag.
     */
    @Override
    public void onAnimationComplete(int trackIndex) {
        if (trackIndex == RankUpObject.collectAnimation) {
            panelHidden = false;
            panelSkeleton.setAnimationLoop(RankUpObject.openAnimation, false);
        } else if (trackIndex == RankUpObject.openAnimation) {
            panelSkeleton.setAnimationLoop(RankUpObject.revealAnimation, false);
        } else if (trackIndex == RankUpObject.revealAnimation) {
            panelSkeleton.setAnimationLoop(RankUpObject.showRewardAnimation, false);
        } else if (trackIndex == RankUpObject.showRewardAnimation) {
            panelSkeleton.setAnimationLoop(RankUpObject.idleAnimation, false);
        } else if (trackIndex == RankUpObject.exitAnimation) {
            delayTimer.start();
        } else if (trackIndex == RankUpObject.claimAnimation) {
            todayPalete.claimNext();
            DailyRewards.isRewardAvailable = false;
        }
    }

    @Override
    public void onAnimationEvent(int i, float f, String s) {

    }

    @Override
    public void onAnimationStateEvent(int i, int i1) {

    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setPanelHidden(GuiDailyRewardManager guiDailyRewardManager, boolean panelHidden) {
        return guiDailyRewardManager.panelHidden = panelHidden;
    }

    /**
     * Frame 1 is the pressed bitmap, so release flips the button back and clears active; collected
     * is already true, so the button branch of onPointerDown stays closed.
     */
    public void onPointerUp(int x, int y) {
        if (collectButton.frameIndex == 1) {
            collectButton.toggleState();
            collectButton.active = false;
        }
    }
}
