// Stand-in for the Yandex AppMetrica push library (com.yandex.android:mobmetricapushlib): events go to the Android log.
package com.yandex.metrica.push.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class MetricaMessagingService {

    public void processPush(Context context, RemoteMessage remoteMessage) {
        Log.i("YandexMetricaPush", "push from " + remoteMessage.getFrom() + ": " + remoteMessage.getData());
    }
}
