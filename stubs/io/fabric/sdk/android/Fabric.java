// Stand-in for Fabric (io.fabric.sdk.android, shipped with Crashlytics): exceptions go to the Android log.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
