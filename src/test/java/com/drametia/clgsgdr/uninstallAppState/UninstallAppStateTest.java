/*
 * Fakes the system's package-fully-removed broadcast by resolving the receiver the manifest
 * declares for it and calling its onReceive directly, then drives the activity it starts. That
 * activity shows an offer dialog naming the app and then a progress dialog. The progress dialog's
 * flipper turns from the deleting message to the completion message when its animation ends, and
 * closing or cancelling finishes the activity. When the app's own flag says it removed the package
 * itself, nothing is started and the flag is reset.
 */
package com.drametia.clgsgdr.uninstallAppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.utils.OptimizerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UninstallAppStateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The system's broadcast for a removed package, delivered to the receivers the manifest declares for it
     *  (Robolectric's own delivery leaves out their data scheme); returns the activity the app starts, or null. */
    private Intent removePackage(String packageName) throws ReflectiveOperationException {
        // The package name travels as the data of a package: URI.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.fromParts("package", packageName, null));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(removed, 0);
        // Exactly one receiver must match; it is built by reflection through its no-argument
        // constructor.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, removed);
        // Null when the receiver started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Dialog dialog(UninstallAppStateActivity activity, String tag) {
        // Dialog fragments are added through transactions, so pending ones are run first for
        // findFragmentByTag to see them.
        activity.getSupportFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void removedPackageOffersCleanupThenShowsProgressThenDone() throws Exception {
        Intent started = removePackage("com.example.gamebox");
        assertEquals(UninstallAppStateActivity.class.getName(), started.getComponent().getClassName());
        UninstallAppStateActivity activity = Robolectric.buildActivity(UninstallAppStateActivity.class, started).setup().get();

        Dialog offer = dialog(activity, "UninstallAppMainDialogFragment");
        // The message names the app by a name derived from the package, so com.example.gamebox
        // shows as Gamebox.
        assertTrue(((TextView) offer.findViewById(R.id.tvMessage)).getText().toString().contains("Gamebox"));
        offer.findViewById(R.id.btnOk).performClick();

        Dialog progress = dialog(activity, "UninstallAppProgressDialogFragment");
        ViewFlipper flipper = progress.findViewById(R.id.viewFlipper);
        TextView message = progress.findViewById(R.id.progressDlgMessage);
        // Child 0 is the in-progress view.
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(activity.getString(R.string.progress_dialog_delete_message), message.getText().toString());

        // The animation plays to its end
        for (long end = System.currentTimeMillis() + 20000; flipper.getDisplayedChild() == 0; Thread.sleep(10)) {
            assertTrue("animation ended", System.currentTimeMillis() < end);
            // Each round moves the looper clock 100 ms ahead, for at most 20 seconds of real time,
            // until the flipper leaves child 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(activity.getString(R.string.progress_dialog_complete_message), message.getText().toString());

        progress.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removalByAppManagerOffersNothingAndCancelFinishes() throws Exception {
        // Set the flag that marks the next removal as done by the app itself.
        OptimizerUtils.setWeRemoveApp(app, true);
        assertNull(removePackage("com.example.removed.by.us"));
        // The receiver uses up the flag, so the next removal is handled normally again.
        assertFalse(OptimizerUtils.isWeRemoveApp(app));

        Intent started = removePackage("com.example.other");
        // The started intent carries the removed package's name as an extra.
        assertEquals("com.example.other", started.getStringExtra(UninstallAppStateActivity.EXTRA_UNINSTALL_PACKAGE_NAME));
        UninstallAppStateActivity activity = Robolectric.buildActivity(UninstallAppStateActivity.class, started).setup().get();
        dialog(activity, "UninstallAppMainDialogFragment").findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
