package com.taltavik.platform;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

/**
 * Contract each platform supplies. Every method is abstract, so an implementing class must provide
 * all of them.
 */
public abstract interface PlatformUtilities
{
	public abstract void init();

	public abstract void clearCache();

	public abstract void pause();

	public abstract void resume();

	public abstract boolean sendRequest(String content, ArrayList<FileHandle> files, boolean async);

	public abstract String getPlatformName();
	
	public abstract void setSize(int id, int value);

	public abstract void logError(String message, Throwable exception);
	
	public abstract void start();
	
	public abstract void stop();

	public abstract Array<Runnable> getRunnableQueue();

	public abstract boolean isReady();

	/**
	 * PlatformService compares this value against thresholds using <=, so a value equal to the
	 * threshold counts as below it.
	 */
	public abstract float getBatteryLevel();

	public abstract String getLanguage();
	
	public abstract void setValue(int id, String value);

	public abstract Object getPlatformObject(String key);
	
	public abstract int getPlatformInt(String key);
	
	public abstract String getVersion();
	
	public abstract void setObject(Object o);
	
	public abstract void addObject(Object o, String s);
}
