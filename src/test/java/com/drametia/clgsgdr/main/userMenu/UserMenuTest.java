/*
 * Starts the main activity in Robolectric, switches the bottom navigation to the user tab, and
 * checks that the first row of the tab's list describes settings. Clicking that row must open the
 * settings screen with its info-notification switch, and a back press must close it again. The
 * imported openedScreen and close helpers find the screen on top and shut the activity down.
 */
package com.drametia.clgsgdr.main.userMenu;

import static com.drametia.clgsgdr.main.ActionsTest.close;
import static com.drametia.clgsgdr.main.ActionsTest.openedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.main.userMenu.settings.SettingsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserMenuTest {

    @Test
    public void userTabSettingsEntryOpensSettingsAndBackReturnsToTheList() throws Exception {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.user);
        // Selecting the tab queues work on the main looper, and idling runs it so the list exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView items = main.findViewById(R.id.itemsView);
        // The list has no real window here, and a RecyclerView only creates its child rows during
        // layout, so an exact 1080x1920 measure and layout is what gives getChildAt(0) a row.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 1920);
        View entry = items.getChildAt(0);
        assertEquals(main.getString(R.string.settingsMenuDescription), ((TextView) entry.findViewById(R.id.toolDescription)).getText().toString());

        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) openedScreen(main);
        assertTrue(settings.isVisible());
        assertEquals(main.getString(R.string.settingsInfoNotificationTitle),
                settings.findPreference(main.getString(R.string.toggleInfoNotificationPref)).getTitle().toString());

        // The back press must pop the settings screen, so openedScreen then finds nothing on top.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(openedScreen(main));
        close(controller);
    }
}
