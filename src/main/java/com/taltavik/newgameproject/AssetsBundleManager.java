/*
 * Manages downloadable asset bundles: zip archives of map folders that are fetched from a remote
 * server, checked against an MD5 checksum, extracted under local "assets_bundles_extracted/", and
 * recorded in persistent Storage. Callers ask ensureBundleLoaded (or isMissing/isAssetMissing)
 * whether a path needs a bundle; it maps the path to a bundle key through mapPaths, registers the
 * current view so a finished download can bring it back, and starts downloads for that bundle and
 * the ones after it. preloadBundleFiles tries a packaged zip, then a local zip, then
 * downloadAndUnzipBundle, which retries the server request, unzips, and posts view changes to the
 * render thread. All state is static; the dictionaries stay null until initialize runs, which
 * several entry points trigger lazily. A per-bundle usage counter kept in Storage lets
 * evictOldBundles delete extracted bundles that have not been used for a while.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsBundleManager {
    public static String gameCode = "SF 2";
    /**
     * Bundle key to the view id to create once that bundle has unzipped; registerGameView only
     * adds a key that is absent, so the first registration wins, and a successful unzip removes
     * the entry.
     */
    public static DictionaryKeyValue<String, Integer> gameViewIds = new DictionaryKeyValue<>();
    /**
     * Bundle key to the view that was showing when the bundle was requested; the runnable posted
     * after a successful download deallocates it and removes the entry.
     */
    public static DictionaryKeyValue<String, GameView> gameViews = new DictionaryKeyValue<>();
    /**
     * preloadedBundles maps key to checksum ("" for packaged zips) and is mirrored in Storage as
     * "key,checksum|key,checksum"; preloadingBundles holds keys with a preload in flight;
     * unzippedBundles marks bundles that a foreground request joined while a background download
     * was already running. All of them are null until initialize.
     */
    public static DictionaryKeyValue<String, String> preloadedBundles, preloadingBundles, bundleNames, unzippedBundles;
    /**
     * Bundle key to its active FileDownloader, so progress can be resumed, hidden or dropped while
     * the download runs.
     */
    public static DictionaryKeyValue<String, FileDownloader> downloaders;

    /**
     * "key.zip" to the "key.zip" names of the bundles that follow it in mapPaths, filled by
     * buildPreloadLists.
     */
    public static DictionaryKeyValue<String, String[]> followingBundles;
    /**
     * Usage counter persisted as "CACHE_COUNTER"; each bundle stores the counter value of its last
     * recorded use in "bundle_cache_counter".
     */
    public static long cacheCounter;
    /**
     * Ordered folder prefixes that are served from bundles; a bundle key is the prefix with "/"
     * replaced by "_", and the order decides which bundles follow which.
     */
    public static String[] mapPaths = new String[]{
            "maps/episode1/area01/mission06",
            "maps/episode1/area01/mission07",
            "maps/episode1/area01/mission08",
            "maps/episode1/area01/mission09",
            "maps/episode1/area01/mission10",
            "maps/episode1/area01/mission11",
            "maps/episode1/area01/mission12",
            "maps/episode1/area01/mission13",
            "maps/episode1/area01/mission14",
            "maps/episode1/area01/mission15",
            "maps/episode1/area01/mission16",
            "maps/episode1/area01/mission17",
            "maps/episode1/area01/mission18",
            "maps/episode1/area01/mission19",
            "maps/episode1/area01/mission20"
    };
    /**
     * Keys preloaded in the background by preloadAllBundles.
     */
    public static String[] initialBundles = new String[]{"maps_episode1_area01_mission06"};
    public static String[] noBundles = new String[0];


    public static String[] bundleFileNames = new String[]{"maps_World1_Level1.zip", "maps_World1_Level2.zip","maps_World1_Level2.zip", "maps_World1_Level3.zip","maps_World1_Level3.zip", "Images_GUI_story_Scene_1-whiteMonkeyBoss","Images_GUI_story_Scene_1-whiteMonkeyBoss", "maps_World1_whiteMonkeyBoss.zip","maps_World1_whiteMonkeyBoss.zip", "maps_World1_Level4.zip","maps_World1_Level4.zip", "maps_World1_Level5.zip","maps_World1_Level5.zip", "Images_GUI_story_Scene_1-5","Images_GUI_story_Scene_1-5", "maps_World1_gorillaBoss.zip","maps_World1_gorillaBoss.zip", "maps_World2_Level1.zip","maps_World2_Level1.zip", "maps_World2_Level2.zip","maps_World2_Level2.zip", "maps_World2_Level3.zip","maps_World2_Level3.zip", "maps_World2_scorpionBoss.zip","maps_World2_scorpionBoss.zip", "maps_World2_Level4.zip","maps_World2_Level4.zip", "maps_World2_Level5.zip","maps_World2_Level5.zip", "Images_GUI_story_Scene_2-mummyBoss","Images_GUI_story_Scene_2-mummyBoss", "maps_World2_mummyBoss.zip","maps_World2_mummyBoss.zip", "maps_World3_Level1.zip","maps_World3_Level1.zip", "maps_World3_Level2.zip","maps_World3_Level2.zip", "maps_World3_Level3.zip","maps_World3_Level3.zip", "maps_World3_Level4.zip","maps_World3_Level4.zip", "maps_World3_anglerFishBoss.zip","maps_World3_anglerFishBoss.zip", "maps_World3_Level5.zip","maps_World3_Level5.zip", "Images_GUI_story_Scene_3-5","Images_GUI_story_Scene_3-5", "maps_World3_crabBoss.zip","maps_World3_crabBoss.zip", "maps_World4_Level1.zip","maps_World4_Level1.zip", "maps_World4_Level2.zip","maps_World4_Level2.zip", "maps_World4_Level3.zip","maps_World4_Level3.zip", "maps_World4_giantEagleBoss.zip","maps_World4_giantEagleBosss.zip", "maps_World4_Level4.zip","maps_World4_Level4.zip", "maps_World4_Level5.zip","maps_World4_Level5.zip", "Images_GUI_story_Scene_4-rhinoBoss","Images_GUI_story_Scene_4-rhinoBoss", "maps_World4_rhinoBoss.zip", "maps_World4_rhinoBoss.zip","maps_World4_rhinoBossChase.zip", "maps_World4_rhinoBossChase.zip", "Images_GUI_story_end"};
    /**
     * Gate that lets only one failure fallback to the home view be posted at a time;
     * handleDownloadFailure clears it and its posted runnable sets it again.
     */
    public static boolean showFailureScreen = true;
    public static ArrayList cacheQueue = new ArrayList();
    /**
     * Number of later mapPaths entries that buildPreloadLists lists as followers of each bundle.
     */
    public static int preloadWindow = 10;

     /**
      * Runs synchronously on the caller's thread; preloadBundleFiles calls it from a new thread
      * when it is asked for an asynchronous download.
      */
     public static void downloadBundle(String bundleName, String bundleKey, boolean isBackgroundTask) {
        downloadAndUnzipBundle(bundleName, bundleKey, isBackgroundTask);
    }

    public static DictionaryKeyValue getGameViews(){
        return gameViews;
    }
    public static DictionaryKeyValue getDownloaders(){
        return downloaders;
    }

    public static String[] getInitialBundles(){
        return initialBundles;
    }

    public static FileHandle getFileHandle(String path) {
        return getBundleFile(path);
    }

    /**
     * Both this and isAssetMissing return true while the asset is not available yet, and as a side
     * effect start the bundle download and may switch to the loading view (see
     * ensureBundleLoaded).
     */
    public static boolean isMissing(String path) {
        return ensureBundleLoaded(path);
    }

    public static boolean isAssetMissing(String path) {
        return ensureBundleLoaded(path);
    }

    /**
     * Resolves a packaged internal file first and otherwise returns the extracted local path
     * without checking that it exists. Both branches after the key lookup give the same path, so
     * paths outside mapPaths resolve the same way. Example: an unpackaged
     * "maps/episode1/area01/mission07/map.tmx" becomes local
     * "assets_bundles_extracted/maps/episode1/area01/mission07/map.tmx".
     */
    public static FileHandle getBundleFile(String path) {
        // The dictionaries are null before the first initialize, so it is run lazily here.
        if (preloadedBundles == null)
            initialize();

        FileHandle file = Gdx.files.internal(path); //check whether file is packaged with the app
        if (file.exists())
            return file;

        String bundleKey = getBundleName(path);
        if(bundleKey==null) {
            return Gdx.files.local("assets_bundles_extracted/" + path);
        }
        return Gdx.files.local("assets_bundles_extracted/" + path);
    }

    /**
     * Reads the persisted list from Storage rather than memory, deletes each bundle's folder, then
     * removes the whole extracted directory and the Storage entry; the directory removal runs even
     * when no list was stored.
     */
    public static void deleteAllBundles() {
        String preloadedBundleKeys = Storage.getString("preloaded_assets_bundles", null);
        if(preloadedBundleKeys!=null && Gdx.files.local("assets_bundles_extracted").exists()) {
            String[] preloadedBundles = preloadedBundleKeys.split("\\|");
            for (int i = 0; i < preloadedBundles.length; i++) {
                // Entries are "key,checksum", so the text before the first comma is the key.
                String bundleKey = preloadedBundles[i].split(",")[0];
                try {
                    deleteBundle(bundleKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        try {
            FileHandle file = Gdx.files.local("assets_bundles_extracted");
            if (file.exists())
                file.deleteDirectory();
            Storage.remove("preloaded_assets_bundles");
            System.out.println("FILE>>>  Deleting ALL FILES...................................");
        } catch (Exception e) {
            System.out.println("FILE>>> ERROR.... Deleting ALL FILES...................................");
            e.printStackTrace();
        }
    }

    public static long getCacheCounter() {
        return cacheCounter;
    }

      /**
       * Persists after every increment so the counter survives restarts.
       */
      public static void incrementCacheCounter(){
        cacheCounter = cacheCounter + 1;
        Storage.putString("CACHE_COUNTER", "" + cacheCounter);
    }

    /**
     * Resets every in-memory dictionary and the failure gate, reloads the preloaded list from
     * Storage, and drops entries whose stored checksum does not match the server's list in
     * Game.bundleResponse.
     */
    public static void initialize() {
        // Writes the stored value back (or "0" when absent) so the key exists; a first run starts
        // the counter at 0.
        Storage.putString("CACHE_COUNTER", "" + Storage.getString("CACHE_COUNTER", "0"));
        cacheCounter = Integer.parseInt(Storage.getString("CACHE_COUNTER", "0"));

        FileDownloader.progressShown = false;
        showFailureScreen = true;
        unzippedBundles = new DictionaryKeyValue<>();
        preloadedBundles = new DictionaryKeyValue<>();
        preloadingBundles = new DictionaryKeyValue<>();
        bundleNames = new DictionaryKeyValue<>();
        downloaders = new DictionaryKeyValue<>();
        followingBundles = new DictionaryKeyValue<>();
        String preloadedBundleKeys = Storage.getString("preloaded_assets_bundles", null);
        // The stored list is used only while the extracted folder exists; otherwise the in-memory
        // set stays empty and every bundle counts as not preloaded.
        if (preloadedBundleKeys != null && Gdx.files.local("assets_bundles_extracted").exists()){
            String[] preloadedBundles = Utility.splitByRegex(preloadedBundleKeys, "\\|");
            String[] preloadedBundlesKeys =  new String[preloadedBundles.length];
            if (preloadedBundles.length>0){
                String savePreloadedBundle = "";
                for (int i = 0; i < preloadedBundles.length; i++) {
                    // Entries without a comma are skipped and leave a null slot in
                    // preloadedBundlesKeys.
                    String[] bundlesArray = Utility.splitByRegex(preloadedBundles[i],",");
                    if(1 < bundlesArray.length) {
                        String byteToString = bundlesArray[1];
                        AssetsBundleManager.preloadedBundles.put(bundlesArray[0], byteToString);
                        preloadedBundlesKeys[i] = bundlesArray[0];
                        if(i != preloadedBundles.length - 1)
                            savePreloadedBundle +=bundlesArray[0] + ".zip" + "|";
                        else
                            savePreloadedBundle +=bundlesArray[0] + ".zip";
                    }
                }
            }
            // The server response is a comma-separated list of checksums matched by position
            // against the stored entries. Example: stored "a,c1|b,c2" with response "c1,c9" keeps
            // a and removes b because c2 differs from c9; a stored entry with no matching position
            // is compared against "". Removals happen only in memory; Storage is rewritten by the
            // next save.
            String verifyBundle = Game.bundleResponse;
            // The response is ignored when null, empty, "null" or the server's "Bundle Name not
            // defined" text, all compared case-insensitively.
            if(verifyBundle != null &&!verifyBundle.equalsIgnoreCase("Bundle Name not defined") && !verifyBundle.equalsIgnoreCase("") && !verifyBundle.equalsIgnoreCase("null")){
                String[] remoteServerBundle = Utility.splitByRegex(verifyBundle, ",");

                for(int i = 0; i < preloadedBundlesKeys.length; i++){
                    if(AssetsBundleManager.preloadedBundles.containsKey(preloadedBundlesKeys[i])){
                        String newBundle = "";
                        if(i < remoteServerBundle.length){
                            newBundle =  remoteServerBundle[i];
                        }
                        if(!(AssetsBundleManager.preloadedBundles.get(preloadedBundlesKeys[i]).equals(newBundle))){
                            AssetsBundleManager.preloadedBundles.remove(preloadedBundlesKeys[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the progress of every active downloader, not only the requesting one, but removes only
     * the requesting key from downloaders; stopBundleDownload("") therefore hides all progress
     * while removing nothing unless a key "" exists.
     */
    public static void cancelDownloads(String requestingBundleKey){
        if(downloaders != null) {
            Object[] bundleKeys = downloaders.getAllKeys();
            for (Object bundle : bundleKeys) {
                FileDownloader fileDownloader = downloaders.get(bundle.toString());
                if (fileDownloader != null) {
                    fileDownloader.hideProgress(false);
                }
            }
            downloaders.remove(requestingBundleKey);
        }
    }

    /**
     * Serializes the in-memory set as "key,checksum|key,checksum"; an empty set writes "". The
     * local variable shadows the field, so the field is reached through the class name.
     */
    public static void savePreloadedBundles() {
        Object[] keys = preloadedBundles.getAllKeys();
        String preloadedBundles = "";
        for (int i = 0; i < keys.length; i++) {
            preloadedBundles += keys[i] + "," + AssetsBundleManager.preloadedBundles.get(keys[i].toString());
            if (i != keys.length - 1)
                preloadedBundles += "|";
        }

        Storage.putString("preloaded_assets_bundles",preloadedBundles);
    }

    public static boolean isPreloading(String bundleKey){
        if (preloadedBundles == null)
            initialize();

        return preloadingBundles.containsKey(bundleKey);
    }

    /**
     * Keeps "bundle_cache_counter" as "key|counter,key|counter", with separators swapped relative
     * to the preloaded list. A bundle already stamped with counter-1 in this session is left alone
     * and the counter does not move; otherwise its entry is set or appended with the current
     * counter and the counter increments. Example: counter 5 and entry "k|4" leave everything
     * unchanged; entry "k|2" becomes "k|5" and the counter becomes 6.
     */
    public static void updateBundleCacheCounter(String bundleKey){
        String preloadedBundleKeys = Storage.getString("bundle_cache_counter", "");
        boolean incrementSessionCounter = true;
        String[] preloadedBundles = preloadedBundleKeys.split(",");
        boolean bundleFound = false;
        for (int i = 0; i < preloadedBundles.length; i++) {
            String bundleName = preloadedBundles[i].split("\\|")[0];
            if(bundleName.equals(bundleKey)){
                // An entry without "|counter" makes this throw, and the exception propagates to
                // the caller; loadBundleAsync catches it.
                int cacheCounter = Integer.parseInt(preloadedBundles[i].split("\\|")[1]);
                if(cacheCounter!=getCacheCounter()-1) {
                    preloadedBundles[i] = bundleKey + "|" + getCacheCounter();
                    incrementSessionCounter = true;
                }
                else
                    incrementSessionCounter = false;
                bundleFound = true;
                break;
            }
        }
        String savePreloadedBundle = "";
        for (int i = 0; i < preloadedBundles.length; i++) {
            savePreloadedBundle +=preloadedBundles[i];
            if(i != preloadedBundles.length - 1)
                savePreloadedBundle +=",";
        }

        // An empty stored string splits into one empty entry that matches no key, so no leading
        // comma is added before the first appended entry.
        if(!bundleFound) {
            if(!preloadedBundleKeys.equals(""))
                savePreloadedBundle +=",";
            savePreloadedBundle += bundleKey + "|" + getCacheCounter();
        }
        Storage.putString("bundle_cache_counter",savePreloadedBundle);
        if(incrementSessionCounter)
            incrementCacheCounter();
    }

    public static DictionaryKeyValue getPreloadingBundles() {
        return preloadingBundles;
    }

    public static void stopBundleDownload(String requestingBundleKey) {
        cancelDownloads(requestingBundleKey);
    }

    public static boolean isPreloaded(String bundleKey){
        return isBundlePreloaded(bundleKey);
    }

    public static String getBundleKey(String path) {
        return getBundleName(path);
    }

    /**
     * On a new thread, records the bundle's use and evicts bundles older than Game.remoteValueOne
     * counts, keeping the current bundle's followers; paths outside mapPaths do nothing.
     */
    public static  void loadBundleAsync(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String bundleKey =  getBundleKey(path);
                    if(bundleKey == null)
                        return;
                    recordBundleUsage(bundleKey);
                    evictOldBundles(Game.remoteValueOne,bundleKey);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void recordBundleUsage(String bundleKey){
        updateBundleCacheCounter(bundleKey);
    }

    /**
     * Makes up to three attempts, 3 s apart. Each attempt checks the connection, posts device
     * parameters (fixed ones on desktop) plus the zip name to the server, reads url, checksum and
     * filesize from the JSON reply, downloads to local "assets_bundles/<name>.zip", verifies its
     * MD5 and unzips it. Codes passed to handleDownloadFailure: 1 unzip failed, 2 attempts used up
     * while online, 3 no connection, 4 a joined foreground request ended without success.
     */
    public static void downloadAndUnzipBundle(String bundleName, final String bundleKey, final boolean isBackgroundTask) {
        boolean isunzipped = false;
        int maxTries = 3;
        String failureReason = "";
        while (maxTries > 0) {
            try {
                boolean isinternet = ViewDownloader.checkInternetConnection();
                if (isinternet) {
                    //request to get the www link for the bundles
                    String srHai =  PlatformService.postStringToServer(Game.serverUrl("http://assets.example/RemoteAssets/getAssetBundle.php"), (Gdx.app.getType() != Application.ApplicationType.Desktop ? com.taltavik.riextensions.utilities.Utility.toQueryString(com.taltavik.riextensions.utilities.Utility.getDeviceParams(false)) : "&packageName=com.example.app"+"&appVersion=150" )+ "&bundleName=" + bundleName + ".zip");
                    if(srHai != null) {
                        JsonReader parser = new JsonReader();
                        JsonValue value = parser.parse(srHai);
                        String serverResponse = value.getString("url");
                        String fileChecksum = value.getString("checksum");
                        long filesize = value.getLong("filesize");


                        // Foreground downloads set partCount to 3; background ones keep the
                        // constructor's value.
                        FileDownloader downloader = new FileDownloader(1);
                        if (!isBackgroundTask) downloader.partCount = 3;
                        // Registered before the download starts so cancelDownloads and
                        // resumeProgress can reach it meanwhile. The checksum is read right after
                        // download returns, so this code expects the file to be fully written by
                        // then.
                        downloaders.put(bundleKey, downloader);
                        downloader.download(bundleName, serverResponse, Gdx.files.local("assets_bundles/" + bundleName + ".zip"), filesize, isBackgroundTask);
                        FileHandle file = Gdx.files.local("assets_bundles/" + bundleName + ".zip");

                        boolean isValidChksum;
                        // A read failure counts as a checksum mismatch; on a mismatch the zip is
                        // deleted and the loop moves on to the next attempt.
                        try {
                            isValidChksum = computeChecksum(file).equals(fileChecksum);
                        } catch (GdxRuntimeException ex) {
                            ex.printStackTrace();
                            isValidChksum = false;
                        }

                        if (!isValidChksum) {
                            System.out.println("Incorrect bundle checksum: " + computeChecksum(file) + " :" + bundleName);
                            file.delete();
                        } else if (file.exists() && isValidChksum) {
                            System.out.println("Asset bundle found in remote storage: " + bundleName);
                            if (unzipBundle(file, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")) {
                                // markBundlePreloaded posts its update to the render thread, so
                                // the bundle appears in preloadedBundles only some time after this
                                // call.
                                markBundlePreloaded(bundleKey, fileChecksum);
                                deleteBundleFileAsync(file);
                                preloadingBundles.remove(bundleKey);
                                //If successful and game view is registered( To set the new game view after failed loading of asset )
                                if (gameViewIds.get(bundleKey) != null) {
                                    final int viewID = gameViewIds.get(bundleKey);
                                    if (viewID != -1 && (!isBackgroundTask || unzippedBundles.containsKey(bundleKey))) {
                                        System.out.println("Setting gameView:" + viewID);
                                        PlatformService.stopAudio();
                                        // Teardown of the old view and creation of the new one run
                                        // on the render thread, since they touch rendering
                                        // resources.
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                //Clear the View
                                                GameView prevView = (GameView) getGameViews().get(bundleKey);
                                                try {
                                                    if(prevView!=null) {
                                                        prevView.deallocate();
                                                    }
                                                    getGameViews().remove(bundleKey);
                                                    // With an empty key this hides every downloader's
                                                    // progress and removes nothing; the next line drops
                                                    // this bundle's downloader.
                                                    stopBundleDownload("");
                                                    getDownloaders().remove(bundleKey);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try{
                                                    ListsToDisposeLists.disposeAll();
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                Game.createView(viewID);
                                            }
                                        });
                                    }
                                    // Clearing unzippedBundles together with isunzipped keeps the
                                    // check after the loop from reporting a failure.
                                    isunzipped = true;
                                    unzippedBundles.remove(bundleKey);
                                    gameViewIds.remove(bundleKey);
                                    failureReason = "unzipSuccess";
                                    break;
                                }
                                // Success with no registered view still ends the loop, but
                                // isunzipped stays false, so a joined foreground request makes the
                                // check after the loop report code 4 with "noViewToSet".
                                failureReason = "noViewToSet";
                                break;
                            } else {
                                // isunzipped is set even though unzipping failed, so the check
                                // after the loop does not report a second failure; only a
                                // foreground task reports code 1 here.
                                isunzipped = true;
                                deleteBundleFileAsync(file);
                                preloadingBundles.remove(bundleKey);
                                System.out.println("unzip failed.." + bundleKey + " is On bg " + isBackgroundTask);
                                if (!isBackgroundTask) {
                                    handleDownloadFailure(bundleKey,1,"");
                                }
                                downloaders.remove(bundleKey);
                                failureReason = "unzipFailed";
                                break;
                            }
                        }
                    }
                    // Reaching here means the server gave no reply or the checksum failed; on the
                    // last attempt a foreground task reports code 2 with the raw reply.
                    if(maxTries <= 1) {
                        System.out.println("Max tries over..but internet is connected" + bundleKey + " is On bg " + isBackgroundTask);
                        if (!isBackgroundTask) handleDownloadFailure(bundleKey, 2, "serverResponse_" + srHai);
                        failureReason = "triesOver";
                        break;
                    }
                } else if(maxTries <= 1) {
                    System.out.println("Max tries over..no internet" + bundleKey + " is On bg " + isBackgroundTask);
                    if (!isBackgroundTask) handleDownloadFailure(bundleKey, 3,"");
                    failureReason = "noInternet";
                    break;
                }
                System.out.println("Max tries over.." + bundleKey + " is On bg " + isBackgroundTask);

                // Attempts run with maxTries at 3, 2 and 1; the sleep happens only while attempts
                // remain, and the third attempt ends through one of the maxTries <= 1 branches
                // above.
                if (0 < --maxTries)
                    PlatformService.sleep(3000);
            } catch (Exception ex) {
                ex.printStackTrace();
                failureReason = "";
                break;
            }
        }
        if(unzippedBundles.containsKey(bundleKey) && !isunzipped){
            downloaders.remove(bundleKey);
            unzippedBundles.remove(bundleKey);
            handleDownloadFailure(bundleKey, 4, failureReason);
        }
        // The in-flight flag is cleared on every exit so a later request can try again.
        preloadingBundles.remove(bundleKey);
    }

    /**
     * Maps the key to its folder by turning every "_" into "/", e.g.
     * "maps_episode1_area01_mission06" to "maps/episode1/area01/mission06". It tries the delete up
     * to three times, 5 ms apart, then removes and persists the record even if the folder is still
     * there.
     */
    public static void deleteBundle(String bundleKey1) {
        try {
            FileHandle bundleFile = Gdx.files.local("assets_bundles_extracted/" + bundleKey1.replace("_", "/"));
            int maxCount = 0;
            while (bundleFile.exists() && maxCount < 3) {
                maxCount++;
                PlatformService.sleep(5);
                System.out.println("Deleting: " + bundleKey1);
                bundleFile.deleteDirectory();
            }
            preloadedBundles.remove(bundleKey1);
            savePreloadedBundles();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean setShowFailureScreen(boolean showFailureScreen) {
        return AssetsBundleManager.showFailureScreen = showFailureScreen;
    }

    public static void preloadBundle(final String path, final boolean isBackgroundTask) {
        preloadBundleWithRetries(path,isBackgroundTask);
    }

    /**
     * Registers the view to return to and the view to free for this bundle (first registration
     * wins; -1 or null registers nothing), then starts an asynchronous foreground preload.
     */
    public static void registerGameView(String bundleKey, int nextViewID, GameView currentView, boolean turnOnLoading) {
        if (nextViewID != -1 && !gameViewIds.containsKey(bundleKey))
            gameViewIds.put(bundleKey, nextViewID);

        if (currentView != null && !gameViews.containsKey(bundleKey))
            gameViews.put(bundleKey, currentView);

        preloadIfMissing(bundleKey,false,true);
    }

    /**
     * Example with 15 paths and a window of 10: index 0 gets the next 10 names, index 8 gets 6,
     * and the last index gets an empty array, because the array is sized to whichever of the
     * window and the remaining entries is smaller.
     */
    public static void buildPreloadLists(){
        for(int i=0;i<mapPaths.length;i++){
            String key = mapPaths[i].replace("/", "_");
            String[] preloadList = mapPaths.length-1-i <= preloadWindow? new String[mapPaths.length-1-i] : new String[preloadWindow];
            for(int j =1;j <= preloadWindow && i+j < mapPaths.length; j++){
                try {
                    preloadList[j-1] = mapPaths[i + j].replace("/", "_") + ".zip";
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            followingBundles.put(key +".zip", preloadList);
        }
    }

    public static boolean isBundlePreloaded(String bundleID) {
        if (preloadedBundles == null)
            initialize();

        return preloadedBundles.containsKey(bundleID);
    }

    /**
     * Returns silently if initialize has not run yet; otherwise builds the follower lists and
     * preloads each initial bundle with retries on a background thread, which blocks only that
     * thread.
     */
    public static void preloadAllBundles(){
        if(preloadedBundles == null)
            return;

        buildPreloadLists();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < getInitialBundles().length; i++) {
                        //Pick next bundle from bundle
                        String bundleKey = getInitialBundles()[i].replace(".zip", "");
                        if (!isPreloaded(bundleKey)) {
                            preloadBundle(bundleKey, true);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns true only when the bundle is already preloaded or a packaged zip unzips; it returns
     * false when a preload is already in flight and after starting or running a download, even a
     * successful one, because success is recorded later on the render thread.
     */
    public static boolean preloadBundleFiles(String bundleName, boolean isBackgroundTask, boolean asyncDownload) {
        if (preloadedBundles == null)
            initialize();
        // Accepts "a/b.zip", "a/b" or "a_b" forms: ".zip" is dropped for the name and "/" becomes
        // "_" for the key.
        final String bundleName1 = bundleName.replace(".zip", "");
        bundleName = bundleName1;
        final String bundleKey1 = bundleName.replace("/", "_");

        try {
            //Already preloaded
            if (isBundlePreloaded(bundleKey1)) {
                System.out.println("Asset Bundle already preloaded:" + bundleKey1);
                return true;
            }

            //Already preloading
            if (preloadingBundles.containsKey(bundleKey1)) {
                if(!isBackgroundTask){
                    unzippedBundles.put(bundleName1,bundleName1);
                    FileDownloader dl = downloaders.get(bundleKey1);
                    if(dl!=null) {
                        dl.resumeProgress(false,bundleKey1);
                    }
                    System.out.println("Preloading on foregroud:" + bundleKey1);
                }
                System.out.println("Asset Bundle already preloading:" + bundleKey1);
                return false;
            }

            System.out.println("Preloading Asset bundle:" + bundleKey1);

            // Marked in flight before any I/O so concurrent calls for the same bundle return
            // early.
            preloadingBundles.put(bundleKey1, "");

            // A zip packaged with the app is unzipped directly and recorded with an empty
            // checksum; if unzipping fails, the code falls through with the in-flight flag still
            // set.
            FileHandle f = Gdx.files.internal("assets_bundles/" + bundleName1 + ".zip");
            if (f.exists()) {
                System.out.println("Asset bundle found in internal storage: " + bundleName1);
                if (!isBundlePreloaded(bundleKey1)) {
                    if (unzipBundle(f, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        markBundlePreloaded(bundleKey1,"");
                        preloadingBundles.remove(bundleKey1);
                        return true;
                    } else{
                        System.out.println("Asset bundle unzip failed: " + bundleName1);
                    }

                }
            }

            f = Gdx.files.local("assets_bundles/" + bundleName1 + ".zip");
            if (f.exists()) {
                System.out.println("Asset bundle found in local storage: " + bundleName1);
                if (isBundlePreloaded(bundleKey1) && unzipBundle(f, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                    markBundlePreloaded(bundleKey1,"");
                    f.delete();
                    preloadingBundles.remove(bundleKey1);
                    return true;
                } else{
                    System.out.println("Asset bundle unzip failed, deleting...: " + bundleName1);
                    f.delete();
                }
            }
            // The asynchronous path clears the flag after its thread's download; the synchronous
            // path relies on downloadAndUnzipBundle clearing it.
            if(asyncDownload){
                final String bundleName2 = bundleName;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadBundle(bundleName2, bundleKey1, isBackgroundTask);
                        getPreloadingBundles().remove(bundleKey1);
                    }
                }).start();
            }else {
                downloadAndUnzipBundle(bundleName1, bundleKey1, isBackgroundTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns false when the asset is packaged or its bundle is preloaded, and true when it is not
     * available yet. Paths outside mapPaths return true without any download; for bundled paths a
     * missing bundle starts a download and may switch to the loading view.
     */
    public static boolean ensureBundleLoaded(String path) {
        if (preloadedBundles == null)
            initialize();

        FileHandle file = Gdx.files.internal(path);
        if (file.exists())
            return false;

        String  bundleKey = getBundleName(path);
        if(bundleKey==null) {
            System.out.println("This file is missing from bundles please add it" + path);
            return true;
        }

        // The "Scene/" replacement keeps a "Scene_" segment joined, so a key containing "Scene_"
        // maps back to a folder name that keeps its underscore.
        String bundleKey1 = bundleKey.replace("_", "/").replace("Scene/", "Scene_");
        boolean thisBundleFilesExist = Gdx.files.local("assets_bundles_extracted/" + bundleKey1).exists();
        // A record whose folder has vanished is dropped and Storage rewritten, so the bundle
        // counts as missing and is fetched again.
        if(!thisBundleFilesExist && isBundlePreloaded(bundleKey)){
            preloadedBundles.remove(bundleKey);
            // Keys and values are paired by position; a missing value is written as "".
            Object[] keys = preloadedBundles.getAllKeys(), values = preloadedBundles.values();
            String preloadedBundles = "";
            for (int i = 0; i < keys.length; i++) {
                String string;
                if (i < values.length)
                    string= values[i].toString();
                else
                    string="";

                preloadedBundles += keys[i] + "," + string + "|";
            }

            if (preloadedBundles.length() > 0)
                preloadedBundles = preloadedBundles.substring(0, preloadedBundles.length() - 1);
            Storage.putString("preloaded_assets_bundles", preloadedBundles);
        }
        //Register current gameView for that bundle
        if(!isBundlePreloaded(bundleKey)) {
            // GameManager.sessionCount is used as the view id to return to and is reset to -1
            // afterwards, so later misses register -1 and only start preloads without switching
            // views again.
            int currentViewID = GameManager.sessionCount;
            if (currentViewID != -1) {
                registerGameView(bundleKey, currentViewID, GameManager.currentView, true);
                GameManager.sessionCount = -1;
                GameView currView = GameManager.currentView;
                if(currView!=null) {
                    if(Constants.isGameView(currView.screenType)) {
                        Screen screen = ViewGameplay.currentScreen;
                        // Only when the gameplay view is showing screen 400 does it swap, on the
                        // render thread, to view 999 and pass the current loading progress on.
                        if (screen != null && screen.screenId == 400) {
                            ScreenLoading loadingScreen = (ScreenLoading) screen;
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    GameView prevView = GameManager.currentView;
                                    GameManager.currentView = null;
                                    if (prevView != null)
                                        prevView.deallocate();
                                    else
                                        System.out.println("WEW");
                                    System.gc();
                                    Game.createView(999);
                                    ViewDownloader.updateTiming(ScreenLoading.loadProgress);
                                }
                            });
                        }
                    }
                }
                else {
                    // With no current view, it frees Game.previousView, disposes the tracked lists
                    // and creates view 999 on the render thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if(Game.previousView!=null)
                                Game.previousView.deallocate();

                            try{
                                ListsToDisposeLists.disposeAll();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Game.createView(999);
                        }
                    });
                }
            } else {
                registerGameView(bundleKey, -1, null, true);
            }

            // Follower names carry ".zip", which preloadBundleFiles strips before building the
            // key; followers are loaded in the background and asynchronously.
            String[] followingBundleArray = followingBundles.get(bundleKey + ".zip");
            if(followingBundleArray != null){
                for(String s: followingBundleArray){
                    if(!isBundlePreloaded(s) && !isPreloading(bundleKey)){
                        Debug.print("Is Preloaded "+isBundlePreloaded(bundleKey) + " Is Preloading" + isPreloading(bundleKey));
                        preloadIfMissing(s, true,true);
                    }
                }
            }
            return true;
        }
        // Same follower preloading as above, for a bundle that is already available.
        String[] followingBundleArray = followingBundles.get(bundleKey + ".zip");
        if(followingBundleArray != null){
            for(String s: followingBundleArray){
                if(!isBundlePreloaded(s) && !isPreloading(bundleKey)){
                    Debug.print("Is Preloaded "+isBundlePreloaded(bundleKey) + " Is Preloading" + isPreloading(bundleKey));
                    preloadIfMissing(s, true,true);
                }
            }
        }
        return false;
    }

    /**
     * Normalizes backslashes and trims one leading and one trailing "/", skips paths already under
     * the extracted directory, then returns the key of the first mapPaths entry found anywhere in
     * the path that ends at the end, a space or a "/". Example:
     * "/maps/episode1/area01/mission06/tiles.png" gives "maps_episode1_area01_mission06"; a path
     * with no listed prefix gives null.
     */
    public static String getBundleName(String path) {
            path = path.replace('\\', '/');
            if (path.startsWith("/"))
                path = path.substring(1);
            if (path.endsWith("/"))
                path = path.substring(0, path.length() - 1);

        if(!path.contains("assets_bundles_extracted")) {
            for (int i = 0; i < mapPaths.length; i++) {
                if (path.contains(mapPaths[i])) {
                    int index = path.indexOf(mapPaths[i]) + mapPaths[i].length();
                    if (index == path.length() || path.charAt(index) == ' ' || path.charAt(index) == '/') {
                        if (mapPaths[i].endsWith("/"))
                            return (mapPaths[i] + path.substring(path.lastIndexOf("/") + 1)).replace("/", "_");
                        else
                            return mapPaths[i].replace("/", "_");
                    }
                }
            }
        }
        return null;
    }

    /**
     * On a background thread, waits 3 s before each delete attempt and gives up after ten
     * attempts, so the first delete happens about 3 s after the call.
     */
    public static void deleteBundleFileAsync(final FileHandle file){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int tries = 0;
                while (file.exists() && tries < 10) {
                    tries++;
                    PlatformService.sleep(3000);
                    file.delete();
                }
                System.out.println("MAX TRIES = " + tries + " " + file.file().getPath());
            }
        }).start();
    }

    /**
     * Always cancels downloads; only the first failure while the gate is open switches to the home
     * view. If the home view is already showing, nothing is posted and the gate stays closed until
     * initialize resets it. The posted runnable frees the view, shows the connection message for
     * every error code and logs a "downloadFailed" event with the code, bundle and details.
     */
    public static void handleDownloadFailure(final String bundleKey, final int errorCode, final String ncRespo) {
        cancelDownloads(bundleKey);
        if (showFailureScreen) {
            showFailureScreen = false;
            System.out.println("Setting gameView:Menu View");
            PlatformService.stopAudio();
            if (GameManager.currentView==null || GameManager.currentView.screenType!=StackOfViewsEntered.HOME_VIEW) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameView prevView = GameManager.currentView;
                        GameManager.currentView = null;
                        if (prevView != null)
                            prevView.deallocate();

                        ViewDownloader.updateTiming(0);
                        try{
                            ListsToDisposeLists.disposeAll();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Game.createView(StackOfViewsEntered.HOME_VIEW);
                        setShowFailureScreen(true);
                        PlatformService.showMessage("No Internet Connection", "Please check your internet connection and try again later. ");
                        com.taltavik.platform.DictionaryKeyValue extraData= new com.taltavik.platform.DictionaryKeyValue();
                        extraData.put("reason",Integer.valueOf(errorCode));
                        extraData.put("bundle",bundleKey);
                        extraData.put("details",ncRespo);
                        AnalyticsManager.logEvent("downloadFailed",extraData,false);
                    }
                });
            }

        }
    }

    /**
     * Both arguments are expected in "key.zip" form, matching how followingBundles is keyed and
     * filled.
     */
    public static boolean hasFollowingBundle(String bundleKey,String followingBundle){
        try {
            String[] followingBundleArray = followingBundles.get(bundleKey);
            if (followingBundleArray == null) return false;
            for (int i = 0; i < followingBundleArray.length; i++){
                if (followingBundleArray[i].equals(followingBundle)) {
                    return true;
                }
            }
            return false;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Calls preloadBundleFiles synchronously up to three times, 3 s apart, blocking the caller;
     * each call's download makes its own three attempts, so up to nine server attempts can run.
     * retries reaches 0 only when all three calls returned false.
     */
    public static void preloadBundleWithRetries(String bundleName, boolean isBackgroundTask) {
        if (!isBundlePreloaded(bundleName)) {
            int retries = 3;
            while (retries > 0) {
                if (!preloadBundleFiles(bundleName, isBackgroundTask, false)) {
                    --retries;
                    if (0 < retries)
                        PlatformService.sleep(3000);
                } else {
                    break;
                }
            }

            if (retries == 0) {
                System.out.println("Assets bundle preloading failed: " + bundleName);
            }
        }
    }

    //For overwriting bundles on basis of old Cache counter
    //maxCacheCounter is the highest number upto which bundles needs to store without any following bundle relation
    public static void evictOldBundles(int maxCacheCounter, String currentBundle){
        // Deletes every recorded bundle whose last-use counter is below cacheCounter minus
        // maxCacheCounter, unless it follows currentBundle, then rewrites the list without them.
        // Example: counter 20 and max 5 evict counters 0 to 14. A malformed entry throws, is
        // caught, and leaves Storage unchanged.
        String savePreloadedBundle = "";
        try {
            String preloadedBundleKeys = Storage.getString("bundle_cache_counter", "");
            if(!preloadedBundleKeys.equals("")) {
                String[] preloadedBundles = preloadedBundleKeys.split(",");
                for (int i = 0; i < preloadedBundles.length; i++) {
                    int cacheCounter = Integer.parseInt(preloadedBundles[i].split("\\|")[1]);
                    if (cacheCounter < getCacheCounter()-maxCacheCounter && !hasFollowingBundle(currentBundle + ".zip", preloadedBundles[i].split("\\|")[0] + ".zip")) {
                        deleteBundle(preloadedBundles[i].split("\\|")[0]);
                        preloadedBundles[i] = null;
                    }
                }
                for (int i = 0; i < preloadedBundles.length; i++) {
                    if (preloadedBundles[i] != null) {
                        savePreloadedBundle += preloadedBundles[i];
                        if (preloadedBundles.length - 1 != i)
                            savePreloadedBundle += ",";
                    }
                }
                Storage.putString("bundle_cache_counter", savePreloadedBundle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts a preload only when the key is not already recorded as preloaded.
     */
    public static void preloadIfMissing(String path, boolean isBackgroundTask,boolean asyncDownload) {
        if (!isBundlePreloaded(path))
            preloadBundleFiles(path, isBackgroundTask,asyncDownload);
    }

    /**
     * Gdx.app.postRunnable calls run() on the render thread, so the Thread wrapper is never
     * started; the record and the full Storage rewrite take effect after this method returns.
     */
    public static void markBundlePreloaded(final String bundle,final String chksum) {
        Gdx.app.postRunnable( new Thread(new Runnable() {
            @Override
            public void run() {
                preloadedBundles.put(bundle, chksum);
                Object[] keys = preloadedBundles.getAllKeys(), values = preloadedBundles.values();
                String preloadedBundles = "";
                for (int i = 0; i < keys.length; i++) {
                    String string ;
                    if (i < values.length)
                        string = values[i].toString();
                    else
                        string = "";
                    preloadedBundles +=  keys[i] + "," + string + "|";
                }
                // The map cannot be empty after the put above, so removing the trailing "|" is
                // always possible.
                preloadedBundles = preloadedBundles.substring(0, preloadedBundles.length() - 1);
                Storage.putString("preloaded_assets_bundles",preloadedBundles);
            }
        }));
    }

    //If file to be validated is large then this function consumes large amount of time
    public static String computeChecksum(FileHandle file){
        // Streams the file in 16 KB chunks into MD5 and returns lower-case hex; any error returns
        // "", which never equals a non-empty server checksum.
        try {
            final int BUF_SIZE = 16384;
            String chksum;
            byte[] buf = new byte[BUF_SIZE];
            MessageDigest messageDigest = null;

            messageDigest = MessageDigest.getInstance("MD5");

            InputStream is = file.read();

            int read = 0;
            while (0 < (read = is.read(buf))) {
                messageDigest.update(buf, 0, read);
            }
            byte[] messageDigestMD5 = messageDigest.digest();

            // Signum 1 keeps the digest positive, so a set high bit does not produce a minus sign;
            // a leading zero byte gives a shorter hex string, which the padding below fixes.
            BigInteger bigInt = new BigInteger(1, messageDigestMD5);
            chksum = bigInt.toString(16);

            // Zero pad it to the full 32 chars.
            while (chksum.length() < 32) {
                chksum = "0" + chksum;
            }
            is.close();

            return chksum;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Extracts every entry under outputPath, creating folders as needed and copying files in 1 KB
     * chunks. Returns true only if at least one file entry was written, so an empty or folder-only
     * archive gives false; an IOException also gives false and leaves already written files in
     * place.
     */
    public static boolean unzipBundle(FileHandle bundle, String outputPath) {
        boolean isUnzipped =false;
        File outputFolder = new File(outputPath);
        if (!outputFolder.exists())
            outputFolder.mkdirs();

        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            ZipInputStream zipInputStream = new ZipInputStream(bundle.read());
            String outputCanonicalPath = outputFolder.getCanonicalPath();
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                File newFile = new File(outputPath, zipEntry.getName().replace("\\", "/"));
                String entryCanonicalPath = newFile.getCanonicalPath();
                // Each entry's canonical path must stay inside the output folder; an entry such as
                // "../x" resolves outside it and stops extraction with false.
                if (!entryCanonicalPath.equals(outputCanonicalPath) && !entryCanonicalPath.startsWith(outputCanonicalPath + File.separator)) {
                    zipInputStream.close();
                    return false;
                }
                File fileOrFolder = zipEntry.isDirectory() ? newFile : newFile.getParentFile(); //if directory then directory is the file otherwise its parent folder

                if (!fileOrFolder.isDirectory() && !fileOrFolder.mkdirs()) //make directory if not exist else fail
                    return false;

                if (zipEntry.isDirectory()) {
                    zipInputStream.closeEntry();
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }

                FileOutputStream fos = new FileOutputStream(newFile);
                int len;
                while (0 < (len = zipInputStream.read(buffer)))
                    fos.write(buffer, 0, len);

                fos.close();
                isUnzipped =true;
                zipInputStream.closeEntry();
                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.closeEntry();
            zipInputStream.close();
            bundle.read().close();
        } catch (IOException e) {
            e.printStackTrace();
            isUnzipped = false;
        }

        return isUnzipped;
    }



}
