package com.taltavik.platform;

import com.badlogic.gdx.Preferences;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.cloudstore.CloudSyncListener;

import java.util.Map;

/**
 * Singleton bridge that receives cloud sync callbacks from the extension layer and mirrors the
 * data into local storage.
 */
public class CloudSyncManager implements CloudSyncListener {

	 public static Preferences listener;
	 public static CloudSyncManager instance; 
	
	 public static CloudSyncManager getInstance() {
		 if(instance == null) {
			 instance = new CloudSyncManager();
		 }
		 return instance;
	 }
	 public static Map<String, String> cloudData;
	 
	 /**
	  * Each construction replaces instance, so getInstance returns the most recently built object.
	  */
	 public CloudSyncManager() {
		 instance = this;
	 }

	 /**
	  * Registers the singleton with the extension manager, not the given listener.
	  */
	 public static void setListener(Preferences listener) {
		 //saving listener
		 CloudSyncManager.listener = listener;
		 
		 //Setting itself to the extension Manager as listener
		 com.taltavik.riextensions.cloudstore.CloudSyncManager.setListener(CloudSyncManager.getInstance());
	 }
	    
	@Override
	public void onCloudSyncComplete(boolean success) {
		
		try {
			Debug.log("onCloudSyncComplete("+success+")");
			// On failure cloudData keeps its previous value, but it is not written to storage
			// again.
			if(success) {
				cloudData = com.taltavik.riextensions.cloudstore.CloudSyncManager.getCloudData();
			}
			
			if(cloudData == null) {
				Debug.log("Data object is not retrieved from extension manager");
				return;
			}
			
			
			//Updating Local Storage
			java.util.Iterator<String> listIterator = cloudData.keySet().iterator();
			// Cloud values of this sync overwrite local storage for matching keys.
			while (success && listIterator.hasNext()) {
				Debug.log("CLOUDSYNCMANAGER: OnCloudSyncComplete Listnr");
				String key = listIterator.next();
				
				//Putting values in local storage
				Storage.putString(key, cloudData.get(key));
			}
			
			Map<String, String> localdata = Storage.getAll();
			
			// cloudData becomes the union of both sides. Shared keys already hold cloud values, so
			// only local-only keys are added. The map must accept putAll.
			cloudData.putAll(localdata);
			
			IAPManager.refreshPurchases();
			
		} catch (Exception e) {
			Debug.log("Cloud sync manager error updating HUD container");
		}
		
	}
	
	@Override
	public void onDataCommitComplete(boolean success) {
	
		Debug.log("onDataCommitComplete("+success+")");
		
	}

}
