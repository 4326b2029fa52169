/*
 * Tests the notification cleaner end to end in Robolectric. A NotificationListener registered as
 * an enabled listener receives crafted StatusBarNotifications, keeps the clearable ones of other
 * apps in its SharedPreferences store and takes them out of the status bar. It also keeps a
 * summary notification with id 1000 showing the count. The cleaner screens in ActivityMain list
 * the stored entries, drop one on swipe and clear all on the clean button. Helpers install fake
 * apps, post notifications the way the host does, render the summary's RemoteViews, send removal
 * broadcasts as the cleaner would, and drive touches and waits against the main looper.
 */
package com.drametia.clgsgdr.notificationCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The listener's own store, read directly to check which notifications were caught.
     */
    private final SharedPreferences storage = app.getSharedPreferences(NotificationListener.NOTIFICATIONS_STORAGE_NAME, Context.MODE_PRIVATE);
    /**
     * Gives every built notification a distinct id, which also makes their keys and post times
     * differ.
     */
    private int nextId = 1;

    /**
     * Registers a fake installed package whose label carries a bold span, so the row title check
     * proves the listed label comes out as plain text "<package> label".
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // a styled label, as some apps have
        SpannableString label = new SpannableString(packageName + " label");
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, packageName.length(), 0);
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The flags are ORed into the builder's own, and the post time is now plus the id, so two
     * notifications built in the same millisecond still get different times.
     */
    private StatusBarNotification sbn(String packageName, int flags) {
        int id = nextId++;
        android.app.Notification n = new android.app.Notification.Builder(app, "c")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentText(packageName + " says " + id).build();
        n.flags |= flags;
        return new StatusBarNotification(packageName, packageName, id, "tag", Process.myUid(), 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis() + id);
    }

    /** The host puts the notification in the status bar, then hands it to its listener. */
    private static StatusBarNotification post(NotificationListener listener, StatusBarNotification sbn) {
        // Adding it to the active list first lets the listener's own cancel take it out again,
        // which isActive then observes.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        return sbn;
    }

    private static boolean isActive(NotificationListener listener, StatusBarNotification sbn) {
        // A lookup by key that returns exactly one entry means the notification is still in the
        // status bar.
        return listener.getActiveNotifications(new String[]{sbn.getKey()}).length == 1;
    }

    private NotificationListener connectedListener() {
        // Lists the listener in enabled_notification_listeners, the secure setting that records
        // granted notification listeners, before the service is created.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        listener.onListenerConnected();
        return listener;
    }

    private android.app.Notification cleanerNotification() {
        // Returns null when no summary notification is showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
    }

    private View cleanerNotificationView() {
        // Inflates the summary's RemoteViews into a throwaway parent so its texts and icons can be
        // read.
        return cleanerNotification().contentView.apply(app, new FrameLayout(app));
    }

    private static String count(View cleanerNotificationView) {
        return ((TextView) cleanerNotificationView.findViewById(R.id.notificationsCount)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 20 seconds, idling the main looper each round so UI work
        // posted by background threads gets to run.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // A match must also be resumed, so a fragment on its way out is skipped. Otherwise the
            // search goes depth first into the child fragments of each added fragment.
            T found = type.isInstance(f) && f.isResumed() ? type.cast(f) : f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Fragment> T waitForFragment(ActivityMain main, Class<T> type) throws InterruptedException {
        waitFor(() -> find(main.getSupportFragmentManager(), type) != null);
        // The lookup is repeated because the condition lambda cannot hand back what it found.
        return find(main.getSupportFragmentManager(), type);
    }

    /** Waits for the cleaner's scan and returns its list. */
    private static RecyclerView scannedList(NotificationCleanerFragment cleaner) throws InterruptedException {
        RecyclerView list = cleaner.getView().findViewById(R.id.notificationsList);
        View empty = cleaner.getView().findViewById(R.id.notificationsEmptyView);
        // The scan counts as finished once either the list or the empty view becomes visible.
        waitFor(() -> list.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
        return list;
    }

    private static void swipe(RecyclerView list, View item) {
        // The swipe runs along the row's vertical middle from x=10 to the list's width in 20-pixel
        // steps 10 ms apart; a 1080-pixel-wide list gets 54 move events.
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 10; x <= list.getWidth(); x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
    }

    /** A finger's tap on the middle of the view, dispatched to its window where the screen shows it. */
    private static void tap(View view) {
        int[] at = new int[2];
        // Window coordinates let the root view route the touch to whatever is drawn there, unlike
        // performClick, which skips that routing.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void caughtNotificationsAreListedSwipedAndCleaned() throws Exception {
        NotificationListener listener = connectedListener();
        install("com.example.chat");
        install("com.example.mail");
        StatusBarNotification chat = post(listener, sbn("com.example.chat", 0));
        StatusBarNotification mail = post(listener, sbn("com.example.mail", 0));
        // Both notifications are caught, so neither stays in the status bar and the summary counts
        // 2.
        assertFalse(isActive(listener, chat) || isActive(listener, mail));
        assertEquals("2", count(cleanerNotificationView()));
        // The first post of the summary is still allowed to alert.
        assertEquals(0, cleanerNotification().flags & android.app.Notification.FLAG_ONLY_ALERT_ONCE);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.cleanerButton).performClick();
        // On the first run the cleaner button shows the banner, and its clean button opens the
        // cleaner.
        waitForFragment(main, NotificationCleanerBannerFragment.class).getView().findViewById(R.id.cleanButton).performClick();
        NotificationCleanerFragment cleaner = waitForFragment(main, NotificationCleanerFragment.class);
        // Listener access is granted, so no access dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        RecyclerView list = scannedList(cleaner);

        // the first-run item and one row for each caught notification, with the app's label and the text
        assertEquals(3, list.getChildCount());
        assertEquals(app.getString(R.string.junkCleanNotificationFirstRun), text(list.getChildAt(0), R.id.elementDescription));
        View chatRow = null;
        // Rows 1 and 2 come in no fixed order, so each is matched to its notification by the
        // package name at the start of its title.
        for (int i = 1; i < 3; i++) {
            View row = list.getChildAt(i);
            StatusBarNotification shown = text(row, R.id.elementTitle).startsWith(chat.getPackageName()) ? chat : mail;
            assertEquals(shown.getPackageName() + " label", text(row, R.id.elementTitle));
            assertEquals(shown.getNotification().extras.getString(android.app.Notification.EXTRA_TEXT), text(row, R.id.elementDescription));
            chatRow = shown == chat ? row : chatRow;
        }

        swipe(list, chatRow);
        // The adapter drops from the first-run item plus two rows to two once the swiped row is
        // gone.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(storage.contains(NotificationUtils.getNotificationIdentifier(new Notification(chat))));
        assertTrue(storage.contains(NotificationUtils.getNotificationIdentifier(new Notification(mail))));
        assertEquals("1", count(cleanerNotificationView()));
        // the update after a removal does not sound again
        assertTrue((cleanerNotification().flags & android.app.Notification.FLAG_ONLY_ALERT_ONCE) != 0);

        // the cleaner opened in the banner's frame takes the touch on its own button
        tap(cleaner.getView().findViewById(R.id.cleanButton));
        waitForFragment(main, NotificationCleanerCompletionFragmentView.class);
        assertTrue(storage.getAll().isEmpty());
        assertNull(cleanerNotification());
        // Clearing everything ends the first run, which is why the next cleaner tap skips the
        // banner.
        assertFalse(CleanerNotification.isFirstRun(app));

        // later taps open the cleaner directly; nothing is left to list
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        again.findViewById(R.id.cleanerButton).performClick();
        NotificationCleanerFragment second = waitForFragment(again, NotificationCleanerFragment.class);
        assertNull(find(again.getSupportFragmentManager(), NotificationCleanerBannerFragment.class));
        assertEquals(0, scannedList(second).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, second.getView().findViewById(R.id.notificationsEmptyView).getVisibility());
    }

    @Test
    public void statusBarNotificationCountsShowsIconsAndOpensTheCleaner() throws Exception {
        NotificationListener listener = connectedListener();
        // The count shows n up to 9 and "9+" from 10, so n=10 gives "9+". Slots icon0 to icon4
        // hold a bitmap only for k below n, so from n=5 all five are filled.
        for (int n = 1; n <= 10; n++) {
            install("com.example.app" + n);
            post(listener, sbn("com.example.app" + n, 0));
            View view = cleanerNotificationView();
            assertEquals(n >= 10 ? "9+" : Integer.toString(n), count(view));
            for (int k = 0; k < 5; k++) {
                ImageView icon = view.findViewById(app.getResources().getIdentifier("icon" + k, "id", app.getPackageName()));
                // Empty slots must still hold a BitmapDrawable, only with a null bitmap, or the
                // cast fails.
                assertEquals("icon" + k + " of " + n, k < n, ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
            }
            assertTrue((cleanerNotification().flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
        }

        // Clicking the content fires the summary's pending intent, which the shadow records as a
        // started activity.
        cleanerNotificationView().findViewById(R.id.notificationContent).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CleanerNotification.CLEAR_NOTIFICATIONS_ACTION_TYPE, started.getAction());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, started).setup().get();
        NotificationCleanerFragment cleaner = waitForFragment(main, NotificationCleanerFragment.class);
        // The list holds one first-run item plus one row for each stored entry.
        assertEquals(1 + storage.getAll().size(), scannedList(cleaner).getAdapter().getItemCount());
    }

    @Test
    public void listenerKeepsOnlyOtherAppsClearableNotificationsWhileTheSettingIsOn() {
        NotificationListener listener = connectedListener();
        install("com.example.chat");
        // The ongoing, no-clear and own-package notifications must not be caught, and neither must
        // the one posted after the toggle is off.
        StatusBarNotification ongoing = post(listener, sbn("com.example.chat", android.app.Notification.FLAG_ONGOING_EVENT));
        StatusBarNotification noClear = post(listener, sbn("com.example.chat", android.app.Notification.FLAG_NO_CLEAR));
        StatusBarNotification own = post(listener, sbn(app.getPackageName(), 0));
        String toggle = app.getString(R.string.toggleNotificationsPref);
        // commit writes synchronously, so the very next post already sees the setting off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(toggle, false).commit();
        StatusBarNotification whileOff = post(listener, sbn("com.example.chat", 0));
        assertTrue(storage.getAll().isEmpty());
        assertNull(cleanerNotification());
        for (StatusBarNotification sbn : new StatusBarNotification[]{ongoing, noClear, own, whileOff}) {
            assertTrue(isActive(listener, sbn));
        }

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(toggle, true).commit();
        StatusBarNotification caught = post(listener, sbn("com.example.chat", 0));
        assertFalse(isActive(listener, caught));
        assertEquals(1, storage.getAll().size());
        // Entries are stored under package, "_", post time and id joined without a further
        // separator, so post time 1234 with id 5 gives "com.example.chat_12345".
        Notification stored = Notification.getFromJSON(storage.getString(caught.getPackageName() + "_" + caught.getPostTime() + caught.getId(), null));
        assertEquals(caught.getKey(), stored.key);
        assertEquals("1", count(cleanerNotificationView()));
    }

    @Test
    public void removeRequestDropsTheStoredNotificationOrCancelsTheActiveOne() {
        NotificationListener listener = connectedListener();
        install("com.example.chat");
        post(listener, sbn("com.example.chat", 0));
        StatusBarNotification kept = post(listener, sbn("com.example.chat", 0));
        String firstKey = null;
        for (String key : storage.getAll().keySet()) {
            // With two stored entries, the loop keeps whichever key is not the kept one, which is
            // the first one posted.
            firstKey = key.equals(NotificationUtils.getNotificationIdentifier(new Notification(kept))) ? firstKey : key;
        }
        StatusBarNotification notStored = sbn("com.example.chat", 0);
        // This notification is active but never handed to the listener, so storage has no entry
        // for it.
        shadowOf(listener).addActiveNotification(notStored);

        // the cleaner sends back what it read from the storage
        remove(Notification.getFromJSON(storage.getString(firstKey, null)));
        // Removing a stored entry deletes it from storage, and the summary drops to 1.
        assertEquals(1, storage.getAll().size());
        assertFalse(storage.contains(firstKey));
        assertEquals("1", count(cleanerNotificationView()));

        // A notification with no stored entry is cancelled in the status bar instead, and storage
        // is left as it was.
        remove(new Notification(notStored));
        assertFalse(isActive(listener, notStored));
        assertEquals(1, storage.getAll().size());

        remove(Notification.getFromJSON(storage.getString(NotificationUtils.getNotificationIdentifier(new Notification(kept)), null)));
        assertTrue(storage.getAll().isEmpty());
        // Removing the last entry empties storage and takes the summary away.
        assertNull(cleanerNotification());
    }

    private void remove(Notification notification) {
        // Restricting the broadcast to the app's package lets its registered receiver get it.
        // Idling afterwards runs the receiver before the caller checks the result.
        Intent intent = new Intent(NotificationListener.NOTIFICATION_EXECUTOR_EVENT).setPackage(app.getPackageName());
        intent.putExtra(NotificationListener.NOTIFICATION_EVENT_ACTION, NotificationListener.NotificationAction.REMOVE.get());
        intent.putExtra(NotificationListener.NOTIFICATION_EXECUTOR_EVENT_REMOVE_NOTIFICATION, notification);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cleanerAsksForNotificationAccessWhenMissing() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.cleanerButton).performClick();
        waitForFragment(main, NotificationCleanerBannerFragment.class).getView().findViewById(R.id.cleanButton).performClick();
        NotificationCleanerFragment cleaner = waitForFragment(main, NotificationCleanerFragment.class);
        // Without listener access, the cleaner shows a dialog asking for it.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Earlier activity starts are cleared so the next one is the one started by the dialog's
        // button.
        shadowOf(main).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // no listener answers: the scan gives up and lists the first-run item only
        assertEquals(1, scannedList(cleaner).getAdapter().getItemCount());
    }
}
