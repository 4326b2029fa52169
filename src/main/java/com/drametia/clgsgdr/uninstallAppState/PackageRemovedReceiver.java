/*
 * Opens UninstallAppStateActivity for the package named in the broadcast's data, unless
 * OptimizerUtils' flag shows the app removed it itself; the flag is cleared then, so it covers one
 * removal.
 */
package com.drametia.clgsgdr.uninstallAppState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drametia.clgsgdr.utils.OptimizerUtils;

/**
 * Offers to clean what a removed app left behind, unless App Manager removed it.
 */
public class PackageRemovedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (OptimizerUtils.isWeRemoveApp(context)) {
            OptimizerUtils.setWeRemoveApp(context, false);
            return;
        }

        Intent stateIntent = new Intent(context, UninstallAppStateActivity.class);
        // A receiver's context is not an Activity, so starting an activity from it needs NEW_TASK.
        stateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stateIntent.putExtra(UninstallAppStateActivity.EXTRA_UNINSTALL_PACKAGE_NAME, intent.getData().getSchemeSpecificPart());
        context.startActivity(stateIntent);
    }
}
