package com.drametia.clgsgdr.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.drametia.clgsgdr.R;

public class BatteryOptimizationUtil {

    public interface OnBatteryOptimizationCanceled {
        void onBatteryOptimizationCanceled();
    }

    /**
     * Creates a dialog that asks to exempt the app from battery optimisation and opens
     * the system's battery optimisation settings on yes.
     *
     * @param context          Context
     * @param positiveCallback Called after the settings were opened
     * @param negativeCallback Called when the user refused
     * @return the dialog, or null if no activity handles the battery optimisation settings
     */
    @Nullable
    public static AlertDialog getBatteryOptimizationDialog(Context context,
                                                           DialogInterface.OnClickListener positiveCallback,
                                                           OnBatteryOptimizationCanceled negativeCallback) {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }

        return new AlertDialog.Builder(context)
                .setTitle(R.string.battery_optimization_dialog_title)
                .setMessage(R.string.battery_optimization_dialog_message)
                .setPositiveButton(R.string.battery_optimization_dialog_yes, (dialogInterface, i) -> {
                    context.startActivity(intent);
                    positiveCallback.onClick(dialogInterface, i);
                })
                .setNegativeButton(R.string.battery_optimization_dialog_no,
                        (dialogInterface, i) -> negativeCallback.onBatteryOptimizationCanceled())
                .create();
    }
}
