// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics): exceptions go to the Android log.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    /**
     * Logs locally only; Crashlytics itself reports non-fatal exceptions.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
