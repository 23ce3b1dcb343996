// Stand-in for Firebase Dynamic Links' result (com.google.firebase.dynamiclinks.PendingDynamicLinkData):
// no dynamic links here, so it carries no link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    public Uri getLink() {
        return null;
    }
}
