// Stand-in for Firebase Crashlytics (not served by the registries here): log lines and recorded exceptions go to the local log.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Crash reporting kept on the device: {@link #log(String)} and {@link #recordException(Throwable)}
 * write to android.util.Log under the tag "FirebaseCrashlytics"; nothing is sent anywhere.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "recordException called with null");
            return;
        }
        Log.e(TAG, "Recorded exception", throwable);
    }
}
