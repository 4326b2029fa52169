/*
 * Checks two push paths. A Firebase message handed to
 * FirebaseMessagingMasterService.onMessageReceived must be logged with its sender, data and body
 * under "#CLEANER", and its sender must also appear under the YandexMetricaPush tag. A silent-push
 * broadcast to the app's package must have its payload logged. The results are read from
 * Robolectric's ShadowLog by tag and substring.
 */
package com.drametia.clgsgdr.pushFCM;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static boolean logged(String tag, String text) {
        // True when any log line under the tag contains the given text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void firebaseMessageGoesToMetricaPushAndIsLogged() {
        Bundle message = new Bundle();
        message.putString("from", "sender-42");
        message.putString("google.message_id", "m-1");
        message.putString("offer", "clean-now");
        // With gcm.n.e set, RemoteMessage builds a notification part from the gcm.n.* keys, which
        // is where the logged body comes from.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Your phone needs cleaning");

        // What Firebase Messaging does with a message that reaches the running app
        FirebaseMessagingMasterService service = Robolectric.buildService(FirebaseMessagingMasterService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));

        assertTrue(logged("YandexMetricaPush", "sender-42"));
        assertTrue(logged("#CLEANER", "From: sender-42"));
        // getData leaves out from, google.message_id and the gcm.* keys, so offer is the only
        // entry in the data payload.
        assertTrue(logged("#CLEANER", "Message data payload: {offer=clean-now}"));
        assertTrue(logged("#CLEANER", "Message Notification Body: Your phone needs cleaning"));
    }

    @Test
    public void silentPushBroadcastIsLogged() {
        Application app = RuntimeEnvironment.getApplication();
        // The payload travels in the ".extra.payload" extra, and the package-scoped broadcast
        // reaches the app's receiver for this action.
        app.sendBroadcast(new Intent("com.drametia.clgsgdr.action.ymp.SILENT_PUSH_RECEIVE")
                .setPackage(app.getPackageName()).putExtra(".extra.payload", "{\"silent\":true}"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logged("#CLEANER", "{\"silent\":true}"));
    }
}
