/*
 * Receives Firebase push messages, passes each one to the Yandex Metrica push SDK through
 * processPush, and then logs the sender, any data payload and any notification body at INFO level.
 */
package com.drametia.clgsgdr.pushFCM;

import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.yandex.metrica.push.firebase.MetricaMessagingService;

public class FirebaseMessagingMasterService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A new MetricaMessagingService instance is built for each message and given this service
        // as its context.
        new MetricaMessagingService().processPush(this, remoteMessage);
        Logger.get().writeLog(FirebaseMessagingMasterService.class, LogLevel.INFO, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.get().writeLog(FirebaseMessagingMasterService.class, LogLevel.INFO, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.get().writeLog(FirebaseMessagingMasterService.class, LogLevel.INFO, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
