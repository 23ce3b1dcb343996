// Stand-in for the Play Install Referrer library's answer (com.android.installreferrer.api.ReferrerDetails): no referrer.
package com.android.installreferrer.api;

public class ReferrerDetails {
    public String getInstallReferrer() {
        return null;
    }
}
