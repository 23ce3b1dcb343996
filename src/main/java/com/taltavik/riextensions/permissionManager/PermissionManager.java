/*
 * Handles runtime permissions and a consent dialog for the activity held in
 * ExtensionManager.activity. Every method casts that activity to Context or Activity, so it must
 * be set first. A fixed list of three permissions is filtered down to those not yet granted, and
 * those are requested together with request code 5. showPermissionDialog shows a non-cancelable
 * dialog whose WebView page calls back through a WebViewInterface bound as "Android". The dialog
 * is kept in a static field so that interface can dismiss it.
 */
package com.taltavik.riextensions.permissionManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;

public class PermissionManager {

    /**
     * Holds the most recently shown dialog; each showPermissionDialog call replaces it.
     */
    public static Dialog permissionDialog;
    /**
     * When set, this HTML is shown instead of the bundled permission.html, and its relative links
     * resolve against the asset folder.
     */
    public static String permissionHtml;

    /**
     * Methods to invoke while recording the first launch after installation
     */
    public static void recordFirstLaunch(boolean shouldSave) {
        // The flag only decides whether a log line is written; the launch count is saved either
        // way.
        PermissionManager.saveFirstPollLaunchCount(shouldSave);
    }

    /**
     * Requests the permissions that have not been granted yet.
     */

    public static void requestPermissions() {
        Debug.log("Will request Permissions");
        // requestUngrantedPermissions does not read its argument, so null is passed.
        PermissionManager.requestUngrantedPermissions(null);
    }

    public static ArrayList<String> getUngrantedPermissions() {
        final ArrayList<String> permissionAll = new ArrayList<>();
        final ArrayList<String> permissionUnGranted = new ArrayList<>();
        permissionAll.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionAll.add(Manifest.permission.RECORD_AUDIO);
        permissionAll.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        for (int i = 0; i < permissionAll.size(); i++) {
            final String permission = permissionAll.get(i);
            // For example, if location is granted but audio and storage are not, the result is
            // [RECORD_AUDIO, WRITE_EXTERNAL_STORAGE], in list order.
            final boolean granted = PermissionManager.isPermissionGranted(permission);
            if (!granted) {
                permissionUnGranted.add(permission);
            }
        }
        return permissionUnGranted;
    }

    
    public static void requestUngrantedPermissions(String permission) {
        try {
            final ArrayList<String> permissionUnGranted = PermissionManager.getUngrantedPermissions();
            // An empty list skips the request because nothing remains to ask for. Any exception,
            // such as a failed cast of the activity, is printed and swallowed.
            if (permissionUnGranted.size() > 0) {
                final String[] permissionUnGrantedStr = new String[permissionUnGranted.size()];
                for (int i = 0; i < permissionUnGrantedStr.length; i++) {
                    permissionUnGrantedStr[i] = permissionUnGranted.get(i);
                }
                ActivityCompat.requestPermissions((Activity) ExtensionManager.activity, permissionUnGrantedStr, 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveFirstPollLaunchCount(boolean isPermissionAvailable) {
        if (isPermissionAvailable)
            Debug.log("Saving first poll launch Count for devices which already had requested permission before this update");
        // Stores ExtensionManager.launchCount as a string under "firstPollLaunchCount", replacing
        // any earlier value.
        Utility.savePreference("firstPollLaunchCount", ExtensionManager.launchCount + "");
    }

    public static boolean isPermissionGranted(String permission){
        // Returns true only for PERMISSION_GRANTED, so a permission never asked for counts as not
        // granted.
        return ContextCompat.checkSelfPermission(((Context) ExtensionManager.activity), permission) == PackageManager.PERMISSION_GRANTED;
    }

    
    public static void showPermissionDialog(final String htmlString, final boolean shouldCrashGame){
        // Views and dialogs must be built on the UI thread, so the work is posted there and this
        // method returns before the dialog appears.
        Utility.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    // LayoutInflater class to attach the custom dialog xml
                    LayoutInflater inflater = LayoutInflater.from((Context) ExtensionManager.activity);
                    View customView = inflater.inflate(R.layout.custom_dialog, null);
                    WebView webView = (WebView) customView.findViewById(R.id.dialogWebView);

                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    // Page JavaScript calls the interface's annotated methods as
                    // Android.method(...), and shouldCrashGame becomes the interface's restart
                    // flag.
                    webView.addJavascriptInterface(new WebViewInterface(webView,shouldCrashGame), "Android");
                    if (permissionHtml == null) {
                        webView.loadUrl("file:///android_asset/permission.html");
                    } else {
                        webView.loadDataWithBaseURL("file:///android_asset/", permissionHtml, "text/html", "UTF-8", null);
                    }


                    permissionDialog = new Dialog((Context) ExtensionManager.activity);
                    permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Not cancelable, so back presses and outside taps cannot close it; the
                    // WebView interface dismisses it.
                    permissionDialog.setCancelable(false);
                    permissionDialog.setContentView(customView);
                    permissionDialog.show();

                    // Load errors are only logged, and the dialog stays open.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            Debug.log("WebView error occured");
                        }

                    });

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
    }


}
