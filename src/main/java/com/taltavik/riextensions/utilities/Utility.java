/*
 * Collects static helpers that look up ExtensionManager.context or activity at each call instead
 * of keeping their own. Many methods are aliases that forward to a single implementation, so
 * behaviour changes belong in the target. Preferences live in one private SharedPreferences file.
 * The HTTP helpers block the caller for up to TIMEOUT_MS while connecting and while reading, so
 * they belong off the UI thread. The file and network helpers report failure as false or null
 * instead of throwing.
 */
package com.taltavik.riextensions.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Android helpers of the services: threads, screen size, network, HTTP, files and the services'
 * preferences. Everything reads ExtensionManager.context; before it is set the preferences read
 * their defaults and the network counts as unavailable.
 */
public class Utility {
    /**
     * Name of the SharedPreferences file; renaming it would hide every value already stored, the
     * unique id included.
     */
    public static final String PREFERENCES_NAME = "com.taltavik.riextensions";
    /**
     * The connect timeout and the read timeout of every HTTP helper, in milliseconds (10 seconds
     * each).
     */
    public static final int TIMEOUT_MS = 10000;

    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // Catching the exception cleared the interrupt flag, so it is set again for code
            // further up; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static void waitFor(int milliseconds) {
        sleep(milliseconds);
    }

    /**
     * Compares loopers; a worker thread without a looper gets null and so false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs now when on the UI thread, else posts it there. */
    public static void runOnUiThread(Runnable runnable) {
        // The activity path is used when there is one. The looper check and the main-thread
        // Handler cover the time before an activity is set and give the same run-now-or-post
        // result.
        if (ExtensionManager.activity instanceof Activity) {
            ((Activity) ExtensionManager.activity).runOnUiThread(runnable);
        } else if (isMainThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static Context getContext() {
        return (Context) ExtensionManager.context;
    }

    public static int getScreenWidth() {
        // Unlike the network check, this throws when no context is set yet.
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isNetworkAvailable() {
        try {
            // getContext is null before ExtensionManager.context is set; that exception, like a
            // missing network permission, is caught and reported as no network.
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that exists but is not connected, both count as
            // unavailable.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInternetAvailable() {
        return isNetworkAvailable();
    }

    /** Ads are loaded only with a network. */
    public static boolean canCacheAds() {
        return isNetworkAvailable();
    }

    // ------------------------------------------------------------------ preferences

    public static SharedPreferences getPreferences() {
        Context context = getContext();
        // Null when no context exists; every preference helper checks for that, so reads give the
        // default and writes and removals are skipped.
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void savePreference(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            // commit writes to disk before it returns, so the value is stored when the call ends,
            // at the cost of blocking the calling thread.
            preferences.edit().putString(key, value).commit();
        }
    }

    public static void saveString(String key, String value) {
        savePreference(key, value);
    }

    public static void saveData(String key, String value) {
        savePreference(key, value);
    }

    public static void saveValue(String key, String value) {
        savePreference(key, value);
    }

    public static String getPreference(String key, String defaultValue) {
        SharedPreferences preferences = getPreferences();
        // A stored value wins over defaultValue, even an empty string.
        return preferences == null ? defaultValue : preferences.getString(key, defaultValue);
    }

    public static String getStoredValue(String key, String defaultValue) {
        return getPreference(key, defaultValue);
    }

    public static void removePreference(String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().remove(key).commit();
        }
    }

    /** Every saved preference by key; the flag is not used (there is one store). */
    public static DictionaryKeyValue getSavedValues(boolean unused) {
        DictionaryKeyValue values = new DictionaryKeyValue();
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            // getAll can return values of any stored type; they are put in as they are, not turned
            // into strings.
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        return values;
    }

    // ------------------------------------------------------------------ device and request parameters

    public static void logException(String where, Throwable e) {
        Debug.logException(where, e);
        // Besides the local log, the place and the exception go to Crashlytics, which needs
        // Firebase to be initialised.
        FirebaseCrashlytics.getInstance().log(where);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /** A random id made on first use and kept in the preferences. */
    public static String getUniqueId() {
        // The null default tells a missing id apart from a stored one. The first call saves a
        // random UUID and later calls return it, but before a context exists nothing is saved, so
        // each such call returns a fresh UUID.
        String id = getPreference("uniqueId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            savePreference("uniqueId", id);
        }
        return id;
    }

    public static String getAppVersion() {
        try {
            Context context = getContext();
            // Any failure, such as no context yet, gives "0".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * The parameters every server request carries: packageName, appVersion, deviceId and
     * platform; detailed adds the device model, OS version, language and the launch, session and
     * day numbers.
     */
    public static DictionaryKeyValue getDeviceParams(boolean detailed) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        Context context = getContext();
        // Without a context the package name is sent as an empty string instead of failing.
        params.put("packageName", context == null ? "" : context.getPackageName());
        params.put("appVersion", getAppVersion());
        params.put("deviceId", getUniqueId());
        params.put("platform", "android");
        if (detailed) {
            params.put("model", Build.MODEL);
            // Numbers become strings by concatenation with "", so SDK level 33 becomes "33";
            // dayNumber is put as it is.
            params.put("osVersion", "" + Build.VERSION.SDK_INT);
            params.put("language", Locale.getDefault().getLanguage());
            params.put("launchCount", "" + ExtensionManager.launchCount);
            params.put("sessionNumber", "" + ExtensionManager.sessionNumber);
            params.put("dayNumber", ExtensionManager.dayNumber);
        }
        return params;
    }

    public static DictionaryKeyValue getDeviceParams() {
        return getDeviceParams(false);
    }

    public static DictionaryKeyValue getDefaultParams(boolean detailed) {
        return getDeviceParams(detailed);
    }

    public static DictionaryKeyValue getCommonParams(boolean detailed) {
        return getDeviceParams(detailed);
    }

    public static DictionaryKeyValue createRequestParameters(boolean detailed) {
        return getDeviceParams(detailed);
    }

    /** Makes sure the device id a request carries exists before the request is built. */
    public static void prepareServerRequest() {
        // Only the side effect of getUniqueId matters here; its return value is dropped.
        getUniqueId();
    }

    /** "key=value&key2=value2", URL-encoded. */
    public static String encodeParameters(DictionaryKeyValue params) {
        StringBuilder result = new StringBuilder();
        // Pairs come out in the order getAllKeys gives; an empty dictionary gives an empty string.
        Object[] keys = params.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                result.append('&');
            }
            // Keys and values are both encoded, and a null value becomes the text "null": {a: "x
            // y", b: null} gives "a=x+y&b=null".
            result.append(encode(String.valueOf(keys[i]))).append('=').append(encode(String.valueOf(params.get(keys[i]))));
        }
        return result.toString();
    }

    public static String encodeParams(DictionaryKeyValue params) {
        return encodeParameters(params);
    }

    /** The parameters to append to a query: "&key=value&key2=value2". */
    public static String toQueryString(DictionaryKeyValue params) {
        // The result starts with "&" even for empty params, so it fits after an existing query:
        // {a: 1} gives "&a=1", and no params give just "&".
        return "&" + encodeParameters(params);
    }

    public static String encode(String value) {
        try {
            // Any exception, as for null input, returns the value unencoded.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    // ------------------------------------------------------------------ HTTP

    /**
     * Sends data (form-encoded; for GET it goes in the query) and returns the body of a 200
     * answer, or null when there is no URL, no answer or another status.
     */
    public static String sendRequest(String url, String data, String method) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // Any method other than POST, null included, is sent as GET.
            boolean post = "POST".equalsIgnoreCase(method);
            String target = url;
            if (!post && data != null && data.length() > 0) {
                // The data joins an existing query with "&": a URL ending "?x=1" plus "a=2" ends
                // "?x=1&a=2", and a URL with no "?" gets "?a=2". Empty data adds nothing.
                target = url + (url.contains("?") ? "&" : "?") + data;
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(post ? "POST" : "GET");
            // A POST with null data sends no body and no content type.
            if (post && data != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(data.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode waits for the answer; any status other than 200, including other 2xx
            // codes, gives null, the same as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            // The whole body is read into memory and decoded as UTF-8, whatever charset the server
            // declares.
            String body = new String(readAll(in), "UTF-8");
            in.close();
            return body;
        } catch (Exception e) {
            Debug.log("Utility.sendRequest failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every exit path, including the early null returns.
                connection.disconnect();
            }
        }
    }

    public static String sendHttpRequest(String url, String data, String method) {
        return sendRequest(url, data, method);
    }

    public static String httpRequest(String url, String data, String method) {
        return sendRequest(url, data, method);
    }

    /** Saves the file at the URL to path (folders made as needed); a failed download leaves no file. */
    public static boolean downloadFile(String url, String path) {
        if (url == null) {
            return false;
        }
        HttpURLConnection connection = null;
        // Made before the try so the catch can delete a partly written file.
        File file = new File(path);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A non-200 answer returns false without creating the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            // writeFile creates missing parent folders and overwrites any file already at path.
            boolean written = writeFile(in, file);
            in.close();
            return written;
        } catch (Exception e) {
            // Runs for any failure, even one before writing began, so an older file already at
            // path is removed too.
            file.delete();
            Debug.log("Utility.downloadFile failed: " + url + " " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static Bitmap downloadBitmap(String url) {
        if (url == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // No status check here: getInputStream throws on error statuses, which ends in null,
            // and a body that does not decode as an image also gives null.
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ files

    /** Copies a bundled asset ("assets/dir/name" or "dir/name") to path. */
    public static boolean copyAssetFile(String assetPath, String path) {
        try {
            // AssetManager paths are relative to the assets folder, so "assets/cfg/a.json" opens
            // "cfg/a.json".
            String name = assetPath.startsWith("assets/") ? assetPath.substring("assets/".length()) : assetPath;
            InputStream in = getContext().getAssets().open(name);
            boolean written = writeFile(in, new File(path));
            in.close();
            return written;
        } catch (Exception e) {
            // A failed copy deletes whatever is at path, whether partial or older.
            new File(path).delete();
            Debug.log("Utility.copyAssetFile failed: " + assetPath + " " + e);
            return false;
        }
    }

    public static boolean copyAsset(String assetPath, String path) {
        return copyAssetFile(assetPath, path);
    }

    public static boolean copyFileFromAssets(String assetPath, String path) {
        return copyAssetFile(assetPath, path);
    }

    public static boolean copyFile(String assetPath, String path) {
        return copyAssetFile(assetPath, path);
    }

    /** The text of a bundled asset (fromAssets) or of a file, or null when it cannot be read. */
    public static String readFile(boolean fromAssets, String path) {
        try {
            // With fromAssets the path is opened as given, with no "assets/" stripping as
            // copyAssetFile does.
            InputStream in = fromAssets ? getContext().getAssets().open(path) : new FileInputStream(path);
            String text = new String(readAll(in), "UTF-8");
            in.close();
            return text;
        } catch (Exception e) {
            // A missing file, a missing asset or no context all give null.
            return null;
        }
    }

    public static boolean deleteRecursively(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion;
        // children go first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Only the top-level result is returned; a child that failed leaves its folder non-empty,
        // so this gives false.
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return deleteRecursively(file);
    }

    public static boolean writeFile(InputStream in, File file) throws java.io.IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, so a failed copy can leave a partial file
        // for the caller to delete.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
        // Always true when it returns; failures arrive as IOException instead.
        return true;
    }

    public static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads in 8 KB chunks until end of stream; the caller closes the stream.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ other apps

    public static void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because the context may not be an Activity, and starting an
            // activity from a non-activity context requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            // No handler for the URL, or a bad URL, is only logged; the caller gets no signal.
            Debug.log("Utility.openUrl failed: " + url + " " + e);
        }
    }

    public static void openInBrowser(String url) {
        openUrl(url);
    }
}
