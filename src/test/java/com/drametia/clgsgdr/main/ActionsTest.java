/*
 * Robolectric tests for how notification actions reach the tool screens, with the helpers that
 * ReminderTest also imports. Each action in TOOLS is sent to ActivityMain, first as the launch
 * intent of a new activity and then through onNewIntent to one that is already running.
 * openedScreen then reads the fragment shown in menuFrame of the current tab. idleUntil drives the
 * test by draining the main looper and sleeping until a supplier yields a value. close waits until
 * no thread is running app code, both before and after destroying the activity, so one run does
 * not leak into the next. SplashScreen is checked to forward only six of the ten actions.
 */
package com.drametia.clgsgdr.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.batterySaver.BatterySaverFragment;
import com.drametia.clgsgdr.clipboardMessage.ClipboardMessageFragment;
import com.drametia.clgsgdr.cpuCooler.CPUCoolerFragment;
import com.drametia.clgsgdr.duplicatedPhotos.DuplicatedPhotosFragment;
import com.drametia.clgsgdr.favouriteTools.appManager.AppManagerFragment;
import com.drametia.clgsgdr.favouriteTools.largeFiles.LargeFilesFragment;
import com.drametia.clgsgdr.junkCleaner.JunkCleanerFragment;
import com.drametia.clgsgdr.main.userMenu.settings.SettingsFragment;
import com.drametia.clgsgdr.notificationCleaner.NotificationCleanerFragment;
import com.drametia.clgsgdr.speedBooster.SpeedBoosterFragment;

import com.zaldarex.duplicatesfinder.service.DuplicateFinderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    /** The actions the notifications send, and the screen each one must open. */
    static final Map<String, Class<? extends Fragment>> TOOLS = new LinkedHashMap<>();

    static {
        // TOOLS is a LinkedHashMap, so the tests visit the actions in the order they are put here.
        TOOLS.put("procleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE", JunkCleanerFragment.class);
        TOOLS.put("procleaner.LARGE_FILES_NOTIFICATION_ACTION_TYPE", LargeFilesFragment.class);
        TOOLS.put("procleaner.CPU_COOLER_NOTIFICATION_ACTION_TYPE", CPUCoolerFragment.class);
        TOOLS.put("procleaner.BATTERY_SAVER_ACTION_TYPE", BatterySaverFragment.class);
        TOOLS.put("procleaner.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE", DuplicatedPhotosFragment.class);
        TOOLS.put("procleaner.SPEED_BOOSTER_ACTION_TYPE", SpeedBoosterFragment.class);
        TOOLS.put("procleaner.APP_MANAGER_ACTION_TYPE", AppManagerFragment.class);
        TOOLS.put("procleaner.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE", ClipboardMessageFragment.class);
        TOOLS.put("procleaner.CLEAR_NOTIFICATIONS_ACTION_TYPE", NotificationCleanerFragment.class);
        TOOLS.put("procleaner.SETTINGS_ACTION_TYPE", SettingsFragment.class);
    }

    /** Idles the main looper until {@code value} gives something, for at most 20 s. */
    public static <T> T idleUntil(Supplier<T> value) throws InterruptedException {
        // The 20 s limit is wall-clock time, not Robolectric's paused clock, so it still counts
        // while background threads do real work.
        long end = System.currentTimeMillis() + 20000;
        T result;
        // Both null and Boolean.FALSE count as not ready. A supplier can therefore return a
        // condition or the object it waits for: APP_THREADS_ENDED gives FALSE and then TRUE, which
        // is returned.
        while ((result = value.get()) == null || Boolean.FALSE.equals(result)) {
            // The deadline is checked before each idle, so a supplier that never yields fails the
            // test with "timed out" instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // idle only runs main-looper tasks, so the short sleep gives worker threads time to
            // finish and post their results.
            Thread.sleep(10);
        }
        return result;
    }

    /** Storage access granted, and the duplicates finder's service bound as Android binds it. */
    public static void prepareHost(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DuplicateFinderService service = Robolectric.buildService(DuplicateFinderService.class).create().get();
        // Registers the service's binder so that a bindService call for this component receives it
        // and connects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DuplicateFinderService.class), service.onBind(new Intent()));
    }

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh Application, so permissions and the binding are set
        // up again before every test.
        prepareHost(RuntimeEnvironment.getApplication());
    }

    /** True once no thread runs the app's code. */
    static final Supplier<Boolean> APP_THREADS_ENDED = () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.drametia.clgsgdr")));

    /** Lets the app's threads end and their posts to the screen run, then destroys the activity and waits again. */
    public static void close(ActivityController<?> controller) throws InterruptedException {
        // Background work must end before teardown, and the idle after it runs the UI posts those
        // threads made.
        idleUntil(APP_THREADS_ENDED);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        // Waits again for any thread that the pause, stop or destroy callbacks started.
        idleUntil(APP_THREADS_ENDED);
    }

    /** The screen open over the current tab of ActivityMain, or null. */
    public static Fragment openedScreen(ActivityMain activity) {
        int tab = ((ViewPager) activity.findViewById(R.id.menuLayout)).getCurrentItem();
        // Tab 0 maps to MainFragment and tab 2 to UserFragment. Any other tab, such as 1, maps to
        // Void.class, which no fragment is an instance of, so the method returns null.
        Class<?> tabClass = tab == 0 ? MainFragment.class : tab == 2 ? UserFragment.class : Void.class;
        // Only top-level fragments are searched. The first one of the tab's class supplies its
        // child in menuFrame, which can itself be null.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tabClass.isInstance(fragment))
                return fragment.getChildFragmentManager().findFragmentById(R.id.menuFrame);
        }
        return null;
    }

    private static void assertOpens(ActivityMain activity, String action) throws InterruptedException {
        // Callers pass only keys of TOOLS, so tool is never null here.
        Class<? extends Fragment> tool = TOOLS.get(action);
        // The supplier yields null until the opened screen has the expected class, which keeps
        // idleUntil waiting through fragment transactions.
        Fragment screen = idleUntil(() -> tool.isInstance(openedScreen(activity)) ? openedScreen(activity) : null);
        assertTrue(action, screen.isAdded());
        int tab = ((ViewPager) activity.findViewById(R.id.menuLayout)).getCurrentItem();
        // SettingsFragment is expected on the user tab (2), and every other tool on the home tab
        // (0).
        assertEquals(action, tool == SettingsFragment.class ? 2 : 0, tab);
    }

    @Test
    public void everyActionOpensItsScreenOnFirstStartAndOnNewIntent() throws Exception {
        // Cold starts: each action launches its own activity, which is fully closed before the
        // next one starts.
        for (String action : TOOLS.keySet()) {
            ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, new Intent(action)).setup();
            assertOpens(controller.get(), action);
            close(controller);
        }

        // Warm starts: one activity is started with no action, and each action then arrives
        // through newIntent.
        ActivityController<ActivityMain> running = Robolectric.buildActivity(ActivityMain.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (String action : TOOLS.keySet()) {
            running.newIntent(new Intent(action));
            assertOpens(running.get(), action);
            // Lets the previous tool's threads end so they do not overlap the next action.
            idleUntil(APP_THREADS_ENDED);
        }

        // A Yandex push opened while the app runs: its own payload is logged
        running.newIntent(new Intent("com.yandex.metrica.push.action.OPEN").putExtra(".extra.payload", "payload of the tapped push"));
        // ShadowLog keeps what the app logged under "#CLEANER". The check needs one message ending
        // with the extra's payload.
        assertTrue(ShadowLog.getLogsForTag("#CLEANER").stream().anyMatch(log -> log.msg.endsWith("payload of the tapped push")));
        close(running);
    }

    @Test
    public void splashHandsOverOnlyTheActionsItMaps() throws Exception {
        // Six of the ten TOOLS actions are listed here. Speed booster, app manager, clipboard and
        // settings are expected to reach ActivityMain with a null action.
        String[] mapped = {
                "procleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE", "procleaner.LARGE_FILES_NOTIFICATION_ACTION_TYPE",
                "procleaner.CPU_COOLER_NOTIFICATION_ACTION_TYPE", "procleaner.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE",
                "procleaner.BATTERY_SAVER_ACTION_TYPE", "procleaner.CLEAR_NOTIFICATIONS_ACTION_TYPE"};
        for (String action : TOOLS.keySet()) {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(action)).setup().get();
            // getNextStartedActivity stays null until the splash starts its next activity, and
            // idleUntil waits for that.
            Intent next = idleUntil(() -> shadowOf(splash).getNextStartedActivity());
            assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
            // For example, "procleaner.SETTINGS_ACTION_TYPE" is not in mapped, so the expected
            // action is null.
            assertEquals(action, Arrays.asList(mapped).contains(action) ? action : null, next.getAction());
        }
    }
}
