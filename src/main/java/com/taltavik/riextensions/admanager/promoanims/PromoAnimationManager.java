/*
 * Maps a kind name to its folder in app-private storage, e.g. "banners" to the files folder plus
 * "/banners". ExtensionManager.context must hold a Context first.
 */
package com.taltavik.riextensions.admanager.promoanims;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Where downloaded promotion data lives: one folder per kind under the app's files folder.
 */
public class PromoAnimationManager {
    public static String getDirectoryPath(String name) {
        return ((Context) ExtensionManager.context).getFilesDir().getPath() + "/" + name;
    }
}
