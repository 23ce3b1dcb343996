/*
 * Loads one server-chosen ad for a spot and shows it as a cached HTML page in
 * ServerSideAdWebViewActivity. cacheAd posts the request parameters and reads the JSON reply's
 * "render" array. A "webview" entry fetches the HTML and its listed files into <files
 * dir>/serverAdLocal/<spot>/<config_id>/, keeps the chosen configId, and succeeds at once.
 * Otherwise "image" and "text" entries fill imageUrl and adText, and the "action" and "beacon"
 * arrays supply clickUrl, hasAction and beaconUrls. show requires a successful cacheAd on the same
 * spot, because launchActivity rebuilds the HTML path from spot and configId; it pings the beacons
 * on a background thread while the activity starts.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersideAd extends Ad {

    public static Bitmap adBitmap;

    public Bitmap bitmap = null;
    public String imageUrl = null;
    public String adText = null;

    public String clickUrl = null;
    public String[] beaconUrls = null;
    public boolean hasAction = false;
    public boolean enabled = false;
    public String configId;

    public static void init() {
        Debug.log("serversidead init");

    }

    public static String getCacheDirectory()
    {
        // Cache root under the app's internal files directory; every path built by cacheAd and
        // launchActivity starts here, so the layouts must stay identical.
        return ((Context)ExtensionManager.activity).getFilesDir().getPath() + "/serverAdLocal";
    }

    public ServersideAd() {
        configId = null;
    }

    @Override
    public boolean cacheAd(String spot, String strAdID) {

        Debug.log("cache serversidead ad");
        try {
            DictionaryKeyValue postParameters = Utility.createRequestParameters(false);
            postParameters.put("adLocation", spot);
            postParameters.put("isWebviewSupport", true);
            String appID = "0";

            String serverAdUrl = "http://www.adhost.example/adManager/serverside/ad.php?gaID=" + appID;

            //Post Request for the getting the Json Data
            String jsondata = Utility.sendRequest(serverAdUrl, Utility.encodeParameters(postParameters), "POST");
            // Any reply shorter than 10 characters, for example an empty body or "{}", counts as
            // no ad rather than being handed to the JSON parser.
            if (jsondata == null || jsondata.length() < 10) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(jsondata);
            JSONArray jsonRender = jsonObject.getJSONArray("render");
            // Entries are processed in order; image and text entries only set fields, while the
            // first webview entry ends the method.
            for (int ii = 0; ii < jsonRender.length(); ii++) {
                JSONObject jsonEle = jsonRender.getJSONObject(ii);
                String type = jsonEle.getString("type");
                switch (type) {
                    case "webview": {
                        imageUrl = jsonEle.getString("url");
                        log("WebView URL : " + serverAdUrl);

                        JSONArray filesArray = jsonEle.getJSONArray("files");
                        String postData = Utility.encodeParameters(postParameters);

                        String datawebview = Utility.sendRequest(imageUrl, postData, "POST");

                        // Save the HTML data into the directory <cache>/spot/configId
                        String newConfigId = jsonEle.getString("config_id");

                        //Delete other directories inside spot
                        String basePath = getCacheDirectory()+"/" + spot + "/";
                        File baseFile = new File(basePath);
                        // Rejects a config_id whose canonical path leaves the spot directory, for
                        // example one containing "..", before it is used in any delete or write.
                        if (!isInsideDirectory(baseFile, new File(baseFile, newConfigId))) {
                            log("Invalid config id " + newConfigId);
                            return false;
                        }
                        configId = newConfigId;
                        // Only one config is kept per spot: every other subdirectory of the spot
                        // is removed recursively, compared case-insensitively, while plain files
                        // in the spot directory are left alone.
                        File[] files = baseFile.listFiles();
                        if(files!=null)
                        {
                            for(File file : files)
                            {
                                if(file.isDirectory() && !configId.equalsIgnoreCase(file.getName()))
                                {
                                    Utility.deleteRecursively(file);
                                }
                            }
                        }

                        String htmlFilePath = getCacheDirectory() + "/" + spot + "/" + configId + "/WebView.html";
                        File htmlFile = new File(htmlFilePath);
                        // An HTML file already cached for this configId is reused, and the
                        // just-fetched datawebview is discarded; a null response leaves no file,
                        // which launchActivity later treats as a closed ad.
                        if (!htmlFile.exists()) {
                            File parentFile = htmlFile.getParentFile();
                            if (parentFile != null) {
                                parentFile.mkdirs();
                            }

                            if (datawebview != null) {
                                FileWriter fileWriter = null;
                                BufferedWriter bufferedWriter = null;
                                try {
                                    fileWriter = new FileWriter(htmlFile);
                                    bufferedWriter = new BufferedWriter(fileWriter);
                                    bufferedWriter.write(datawebview);
                                    bufferedWriter.close();
                                } catch (Exception e) {
                                    // The partly written file is deleted on failure so a later
                                    // existence check cannot mistake it for a complete page.
                                    try {
                                        htmlFile.delete();
                                        if (fileWriter != null) {
                                            fileWriter.close();
                                        }
                                        if (bufferedWriter != null) {
                                            bufferedWriter.close();
                                        }
                                        return false;
                                    } catch (Exception e1) {
                                        e.printStackTrace();
                                        return false;
                                    }

                                }
                            }
                        }

                        /*
                            For each file name, if a file with that name exists in the <cache>/spot/configId directory, do nothing.
                            Otherwise copy it from the assets or download it into that directory.
                          */
                        for (int jj = 0; jj < filesArray.length(); jj++) {
                            String imgUrl = filesArray.get(jj).toString();
                            // The cached name is the text after the last '/', for example
                            // "img/banner.png" gives "banner.png"; with no slash lastIndexOf
                            // returns -1, so the whole string is used.
                            String fileName = imgUrl.substring(imgUrl.lastIndexOf('/') + 1);

                            String imgpath = getCacheDirectory() + "/" + spot + "/" + configId + "/" + fileName;
                            log("File To download : " + fileName + " : " + imgpath);
                            boolean result = false;
                            File imageFile = new File(imgpath);
                            // Each resolved file must sit inside the config directory that holds
                            // WebView.html; one bad name aborts the whole cache attempt.
                            if (!isInsideDirectory(htmlFile.getParentFile(), imageFile)) {
                                log("Invalid file name " + fileName);
                                return false;
                            }
                            // Existing files are never refetched; names starting with "assets/"
                            // are copied from the app's assets, anything else is downloaded, and
                            // the first failure returns false, leaving files already fetched in
                            // place.
                            if (imageFile.exists()) {
                                log("File already in memory, No need to download");
                            } else if (!imgUrl.startsWith("assets/")) {
                                result = Utility.downloadFile(imgUrl, imgpath);
                                if (!result) {
                                    log("Failed to download file " + imgUrl);
                                    return false;
                                }
                            } else {
                                result = Utility.copyAssetFile(imgUrl, imgpath);
                                if (!result) {
                                    log("Failed to copy file " + imgUrl);
                                    return false;
                                }
                            }
                        }

                        // A webview ad succeeds here, skipping the later render entries and the
                        // action and beacon parsing below.
                        return true;
                    }
                    case "image": {
                        imageUrl = jsonEle.getString("url");
                        Debug.log("-----serverSideAd bitmapUrl = " + imageUrl);
                        break;
                    }
                    case "text": {
                        adText = jsonEle.getString("text");
                        Debug.log("-----serverSideAd text = " + adText);
                        break;
                    }
                }
            }

            // Get the Bitmap Image
            bitmap = Utility.downloadBitmap(imageUrl);
            // The non-webview path needs either a downloaded bitmap or ad text; text alone is
            // enough even if the image failed.
            if ((imageUrl == null || bitmap == null) && adText == null) {
                return false;
            }

            // A missing "action" or "beacon" array, or an action entry without an "action" key,
            // throws and is turned into false by the catch below.
            JSONArray jsonAction = jsonObject.getJSONArray("action");
            for (int ii = 0; ii < jsonAction.length(); ii++) {
                JSONObject jsonEle = jsonAction.getJSONObject(ii);
                String type = jsonEle.getString("type");
                // With several url actions the last one wins; hasAction is likewise overwritten by
                // each entry.
                if (type.equals("url")) {
                    clickUrl = jsonEle.getString("url");
                    Debug.log("----clickUrl in cacheAd = " + clickUrl);
                }
                if (jsonEle.getString("action") != null) {
                    hasAction = jsonEle.getString("action").equals("1");
                }

            }
            // A click target is required, so a reply whose url is only whitespace fails.
            if (clickUrl == null || clickUrl.trim().equals("")) {
                return false;
            }

            JSONArray jsonBeacon = jsonObject.getJSONArray("beacon");
            beaconUrls = new String[jsonBeacon.length()];
            for (int ii = 0; ii < beaconUrls.length; ii++) {
                beaconUrls[ii] = jsonBeacon.getString(ii);
            }
        } catch (Exception e) {
            // Any parse or network exception anywhere in the method ends as a failed cache, with
            // fields possibly half filled.
            Debug.log("<<Exception Invalid response for House AD-----!!!!!!");
            e.printStackTrace();
            return false;
        }

        return true;
    }


    public final void log(String message) {
        Debug.log("<SERVER_AD>" + message);
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first; the appended
     * separator stops base "/a/spot" from matching "/a/spot2/x", and a child equal to the base
     * itself is rejected.
     */
    private static boolean isInsideDirectory(File base, File child) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return child.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Each beacon is sent as a POST without a body on a new thread, so show does not wait; the
     * first exception stops the remaining beacons.
     */
    public final void prefetchBeacons() {
        //Ping server beacon URLs
        Thread beaconThread = new Thread() {
            public void run() {
                try {
                    for (int ii = 0; ii < beaconUrls.length; ii++) {
                        Utility.sendRequest(beaconUrls[ii], null, "POST");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        beaconThread.start();
    }

    public final void launchActivity(String spot) {
        //Launch webview and play it
        Intent webviewIntent = new Intent((Activity) ExtensionManager.activity, ServerSideAdWebViewActivity.class);

        String htmlFilePath = getCacheDirectory() + "/" + spot + "/" + configId + "/WebView.html";
        // If the HTML page is missing, the ad manager is told the ad closed, and no activity is
        // started.
        if (new File(htmlFilePath).exists() == false) {
            AdManager.adClosed();
            return;
        }
        webviewIntent.putExtra("url", htmlFilePath);

        webviewIntent.putExtra("timer", 99999);
        log("launchServerSideAdActivity() : " + htmlFilePath);
        ((Activity) ExtensionManager.activity).startActivity(webviewIntent);
    }

    @Override
    public void show(String spot) {
        // Beacons are started before the activity launch and run concurrently with it.
        prefetchBeacons();
        launchActivity(spot);
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isShown() {
        // Reports shown unconditionally, without waiting for the activity to appear.
        return true;
    }

}
