/*
 * Handles a broadcast for a silent push: it reads the string extra keyed ".extra.payload", reports
 * a "Silent push" event to Yandex Metrica and logs the payload.
 */
package com.drametia.clgsgdr.pushFCM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.yandex.metrica.YandexMetrica;

public class SilentPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the broadcast has no such extra, and it is logged as is.
        String payload = intent.getStringExtra(".extra.payload");
        YandexMetrica.reportEvent("Silent push");
        Logger.get().writeLog(SilentPushReceiver.class, LogLevel.INFO, payload);
    }
}
