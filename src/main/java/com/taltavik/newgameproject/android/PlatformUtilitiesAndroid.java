/*
 * Implements the game's PlatformUtilities contract on Android by sending each call to the context
 * passed to the constructor, which several methods cast to Activity or AndroidLauncher. init()
 * fills the sound-duration table that getSoundDuration reads in non-debug builds, and also builds
 * the launcher layout. UI work such as the progress spinner, the text input dialog and the store
 * page is posted to the UI thread. Dialog results reach the game through
 * GameGDX.instance.sendGameMessage. Overlay redraws are throttled by a call counter and use the
 * view stored by setOverlayView.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PlatformUtilitiesAndroid implements PlatformUtilities {

    /**
     * Application context, set once by the constructor.
     */
    public static Context appContext;
    /**
     * Set to false when a text dialog opens and to true once its Ok button is pressed, so it tells
     * whether the latest dialog has produced inputText.
     */
    public boolean awaitingInput;
    public String inputText = "";
    public View overlayView;


    /**
     * Maps normalized asset paths (forward slashes, no leading or trailing slash) to the durations
     * listed in audioDurationMapping.csv; stays empty in debug builds, where loading is skipped.
     */
    public DictionaryKeyValue<String, Integer> audioDurations = new DictionaryKeyValue<String, Integer>();

    public PlatformUtilitiesAndroid(Context context) {
        appContext = context;
    }

    @Override
    public void init() {

        // Durations are loaded before the launcher layout is built; appContext must be the
        // AndroidLauncher for the cast below to succeed.
        loadAudioDurations(appContext);

        ((AndroidLauncher) appContext).initLayout();
        GameGDX.initStage++;
    }

    //reads the sound durations from audioDurationMapping.csv (skipped in debug builds)
    public final void loadAudioDurations(Context appContext) {

        if (Debug.debugMode) {
            return;
        }
        try {
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(appContext.getAssets().open("audioDurationMapping.csv")));
            while ((line = reader.readLine()) != null) {
                if (line.trim().equals("")) {
                    continue;
                }
                // Each line is 'path;duration', so 'sounds/click.ogg;350' stores 350 under
                // sounds/click.ogg; a line without ';' or with a non-numeric duration throws,
                // which ends the load but keeps the entries read so far.
                String[] values = line.split(";");
                audioDurations.put(values[0], Integer.parseInt(values[1]));
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*debug builds read the duration from the file metadata; other builds use the durations loaded from the mapping file*/
    @Override
    public int getSoundDuration(String soundPath) {

        try {
            // In release builds the path is normalized to the table's key form, so
            // '\sounds\click.ogg/' becomes 'sounds/click.ogg'; no extension is added here, so the
            // key must match the mapping exactly. Any exception in either branch ends in the catch
            // and returns -1.
            if (!Debug.debugMode) {
                soundPath = soundPath.replace('\\', '/');
                if (soundPath.startsWith("/")) soundPath = soundPath.substring(1);
                if (soundPath.endsWith("/")) soundPath = soundPath.substring(0, soundPath.length() - 1);
                return audioDurations.get(soundPath);
            }

            //remove leading / if any
            if (soundPath.startsWith("/")) {
                soundPath = soundPath.substring(1);
            }
            //add extension if not provided alongwith name. by default: ogg
            if (!soundPath.contains(".")) {
                // For example 'music/theme' becomes 'music/theme.ogg'.
                String ext = "ogg";
                soundPath += "." + ext;
            }
            //replace backslashes with forward slashes
            soundPath = soundPath.replace("\\", "/");

            //fetches length of the music file
            Debug.log("Loading sound length: " + soundPath);
            AssetFileDescriptor afd = appContext.getAssets().openFd(soundPath);
            // Assets can be packed inside the APK, so the retriever reads only this asset's byte
            // range, given by its start offset and its length within the shared descriptor.
            long start = afd.getStartOffset();
            long end = afd.getLength();
            MediaMetadataRetriever afe = new MediaMetadataRetriever();
            afe.setDataSource(afd.getFileDescriptor(), start, end);
            // Duration metadata is in milliseconds; a missing value makes parseInt throw, and the
            // method then returns -1.
            return Integer.parseInt(afe.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void showProgressSpinner(int x, int y) {
        // Progress spinner is added to the root layout, centred on the given position.
        ((Activity) PlatformUtilitiesAndroid.appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Returns early while the spinner is visible, so repeated calls keep its first
                // position.
                if (AndroidLauncher.progressSpinner.isShown()) {
                    return;
                }
                try {
                    // Game coordinates are scaled to screen pixels, then offset by half the
                    // spinner size (measured, since it has no size before its first layout) so the
                    // spinner is centred on the point.
                    AndroidLauncher.progressSpinner.measure(0, 0);
                    ProgressSpiner.layoutParams.leftMargin = x * Utility.getScreenWidth() / GameManager.screenHeight - AndroidLauncher.progressSpinner.getMeasuredWidth() / 2;
                    ProgressSpiner.layoutParams.topMargin = y * Utility.getScreenHeight() / GameManager.screenWidth - AndroidLauncher.progressSpinner.getMeasuredHeight() / 2;

                    AndroidLauncher.progressSpinner.setVisibility(View.VISIBLE);
                    // The view is added only when it has no parent, because adding a view that
                    // already has a parent throws IllegalStateException.
                    if (AndroidLauncher.progressSpinner.getParent() == null) {
                        ((AndroidLauncher) appContext).rootLayout.addView(AndroidLauncher.progressSpinner, ProgressSpiner.layoutParams);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean collectPngAssets(String levelFolder, ArrayList<FileHandle> assets, boolean collectForAtlas) {
        // Extracted bundle content in local storage takes precedence over the packaged internal
        // folder with the same name; both branches return false.
        if (Gdx.files.local("assets_bundles_extracted/" + levelFolder).exists()) {
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + levelFolder), assets);

        } else {
            collectPngFiles(Gdx.files.internal(levelFolder), assets);
        }

        return false;
    }

    public void collectPngFiles(FileHandle fileHandle, ArrayList<FileHandle> collectedfiles) {
        // Walks the folder tree depth first and adds every file whose extension contains 'png' to
        // the caller's list, which is appended to rather than cleared.
        for (FileHandle file : fileHandle.list()) {
            if (file.isDirectory()) collectPngFiles(file, collectedfiles);
            else if (file.extension().contains("png")) collectedfiles.add(file);
        }
    }

    @Override
    public void logException(String tag, Throwable throwableObj) {
        try {
            // The tag is logged before the exception is recorded, so it appears in that report's
            // logs; failures of the reporting SDK are only printed.
            FirebaseCrashlytics.getInstance().log(tag);
            FirebaseCrashlytics.getInstance().recordException(throwableObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideProgressSpinner() {
        // Progress spinner is removed from the root layout.
        ((Activity) PlatformUtilitiesAndroid.appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner is detached from the layout, so the next showProgressSpinner call
                // adds it again with fresh margins.
                AndroidLauncher.progressSpinner.setVisibility(View.INVISIBLE);
                ((AndroidLauncher) appContext).rootLayout.removeView(AndroidLauncher.progressSpinner);

            }
        });
    }

    @Override
    public Object runExternalProcess(String jar) {
        Debug.log("runExternalProcess currently not supported on Android");
        return null;
    }

    @Override
    public void sendInputToProcess(Object process, String str) {
        Debug.log("sendInputToProcess currently not supported on Android");

    }

    //shows a text input popup and sends the entered text to the game with the given request id
    @Override
    public void showTextInputDialog(final int requestId, final String message) {

        // State is reset before the dialog is posted, so a caller polling awaitingInput sees false
        // until Ok is pressed.
        awaitingInput = false;
        inputText = null;

        try {
            ((Activity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(appContext);

                    alert.setTitle("");
                    alert.setMessage(message);

                    // Set an EditText view to get user input
                    final EditText input = new EditText(appContext);
                    // Input is capped at 8 characters.
                    input.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(8)
                    });
                    alert.setView(input);

                    // Not cancelable, so back presses and outside taps do not dismiss it; the Ok
                    // button closes it.
                    alert.setCancelable(false);

                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Editable value = input.getText();
                            inputText = value.toString();
                            awaitingInput = true;
                            // Blank or whitespace-only input reaches the game as null rather than
                            // as an empty string; any other text is sent untrimmed with the
                            // caller's requestId.
                            if (inputText != null && inputText.trim().equals("")) {
                                GameGDX.instance.sendGameMessage(requestId, null);
                            } else {
                                GameGDX.instance.sendGameMessage(requestId, inputText);
                            }
                        }
                    });
                    // A dialog shown for a finishing activity could not attach its window, so the
                    // dialog is skipped and no message is sent.
                    if (!((Activity) appContext).isFinishing()) {
                        alert.show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
        // The subject combines the app label and the numeric version code, for example 'MyGame v42
        // Android Feedback'.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getAppName() + " v" + getVersionCode() + " Android Feedback");
        appContext.startActivity(emailIntent);
    }

    @Override
    public String getVersionCode() {
        // Keeps -1 when the package lookup fails, so callers get the string '-1'.
        int version = -1;
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return "" + version;
    }

    @Override
    /**
     * Application name from the label resource
     */
    public String getAppName() {
        int appNameResource = appContext.getApplicationInfo().labelRes;
        return appContext.getString(appNameResource);
    }

    @Override
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; with no active
        // network the result is false.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void updatePlatform() {

    }

    @Override
    public void openStorePage() {
        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext.getApplicationContext().getPackageName())));
            }
        });
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public float getTotalMemoryInGB() {
        ActivityManager actManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return bytesToGigabytes(memInfo.totalMem);
    }

    public float bytesToGigabytes(long bytes) {
        // Divides by 1024 three times, so 4294967296 bytes gives 4.0.
        return bytes / 1024f / 1024f / 1024f;
    }

    @Override
    public Array<Runnable> getRunnables() {
        return ((AndroidLauncher) appContext).getRunnables();
    }

    /**
     * Counts calls; the overlay view is invalidated on every second call
     */
    public int invalidateCounter = 0;

    @Override
    public void invalidateOverlay() {
        invalidateCounter++;
        // Calls alternate: the first only raises the counter to 1, and the second resets it to 0
        // and posts an invalidate to the UI thread, halving redraw requests.
        if (invalidateCounter == 2) {
            invalidateCounter = 0;
            Utility.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    getOverlayView(PlatformUtilitiesAndroid.this).invalidate();
                }
            });
        }
    }

    @Override
    public void setOverlayView(Object view) {
        this.overlayView = (View) view;
    }

    public Vector3 utilityState = new Vector3();

    /**
     * Static accessor that returns the view setOverlayView last stored.
     */
    public static View getOverlayView(PlatformUtilitiesAndroid utilities) {
        return utilities.overlayView;
    }
}
