package com.taltavik.debug;

import com.taltavik.platform.PlatformService;

/**
 * Sends error text to a sink chosen by type, then always logs it again.
 */
public class GameError
{
	
	
	
	public static void logError(String message)	{
		
	}
	
	public static void reportError(String error,int type)
	{
		switch(type){
		
		case 0:
			logError(error);
			break;
		case 1:
			/** Package the error in a system info dialog */
			PlatformService.showMessageDialog("GAME ERROR", error);
			break;
		case 2:
			
			/** Put error message into 'error log' */
			Debug.log(error);
			break;
		case 3:
			/** Show error information in game display for a time window  */
			DebugScreenDisplay.show(error,100000);
			break;
		default:
			Debug.log(error);
			break;
			
		
		}
		
		// This runs after every case, so types 2 and default put the message in the log twice.
		Debug.log(error);
	}
	
	public static  void showError(String error)
	{
		reportError(error, 1);
	}
}
