/*
 * Forwards a Firebase Dynamic Links result to the app's deep-link listener. It takes the link from
 * the pending data, copies its query parameters into a DictionaryKeyValue, and hands both to
 * DynamicLinks.getDeepLinkListener() on a background thread. That thread waits for the listener to
 * be registered, so a link that arrives before the listener is set is not lost right away.
 */
package com.taltavik.riextensions.firebase.tracking;

import android.net.Uri;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import com.google.android.gms.tasks.OnSuccessListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

public final class DynamicLinksSuccessListener implements OnSuccessListener<PendingDynamicLinkData> {
    @Override
    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
        Uri deepLink = null;
        // Null pending data leaves deepLink null: the link is logged as null and no thread is
        // started.
        if (pendingDynamicLinkData != null) {
            deepLink = pendingDynamicLinkData.getLink();
        }
        DynamicLinks.log("Link Found");
        DynamicLinks.log("deep link =   " + deepLink);
        final DictionaryKeyValue params = new DictionaryKeyValue();
        if (deepLink != null) {
            // getQueryParameterNames yields each name once and getQueryParameter returns its first
            // value, so in "?a=1&a=2" params gets a=1 only.
            for (String i : deepLink.getQueryParameterNames()) {
                params.put(i, deepLink.getQueryParameter(i));
            }
            final Uri capturedLink = deepLink;
            // waits up to five seconds for a listener before handing the link over
            new Thread(new Runnable() {
                public int attempts = 0;
                public int maxAttempts = 5;

                @Override
                public void run() {
                    // Polls once a second, at most maxAttempts times; if the listener is still
                    // null after the fifth check, the link and params are dropped with no further
                    // attempt.
                    while (DynamicLinks.getDeepLinkListener() == null && attempts < maxAttempts) {
                        attempts++;
                        Utility.sleep(1000);
                    }
                    if (DynamicLinks.getDeepLinkListener() != null) {
                        DynamicLinks.getDeepLinkListener().onDeepLink(capturedLink, params);
                    }
                }
            }).start();
        }
    }
}
