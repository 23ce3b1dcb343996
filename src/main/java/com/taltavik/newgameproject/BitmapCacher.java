/*
 * Keeps the game's shared art, fonts and size factors in static fields and loads each one on
 * demand. Most load methods build a skeleton, bitmap or frame set only while its field is null, so
 * callers can call them repeatedly and the first build is kept. Scales come from a key-value
 * config read by loadScales, and many loaders pass one of those scales to the skeleton they build,
 * so loadScales must run before them; otherwise they build at whatever the field holds, which is 0
 * by default and after a reset. Two teardown paths share the fields: disposeAll releases and nulls
 * resources, while clearStaticReferences only drops references and puts scales back to 0.
 * cacheModel and cacheParticleEffect queue work on the render thread and publish their results
 * through a shared field plus a flag or map entry that readers poll.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.UBJsonReader;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.DictionaryKeyValueConcurrent;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * All state is static, so every caller in the process shares one copy. A resource's field, the
 * scale it is built with and the method that loads it are found by name, and a load method's null
 * check is the only record of whether that resource is loaded.
 */
public class BitmapCacher {
    public static SkeletonResources tank1Skeleton;
    public static SkeletonResources chaserDroneSkeleton;
    public static float tank2Scale;
    public static Bitmap bitmapAc;
    public static Bitmap bitmapAd;
    public static Bitmap bitmapAe;
    public static SpriteFrame[] confettiSquareGreenFrames;
    public static SkeletonResources tank2Skeleton;
    public static SkeletonResources machineGunDroneSkeleton;
    public static float tank3Scale;
    public static Bitmap bitmapBc;
    public static SkeletonResources levelSelectPalletteSkeleton;
    public static Bitmap bitmapBe;
    public static SpriteFrame[] confettiSquarePinkFrames;
    public static SkeletonResources tank3Skeleton;
    public static SkeletonResources machineGunDroneAltSkeleton;
    public static float tank4Scale;
    public static Bitmap bitmapCc;
    public static Bitmap smallBarBitmap;
    public static Bitmap bitmapCe;
    public static SpriteFrame[] confettiSquareOrangeFrames;
    public static SkeletonResources tank4Skeleton;
    public static SkeletonResources skeletonDa;
    public static float tank5Scale;
    public static Bitmap bitmapDc;
    public static Bitmap smallFillBitmap;
    public static Bitmap bitmapDe;
    public static SpriteFrame[] confettiSquareRedFrames;
    public static SkeletonResources tank5Skeleton;
    public static SkeletonResources skeletonEa;
    public static float jellyFishScale;
    public static Bitmap bitmapEc;
    public static Bitmap smallBarOutlineBitmap;
    public static float tutorialSceneScale;
    public static SpriteFrame[] confettiGroupFrames;
    public static SkeletonResources skeletonF;
    public static SkeletonResources skeletonFa;
    public static float submarine1Scale;
    public static Bitmap bitmapFc;
    public static Bitmap bitmapFd;
    public static float tutorialPanelScale;
    public static SpriteFrame[] confettiSparkleFrames;
    public static SkeletonResources skeletonG;
    public static SkeletonResources skeletonGa;
    public static float submarine2Scale;
    public static Bitmap bitmapGc;
    public static Bitmap bitmapGd;
    public static float watchScale;
    public static SkeletonResources tutorialFingerSkeleton;
    public static SkeletonResources skeletonH;
    public static SkeletonResources skeletonHa;
    public static float submarine3Scale;
    public static Bitmap bitmapHc;
    public static Bitmap bitmapHd;
    /**
     * This is the only scale with a non-zero initial value. clearStaticReferences puts it back to 1.0
     * rather than 0, so the level select root skeleton still gets a usable scale after a reset.
     */
    public static float levelSelectScale = 1.0F;
    public static Bitmap priceButtonPressedBitmap;
    public static SkeletonResources helicopterSkeleton;
    public static SkeletonResources skeletonIa;
    public static float parachuteScale;
    public static Bitmap bitmapIc;
    public static Bitmap bitmapId;
    /**
     * Used in place of bulletsScale when loadEnemyBullets is called with gui true. loadScales sets
     * it, but clearStaticReferences does not reset it, so after a reset it still holds the last
     * configured value.
     */
    public static float bulletsGUIScale;
    public static Bitmap priceButtonBitmap;
    public static SkeletonResources skeletonJ;
    public static SkeletonResources skeletonJa;
    /**
     * One scale for three loaders: the power-up, magnet and shield skeletons are all built with
     * it, so a single config entry sizes all three.
     */
    public static float powerUpScale;
    public static SpriteFrame[] trailArmsFrames;
    public static float formationBlastScale;
    /**
     * Chosen over vfxScale by loadVfx and loadAdditiveVfx when gui is true, but only on the call
     * that first builds each skeleton. Like bulletsGUIScale, it survives clearStaticReferences.
     */
    public static float vfxScaleGUI;
    public static SkeletonResources abilityInfoPanelSkeleton;
    public static SkeletonResources skeletonK;
    public static SkeletonResources skeletonKa;
    /**
     * Applied by the three player skeleton loaders through SkeletonBinary.setScale. That method
     * scales bones and attachments while the data is read, so a new value only shows once
     * playerSkeleton is disposed and loaded again.
     */
    public static float playerScale;
    public static SpriteFrame[] trailFrames;
    public static SkeletonResources shakeSkeleton;
    public static SkeletonResources skeletonKe;
    /**
     * Set on the render thread by the task that cacheModel posts. Code on other threads should
     * read it only after loadedFlag turns true.
     */
    public static Model atlasCache;
    public static SkeletonResources skeletonL;
    public static SkeletonResources skeletonLa;
    public static float ninjaRoboScale;
    public static Bitmap bitmapLc;
    public static SkeletonResources shotGunBulletSkeleton;
    public static SkeletonResources skeletonLe;
    /**
     * Raised by cacheModel's posted task after atlasCache is set. Nothing in this class lowers it
     * again, so a caller waiting for a second model must clear it with setLoadedFlag(false) first,
     * or it sees true left over from the earlier load.
     */
    public static boolean loadedFlag;
    public static SkeletonResources skeletonM;
    public static SkeletonResources skeletonMa;
    public static float aerialAI;
    public static SkeletonResources levelSelectRootSkeleton;
    /**
     * Built at a fixed scale of 0.1 by the air and water player loaders, not from the config.
     * disposeAll releases it, and clearStaticReferences leaves it in place, so after a reset the
     * old gun skeleton is still used.
     */
    public static SkeletonResources crGunSkeleton;
    public static SkeletonResources skeletonMe;
    public static SkeletonResources skeletonN;
    public static SkeletonResources skeletonNa;
    public static float mothertankBossScale;
    public static Bitmap bitmapNc;
    public static SkeletonResources shipSelectSkeleton;
    public static SkeletonResources skeletonNe;
    public static SkeletonResources skeletonO;
    public static SkeletonResources skeletonOa;
    public static float smasherScale;
    /**
     * Built lazily by loadFont. disposeAll disposes and nulls it, while clearStaticReferences only
     * nulls it; either way the next loadFont builds a new font.
     */
    public static GameFont whiteFont;
    public static SkeletonResources levelSelectSkeleton;
    public static SkeletonResources skeletonOe;
    /**
     * Each cacheParticleEffect task replaces this field, so after several queued calls it holds
     * the effect from whichever task ran last.
     */
    public static ParticleEffect secondaryCache;
    public static SkeletonResources submarine2Skeleton;
    public static SkeletonResources skeletonPa;
    public static float dancingBotScale;
    public static Bitmap usdPriceBitmap;
    public static GameFont secondaryFont;
    public static SkeletonResources skeletonPe;
    public static SkeletonResources submarine3Skeleton;
    public static SkeletonResources skeletonQa;
    public static float crawlerScale;
    public static Bitmap rcPriceBitmap;
    /**
     * Read again from the booster CSV on every loadBoosterConfig call, replacing the previous
     * instance.
     */
    public static ConfigrationAttributes boosterConfig;
    public static SkeletonResources skeletonQe;
    public static SkeletonResources skeletonR;
    public static SkeletonResources skeletonRa;
    public static float switchScale;
    public static Bitmap pcPriceBitmap;
    public static SkeletonResources skeletonRd;
    public static SkeletonResources skeletonRe;
    public static SkeletonResources skeletonS;
    public static SkeletonResources skeletonSa;
    public static float giantRoboBossScale;
    public static Bitmap timePriceBitmap;
    public static Bitmap bitmapSd;
    public static SkeletonResources skeletonSe;
    public static SkeletonResources skeletonT;
    public static SkeletonResources skeletonTa;
    public static float wallTurretScale;
    public static Bitmap bitmapTc;
    public static Bitmap bitmapTd;
    public static SkeletonResources skeletonTe;
    public static SkeletonResources skeletonU;
    public static SkeletonResources skeletonUa;
    public static float waterMineScale;
    public static Bitmap bitmapUc;
    public static Bitmap bitmapUd;
    public static SkeletonResources skeletonUe;
    public static SkeletonResources machineGunSkeleton;
    public static SkeletonResources bombSiteSkeleton;
    public static float sensorBombScale;
    public static Bitmap bitmapVc;
    public static Bitmap bitmapVd;
    public static SkeletonResources skeletonVe;
    public static SkeletonResources enemyBulletsSkeleton;
    public static SkeletonResources quickShopSkeleton;
    public static float motherbotScale;
    public static Bitmap bitmapWc;
    public static Bitmap bitmapWd;
    public static SkeletonResources skeletonWe;
    public static SkeletonResources skeletonX;
    public static SkeletonResources skeletonXa;
    public static float runningBombScale;
    public static Bitmap bitmapXc;
    public static Bitmap bitmapXd;
    public static SkeletonResources skeletonXe;
    public static SkeletonResources skeletonY;
    public static SkeletonResources parachuteSkeleton;
    public static float antBossScale;
    public static SkeletonResources pauseScreenSkeleton;
    public static Bitmap bitmapYd;
    public static SkeletonResources skeletonYe;
    public static SkeletonResources fireVfxSkeleton;
    public static SkeletonResources airstrikerSkeleton;
    public static float airStrikePlaneScale;
    public static Bitmap submitBitmap;
    public static Bitmap bitmapZd;
    public static SkeletonResources skeletonZe;
    public static SkeletonResources skeletonExtraA;
    public static float explosiveObjectScale;
    public static Bitmap submitPressedBitmap;
    public static Bitmap bitmapExtraD;
    public static SkeletonResources skeletonExtraE;
    public static SkeletonResources shootAnimsSkeleton;
    public static SkeletonResources additiveVfxSkeleton;
    public static SkeletonResources tutorialPanelSkeleton;
    public static float armyTruckScale;
    public static Bitmap rateUsBaseBitmap;
    public static Bitmap bitmapLowerAe;
    public static SkeletonResources skeletonLowerAf;
    public static SkeletonResources redScreenSkeleton;
    public static SkeletonResources vfxSkeleton;
    public static SkeletonResources tutorialSceneSkeleton;
    /**
     * The scale shared by the heavy, machine gun and chaser drone loaders, including both machine
     * gun skeletons. It is 0 until loadScales finds a playerDrone entry.
     */
    public static float playerDrone;
    public static Bitmap reviewFullBitmap;
    public static Bitmap bitmapLowerBe;
    public static SkeletonResources skeletonLowerBf;
    public static SkeletonResources warningScreenSkeleton;
    public static SkeletonResources skeletonLowerCa;
    /**
     * Filled by loadScales and read directly by loadNotification, loadAbilitiesView and
     * loadAbilityPowerUps, which use keys that have no scale field. It starts empty, holds an
     * empty map after clearStaticReferences, and is null after disposeAll.
     */
    public static DictionaryKeyValue<String, String> configValues = new DictionaryKeyValue<>();
    public static float directionScale;
    public static Bitmap reviewEmptyBitmap;
    public static Bitmap bitmapLowerCe;
    public static SkeletonResources skeletonLowerCf;
    public static SpriteFrame[] framesLowerD;
    public static SkeletonResources sideMissionSkeleton;
    public static float powerUpGUIScale;
    public static float laserNodeScale;
    public static Bitmap bitmapLowerDd;
    public static Bitmap bitmapLowerDe;
    public static SkeletonResources victoryDefeatedSkeleton;
    public static SpriteFrame[] framesLowerE;
    public static SkeletonResources powerUpSkeleton;
    public static float shotGunBulletScale;
    public static float platformScale;
    public static Bitmap bitmapLowerEd;
    public static Bitmap bitmapLowerEe;
    public static SkeletonResources skeletonLowerEf;
    public static SpriteFrame[] framesLowerF;
    public static SkeletonResources skeletonLowerFa;
    public static float bulletsScale;
    public static float collapsingPlatformScale;
    public static Bitmap bitmapLowerFd;
    public static Bitmap bitmapLowerFe;
    public static SkeletonResources planeSelectorSkeleton;
    public static SpriteFrame[] framesLowerG;
    public static SkeletonResources skeletonLowerGa;
    public static float vfxScale;
    public static float raftPlatformScale;
    public static Bitmap bitmapLowerGd;
    public static Bitmap bitmapLowerGe;
    public static SkeletonResources patternsSkeleton;
    public static SpriteFrame[] framesLowerH;
    public static SkeletonResources skeletonLowerHa;
    public static float flyingBot1Scale;
    public static float machineGunScale;
    public static Bitmap bitmapLowerHd;
    public static Bitmap bitmapLowerHe;
    public static SkeletonResources skeletonHf;
    public static SpriteFrame[] framesLowerI;
    public static SkeletonResources skeletonLowerIa;
    public static float flyingBot2Scale;
    public static float crawlerBotScale;
    public static SpriteFrame[] framesLowerId;
    public static Bitmap bitmapLowerIe;
    public static SkeletonResources notificationSkeleton;
    public static SpriteFrame[] framesLowerJ;
    public static SkeletonResources jumBossWaveSkeleton;
    public static float helicopterScale;
    public static float directionPointerScale;
    /**
     * Keyed by the file name of each png under the animated laser folder, without folder or
     * extension. It stays null until loadLaserAnimations runs, and disposeAll nulls it again after
     * deallocating every animation.
     */
    public static DictionaryKeyValue<String, FrameAnimation> laserAnimations;
    public static Bitmap bitmapLowerJe;
    public static Bitmap bitmapLowerJf;
    public static SpriteFrame[] framesLowerK;
    public static SkeletonResources skeletonLowerKa;
    public static float bigGuyScale;
    public static float wallCrawlerBossScale;
    public static Bitmap redTickBitmap;
    public static Bitmap bitmapLowerKe;
    public static Bitmap bitmapLowerKf;
    /**
     * Only disposePlayerSkeleton and disposeAll release this skeleton. clearStaticReferences drops
     * the reference without calling dispose.
     */
    public static SkeletonResources playerSkeleton;
    public static SkeletonResources skeletonLowerLa;
    public static float fatGuyScale;
    public static float formationAttackScale;
    public static Bitmap bitmapLowerLd;
    public static Bitmap bitmapLowerLe;
    public static Bitmap bitmapLowerLf;
    public static SkeletonResources skeletonLowerM;
    public static SkeletonResources skeletonLowerMa;
    public static float smallGuyScale;
    public static float ariesBossScale;
    public static Bitmap bitmapLowerMd;
    public static Bitmap bitmapLowerMe;
    public static Bitmap bitmapLowerMf;
    public static SkeletonResources skeletonLowerN;
    public static SkeletonResources skeletonLowerNa;
    public static float humanTurretScale;
    public static float scorpioBossScale;
    public static Bitmap bitmapLowerNd;
    public static Bitmap bitmapLowerNe;
    public static Bitmap bitmapLowerNf;
    public static SkeletonResources skeletonLowerO;
    public static SkeletonResources skeletonLowerOa;
    public static float bombThrowerPlane;
    public static float sagittariusBossScale;
    public static Bitmap bitmapLowerOd;
    public static Bitmap bitmapLowerOe;
    public static Bitmap bitmapLowerOf;
    public static SkeletonResources skeletonLowerP;
    public static SkeletonResources motherBotSkeleton;
    public static float smasherPlane;
    public static float geminiBossScale;
    public static Bitmap quickShopCrossBitmap;
    public static Bitmap bitmapLowerPe;
    public static Bitmap bitmapLowerPf;
    public static SkeletonResources skeletonLowerQ;
    public static SkeletonResources skeletonLowerQa;
    public static float policeJeepScale;
    public static float zodiacBossScale;
    public static Bitmap droneBulletBitmap;
    public static Bitmap bitmapLowerQe;
    public static Bitmap bitmapLowerQf;
    public static SkeletonResources waveSkeleton;
    public static SkeletonResources skeletonLowerRa;
    public static float truckScale;
    public static float wallMachineBossScale;
    public static Bitmap noAdsBitmap;
    public static Bitmap bitmapLowerRe;
    public static Bitmap bitmapLowerRf;
    public static SkeletonResources skeletonLowerS;
    public static SkeletonResources skeletonLowerSa;
    public static float waveCompleteScale;
    public static float wallMachineBossSpawnerScale;
    public static Bitmap bitmapLowerSd;
    public static Bitmap bitmapLowerSe;
    public static Bitmap bitmapLowerSf;
    public static SkeletonResources skeletonLowerT;
    public static SkeletonResources switchSkeleton;
    public static float bugBossScale;
    public static float wallMachineBossWeakSpotScale;
    public static Bitmap bitmapLowerTd;
    public static Bitmap bitmapLowerTe;
    public static SpriteFrame[] coinFrames;
    public static SkeletonResources skeletonLowerU;
    public static Bitmap bitmapLowerUa;
    public static float jumBossScale;
    public static float komodoBossScale;
    public static Bitmap bitmapLowerUd;
    public static SkeletonResources skeletonLowerUe;
    public static Bitmap plusBitmap;
    public static SkeletonResources skeletonLowerV;
    public static Bitmap bitmapLowerVa;
    public static float jumBossWaveScale;
    public static float dropPodScale;
    public static Bitmap bitmapLowerVd;
    public static SkeletonResources abilityPowerUpsSkeleton;
    public static SkeletonResources abilitiesSelectorSkeleton;
    public static SkeletonResources skeletonLowerW;
    public static Bitmap bitmapLowerWa;
    public static float motherSpawnerBossScale;
    public static float bombSiteScale;
    public static Bitmap bitmapLowerWd;
    public static SkeletonResources levelClearSkeleton;
    public static SpriteFrame[] confettiCircleOrangeFrames;
    public static SkeletonResources skeletonLowerX;
    public static Bitmap bitmapLowerXa;
    public static float smallBugBotScale;
    public static SkeletonResources armyTruckSkeleton;
    public static Bitmap bitmapLowerXd;
    public static Bitmap bitmapLowerXe;
    public static SpriteFrame[] confettiCircleRedFrames;
    public static SkeletonResources skeletonLowerY;
    public static Bitmap bitmapLowerYa;
    public static float robotWithShieldScale;
    public static SkeletonResources directionSkeleton;
    public static Bitmap bitmapLowerYd;
    public static Bitmap bitmapLowerYe;
    public static SpriteFrame[] confettiCircleYellowFrames;
    public static SkeletonResources skeletonLowerZ;
    public static SkeletonResources heavyDroneSkeleton;
    public static float tank1Scale;
    public static Bitmap bitmapLowerZc;
    public static Bitmap bitmapLowerZd;
    public static Bitmap bitmapLowerZe;
    public static SpriteFrame[] confettiSquareBlueFrames;
    /**
     * Set by ExplosiveObject from its per-type cache just before it builds its animation.
     */
    public static SkeletonResources explosiveObjectResources;
    /**
     * The help view loads these itself at its own fixed scales, apart from the tutorial skeletons.
     */
    public static SkeletonResources tutorialSceneResources;
    public static SkeletonResources tutorialPanelResources;
    public static Bitmap levelClearScreen;
    public static Bitmap transparentScreen;
    public static Bitmap bubbleBitmap;
    public static SkeletonResources formationBlastsData;
    public static SkeletonResources magnetSkeleton;
    public static SkeletonResources shieldSkeleton;
    public static Bitmap bossHealthBarBack;
    public static Bitmap bossHealthBarFill;
    public static Bitmap bossHealthBarFront;
    public static Bitmap bossHealthBarIcon;
    public static Bitmap sideBarBackground;
    public static Bitmap sideBarFill;
    public static Bitmap sideBarFrame;
    public static Bitmap sideBarIconBase;
    public static Bitmap sideBarIconGlow;
    public static Bitmap sideBarIconFrame;
    public static Bitmap sideBarCountBackground;
    public static Bitmap hpBarBackground;
    public static Bitmap hpBarFill;
    public static Bitmap hpBarFrame;
    public static Bitmap largeHpBarBackground;
    public static Bitmap largeHpBarFill;
    public static Bitmap largeHpBarFrame;
    public static Bitmap largeHpBarLine;
    public static SpriteFrame[] laserPrimaryFrames;
    public static SpriteFrame[] laserPrimaryAltFrames;
    public static SpriteFrame[] laserSecondaryFrames;
    public static SpriteFrame[] laserSecondaryAltFrames;
    public static SpriteFrame[] laserTertiaryFrames;
    public static SpriteFrame[] laserTertiaryAltFrames;
    public static SpriteFrame[] laserQuaternaryFrames;
    public static SpriteFrame[] laserQuaternaryAltFrames;
    /**
     * Read by the survival and boss-mission game-over screens, which nothing builds; no loader
     * fills them.
     */
    public static Bitmap continueButtonIdle;
    public static Bitmap continueButtonPressed;
    public static Bitmap quitButtonIdle;
    public static Bitmap quitButtonPressed;
    public static Bitmap rewardButtonIdle;
    public static Bitmap rewardButtonPressed;
    public static Bitmap resultPanel;
    public static Bitmap resultRow;
    public static Bitmap leftButtonNormal;
    public static Bitmap leftButtonPressed;
    public static Bitmap rightButtonNormal;
    public static Bitmap rightButtonPressed;
    public static Bitmap panelBitmap;
    public static Bitmap rowBackground;
    /**
     * The model loader is given this UBJSON reader, so the models it reads must be in libGDX's
     * binary g3db form, which is stored as UBJSON.
     */
    public static UBJsonReader assetSource = new UBJsonReader();
    /**
     * Final and shared by every cacheModel task through getLoader; no reset replaces it.
     */
    public static final G3dModelLoader loader = new G3dModelLoader(BitmapCacher.assetSource);
    /**
     * Records which particle effect keys cacheParticleEffect has finished. The map is concurrent,
     * so writes from the render thread can overlap with reads on other threads.
     * clearStaticReferences swaps in a new empty map, after which every earlier key reads as
     * unknown.
     */
    public static DictionaryKeyValueConcurrent<Long, Boolean> longBooleanMap = new DictionaryKeyValueConcurrent<>();
    public boolean initialized = false;

    public static void loadFont() {

        // Packing is off only around the font load. clearPacking sits after the try block, so it
        // also runs when the IOException path is taken.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            // The null check makes repeat calls cheap. The font is rebuilt only after disposeAll
            // or clearStaticReferences has set it to null.
            if (whiteFont == null) {
                whiteFont = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            // After an IOException whiteFont stays null, so the next call tries to build the font
            // again.
            e.printStackTrace();
        }

        Bitmap.clearPacking();

    }

    public static void loadHealthBarBitmaps() {

        // Two groups, each guarded by its first field: smallBarBitmap guards the small bar trio
        // and bossHealthBarBack guards the boss quartet. A group counts as complete once its first
        // field is set. disposeAll releases the small trio but leaves the boss group loaded.
        if (smallBarBitmap == null) {
            smallBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");

        }

        // The boss bar set is drawn by SmallHealthBar in place of the small set when it belongs to
        // a boss; the icon sits left of the frame.
        if (bossHealthBarBack == null) {
            bossHealthBarBack = new Bitmap("Images/GUI/HealthBar/Boss/bossBar.png");
            bossHealthBarFill = new Bitmap("Images/GUI/HealthBar/Boss/bossFill.png");
            bossHealthBarFront = new Bitmap("Images/GUI/HealthBar/Boss/bossBar_outline.png");
            bossHealthBarIcon = new Bitmap("Images/GUI/HealthBar/Boss/bossIcon.png");
        }
    }

    /**
     * Stays cached until disposeAll disposes it or clearStaticReferences drops it; after either
     * one, the next call loads it again.
     */
    public static void loadPlusBitmap() {

        if (plusBitmap == null) {
            plusBitmap = new Bitmap("Images\\GUI\\GamePlayView\\HUD\\plus.png");
        }
    }

    /**
     * Built at playerDrone. If loadScales has not set that scale since the last reset, this
     * skeleton is built at 0.
     */
    public static void loadHeavyDroneAssets() {
        if (heavyDroneSkeleton == null) {
            heavyDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Heavy", playerDrone);
        }
    }

    public static void loadLaserAnimations() {
        if (laserAnimations==null) {
            // The map is created before the loop. Later calls therefore return at once, even if
            // some files failed or the loop left early.
            laserAnimations = new DictionaryKeyValue<String, FrameAnimation>();

            // Maps a file name to a frame time string. Names with no entry fall back to 150.
            DictionaryKeyValue<String,String> animSpeeds=LoadResources.loadKeyValues("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");

            ArrayList<String> result = new ArrayList<String>();

            // With true, the collected paths lack the .png extension, and that is the form
            // SpriteFrame.loadFrames receives below. When the extracted bundle folder exists, the
            // paths come from there instead of the packaged assets.
            collectAssetPaths("Images/lasers/animated", result, true);

            for (int i = 0; i < result.size(); i++) {
                // Created with a null argument and filled by setFrames below. If loadFrames
                // throws, this animation is dropped and never enters the map.
                FrameAnimation frameAnimation = new FrameAnimation(null);
                try {
                    SpriteFrame[] frames = SpriteFrame.loadFrames(result.get(i));
                    for (int k = 0; k < frames.length; k++) {
                        // Applied to every frame, since each frame carries its own image.
                        frames[k].image.setWrap(1, 0);
                    }

                    // Example: a path ending in animated/red/pulse splits to a last entry of
                    // pulse, which serves as both the speed lookup key and the map key. Two files
                    // with the same name in different subfolders therefore end up under one key.
                    String[] splitPath = result.get(i).split("/");

                    // Example: with an entry mapping pulse to 90 the frame time becomes 90, and
                    // with no entry it stays 150. A value that is not an integer throws
                    // NumberFormatException, which the IOException catch does not handle, so the
                    // method exits with the map partly filled.
                    int frameTime = 150;
                    if (animSpeeds.get(splitPath[splitPath.length - 1]) != null) {
                        frameTime = Integer.parseInt(animSpeeds.get(splitPath[splitPath.length - 1]));
                    }

                    frameAnimation.setFrames(frames, frameTime);
                    laserAnimations.put(splitPath[splitPath.length - 1], frameAnimation);

                } catch (IOException e) {
                    // A file that fails to load is logged and skipped, and the loop goes on to the
                    // next path.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The two skeletons load only while their fields are null. They are cached across calls like
     * the rate-us bitmaps.
     */
    public static void loadLevelClearScreen() {
        if (levelClearSkeleton == null) {
            levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/", 1);
        }
        if (victoryDefeatedSkeleton == null) {
            victoryDefeatedSkeleton = new SkeletonResources("Images/GUI/VictoryDefeatedAnim/", 1);
        }

        if (reviewEmptyBitmap == null) {
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }

        if (reviewFullBitmap == null) {
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }

        if (rateUsBaseBitmap == null) {
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }

        // The pressed variant loads under the same guard as submitBitmap, so this method sets the
        // two together.
        if (submitBitmap == null) {
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }

    }

    /**
     * Both skeletons load at scale 1 and stay cached until disposeAll or clearStaticReferences
     * drops them.
     */
    public static void loadLevelSelectAssets() {
        if (levelSelectSkeleton == null) {
            levelSelectSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect", 1);
        }

        if (levelSelectPalletteSkeleton == null) {
            levelSelectPalletteSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/pallette", 1);
        }
    }

    public static void loadMachineGunDroneAssets() {
        // The main and alternate drone skeletons load as a pair under the main field's guard, both
        // at playerDrone. disposeAll and clearStaticReferences clear both.
        if (machineGunDroneSkeleton == null) {
            machineGunDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/MG", playerDrone);
            machineGunDroneAltSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/MG/alternate", playerDrone);
        }

    }

    public static void loadMachineGunPlayer() {
        // Uses machineGunScale, which loadScales reads from the machineGunScale key. If it is
        // built before loadScales runs, the skeleton is made at 0 and kept.
        if (machineGunSkeleton == null) {
            machineGunSkeleton = new SkeletonResources("Images/GameObjects/Player/MachineGun", machineGunScale);
        }
    }

    public static void loadLevelSelectView() {
        // loadScales has no key for levelSelectScale, so here it is 1 unless other code has
        // assigned it.
        if (levelSelectRootSkeleton == null) {
            levelSelectRootSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/", levelSelectScale);
        }

        if (redTickBitmap == null) {
            redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick");

        }

    }

    public static void loadNoAdsBitmap() {
        if (noAdsBitmap == null) {
            noAdsBitmap = new Bitmap("Images/GUI/NoAds.png");
        }
    }

    public static void loadNotification() {
        // Loaded once; the config scale read below only matters on the call that builds it.
        if (notificationSkeleton == null) {
            // The scale comes from the "notification" config entry, default "1". configValues must
            // be non-null here, which requires loadScales or clearStaticReferences to have run. After
            // disposeAll sets it to null, this call throws NullPointerException.
            notificationSkeleton = new SkeletonResources("Images/GUI/notification", Float.parseFloat(configValues.get("notification", "1")));
        }
    }

    public static void loadParachute() {

        // Built at parachuteScale. loadScales must have read the parachuteScale key first, or the
        // skeleton is built at 0.
        if (parachuteSkeleton == null) {
            parachuteSkeleton = new SkeletonResources("Images/GameObjects/Parachute/", parachuteScale);
        }
    }

    public static void loadPatterns() {

        if (patternsSkeleton == null) {
            patternsSkeleton = new SkeletonResources("Images/patterns/", 1);
        }

    }

    public static void loadPauseScreen() {

        if (pauseScreenSkeleton == null) {

            pauseScreenSkeleton = new SkeletonResources("Images/GUI/PauseScreen/skeleton/", 1);
        }

    }

    /**
     * Loads the current skin's air variant into the shared playerSkeleton. The air, water and
     * default loaders all write the same field, so whichever runs first while it is null (or
     * disposed with the last player's skeleton) wins. Call disposePlayerSkeleton before switching
     * variants.
     */
    public static void loadPlayerAirSkeleton() {

        // Unlike the other two player loaders, this one also reloads when the cached instance has
        // no skeleton data, so a playerSkeleton left without data is replaced here.
        if (playerSkeleton == null || playerSkeleton.skeletonData == null) {
            Debug.print("Loading loadPlayerSkeleton");

            float s = playerScale;
            // The atlas always comes from the skin's root folder. The air, water and default
            // variants differ only in which skeleton.skel they read.
            TextureAtlas atlas=Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/"+ PlayerProfile.getSkinName()+"/skeleton.atlas");
            SkeletonBinary skeletonLoader = new SkeletonBinary(atlas);
            // SkeletonBinary applies the scale while reading. Example: with playerScale 0.5, a
            // bone 200 units long in the file is read as 100.
            skeletonLoader.setScale(s);
            String path="Images/GameObjects/Player/Skin/"+PlayerProfile.getSkinName()+"/skel/max_air/";

            // If the skeleton file is reported missing, the method returns before reaching the gun
            // skeleton. crGunSkeleton keeps its old value, and playerSkeleton stays null or
            // without data.
            if (AssetsBundleManager.isAssetMissing(path + "/skeleton.skel")) {
                return;
            }
            SkeletonData skeletonData = skeletonLoader.readSkeletonData(AssetsBundleManager.getFileHandle(path+"/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, skeletonData);
        }
        // The gun skeleton does not depend on the skin. It loads once, at a fixed 0.1, from
        // whichever of the air or water loaders reaches it first.
        if (crGunSkeleton == null) {
            crGunSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1f);
        }
    }

    public static void loadPlayerSkeleton() {

        // Reads the skin's root skeleton.skel rather than an air or water variant. Unlike those
        // loaders, it does not check a cached instance for missing data and never loads the gun
        // skeleton.
        if (playerSkeleton == null) {
            Debug.print("Loading loadPlayerSkeleton");

            float s = playerScale;
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getSkinName() + "/skeleton.atlas");
            SkeletonBinary skeletonLoader = new SkeletonBinary(atlas);
            skeletonLoader.setScale(s);

            String path = "Images/GameObjects/Player/Skin/" + PlayerProfile.getSkinName() + "/";

            if (AssetsBundleManager.isAssetMissing(path + "/skeleton.skel")) {

                return;
            }

            SkeletonData skeletonData = skeletonLoader.readSkeletonData(AssetsBundleManager.getFileHandle(path + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, skeletonData);
        }
    }

    public static void loadPlayerWaterSkeleton() {

        // Same steps as the air loader but with the max_water folder, except that a cached
        // playerSkeleton is kept even when its skeleton data is null.
        if (playerSkeleton == null) {
            Debug.print("Loading loadPlayerSkeleton");

            float s = playerScale;

            TextureAtlas atlas=Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/"+ PlayerProfile.getSkinName()+"/skeleton.atlas");
            SkeletonBinary skeletonLoader = new SkeletonBinary(atlas);
            skeletonLoader.setScale(s);
            String path="Images/GameObjects/Player/Skin/"+PlayerProfile.getSkinName()+"/skel/max_water/";
            if (AssetsBundleManager.isAssetMissing(path + "/skeleton.skel")) {

                return;
            }
            SkeletonData skeletonData = skeletonLoader.readSkeletonData(AssetsBundleManager.getFileHandle(path+"/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, skeletonData);
        }
        if (crGunSkeleton == null) {
            crGunSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1f);
        }
    }

    public static void loadPowerUps() {
        // Built at powerUpScale, which also sizes the magnet and shield skeletons.
        if (powerUpSkeleton == null) {
            powerUpSkeleton = new SkeletonResources("Images/GameObjects/PowerUp/", powerUpScale);
        }
    }

    public static void loadQuickShop() {
        // The cross bitmap loads under the skeleton's guard, so the two appear together.
        // disposeAll later releases each one on its own.
        if (quickShopSkeleton == null) {
            quickShopCrossBitmap = new Bitmap("Images/GUI/quickShop/cross.png");
            quickShopSkeleton = new SkeletonResources("Images/GUI/quickShop", 1);
        }
    }

    public static void loadRedScreen() {

        if (redScreenSkeleton == null) {

            // Loaded at a fixed 0.67 rather than at a scale from the config.
            redScreenSkeleton = new SkeletonResources("Images/GUI/Red_screen_image/redScreen/", 0.67f);
        }
    }

    public static void loadShakeSkeleton() {
        if (shakeSkeleton == null) {
            shakeSkeleton = new SkeletonResources("Images/GameObjects/enemies/shakeSkeleton", 1);
        }
    }

    public static void loadShootAnims() {
        if (shootAnimsSkeleton == null) {
            shootAnimsSkeleton = new SkeletonResources("Images/shootAnims/", 1);
        }
    }

    public static void loadShotGunBullets() {

        // shotGunBulletScale is not reset by clearStaticReferences, so after a reset a rebuild
        // still uses the last configured value.
        if (shotGunBulletSkeleton == null) {
            shotGunBulletSkeleton = new SkeletonResources("Images/GameObjects/Bullets/shotGunBullets", shotGunBulletScale);
        }
    }

    public static void loadSideMission() {
        if (sideMissionSkeleton == null) {
            sideMissionSkeleton = new SkeletonResources("Images/GUI/SideMission/", 1);
        }
    }

    public static void loadSkinSelectAssets() {
        // There is no null guard here, so each call builds both skeletons again and overwrites the
        // fields.
        shipSelectSkeleton = new SkeletonResources("Images/GUI/SkinSelect/shipSelectScreen_skeleton", 1);
        planeSelectorSkeleton = new SkeletonResources("Images/GUI/SkinSelect/planeSelector_skeleton", 1);
    }

    /**
     * Returns its argument so the call can be chained; cacheModel's task uses it to publish the
     * loaded model.
     */
    public static Model setAtlasCache(Model cache) {
        atlasCache = cache;
        return cache;
    }

    public static void loadSwitch() {
        // Built at switchScale, which loadScales reads from the switchScale key.
        if (switchSkeleton == null) {
            switchSkeleton = new SkeletonResources("Images/GameObjects/Switch/", switchScale);
        }
    }

    // Drops cached references without disposing them; several passes repeat the same resets.
    public static void clearStaticReferences() {
        // Fields not named in this method keep their values, among them laserAnimations, the laser
        // frame sets, the health bar bitmaps, crGunSkeleton, formationBlastsData and the scales
        // bulletsGUIScale, vfxScaleGUI and shotGunBulletScale. Their loaders still treat them as
        // loaded afterwards.
        abilityInfoPanelSkeleton = null;
        priceButtonBitmap = null;
        priceButtonPressedBitmap = null;
        tutorialFingerSkeleton = null;
        levelSelectPalletteSkeleton = null;
        levelSelectSkeleton = null;
        confettiCircleOrangeFrames = null;
        confettiCircleRedFrames = null;
        confettiCircleYellowFrames = null;
        confettiSquareBlueFrames = null;
        confettiSquareGreenFrames = null;
        confettiSquarePinkFrames = null;
        confettiSquareOrangeFrames = null;
        confettiSquareRedFrames = null;
        confettiGroupFrames = null;
        confettiSparkleFrames = null;
        abilitiesSelectorSkeleton = null;
        plusBitmap = null;
        coinFrames = null;
        notificationSkeleton = null;
        skeletonHf = null;
        abilityPowerUpsSkeleton = null;
        // A new map replaces the old one, so every key cacheParticleEffect recorded reads as
        // unknown afterwards. A task still queued looks the map up when it runs, so it writes into
        // the new map.
        longBooleanMap = new DictionaryKeyValueConcurrent<Long, Boolean>();
        shootAnimsSkeleton = null;
        trailFrames = null;
        trailArmsFrames = null;
        sideMissionSkeleton = null;
        patternsSkeleton = null;
        // Reaches outside this class to drop the popular-image reference held by
        // IAPGUIButtonScrollable.
        IAPGUIButtonScrollable.popularImage = null;
        noAdsBitmap = null;
        framesLowerD = null;
        framesLowerId = null;
        framesLowerE = null;
        framesLowerH = null;
        framesLowerI = null;
        framesLowerF = null;
        framesLowerG = null;
        framesLowerJ = null;
        framesLowerK = null;
        playerSkeleton = null;
        skeletonLowerN = null;
        skeletonLowerO = null;
        skeletonLowerP = null;
        skeletonLowerQ = null;
        skeletonLowerS = null;
        skeletonLowerT = null;
        skeletonLowerU = null;
        skeletonLowerV = null;
        skeletonLowerW = null;
        skeletonLowerX = null;
        skeletonLowerY = null;
        skeletonLowerZ = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        skeletonF = null;
        skeletonG = null;
        redTickBitmap = null;
        skeletonH = null;
        waveSkeleton = null;
        helicopterSkeleton = null;
        skeletonJ = null;
        skeletonK = null;
        skeletonL = null;
        skeletonM = null;
        skeletonN = null;
        skeletonO = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        skeletonR = null;
        skeletonS = null;
        skeletonT = null;
        skeletonU = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        skeletonX = null;
        skeletonY = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        skeletonLowerCa = null;
        powerUpSkeleton = null;
        skeletonLowerFa = null;
        skeletonLowerGa = null;
        skeletonLowerHa = null;
        jumBossWaveSkeleton = null;
        skeletonLowerIa = null;
        skeletonLowerKa = null;
        skeletonLowerLa = null;
        skeletonLowerMa = null;
        skeletonLowerNa = null;
        skeletonLowerOa = null;
        motherBotSkeleton = null;
        skeletonLowerQa = null;
        skeletonLowerRa = null;
        skeletonLowerSa = null;
        switchSkeleton = null;
        bitmapLowerUa = null;
        bitmapLowerVa = null;
        bitmapLowerWa = null;
        bitmapLowerXa = null;
        bitmapLowerYa = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunDroneAltSkeleton = null;
        skeletonDa = null;
        skeletonEa = null;
        skeletonFa = null;
        skeletonGa = null;
        skeletonHa = null;
        skeletonIa = null;
        skeletonJa = null;
        skeletonKa = null;
        skeletonLa = null;
        skeletonMa = null;
        skeletonNa = null;
        skeletonOa = null;
        skeletonPa = null;
        skeletonQa = null;
        skeletonRa = null;
        skeletonSa = null;
        skeletonTa = null;
        skeletonUa = null;
        framesLowerF = null;
        framesLowerG = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        skeletonExtraA = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        // Nulled here but assigned a new empty dictionary further down.
        configValues = null;
        // Scales go to 0 rather than to a default. Any loader run after this and before loadScales
        // builds its skeleton at 0; for example, loadTank1 would pass 0 for tank1Scale.
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlane = 0.0F;
        smasherPlane = 0.0F;
        policeJeepScale = 0.0F;
        truckScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        waveCompleteScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAI = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDrone = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        bitmapLowerZc = null;
        bitmapAc = null;
        bitmapBc = null;
        bitmapCc = null;
        bitmapDc = null;
        bitmapEc = null;
        bitmapFc = null;
        bitmapGc = null;
        bitmapHc = null;
        bitmapIc = null;
        bitmapLc = null;
        levelSelectRootSkeleton = null;
        bitmapNc = null;
        whiteFont = null;
        usdPriceBitmap = null;
        rcPriceBitmap = null;
        pcPriceBitmap = null;
        timePriceBitmap = null;
        bitmapTc = null;
        bitmapUc = null;
        bitmapVc = null;
        bitmapWc = null;
        bitmapXc = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        levelSelectScale = 1.0F;
        framesLowerD = null;
        framesLowerE = null;
        playerSkeleton = null;
        skeletonLowerN = null;
        skeletonLowerO = null;
        skeletonLowerP = null;
        skeletonLowerQ = null;
        skeletonLowerS = null;
        skeletonLowerT = null;
        skeletonLowerU = null;
        skeletonLowerV = null;
        skeletonLowerW = null;
        skeletonLowerX = null;
        skeletonLowerY = null;
        skeletonLowerZ = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        skeletonF = null;
        skeletonG = null;
        skeletonH = null;
        helicopterSkeleton = null;
        skeletonJ = null;
        skeletonK = null;
        skeletonL = null;
        skeletonM = null;
        skeletonN = null;
        skeletonO = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        skeletonR = null;
        skeletonS = null;
        skeletonT = null;
        skeletonU = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        skeletonY = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        skeletonLowerFa = null;
        skeletonLowerGa = null;
        skeletonLowerHa = null;
        jumBossWaveSkeleton = null;
        skeletonLowerIa = null;
        skeletonLowerKa = null;
        skeletonLowerLa = null;
        skeletonLowerMa = null;
        skeletonLowerNa = null;
        skeletonLowerOa = null;
        motherBotSkeleton = null;
        skeletonLowerQa = null;
        skeletonLowerRa = null;
        skeletonLowerSa = null;
        switchSkeleton = null;
        bitmapLowerUa = null;
        bitmapLowerVa = null;
        bitmapLowerWa = null;
        bitmapLowerXa = null;
        bitmapLowerYa = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunDroneAltSkeleton = null;
        skeletonDa = null;
        skeletonEa = null;
        skeletonFa = null;
        skeletonGa = null;
        skeletonHa = null;
        skeletonIa = null;
        skeletonJa = null;
        skeletonKa = null;
        skeletonLa = null;
        skeletonMa = null;
        skeletonNa = null;
        skeletonOa = null;
        skeletonPa = null;
        skeletonQa = null;
        skeletonRa = null;
        skeletonSa = null;
        skeletonTa = null;
        skeletonUa = null;
        framesLowerF = null;
        framesLowerG = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        skeletonExtraA = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        configValues = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlane = 0.0F;
        smasherPlane = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAI = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDrone = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        bitmapLowerZc = null;
        bitmapAc = null;
        bitmapBc = null;
        bitmapCc = null;
        bitmapDc = null;
        bitmapEc = null;
        bitmapFc = null;
        bitmapGc = null;
        bitmapHc = null;
        bitmapIc = null;
        bitmapLc = null;
        levelSelectRootSkeleton = null;
        bitmapNc = null;
        whiteFont = null;
        usdPriceBitmap = null;
        rcPriceBitmap = null;
        pcPriceBitmap = null;
        timePriceBitmap = null;
        bitmapTc = null;
        bitmapUc = null;
        bitmapVc = null;
        bitmapWc = null;
        bitmapXc = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        levelSelectScale = 1.0F;
        framesLowerD = null;
        framesLowerE = null;
        playerSkeleton = null;
        skeletonLowerN = null;
        skeletonLowerO = null;
        skeletonLowerP = null;
        skeletonLowerQ = null;
        skeletonLowerS = null;
        skeletonLowerT = null;
        skeletonLowerU = null;
        skeletonLowerV = null;
        skeletonLowerW = null;
        skeletonLowerX = null;
        skeletonLowerY = null;
        skeletonLowerZ = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        skeletonF = null;
        skeletonG = null;
        skeletonH = null;
        helicopterSkeleton = null;
        skeletonJ = null;
        skeletonK = null;
        skeletonL = null;
        skeletonM = null;
        skeletonN = null;
        skeletonO = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        skeletonR = null;
        skeletonS = null;
        skeletonT = null;
        skeletonU = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        skeletonY = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        skeletonLowerFa = null;
        skeletonLowerGa = null;
        skeletonLowerHa = null;
        jumBossWaveSkeleton = null;
        skeletonLowerIa = null;
        skeletonLowerKa = null;
        skeletonLowerLa = null;
        skeletonLowerMa = null;
        skeletonLowerNa = null;
        skeletonLowerOa = null;
        motherBotSkeleton = null;
        skeletonLowerQa = null;
        skeletonLowerRa = null;
        skeletonLowerSa = null;
        switchSkeleton = null;
        bitmapLowerUa = null;
        bitmapLowerVa = null;
        bitmapLowerWa = null;
        bitmapLowerXa = null;
        bitmapLowerYa = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunDroneAltSkeleton = null;
        skeletonDa = null;
        skeletonEa = null;
        skeletonFa = null;
        skeletonGa = null;
        skeletonHa = null;
        skeletonIa = null;
        skeletonJa = null;
        skeletonKa = null;
        skeletonLa = null;
        skeletonMa = null;
        skeletonNa = null;
        skeletonOa = null;
        skeletonPa = null;
        skeletonQa = null;
        skeletonRa = null;
        skeletonSa = null;
        skeletonTa = null;
        skeletonUa = null;
        framesLowerF = null;
        framesLowerG = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        skeletonExtraA = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        configValues = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlane = 0.0F;
        smasherPlane = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAI = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDrone = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        bitmapLowerZc = null;
        bitmapAc = null;
        bitmapBc = null;
        bitmapCc = null;
        bitmapDc = null;
        bitmapEc = null;
        bitmapFc = null;
        bitmapGc = null;
        bitmapHc = null;
        bitmapIc = null;
        bitmapLc = null;
        levelSelectRootSkeleton = null;
        bitmapNc = null;
        whiteFont = null;
        usdPriceBitmap = null;
        rcPriceBitmap = null;
        pcPriceBitmap = null;
        timePriceBitmap = null;
        bitmapTc = null;
        bitmapUc = null;
        bitmapVc = null;
        // This is the only method call in the reset; everything else here is a plain assignment.
        BloodSplatter.disposeBitmaps();
        bitmapWc = null;
        bitmapXc = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        levelSelectScale = 1.0F;
        framesLowerD = null;
        framesLowerE = null;
        playerSkeleton = null;
        skeletonLowerN = null;
        skeletonLowerO = null;
        skeletonLowerP = null;
        skeletonLowerS = null;
        skeletonLowerT = null;
        skeletonLowerQ = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        skeletonF = null;
        skeletonG = null;
        skeletonH = null;
        helicopterSkeleton = null;
        skeletonJ = null;
        skeletonK = null;
        skeletonL = null;
        skeletonM = null;
        skeletonN = null;
        skeletonO = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        skeletonR = null;
        skeletonS = null;
        skeletonT = null;
        skeletonU = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        skeletonY = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        skeletonLowerFa = null;
        skeletonLowerGa = null;
        skeletonLowerHa = null;
        jumBossWaveSkeleton = null;
        skeletonLowerIa = null;
        skeletonLowerKa = null;
        skeletonLowerLa = null;
        skeletonLowerMa = null;
        skeletonLowerNa = null;
        skeletonLowerOa = null;
        motherBotSkeleton = null;
        skeletonLowerQa = null;
        skeletonLowerRa = null;
        skeletonLowerSa = null;
        switchSkeleton = null;
        bitmapLowerUa = null;
        bitmapLowerVa = null;
        bitmapLowerWa = null;
        bitmapLowerXa = null;
        bitmapLowerYa = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunDroneAltSkeleton = null;
        skeletonDa = null;
        skeletonEa = null;
        skeletonFa = null;
        skeletonGa = null;
        skeletonHa = null;
        skeletonIa = null;
        skeletonJa = null;
        skeletonKa = null;
        shotGunBulletSkeleton = null;
        skeletonLa = null;
        skeletonMa = null;
        skeletonNa = null;
        skeletonOa = null;
        skeletonPa = null;
        skeletonQa = null;
        skeletonRa = null;
        skeletonSa = null;
        skeletonTa = null;
        skeletonUa = null;
        framesLowerF = null;
        framesLowerG = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        skeletonExtraA = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        // This last assignment is the one callers see. configValues ends as an empty dictionary,
        // so a lookup with a default returns the default until loadScales runs; for example,
        // loadNotification would then read "1".
        configValues = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlane = 0.0F;
        smasherPlane = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        waveCompleteScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAI = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDrone = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        bitmapLowerZc = null;
        bitmapAc = null;
        bitmapBc = null;
        bitmapCc = null;
        bitmapDc = null;
        bitmapEc = null;
        bitmapFc = null;
        bitmapGc = null;
        bitmapHc = null;
        bitmapIc = null;
        bitmapLc = null;
        levelSelectRootSkeleton = null;
        bitmapNc = null;
        whiteFont = null;
        usdPriceBitmap = null;
        rcPriceBitmap = null;
        pcPriceBitmap = null;
        timePriceBitmap = null;
        bitmapTc = null;
        bitmapUc = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        bitmapVc = null;
        bitmapWc = null;
        bitmapXc = null;
        pauseScreenSkeleton = null;
    }

    public static void loadTrails() {
        try {
            // No null guard, so every call loads both frame sets again and replaces the fields,
            // and loadDroneAssets calls this each time it runs. If the arms set throws, the trail
            // set is not attempted and keeps its old value.
            trailArmsFrames=SpriteFrame.loadFrames("Images/GameObjects/Trail/arms");
            trailFrames=SpriteFrame.loadFrames("Images/GameObjects/Trail/trail");

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static G3dModelLoader getLoader() {
        return loader;
    }

    public static void loadTutorialFinger() {
        if (tutorialFingerSkeleton == null) {
            // Loaded at a fixed 0.2 rather than at a scale from the config.
            tutorialFingerSkeleton = new SkeletonResources("Images/GUI/tutorialFinger", 0.2f);
        }
    }

    public static ParticleEffect getSecondaryCache() {
        return secondaryCache;
    }

    public static void loadTutorialPanel() {
        // Uses tutorialPanelScale from the config. clearStaticReferences sets it to 0, so call
        // loadScales again before rebuilding after a reset.
        if (tutorialPanelSkeleton == null) {
            tutorialPanelSkeleton = new SkeletonResources("Images/GUI/Tutorial/Panel/", tutorialPanelScale);
        }
    }

    public static void deallocate() {
        Deallocator.deallocate(BitmapCacher.class, null, true);
    }

    /**
     * Returns the raw type, so the compiler does not check the key and value types that callers
     * put in.
     */
    public static DictionaryKeyValueConcurrent getLongBooleanMap() {
        return longBooleanMap;
    }

    public static void loadTutorialScene() {
        if (tutorialSceneSkeleton == null) {
            // Uses tutorialSceneScale, which loadScales reads from the tutorialSceneScale key.
            tutorialSceneSkeleton = new SkeletonResources("Images/GUI/Tutorial/Scene/", tutorialSceneScale);
        }
    }

    public static void loadAbilitiesView() {
        // All four assets load under the selector skeleton's guard. Their scales come straight
        // from configValues with string defaults; Float.parseFloat accepts a trailing f, so the
        // defaults 1f and 0.9f parse to 1.0 and 0.9. configValues must not be null, and it is null
        // after disposeAll.
        if (abilitiesSelectorSkeleton == null) {
            abilitiesSelectorSkeleton = new SkeletonResources("Images/GUI/abilitiesView/abilitiesSelector_skeleton", Float.parseFloat(configValues.get("abilityButtonScale", "1f")));
            priceButtonBitmap = new Bitmap("Images/GUI/TabbedView/packed/priceButton.png");
            priceButtonPressedBitmap = new Bitmap("Images/GUI/TabbedView/packed/priceButton_pressed.png");

            abilityInfoPanelSkeleton = new SkeletonResources("Images/GUI/abilitiesView/infoPanel", Float.parseFloat(configValues.get("infoPanelScale", "0.9f")));
        }

    }

    public static void loadWarningScreen() {
        if (warningScreenSkeleton == null) {

            // Loaded at scale 1 and kept until disposeAll releases it; clearStaticReferences does
            // not touch it.
            warningScreenSkeleton = new SkeletonResources("Images/GUI/GamePlayView/warningScreen", 1);
        }
    }

    public static void loadAbilityPowerUps() {
        // Example: with no abilityScale key the default 0.2 applies, and with abilityScale mapped
        // to 0.3 the skeleton is built at 0.3. The scale only matters on the first build.
        if (abilityPowerUpsSkeleton == null) {
            abilityPowerUpsSkeleton = new SkeletonResources("Images/GameObjects/abilityPowerUps", Float.parseFloat(configValues.get("abilityScale", "0.2")));
        }
    }

    public static void loadHUDWaveInfo() {
        // Built at waveCompleteScale, which is 0 when the config lacks that key.
        if (waveSkeleton == null) {
            waveSkeleton = new SkeletonResources("Images/GUI/GamePlayView/HUD/wave/", waveCompleteScale);
        }
    }

    public static void loadAirstriker() {
        // Built at airStrikePlaneScale from the config; 0 if loadScales has not run since the last
        // reset.
        if (airstrikerSkeleton == null) {
            airstrikerSkeleton = new SkeletonResources("Images/GameObjects/airstriker", airStrikePlaneScale);
        }
    }

    public static void loadPriceIcons() {
        // No guard here, so each call fetches all four currency bitmaps from GUIData again.
        // clearPriceIcons only drops the references, while disposeAll also disposes them.
        usdPriceBitmap = GUIData.getCurrencyBitmap("USD");
        rcPriceBitmap = GUIData.getCurrencyBitmap("RC");
        pcPriceBitmap = GUIData.getCurrencyBitmap("PC");
        timePriceBitmap = GUIData.getCurrencyBitmap("time");
    }

    public static void loadBombSite() {
        // bombSiteScale is not reset by clearStaticReferences, so after a reset it keeps its last
        // configured value.
        if (bombSiteSkeleton == null) {
            bombSiteSkeleton = new SkeletonResources("Images/GameObjects/BombSite", bombSiteScale);
        }
    }

    public static void disposeBitmapsSdToFe() {
        // Only bitmapSd is checked, so the fifteen fields have to be loaded as a group. If
        // bitmapSd is set and any of the others is null, the dispose chain throws
        // NullPointerException and none of the fields are nulled.
        if (bitmapSd != null) {
            bitmapSd.dispose();
            bitmapTd.dispose();
            bitmapUd.dispose();
            bitmapVd.dispose();
            bitmapWd.dispose();
            bitmapXd.dispose();
            bitmapYd.dispose();
            bitmapZd.dispose();
            bitmapExtraD.dispose();
            bitmapLowerAe.dispose();
            bitmapLowerBe.dispose();
            bitmapLowerCe.dispose();
            bitmapLowerDe.dispose();
            bitmapLowerEe.dispose();
            bitmapLowerFe.dispose();
        }
        // Nulling runs whether or not anything was disposed, so a second call finds bitmapSd null
        // and skips the dispose calls.
        bitmapSd = null;
        bitmapTd = null;
        bitmapUd = null;
        bitmapVd = null;
        bitmapWd = null;
        bitmapXd = null;
        bitmapYd = null;
        bitmapZd = null;
        bitmapExtraD = null;
        bitmapLowerAe = null;
        bitmapLowerBe = null;
        bitmapLowerCe = null;
        bitmapLowerDe = null;
        bitmapLowerEe = null;
        bitmapLowerFe = null;
    }

    public static void loadChaserDrone() {
        if (chaserDroneSkeleton == null) {
            // Built at playerDrone, like the heavy and machine gun drones.
            chaserDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Chaser", playerDrone);
        }
    }

    public static void disposePlayerSkeleton() {
        // Disposes the skeleton and then nulls it, so the next player loader reads the current
        // skin again. Call this before switching skin or switching between the air and water
        // variants.
        if (playerSkeleton!=null)
        {
            playerSkeleton.dispose();
        }

        playerSkeleton=null;
    }

    public static void loadCoinSprites() {
        // A failed load leaves coinFrames null, so the next call tries again.
        if (coinFrames == null) {
            try {
                coinFrames = SpriteFrame.loadFrames("Images/GameObjects/coinSprites/coin");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void disposeBitmapsGeToTe() {

        // bitmapLowerGe guards the group. He through Qe are disposed without their own checks and
        // must be set whenever Ge is, while Re, Se and Te are checked one by one and may be
        // absent.
        if (bitmapLowerGe != null ) {
            bitmapLowerGe.dispose();
            bitmapLowerHe.dispose();
            bitmapLowerIe.dispose();
            bitmapLowerJe.dispose();
            bitmapLowerKe.dispose();
            bitmapLowerLe.dispose();
            bitmapLowerMe.dispose();
            bitmapLowerNe.dispose();
            bitmapLowerOe.dispose();
            bitmapLowerPe.dispose();
            bitmapLowerQe.dispose();

            if(bitmapLowerRe!=null)
                bitmapLowerRe.dispose();

            if(bitmapLowerSe!=null)
                bitmapLowerSe.dispose();

            if(bitmapLowerTe!=null)
                bitmapLowerTe.dispose();

        }
        bitmapLowerGe = null;
        bitmapLowerHe = null;
        bitmapLowerIe = null;
        bitmapLowerJe = null;
        bitmapLowerKe = null;
        bitmapLowerLe = null;
        bitmapLowerMe = null;
        bitmapLowerNe = null;
        bitmapLowerOe = null;
        bitmapLowerPe = null;
        bitmapLowerQe = null;
        bitmapLowerRe = null;
        bitmapLowerSe = null;
        bitmapLowerTe = null;

    }

    public static void loadConfetti() {
        // The package texture loads on every call, before any null check.
        Bitmap.loadTexture("Images/Confetti/package");

        try {

            // Each set has its own guard inside one try. An IOException skips every set after the
            // failing one; those stay null, and the next call loads only the sets that are still
            // null.
            if (confettiCircleOrangeFrames == null) {
                confettiCircleOrangeFrames = SpriteFrame.loadFrames("Images/Confetti/circle/orange/orange");
            }

            if (confettiCircleRedFrames == null) {
                confettiCircleRedFrames = SpriteFrame.loadFrames("Images/Confetti/circle/red/red");
            }

            if (confettiCircleYellowFrames == null) {
                confettiCircleYellowFrames = SpriteFrame.loadFrames("Images/Confetti/circle/yellow/yellow");
            }

            if (confettiSquareBlueFrames == null) {
                confettiSquareBlueFrames = SpriteFrame.loadFrames("Images/Confetti/square/blue/blue");
            }

            if (confettiSquareGreenFrames == null) {
                confettiSquareGreenFrames = SpriteFrame.loadFrames("Images/Confetti/square/green/green");
            }

            if (confettiSquarePinkFrames == null) {
                confettiSquarePinkFrames = SpriteFrame.loadFrames("Images/Confetti/square/pink/pink");
            }

            if (confettiSquareOrangeFrames == null) {
                confettiSquareOrangeFrames = SpriteFrame.loadFrames("Images/Confetti/square/orange/orange");
            }

            if (confettiSquareRedFrames == null) {
                confettiSquareRedFrames = SpriteFrame.loadFrames("Images/Confetti/square/red/red");
            }


            if (confettiGroupFrames == null) {
                confettiGroupFrames = SpriteFrame.loadFrames("Images/Confetti/group/group");
            }

            if (confettiSparkleFrames == null) {
                confettiSparkleFrames = SpriteFrame.loadFrames("Images/Confetti/sparkle/sparkle");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public static void clearPriceIcons() {
        // Drops the four references without disposing them; disposeAll is the path that releases
        // them.
        usdPriceBitmap = null;
        rcPriceBitmap = null;
        pcPriceBitmap = null;
        timePriceBitmap = null;
    }

    public static void loadDirection() {
        if (directionSkeleton == null) {
            // Built at directionScale. loadDirectionSkeleton reaches the same code.
            directionSkeleton = new SkeletonResources("Images/GameObjects/Direction/", directionScale);
        }
    }

    public static void loadArmyTruck() {
        if (armyTruckSkeleton == null) {
            // Built at armyTruckScale; if loadScales has not run since the last reset, this is 0.
            armyTruckSkeleton = new SkeletonResources("Images/GameObjects/enemies/armyTruck/", armyTruckScale);
        }
    }

    public static void loadHelicopter() {
        if (helicopterSkeleton == null) {
            // Built at helicopterScale from the config and kept until disposeAll or
            // clearStaticReferences drops it.
            helicopterSkeleton = new SkeletonResources("Images/GameObjects/enemies/helicopter/", helicopterScale);
        }
    }

    public static void loadMotherBot() {
        if (motherBotSkeleton == null) {
            // Built at motherbotScale, read by loadScales from the motherbotScale key.
            motherBotSkeleton = new SkeletonResources("Images/GameObjects/enemies/motherBot/", motherbotScale);
        }
    }

    public static void loadJumBossWave() {
        if (jumBossWaveSkeleton == null) {
            // Built at jumBossWaveScale from the config.
            jumBossWaveSkeleton = new SkeletonResources("Images/GameObjects/enemies/semiBosses/jumBoss/wave", jumBossWaveScale);
        }
    }

    public static void loadTank1() {
        // Example: with tank1Scale set to 0.4 by loadScales, the t1 skeleton is built at 0.4 and
        // kept. A later loadScales that changes tank1Scale has no effect on it until tank1Skeleton
        // is nulled.
        if (tank1Skeleton == null) {
            tank1Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t1/", tank1Scale);
        }

    }

    public static void loadTank3() {
        // Built at tank3Scale; the same rule as loadTank1 applies.
        if (tank3Skeleton == null) {
            tank3Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t3/", tank3Scale);
        }
    }

    public static void loadTank4() {
        // Built at tank4Scale; the same rule as loadTank1 applies.
        if (tank4Skeleton == null) {
            tank4Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t4/", tank4Scale);
        }
    }

    public static void loadSubmarine2() {
        // Built at submarine2Scale, read by loadScales from the submarine2Scale key.
        if (submarine2Skeleton == null) {
            submarine2Skeleton = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine2/", submarine2Scale);
        }

    }

    public static void loadSubmarine3() {
        // Built at submarine3Scale, read by loadScales from the submarine3Scale key.
        if (submarine3Skeleton == null) {
            submarine3Skeleton = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine3/", submarine3Scale);
        }
    }

    public static void loadFireVfx() {

        // Always built with the gameplay vfxScale, even when loadDroneAssets calls it alongside
        // the GUI-scaled vfx loaders.
        if (fireVfxSkeleton == null) {

            fireVfxSkeleton = new SkeletonResources("Images/GameObjects/FireVFX/", vfxScale);
        }

        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.clearPacking();

    }

    public static void loadSecondaryFont() {
        // Copies whatever Game.secondaryFont holds at call time. If that is still null,
        // secondaryFont stays null until this is called again.
        secondaryFont = Game.secondaryFont;
    }

    public static void loadBoosterConfig() {
        // Prepares gameplay art for boosters. Enemy bullets are rebuilt at the gameplay bullet
        // scale, and the two vfx skeletons load at vfxScale unless they are already built. The
        // drone bullet then loads unpacked, and the booster attributes are read again from the CSV
        // on every call.
        loadEnemyBullets(false);
        loadVfx(false);
        loadAdditiveVfx(false);

        Bitmap.setPacking(Bitmap.Packing.NONE);
        // Drones draw their bullets with it in gameplay (respawn and drone boosters), as in the GUI variant.
        droneBulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
        Bitmap.clearPacking();

        boosterConfig = new ConfigrationAttributes("Configs/GameObjects/Booster.csv");

    }

    public static void loadDroneAssets() {
        // The GUI counterpart of loadBoosterConfig: bullets and both vfx sets are asked for at GUI
        // scale, while fire vfx and direction use their gameplay scales. Only enemy bullets are
        // rebuilt on each call. Example: after loadBoosterConfig with vfxScale 0.5 and vfxScaleGUI
        // 0.8, the vfx skeleton stays at 0.5 here.
        loadTrails();
        loadNoAdsBitmap();

        loadEnemyBullets(true);
        loadVfx(true);
        loadAdditiveVfx(true);
        loadFireVfx();
        loadDirection();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        // droneBulletBitmap is assigned a new Bitmap here and in loadBoosterConfig on every call.
        droneBulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
        Bitmap.clearPacking();

    }

    public static boolean setLoadedFlag(boolean flag) {
        // Returns its argument; cacheModel's task uses it to raise the flag after the model is
        // cached.
        loadedFlag = flag;
        return flag;
    }

    public static void loadEnemyBullets(boolean gui) {

        // Example: with bulletsScale 0.3 and bulletsGUIScale 0.6, loadEnemyBullets(true) disposes
        // any existing skeleton and builds one at 0.6. A following loadEnemyBullets(false)
        // rebuilds it at 0.3.
        float bulletsScaleLocal = bulletsScale;
        if (gui) {
            bulletsScaleLocal = bulletsGUIScale;
        }

        // The skeleton is built with the scale chosen by the gui argument.
        if (enemyBulletsSkeleton != null) {
            enemyBulletsSkeleton.dispose();
        }
        enemyBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/enemyBullets", bulletsScaleLocal);
        // The trails package texture loads on every call, outside any guard.
        Bitmap.loadTexture("Images/trails/package");

    }

    public static void loadVfx(boolean gui) {

        // gui only picks the scale for a first build; once vfxSkeleton exists, later calls keep it
        // whatever gui is. Example: loadVfx(false) followed by loadVfx(true) leaves the skeleton
        // at vfxScale.
        float scale = vfxScale;
        if (gui) {
            scale = vfxScaleGUI;
        }

        if (vfxSkeleton == null) {
            vfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/", scale);
        }

        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.clearPacking();

    }

    public static ParticleEffect setSecondaryCache(ParticleEffect cache) {
        // Returns its argument; cacheParticleEffect's task uses it to publish a new effect.
        secondaryCache = cache;
        return cache;
    }

    public static void disposeAll() {
        // Releases cached assets and nulls their fields, mostly behind a null check each, so it
        // can run when only some assets were loaded. The boss, side, normal and large health bar
        // bitmaps, the laser frame sets and the bubble, magnet, shield and formation blast assets
        // are left untouched.
        if(abilityInfoPanelSkeleton!=null)
            abilityInfoPanelSkeleton.dispose();
        abilityInfoPanelSkeleton = null;

        if(priceButtonBitmap!=null)
            priceButtonBitmap.dispose();
        priceButtonBitmap = null;

        if(priceButtonPressedBitmap!=null)
            priceButtonPressedBitmap.dispose();
        priceButtonPressedBitmap = null;

        if(tutorialFingerSkeleton!=null)
            tutorialFingerSkeleton.dispose();
        tutorialFingerSkeleton = null;

        if(levelSelectSkeleton!=null)
            levelSelectSkeleton.dispose();
        levelSelectSkeleton = null;

        if(levelSelectPalletteSkeleton!=null)
            levelSelectPalletteSkeleton.dispose();
        levelSelectPalletteSkeleton = null;

        if(confettiCircleOrangeFrames!=null)
            SpriteFrame.disposeFrames(confettiCircleOrangeFrames);
        confettiCircleOrangeFrames = null;

        if(confettiCircleRedFrames!=null)
            SpriteFrame.disposeFrames(confettiCircleRedFrames);
        confettiCircleRedFrames = null;

        if(confettiCircleYellowFrames!=null)
            SpriteFrame.disposeFrames(confettiCircleYellowFrames);
        confettiCircleYellowFrames = null;

        if(confettiSquareBlueFrames!=null)
            SpriteFrame.disposeFrames(confettiSquareBlueFrames);
        confettiSquareBlueFrames = null;

        if(confettiSquareGreenFrames!=null)
            SpriteFrame.disposeFrames(confettiSquareGreenFrames);
        confettiSquareGreenFrames = null;

        if(confettiSquarePinkFrames!=null)
            SpriteFrame.disposeFrames(confettiSquarePinkFrames);
        confettiSquarePinkFrames = null;

        if(confettiSquareOrangeFrames!=null)
            SpriteFrame.disposeFrames(confettiSquareOrangeFrames);
        confettiSquareOrangeFrames = null;

        if(confettiSquareRedFrames!=null)
            SpriteFrame.disposeFrames(confettiSquareRedFrames);
        confettiSquareRedFrames = null;

        if(confettiGroupFrames!=null)
            SpriteFrame.disposeFrames(confettiGroupFrames);
        confettiGroupFrames = null;

        if(confettiSparkleFrames!=null)
            SpriteFrame.disposeFrames(confettiSparkleFrames);
        confettiSparkleFrames = null;

        if(abilitiesSelectorSkeleton!=null)
            abilitiesSelectorSkeleton.dispose();
        abilitiesSelectorSkeleton = null;

        if(plusBitmap!=null)
            plusBitmap.dispose();
        plusBitmap = null;

        if(coinFrames!=null)
            SpriteFrame.disposeFrames(coinFrames);
        coinFrames = null;

        if(notificationSkeleton!=null)
            notificationSkeleton.dispose();
        notificationSkeleton = null;

        if(skeletonHf!=null)
            skeletonHf.dispose();
        skeletonHf = null;

        // Clears Parachute's static image reference without disposing it.
        Parachute.image = null;

        // The two grouped helpers run here, each with its own rule about which fields must be set
        // together.
        disposeBitmapsGeToTe();
        disposeBitmapsSdToFe();

        if(abilityPowerUpsSkeleton!=null)
            abilityPowerUpsSkeleton.dispose();
        abilityPowerUpsSkeleton = null;


        if(patternsSkeleton!=null)
            patternsSkeleton.dispose();
        patternsSkeleton = null;

        if(shootAnimsSkeleton!=null)
            shootAnimsSkeleton.dispose();
        shootAnimsSkeleton = null;

        if(bitmapLowerKf!=null)
        {
            bitmapLowerKf.dispose();
            bitmapLowerKf=null;
        }

        if(bitmapLowerJf!=null)
        {
            bitmapLowerJf.dispose();
            bitmapLowerJf=null;
        }

        if(bitmapLowerJf!=null)
        {
            bitmapLowerJf.dispose();
            bitmapLowerJf=null;
        }

        if(bitmapLowerLf!=null)
        {
            bitmapLowerLf.dispose();
            bitmapLowerLf=null;
        }

        if(bitmapLowerPf!=null)
        {
            bitmapLowerPf.dispose();
            bitmapLowerPf=null;
        }

        if(bitmapLowerNf!=null)
        {
            bitmapLowerNf.dispose();
            bitmapLowerNf=null;
        }

        if(bitmapLowerOf!=null)
        {
            bitmapLowerOf.dispose();
            bitmapLowerOf=null;
        }

        if(bitmapLowerSf!=null)
        {
            bitmapLowerSf.dispose();
            bitmapLowerSf=null;
        }

        if(bitmapLowerQf!=null)
        {
            bitmapLowerQf.dispose();
            bitmapLowerQf=null;
        }

        if(bitmapLowerRf!=null)
        {
            bitmapLowerRf.dispose();
            bitmapLowerRf=null;
        }

        if(bitmapLowerMf!=null)
        {
            bitmapLowerMf.dispose();
            bitmapLowerMf=null;
        }

        if(framesLowerD!=null)
            SpriteFrame.disposeFrames(framesLowerD);
        framesLowerD = null;

        if(skeletonLowerEf!=null)
            skeletonLowerEf.dispose();
        skeletonLowerEf = null;

        if(framesLowerId!=null)
            SpriteFrame.disposeFrames(framesLowerId);
        framesLowerId = null;

        if(framesLowerE!=null)
            SpriteFrame.disposeFrames(framesLowerE);
        framesLowerE = null;

        if(framesLowerF!=null)
            SpriteFrame.disposeFrames(framesLowerF);
        framesLowerF = null;

        if(framesLowerG!=null)
            SpriteFrame.disposeFrames(framesLowerG);
        framesLowerG = null;

        if(trailFrames!=null)
            Disposal.disposeFrames(trailFrames);
        trailFrames = null;

        if(trailArmsFrames!=null)
            Disposal.disposeFrames(trailArmsFrames);
        trailArmsFrames = null;

        if(framesLowerH!=null)
            SpriteFrame.disposeFrames(framesLowerH);
        framesLowerH = null;

        if(framesLowerI!=null)
            SpriteFrame.disposeFrames(framesLowerI);
        framesLowerI = null;

        if(framesLowerJ!=null)
            SpriteFrame.disposeFrames(framesLowerJ);
        framesLowerJ = null;

        if(framesLowerK!=null)
            SpriteFrame.disposeFrames(framesLowerK);
        framesLowerK = null;

        // Has the same effect as disposePlayerSkeleton, so the next player loader reads the
        // current skin again.
        if(playerSkeleton!=null)
            playerSkeleton.dispose();
        playerSkeleton = null;

        if(skeletonLowerM!=null)
            skeletonLowerM.dispose();
        skeletonLowerM = null;

        if(skeletonLowerN!=null)
            skeletonLowerN.dispose();
        skeletonLowerN = null;

        if(skeletonLowerO!=null)
            skeletonLowerO.dispose();
        skeletonLowerO = null;

        if(skeletonLowerP!=null)
            skeletonLowerP.dispose();
        skeletonLowerP = null;

        if(skeletonLowerQ!=null)
            skeletonLowerQ.dispose();
        skeletonLowerQ = null;

        if(shakeSkeleton!=null)
            shakeSkeleton.dispose();
        shakeSkeleton = null;

        if(waveSkeleton!=null)
            waveSkeleton.dispose();
        waveSkeleton = null;

        if(skeletonLowerS!=null)
            skeletonLowerS.dispose();
        skeletonLowerS = null;

        if(skeletonLowerT!=null)
            skeletonLowerT.dispose();
        skeletonLowerT = null;

        if(skeletonLowerU!=null)
            skeletonLowerU.dispose();
        skeletonLowerU = null;

        if(skeletonLowerV!=null)
            skeletonLowerV.dispose();
        skeletonLowerV = null;

        if(skeletonLowerW!=null)
            skeletonLowerW.dispose();
        skeletonLowerW = null;

        if(skeletonLowerX!=null)
            skeletonLowerX.dispose();
        skeletonLowerX = null;

        if(skeletonLowerY!=null)
            skeletonLowerY.dispose();
        skeletonLowerY = null;

        if(skeletonLowerZ!=null)
            skeletonLowerZ.dispose();
        skeletonLowerZ = null;

        if(tank1Skeleton!=null)
            tank1Skeleton.dispose();
        tank1Skeleton = null;

        if(tank2Skeleton!=null)
            tank2Skeleton.dispose();
        tank2Skeleton = null;

        if(tank3Skeleton!=null)
            tank3Skeleton.dispose();
        tank3Skeleton = null;

        if(tank4Skeleton!=null)
            tank4Skeleton.dispose();
        tank4Skeleton = null;

        if(tank5Skeleton!=null)
            tank5Skeleton.dispose();
        tank5Skeleton = null;

        if(skeletonF!=null)
            skeletonF.dispose();
        skeletonF = null;

        if(skeletonG!=null)
            skeletonG.dispose();
        skeletonG = null;

        if(skeletonH!=null)
            skeletonH.dispose();
        skeletonH = null;

        if(helicopterSkeleton!=null)
            helicopterSkeleton.dispose();
        helicopterSkeleton = null;

        if(skeletonJ!=null)
            skeletonJ.dispose();
        skeletonJ = null;

        if(skeletonK!=null)
            skeletonK.dispose();
        skeletonK = null;

        if(skeletonL!=null)
            skeletonL.dispose();
        skeletonL = null;

        if(skeletonM!=null)
            skeletonM.dispose();
        skeletonM = null;

        if(skeletonN!=null)
            skeletonN.dispose();
        skeletonN = null;

        if(skeletonO!=null)
            skeletonO.dispose();
        skeletonO = null;

        if(submarine2Skeleton!=null)
            submarine2Skeleton.dispose();
        submarine2Skeleton = null;

        if(submarine3Skeleton!=null)
            submarine3Skeleton.dispose();
        submarine3Skeleton = null;

        if(skeletonR!=null)
            skeletonR.dispose();
        skeletonR = null;

        if(skeletonS!=null)
            skeletonS.dispose();
        skeletonS = null;

        if(skeletonT!=null)
            skeletonT.dispose();
        skeletonT = null;

        if(skeletonU!=null)
            skeletonU.dispose();
        skeletonU = null;

        if(machineGunSkeleton!=null)
            machineGunSkeleton.dispose();
        machineGunSkeleton = null;

        if(enemyBulletsSkeleton!=null)
            enemyBulletsSkeleton.dispose();
        enemyBulletsSkeleton = null;

        if(skeletonX!=null)
            skeletonX.dispose();
        skeletonX = null;

        if(skeletonY!=null)
            skeletonY.dispose();
        skeletonY = null;

        if(fireVfxSkeleton!=null)
            fireVfxSkeleton.dispose();
        fireVfxSkeleton = null;

        if(additiveVfxSkeleton!=null)
            additiveVfxSkeleton.dispose();
        additiveVfxSkeleton = null;

        if(vfxSkeleton!=null)
            vfxSkeleton.dispose();
        vfxSkeleton = null;

        if(skeletonLowerCa!=null)
            skeletonLowerCa.dispose();
        skeletonLowerCa = null;

        if(sideMissionSkeleton!=null)
            sideMissionSkeleton.dispose();
        sideMissionSkeleton = null;

        if(warningScreenSkeleton!=null)
            warningScreenSkeleton.dispose();
        warningScreenSkeleton = null;

        if(redScreenSkeleton!=null)
            redScreenSkeleton.dispose();
        redScreenSkeleton = null;

        if(powerUpSkeleton!=null)
            powerUpSkeleton.dispose();
        powerUpSkeleton = null;

        if(skeletonLowerFa!=null)
            skeletonLowerFa.dispose();
        skeletonLowerFa = null;

        if(skeletonLowerGa!=null)
            skeletonLowerGa.dispose();
        skeletonLowerGa = null;

        if(skeletonLowerHa!=null)
            skeletonLowerHa.dispose();
        skeletonLowerHa = null;

        if(jumBossWaveSkeleton!=null)
            jumBossWaveSkeleton.dispose();
        jumBossWaveSkeleton = null;

        if(skeletonLowerIa!=null)
            skeletonLowerIa.dispose();
        skeletonLowerIa = null;

        if(skeletonXa!=null)
            skeletonXa.dispose();
        skeletonXa = null;

        if(skeletonLowerKa!=null)
            skeletonLowerKa.dispose();
        skeletonLowerKa = null;

        if(skeletonLowerLa!=null)
            skeletonLowerLa.dispose();
        skeletonLowerLa = null;

        if(skeletonLowerMa!=null)
            skeletonLowerMa.dispose();
        skeletonLowerMa = null;

        if(skeletonLowerNa!=null)
            skeletonLowerNa.dispose();
        skeletonLowerNa = null;

        if(skeletonLowerOa!=null)
            skeletonLowerOa.dispose();
        skeletonLowerOa = null;

        if(motherBotSkeleton!=null)
            motherBotSkeleton.dispose();
        motherBotSkeleton = null;

        if(skeletonLowerQa!=null)
            skeletonLowerQa.dispose();
        skeletonLowerQa = null;

        if(skeletonLowerRa!=null)
            skeletonLowerRa.dispose();
        skeletonLowerRa = null;

        if(skeletonLowerSa!=null)
            skeletonLowerSa.dispose();
        skeletonLowerSa = null;

        if(switchSkeleton!=null)
            switchSkeleton.dispose();
        switchSkeleton = null;

        if(bitmapLowerUa!=null)
            bitmapLowerUa.dispose();
        bitmapLowerUa = null;

        if(bitmapLowerVa!=null)
            bitmapLowerVa.dispose();
        bitmapLowerVa = null;

        if(bitmapLowerWa!=null)
            bitmapLowerWa.dispose();
        bitmapLowerWa = null;

        if(bitmapLowerXa!=null)
            bitmapLowerXa.dispose();
        bitmapLowerXa = null;

        if(bitmapLowerYa!=null)
            bitmapLowerYa.dispose();
        bitmapLowerYa = null;

        if(heavyDroneSkeleton!=null)
            heavyDroneSkeleton.dispose();
        heavyDroneSkeleton = null;

        if(chaserDroneSkeleton!=null)
            chaserDroneSkeleton.dispose();
        chaserDroneSkeleton = null;

        if(machineGunDroneSkeleton!=null)
            machineGunDroneSkeleton.dispose();
        machineGunDroneSkeleton = null;

        if(machineGunDroneAltSkeleton!=null)
            machineGunDroneAltSkeleton.dispose();
        machineGunDroneAltSkeleton = null;

        if(skeletonDa!=null)
            skeletonDa.dispose();
        skeletonDa = null;

        if(skeletonEa!=null)
            skeletonEa.dispose();
        skeletonEa = null;

        if(skeletonFa!=null)
            skeletonFa.dispose();
        skeletonFa = null;

        if(skeletonGa!=null)
            skeletonGa.dispose();
        skeletonGa = null;

        if(skeletonHa!=null)
            skeletonHa.dispose();
        skeletonHa = null;

        if(skeletonIa!=null)
            skeletonIa.dispose();
        skeletonIa = null;

        if(skeletonJa!=null)
            skeletonJa.dispose();
        skeletonJa = null;

        if(skeletonKa!=null)
            skeletonKa.dispose();
        skeletonKa = null;

        if(skeletonLa!=null)
            skeletonLa.dispose();
        skeletonLa = null;

        if(skeletonMa!=null)
            skeletonMa.dispose();
        skeletonMa = null;

        if(skeletonNa!=null)
            skeletonNa.dispose();
        skeletonNa = null;

        if(skeletonOa!=null)
            skeletonOa.dispose();
        skeletonOa = null;

        if(skeletonPa!=null)
            skeletonPa.dispose();
        skeletonPa = null;

        if(skeletonQa!=null)
            skeletonQa.dispose();
        skeletonQa = null;

        if(skeletonRa!=null)
            skeletonRa.dispose();
        skeletonRa = null;

        if(skeletonSa!=null)
            skeletonSa.dispose();
        skeletonSa = null;

        if(skeletonTa!=null)
            skeletonTa.dispose();
        skeletonTa = null;

        if(skeletonUa!=null)
            skeletonUa.dispose();
        skeletonUa = null;

        if(bombSiteSkeleton!=null)
            bombSiteSkeleton.dispose();
        bombSiteSkeleton = null;

        if(quickShopSkeleton!=null)
            quickShopSkeleton.dispose();
        quickShopSkeleton = null;

        if(parachuteSkeleton!=null)
            parachuteSkeleton.dispose();
        parachuteSkeleton = null;

        if(airstrikerSkeleton!=null)
            airstrikerSkeleton.dispose();
        airstrikerSkeleton = null;

        if(skeletonExtraA!=null)
            skeletonExtraA.dispose();
        skeletonExtraA = null;

        if(tutorialPanelSkeleton!=null)
            tutorialPanelSkeleton.dispose();
        tutorialPanelSkeleton = null;

        if(tutorialSceneSkeleton!=null)
            tutorialSceneSkeleton.dispose();
        tutorialSceneSkeleton = null;

        // Set to null rather than emptied. Unlike after clearStaticReferences, any get on it now
        // throws until loadScales assigns a new map, which breaks loadNotification,
        // loadAbilitiesView and loadAbilityPowerUps if they run first.
        configValues = null;

        if(armyTruckSkeleton!=null)
            armyTruckSkeleton.dispose();
        armyTruckSkeleton = null;

        if(directionSkeleton!=null)
            directionSkeleton.dispose();
        directionSkeleton = null;

        if(bitmapLowerZc!=null)
            bitmapLowerZc.dispose();
        bitmapLowerZc = null;

        if(bitmapAc!=null)
            bitmapAc.dispose();
        bitmapAc = null;

        if(bitmapBc!=null)
            bitmapBc.dispose();
        bitmapBc = null;

        if(bitmapCc!=null)
            bitmapCc.dispose();
        bitmapCc = null;

        if(bitmapDc!=null)
            bitmapDc.dispose();
        bitmapDc = null;

        if(bitmapEc!=null)
            bitmapEc.dispose();
        bitmapEc = null;

        if(bitmapGc!=null)
            bitmapGc.dispose();
        bitmapGc = null;

        if(bitmapHc!=null)
            bitmapHc.dispose();
        bitmapHc = null;

        if(bitmapIc!=null)
            bitmapIc.dispose();
        bitmapIc = null;

        if(bitmapLc!=null)
            bitmapLc.dispose();
        bitmapLc = null;

        if(levelSelectRootSkeleton!=null)
            levelSelectRootSkeleton.dispose();
        levelSelectRootSkeleton = null;

        if(bitmapNc!=null)
            bitmapNc.dispose();
        bitmapNc = null;

        // With the field null again, loadFont builds a new font on its next call.
        if(whiteFont!=null)
            whiteFont.dispose();
        whiteFont = null;

        if(shakeSkeleton!=null)
            shakeSkeleton.dispose();
        shakeSkeleton = null;

        if(skeletonKe!=null)
            skeletonKe.dispose();
        skeletonKe = null;

        if(skeletonLe!=null)
            skeletonLe.dispose();
        skeletonLe = null;

        if(skeletonMe!=null)
            skeletonMe.dispose();
        skeletonMe = null;

        if(skeletonNe!=null)
            skeletonNe.dispose();
        skeletonNe = null;

        if(skeletonOe!=null)
            skeletonOe.dispose();
        skeletonOe = null;

        if(skeletonPe!=null)
            skeletonPe.dispose();
        skeletonPe = null;

        if(skeletonQe!=null)
            skeletonQe.dispose();
        skeletonQe = null;

        if(skeletonRe!=null)
            skeletonRe.dispose();
        skeletonRe = null;

        if(skeletonSe!=null)
            skeletonSe.dispose();
        skeletonSe = null;

        if(skeletonTe!=null)
            skeletonTe.dispose();
        skeletonTe = null;

        if(skeletonUe!=null)
            skeletonUe.dispose();
        skeletonUe = null;

        if(skeletonVe!=null)
            skeletonVe.dispose();
        skeletonVe = null;

        if(skeletonWe!=null)
            skeletonWe.dispose();
        skeletonWe = null;

        if(skeletonXe!=null)
            skeletonXe.dispose();
        skeletonXe = null;

        if(skeletonYe!=null)
            skeletonYe.dispose();
        skeletonYe = null;

        if(skeletonZe!=null)
            skeletonZe.dispose();
        skeletonZe = null;

        if(skeletonExtraE!=null)
            skeletonExtraE.dispose();
        skeletonExtraE = null;

        if(skeletonLowerAf!=null)
            skeletonLowerAf.dispose();
        skeletonLowerAf = null;

        if(skeletonLowerBf!=null)
            skeletonLowerBf.dispose();
        skeletonLowerBf = null;

        if(skeletonLowerCf!=null)
            skeletonLowerCf.dispose();
        skeletonLowerCf = null;

        if(shotGunBulletSkeleton!=null)
            shotGunBulletSkeleton.dispose();
        shotGunBulletSkeleton = null;

        if(usdPriceBitmap!=null)
            usdPriceBitmap.dispose();
        usdPriceBitmap = null;

        if(rcPriceBitmap!=null)
            rcPriceBitmap.dispose();
        rcPriceBitmap = null;

        if(pcPriceBitmap!=null)
            pcPriceBitmap.dispose();
        pcPriceBitmap = null;

        if(timePriceBitmap!=null)
            timePriceBitmap.dispose();
        timePriceBitmap = null;

        if(bitmapTc!=null)
            bitmapTc.dispose();
        bitmapTc = null;

        if(bitmapUc!=null)
            bitmapUc.dispose();
        bitmapUc = null;

        if(bitmapVc!=null)
            bitmapVc.dispose();
        bitmapVc = null;

        if(bitmapWc!=null)
            bitmapWc.dispose();
        bitmapWc = null;

        if(bitmapXc!=null)
            bitmapXc.dispose();
        bitmapXc = null;

        if(pauseScreenSkeleton!=null)
            pauseScreenSkeleton.dispose();
        pauseScreenSkeleton = null;

        if(submitBitmap!=null)
            submitBitmap.dispose();
        submitBitmap = null;

        if(submitPressedBitmap!=null)
            submitPressedBitmap.dispose();
        submitPressedBitmap = null;

        if(rateUsBaseBitmap!=null)
            rateUsBaseBitmap.dispose();
        rateUsBaseBitmap = null;

        if(reviewFullBitmap!=null)
            reviewFullBitmap.dispose();
        reviewFullBitmap = null;

        if(reviewEmptyBitmap!=null)
            reviewEmptyBitmap.dispose();
        reviewEmptyBitmap = null;

        if(levelClearSkeleton!=null)
            levelClearSkeleton.dispose();
        levelClearSkeleton = null;

        if(victoryDefeatedSkeleton!=null)
            victoryDefeatedSkeleton.dispose();
        victoryDefeatedSkeleton = null;

        if(bitmapLowerDd!=null)
            bitmapLowerDd.dispose();
        bitmapLowerDd = null;

        if(bitmapLowerEd!=null)
            bitmapLowerEd.dispose();
        bitmapLowerEd = null;

        if(bitmapLowerFd!=null)
            bitmapLowerFd.dispose();
        bitmapLowerFd = null;

        if(bitmapLowerGd!=null)
            bitmapLowerGd.dispose();
        bitmapLowerGd = null;

        if(bitmapLowerHd!=null)
            bitmapLowerHd.dispose();
        bitmapLowerHd = null;

        if(redTickBitmap!=null)
            redTickBitmap.dispose();
        redTickBitmap = null;

        if(crGunSkeleton!=null)
            crGunSkeleton.dispose();
        crGunSkeleton = null;

        if(bitmapLowerLd!=null)
            bitmapLowerLd.dispose();
        bitmapLowerLd = null;

        if(bitmapLowerMd!=null)
            bitmapLowerMd.dispose();
        bitmapLowerMd = null;

        if(bitmapLowerNd!=null)
            bitmapLowerNd.dispose();
        bitmapLowerNd = null;

        if(bitmapLowerOd!=null)
            bitmapLowerOd.dispose();
        bitmapLowerOd = null;

        if(quickShopCrossBitmap!=null)
            quickShopCrossBitmap.dispose();
        quickShopCrossBitmap = null;

        if(droneBulletBitmap!=null)
            droneBulletBitmap.dispose();
        droneBulletBitmap = null;

        if(noAdsBitmap!=null)
            noAdsBitmap.dispose();
        noAdsBitmap = null;

        if(bitmapLowerSd!=null)
            bitmapLowerSd.dispose();
        bitmapLowerSd = null;

        if(bitmapLowerTd!=null)
            bitmapLowerTd.dispose();
        bitmapLowerTd = null;

        if(bitmapLowerUd!=null)
            bitmapLowerUd.dispose();
        bitmapLowerUd = null;

        if(bitmapLowerVd!=null)
            bitmapLowerVd.dispose();
        bitmapLowerVd = null;

        if(bitmapLowerWd!=null)
            bitmapLowerWd.dispose();
        bitmapLowerWd = null;

        if(bitmapLowerXd!=null)
            bitmapLowerXd.dispose();
        bitmapLowerXd = null;

        if(bitmapLowerYd!=null)
            bitmapLowerYd.dispose();
        bitmapLowerYd = null;

        if(bitmapLowerZd!=null)
            bitmapLowerZd.dispose();
        bitmapLowerZd = null;

        if(bitmapAd!=null)
            bitmapAd.dispose();
        bitmapAd = null;

        if(bitmapLowerXe!=null)
            bitmapLowerXe.dispose();
        bitmapLowerXe = null;

        if(bitmapLowerYe!=null)
            bitmapLowerYe.dispose();
        bitmapLowerYe = null;

        if(bitmapLowerZe!=null)
            bitmapLowerZe.dispose();
        bitmapLowerZe = null;

        if(bitmapAe!=null)
            bitmapAe.dispose();
        bitmapAe = null;

        if(bitmapDe!=null)
            bitmapDe.dispose();
        bitmapDe = null;

        if(bitmapBe!=null)
            bitmapBe.dispose();
        bitmapBe = null;

        if(bitmapCe!=null)
            bitmapCe.dispose();
        bitmapCe = null;

        if(smallBarBitmap!=null)
            smallBarBitmap.dispose();
        smallBarBitmap = null;

        if(smallFillBitmap!=null)
            smallFillBitmap.dispose();
        smallFillBitmap = null;

        if(smallBarOutlineBitmap!=null)
            smallBarOutlineBitmap.dispose();

        if(bitmapFd!=null)
            bitmapFd.dispose();
        bitmapFd = null;

        if(bitmapGd!=null)
            bitmapGd.dispose();
        bitmapGd = null;

        if(bitmapHd!=null)
            bitmapHd.dispose();

        if(bitmapId!=null)
            bitmapId.dispose();

        // The outline and the Fd, Gd, Hd and Id bitmaps are nulled here as a group, after their
        // dispose calls above.
        smallBarOutlineBitmap = null;
        bitmapId = null;
        bitmapHd = null;
        bitmapGd = null;
        bitmapFd = null;

        if(laserAnimations!=null)
        {
            // Each animation is deallocated before the map is cleared and nulled, so
            // loadLaserAnimations rebuilds the whole map on its next call.
            Object[] keys = laserAnimations.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                laserAnimations.get((String) keys[i]).deallocate();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }
    }

    // Prefers the extracted asset bundle folder when it exists.
    public static boolean collectAssetPaths(String path, ArrayList<String> paths, boolean fullpath) {

        // Example: for Images/lasers/animated, if the local folder
        // assets_bundles_extracted/Images/lasers/animated exists, every collected path starts with
        // assets_bundles_extracted/; otherwise the paths start with the internal path. Callers
        // that key by the last path segment get the same key either way.
        if (Gdx.files.local("assets_bundles_extracted/" + path).exists()) {
            collectAssetPaths(Gdx.files.local("assets_bundles_extracted/" + path), paths, fullpath);
        } else {
            collectAssetPaths(Gdx.files.internal(path), paths, fullpath);
        }
        return false;


    }

    // Recursively collects png entries below the given folder.
    public static void collectAssetPaths(FileHandle handle, ArrayList<String> paths, boolean fullPath) {
        // Recurses depth-first in the order list() returns. Any extension that contains png is
        // taken. With fullPath true the stored path drops its extension, so dir/red.png becomes
        // dir/red; with false it stays dir/red.png.
        for (FileHandle child : handle.list()) {
            if (child.isDirectory()) {
                collectAssetPaths(child, paths, fullPath);
            } else if (child.extension().contains("png")) {
                if (fullPath)
                    paths.add(child.pathWithoutExtension());
                else
                    paths.add(child.path());
            }
        }
    }

    public static void loadScales(String configPath) {

        // Replaces configValues with the file's key-value pairs and then copies each known key
        // into its float field. A key absent from the file leaves its field unchanged, whether
        // that is 0 after a reset or the value from an earlier load. Float.parseFloat throws on a
        // malformed value, so the method stops there and later fields stay as they were.
        configValues = LoadResources.loadKeyValues(configPath);

        if (configValues.containsKey("tutorialSceneScale")) {
            // Example: an entry mapping tutorialSceneScale to 0.75 sets the field to 0.75, and
            // loadTutorialScene then passes that value to its skeleton if it has not built one
            // yet.
            tutorialSceneScale =Float.parseFloat(configValues.get("tutorialSceneScale"));
        }
        if (configValues.containsKey("tutorialPanelScale")) {
            tutorialPanelScale =Float.parseFloat(configValues.get("tutorialPanelScale"));
        }
        if (configValues.containsKey("watchScale")) {
            watchScale =Float.parseFloat(configValues.get("watchScale"));
        }
        if (configValues.containsKey("bigGuyScale")) {
            bigGuyScale =Float.parseFloat(configValues.get("bigGuyScale"));
        }
        if (configValues.containsKey("fatGuyScale")) {
            fatGuyScale =Float.parseFloat(configValues.get("fatGuyScale"));
        }
        if (configValues.containsKey("smallGuyScale")) {
            smallGuyScale =Float.parseFloat(configValues.get("smallGuyScale"));
        }
        if (configValues.containsKey("humanTurretScale")) {
            humanTurretScale =Float.parseFloat(configValues.get("humanTurretScale"));
        }

        if (configValues.containsKey("bombThrowerPlane")) {
            bombThrowerPlane =Float.parseFloat(configValues.get("bombThrowerPlane"));
        }
        if (configValues.containsKey("smasherPlane")) {
            smasherPlane =Float.parseFloat(configValues.get("smasherPlane"));
        }
        if (configValues.containsKey("flyingBot1Scale")) {
            flyingBot1Scale =Float.parseFloat(configValues.get("flyingBot1Scale"));
        }

        if (configValues.containsKey("flyingBot2Scale")) {
            flyingBot2Scale =Float.parseFloat(configValues.get("flyingBot2Scale"));
        }

        if (configValues.containsKey("wallTurretScale")) {
            wallTurretScale =Float.parseFloat(configValues.get("wallTurretScale"));
        }

        if (configValues.containsKey("tank1Scale")) {
            tank1Scale =Float.parseFloat(configValues.get("tank1Scale"));
        }
        if (configValues.containsKey("tank2Scale")) {
            tank2Scale =Float.parseFloat(configValues.get("tank2Scale"));
        }
        if (configValues.containsKey("tank3Scale")) {
            tank3Scale =Float.parseFloat(configValues.get("tank3Scale"));
        }
        if (configValues.containsKey("tank4Scale")) {
            tank4Scale =Float.parseFloat(configValues.get("tank4Scale"));
        }
        if (configValues.containsKey("tank5Scale")) {
            tank5Scale =Float.parseFloat(configValues.get("tank5Scale"));
        }
        if (configValues.containsKey("bulletsScale")) {
            // Skeletons that are already built keep the scale they were built with. Changing
            // bulletsScale here only affects the next loadEnemyBullets(false), which rebuilds on
            // every call.
            bulletsScale =Float.parseFloat(configValues.get("bulletsScale"));
        }
        if (configValues.containsKey("powerUpGUIScale")) {
            powerUpGUIScale =Float.parseFloat(configValues.get("powerUpGUIScale"));
        }
        if (configValues.containsKey("shotGunBulletScale")) {
            shotGunBulletScale =Float.parseFloat(configValues.get("shotGunBulletScale"));
        }
        if (configValues.containsKey("bulletsGUIScale")) {
            bulletsGUIScale =Float.parseFloat(configValues.get("bulletsGUIScale"));
        }
        if (configValues.containsKey("vfxScaleGUI")) {
            vfxScaleGUI =Float.parseFloat(configValues.get("vfxScaleGUI"));
        }
        if (configValues.containsKey("formationBlastScale")) {
            formationBlastScale=Float.parseFloat(configValues.get("formationBlastScale"));
        }
        if (configValues.containsKey("policeJeepScale")) {
            policeJeepScale =Float.parseFloat(configValues.get("policeJeepScale"));
        }
        if (configValues.containsKey("truckScale")) {
            truckScale=Float.parseFloat(configValues.get("truckScale"));
        }
        if (configValues.containsKey("waveCompleteScale")) {
            waveCompleteScale=Float.parseFloat(configValues.get("waveCompleteScale"));
        }
        if (configValues.containsKey("armyTruckScale")) {
            armyTruckScale=Float.parseFloat(configValues.get("armyTruckScale"));
        }
        if (configValues.containsKey("helicopterScale")) {
            helicopterScale=Float.parseFloat(configValues.get("helicopterScale"));
        }
        if (configValues.containsKey("smallBugBotScale")) {
            smallBugBotScale=Float.parseFloat(configValues.get("smallBugBotScale"));
        }
        if (configValues.containsKey("robotWithShieldScale")) {
            robotWithShieldScale=Float.parseFloat(configValues.get("robotWithShieldScale"));
        }

        if (configValues.containsKey("jellyFishScale")) {
            jellyFishScale=Float.parseFloat(configValues.get("jellyFishScale"));
        }
        if (configValues.containsKey("submarine1Scale")) {
            submarine1Scale=Float.parseFloat(configValues.get("submarine1Scale"));
        }

        if (configValues.containsKey("submarine2Scale")) {
            submarine2Scale=Float.parseFloat(configValues.get("submarine2Scale"));
        }

        if (configValues.containsKey("submarine3Scale")) {
            submarine3Scale=Float.parseFloat(configValues.get("submarine3Scale"));
        }

        if (configValues.containsKey("vfxScale")) {
            vfxScale=Float.parseFloat(configValues.get("vfxScale"));
        }

        if (configValues.containsKey("waterMineScale")) {
            waterMineScale=Float.parseFloat(configValues.get("waterMineScale"));
        }
        if (configValues.containsKey("sensorBombScale")) {
            sensorBombScale=Float.parseFloat(configValues.get("sensorBombScale"));
        }

        if (configValues.containsKey("bugBossScale")) {
            bugBossScale=Float.parseFloat(configValues.get("bugBossScale"));
        }
        if (configValues.containsKey("jumBossScale")) {
            jumBossScale=Float.parseFloat(configValues.get("jumBossScale"));
        }
        if (configValues.containsKey("jumBossWaveScale")) {
            jumBossWaveScale=Float.parseFloat(configValues.get("jumBossWaveScale"));
        }
        if (configValues.containsKey("ninjaRoboScale")) {
            ninjaRoboScale=Float.parseFloat(configValues.get("ninjaRoboScale"));
        }
        if (configValues.containsKey("motherSpawnerBossScale")) {
            motherSpawnerBossScale=Float.parseFloat(configValues.get("motherSpawnerBossScale"));
        }

        if (configValues.containsKey("parachuteScale")) {
            parachuteScale=Float.parseFloat(configValues.get("parachuteScale"));
        }

        // The player loaders apply this at read time, so a new value only takes effect after
        // disposePlayerSkeleton and a fresh load.
        if (configValues.containsKey("playerScale")) {
            playerScale=Float.parseFloat(configValues.get("playerScale"));
        }

        if (configValues.containsKey("powerUpScale")) {
            powerUpScale=Float.parseFloat(configValues.get("powerUpScale"));
        }
        if (configValues.containsKey("mothertankBossScale")) {
            mothertankBossScale=Float.parseFloat(configValues.get("mothertankBossScale"));
        }

        if (configValues.containsKey("aerialAI")) {
            aerialAI=Float.parseFloat(configValues.get("aerialAI"));
        }
        if (configValues.containsKey("motherbotScale")) {
            motherbotScale=Float.parseFloat(configValues.get("motherbotScale"));
        }
        if (configValues.containsKey("runningBombScale")) {
            runningBombScale=Float.parseFloat(configValues.get("runningBombScale"));
        }
        if (configValues.containsKey("runningBombScale")) {
            runningBombScale=Float.parseFloat(configValues.get("runningBombScale"));
        }
        if (configValues.containsKey("antBossScale")) {
            antBossScale=Float.parseFloat(configValues.get("antBossScale"));
        }
        if (configValues.containsKey("smasherScale")) {
            smasherScale=Float.parseFloat(configValues.get("smasherScale"));
        }
        if (configValues.containsKey("airStrikePlaneScale")) {
            airStrikePlaneScale=Float.parseFloat(configValues.get("airStrikePlaneScale"));
        }
        if (configValues.containsKey("explosiveObjectScale")) {
            explosiveObjectScale=Float.parseFloat(configValues.get("explosiveObjectScale"));
        }
        if (configValues.containsKey("formationAttackScale")) {
            formationAttackScale=Float.parseFloat(configValues.get("formationAttackScale"));
        }
        // A single key feeds all three drone loaders.
        if (configValues.containsKey("playerDrone")) {
            playerDrone=Float.parseFloat(configValues.get("playerDrone"));
        }
        if (configValues.containsKey("dancingBotScale")) {
            dancingBotScale=Float.parseFloat(configValues.get("dancingBotScale"));
        }
        if (configValues.containsKey("switchScale")) {
            switchScale=Float.parseFloat(configValues.get("switchScale"));
        }

        if (configValues.containsKey("crawlerScale")) {
            crawlerScale=Float.parseFloat(configValues.get("crawlerScale"));
        }
        if (configValues.containsKey("directionScale")) {
            directionScale=Float.parseFloat(configValues.get("directionScale"));
        }
        if (configValues.containsKey("wallCrawlerBossScale")) {
            wallCrawlerBossScale=Float.parseFloat(configValues.get("wallCrawlerBossScale"));
        }
        if (configValues.containsKey("ariesBossScale")) {
            ariesBossScale=Float.parseFloat(configValues.get("ariesBossScale"));
        }

        if (configValues.containsKey("scorpioBossScale")) {
            scorpioBossScale=Float.parseFloat(configValues.get("scorpioBossScale"));
        }
        if (configValues.containsKey("sagittariusBossScale")) {
            sagittariusBossScale=Float.parseFloat(configValues.get("sagittariusBossScale"));
        }
        if (configValues.containsKey("geminiBossScale")) {
            geminiBossScale=Float.parseFloat(configValues.get("geminiBossScale"));
        }
        if (configValues.containsKey("zodiacBossScale")) {
            zodiacBossScale=Float.parseFloat(configValues.get("zodiacBossScale"));
        }
        if (configValues.containsKey("wallMachineBossScale")) {
            wallMachineBossScale=Float.parseFloat(configValues.get("wallMachineBossScale"));
        }
        if (configValues.containsKey("wallMachineBossSpawnerScale")) {
            wallMachineBossSpawnerScale=Float.parseFloat(configValues.get("wallMachineBossSpawnerScale"));
        }
        if (configValues.containsKey("wallMachineBossWeakSpotScale")) {
            wallMachineBossWeakSpotScale=Float.parseFloat(configValues.get("wallMachineBossWeakSpotScale"));
        }
        if (configValues.containsKey("komodoBossScale")) {
            komodoBossScale=Float.parseFloat(configValues.get("komodoBossScale"));
        }
        if (configValues.containsKey("komodoBossScale")) {
            komodoBossScale=Float.parseFloat(configValues.get("komodoBossScale"));
        }
        if (configValues.containsKey("giantRoboBossScale")) {
            giantRoboBossScale=Float.parseFloat(configValues.get("giantRoboBossScale"));
        }
        if (configValues.containsKey("laserNodeScale")) {
            laserNodeScale=Float.parseFloat(configValues.get("laserNodeScale"));
        }
        if (configValues.containsKey("platformScale")) {
            platformScale=Float.parseFloat(configValues.get("platformScale"));
        }
        if (configValues.containsKey("collapsingPlatformScale")) {
            collapsingPlatformScale=Float.parseFloat(configValues.get("collapsingPlatformScale"));
        }
        if (configValues.containsKey("raftPlatformScale")) {
            raftPlatformScale=Float.parseFloat(configValues.get("raftPlatformScale"));
        }

        if (configValues.containsKey("machineGunScale")) {
            machineGunScale=Float.parseFloat(configValues.get("machineGunScale"));
        }
        if (configValues.containsKey("crawlerBotScale")) {
            crawlerBotScale=Float.parseFloat(configValues.get("crawlerBotScale"));
        }
        if (configValues.containsKey("directionPointerScale")) {
            directionPointerScale=Float.parseFloat(configValues.get("directionPointerScale"));
        }
        if (configValues.containsKey("dropPodScale")) {
            dropPodScale=Float.parseFloat(configValues.get("dropPodScale"));
        }
        if (configValues.containsKey("bombSiteScale")) {
            bombSiteScale=Float.parseFloat(configValues.get("bombSiteScale"));
        }
    }

    public static void loadAdditiveVfx(boolean gui) {

        // Same first-build rule as loadVfx: gui chooses between vfxScale and vfxScaleGUI only
        // while additiveVfxSkeleton is null.
        float scale = vfxScale;
        if (gui) {
            scale = vfxScaleGUI;
        }

        if (additiveVfxSkeleton == null) {
            additiveVfxSkeleton = new SkeletonResources("Images/GameObjects/AdditiveVFX/", scale);
        }

    }

    public static void loadDirectionSkeleton() {
        // Reaches the same guarded load as loadDirection, so calling both costs one build.
        loadDirection();
    }

    /**
     * Loads the three health bar sets that HealthBar draws: the side bar with its icon and count
     * badge, the normal bar and the large bar with its capture line. Each set loads once, while
     * its first field is null.
     */
    public static void cacheHudBitmaps() {
        if (sideBarBackground == null) {
            sideBarBackground = new Bitmap("Images/GUI/HealthBar/Side/background.png");
            sideBarFill = new Bitmap("Images/GUI/HealthBar/Side/fill.png");
            sideBarFrame = new Bitmap("Images/GUI/HealthBar/Side/frame.png");
            sideBarIconBase = new Bitmap("Images/GUI/HealthBar/Side/iconBase.png");
            sideBarIconGlow = new Bitmap("Images/GUI/HealthBar/Side/iconGlow.png");
            sideBarIconFrame = new Bitmap("Images/GUI/HealthBar/Side/iconFrame.png");
            sideBarCountBackground = new Bitmap("Images/GUI/HealthBar/Side/countBackground.png");
        }

        if (hpBarBackground == null) {
            hpBarBackground = new Bitmap("Images/GUI/HealthBar/Normal/background.png");
            hpBarFill = new Bitmap("Images/GUI/HealthBar/Normal/fill.png");
            hpBarFrame = new Bitmap("Images/GUI/HealthBar/Normal/frame.png");
        }

        if (largeHpBarBackground == null) {
            largeHpBarBackground = new Bitmap("Images/GUI/HealthBar/Large/background.png");
            largeHpBarFill = new Bitmap("Images/GUI/HealthBar/Large/fill.png");
            largeHpBarFrame = new Bitmap("Images/GUI/HealthBar/Large/frame.png");
            largeHpBarLine = new Bitmap("Images/GUI/HealthBar/Large/line.png");
        }
    }

    /**
     * A spawner plays its shoot animation on the shared shoot skeleton, and its tether draws one
     * of the laser animations, so both sets are loaded here.
     */
    public static void loadBulletSpawnerAssets() {
        loadShootAnims();
        loadLaserAnimations();
    }

    public static void loadBubble() {
        // Loaded once and never released by disposeAll or clearStaticReferences.
        if (bubbleBitmap == null) {
            bubbleBitmap = new Bitmap("Images/GameObjects/Bubble/bubble.png");
        }
    }

    public static void loadFormationBlasts() {
        // formationBlastScale is set by loadScales but not reset by clearStaticReferences, and
        // neither teardown method touches formationBlastsData, so the first build is the one kept.
        if (formationBlastsData == null) {
            formationBlastsData = new SkeletonResources("Images/GameObjects/FormationBlasts/", formationBlastScale);
        }
    }

    public static void loadMagnet() {
        // Built at powerUpScale, the same scale as the power-up and shield skeletons.
        if (magnetSkeleton == null) {
            magnetSkeleton = new SkeletonResources("Images/GameObjects/Boosters/Magnet/", powerUpScale);
        }
    }

    public static void loadShield() {
        // Built at powerUpScale, the same scale as the power-up and magnet skeletons.
        if (shieldSkeleton == null) {
            shieldSkeleton = new SkeletonResources("Images/GameObjects/Boosters/Shield/", powerUpScale);
        }
    }

    /**
     * Loads the four laser tiers, each as a main and an alternate frame set. A failed load leaves
     * the remaining sets null.
     */
    public static void loadLaserFrames() {
        // Only the primary set is checked. If a later set throws after primary has loaded, later
        // calls skip the whole block and the failed sets stay null.
        if (laserPrimaryFrames == null) {
            try {
                laserPrimaryFrames = SpriteFrame.loadFrames("Images/lasers/primary/primary");
                laserPrimaryAltFrames = SpriteFrame.loadFrames("Images/lasers/primary/primaryAlt");
                laserSecondaryFrames = SpriteFrame.loadFrames("Images/lasers/secondary/secondary");
                laserSecondaryAltFrames = SpriteFrame.loadFrames("Images/lasers/secondary/secondaryAlt");
                laserTertiaryFrames = SpriteFrame.loadFrames("Images/lasers/tertiary/tertiary");
                laserTertiaryAltFrames = SpriteFrame.loadFrames("Images/lasers/tertiary/tertiaryAlt");
                laserQuaternaryFrames = SpriteFrame.loadFrames("Images/lasers/quaternary/quaternary");
                laserQuaternaryAltFrames = SpriteFrame.loadFrames("Images/lasers/quaternary/quaternaryAlt");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads an internal model file on the render thread, then raises the loaded flag only after
     * the cache is set, so a reader that sees the flag finds the model ready.
     */
    public static void cacheModel(final String path) {
        // postRunnable queues the task to run on the render thread, so this returns before the
        // model is read; callers learn when it is ready by polling loadedFlag.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The file is opened as an Internal handle, which reads from the packaged assets,
                // not the extracted bundle folder that collectAssetPaths prefers.
                setAtlasCache(getLoader().loadModel(Gdx.files.getFileHandle(path, Files.FileType.Internal)));
                setLoadedFlag(true);
            }
        });
    }

    /**
     * Builds a particle effect from its effect file and image folder on the render thread, then
     * records key as loaded in the long-to-boolean map.
     */
    public static void cacheParticleEffect(final long key, final String path, final String otherPath) {
        // Queued like cacheModel. The map entry is written last, after load returns, so a key that
        // reads true means secondaryCache holds a loaded effect, though it may be a later one if
        // several calls were queued.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                setSecondaryCache(new ParticleEffect());
                // libGDX's ParticleEffect.load reads the effect file from path and looks up its
                // images in the otherPath directory.
                getSecondaryCache().load(Gdx.files.internal(path), Gdx.files.internal(otherPath));
                getLongBooleanMap().put(key, true);
            }
        });
    }

}
