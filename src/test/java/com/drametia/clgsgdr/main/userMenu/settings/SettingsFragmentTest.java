/*
 * Opens the main activity with the settings action and taps the switches in the settings list one
 * after another, checking each stored boolean and its side effect. For the info switch that means
 * the STOP or START command sent to InfoNotificationService and whether its alarm is set. For the
 * cleaner switch it means the cancelled notification or the executor broadcast, and for the
 * clipboard switches it means the clipboard flags. The running state of the info service is faked
 * through the ActivityManager shadow before the taps that depend on it. All taps share one
 * activity and its preferences, so each step starts from the state the one before left.
 */
package com.drametia.clgsgdr.main.userMenu.settings;

import static com.drametia.clgsgdr.clipboardMessage.ClipboardMessageFragmentTest.find;
import static com.drametia.clgsgdr.infoNotification.InfoNotificationServiceTest.serviceAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.infoNotification.InfoNotificationService;
import com.drametia.clgsgdr.infoNotification.ServiceAction;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The test itself posts the cleaner notification under this id so it can check that turning
     * the cleaner switch off cancels it.
     */
    private static final int CLEANER_NOTIFICATION_ID = 1000;

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ActivityManager activityManager = app.getSystemService(ActivityManager.class);

    /**
     * The shadow ActivityManager reports either one running entry for InfoNotificationService or
     * no running services at all.
     */
    private void setServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, InfoNotificationService.class);
        shadowOf(activityManager).setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    /** Taps the switch with the given title and returns the value it stored. */
    private boolean tap(RecyclerView list, int title, String key) {
        // Only rows the layout has created are searched, so a switch placed below the 1920-pixel
        // height would not be found and the AssertionError would be thrown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            // Rows are matched by the text of their android.R.id.title view, and rows without one
            // are skipped.
            if (text != null && text.getText().toString().equals(app.getString(title))) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Checking contains first proves the click wrote the key, so the true default
                // passed to getBoolean never decides the result.
                assertTrue(prefs.contains(key));
                return prefs.getBoolean(key, true);
            }
        }
        throw new AssertionError("no switch " + app.getString(title));
    }

    private String nextServiceAction() {
        // Each call takes one intent from the shadow's queue of started services.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(InfoNotificationService.class.getName(), intent.getComponent().getClassName());
        return intent.getAction();
    }

    @Test
    public void settingsActionOpensSwitchesThatStoreTheirKeysAndTakeEffect() {
        setServiceRunning(true);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.notify(CLEANER_NOTIFICATION_ID, new Notification.Builder(app, "SpaceCleaner").setSmallIcon(R.mipmap.ic_launcher).build());

        // This action makes the activity open straight onto the settings screen.
        Intent intent = new Intent(app, ActivityMain.class).setAction("procleaner.SETTINGS_ACTION_TYPE");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = find(main.getSupportFragmentManager(), SettingsFragment.class).getListView();
        // Service starts made while the activity came up are dropped, so nextServiceAction only
        // sees those caused by taps.
        shadowOf(app).clearStartedServices();

        String infoKey = app.getString(R.string.toggleInfoNotificationPref);
        // The switch begins on, so the first tap turns it off and must send STOP and remove the
        // service alarm.
        assertFalse(tap(list, R.string.settingsInfoNotificationTitle, infoKey));
        assertFalse(Utils.canRunInfoNotificationService(app));
        assertEquals(ServiceAction.STOP.name(), nextServiceAction());
        assertNull(serviceAlarm(app));

        // With the service reported as stopped, switching back on must send START and schedule the
        // alarm again.
        setServiceRunning(false);
        assertTrue(tap(list, R.string.settingsInfoNotificationTitle, infoKey));
        assertEquals(ServiceAction.START.name(), nextServiceAction());
        assertNotNull(serviceAlarm(app));

        setServiceRunning(true);
        String cleanerKey = app.getString(R.string.toggleNotificationsPref);
        assertFalse(tap(list, R.string.settingsNotificationCleanerTitle, cleanerKey));
        assertNull(shadowOf(notifications).getNotification(CLEANER_NOTIFICATION_ID));
        // Earlier broadcasts are cleared so that get(0) is the one sent when the cleaner switch is
        // turned back on.
        shadowOf(app).clearBroadcastIntents();
        assertTrue(tap(list, R.string.settingsNotificationCleanerTitle, cleanerKey));
        assertEquals("com.procleaner.notifications.executor.event", shadowOf(app).getBroadcastIntents().get(0).getAction());

        assertFalse(tap(list, R.string.settingsClipboardManagerTitle, app.getString(R.string.clipboard_manager_pref)));
        assertFalse(Utils.canListenClipboard(app));
        assertEquals(ServiceAction.CAN_LISTEN_CLIPBOARD.name(), nextServiceAction());

        // The show-message switch must change only its preference, so no further service command
        // is queued.
        assertFalse(tap(list, R.string.settingsClipboardShowMessageTitle, "clipboard_notif_show_message"));
        assertFalse(Utils.hiddenClipboardMessage(app));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
