// Stand-in for the Play Install Referrer library (com.android.installreferrer.api.InstallReferrerClient):
// there is no Play Store here, so a connection request is answered at once with SERVICE_UNAVAILABLE,
// as on a device without the Play Store, and the referrer is empty.
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
    }

    public void endConnection() {
    }

    /**
     * Returns details with no connection made; the library throws IllegalStateException when its
     * service is not connected.
     */
    public ReferrerDetails getInstallReferrer() {
        return new ReferrerDetails();
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
