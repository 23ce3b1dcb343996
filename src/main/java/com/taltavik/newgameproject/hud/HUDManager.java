/*
 * Static controller for the gameplay HUD. initialize loads bitmaps and builds the charge bar, the
 * pause button, five icon slots, the ability skeleton and one icon for each active ability that
 * has a HUD image. update and renderHud then run every frame. Icons live in iconsByName, keyed by
 * ability id, and move between HUDAbilityIconLocation slots: acquireFreeLocation takes a slot and
 * releaseLocation gives it back, while each icon eases its own position and scale toward its
 * targets. placeSelectedIcon shows the active icon at the skeleton's abilities bone, and animation
 * event 22 then sends it to a slot. All state is static and the HUDManager instance only serves as
 * the skeleton's listener, so initialize must run before update, renderHud or onTouchUp.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HUDManager implements PendingItemListener, AnimationEventListener {

    public static GUIObject pauseButton;
    public static GameFont hudFont;
    public static Bitmap coinIcon;

    public static HUDChargeBar chargeBar;
    public boolean enabled = false;

    //Ability skeleton stuff

    public static SpineSkeleton abilitySkeleton;
    public static Bone abilitiesBone;


    public static HUDAbilityIconLocation []iconLocations;



    public static HUDAbilityIcon activeIcon;


    /**
     * Keyed by ability id. initialize replaces this map, so icons left from an earlier run are
     * dropped there.
     */
    public static DictionaryKeyValue<String,HUDAbilityIcon> iconsByName = new DictionaryKeyValue<>();

    /**
     * Each icon's bitmap is disposed, but the icons stay in iconsByName until initialize builds a
     * new map.
     */
    public static void release() {
        if (pauseButton != null) pauseButton.release();
        pauseButton = null;
        if (chargeBar != null) chargeBar.release();
        chargeBar = null;
        if(abilitySkeleton != null) abilitySkeleton.dispose();
        abilitySkeleton = null;
        Object keys [] = iconsByName.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            HUDAbilityIcon icon = iconsByName.get((String) keys[i]);
            icon.bitmap.dispose();
        }


    }

    /**
     * Drops the two references without releasing or disposing what they point to.
     */
    public static void clearReferences() {
        pauseButton = null;
        chargeBar = null;
    }

    /**
     * First-fit scan in slot order that marks the slot taken before returning it. With slots 0 and
     * 1 taken it returns slot 2, and it returns null once all slots are taken. iconLocations must
     * already have been built by initialize.
     */
    public static HUDAbilityIconLocation acquireFreeLocation() {
        for(int i = 0 ; i < iconLocations.length ; i++) {
            if(iconLocations[i].free) {
                iconLocations[i].free = false;
                return iconLocations[i];
            }
        }
        return null;
    }

    /**
     * Needs pauseButton to be set. After release, clearReferences or an earlier call it throws on
     * the null field.
     */
    public static void deallocate() {
        pauseButton.deallocate();
        pauseButton = null;
    }

    public static void initialize() {
        iconsByName = new DictionaryKeyValue<>();
        activeIcon = null;
        Bitmap.loadPackage("Images/GUI/GamePlayView/HUD/package");
        BitmapCacher.cacheHudBitmaps();

        hudFont = Game.whiteFont;
        BitmapCacher.cacheHudBitmaps();

        chargeBar = new HUDChargeBar();


        Bitmap pausButton = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        coinIcon = new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");


        // The button is drawn at 1.5 times the bitmap size. Both coordinates are offset by half of
        // that scaled width: one in from the screen's right edge, the other from viewOffsetX.
        pauseButton = GUIObject.createButton(111, GameManager.screenWidth - (pausButton.getWidth() * 1.5f)/2, GameManager.viewOffsetX + (pausButton.getWidth() * 1.5f)/2, pausButton, pausButton.getWidth() * 1.5f, pausButton.getHeight() * 1.5f);


        // Slots sit 50 apart on x from 0.35 times screenHeight, with y at viewOffsetX plus 29. For
        // a screenHeight of 720 the x values are 252, 302, 352, 402 and 452. A slot's index
        // decides its order in acquireFreeLocation and in compaction.
        iconLocations = new HUDManager.HUDAbilityIconLocation[5];
        for (int i = 0; i < iconLocations.length; i++)  {
            iconLocations[i] = new HUDManager.HUDAbilityIconLocation(i,new Point(GameManager.screenHeight*0.35f + (i*50),GameManager.viewOffsetX + 29));
        }

        // A fresh HUDManager is passed as listener. Its callbacks touch only static fields, so any
        // instance works.
        abilitySkeleton = new SpineSkeleton(new HUDManager(), new SkeletonResources("Images\\GUI\\GamePlayView\\ability", 1));
        abilitySkeleton.setAnimation(PlatformService.stringToId("blank"), -1);
        abilitySkeleton.skeleton.setPosition((float)GameManager.screenWidth / 2, (float)GameManager.screenHeight / 2);

        // placeSelectedIcon reads this bone's world position to place the active icon.
        abilitiesBone = abilitySkeleton.skeleton.findBone("abilities");
        ArrayList<AbilityInfo> abilities = AbilityManager.getActiveAbilities();

        for(int i = 0 ; i < abilities.size() ; i++) {


            AbilityInfo info = abilities.get(i);
            // An already-selected ability goes straight into a slot at half scale. Current and
            // target positions are both set, so the icon appears there without sliding. If no slot
            // is free, the icon is still stored but keeps its default position of 999, 999.
            if(info.isSelected()) {
                // An ability with no png named after its id in the HUD folder gets no icon.
                if(Gdx.files.internal("Images/GUI/GamePlayView/HUD/"+info.id+".png").exists()){
                    HUDAbilityIcon icon = new HUDAbilityIcon(new Bitmap("Images/GUI/GamePlayView/HUD/"+info.id),info);
                    iconsByName.put(info.id,icon);
                    HUDAbilityIconLocation location = acquireFreeLocation();
                    if(location != null) {
                        Point position = location.position;
                        if(position != null) {
                            icon.location = location;
                            icon.setPosition(position.x,position.y);
                            icon.setTargetPosition(position.x,position.y);
                            icon.setTargetScale(0.5f);
                        }
                    }
                }
                // Keeps selected abilities out of the active-icon path below.
                continue;
            }

            if(Gdx.files.internal("Images/GUI/GamePlayView/HUD/"+info.id+".png").exists()){
                // Before an unselected ability becomes the active icon, the previous active icon
                // moves into the next free slot at half scale. With unselected abilities A then B,
                // A ends up in a slot and B stays active at the default position.
                if(activeIcon != null) {

                    HUDAbilityIconLocation location = acquireFreeLocation();
                    if(location != null){

                        Point position = location.position;
                        activeIcon.location = location;
                        activeIcon.setPosition(position.x,position.y);;
                        activeIcon.setTargetPosition(position.x,position.y);;
                        activeIcon.setTargetScale(0.5f);
                    }
                }
                activeIcon = new HUDAbilityIcon(new Bitmap("Images/GUI/GamePlayView/HUD/"+info.id),info);
                iconsByName.put(info.id,activeIcon);
            }

        }


        // In remote mode the debug button is placed at 999, 999. Otherwise its coordinates are 10%
        // of screenHeight and 10% of screenWidth, in that argument order.
        if (Game.isRemoteEnabled)
            debugButton = GUIObject.createTextButton(0, "A", 999, 999, 50, 50);
        else
            debugButton = GUIObject.createTextButton(0, "A", (int) (GameManager.screenHeight * 0.1f), (int) (GameManager.screenWidth * 0.1f), 50, 50);
    }

    /**
     * Works in two passes. The first drops icons whose ability is no longer active, frees their
     * slots and clears activeIcon if it was one of them. The second compacts the rest toward low
     * slot indexes.
     */
    public static void updateAbilityIcons() {

        Object iconList[] = iconsByName.getAllKeys();

        for(int i = 0 ; i < iconList.length ; i++) {
            HUDAbilityIcon icon1 = iconsByName.get((String) iconList[i]);
            if(icon1 != null && !AbilityManager.isActive(HUDAbilityIcon.getInfo(icon1).id)) {

                icon1.releaseLocation();
                iconsByName.remove(HUDAbilityIcon.getInfo(icon1).id);
                if(icon1.equals(activeIcon)){
                    activeIcon = null;
                }
            }
        }

        // Keys are read again because the first pass removed entries.
        iconList = iconsByName.getAllKeys();


        // At most one free slot is held at a time. Example: icons sit in slots 0 and 2 and slot 1
        // is free. The held slot becomes 1, the icon in 0 stays, and the icon in 2 gets slot 1 as
        // its target and releases slot 2. Icons with no slot, such as an unplaced active icon, are
        // skipped.
        HUDAbilityIconLocation freeLocation = null;

        for(int i = 0 ; i < iconList.length ; i++) {

            HUDAbilityIcon icon = iconsByName.get((String) iconList[i]);
            if(freeLocation == null)
                freeLocation = acquireFreeLocation();

            if(freeLocation != null && icon.location != null && icon.location.index > freeLocation.index){
                Point targetLocation = freeLocation.position;
                if (targetLocation != null) {
                    icon.releaseLocation();
                    icon.location = freeLocation;
                    // Only the target changes, so the icon slides to its new slot through its own
                    // update.
                    icon.setTargetPosition(targetLocation.x,targetLocation.y);
                    freeLocation = null;
                }
            }
        }

        //return an unused location to the pool

        if(freeLocation != null) {
            freeLocation.free = true;
        }




    }

    /**
     * A HUD position for one icon. It starts free, acquireFreeLocation marks it taken and
     * releaseLocation frees it again.
     */
    static class HUDAbilityIconLocation {
        public HUDAbilityIconLocation(int index, Point position) {
            this.index = index;
            this.position = position;
            free = true;
        }
        public int index = -1;
        public Point position;
        public boolean free;
    }

    public static GUIObject debugButton;

    public static void setScale(float scale) {

    }

    public static void setVisible(int state, boolean isVisible) {

    }

    public static void onStateChanged(int state) {

    }

    public static void pauseHud() {

    }

    public static void resumeHud() {

    }



    public static void onMessage(String message) {

    }

    public static void setScore(int score) {

    }

    /**
     * Takes the named icon off the HUD: its slot is given back and, if it was the active icon,
     * no icon stays active.
     */
    public static void removeBooster(String name) {
        HUDAbilityIcon icon = iconsByName.get(name);
        if (icon == null) return;
        icon.releaseLocation();
        iconsByName.remove(name);
        if (icon.equals(activeIcon)) {
            activeIcon = null;
        }
    }


    /**
     * Returns when there is no active icon or it is already selected, so the placement runs once
     * per active icon. It plays "<id>_idle" on track 1 and updates the skeleton before the bone is
     * read. Position and target are both set to the bone's world position, so the icon snaps there
     * and stays until event 22 gives it a slot.
     */
    public static void placeSelectedIcon() {


        if(activeIcon == null || HUDAbilityIcon.getInfo(activeIcon).isSelected())
            return;

        abilitySkeleton.setAnimationByName(HUDAbilityIcon.getInfo(activeIcon).id + "_idle", 1);
        abilitySkeleton.update();


        HUDAbilityIcon.getInfo(activeIcon).setSelected(true);
        activeIcon.position = new Point(abilitiesBone.getWorldX(),abilitiesBone.getWorldY());
        activeIcon.targetPosition = new Point(activeIcon.position);

    }

    /**
     * One ability's HUD icon: its info, bitmap, optional slot, and position and scale that chase
     * their targets.
     */
    static class HUDAbilityIcon {
        public AbilityInfo info;
        public Bitmap bitmap;

        public static AbilityInfo getInfo(HUDAbilityIcon icon) {
            return icon.info;
        }

        public HUDAbilityIcon(Bitmap animation,AbilityInfo info) {
            this.info  = info;
            this.bitmap = animation;

        }

        public HUDAbilityIconLocation location;

        public void setTargetPosition(float x, float y) {
            targetPosition.x = x;
            targetPosition.y = y;
        }

        /**
         * Icons start at 999, 999 with the target equal to the position, so an icon that is never
         * given a slot stays there.
         */
        public Point position = new Point(999,999);
        public Point targetPosition = new Point(position);



        public void setPosition(float x, float y) {
            position.x = x;
            position.y = y;
        }




        /**
         * Called once per frame from HUDManager.update. Scale and both coordinates move toward
         * their targets through Utility.lerp with factor 0.06.
         */
        public void update() {

            currentScale = Utility.lerp(currentScale,targetScale,0.06f);
            position.x = Utility.lerp(position.x,targetPosition.x,0.06f);
            position.y = Utility.lerp(position.y,targetPosition.y,0.06f);


        }


        public float currentScale = 1;
        public float targetScale = 1;

        public void setTargetScale(float i) {
            targetScale = i;
        }

        /**
         * Marks the slot free but keeps the reference in location. Callers that move the icon
         * assign a new location right after.
         */
        public void releaseLocation() {
            if(location != null) {
                location.free = true;
            }

        }
    }

    /**
     * abilitySkeleton is used without a null check, unlike chargeBar, so initialize must have run
     * first.
     */
    public static void update() {

        if(chargeBar != null) chargeBar.update();


        abilitySkeleton.update();


        Object abilityIcon[] = iconsByName.getAllKeys();

        for(int i = 0 ; i < abilityIcon.length ; i++) {
            HUDAbilityIcon icon = iconsByName.get((String) abilityIcon[i]);
            icon.update();

        }
    }

    public static boolean isPauseButtonHit(int pointerId, int type) {
        return (pauseButton != null && pauseButton.contains(pointerId, type));
    }

    /**
     * Draws in this order: charge bar, pause button, coin icon with the coin count, debug slot
     * markers, ability skeleton and debug button. pauseButton, coinIcon, iconLocations,
     * abilitySkeleton and debugButton must all be set by initialize.
     */
    public static void renderHud(PolygonSpriteBatch graphics) {

        if (chargeBar != null) chargeBar.render(graphics);

        pauseButton.paint(graphics);


        int coins = ScoreManager.getCoins();
        final Bitmap coinIcon = HUDManager.coinIcon;
        Bitmap.drawBitmap(graphics, coinIcon, coinIcon.getWidth() * 0.5f, (HUDManager.coinIcon.getHeight() * 2.0f + GameManager.viewOffsetX));
        Game.secondaryFont.drawString(graphics, "" + coins, Game.secondaryFont.getStringWidth("" + coins) / 2.0f + HUDManager.coinIcon.getWidth() / 2.0f,
                (HUDManager.coinIcon.getHeight() * 2.0f) + (HUDManager.coinIcon.getHeight() / 2.0f) - Game.secondaryFont.getLineHeight() / 2.0f + GameManager.viewOffsetX, 1f);

        // In debug mode each slot position is marked so the layout can be checked.
        if (Debug.showDebugInfo) {
            for (int i = 0; i < iconLocations.length; ++i) {
                Bitmap.drawPoint(graphics, iconLocations[i].position);
            }
        }
        SpineSkeleton.render(graphics, abilitySkeleton.skeleton);


        debugButton.paint(graphics);
    }


    /**
     * A touch that ends inside the debug button queues the ability selection screen as the pending
     * screen.
     */
    public static void onTouchUp(int pointerId, int x, int y) {
        if (debugButton.contains(x, y)) {
            ViewGameplay.setPendingScreen(ViewGameplay.abilitySelectionScreen);
        }
    }



    @Override
    public void onPendingItem(String itemIdentifier) {

    }




    @Override
    public void onAnimationStart(int trackIndex, int animationId) {

    }

    @Override
    public void onAnimationEnd(int animationId) {
        // Whichever animation ends, the skeleton goes back to blank.
        abilitySkeleton.setAnimation(PlatformService.stringToId("blank"),-1);
    }

    @Override
    public void onAnimationEvent(int animationId, float frame, String name) {

        // event 22 moves the active icon into a free slot
        if(animationId == 22) {
            // Only the target and scale change here. The icon glides from the bone position set by
            // placeSelectedIcon to the slot at half scale, and if no slot is free it stays at the
            // bone.
            if(activeIcon != null) {
                HUDAbilityIconLocation freeLocation = acquireFreeLocation();
                if(freeLocation != null){
                    Point position = freeLocation.position;
                    activeIcon.location = freeLocation;
                    activeIcon.setTargetPosition(position.x,position.y);
                    activeIcon.setTargetScale(0.5f);
                }
            }

        }
    }

}
