/*
 * Static helpers that allow asset package downloads only when there is enough free storage and a
 * network connection. They also hold the shared download task, file task, asset directory and
 * current package. When a check fails, a dialog's Try Again button repeats the check and, on
 * success, asks downloadTask to request the package again with progressListener. A successful
 * network check can also refresh the dynamic config on a background thread.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle;

import android.os.Environment;
import android.os.StatFs;

import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

public class AssetDownloadManager {

    /**
     * Both Try Again handlers use it to request a package again.
     */
    public static DownloadTask downloadTask;
    public static FileIOTask fileIoTask;
    /**
     * Root folder under which AssetFile places every subDirectory and previous download.
     */
    public static File assetDirectory;

    public static ArrayList packages = new ArrayList();
    public static AssetPackage currentPackage;
    public static boolean isDownloading;

    public static AndroidProgressDialogBox.AndroidProgessListener progressListener;
    public static boolean paused = false;
    public static boolean allowDownload = true;


    public static AssetPackage getCurrentPackage() {
        return currentPackage;
    }


    /**
     * Compares requiredBytes with the free bytes on the data partition. For example, 4096-byte
     * blocks with 250000 free give 1,024,000,000 bytes; the casts to long keep this product from
     * overflowing int. When space is short it shows dialog 101 and returns false, and the Exit
     * option does nothing here. An exception while measuring returns true, so the download goes
     * ahead.
     */
    public static boolean checkStorageSpace(AssetPackage assetPackage) {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            if (assetPackage.requiredBytes > bytesAvailable) {
                DialogboxManager.showDialog(101, "Not Enough Storage Available", "Please Clear Storage in order to continue and Try Again.", new String[]{"Exit", "Try Again"}, null, new DialogboxListener() {
                    @Override
                    public void onDialogButtonClicked(int listenerTag, int option, Runnable[] listeners) {
                        if (option == 1) {
                            // The Try Again button runs the space check again, which shows the
                            // dialog again while space is still short, and resumes the download
                            // once space is available.
                            if (AssetDownloadManager.isStorageAvailable(assetPackage)) {
                                downloadTask.requestPackage(assetPackage, true, false, progressListener);
                            }
                        }

                    }
                });
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean isStorageAvailable(AssetPackage assetPackage) {


        return checkStorageSpace(assetPackage);
    }

    /**
     * Returns false whenever the network is down, but only a critical package shows the cancelable
     * dialog 123. Try Again repeats the check, showing the dialog again while still offline, and
     * requests the current package again once online. Exit reports a noInternet progress event
     * that carries AssetFile.cacheRoot.
     */
    public static boolean checkInternetConnection(boolean isCriticalPackage, boolean checkStatus) {
        if (!Utility.isNetworkAvailable()) {
            if (isCriticalPackage) {
                DialogboxManager.showDialogCancelable(123, "No Internet Connection", "Please Connect to Internet in order to Play the Game.", new String[]{"Exit", "Try Again"}, null, new DialogboxListener() {
                    @Override
                    public void onDialogButtonClicked(int listenerTag, int option, Runnable[] listeners) {
                        if (option == 1) {
                            if (checkInternetConnection(true, checkStatus)) {
                                downloadTask.requestPackage(getCurrentPackage(), true, false, progressListener);
                            }
                        } else {
                            try {
                                progressListener.onProgressEvent("noInternet", "", AssetFile.cacheRoot);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, false);
            }
            return false;
        } else {
            if (checkStatus) {
                // fetchDynamicConfig makes a blocking HTTP request, so it runs on its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DynamicConfigManager.fetchDynamicConfig();
                    }
                }).start();
            }
            return true;
        }

    }


    /**
     * The FileIOTask is created on first use; shouldPause true disables it and false enables it.
     */
    public static void toggleFileIO(boolean shouldPause) {
        try {
            if (fileIoTask == null) {
                fileIoTask = new FileIOTask();
            }
            if (shouldPause) {
                fileIoTask.disable();
            } else {
                fileIoTask.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
