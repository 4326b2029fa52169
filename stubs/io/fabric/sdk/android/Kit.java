// Stand-in for Fabric (io.fabric.sdk.android, shipped with Crashlytics): exceptions go to the Android log.
package io.fabric.sdk.android;

public abstract class Kit {
}
