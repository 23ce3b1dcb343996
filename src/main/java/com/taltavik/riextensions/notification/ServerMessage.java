/*
 * Parses a server-sent message from JSON into display settings and a list of MessageText entries,
 * then on request places its animation files under a local folder. The constructor keeps the raw
 * object in data and reads required and optional keys. A JSONException stops parsing and leaves
 * later fields at their defaults. prepareAssets must run before the four File fields are used. It
 * copies or downloads each listed asset into assetFolder plus assetPath, skips files already
 * present, and rejects any path that resolves outside assetFolder.
 */
package com.taltavik.riextensions.notification;

import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for storing message received from the server
 */
public class ServerMessage {
    /**
     * Holds MessageText objects, one per entry of the "texts" array, in array order.
     */
    public ArrayList texts; //array of Message Texts
    public float scale = 1.0f;
    public File atlasFile,pngFile,jsonFile,skelFile;  //Generated after prepare assets is called
    /**
     * Stays 0 when the JSON has no expire_on_time key.
     */
    public long expireOnTime;
    public String subject = "";
    public String preview = "";
    public float subjectScale = 0.8f;
    public float previewScale = 0.5f;
    public String subjectFont = "";
    public String previewFont = "";
    public String signature;
    public JSONObject data;

    public ServerMessage(JSONObject j) {
        try {
            data = j;
            signature = j.getString("signature");
            texts = new ArrayList();
            JSONArray textsJson = j.getJSONArray("texts");

            for (int i = 0; i < textsJson.length(); i++) {
                MessageText t = new MessageText(textsJson.getJSONObject(i));
                texts.add(t);
            }

            if(j.has("expire_on_time")) {
                expireOnTime = j.getLong("expire_on_time");
            }

            subject = j.getString("subject");
            preview = j.getString("preview");

            if(j.has("scale")) {
                scale = (float)j.getDouble("scale");
            }

            // An empty asset_id is treated like a missing one, leaving assetPath empty so assets
            // land directly in assetFolder. For asset_id "abc" the path becomes "/abc".
            if(j.has("asset_id") && (!j.getString("asset_id").equals(""))) {
                assetPath = "/" + j.getString("asset_id");
            }

            if(j.has("subjectScale")) {
                subjectScale = (float)j.getDouble("subjectScale");
            }

            if(j.has("previewScale")) {
                previewScale = (float)j.getDouble("previewScale");
            }

            if(j.has("subjectFont")) {
                subjectFont = j.getString("subjectFont");
            }

            if(j.has("previewFont")) {
                previewFont = j.getString("previewFont");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Although declared after the constructor, this initializer runs before the constructor body,
     * so the assignment above is not overwritten.
     */
    public String assetPath = "";

    public boolean prepareAssets(String assetFolder, JSONArray assetsArray) {
        // Checking the atlas path first rejects an assetPath that resolves outside assetFolder
        // before any file is touched.
        if (!isInsideFolder(assetFolder, assetFolder + assetPath + "/skeleton.atlas")) {
            ServerMessageManager.log("Invalid asset path " + assetPath);
            return false;
        }
        try {
            for (int i = 0; i < assetsArray.length(); i++) {
                String url = assetsArray.getString(i);
                int lastSlashIndex = url.lastIndexOf('/');

                // Only the part after the last slash is kept, so "x/y/skeleton.png" gives
                // "skeleton.png". With no slash, lastIndexOf returns -1 and the whole url is used.
                String fileName = url.substring(lastSlashIndex + 1);
                String requiredPath = assetFolder + assetPath + "/" + fileName;
                // The file name comes from the url, so each target is checked against assetFolder
                // again.
                if (!isInsideFolder(assetFolder, requiredPath)) {
                    ServerMessageManager.log("Invalid asset path " + url);
                    return false;
                }
                File asset = new File(requiredPath);
                // An existing file is reused as it is, so a changed asset with the same name is
                // not fetched again.
                if (asset.exists()) {
                    //If the file already exists do nothing.
                } else {
                    // A failed copy or download returns false at once, and files placed earlier in
                    // the loop stay on disk.
                    if (url.startsWith("assets/")) {
                        //The file is in the assets folder of the application. Copy from there
                        if (!Utility.copyFile(url, requiredPath)) {
                            //Cannot copy this file.
                            ServerMessageManager.log("Failed to copy file " + url);
                            return false;
                        }
                    } else {
                        if (!Utility.downloadFile(url, requiredPath)) {
                            // Failed to download the file.
                            ServerMessageManager.log("Failed to download file " + url);
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These are fixed names under the message folder, set whether or not each file exists,
        // since only the listed urls were fetched.
        atlasFile = new File(assetFolder +   assetPath + "/skeleton.atlas");
        pngFile = new File(assetFolder + assetPath + "/skeleton.png");
        jsonFile = new File(assetFolder + assetPath + "/skeleton.json");
        skelFile = new File(assetFolder + assetPath + "/skeleton.skel");
        return true;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links, so
     * "base/../x" fails. The separator appended to base makes a sibling such as "base2/x" fail the
     * prefix test too. An IOException counts as outside.
     */
    private static boolean isInsideFolder(String baseFolder, String path) {
        try {
            String base = new File(baseFolder + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
