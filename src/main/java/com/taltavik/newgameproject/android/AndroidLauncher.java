/*
 * Wires the Android activity to the game: onCreate registers the services with their keys, starts
 * libGDX with a GameGDX built on PlatformUtilitiesAndroid, then moves the game view into a
 * RelativeLayout so the spinner can sit over it. Each life-cycle callback calls the Android
 * superclass first and then forwards the same event to ExtensionManager.
 */
package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;

/**
 * The launcher activity: starts the services (ExtensionManager) and libGDX with the game, puts the
 * game's view in rootLayout, where the progress spinner is shown over it, and passes its life-cycle
 * events to the services.
 */
public class AndroidLauncher extends AndroidApplication {

    /**
     * Static, so it can be reached without the activity instance.
     */
    public static ProgressBar progressSpinner;
    public RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys the services read; the ids are placeholders, the stand-in services take any.
        DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<String, Object>();
        params.put("unity_key", "unity-game-id");
        params.put("unity_start", "start");
        params.put("unity_middle", "middle");
        params.put("unity_end", "end");
        params.put("unityVideo_video", "video");
        params.put("iap_publickey", "iap-public-key");
        params.put("kochavaID", getString(R.string.kochava_id));
        params.put("enableGPGS", "true");
        // Runs before initialize, so the services already hold these keys when the game starts.
        ExtensionManager.init(this, params);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Both sensors are left off, so libGDX registers no listeners for them.
        config.useAccelerometer = false;
        config.useCompass = false;
        initialize(new GameGDX(new PlatformUtilitiesAndroid(this)), config);
        // The game handles Android's back key itself (quit dialog, pause), so Android does not close the activity.
        input.setCatchKey(Input.Keys.BACK, true);

        // initialize has already set the game view as content; Android lets a view have only one
        // parent, so it is detached before rootLayout takes it.
        View gameView = graphics.getView();
        ((ViewGroup) gameView.getParent()).removeView(gameView);
        rootLayout = new RelativeLayout(this);
        rootLayout.addView(gameView);
        setContentView(rootLayout);
    }

    /** Called on the GL thread by PlatformUtilitiesAndroid.init: builds the progress spinner. */
    public void initLayout() {
        // Android views may only be changed on the UI thread, so the spinner is built there and
        // this method returns at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressSpiner.createSpinner(rootLayout, AndroidLauncher.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ExtensionManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExtensionManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExtensionManager.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ExtensionManager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExtensionManager.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ExtensionManager.onNewIntent(intent);
    }

    /**
     * Results of activities the services started come back here and are passed on unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExtensionManager.onActivityResult(requestCode, resultCode, data);
    }
}
