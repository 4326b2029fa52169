/*
 * Checks the home header slider against the state of each tool. With nothing cleaned, a running
 * app and a hot battery, there is one card and one indicator dot for each CleanType. After every
 * type is marked as checked, only the CPU cooler card remains while the battery is at 50 °C. At 49
 * °C it gives way to the all-cleaned message card, and the dots are hidden. Pressing a card's
 * boost button opens its tool. Backing out before cleaning shows a modal, which the test cancels.
 */
package com.drametia.clgsgdr.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.utils.OptimizerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HeaderSliderTest {

    /**
     * Only pages currently attached as children of the pager are searched. A missing title fails
     * the test with an AssertionError.
     */
    private static View card(ViewPager header, String title) {
        for (int i = 0; i < header.getChildCount(); i++)
            if (title.equals(((TextView) header.getChildAt(i).findViewById(R.id.message)).getText().toString()))
                return header.getChildAt(i);
        throw new AssertionError("no card " + title);
    }

    @Test
    public void showsACardForEachToolToOptimiseOrTheAllCleanedMessage() throws Exception {
        // A 3000-byte package file for one running app, which the CPU cooler counts.
        Home.installApp("com.example.hot", 3000);
        Home.setBatteryTemperature(50);
        ActivityController<ActivityMain> controller = Home.start();
        ActivityMain activity = controller.get();
        ViewPager header = activity.findViewById(R.id.vpHeader);
        ViewGroup dots = activity.findViewById(R.id.indicatorHeader);

        // nothing cleaned yet, a running app at 50 °C: a card for every tool, the CPU cooler's too
        int cards = OptimizerUtils.CleanType.values().length;
        assertEquals(cards, header.getAdapter().getCount());
        assertEquals(cards, dots.getChildCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        card(header, activity.getString(R.string.speedBoosterTitle)).findViewById(R.id.btnBoost).performClick();
        Home.idle(100);
        assertNotNull(activity.findViewById(R.id.speedBoosterTitleLabel));
        activity.onBackPressed();
        Home.idle(100);
        // Backing out of a tool before cleaning raises a modal, and cancel leaves the tool.
        Home.click(activity, R.id.btnCancel);

        for (OptimizerUtils.CleanType type : OptimizerUtils.CleanType.values())
            OptimizerUtils.setLastCleanCheck(activity, type);
        // A pause and resume is expected to rebuild the header from the saved clean checks.
        controller.pause().resume();
        assertEquals(1, header.getAdapter().getCount());
        assertEquals(View.GONE, dots.getVisibility());
        View cpu = card(header, activity.getString(R.string.cpuCoolerTitle));
        // The ticker is formatted with one running app and 50 °C, matching the setup above.
        assertEquals(activity.getString(R.string.cpuCoolerNotificationTicker, 1, 50), ((TextView) cpu.findViewById(R.id.boostDescription)).getText().toString());
        cpu.findViewById(R.id.btnBoost).performClick();
        Home.idle(100);
        assertNotNull(activity.findViewById(R.id.temperatureLabel));
        activity.onBackPressed();
        Home.idle(100);
        Home.click(activity, R.id.btnCancel);

        // One degree lower drops the CPU cooler card, so only the all-cleaned message is left.
        Home.setBatteryTemperature(49);
        controller.pause().resume();
        assertEquals(1, header.getAdapter().getCount());
        card(header, activity.getString(R.string.message_all_cleaned));
        assertEquals(View.GONE, dots.getVisibility());
    }
}
