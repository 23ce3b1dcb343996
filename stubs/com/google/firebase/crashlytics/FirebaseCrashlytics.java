// Stand-in for Firebase crash reporting (com.google.firebase.crashlytics.FirebaseCrashlytics):
// log lines and exceptions are accepted and dropped.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }
}
