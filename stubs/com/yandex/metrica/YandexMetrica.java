// Stand-in for Yandex AppMetrica (com.yandex.android:mobmetricalib): events go to the Android log.
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

public class YandexMetrica {
    private static final String TAG = "YandexMetrica";

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activate: " + config.apiKey);
    }

    /**
     * Registers no lifecycle callbacks, unlike AppMetrica, which tracks sessions from activities.
     */
    public static void enableActivityAutoTracking(android.app.Application application) {
        Log.i(TAG, "enableActivityAutoTracking");
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, "event: " + eventName);
    }

    public static void reportEvent(String eventName, String jsonValue) {
        Log.i(TAG, "event: " + eventName + " " + jsonValue);
    }
}
