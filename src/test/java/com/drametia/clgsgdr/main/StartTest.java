/*
 * Follows a launcher start from SplashScreen into ActivityMain and checks each bottom-navigation
 * tab. The intent the splash starts is fed to a new ActivityMain. Selecting each navigation item
 * moves the ViewPager to the matching page, and the test checks that page's content: header cards
 * and the junk button, the favourite tools list, and the single settings item. A second test
 * recreates the activity and checks that the default uncaught-exception handler is the same object
 * afterwards.
 */
package com.drametia.clgsgdr.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drametia.clgsgdr.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWhoseTabsShowTheirContent() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A plain launcher intent carries no tool action.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();

        Intent next = null;
        // Polls for up to 20 s, idling the main looper and sleeping 20 ms between tries until the
        // splash has started its next activity.
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("splash hands over", next);
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it hands over.
        assertTrue(splash.isFinishing());

        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, next).setup();
        ActivityMain main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        ViewPager pager = main.findViewById(R.id.menuLayout);
        // Without an action, the first tab is selected and the pager shows page 0.
        assertEquals(R.id.main, navigation.getSelectedItemId());
        assertEquals(0, pager.getCurrentItem());
        ViewPager header = main.findViewById(R.id.vpHeader);
        assertTrue(header.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.junkButton).getVisibility());

        // Selecting the favourite item moves the pager to page 1.
        navigation.setSelectedItemId(R.id.favourite);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        RecyclerView tools = main.findViewById(R.id.favouritesView);
        assertTrue(tools.getAdapter().getItemCount() > 0);

        navigation.setSelectedItemId(R.id.user);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        RecyclerView items = main.findViewById(R.id.itemsView);
        // The user tab lists exactly one item.
        assertEquals(1, items.getAdapter().getItemCount());
        // A RecyclerView creates its child views only during layout, so it is measured and laid
        // out at 1080 by 1920 before child 0 is read.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 1920);
        assertEquals(main.getString(R.string.settingsMenuTitle), ((TextView) items.getChildAt(0).findViewById(R.id.toolTitle)).getText().toString());
    }

    @Test
    public void recreatingTheMainScreenKeepsTheOneCrashHandler() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        controller.recreate();
        // After recreate, the default handler must be the same object, not a new one installed
        // over it.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
    }
}
