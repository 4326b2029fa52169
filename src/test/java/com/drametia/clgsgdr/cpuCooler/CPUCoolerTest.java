/*
 * Robolectric tests for the CPU cooler. They set a battery temperature and install an app, then
 * run the cooler screen from scan to completion. They check the cooled temperature stored in the
 * cooling-time preferences and what CPUCoolerFragment.check reports before and after the cooling
 * time runs out. The cool helper repeats the whole flow and returns to the previous screen, so one
 * activity can be cooled again inside a loop.
 */
package com.drametia.clgsgdr.cpuCooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.main.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CPUCoolerTest {
    /**
     * Five minutes in milliseconds (300 000). The first test moves the stored cooling time one
     * second further back than this.
     */
    private static final long COOLING_TIMEOUT = 5 * 60 * 1000;

    private static SharedPreferences cooling() {
        return Home.app().getSharedPreferences("procleaner.cpu_cooler.cooling_time", Context.MODE_PRIVATE);
    }

    private static void cool(ActivityMain activity) throws Exception {
        Home.click(activity, R.id.coolerButton);
        Home.scanned(activity, R.id.loadingView);
        Home.click(activity, R.id.cleanButton);
        Home.completed(activity, R.id.completionIcon);
        // Backing out of the completion screen lets the next call press the cooler button again on
        // the same activity.
        activity.onBackPressed();
        Home.idle(100);
    }

    @Test
    public void coolsTheCpuWhoseCooledTemperatureIsReadUntilTheTimeout() throws Exception {
        int temperature = 60;
        Home.installApp("com.example.hot", 3000);
        Home.setBatteryTemperature(temperature);
        ActivityMain activity = Home.start().get();

        Home.click(activity, R.id.coolerButton);
        Home.scanned(activity, R.id.loadingView);
        assertEquals(String.valueOf(temperature), Home.text(activity, R.id.temperatureLabel));
        assertEquals(activity.getString(R.string.temperatureExtremal), Home.text(activity, R.id.descriptionLabel));
        assertEquals("1", Home.text(activity, R.id.elementsSizeLabel));

        Home.click(activity, R.id.cleanButton);
        Home.completed(activity, R.id.completionIcon);
        // 60 × 0.7 = 42 is the value the clean step must store; the cooled temperature is rounded
        // up.
        int cooled = (int) Math.ceil(temperature * 0.7);
        assertEquals(activity.getString(R.string.cpuCoolerCompleteTitle, activity.getString(R.string.temperatureNormal)),
                Home.text(activity, R.id.completionComment));
        assertEquals(cooled, cooling().getInt("lastCooledCPUTemperature", 0));
        assertNull(CPUCoolerFragment.check(activity)); // reads the cooled value: no CPU card

        // The stored time now lies 301 s in the past, beyond the timeout, so check should stop
        // using the cooled value.
        cooling().edit().putLong("lastCoolingTime", System.currentTimeMillis() - COOLING_TIMEOUT - 1000).commit();
        // Past the timeout, check reports the live 60 and the one installed app instead of
        // returning null.
        assertEquals(temperature, CPUCoolerFragment.check(activity).temperature);
        assertEquals(1, CPUCoolerFragment.check(activity).appsCount);
    }

    @Test
    public void aCooledTemperatureUnder25FallsBackToTheCurrentOneOr37() throws Exception {
        Home.installApp("com.example.hot", 3000);
        ActivityMain activity = Home.start().get();
        // Worked cases: 35 gives ceil(24.5) = 25, which is kept. 34 gives 24, under 25, so 34 is
        // stored. 25 gives 18, and because 25 is not above 25 the stored value is 37.
        for (int temperature : new int[]{35, 34, 25}) {
            Home.setBatteryTemperature(temperature);
            // Clearing both stored keys stops one pass's cooling time and temperature from leaking
            // into the next.
            cooling().edit().clear().commit();
            cool(activity);
            // 30 % lower; under 25 the temperature stays as it is, or becomes 37 at 25 and below
            int cooled = (int) Math.ceil(temperature * 0.7);
            assertEquals(cooled >= 25 ? cooled : temperature > 25 ? temperature : 37, cooling().getInt("lastCooledCPUTemperature", 0));
        }
    }
}
