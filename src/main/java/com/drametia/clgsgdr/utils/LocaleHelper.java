/*
 * Applies the language saved under SELECTED_LANGUAGE to the JVM default locale and to the
 * context's resources, returning the same context.
 */
package com.drametia.clgsgdr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /**
     * Applies the language saved in the preferences (the device's language if none is saved)
     * to the context's resources.
     *
     * @param context Context
     */
    public static Context onAttach(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String language = prefs.getString(SELECTED_LANGUAGE, null);

        // A saved code such as "de" becomes a Locale with no country; with none saved, the current
        // default is kept, which may be a locale set by an earlier call.
        Locale locale = language != null ? new Locale(language) : Locale.getDefault();
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // updateConfiguration changes the resources in place, which is why the unchanged context
        // is returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
