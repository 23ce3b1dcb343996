/*
 * Contract each platform backend supplies; PlatformService reaches it as GameGDX.instance.platform
 * for device model, total memory, exception logging, progress spinners and asset collection.
 */
package com.taltavik.platform;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public abstract interface PlatformUtilities
{
	public abstract void init();

	public abstract void hideProgressSpinner();

	public abstract void sendFeedbackEmail();

	public abstract void updatePlatform();

	public abstract boolean collectPngAssets(String levelFolder, ArrayList<FileHandle> assets, boolean collectForAtlas);

	public abstract String getAppName();
	
	/**
	 * PlatformService.setDeviceValue passes its key and value here as the two ints.
	 */
	public abstract void showProgressSpinner(int x, int y);

	/**
	 * PlatformService.logException catches any Exception thrown here and only prints it.
	 */
	public abstract void logException(String tag, Throwable throwableObj);
	
	public abstract void openStorePage();
	
	public abstract void invalidateOverlay();

	public abstract Array<Runnable> getRunnables();

	public abstract boolean isNetworkConnected();

	/**
	 * isLowMemoryDevice compares this against 1 GB, and isMemoryAtMost against a caller's limit.
	 */
	public abstract float getTotalMemoryInGB();

	/**
	 * PlatformService.getDeviceId returns this, and it is the device field of each error-report
	 * batch.
	 */
	public abstract String getDeviceModel();
	
	public abstract void showTextInputDialog(int requestId, String message);

	public abstract Object runExternalProcess(String jar);
	
	public abstract int getSoundDuration(String soundPath);
	
	public abstract String getVersionCode();
	
	public abstract void setOverlayView(Object view);
	
	public abstract void sendInputToProcess(Object process, String str);

	/** Bitmap's name for collectPngAssets. */
	public default boolean listFiles(String levelFolder, ArrayList<FileHandle> assets, boolean collectForAtlas) { return collectPngAssets(levelFolder, assets, collectForAtlas); }
}
