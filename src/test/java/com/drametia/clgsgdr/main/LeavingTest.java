/*
 * Checks how the back key behaves in a tool and on the home tab. Leaving the speed booster after a
 * scan but before cleaning shows a modal. Cancel leaves the tool without cleaning anything, and ok
 * cleans, which records the package. On the home tab, back shows the not-fully-optimised modal
 * while cards remain. When every type is already checked, the first back only shows a toast and a
 * second back finishes the activity.
 */
package com.drametia.clgsgdr.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.speedBooster.SpeedBoosterFragment;
import com.drametia.clgsgdr.utils.OptimizerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeavingTest {

    @Test
    public void leavingAToolBeforeCleaningAsksFirstAndLeavingTheAppAsksWhileCardsRemain() throws Exception {
        Home.installApp("com.example.one", 3000);
        ActivityMain activity = Home.start().get();
        // The speed booster's preference file of cleaned packages. It is empty until a clean
        // completes.
        SharedPreferences cleared = activity.getSharedPreferences(SpeedBoosterFragment.CLEANED_PACKAGES, Context.MODE_PRIVATE);

        Home.click(activity, R.id.boosterButton);
        Home.scanned(activity, R.id.loadingView);
        // The system back key after the scan raises the oops modal.
        activity.onBackPressed();
        Home.idle(100);
        assertEquals(activity.getString(R.string.oopsSpeedBoosterMsg), Home.text(activity, R.id.tvMessage));
        activity.onBackPressed(); // the modal stays
        // Cancel closes both the modal and the tool, and the empty preference file shows that
        // nothing was cleaned.
        Home.click(activity, R.id.btnCancel);
        assertNull(activity.findViewById(R.id.tvMessage));
        assertNull(activity.findViewById(R.id.speedBoosterTitleLabel));
        assertTrue(cleared.getAll().isEmpty());

        Home.click(activity, R.id.boosterButton);
        Home.scanned(activity, R.id.loadingView);
        // The tool's own back button raises the same modal, and ok then runs the clean.
        Home.click(activity, R.id.backButton);
        assertNotNull(activity.findViewById(R.id.tvMessage));
        Home.click(activity, R.id.btnOk);
        Home.completed(activity, R.id.completionIcon);
        // The cleaned package is recorded under its package name.
        assertTrue(cleared.contains("com.example.one"));
        activity.onBackPressed();
        Home.idle(100);

        // home tab with cards left: the not-fully-optimised modal; ok stays, cancel closes
        activity.onBackPressed();
        Home.idle(100);
        assertEquals(activity.getString(R.string.oopsAppNotFullyOptimizedMsg), Home.text(activity, R.id.tvMessage));
        // Ok on this modal keeps the app open.
        Home.click(activity, R.id.btnOk);
        assertNull(activity.findViewById(R.id.tvMessage));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Home.idle(100);
        // Cancel on the same modal finishes the activity.
        Home.click(activity, R.id.btnCancel);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheFullyOptimisedAppTakesASecondBack() throws Exception {
        // Every CleanType is marked as checked before start, so no cards remain and no modal is
        // shown.
        for (OptimizerUtils.CleanType type : OptimizerUtils.CleanType.values())
            OptimizerUtils.setLastCleanCheck(Home.app(), type);
        ActivityMain activity = Home.start().get();

        activity.onBackPressed();
        // The first back only shows the exitRequest toast, and the second back finishes the
        // activity.
        assertEquals(activity.getString(R.string.exitRequest), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
