/*
 * Holds the game's global state in static fields and runs startup, screen changes and ad handling.
 * loadResources reads the bundled JSON configs and fonts, registers a Game object as the
 * remote-config and ad listener, calls initGameState and builds the start view. initServices then
 * loads player, store and ad state. changeView tears down the current view and either builds the
 * next one through createView or shows an interstitial, leaving the view null until
 * onReturnFromAdEvent schedules lastViewId again. The listener callbacks update flags and configs
 * that the rest of the game reads from these static fields.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.PlayerBagPack;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.ViewBlank;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle.AssetDownloadManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ad and remote-config callbacks; nearly all of its state is static, and only
 * isRewardPending lives on the object in Game.instance.
 */
public class Game implements AdManagerEvents, RemoteConfig.RemoteConfigListener {

    /**
     * Stays -1 until the first changeView; onReturnFromAdEvent rebuilds this screen once an ad
     * closes.
     */
    public static int lastViewId = -1;
    public static GameFont primaryFont;
    public static GameFont secondaryFont;
    public static GameFont whiteFont;
    public static GameFont yellowFont;
    public static GameFont abilitiesWhiteFont;

    public static String languageCode = "es";
    public static GameView previousView;
    public static JSONObject saveMeWatchAdConfig;
    public static JSONObject hpJsonConfig;
    public static JsonValue abilitySetConfig, abilitiesConfig, levelXPConfig;
    public static String bundleResponse;
    public static JsonValue playerSkinConfig;
    public static JsonValue dpsConfig;
    public static boolean isLoadingAssets = false;
    public static boolean isAdShown, isNoInternetWarning;
    public static String pendingAdKey;
    /**
     * Bundled default; loadResources resets it to 8, and onRemoteConfigFetched may replace it.
     */
    public static int rateMeLevel = 8;
    public static int rateMePrompt = 1;
    public static boolean showTabs;
    /**
     * Maps each level index to its booster-cost object; loadResources builds it from
     * Configs/BoosterCost.json.
     */
    public static DictionaryKeyValue<Integer, JSONObject> boosterCostByLevel;
    public static JSONObject boosterValues;


    public static boolean isZipAccessError = false;

    /**
     * Shows the progress spinner at the screen centre, records the move in the entered-views stack, then
     * only marks the screen as pending on the current view; the view is built later by changeView.
     */
    public static void transitionToView(int pendingScreen) {
        // Places the progress spinner before the switch; createView hides it again unless the
        // target is the splash screen.
        PlatformService.setDeviceValue(GameManager.screenHeight / 2, GameManager.screenWidth / 2);
        // Records the move before the pending screen is set, so the stack already holds the
        // transition when the view is built.
        StackOfViewsEntered.recordTransition(GameManager.currentView.screenType, pendingScreen);
        GameManager.currentView.setPendingScreen(pendingScreen);
    }

    /**
     * Set by onRewardedVideoCompleted and cleared by onReturnFromAdEvent, so the reward sound
     * plays once per rewarded ad.
     */
    public boolean isRewardPending;
    public static Game instance;
    public static AdEventListener adEventListener;
    public static int pendingAdAction = 50;
    /**
     * adRequestId goes back to -1 when a download fails or a video is skipped.
     * interstitialLevelCap starts at 99, so changeView shows no ads until remote config lowers it
     * or the player's max level index reaches it.
     */
    public static int adRequestId = -1, remoteValueOne = 10, interstitialLevelCap = 99;
    /**
     * isStartAdPending is raised when changeView shows an ad on the way from gameplay to the home
     * screen.
     */
    public static boolean isStartAdPending, isRemoteConfigReady;
    /**
     * adsDisabled is recomputed in initServices; isAdsBlocked also makes
     * showRewardedAdWithListener return without calling its listener.
     */
    public static boolean adsDisabled = false, isAdsBlocked = false, isPromoBuild = false, isRemoteEnabled = true;
    public static float musicVolume = 1.0f;
    public static boolean isTutorialActive = false;
    public static boolean isGpgsConnecting = false;
    public static boolean isNetworkBlocked;
    public static int startDynamicDifficultyLevel;
    public static float scaleStep = 0.2F;
    public static float maxSoundLength = 10000.0F;
    public static float maxScoreLimit = 100.0F;
    public static float cooldownSeconds = 1.0F;

    /**
     * Builds the view for a screen id and stores it in GameManager.currentView. An id that matches
     * no case leaves currentView as it was, which is null when called from changeView.
     */
    public static void createView(int pendingScreen) {
        // The requested screen id is stored in GameManager.sessionCount before any view is built.
        GameManager.sessionCount = pendingScreen;
        switch (pendingScreen) {
            case 519:
                GameManager.currentView = new ViewShop(519);

                break;
            case 525:
                GameManager.currentView = new ViewOpenCrate();
                break;
            case 524:
                GameManager.currentView = new ViewGunTry();
                break;

            case 540:
                GameManager.currentView = new ViewTitle();
                break;
            case 508:
                GameManager.currentView = new ViewMenu();
                break;
            // The home screen depends on showTabs: a plain level select when false, or
            // TabbedViewBase after enableTabs.
            case StackOfViewsEntered.HOME_VIEW:
                if (!showTabs)
                    GameManager.currentView = new ViewLevelSelect(null);
                else
                    GameManager.currentView = new TabbedViewBase();
                break;
            case 504:
                GameManager.currentView = new ViewHelp();
                break;
            case 506:
                // Falls back to the level select when no level is current, so ViewStory is only
                // reached with a level chosen.
                if (LevelInfo.getCurrentLevel() == null) {
                    GameManager.currentView = new ViewLevelSelect(null);
                } else {
                    GameManager.currentView = ViewStory.getInstance();
                }
                break;
            case Constants.GAMEPLAY_VIEW:
                GameManager.currentView = new ViewGameplay();
                break;
            case 9999:
                GameManager.currentView = new ViewBlank();
                break;
            case 502:
                GameManager.currentView = new ViewCredits();
                break;
            case 12121:
                GameManager.currentView = new ViewSkinSelect();
                break;
            case 523:
                GameManager.currentView = new ViewControlsMapping();
                break;
            case 530:
                GameManager.currentView = new HtmlSupportView();
                break;
            case 514:
                ViewSurvival.resetSurvival = true;
                GameManager.currentView = new ViewSurvival();
                break;
            case 515:
                // In a promo build, shop ids 515, 517 and 518 all open the 519 shop instead.
                if (isPromoBuild) {
                    GameManager.currentView = new ViewShop(519);
                } else {
                    GameManager.currentView = new ViewShop(515);
                }
                break;
            case 516:
                GameManager.currentView = new ViewSplash();
                break;
            case 517:
                if (isPromoBuild) {
                    GameManager.currentView = new ViewShop(519);
                } else {
                    GameManager.currentView = new ViewShop(517);
                }
                break;
            case 518:
                if (isPromoBuild) {
                    GameManager.currentView = new ViewShop(519);
                } else {
                    GameManager.currentView = new ViewShop(518);
                }
                break;

            case 509:
                GameManager.currentView = new ViewCharacterSelect();
                break;
            case 999:
                GameManager.currentView = new ViewDownloader();
                break;
            // The four crate screens share one view class, which gets the id to pick its variant.
            case 526:
            case 527:
            case 528:
            case 529:


                GameManager.currentView = new ViewCrateSelect(pendingScreen);
                break;

        }

        // every view except the splash screen
        if (pendingScreen != 516) {
            GameGDX.instance.platform.hideProgressSpinner();
        }

    }

    /**
     * Replaces the current view. It requires GameManager.currentView to be non-null, since the old
     * view is deallocated directly.
     */
    public static void changeView(int pendingScreen) {
        // Keeps the old view so it can be deallocated and so the ad choice below can test whether
        // the player is leaving gameplay.
        GameView dummyView = GameManager.currentView;
        // currentView is null while disposal runs and stays null whenever an ad is shown instead
        // of calling createView.
        GameManager.currentView = null;

        ListsToDisposeLists.disposeAll();
        dummyView.deallocate();


        // Stored before any ad decision; onReturnFromAdEvent schedules this id to build the view
        // that was skipped while the ad played.
        lastViewId = pendingScreen;

        // While the max level index is below the cap, no ads are considered. With the default cap
        // of 99 and max index 7, 7 < 99 builds the view at once; with a remote cap of 5, 7 < 5 is
        // false and the ad rules below apply.
        boolean isBackShow = LevelInfo.getMaxLevelIndex() < interstitialLevelCap;

        if (isBackShow) {
            createView(pendingScreen);
            return;
        }

        // Ads are considered only when GameManager.isFirstLaunch is true and remote features are
        // enabled; otherwise the view is built directly.
        if (GameManager.isFirstLaunch && isRemoteEnabled) {
            // Leaving gameplay for the home screen tries the "start" ad first, then "middle". When
            // one is shown, no view is built here; the home view is created after the ad returns.
            if (dummyView instanceof ViewGameplay && pendingScreen == StackOfViewsEntered.HOME_VIEW) {
                if (!adsDisabled && AdManager.isAdAvailable("start")) {

                    isStartAdPending = true;
                    AdManager.showAd("start");
                    AdManager.cacheAd("start");
                } else if (!adsDisabled && AdManager.isAdAvailable("middle")) {
                    isStartAdPending = true;
                    AdManager.showAd("middle");
                    AdManager.cacheAd("start");
                } else {
                    createView(pendingScreen);
                }

                // Runs after the home-screen ad choice whether or not an ad was shown.
                AssetDownloadManager.toggleFileIO(false);
            } else if (Constants.isGameView(pendingScreen)) {
                if (!adsDisabled && AdManager.isAdAvailable("start")) {
                    AdManager.showAd("start");
                    AdManager.cacheAd("middle");
                    AdManager.cacheAd("end");
                } else if (!adsDisabled && (!AdManager.isAdLoading("start") && !AdManager.isAdLoading("middle") && !AdManager.isAdAvailable("middle"))) {
                    AdManager.cacheAd("middle");

                    createView(pendingScreen);
                } else {
                    createView(pendingScreen);
                }
            } else {
                createView(pendingScreen);
            }
        } else {
            createView(pendingScreen);
        }
    }

    /**
     * Set true only at the end of initServices.
     */
    public static boolean isStartupDone;

    /**
     * A URL of the game's own servers; the "serverHost" setting (host:port), when set, points it at that
     * host instead, as the start runner does with the stand-ins of stubs/.
     */
    public static String serverUrl(String url) {
        String host = Storage.getString("serverHost", null);
        return host == null ? url : url.replaceFirst("^\\w+://[^/]+", "http://" + host);
    }
    public static boolean isFreeMode = true;
    public static boolean isFeatureFlagEnabled = true;

    /**
     * Checks locally extracted asset bundles against the server. The request runs on a background
     * thread, and the render thread then drops from AssetsBundleManager.preloadedBundles any
     * bundle whose hash differs from the server's.
     */
    public static void loadAssetBundles() {
        // Cleared first so a response from an earlier call is never compared.
        bundleResponse = null;
        // The stored list is "|"-separated entries, each comma-separated with the bundle name
        // first. Nothing happens when no list is stored or the extraction folder is missing.
        String response = Storage.getString("preloaded_assets_bundles", null);
        if (response != null && Gdx.files.local("assets_bundles_extracted").exists()) {


            String[] bundlesArray = Utility.splitByRegex(response, "\\|");

            String bundleNames = "";
            if (bundlesArray.length > 0) {

                for (int i = 0; i < bundlesArray.length; i++) {

                    String bundleName;

                    // Only the first comma field, the name, is kept. For stored "a,h1|b,h2" the
                    // query becomes "a.zip|b.zip", with no separator after the last name.
                    String[] splitArray = Utility.split(bundlesArray[i], ",");
                    if (i != bundlesArray.length - 1) {
                        bundleName = splitArray[0] + ".zip|";
                    } else {
                        bundleName = splitArray[0] + ".zip";
                    }

                    bundleNames += bundleName;
                }

            }

            final String bundleQuery = bundleNames;
            // The network post blocks, so it runs off the render thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String queryAppendString;
                    // On desktop there are no device parameters, so a fixed package name and app
                    // version 0 are sent instead.
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                        queryAppendString = "&packageName=com.example.skygame" + "&appVersion=0";
                    } else {
                        queryAppendString = com.taltavik.riextensions.utilities.Utility.toQueryString(com.taltavik.riextensions.utilities.Utility.getDeviceParams());
                    }

                    queryAppendString += "&bundleName=" + bundleQuery;

                    String baseUrl = serverUrl("http://assets.example/RemoteAssets/getAssetBundle.php");

                    // Writes the shared static response field from this background thread; the
                    // render-thread runnable below reads it.
                    bundleResponse = PlatformService.postStringToServer(baseUrl, queryAppendString + "&initialize=true");

                    // Reads the stored list again and keeps the names without ".zip". Their order
                    // matches the query order, so index i pairs with the i-th server hash.
                    String data = Storage.getString("preloaded_assets_bundles", null);
                    if (data != null && Gdx.files.local("assets_bundles_extracted").exists()) {

                        String[] commaSeparatedStrings = Utility.splitString(data, "|", new ArrayList());
                        String[] bundleNames = new String[commaSeparatedStrings.length];

                        if (commaSeparatedStrings.length > 0) {

                            for (int i = 0; i < commaSeparatedStrings.length; i++) {
                                String[] respArray = Utility.splitString(commaSeparatedStrings[i], ",", new ArrayList());
                                String bundleName = respArray[0];

                                bundleNames[i] = bundleName;
                            }

                        }

                        final String[] finalBundleNames = bundleNames;
                        // postRunnable runs the comparison on the render thread, so
                        // preloadedBundles is only changed there.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // A null, empty, "null" or "Bundle Name not defined" response
                                // removes nothing.
                                if (bundleResponse != null && !bundleResponse.equalsIgnoreCase("Bundle Name not defined") && !bundleResponse.equalsIgnoreCase("") && !bundleResponse.equalsIgnoreCase("null")) {
                                    bundleResponse = bundleResponse.trim();
                                    // The server returns one comma-separated hash per requested
                                    // bundle, in request order.
                                    String[] serverHashes = Utility.split(bundleResponse, ",");
                                    // drop local bundles whose hash differs from the server's
                                    for (int i = 0; i < finalBundleNames.length; i++) {
                                        // Bundles not already in preloadedBundles are skipped;
                                        // only known bundles can be dropped.
                                        if (AssetsBundleManager.preloadedBundles.containsKey(finalBundleNames[i])) {
                                            String serverHash = "";
                                            if (i < serverHashes.length) {
                                                serverHash = serverHashes[i];
                                            }

                                            String localBundleHash = AssetsBundleManager.preloadedBundles.get(finalBundleNames[i]);
                                            if (!localBundleHash.equals(serverHash)) {
                                                AssetsBundleManager.preloadedBundles.remove(finalBundleNames[i]);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

            }).start();
        }
    }

    /**
     * Resets per-session flags, replaces Game.instance and applies offline difficulty defaults.
     * loadResources calls it after the fonts are made.
     */
    public static void initGameState() {
        // The tab preference persisted by enableTabs is read back here, so tabs survive restarts.
        showTabs = Boolean.parseBoolean(Storage.getString("showTabs", "false"));
        isTutorialActive = false;
        // Replaces the object made earlier in loadResources. AdManager later receives this one,
        // and rewarded-ad code calls through Game.instance.
        instance = new Game();


        InputToGameMapper.setEnabled(true);
        ItemBuilder.initialize();

        GuiViewAssetCacher.loadAssets();

        isAdShown = false;
        musicVolume = 1;
        adEventListener = null;

        // Promo builds skip the dynamic config client entirely.
        if (!isPromoBuild) {
            DynamicConfigClient.initialize();
        }

        // Without remote config, as on desktop or with remote disabled, these fixed difficulty
        // values stand in until onRemoteConfigFetched assigns its own.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop || !isRemoteEnabled) {
            DynamicDifficulty.playerHpMultiplier = 0.1f;
            DynamicDifficulty.enemyHpMultiplier = 0.05f;
            DynamicDifficulty.winStreakThreshold = 2;
            DynamicDifficulty.loseStreakThreshold = 1;
            startDynamicDifficultyLevel = 5;
        }
    }

    /**
     * Runs the service initialisers in this order, then settles the ad state and loads game
     * configs. isStartupDone is set only after every step has returned.
     */
    public static void initServices() {

        // Starts the asynchronous bundle check first; its result lands later on the render thread.
        loadAssetBundles();
        PlatformService.initGesture();
        AchievementsStorageClass.init();
        PlayerRankInfo.init();
        IAPManager.init();
        InformationCenter.initialize();
        PlayerProfile.loadProfile();
        InformationCenter.loadInformation();
        GunSlotAndEquip.initLists();
        PlayerProfile.initialize();
        StoreConstants.init();
        PlayerWallet.init();
        PlayerInventory.initialize();
        StackOfViewsEntered.init();
        GunSlotAndEquip.loadGunSlots();
        StaminaRecharger.initialize();
        SkillsTracker.init();
        CommonLootCrateBuilder.syncRecharge();
        RareLootCrateBuilder.initialize();
        CollisionManager.registerDefaultLayers();
        // Starts game mode 1 before ItemBuilder.buildItems and PlayerBagPack.initialize run.
        LevelInfo.startGameMode(1);

        ItemBuilder.buildItems();

        PlayerBagPack.initialize();
        // A removed-ads purchase disables ads, and being blocked, a promo build or remote being
        // off forces the same.
        adsDisabled = IAPManager.hasRemovedAds();

        if (isAdsBlocked || isPromoBuild || !isRemoteEnabled) {
            adsDisabled = true;
        }

        if (adsDisabled) {
            AdManager.disableAds();
        } else {
            AdManager.enableAds();
        }
        Debug.log("disable Ads:" + adsDisabled, (short) 1);

        // Only "start" and "nativeAd1" are preloaded here; video ads are cached in loadResources
        // and on demand.
        if (!adsDisabled) {
            AdManager.cacheAd("start");
            AdManager.cacheAd("nativeAd1");
        }

        GameConfigManager.loadConfigs();
        PlayerDataManager.loadData();
        AbilityManager.init();
        isStartupDone = true; // particle effects load from now on (TimelineFXAnimation, ParticleEffectManager)

    }

    /**
     * Always false on desktop, so on desktop a rewarded ad fails at once unless the ad bypass is
     * on.
     */
    public static boolean isNetworkAvailable() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return false;
        }
        return com.taltavik.riextensions.utilities.Utility.isInternetAvailable();
    }

    /**
     * True if any of the three video slots has an ad ready.
     */
    public static boolean isVideoAvailable() {
        return AdManager.isAdAvailable("video1") || AdManager.isAdAvailable("video2") || AdManager.isAdAvailable("video3");
    }


    public static void playClickSound() {
        SoundManager.playSound(157, false);
    }

    public static void playSelectSound() {
        SoundManager.playSound(159, false);
    }

    public static void playBackSound() {
        SoundManager.playSound(160, false);
    }

    /**
     * Persists the "REMOVE_ADS" flag and turns ads off now, without waiting for the next
     * initServices.
     */
    public static void removeAds() {
        Storage.putString("REMOVE_ADS", "true");
        AdManager.disableAds();
        adsDisabled = true;
    }

    /**
     * Persists the choice so initGameState restores it, and later home-screen builds in createView
     * use TabbedViewBase.
     */
    public static void enableTabs() {
        showTabs = true;
        Storage.putString("showTabs", "true");
    }

    /**
     * Loads the bundled configs and fonts, resets the remote-config state, sets up the Game
     * listener and builds the start view.
     */
    public static void loadResources() {
        // Cleared until onRemoteConfigFetched or onRemoteConfigLoaded sets it.
        isRemoteConfigReady = false;
        LocalizationManager.init(LocalizationManager.locale.english);

        // The remote-only JSON configs are nulled, so until remote config arrives they read as
        // null; parseJson also leaves them null when parsing fails.
        abilitySetConfig = null;
        abilitiesConfig = null;
        levelXPConfig = null;
        playerSkinConfig = null;
        dpsConfig = null;


        try {
            // The bundled copy is the fallback; onRemoteConfigFetched replaces it only with a
            // non-empty remote value.
            saveMeWatchAdConfig = new JSONObject(Gdx.files.internal("jsonFiles/saveMe_watchAd.json").readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // A key of the form "1-3" gives every listed level the same cost object. For keys
            // "0-1" and "3" with five levels, levels 0 and 1 get A, level 3 gets B, and the
            // fill-in below gives level 2 A and level 4 B.
            boosterCostByLevel = new DictionaryKeyValue<>();
            JSONObject temp = new JSONObject(Gdx.files.internal("Configs/BoosterCost.json").readString());
            Iterator<String> key = temp.keys();
            while (key.hasNext()) {
                String k = key.next();
                // A part that is not an integer throws and skips everything left in this try
                // block, including BoosterValues.json.
                String[] parts = k.split("-");

                for (int i = 0; i < parts.length; i++) {
                    int levelIndex = Integer.parseInt(parts[i]);
                    JSONObject value = temp.getJSONObject(k);
                    boosterCostByLevel.put(levelIndex, value);
                }

            }

            // levels without an entry reuse the previous level's cost
            JSONObject lastCost = null;
            // Levels before the first keyed level stay without an entry, since there is nothing
            // earlier to copy.
            for (int i = 0; i < ViewLevelSelect.levelCount; i++) {
                JSONObject currlevel = boosterCostByLevel.get(i);
                if (currlevel != null)
                    lastCost = currlevel;
                else if (lastCost != null)
                    boosterCostByLevel.put(i, lastCost);

            }

            // Booster values are read from the bundle only on desktop.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                boosterValues = new JSONObject(Gdx.files.internal("Configs/BoosterValues.json").readString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rateMeLevel = 8;

        // This object is the one registered for remote config; initGameState later replaces
        // Game.instance with a new one.
        instance = new Game();
        RemoteConfig.setListener(instance);

        // A promo build blocks ads here, before initServices reads isAdsBlocked.
        if (Game.isPromoBuild) {
            GameFont.separator = "";
            Game.isAdsBlocked = true;
        }

        ListsToDisposeLists.setEnabledLegacy(false);

        Selector.initialize();

        if (!Game.isRemoteEnabled) {
            Debug.enableDebugMode();
        }
        // All fonts share one try, so a failure leaves that font and the ones after it unset.
        try {
            primaryFont = new GameFont("fonts/1/fonts");
            secondaryFont = new GameFont("fonts/2/fonts");

            whiteFont = new GameFont("fonts/white/fonts");
            yellowFont = new GameFont("fonts/yellow/fonts");
            abilitiesWhiteFont = new GameFont("fonts/abilities_white/fonts");

        } catch (IOException e) {
            e.printStackTrace();
        }

        Debug.logChannelMask = 231;

        // Must run before the start view and the ad listener below, because it creates the Game
        // object AdManager receives.
        initGameState();

        GameManager.currentView = GameStart.createStartView();

        AdManager.setAdEventListener(instance);
        // Only "video1" is preloaded here; showRewardedAdWithListener caches the other slot as
        // each video is shown.
        AdManager.cacheAd("video1");
        GameData.createPurchaseList();
        GameData.loadSavedData();
    }

    public static boolean isResumePending;

    public static int minRandomLevel = 7;
    public static int maxRandomLevel = 18;
    public static int maxRetryCount = 3;
    public static int releasedLevelCount = 21;


    /**
     * Forwards the download message to the current view's onTextInput, if a view exists.
     */
    @Override
    public void onAdDownloadEvent(String str) {
        Debug.print("onAdDownloadEvent(" + str + ")");
        final GameView currentView = GameManager.currentView;
        if (currentView != null) {
            currentView.onTextInput(str);
        }

    }

    /**
     * Forwards the failure text to the current view's onTextEvent and clears the pending request
     * id.
     */
    @Override
    public void onAdDownloadFailed(final String  str) {
        final GameView currentView = GameManager.currentView;
        if (currentView != null) {
            currentView.onTextEvent(str);
        }

        Debug.print("onAdDownloadFailed(" + str + ")");
        adRequestId = -1;
    }

    /**
     * Applies remote values in separate try groups, so a bad value stops only the rest of its own
     * group. If minRandomLevel fails, interstitialLevelCap is already updated while maxRandomLevel
     * keeps its old value.
     */
    @Override
    public void onRemoteConfigFetched() {
        try {
            interstitialLevelCap = Integer.parseInt(FirebaseRemoteConfigImpl.getString("interstitalLevelCap"));
            minRandomLevel = Integer.parseInt(FirebaseRemoteConfigImpl.getString("minRandomLevel"));
            maxRandomLevel = Integer.parseInt(FirebaseRemoteConfigImpl.getString("maxRandomLevel"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // This group catches only NumberFormatException; any other exception leaves the method
            // before isRemoteConfigReady is set.
            remoteValueOne = Integer.parseInt(FirebaseRemoteConfigImpl.getString(Constants.remoteValueKey));
            AssetsBundleManager.preloadWindow = Integer.parseInt(FirebaseRemoteConfigImpl.getString(Constants.bundleValueKey));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            hpJsonConfig = new JSONObject(FirebaseRemoteConfigImpl.getString("hpJson"));
            rateMeLevel = Integer.parseInt(FirebaseRemoteConfigImpl.getString("rateMeLevel"));
            // The prompt count is passed through Utility.clamp with bounds 1 and 3.
            rateMePrompt = (int) Utility.clamp(1.0F, 3.0F, Integer.parseInt(FirebaseRemoteConfigImpl.getString("rateMePrompt")));
            // An empty remote value keeps the config loaded from jsonFiles/saveMe_watchAd.json.
            if (!FirebaseRemoteConfigImpl.getString("saveMe_watchAd").equals("")) {
                saveMeWatchAdConfig = new JSONObject(FirebaseRemoteConfigImpl.getString("saveMe_watchAd"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DynamicDifficulty.playerHpMultiplier = Float.parseFloat(FirebaseRemoteConfigImpl.getString("playerHpMultiplier"));
            DynamicDifficulty.enemyHpMultiplier = Float.parseFloat(FirebaseRemoteConfigImpl.getString("enemyHpMultiplier"));
            DynamicDifficulty.winStreakThreshold = Integer.parseInt(FirebaseRemoteConfigImpl.getString("winStreakN"));
            DynamicDifficulty.loseStreakThreshold = Integer.parseInt(FirebaseRemoteConfigImpl.getString("loseStreakN"));
            startDynamicDifficultyLevel = Integer.parseInt(FirebaseRemoteConfigImpl.getString("startDynamicDifficultyLevel"));
        } catch (Exception e) {
            // keep the current difficulty values
        }
        // parseJson returns null instead of throwing, so each JSON config is set or left null on
        // its own.
        JsonReader jsonReader = new JsonReader();
        try {
            abilitySetConfig = parseJson(jsonReader, FirebaseRemoteConfigImpl.getString("abilitySetJSON"));
            abilitiesConfig = parseJson(jsonReader, FirebaseRemoteConfigImpl.getString("abilitiesJSON"));
            dpsConfig = parseJson(jsonReader, FirebaseRemoteConfigImpl.getString("dpsJSON"));
            playerSkinConfig = parseJson(jsonReader, FirebaseRemoteConfigImpl.getString("playerSkinJSON"));
            levelXPConfig = parseJson(jsonReader, FirebaseRemoteConfigImpl.getString("levelXPJSON"));
        } catch (Exception e) {
            // configs that fail to load stay unset
        }
        // Set after every group, even when some values failed, so readers must allow for defaults
        // or nulls.
        isRemoteConfigReady = true;
    }

    @Override
    public void onUserSkippedVideo() {
        Debug.print("//** User Skipped Video");
        adRequestId = -1;
    }

    @Override
    public void onPlatformSpecificEvent(com.taltavik.platform.DictionaryKeyValue platformSpecificEventsArgs) {

    }

    /**
     * Grants the reward: notifies the listener, flags the return sound and credits PlayerProfile
     * for pendingAdKey.
     */
    @Override
    public void onRewardedVideoCompleted() {
        if (adEventListener != null) {
            adEventListener.onRewardEarned();
            try {
                // The reward sound plays only when a listener was given; a failure here does not
                // stop the reward.
                SoundManager.playSound(222, 1.0F, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read by onReturnFromAdEvent to play a second sound when the ad closes.
        isRewardPending = true;
        // pendingAdKey is not cleared here, so it holds the last requested reward until the next
        // request overwrites it.
        if (pendingAdKey != null) {
            PlayerProfile.onRewardedVideoWatched(pendingAdKey);
        }

        // Dropped so a later ad callback cannot reward the same listener twice.
        adEventListener = null;


    }

    @Override
    public void onAdShown() {
        isAdShown = true;
        Debug.log("onadshown", (short) 1);
    }

    @Override
    public void onRemoteConfigLoaded() {
        isRemoteConfigReady = true;
    }

    @Override
    public void onAdClicked() {

    }

    public static void showRewardedAd(String rewardType, String place) {
        showRewardedAdWithListener(rewardType, null,place);
    }

    /**
     * Shows a rewarded video for rewardType, trying video1 and then video2. The listener hears
     * onAdFailed when there is no network or onAdDismissed when no video is ready.
     */
    public static void showRewardedAdWithListener(String rewardType, AdEventListener adlistener,String place) {
        // When ads are blocked it returns without calling the listener, so the caller gets no
        // callback.
        if (isAdsBlocked) {
            return;
        }

        adEventListener = adlistener;

        // With no network and no bypass, the listener is told of the failure and the player sees a
        // message; pendingAdKey is left as it was.
        if (!isNetworkAvailable() && !PlatformService.isAdBypassEnabled()) {
            if (adEventListener != null) {
                adEventListener.onAdFailed();
            }
            Debug.print("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showMessage("No Internet Connection.", "Please Connect to Internet");
            return;
        }
        Game.pendingAdKey = rewardType;
        // The bypass runs both completion callbacks directly, so the reward is given and the view
        // for lastViewId is scheduled, as after a real ad.
        if (PlatformService.isAdBypassEnabled()) { // grant the reward without showing an ad
            instance.onRewardedVideoCompleted();

            instance.onReturnFromAdEvent();
            return;
        }
        // Logs the ad request; the level is added only inside a game view, and any failure here is
        // printed and ignored so the ad still shows.
        try{
            com.taltavik.platform.DictionaryKeyValue eventArgs = new com.taltavik.platform.DictionaryKeyValue();
            eventArgs.put("place",""+place);
            if(GameManager.currentView!=null && Constants.isGameView(GameManager.currentView.screenType)){
                eventArgs.put("level",""+ LevelInfo.getCurrentLevel().getId());
            }
            AnalyticsManager.logEvent("rewarded_ad", eventArgs, false);
        }catch (Exception e){
            e.printStackTrace();
        }




        // Whichever slot is shown, the other one is cached for the next request.
        if (AdManager.isAdAvailable("video1")) {

            Debug.print("//**  Showing video1 for reward = " + rewardType);
            AdManager.showAd("video1");
            AdManager.cacheAd("video2");


        } else if (AdManager.isAdAvailable("video2")) {

            Debug.print("//** Showing video2");
            AdManager.showAd("video2");
            AdManager.cacheAd("video1");

        } else {
            // With neither slot ready, video1 is requested for later and the listener hears
            // onAdDismissed right away.
            Debug.print("NO VIDEO DOWNLOAD");
            AdManager.cacheAd("video1");
            PlatformService.showMessage("No Video", "Sorry No Video Available try after sometime.");
            if (adEventListener != null) {
                adEventListener.onAdDismissed();
            }
        }
    }

    public static void unlockAchievement(String achievementID) {
        GPGS.unlockAchievement(achievementID);
    }

    /**
     * Adds steps to an achievement's progress; it does not post a leaderboard score.
     */
    public static void incrementAchievement(String achievementID, int steps) {
        GPGS.incrementAchievement(achievementID, steps);
    }


    /**
     * Does nothing when vibration is off; passes intensity as both the minimum and maximum
     * strength.
     */
    public static void playHaptic(int time, float intensity) {
        if (!PlayerProfile.isVibrationEnabled) {
            return;
        }
        PlatformService.vibrate(intensity, intensity, time);
    }

    /**
     * Widens the int score to the long the leaderboard call takes.
     */
    public static void submitLongScore(String leaderboardID, int score) {
        GPGS.submitScore(leaderboardID, (long) score);
    }

    public static boolean isVideoReady;

    /**
     * Runs when an ad closes: hides the spinner, plays the reward sound once if flagged, and
     * schedules a view build for lastViewId. That build is how a view that changeView skipped for
     * an interstitial gets created.
     */
    @Override
    public void onReturnFromAdEvent() {
        GameGDX.instance.platform.hideProgressSpinner();
        if (isRewardPending) {
            SoundManager.playSound(153, false);
            isRewardPending = false;

        }
        Debug.log("onReturnFromAdEvent ", (short) 1);
        isAdShown = false;
        ChangeViewOnThread.scheduleChange(lastViewId);

    }

    public static void playHapticRange(int time, float strengthMin, float strengthMax) {
        if (!PlayerProfile.isVibrationEnabled) {
            return;
        }
        PlatformService.vibrate(strengthMin, strengthMax, time);
    }

    // attributes: duration in seconds, strength and an optional second strength
    public static void playHapticFromString(String[] vibrationAttributes) {

        float duration = Float.parseFloat(vibrationAttributes[0]);
        float minStrength = Float.parseFloat(vibrationAttributes[1]);
        // Duration is in seconds and becomes milliseconds: attributes "0.2", "0.1", "0.8" give 200
        // ms with strength from 0.1 to 0.8.
        int time = (int) (1000 * duration);
        float maxStrength = minStrength;
        // Only a three-item array sets a separate maximum; with two items the strength is
        // constant. Fewer than two items, or a value that is not a number, throws.
        if (vibrationAttributes.length == 3) {
            maxStrength = Float.parseFloat(vibrationAttributes[2]);
        }

        Game.playHapticRange(time, minStrength, maxStrength);
    }

    /**
     * Returns the parsed value, or null for any input the reader rejects.
     */
    public static JsonValue parseJson(JsonReader jsonReader, String json) {
        try {
            return jsonReader.parse(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAdShowing;

    public static boolean smoothParticleStop = true;
    public static boolean timelineFxEnabled = true;
    public static boolean levelLockEnabled = true;
    public static boolean unlockAllLevels = false;
    public static boolean hideBoosterButton = false;
    public static boolean useBoosterCostByLevel = true;
    public static boolean fullScaleUI = true;

    public static void onButtonPressed() {
        playClickSound();
    }

    // Notification from the level-clear screen; nothing waits on it.
    public static void onLevelCleared() {
    }
}
