/*
 * Stores a notification channel id and name in static fields that each init call overwrites.
 */
package com.taltavik.riextensions.notification;

import com.taltavik.debug.Debug;

public class NotificationCenter {

    public static String channelId,channelName;

    public static void init(String id,String name){
        Debug.log("NotificationCenter Init");
        channelId = id;
        channelName = name;
    }
}
