/*
 * Tracks one named asset package: its files, byte counts and a download state that goes from IDLE
 * to DOWNLOADING to DOWNLOADED.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle;

import com.taltavik.debug.Debug;

import java.util.ArrayList;

public class AssetPackage {

    public String packageName;
    public long requiredBytes;
    public long downloadedSize;
    public boolean isMandatory;
    public int version;
    public ArrayList<AssetFile> files;
    /**
     * Starts as null rather than IDLE, so startDownload returns false until resetState has run.
     */
    public State state;


    public boolean isDownloaded() {
        return state == State.DOWNLOADED;
    }

    /** A package still downloading counts too, so a request can move it to the queue head. */
    public boolean needsDownload() {
        return !isDownloaded();
    }



    public void onDownloadComplete() {
        Debug.log("<<AssetDownloadManager>> Download Complete for " + packageName);
        state = State.DOWNLOADED;
    }

    public void resetState() {
        state = State.IDLE;
    }

    /**
     * Succeeds only from IDLE, so a second caller on a package that is downloading or done gets
     * false.
     */
    public boolean startDownload() {
        if (state == State.IDLE) {
            state = State.DOWNLOADING;
            return true;
        }
        return false;
    }

    /**
     * Prepares every file even after an incomplete one is found. The package is marked downloaded
     * only if all files are complete, which an empty list satisfies. An exception, such as from a
     * null files list, leaves the state unchanged.
     */
    public void prepareFiles() {
        try {
            boolean isPackageDownloaded = true;
            for (int i = 0; i < files.size(); i++) {
                AssetFile assetFile = files.get(i);
                assetFile.prepareDestination();
                if (!assetFile.isComplete) {
                    isPackageDownloaded = false;
                }
            }
            if (isPackageDownloaded) {
                onDownloadComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private enum State {
        IDLE,
        DOWNLOADING,
        DOWNLOADED
    }
}
