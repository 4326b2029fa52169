/*
 * Settings screen built from the settings_preferences XML that applies switch changes while it is
 * visible: it registers as the shared-preferences listener in onResume and unregisters in onPause,
 * and onSharedPreferenceChanged starts or stops the matching service or notification for each
 * known key.
 */
package com.drametia.clgsgdr.main.userMenu.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceFragmentCompat;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.notificationCleaner.CleanerNotification;
import com.drametia.clgsgdr.utils.Utils;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_preferences, rootKey);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list covers the screen it is opened over
        TypedValue background = new TypedValue();
        // With resolveRefs true, background.data holds the final colour of the theme's
        // colorBackground rather than a reference.
        requireContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        view.setBackgroundColor(background.data);
        // A clickable view consumes taps, so they don't reach views of the screen underneath.
        view.setClickable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Pairs with onResume, so no change reaches this fragment while it is paused, when
        // requireContext could throw.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Applies a switch once its new value is saved, since the services read it from the preferences.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Context context = requireContext();

        if (getString(R.string.toggleInfoNotificationPref).equals(key)) {
            // A removed key reads as the default true, so the service is started.
            if (sharedPreferences.getBoolean(key, true))
                Utils.startInfoNotificationService(context);
            else
                Utils.stopInfoNotificationService(context);
        } else if (getString(R.string.toggleNotificationsPref).equals(key)) {
            if (sharedPreferences.getBoolean(key, true))
                CleanerNotification.enableNotificationToggle(context);
            else
                CleanerNotification.disableNotificationToggle(context);
        } else if (getString(R.string.clipboard_manager_pref).equals(key)) {
            // Unlike the two switches, this value is not read here; only the context is passed on.
            Utils.refreshListenClipboard(context);
        }
    }
}
