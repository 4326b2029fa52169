// Stand-in for the Yandex AppMetrica push library (com.yandex.android:mobmetricapushlib): events go to the Android log.
package com.yandex.metrica.push;

import android.content.Context;
import android.util.Log;

public class YandexMetricaPush {

    public static void init(Context context) {
        Log.i("YandexMetricaPush", "init");
    }
}
