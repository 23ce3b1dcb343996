/*
 * Runs a selection screen where the player scrolls a row of 13 plane tiles and a row of 10 booster
 * tiles, each tile placed on a bone of one root skeleton, then equips an owned item or buys a
 * locked one with wallet balance, a shop request or a rewarded ad. Press, drag and release
 * handlers share a scroll velocity, a claimed pointer id and the name of the pressed attachment;
 * onShow applies the scroll and moves every tile and its collision shape to its bone. Ownership
 * and equip flags live in static GameData fields, and refreshOwnershipStates turns them into
 * per-tile states and selector and lock attachments, so it runs after each change and before
 * GameData.save. Tapping an unowned tile plays its "out" animation to open a purchase panel, and
 * that panel's coin and ad boxes are hit-tested only while "out" is the tile's current animation.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GameStrings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Screen view that also receives animation callbacks, rewarded-ad callbacks and pending shop
 * purchase callbacks. Almost all of its state is public and mutable, and owned and equipped flags
 * are read from and written to GameData statics rather than kept here.
 */
public class ViewSkinSelect
    extends GameView
    implements AnimationEventListener, AdEventListener, PendingItemListener
{

    /**
     * Per-tile state computed by refreshOwnershipStates: NONE when the item is not purchased,
     * PURCHASED when it is bought but not equipped, and EQUIPED when it is bought and equipped.
     */
    public static enum States
    {

        NONE, EQUIPED, PURCHASED, OPENED
    }


    /**
     * Animation id looked up once from its name; the constructor sets it looping on the root
     * skeleton.
     */
    public static final int IDLE_ANIMATION = PlatformService.getIdFromString("idle");
    /**
     * Zero-based slot of the last unowned booster tapped in selectBooster; its value is one less
     * than the booster number.
     */
    public int selectedBoosterIndex;
    public SpineSkeleton rootSkeleton;
    /**
     * One preview skeleton per plane, indexed like planeSkeletons; only the entry at
     * selectedSkinIndex is updated, positioned and drawn.
     */
    public SpineSkeleton skinSkeletons[];
    /**
     * Thirteen plane tiles; index i holds plane i + 1 and sits on the root bone named plane01 to
     * plane13 by boneName.
     */
    public SpineSkeleton planeSkeletons[];
    /**
     * Ten booster tiles; index i sits on root bone booster01 to booster10 and shows the attachment
     * chosen by getBoosterKey(i).
     */
    public SpineSkeleton boosterSkeletons[];
    /**
     * Booster slot bones from the root skeleton; scrollSelection reads only the first and last as
     * limits for the booster row.
     */
    public Bone boosterBones[];
    /**
     * Plane slot bones from the root skeleton; scrollSelection reads only the first and last as
     * limits for the plane row.
     */
    public Bone planeBones[];
    /**
     * Root bone whose X scrollSelection shifts by the velocity while the plane row is the one
     * being scrolled.
     */
    public Bone planeSelectBone;
    /**
     * Root bone whose X scrollSelection shifts by the velocity while the booster row is the one
     * being scrolled.
     */
    public Bone boosterSelectBone;
    public Bone playerBone;
    public Bone boosterBone;
    /**
     * Smoothed horizontal drag delta, in pixels per drag event; positive means the finger moves
     * right. It is set to zero on every release that reaches the end of onPointerReleased.
     */
    public float scrollVelocity;
    /**
     * X of the previous drag event (or of the claiming press); the next drag delta is measured
     * from it.
     */
    public int lastTouchX;
    /**
     * Pointer that owns the current scroll; -999 means none. Only the first pointer to press on a
     * plane or booster area claims it, and only that pointer's drags change the velocity.
     */
    public int activeTouchId;
    /**
     * Press position; hasDraggedBeyondTolerance compares it with touchCurrentPoint to tell a tap
     * from a drag.
     */
    public Point touchDownPoint;
    /**
     * Latest position of the claiming pointer, replaced on each of its drag events.
     */
    public Point touchCurrentPoint;
    /**
     * Chooses which row scrollSelection moves: true after a press on an area named with "plane",
     * false after one named with "booster". Other presses leave it as it was.
     */
    public boolean isPlaneScroll;
    /**
     * Running total of the absolute smoothed velocity for the claimed drag, reset to zero when a
     * pointer claims the scroll.
     */
    public int scrollAccumulator;
    /**
     * Zero-based index of the previewed plane, one less than the number saved in the profile as
     * "P<n>".
     */
    public int selectedSkinIndex;
    /**
     * Attachment name under the last press; the release handler uses it for tap selection. Its
     * starting value parses as plane 1 in selectSkin.
     */
    public String hitName;
    /**
     * Display name of the previewed plane, drawn above the preview at the playerPlaneName bone.
     */
    public String selectedSkinName;
    /**
     * Text such as "Magnet x2" set whenever a booster is equipped, bought or granted;
     * showBoosterLabel derives the root booster attachment from it and onAdReady shows it in the
     * unlock dialog.
     */
    public String boosterLabel;
    /**
     * One entry per plane tile, rebuilt from GameData on each refreshOwnershipStates call.
     */
    public States planeStates[];
    /**
     * One entry per booster tile, rebuilt from GameData on each refreshOwnershipStates call.
     */
    public States boosterStates[];
    /**
     * Hit shape of the root skeleton; onPointerPressed reads the attachment name under a press
     * from it.
     */
    public CollisionSpine rootCollision;
    /**
     * Hit shape per plane tile, used only to find presses on an open panel's coin_box and
     * watch_Ads_box.
     */
    public CollisionSpine planeCollisions[];
    public CollisionSpine boosterCollisions[];
    /**
     * Font for the plane name and the balance; assigned at the end of the constructor, so nothing
     * in the constructor may draw with it.
     */
    public final GameFont nameFont;
    /**
     * Font for the "Try" text, prices and x1/x2 booster counts.
     */
    public GameFont labelFont;

    public final void onLoadedHook()
    {
    }

    /**
     * Setup order matters: the root skeleton must exist and be posed before the tile and preview
     * setup read its bones, saved data must be loaded before refreshOwnershipStates reads GameData
     * flags, and the tiles must exist before refreshOwnershipStates sets their attachments.
     */
    public ViewSkinSelect()
    {
        super("ViewSkinSelect");
        scrollVelocity = 0.0F;
        activeTouchId = -999;
        touchDownPoint = new Point(0.0F, 0.0F);
        touchCurrentPoint = new Point(0.0F, 0.0F);
        selectedSkinIndex = 0;
        boosterLabel = "";
        super.screenType = 12121;
        BitmapCacher.loadSkinSelectAssets();
        rootSkeleton = new SpineSkeleton(this, BitmapCacher.shipSelectSkeleton);
        // The root skeleton is centered on the screen, so every tile and preview position taken
        // from its bones is relative to that center.
        rootSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.5F, GameManager.screenHeight * 0.5F);
        rootSkeleton.setLooping(IDLE_ANIMATION, true);
        rootSkeleton.update();
        rootSkeleton.update();
        rootSkeleton.update();
        rootCollision = new CollisionSpine(rootSkeleton.skeleton);
        // Loads the flags that the ownership refresh and the saved-skin check below depend on.
        GameData.loadSavedData();
        initPlaneSkeletons();
        initBoosterSkeletons();
        initSelectBones();
        initPlayerSkins();
        SoundManager.loadPowerUpSound();
        refreshOwnershipStates();
        // Background image drawn first in onRender, centered on the screen.
        BitmapCacher.levelClearScreen = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        onLoadedHook();
        // Preset hit name; a release that comes before any press is not a drag, because both touch
        // points start at the origin, so it selects plane 1 through selectSkin.
        hitName = "plane01_box";
        // Fall back to the first plane if the saved one is not owned
        if (!isPlaneOwned(Integer.parseInt(PlayerProfile.getSelectedSkin().substring(1))))
        {
            // The saved skin is stored as "P" followed by a one-based number, for example "P7"
            // parses to 7; if that plane is not purchased the profile is reset to plane 1.
            PlayerProfile.setSelectedSkin("P1");
        }
        // Reads the profile again after the possible reset, so the name and the index always match
        // the stored skin.
        selectedSkinName = getPlaneName(Integer.parseInt(PlayerProfile.getSelectedSkin().substring(1)));
        // Zero-based preview index, for example "P7" gives 6.
        selectedSkinIndex = Integer.parseInt(PlayerProfile.getSelectedSkin().substring(1)) - 1;
        labelFont = Game.secondaryFont;
        nameFont = Game.primaryFont;
    }

    /**
     * Builds every plane tile from the shared selector skeleton data. Tile i is placed at the
     * world position of root bone plane01 to plane13 and shows attachment player01 to player13 in
     * its "player" slot, so tile 0 uses plane01 and player01, and tile 12 uses plane13 and
     * player13.
     */
    public final void initPlaneSkeletons()
    {
        planeSkeletons = new SpineSkeleton[13];
        planeCollisions = new CollisionSpine[13];
        for (int i = 0; i < planeSkeletons.length; i++)
        {
            planeSkeletons[i] = new SpineSkeleton(this, BitmapCacher.planeSelectorSkeleton);
            Bone bone = rootSkeleton.skeleton.findBone(boneName("plane", i + 1));
            planeSkeletons[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            // Tiles idle on "inIdle" until a tap plays "out" to open the purchase panel or "in" to
            // close it.
            planeSkeletons[i].setLoopingByName("inIdle", true);
            planeSkeletons[i].skeleton.setAttachment("player", boneName("player", i + 1));
            planeSkeletons[i].update();
            planeSkeletons[i].update();
            planeSkeletons[i].update();
            // The collision shape is built after the updates, from the tile's skeleton in its
            // placed pose.
            planeCollisions[i] = new CollisionSpine(planeSkeletons[i].skeleton);
        }

    }

    /**
     * Builds every booster tile like the plane tiles but on bones booster01 to booster10, with the
     * attachment in the "booster" slot chosen by getBoosterKey; for example tile 7 sits on
     * booster08 and shows "shield".
     */
    public final void initBoosterSkeletons()
    {
        boosterSkeletons = new SpineSkeleton[10];
        boosterCollisions = new CollisionSpine[10];
        for (int i = 0; i < boosterSkeletons.length; i++)
        {
            boosterSkeletons[i] = new SpineSkeleton(this, BitmapCacher.planeSelectorSkeleton);
            Bone bone = rootSkeleton.skeleton.findBone(boneName("booster", i + 1));
            boosterSkeletons[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            boosterSkeletons[i].setLoopingByName("inIdle", true);
            boosterSkeletons[i].skeleton.setAttachment("booster", getBoosterKey(i));
            boosterSkeletons[i].update();
            boosterSkeletons[i].update();
            boosterSkeletons[i].update();
            boosterCollisions[i] = new CollisionSpine(boosterSkeletons[i].skeleton);
        }

    }

    /**
     * Caches the root bones that scrolling and rendering read. It must run after the root skeleton
     * is created and before scrollSelection, which dereferences the first and last slot bones.
     */
    public final void initSelectBones()
    {
        planeSelectBone = rootSkeleton.skeleton.findBone("planeSelect");
        boosterSelectBone = rootSkeleton.skeleton.findBone("boosterSelect");
        playerBone = rootSkeleton.skeleton.findBone("player");
        boosterBone = rootSkeleton.skeleton.findBone("booster");
        planeBones = new Bone[13];
        boosterBones = new Bone[10];
        for (int i = 0; i < 13; i++)
        {
            if (i < 13)
            {
                planeBones[i] = rootSkeleton.skeleton.findBone(boneName("plane", i + 1));
            } else
            {
                rootSkeleton.skeleton.findBone(boneName("plane", i + 1)).setPosition(1000F, 1000F);
            }
        }

        // booster01 to booster10 in tile order, matching boosterSkeletons.
        for (int j = 0; j < boosterBones.length; j++)
        {
            boosterBones[j] = rootSkeleton.skeleton.findBone(boneName("booster", j + 1));
        }

    }

    /**
     * Loads one preview skeleton per plane from the folders P1 to P13 under the player skin path,
     * places each on the root bone playerPlane and starts "skinSelectEnter" once; onAnimationEnded
     * switches the shown preview to "skinSelectLoop" when that animation ends.
     */
    public final void initPlayerSkins()
    {
        skinSkeletons = new SpineSkeleton[13];
        for (int i = 0; i < skinSkeletons.length; i++)
        {
            // Folder names are one-based, so index 0 loads from P1 and index 12 from P13.
            skinSkeletons[i] = new SpineSkeleton(this, new SkeletonResources((new StringBuilder()).append("Images/GUI/Player/Skin/P").append(i + 1).append("/").toString(), 0.6F));
            skinSkeletons[i].skeleton.setPosition(rootSkeleton.skeleton.findBone("playerPlane").getWorldX(), rootSkeleton.skeleton.findBone("playerPlane").getWorldY());
            skinSkeletons[i].setLooping(PlatformService.getIdFromString("skinSelectEnter"), false);
            skinSkeletons[i].update();
            skinSkeletons[i].update();
            skinSkeletons[i].update();
        }

    }

    /**
     * Maps a booster slot to its attachment name; slots 0 to 4 and 5 to 9 repeat the same five
     * types, so 0 and 5 both give "airStrike" and 4 and 9 both give "drone". Any other value also
     * gives "drone".
     */
    public final String getBoosterKey(int i)
    {
        switch (i)
        {
        case 0:
        case 5:
            return "airStrike";

        case 1:
        case 6:
            return "magnet";

        case 2:
        case 7:
            return "shield";

        case 3:
        case 8:
            return "laser";

        case 4:
        case 9:
            return "drone";
        }
        return "drone";
    }

    @Override
    public void onShow()
    {
        // Applies one scroll step before the root update, so tiles are placed from bone positions
        // that already include this step's movement.
        scrollSelection();
        rootSkeleton.update();
        rootCollision.updateFromSprite();
        // Only the visible preview is advanced; the other previews stay where their last update
        // left them.
        skinSkeletons[selectedSkinIndex].update();
        // Each tile is re-placed at its bone's current world position and its hit shape is
        // rebuilt, so taps on panel buttons match what is drawn after scrolling.
        for (int i = 0; i < planeSkeletons.length; i++)
        {
            Bone bone = rootSkeleton.skeleton.findBone(boneName("plane", i + 1));
            planeSkeletons[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            planeSkeletons[i].update();
            planeCollisions[i].updateFromSprite();
        }

        for (int j = 0; j < boosterSkeletons.length; j++)
        {
            Bone bone1 = rootSkeleton.skeleton.findBone(boneName("booster", j + 1));
            boosterSkeletons[j].skeleton.setPosition(bone1.getWorldX(), bone1.getWorldY());
            boosterSkeletons[j].update();
            boosterCollisions[j].updateFromSprite();
        }

    }

    /**
     * Clears all 13 plane equip flags and sets only the one for the given one-based plane, so at
     * most one plane is equipped; an index outside 1 to 13 leaves none equipped. Nothing is saved
     * here.
     */
    public final void setSkinEquipped(int index)
    {
        GameData.skin1Equipped = false;
        GameData.skin2Equipped = false;
        GameData.skin3Equipped = false;
        GameData.skin4Equipped = false;
        GameData.skin5Equipped = false;
        GameData.skin6Equipped = false;
        GameData.skin7Equipped = false;
        GameData.skin8Equipped = false;
        GameData.skin9Equipped = false;
        GameData.skin10Equipped = false;
        GameData.skin11Equipped = false;
        GameData.skin12Equipped = false;
        GameData.skin13Equipped = false;
        switch (index)
        {
        case 1:
            GameData.skin1Equipped = true;
            break;

        case 2:
            GameData.skin2Equipped = true;
            break;

        case 3:
            GameData.skin3Equipped = true;
            break;

        case 4:
            GameData.skin4Equipped = true;
            break;

        case 5:
            GameData.skin5Equipped = true;
            break;

        case 6:
            GameData.skin6Equipped = true;
            break;

        case 7:
            GameData.skin7Equipped = true;
            break;

        case 8:
            GameData.skin8Equipped = true;
            break;

        case 9:
            GameData.skin9Equipped = true;
            break;

        case 10:
            GameData.skin10Equipped = true;
            break;

        case 11:
            GameData.skin11Equipped = true;
            break;

        case 12:
            GameData.skin12Equipped = true;
            break;

        case 13:
            GameData.skin13Equipped = true;
            break;
        }
    }

    /**
     * Clears all 10 booster equip flags and sets only the given one-based booster; an index
     * outside 1 to 10 leaves none equipped. Nothing is saved here.
     */
    public final void setBoosterEquipped(int index)
    {
        GameData.booster1Equipped = false;
        GameData.booster2Equipped = false;
        GameData.booster3Equipped = false;
        GameData.booster4Equipped = false;
        GameData.booster5Equipped = false;
        GameData.booster6Equipped = false;
        GameData.booster7Equipped = false;
        GameData.booster8Equipped = false;
        GameData.booster9Equipped = false;
        GameData.booster10Equipped = false;
        switch (index)
        {
        case 1:
            GameData.booster1Equipped = true;
            break;

        case 2:
            GameData.booster2Equipped = true;
            break;

        case 3:
            GameData.booster3Equipped = true;
            break;

        case 4:
            GameData.booster4Equipped = true;
            break;

        case 5:
            GameData.booster5Equipped = true;
            break;

        case 6:
            GameData.booster6Equipped = true;
            break;

        case 7:
            GameData.booster7Equipped = true;
            break;

        case 8:
            GameData.booster8Equipped = true;
            break;

        case 9:
            GameData.booster9Equipped = true;
            break;

        case 10:
            GameData.booster10Equipped = true;
            break;
        }
    }

    /**
     * Rebuilds both state arrays from GameData and updates each tile's selector and lock
     * attachments to match. Plane tile i reads the flags of skin i + 1 and booster tile j those of
     * booster j + 1, for example tile 0 reads skin1Purchased and skin1Equipped.
     */
    public final void refreshOwnershipStates()
    {
        planeStates = new States[13];
        for (int i = 0; i < planeStates.length; i++)
        {
            switch (i)
            {
            case 0:
                if (GameData.skin1Purchased)
                {
                    if (GameData.skin1Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;

            case 1:
                if (GameData.skin2Purchased)
                {
                    if (GameData.skin2Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;

            case 2:
                if (GameData.skin3Purchased)
                {
                    if (GameData.skin3Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;

            case 3:
                if (GameData.skin4Purchased)
                {
                    if (GameData.skin4Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;

            case 4:
                if (GameData.skin5Purchased)
                {
                    if (GameData.skin5Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;

            case 5:
                if (GameData.skin6Purchased)
                {
                    if (GameData.skin6Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;

            case 6:
                if (GameData.skin7Purchased)
                {
                    if (GameData.skin7Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;

            case 7:
                if (GameData.skin8Purchased)
                {
                    if (GameData.skin8Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;

            case 8:
                if (GameData.skin9Purchased)
                {
                    if (GameData.skin9Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;

            case 9:
                if (GameData.skin10Purchased)
                {
                    if (GameData.skin10Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;

            case 10:
                if (GameData.skin11Purchased)
                {
                    if (GameData.skin11Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;

            case 11:
                if (GameData.skin12Purchased)
                {
                    if (GameData.skin12Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;

            case 12:
                if (GameData.skin13Purchased)
                {
                    if (GameData.skin13Equipped)
                    {
                        planeStates[i] = States.EQUIPED;
                    } else
                    {
                        planeStates[i] = States.PURCHASED;
                    }
                } else
                {
                    planeStates[i] = States.NONE;
                }
                break;
            }
            // Unowned and owned-but-unequipped tiles drop both selector attachments; the equipped
            // tile shows the "selector2" image in both selector slots and hides its lock.
            if (planeStates[i] == States.NONE || planeStates[i] == States.PURCHASED)
            {
                planeSkeletons[i].skeleton.setAttachment("selector", null);
                planeSkeletons[i].skeleton.setAttachment("selector2", null);
            } else
            {
                planeSkeletons[i].skeleton.setAttachment("selector", "selector2");
                planeSkeletons[i].skeleton.setAttachment("selector2", "selector2");
                planeSkeletons[i].skeleton.setAttachment("lock", null);
            }
            // Owned tiles also hide the lock. A NONE tile's lock is never set here, so it keeps
            // whatever attachment it already has.
            if (planeStates[i] == States.PURCHASED)
            {
                planeSkeletons[i].skeleton.setAttachment("lock", null);
            }
        }

        // The booster pass also calls showBoosterLabel for an equipped booster, which clears every
        // other equip flag. If boosters 2 and 5 are both flagged, booster 2 is reached first and
        // clears booster 5, so booster 5 is read as PURCHASED; the first equipped booster in slot
        // order wins.
        boosterStates = new States[10];
        for (int j = 0; j < boosterStates.length; j++)
        {
            switch (j)
            {
            case 0:
                if (GameData.booster1Purchased)
                {
                    if (GameData.booster1Equipped)
                    {
                        boosterStates[j] = States.EQUIPED;
                        // Sets the label, the count in GameData and the root booster attachment
                        // for the equipped booster.
                        showBoosterLabel(j + 1);
                    } else
                    {
                        boosterStates[j] = States.PURCHASED;
                    }
                } else
                {
                    boosterStates[j] = States.NONE;
                }
                break;

            case 1:
                if (GameData.booster2Purchased)
                {
                    if (GameData.booster2Equipped)
                    {
                        boosterStates[j] = States.EQUIPED;
                        showBoosterLabel(j + 1);
                    } else
                    {
                        boosterStates[j] = States.PURCHASED;
                    }
                } else
                {
                    boosterStates[j] = States.NONE;
                }
                break;

            case 2:
                if (GameData.booster3Purchased)
                {
                    if (GameData.booster3Equipped)
                    {
                        boosterStates[j] = States.EQUIPED;
                        showBoosterLabel(j + 1);
                    } else
                    {
                        boosterStates[j] = States.PURCHASED;
                    }
                } else
                {
                    boosterStates[j] = States.NONE;
                }
                break;

            case 3:
                if (GameData.booster4Purchased)
                {
                    if (GameData.booster4Equipped)
                    {
                        boosterStates[j] = States.EQUIPED;
                        showBoosterLabel(j + 1);
                    } else
                    {
                        boosterStates[j] = States.PURCHASED;
                    }
                } else
                {
                    boosterStates[j] = States.NONE;
                }
                break;

            case 4:
                if (GameData.booster5Purchased)
                {
                    if (GameData.booster5Equipped)
                    {
                        boosterStates[j] = States.EQUIPED;
                        showBoosterLabel(j + 1);
                    } else
                    {
                        boosterStates[j] = States.PURCHASED;
                    }
                } else
                {
                    boosterStates[j] = States.NONE;
                }
                break;

            case 5:
                if (GameData.booster6Purchased)
                {
                    if (GameData.booster6Equipped)
                    {
                        boosterStates[j] = States.EQUIPED;
                        showBoosterLabel(j + 1);
                    } else
                    {
                        boosterStates[j] = States.PURCHASED;
                    }
                } else
                {
                    boosterStates[j] = States.NONE;
                }
                break;

            case 6:
                if (GameData.booster7Purchased)
                {
                    if (GameData.booster7Equipped)
                    {
                        boosterStates[j] = States.EQUIPED;
                        showBoosterLabel(j + 1);
                    } else
                    {
                        boosterStates[j] = States.PURCHASED;
                    }
                } else
                {
                    boosterStates[j] = States.NONE;
                }
                break;

            case 7:
                if (GameData.booster8Purchased)
                {
                    if (GameData.booster8Equipped)
                    {
                        boosterStates[j] = States.EQUIPED;
                        showBoosterLabel(j + 1);
                    } else
                    {
                        boosterStates[j] = States.PURCHASED;
                    }
                } else
                {
                    boosterStates[j] = States.NONE;
                }
                break;

            case 8:
                if (GameData.booster9Purchased)
                {
                    if (GameData.booster9Equipped)
                    {
                        boosterStates[j] = States.EQUIPED;
                        showBoosterLabel(j + 1);
                    } else
                    {
                        boosterStates[j] = States.PURCHASED;
                    }
                } else
                {
                    boosterStates[j] = States.NONE;
                }
                break;

            case 9:
                if (GameData.booster10Purchased)
                {
                    if (GameData.booster10Equipped)
                    {
                        boosterStates[j] = States.EQUIPED;
                        showBoosterLabel(j + 1);
                    } else
                    {
                        boosterStates[j] = States.PURCHASED;
                    }
                } else
                {
                    boosterStates[j] = States.NONE;
                }
                break;
            }
            if (boosterStates[j] == States.NONE || boosterStates[j] == States.PURCHASED)
            {
                boosterSkeletons[j].skeleton.setAttachment("selector", null);
                boosterSkeletons[j].skeleton.setAttachment("selector2", null);
            } else
            {
                boosterSkeletons[j].skeleton.setAttachment("selector", "selector2");
                boosterSkeletons[j].skeleton.setAttachment("selector2", "selector2");
                boosterSkeletons[j].skeleton.setAttachment("lock", null);
            }
            if (boosterStates[j] == States.PURCHASED)
            {
                boosterSkeletons[j].skeleton.setAttachment("lock", null);
            }
        }

    }

    /**
     * Returns the display name for a one-based plane number, prefixed with
     * GameStrings.skinNamePrefix; for example 3 gives the prefix followed by "SUPERFORTRESS".
     */
    public final String getPlaneName(int i)
    {
        switch (i)
        {
        case 1:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("DUST HOPPER").toString();

        case 2:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("LOCKHEAD 7X").toString();

        case 3:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("SUPERFORTRESS").toString();

        case 4:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("RAMZY X1").toString();

        case 5:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("STAR PREDATOR").toString();

        case 6:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("SCAR Z").toString();

        case 7:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("AIRSHIP 717").toString();

        case 8:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("PUNK 555").toString();

        case 9:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("APOLLO RAZER").toString();

        case 10:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("STARLIGHT 5S").toString();

        case 11:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("GLADIATOR JET").toString();

        case 12:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("Phantom Nuke").toString();

        case 13:
            return (new StringBuilder()).append(GameStrings.skinNamePrefix).append("BigBoy Chopper").toString();
        }
        return (new StringBuilder()).append(GameStrings.skinNamePrefix).append(" 100").toString();
    }

    // Bone names are zero-padded to two digits, e.g. plane01
    public final String boneName(String name, int copy)
    {
        // Any value below 10 gets a "0" before it, so 9 gives plane09 and 10 gives plane10; values
        // of 100 or more give three digits, and negative values would get the "0" before the minus
        // sign.
        if (copy < 10)
        {
            return (new StringBuilder()).append(name).append("0").append(copy).toString();
        } else
        {
            return (new StringBuilder()).append(name).append(copy).toString();
        }
    }

    /**
     * Only the pointer that claimed the scroll in onPointerPressed moves it; other pointers' drags
     * are ignored.
     */
    @Override
    public void onPointerDragged(int ID, int x, int y)
    {
        if (activeTouchId == ID)
        {
            // The latest drag position is what hasDraggedBeyondTolerance compares against the
            // press on release.
            touchCurrentPoint = new Point(x, y);
            updateScrollVelocity(x, y);
        }
    }

    /**
     * Blends the previous velocity toward this event's X delta with weight 0.5, so one jerky event
     * changes the velocity only partly. lastTouchX is always updated, so the next delta is
     * measured from this event.
     */
    public final void updateScrollVelocity(int x, int y)
    {
        scrollVelocity = Utility.lerp(scrollVelocity, x - lastTouchX, 0.5F);
        lastTouchX = x;
        // A rightward velocity above 20 returns before being added to the accumulator; leftward
        // velocities of any size are added as absolute values.
        if (scrollVelocity > 20F)
        {
            return;
        }
        scrollAccumulator += (int)Math.abs(scrollVelocity);
    }

    /**
     * A press on an open panel's coin or ad box returns at once, so it neither changes hitName nor
     * claims the scroll; the purchase itself is handled in onPointerReleased. Plane tiles are
     * checked before booster tiles.
     */
    @Override
    public void onPointerPressed(int ID, int x, int y)
    {
        for (int i = 0; i < planeCollisions.length; i++)
        {
            if (planeSkeletons[i].getAnimationName().equals("out") && planeCollisions[i].getAttachmentNameAt(x, y).equals("coin_box"))
            {
                return;
            }
            if (planeSkeletons[i].getAnimationName().equals("out") && planeCollisions[i].getAttachmentNameAt(x, y).equals("watch_Ads_box"))
            {
                return;
            }
        }

        for (int j = 0; j < boosterCollisions.length; j++)
        {
            if (boosterSkeletons[j].getAnimationName().equals("out") && boosterCollisions[j].getAttachmentNameAt(x, y).equals("coin_box"))
            {
                return;
            }
            if (boosterSkeletons[j].getAnimationName().equals("out") && boosterCollisions[j].getAttachmentNameAt(x, y).equals("watch_Ads_box"))
            {
                return;
            }
        }

        // Both points start at the press position, so a release with no drag events counts as a
        // tap.
        touchDownPoint = new Point(x, y);
        touchCurrentPoint = new Point(x, y);
        // The name under the press decides the action; names are tested in the order plane,
        // booster, play_box, back_box, so a name containing "plane" is always treated as a plane
        // tap.
        hitName = rootCollision.getAttachmentNameAt(x, y);
        if (hitName.contains("plane"))
        {
            isPlaneScroll = true;
            // A second pointer pressing while another owns the scroll changes the row flag but
            // does not take over the drag.
            if (activeTouchId == -999)
            {
                activeTouchId = ID;
                lastTouchX = x;
                scrollAccumulator = 0;
            }
        } else
        if (hitName.contains("booster"))
        {
            isPlaneScroll = false;
            if (activeTouchId == -999)
            {
                activeTouchId = ID;
                lastTouchX = x;
                scrollAccumulator = 0;
            }
        } else
        if (hitName.contains("play_box"))
        {
            // Plays the root "play" animation once; the move to gameplay happens in
            // onAnimationEnded when it ends, not here.
            rootSkeleton.setLoopingByName("play", false);
        } else
        if (hitName.contains("back_box"))
        {
            Game.transitionToView(StackOfViewsEntered.HOME_VIEW);
        }
    }

    /**
     * Handles an open panel's buttons first and returns, so the tap selection and the velocity
     * reset below do not run for those releases. Otherwise a release that stayed within 10 pixels
     * of the press selects the tapped plane or booster.
     */
    @Override
    public void onPointerReleased(int ID, int x, int y)
    {
        for (int i = 0; i < planeCollisions.length; i++)
        {
            if (planeSkeletons[i].getAnimationName().equals("out") && planeCollisions[i].getAttachmentNameAt(x, y).equals("coin_box"))
            {
                // With enough balance the plane is bought at once; buyPlane checks the same price
                // again before charging.
                if (PlayerWallet.getBalance(1) >= GameData.planePrices[i])
                {
                    int skinId = i + 1;
                    // Charges the price, marks the plane purchased and equips it; the lines after
                    // make it the previewed and saved skin, close the panel with "in", refresh the
                    // tiles and save.
                    buyPlane(skinId, false);
                    selectedSkinName = getPlaneName(skinId);
                    selectedSkinIndex = skinId - 1;
                    PlayerProfile.setSelectedSkin((new StringBuilder()).append("P").append(skinId).toString());
                    setSkinEquipped(skinId);
                    planeSkeletons[i].setLoopingByName("in", false);
                    refreshOwnershipStates();
                    SoundManager.playSound(222, 1.0F, false);
                    GameData.save();
                } else
                {
                    // When the balance is short, the item is queued with the shop under "Player"
                    // plus the one-based number, for example tile 4 queues "Player5", and
                    // onItemPurchased parses that name if the shop later completes it.
                    ShopManagerV2.addPendingItem((new StringBuilder()).append("Player").append(i + 1).toString(), GameData.planePrices[i], this);
                    ShopManagerV2.openShop(0, GameData.planePrices[i]);
                }
                return;
            }
            if (planeSkeletons[i].getAnimationName().equals("out") && planeCollisions[i].getAttachmentNameAt(x, y).equals("watch_Ads_box"))
            {
                // The ad key carries the zero-based tile, for example "BuyPlane_4"; onAdReady
                // splits on "_" and adds 1, so that key unlocks plane 5.
                Game.showRewardedAdWithListener("BuyPlane_" + i, this, "BuyPlane_" + i);
                Game.pendingAdKey = "BuyPlane_" + i;
                return;
            }
        }

        for (int j = 0; j < boosterCollisions.length; j++)
        {
            if (boosterSkeletons[j].getAnimationName().equals("out") && boosterCollisions[j].getAttachmentNameAt(x, y).equals("coin_box"))
            {
                // Same flow as planes: with enough balance, buyBooster charges, marks and equips,
                // then the tiles are refreshed, the panel is closed and the data saved.
                if (PlayerWallet.getBalance(1) >= GameData.boosterPrices[j])
                {
                    buyBooster(j + 1, false);
                    refreshOwnershipStates();
                    boosterSkeletons[j].setLoopingByName("in", false);
                    SoundManager.playSound(222, 1.0F, false);
                    GameData.save();
                } else
                {
                    // Queued as "Booster" plus the one-based number, for example tile 2 queues
                    // "Booster3", for onItemPurchased to parse.
                    ShopManagerV2.addPendingItem((new StringBuilder()).append("Booster").append(j + 1).toString(), GameData.boosterPrices[j], this);
                    ShopManagerV2.openShop(0, GameData.boosterPrices[j]);
                }
                return;
            }
            if (boosterSkeletons[j].getAnimationName().equals("out") && boosterCollisions[j].getAttachmentNameAt(x, y).equals("watch_Ads_box"))
            {
                // The booster key has the form "BuyBooster_" plus the zero-based tile, the form
                // that onAdReady's booster branch splits on "_".
                Game.showRewardedAdWithListener("BuyBooster_" + j, this, "BuyBooster_" + j);
                return;
            }
        }

        // Only a tap selects; a drag of more than 10 pixels on either axis scrolls without
        // selecting.
        if (!hasDraggedBeyondTolerance())
        {
            if (hitName.contains("plane"))
            {
                selectSkin(hitName);
            } else
            if (hitName.contains("booster"))
            {
                // Characters 7 and 8 of the hit name are the two-digit slot, for example
                // "booster07" gives 7.
                selectBooster(Integer.parseInt(hitName.substring(7, 9)));
            }
        }
        // Velocity is zeroed on release, so the row stops when the finger lifts rather than
        // gliding on.
        scrollVelocity = 0.0F;
        // Only the owning pointer frees the scroll, so releasing a second finger leaves the first
        // one's drag active.
        if (activeTouchId == ID)
        {
            activeTouchId = -999;
        }
    }

    /**
     * Moves the active row by the current velocity within limits, then lets the velocity decay.
     * Leftward movement stops once the last slot bone is left of 80 percent of the screen width,
     * and rightward once the first slot bone is right of 15 percent; on a 1000-pixel screen those
     * limits are 800 and 150.
     */
    public final void scrollSelection()
    {
        Bone first;
        Bone last;
        if (isPlaneScroll)
        {
            first = planeBones[0];
            last = planeBones[planeBones.length - 1];
        } else
        {
            first = boosterBones[0];
            last = boosterBones[boosterBones.length - 1];
        }
        if (scrollVelocity < 0.0F && last.getWorldX() < GameManager.screenWidth * 0.8F)
        {
            // At a limit the method returns before the decay, so the velocity is left unchanged
            // until a drag or release changes it.
            return;
        }
        if (scrollVelocity > 0.0F && first.getWorldX() > GameManager.screenWidth * 0.15F)
        {
            return;
        }
        if (isPlaneScroll)
        {
            planeSelectBone.setX(planeSelectBone.getX() + scrollVelocity);
        } else
        {
            boosterSelectBone.setX(boosterSelectBone.getX() + scrollVelocity);
        }
        // Each unclamped step keeps 90 percent of the gap to zero, so without drags the row slows
        // down over successive steps.
        scrollVelocity = Utility.lerp(scrollVelocity, 0.0F, 0.1F);
    }

    /**
     * Returns true when the pointer moved more than 10 pixels from the press on either axis; a
     * move of exactly 10 still counts as a tap.
     */
    public final boolean hasDraggedBeyondTolerance()
    {
        if (Math.abs(touchCurrentPoint.x - touchDownPoint.x) > 10F)
        {
            return true;
        }
        if (Math.abs(touchCurrentPoint.y - touchDownPoint.y) > 10F)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Handles a tap on a plane tile. The one-based plane number is read from characters 5 and 6 of
     * the hit name, for example "plane12_box" gives 12. An owned plane becomes the previewed,
     * equipped and saved skin; an unowned one opens its purchase panel. Data is saved in both
     * cases.
     */
    public final void selectSkin(String hitName)
    {
        int skinIndex = Integer.parseInt(hitName.substring(5, 7));
        String key = (new StringBuilder()).append("P").append(skinIndex).toString();
        // Closes the first open panel, if any, before acting on the new tap.
        resetOutStates();
        refreshOwnershipStates();
        if (isPlaneOwned(skinIndex))
        {
            int prevIndex = selectedSkinIndex;
            selectedSkinName = getPlaneName(skinIndex);
            selectedSkinIndex = skinIndex - 1;
            // The enter animation restarts only when the preview actually changes, so tapping the
            // current plane again does not replay it.
            if (prevIndex != selectedSkinIndex)
            {
                skinSkeletons[selectedSkinIndex].setLoopingByName("skinSelectEnter", false);
            }
            PlayerProfile.setSelectedSkin(key);
            setSkinEquipped(skinIndex);
            // Refreshed again after equipping so the selector moves to the newly equipped tile.
            refreshOwnershipStates();
            SoundManager.playSound(222, 1.0F, false);
        } else
        {
            // The store click is logged only when the panel is not already open, so repeated taps
            // on the same locked tile log once.
            if (planeSkeletons[skinIndex - 1].animation != PlatformService.getIdFromString("out"))
            {
                trackStoreItemClick(getPlaneName(skinIndex));
            }
            planeSkeletons[skinIndex - 1].setLoopingByName("out", false);
        }
        GameData.save();
    }

    /**
     * Returns the purchased flag for a one-based plane number; any number outside 1 to 13 returns
     * false, which also makes the constructor reset an unknown saved skin to plane 1.
     */
    public final boolean isPlaneOwned(int index)
    {
        switch (index)
        {
        case 1:
            return GameData.skin1Purchased;

        case 2:
            return GameData.skin2Purchased;

        case 3:
            return GameData.skin3Purchased;

        case 4:
            return GameData.skin4Purchased;

        case 5:
            return GameData.skin5Purchased;

        case 6:
            return GameData.skin6Purchased;

        case 7:
            return GameData.skin7Purchased;

        case 8:
            return GameData.skin8Purchased;

        case 9:
            return GameData.skin9Purchased;

        case 10:
            return GameData.skin10Purchased;

        case 11:
            return GameData.skin11Purchased;

        case 12:
            return GameData.skin12Purchased;

        case 13:
            return GameData.skin13Purchased;
        }
        return false;
    }

    /**
     * Reacts to animation ends by name: the end of "play" moves to gameplay, and the end of
     * "skinSelectEnter" switches the current preview to loop on "skinSelectLoop".
     */
    @Override
    public void onAnimationEnded(int animationIndex)
    {
        if (PlatformService.getStringFromId(animationIndex).equals("out"))
        {
            System.out.println("");
        } else
        if (PlatformService.getStringFromId(animationIndex).equals("play"))
        {
            Game.transitionToView(Constants.GAMEPLAY_VIEW);
        }
        if (PlatformService.getStringFromId(animationIndex).equals("skinSelectEnter"))
        {
            // Applies to the preview that is selected when the animation ends, which is the one
            // being updated.
            skinSkeletons[selectedSkinIndex].setLoopingByName("skinSelectLoop", true);
        }
    }

    /**
     * Returns the purchased flag for a one-based booster number; any number outside 1 to 10
     * returns false.
     */
    public final boolean isBoosterOwned(int index)
    {
        switch (index)
        {
        case 1:
            return GameData.booster1Purchased;

        case 2:
            return GameData.booster2Purchased;

        case 3:
            return GameData.booster3Purchased;

        case 4:
            return GameData.booster4Purchased;

        case 5:
            return GameData.booster5Purchased;

        case 6:
            return GameData.booster6Purchased;

        case 7:
            return GameData.booster7Purchased;

        case 8:
            return GameData.booster8Purchased;

        case 9:
            return GameData.booster9Purchased;

        case 10:
            return GameData.booster10Purchased;
        }
        return false;
    }

    /**
     * Equips a one-based booster, sets its label and sets its type's count in GameData to 1 for
     * boosters 1 to 5 or 2 for boosters 6 to 10, then shows the type on the root skeleton. Callers
     * pass 1 to 10, as refreshOwnershipStates does; other values keep the previous label.
     */
    public final void showBoosterLabel(int index)
    {
        switch (index)
        {
        case 1:
            setBoosterEquipped(index);
            boosterLabel = "Airstrike x1";
            GameData.airstrikeCount = 1;
            break;

        case 2:
            setBoosterEquipped(index);
            boosterLabel = "Magnet x1";
            GameData.magnetCount = 1;
            break;

        case 3:
            setBoosterEquipped(index);
            boosterLabel = "Shield x1";
            GameData.shieldCount = 1;
            break;

        case 4:
            setBoosterEquipped(index);
            boosterLabel = "Laser x1";
            GameData.laserCount = 1;
            break;

        case 5:
            setBoosterEquipped(index);
            boosterLabel = "Drone x1";
            GameData.droneCount = 1;
            break;

        case 6:
            setBoosterEquipped(index);
            boosterLabel = "Airstrike x2";
            GameData.airstrikeCount = 2;
            break;

        case 7:
            setBoosterEquipped(index);
            boosterLabel = "Magnet x2";
            GameData.magnetCount = 2;
            break;

        case 8:
            setBoosterEquipped(index);
            boosterLabel = "Shield x2";
            GameData.shieldCount = 2;
            break;

        case 9:
            setBoosterEquipped(index);
            boosterLabel = "Laser x2";
            GameData.laserCount = 2;
            break;

        case 10:
            setBoosterEquipped(index);
            boosterLabel = "Drone x2";
            GameData.droneCount = 2;
            break;
        }
        // Strip the " x1"/" x2" suffix to get the attachment name
        rootSkeleton.skeleton.setAttachment("booster", boosterLabel.toLowerCase().substring(0, boosterLabel.length() - 3));
    }

    /**
     * Marks a one-based plane purchased and equipped. With reward false, a balance below the price
     * returns without any change; otherwise the price is subtracted through ScoreManager.setCoins
     * and a currency sink event is sent with the plane name, the price and the maximum level index
     * plus one as text. With reward true, no balance check, charge or event happens. Nothing is
     * saved here, so callers save afterwards.
     */
    public final void buyPlane(int index, boolean reward)
    {
        switch (index)
        {
        case 1:
            // Prices are indexed from zero, so plane 1 costs GameData.planePrices[0].
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin1Purchased = true;
            setSkinEquipped(index);
            break;

        case 2:
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin2Purchased = true;
            setSkinEquipped(index);
            break;

        case 3:
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin3Purchased = true;
            setSkinEquipped(index);
            break;

        case 4:
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin4Purchased = true;
            setSkinEquipped(index);
            break;

        case 5:
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin5Purchased = true;
            setSkinEquipped(index);
            break;

        case 6:
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin6Purchased = true;
            setSkinEquipped(index);
            break;

        case 7:
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin7Purchased = true;
            setSkinEquipped(index);
            break;

        case 8:
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin8Purchased = true;
            setSkinEquipped(index);
            break;

        case 9:
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin9Purchased = true;
            setSkinEquipped(index);
            break;

        case 10:
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin10Purchased = true;
            setSkinEquipped(index);
            break;

        case 11:
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin11Purchased = true;
            setSkinEquipped(index);
            break;

        case 12:
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin12Purchased = true;
            setSkinEquipped(index);
            break;

        case 13:
            if (PlayerWallet.getBalance(1) < GameData.planePrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.skin13Purchased = true;
            setSkinEquipped(index);
            break;
        }
    }

    /**
     * Same charging rules as buyPlane, for a one-based booster: reward true skips the balance
     * check, charge and sink event. It also sets boosterLabel and the type count (1 for boosters 1
     * to 5, 2 for 6 to 10) but does not change the root booster attachment; the caller's
     * refreshOwnershipStates does that through showBoosterLabel.
     */
    public final void buyBooster(int index, boolean reward)
    {
        switch (index)
        {
        case 1:
            // Booster prices are indexed from zero, so booster 1 costs GameData.boosterPrices[0].
            if (PlayerWallet.getBalance(1) < GameData.boosterPrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getBoosterKey(index), GameData.boosterPrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.booster1Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Airstrike x1";
            GameData.airstrikeCount = 1;
            break;

        case 2:
            if (PlayerWallet.getBalance(1) < GameData.boosterPrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getBoosterKey(index), GameData.boosterPrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.booster2Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Magnet x1";
            GameData.magnetCount = 1;
            break;

        case 3:
            if (PlayerWallet.getBalance(1) < GameData.boosterPrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getBoosterKey(index), GameData.boosterPrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.booster3Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Shield x1";
            GameData.shieldCount = 1;
            break;

        case 4:
            if (PlayerWallet.getBalance(1) < GameData.boosterPrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getBoosterKey(index), GameData.boosterPrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.booster4Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Laser x1";
            GameData.laserCount = 1;
            break;

        case 5:
            if (PlayerWallet.getBalance(1) < GameData.boosterPrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getBoosterKey(index), GameData.boosterPrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.booster5Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Drone x1";
            GameData.droneCount = 1;
            break;

        case 6:
            if (PlayerWallet.getBalance(1) < GameData.boosterPrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getBoosterKey(index), GameData.boosterPrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.booster6Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Airstrike x2";
            GameData.airstrikeCount = 2;
            break;

        case 7:
            if (PlayerWallet.getBalance(1) < GameData.boosterPrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getBoosterKey(index), GameData.boosterPrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.booster7Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Magnet x2";
            GameData.magnetCount = 2;
            break;

        case 8:
            if (PlayerWallet.getBalance(1) < GameData.boosterPrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getBoosterKey(index), GameData.boosterPrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.booster8Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Shield x2";
            GameData.shieldCount = 2;
            break;

        case 9:
            if (PlayerWallet.getBalance(1) < GameData.boosterPrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getBoosterKey(index), GameData.boosterPrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.booster9Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Laser x2";
            GameData.laserCount = 2;
            break;

        case 10:
            if (PlayerWallet.getBalance(1) < GameData.boosterPrices[index - 1] && !reward)
            {
                return;
            }
            if (!reward)
            {
                ScoreManager.setCoins(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
            }
            if (!reward)
            {
                ScoreManager.sendCurrencySink(getBoosterKey(index), GameData.boosterPrices[index - 1], (new StringBuilder()).append(LevelInfo.getMaxLevelIndex() + 1).append("").toString());
            }
            GameData.booster10Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Drone x2";
            GameData.droneCount = 2;
            break;
        }
    }

    /**
     * Unlocks a one-based booster at no cost after a completed shop purchase: marks it purchased,
     * equips it, and sets the label and count as buyBooster does. Nothing is saved here.
     */
    public final void grantBooster(int index)
    {
        switch (index)
        {
        case 1:
            GameData.booster1Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Airstrike x1";
            GameData.airstrikeCount = 1;
            break;

        case 2:
            GameData.booster2Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Magnet x1";
            GameData.magnetCount = 1;
            break;

        case 3:
            GameData.booster3Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Shield x1";
            GameData.shieldCount = 1;
            break;

        case 4:
            GameData.booster4Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Laser x1";
            GameData.laserCount = 1;
            break;

        case 5:
            GameData.booster5Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Drone x1";
            GameData.droneCount = 1;
            break;

        case 6:
            GameData.booster6Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Airstrike x2";
            GameData.airstrikeCount = 2;
            break;

        case 7:
            GameData.booster7Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Magnet x2";
            GameData.magnetCount = 2;
            break;

        case 8:
            GameData.booster8Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Shield x2";
            GameData.shieldCount = 2;
            break;

        case 9:
            GameData.booster9Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Laser x2";
            GameData.laserCount = 2;
            break;

        case 10:
            GameData.booster10Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Drone x2";
            GameData.droneCount = 2;
            break;
        }
    }

    /**
     * Equips a booster the player already owns, with the same steps as grantBooster; setting the
     * purchased flag again leaves an owned booster unchanged.
     */
    public final void applyBooster(int index)
    {
        switch (index)
        {
        case 1:
            GameData.booster1Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Airstrike x1";
            GameData.airstrikeCount = 1;
            break;

        case 2:
            GameData.booster2Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Magnet x1";
            GameData.magnetCount = 1;
            break;

        case 3:
            GameData.booster3Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Shield x1";
            GameData.shieldCount = 1;
            break;

        case 4:
            GameData.booster4Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Laser x1";
            GameData.laserCount = 1;
            break;

        case 5:
            GameData.booster5Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Drone x1";
            GameData.droneCount = 1;
            break;

        case 6:
            GameData.booster6Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Airstrike x2";
            GameData.airstrikeCount = 2;
            break;

        case 7:
            GameData.booster7Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Magnet x2";
            GameData.magnetCount = 2;
            break;

        case 8:
            GameData.booster8Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Shield x2";
            GameData.shieldCount = 2;
            break;

        case 9:
            GameData.booster9Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Laser x2";
            GameData.laserCount = 2;
            break;

        case 10:
            GameData.booster10Purchased = true;
            setBoosterEquipped(index);
            boosterLabel = "Drone x2";
            GameData.droneCount = 2;
            break;
        }
    }

    /**
     * Unlocks and equips a one-based plane at no cost after a completed shop purchase; the caller
     * sets the preview and saves.
     */
    public final void grantPlane(int index)
    {
        switch (index)
        {
        case 1:
            GameData.skin1Purchased = true;
            setSkinEquipped(index);
            break;

        case 2:
            GameData.skin2Purchased = true;
            setSkinEquipped(index);
            break;

        case 3:
            GameData.skin3Purchased = true;
            setSkinEquipped(index);
            break;

        case 4:
            GameData.skin4Purchased = true;
            setSkinEquipped(index);
            break;

        case 5:
            GameData.skin5Purchased = true;
            setSkinEquipped(index);
            break;

        case 6:
            GameData.skin6Purchased = true;
            setSkinEquipped(index);
            break;

        case 7:
            GameData.skin7Purchased = true;
            setSkinEquipped(index);
            break;

        case 8:
            GameData.skin8Purchased = true;
            setSkinEquipped(index);
            break;

        case 9:
            GameData.skin9Purchased = true;
            setSkinEquipped(index);
            break;

        case 10:
            GameData.skin10Purchased = true;
            setSkinEquipped(index);
            break;

        case 11:
            GameData.skin11Purchased = true;
            setSkinEquipped(index);
            break;

        case 12:
            GameData.skin12Purchased = true;
            setSkinEquipped(index);
            break;

        case 13:
            GameData.skin13Purchased = true;
            setSkinEquipped(index);
            break;
        }
    }

    // Closes the first opened purchase panel, planes before boosters
    public final void resetOutStates()
    {
        // Scans plane tiles first and closes the first one whose animation is "out", returning at
        // once, so boosters are checked only when no plane panel is open and at most one panel
        // closes per call.
        int i = 0;
        do
        {
            if (i >= planeCollisions.length)
            {
                break;
            }
            if (planeSkeletons[i].getAnimationName().equals("out"))
            {
                planeSkeletons[i].setLoopingByName("in", false);
                return;
            }
            i++;
        } while (true);
        // Reached only when no plane panel was open.
        for (int j = 0; j < boosterCollisions.length; j++)
        {
            if (boosterSkeletons[j].getAnimationName().equals("out"))
            {
                boosterSkeletons[j].setLoopingByName("in", false);
                return;
            }
        }

    }

    /**
     * Handles a tap on a booster tile with a one-based booster number. An owned booster is
     * equipped and the tiles are refreshed; an unowned one opens its purchase panel, logging a
     * store click only if the panel was not already open. Data is saved in both cases.
     */
    public final void selectBooster(int booster)
    {
        resetOutStates();
        refreshOwnershipStates();
        if (isBoosterOwned(booster))
        {
            applyBooster(booster);
            refreshOwnershipStates();
            SoundManager.playSound(222, 1.0F, false);
        } else
        {
            // Stored zero-based for indexing boosterSkeletons.
            selectedBoosterIndex = booster - 1;
            if (boosterSkeletons[selectedBoosterIndex].animation != PlatformService.getIdFromString("out"))
            {
                trackStoreItemClick(getBoosterKey(selectedBoosterIndex));
            }
            boosterSkeletons[selectedBoosterIndex].setLoopingByName("out", false);
        }
        GameData.save();
    }

    /**
     * Completes a purchase queued through ShopManagerV2.addPendingItem. The variant id is the
     * queued name, so removing the prefix leaves the one-based number, for example "Player5" gives
     * plane 5 and "Booster3" gives booster 3. "Player" is tested first, and both branches call
     * Game.removeAds before granting the item.
     */
    @Override
    public void onItemPurchased(String variantId)
    {
        if (variantId.contains("Player"))
        {
            Game.removeAds();
            int skinId = Integer.parseInt(variantId.replace("Player", ""));
            grantPlane(skinId);
            selectedSkinName = getPlaneName(skinId);
            selectedSkinIndex = skinId - 1;
            String key = (new StringBuilder()).append("P").append(skinId).toString();
            PlayerProfile.setSelectedSkin(key);
            setSkinEquipped(skinId);
            // Closes the panel that was open when the shop was opened, then refreshes the tiles
            // and saves.
            planeSkeletons[skinId - 1].setLoopingByName("in", false);
            refreshOwnershipStates();
            SoundManager.playSound(222, 1.0F, false);
            GameData.save();
        } else
        if (variantId.contains("Booster"))
        {
            Game.removeAds();
            int skinId = Integer.parseInt(variantId.replace("Booster", ""));
            grantBooster(skinId);
            refreshOwnershipStates();
            boosterSkeletons[skinId - 1].setLoopingByName("in", false);
            SoundManager.playSound(222, 1.0F, false);
            GameData.save();
        }
        // Logged for every call, including ids that match neither prefix and so grant nothing.
        Debug.print((new StringBuilder()).append("PENDING ITEM PURCHASED ").append(variantId).toString());
    }

    @Override
    public int getBackState()
    {
        // Returns -1 while the view stack holds any entry and 2 when it is empty.
        if (GameManager.instance.getViewStack().size() > 0)
        {
            return -1;
        } else
        {
            return 2;
        }
    }

    @Override
    public void onKeyDown(int keyCode, int eventType)
    {
    }

    @Override
    public void onKeyUp(int keyCode, int eventType)
    {
    }

    @Override
    public void onUpdate()
    {
        Game.transitionToView(StackOfViewsEntered.HOME_VIEW);
    }

    /**
     * Draws in layers: the centered background, the root skeleton, booster tiles with their text,
     * plane tiles with their text, then the plane preview, its name and the wallet balance on top.
     * Each text is centered on a bone by subtracting half its width and half the line height.
     */
    @Override
    public void onRender(PolygonSpriteBatch g)
    {
        Bitmap.drawBitmapUniform(g, BitmapCacher.levelClearScreen, GameManager.screenWidth / 2.0F - BitmapCacher.levelClearScreen.getWidth() / 2.0F, GameManager.screenHeight / 2.0F - BitmapCacher.levelClearScreen.getHeight() / 2.0F, 1.0F);
        SpineSkeleton.render(g, rootSkeleton.skeleton);
        for (int j = 0; j < boosterSkeletons.length; j++)
        {
            SpineSkeleton.render(g, boosterSkeletons[j].skeleton);
            // An open booster panel shows "Try" at its watch_Ads bone and the booster's price at
            // its coin bone.
            if (boosterSkeletons[j].getAnimationName().equals("out"))
            {
                Bone bone1 = boosterSkeletons[j].skeleton.findBone("watch_Ads");
                float adOffset = 10.0F;
                // The "Try" text sits 10 pixels right of the bone's center unless
                // Game.isResumePending is set, in which case it is centered.
                if (Game.isResumePending)
                {
                    adOffset = 0.0F;
                }
                labelFont.drawText("Try", g, bone1.getWorldX() - labelFont.measureWidth("Try") / 2.0F + adOffset, bone1.getWorldY() - labelFont.getLineHeight() / 2.0F);
                Bone bone2 = boosterSkeletons[j].skeleton.findBone("coin");
                String s2 = (new StringBuilder()).append(GameData.boosterPrices[j]).append("").toString();
                labelFont.drawText(s2, g, bone2.getWorldX() - labelFont.measureWidth(s2) / 2.0F, bone2.getWorldY() - labelFont.getLineHeight() / 2.0F);
            }
            Bone bone = boosterSkeletons[j].skeleton.findBone("countPanel");
            String s1;
            // Tiles 0 to 4 show "x1" and tiles 5 to 9 show "x2", the same counts that
            // showBoosterLabel stores for boosters 1 to 5 and 6 to 10.
            if (j < 5)
            {
                s1 = "x1";
            } else
            {
                s1 = "x2";
            }
            labelFont.drawText(s1, g, bone.getWorldX() - labelFont.measureWidth(s1) / 2.0F, bone.getWorldY() - labelFont.getLineHeight() / 2.0F);
        }

        for (int i = 0; i < planeSkeletons.length; i++)
        {
            SpineSkeleton.render(g, planeSkeletons[i].skeleton);
            // An open plane panel shows "Try" and the plane's price the same way as the booster
            // panels.
            if (planeSkeletons[i].getAnimationName().equals("out"))
            {
                Bone bone3 = planeSkeletons[i].skeleton.findBone("watch_Ads");
                float adOffset = 10.0F;
                if (Game.isResumePending)
                {
                    adOffset = 0.0F;
                }
                labelFont.drawText("Try", g, bone3.getWorldX() - labelFont.measureWidth("Try") / 2.0F + adOffset, bone3.getWorldY() - labelFont.getLineHeight() / 2.0F);
                Bone bone4 = planeSkeletons[i].skeleton.findBone("coin");
                String s3 = (new StringBuilder()).append(GameData.planePrices[i]).append("").toString();
                labelFont.drawText(s3, g, bone4.getWorldX() - labelFont.measureWidth(s3) / 2.0F, bone4.getWorldY() - labelFont.getLineHeight() / 2.0F);
            }
        }

        // The preview is placed at the playerPlane bone on every render, so it follows the root
        // skeleton's animation.
        skinSkeletons[selectedSkinIndex].skeleton.setPosition(rootSkeleton.skeleton.findBone("playerPlane").getWorldX(), rootSkeleton.skeleton.findBone("playerPlane").getWorldY());
        SpineSkeleton.render(g, skinSkeletons[selectedSkinIndex].skeleton);
        Bone bone5 = rootSkeleton.skeleton.findBone("playerPlaneName");
        nameFont.drawText(selectedSkinName, g, bone5.getWorldX() - nameFont.measureWidth(selectedSkinName) / 2.0F, bone5.getWorldY() - nameFont.getLineHeight() / 2.0F);
        Bone bone6 = rootSkeleton.skeleton.findBone("scoreBone");
        // The balance drawn here is the one the coin purchase checks compare against.
        String s = (new StringBuilder()).append(PlayerWallet.getBalance(1)).append("").toString();
        nameFont.drawText(s, g, bone6.getWorldX() - nameFont.measureWidth(s) / 2.0F, bone6.getWorldY() - nameFont.getLineHeight() / 2.0F);
        Bone bone7 = playerBone;
        Bone bone8 = boosterBone;
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String message)
    {
    }

    @Override
    public void onTouchMoved(int msg, int keycode)
    {
    }

    @Override
    public void onResize(int dx, int dy)
    {
    }

    @Override
    public void onCommand(int keyCode, int type, String message[])
    {
    }

    @Override
    public void onTextMessage(int error, String message)
    {
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha)
    {
    }

    @Override
    public void onReset()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void onRender3D(ModelBatch event)
    {
    }

    @Override
    public void deallocate()
    {
    }

    /**
     * Prints the item name and logs a "StoreItemClick" analytics event with the item name and the
     * current balance as text; any exception is caught and printed, so an analytics failure does
     * not stop the tap that triggered it.
     */
    public static void trackStoreItemClick(String str)
    {
        try
        {
            System.out.println(str);
            DictionaryKeyValue details = new DictionaryKeyValue();
            details.put("itemName", str);
            details.put("currency", (new StringBuilder()).append(PlayerWallet.getBalance(1)).append("").toString());
            AnalyticsManager.logEvent("StoreItemClick", details, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdFailed()
    {
    }

    @Override
    public void onAdDismissed()
    {
    }

    /**
     * Grants the item named by Game.pendingAdKey without charging. A key containing "Plane" is
     * split on "_" for the zero-based tile, for example "BuyPlane_3" gives tile 3 and plane 4; a
     * key containing "Booster" is handled the same way for boosters. The plane branch is checked
     * first.
     */
    @Override
    public void onAdReady()
    {
        if (Game.pendingAdKey.contains("Plane"))
        {
            int planeSlot = Integer.parseInt(Game.pendingAdKey.split("_")[1]);
            int skinId = planeSlot + 1;
            // reward is true, so no balance check, charge or currency sink event happens.
            buyPlane(skinId, true);
            selectedSkinName = getPlaneName(skinId);
            selectedSkinIndex = skinId - 1;
            String key = (new StringBuilder()).append("P").append(skinId).toString();
            PlayerProfile.setSelectedSkin(key);
            setSkinEquipped(skinId);
            planeSkeletons[planeSlot].setLoopingByName("in", false);
            refreshOwnershipStates();
            PlatformService.showDialog(1, (new StringBuilder()).append(LocalizationManager.getText("Congratulations")).append("!").toString(), (new StringBuilder()).append(LocalizationManager.getText("You have Unlocked")).append(" ").append(selectedSkinName).append(" ").append(LocalizationManager.getText("to play in this level")).toString());
            // Also records the unlock in GameData under "PlayerSkin" plus the plane number plus
            // "Purchased", for example "PlayerSkin4Purchased".
            GameData.markPurchased((new StringBuilder()).append("PlayerSkin").append(skinId).append("Purchased").toString());
            SoundManager.playSound(222, 1.0F, false);
        } else
        if (Game.pendingAdKey.contains("Booster"))
        {
            int boosterSlot = Integer.parseInt(Game.pendingAdKey.split("_")[1]);
            // buyBooster sets boosterLabel before the dialog text below reads it, so the dialog
            // names the booster just unlocked.
            buyBooster(boosterSlot + 1, true);
            refreshOwnershipStates();
            boosterSkeletons[boosterSlot].setLoopingByName("in", false);
            PlatformService.showDialog(1, (new StringBuilder()).append(LocalizationManager.getText("Congratulations")).append("!!").toString(), (new StringBuilder()).append(LocalizationManager.getText("You have Unlocked")).append(" ").append(boosterLabel).toString());
            SoundManager.playSound(222, 1.0F, false);
        }
    }

}
