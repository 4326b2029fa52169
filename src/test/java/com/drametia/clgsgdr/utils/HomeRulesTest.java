/*
 * Checks three home-screen rules from OptimizerUtils and Utils on a Robolectric application. The
 * first is when each cleaning tool's banner is due, judged from a last-clean time in shared
 * preferences that the test can backdate. The second is which unit a byte count is shown in, and
 * the third is how dp and pixels convert through the screen density.
 */
package com.drametia.clgsgdr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void aToolGetsItsBannerOnceItsTimeoutHasPassedSinceItsLastClean() {
        Context context = RuntimeEnvironment.getApplication();
        long minute = 60 * 1000, hour = 60 * minute;
        // Each row holds a clean type, the time after its last clean when the banner is due again,
        // and the banner check under test; the notification cleaner alone waits only ten minutes.
        Object[][] banners = {
                {OptimizerUtils.CleanType.JUNK_CLEANER, hour, (Predicate<Context>) OptimizerUtils::ifNeedJunkBanner},
                {OptimizerUtils.CleanType.SPEED_BOOSTER, hour, (Predicate<Context>) OptimizerUtils::ifNeedSpeedBoosterBanner},
                {OptimizerUtils.CleanType.BATTERY_SAVER, hour, (Predicate<Context>) OptimizerUtils::ifNeedBatterSaverBanner},
                {OptimizerUtils.CleanType.LARGE_FILES, 72 * hour, (Predicate<Context>) OptimizerUtils::ifNeedLargeFilesBanner},
                {OptimizerUtils.CleanType.DUPLICATED_PHOTOS, 72 * hour, (Predicate<Context>) OptimizerUtils::ifNeedDuplicatedPhotosBanner},
                // without notification access
                {OptimizerUtils.CleanType.NOTIFICATIONS_CLEANER, 10 * minute, (Predicate<Context>) OptimizerUtils::ifNeedNotificationCleanerBanner}};
        for (Object[] banner : banners) {
            @SuppressWarnings("unchecked") Predicate<Context> needed = (Predicate<Context>) banner[2];
            String type = banner[0].toString();
            long timeout = (long) banner[1];
            // A tool with no recorded clean needs its banner on a fresh application.
            assertTrue(type, needed.test(context));
            OptimizerUtils.setLastCleanCheck(context, (OptimizerUtils.CleanType) banner[0]);
            assertFalse(type, needed.test(context));
            // Backdated to one minute short of the timeout, for example 59 minutes ago for a
            // one-hour tool, the banner stays hidden.
            lastClean(context, type, System.currentTimeMillis() - timeout + minute);
            assertFalse(type, needed.test(context));
            // One second past the timeout the banner is due again, so the boundary lies within
            // that last minute.
            lastClean(context, type, System.currentTimeMillis() - timeout - 1000);
            assertTrue(type, needed.test(context));
        }
    }

    /**
     * Writes the time under the clean type's toString, in the preferences file the banner checks
     * read; commit saves at once, before the next check.
     */
    private static void lastClean(Context context, String type, long time) {
        context.getSharedPreferences("sp_clean_check", Context.MODE_PRIVATE).edit().putLong(type, time).commit();
    }

    @Test
    public void bytesAreShownInTheLargestUnitUnder1024() {
        long kb = 1024, mb = kb * kb;
        // One value per unit: 1000 stays in bytes because it is under 1024, 3584 is 3.5 Kb, the
        // third is 700.25 Mb and the last is 5 Gb.
        long[] bytes = {1000, 3 * kb + 512, 700 * mb + 256 * kb, 5 * mb * kb};
        String[] units = {"B", "Kb", "Mb", "Gb"};
        for (int i = 0; i < bytes.length; i++) {
            HumanReadableSize size = Utils.convertHumanReadableBytes(bytes[i]);
            assertEquals(units[i], size.measure);
            // The shown number is bytes divided by 1024 to the power of the unit's index, for
            // example 3584 / 1024 = 3.5.
            assertEquals(bytes[i] / Math.pow(1024, i), size.size, 1e-9);
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpAndPixelsConvertByTheScreenDensity() {
        Context context = RuntimeEnvironment.getApplication();
        // xxhdpi is 480 dpi, and 480 / 160 gives density 3, so 10 dp is 30 px and 30 px is 10 dp.
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        assertEquals(3f, density, 0);
        assertEquals(10 * density, Utils.convertDpToPixel(10, context), 1e-6);
        assertEquals(30 / density, Utils.convertPixelsToDp(30, context), 1e-6);
    }
}
