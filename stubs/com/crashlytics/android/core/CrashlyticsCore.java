// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics-core): exceptions go to the Android log.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
