// Stand-in for the Kochava attribution SDK (com.kochava.base.Tracker): configure() is accepted and
// dropped, no attribution update is ever delivered and the attribution is always empty.
package com.kochava.base;

import android.content.Context;

public final class Tracker {
    public static void configure(Configuration configuration) {
    }

    public static String getAttribution() {
        return "";
    }

    public static final class Configuration {
        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            return this;
        }
    }
}
