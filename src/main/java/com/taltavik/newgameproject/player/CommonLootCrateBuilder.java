/*
 * Keeps the common loot crate's recharge deadline in static fields, loaded from storage and shown
 * as remaining time.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class CommonLootCrateBuilder {
	public boolean pendingRecharge = false;
	public static long rechargeEndTime;
	public static boolean rechargeActive;
	
	public static void resetRecharge(){
		rechargeActive = false;
		rechargeEndTime = 0;
	}
	
	public static long getRechargeEndTime(){
		return rechargeEndTime;
	}

	public static String getRechargeTimeText(){
		return Time.formatRemaining(getRechargeEndTime() - PlatformService.getCurrentTime());
	}

	public static void loadRecharge(){
		// A missing key defaults to now plus 7,200,000 ms (two hours); a stored "-1" turns the
		// recharge off.
		String rechargeEndTimeString = Storage.getString("commonlootCrateRechargeDestTime", String.valueOf(PlatformService.getTimeMillis() + 2*60*60*1000));
		if(rechargeEndTimeString.equals("-1")){
			rechargeActive = false;
		}else{
			rechargeActive = true;
			rechargeEndTime = Long.parseLong(rechargeEndTimeString);
		}
		
		// Before the first play, the end time is written back and marked active, so the default
		// deadline persists.
		if(PlayerProfile.getPlayCount()<1){
			Storage.putString("commonlootCrateRechargeDestTime", String.valueOf(rechargeEndTime));
			rechargeActive = true;
		}
	}
	
	public static void syncRecharge() {
	}
}
