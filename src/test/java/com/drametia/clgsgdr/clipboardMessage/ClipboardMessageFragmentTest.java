/*
 * Drives the clipboard history screen that opens from its notification action, reading rows by
 * laying the RecyclerView out by hand. The first test selects, edits, empties and deletes a row
 * and then clears all. At each step it checks that the database and the screen agree, and what the
 * system clipboard holds. With the info notification service reported as running, a delete must
 * start that service with REFRESH. The second test rebuilds the history's view by opening settings
 * over it and going back, then checks that the new view still lists and deletes items.
 */
package com.drametia.clgsgdr.clipboardMessage;

import static com.drametia.clgsgdr.infoNotification.InfoNotificationServiceTest.db;
import static com.drametia.clgsgdr.infoNotification.InfoNotificationServiceTest.messages;
import static com.drametia.clgsgdr.infoNotification.InfoNotificationServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.data.dao.ClipboardItemDao;
import com.drametia.clgsgdr.domain.ClipboardItemEntity;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.infoNotification.InfoNotificationService;
import com.drametia.clgsgdr.infoNotification.ServiceAction;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.main.userMenu.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipboardMessageFragmentTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
    private final ClipboardItemDao dao = Application.getDatabase().clipboardItemDao();

    /**
     * A depth-first search through the fragments of fm and their child managers that returns the
     * first instance of type, or null. Only fragments that are added are searched further, since a
     * child manager is reached through an attached fragment.
     */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    private static List<String> shown(RecyclerView list) {
        // A layout at 1080×1920 makes the RecyclerView bind rows for its current data; without it
        // getChildCount reflects an older layout. Only rows that fit on that screen are read,
        // which is enough for these short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tvClipboardMsg)).getText().toString());
        return texts;
    }

    private static View row(RecyclerView list, String message) {
        // The message must be on screen. Otherwise indexOf gives -1 and getChildAt returns no row.
        return list.getChildAt(shown(list).indexOf(message));
    }

    private String clip() {
        ClipData clip = clipboard.getPrimaryClip();
        // Null when the clipboard holds nothing, otherwise the text of the first item.
        return clip == null ? null : clip.getItemAt(0).getText().toString();
    }

    private void waitForHistory(RecyclerView list, String... expected) throws Exception {
        List<String> history = Arrays.asList(expected);
        // Polls until both the table and the list show exactly the expected messages in order, so
        // the asynchronous write and the list refresh have both landed.
        waitFor("history " + history, () -> messages(dao).equals(history) && shown(list).equals(history));
    }

    @Test
    public void clipboardNotificationOpensHistoryToCopyEditAndDeleteItems() throws Exception {
        long now = System.currentTimeMillis();
        db(() -> {
            dao.deleteAllClipboardItem();
            // Inserted out of time order, so "newest, middle, oldest" on screen comes from sorting
            // by creation time.
            dao.addCustomClipboardItem(new ClipboardItemEntity("middle", new Date(now - 1000)),
                    new ClipboardItemEntity("newest", new Date(now)), new ClipboardItemEntity("oldest", new Date(now - 2000)));
            return null;
        });
        // the info notification service runs, so changes refresh its badge
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, InfoNotificationService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        Intent tap = new Intent(app, ActivityMain.class).setAction(ClipboardMessageFragment.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, tap).setup().get();
        // Runs the fragment transactions started by the notification action, so the history
        // fragment exists before find looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        View root = find(main.getSupportFragmentManager(), ClipboardMessageFragment.class).getView();
        RecyclerView list = root.findViewById(R.id.clipboardMessageList);
        EditText selected = root.findViewById(R.id.tvClipboardText);
        Button edit = root.findViewById(R.id.tvEditCurrentClipboard);

        // newest first, the newest selected and put on the clipboard under our own label
        waitForHistory(list, "newest", "middle", "oldest");
        assertEquals("newest", selected.getText().toString());
        assertEquals("newest", clip());
        assertEquals(Application.packageName, clipboard.getPrimaryClip().getDescription().getLabel().toString());

        // Tapping a row's content selects it and copies it to the clipboard straight away.
        row(list, "middle").findViewById(R.id.llClickableContent).performClick();
        assertEquals("middle", selected.getText().toString());
        assertEquals("middle", clip());

        // edit then save: the item takes the new text and becomes the newest
        edit.performClick();
        assertTrue(selected.isEnabled());
        // While the text field is enabled the button reads Save. A second click saves and disables
        // the field again.
        assertEquals("Save", edit.getText().toString());
        selected.setText("middle edited");
        edit.performClick();
        assertFalse(selected.isEnabled());
        assertEquals("middle edited", clip());
        waitForHistory(list, "middle edited", "newest", "oldest");

        // saving an emptied text deletes the item
        edit.performClick();
        // Whitespace only counts as empty: saving it deletes the item and leaves nothing on the
        // clipboard.
        selected.setText("  ");
        edit.performClick();
        waitForHistory(list, "newest", "oldest");
        assertEquals(null, clip());

        // Clearing the recorded service starts first makes the next one peeked the start caused by
        // this delete.
        shadowOf(app).clearStartedServices();
        row(list, "oldest").findViewById(R.id.ivMoreButton).performClick();
        waitForHistory(list, "newest");
        waitFor("badge refresh", () -> {
            Intent started = shadowOf(app).peekNextStartedService();
            return started != null && ServiceAction.REFRESH.name().equals(started.getAction());
        });

        // Clean all empties the table. The empty view then shows, the clean button hides and the
        // selected text is cleared.
        root.findViewById(R.id.cleanButton).performClick();
        waitForHistory(list);
        assertEquals(View.VISIBLE, root.findViewById(R.id.clipboardEmptyView).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.cleanButton).getVisibility());
        assertEquals("", selected.getText().toString());
    }

    @Test
    public void historyWorksAgainWhenItsViewIsMadeAnew() throws Exception {
        long now = System.currentTimeMillis();
        db(() -> {
            dao.deleteAllClipboardItem();
            dao.addCustomClipboardItem(new ClipboardItemEntity("kept", new Date(now - 1000)), new ClipboardItemEntity("deleted", new Date(now)));
            return null;
        });
        Intent tap = new Intent(app, ActivityMain.class).setAction(ClipboardMessageFragment.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardMessageFragment history = find(main.getSupportFragmentManager(), ClipboardMessageFragment.class);

        // settings opened over the history, then back: the fragment stays attached while its view goes and comes back
        FragmentWrapper.openFragment(history.getParentFragmentManager(), new SettingsFragment());
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // getView() now returns the rebuilt view, so the list is looked up again here instead of
        // being kept from before.
        RecyclerView list = history.getView().findViewById(R.id.clipboardMessageList);
        waitForHistory(list, "deleted", "kept");
        row(list, "deleted").findViewById(R.id.ivMoreButton).performClick();
        waitForHistory(list, "kept");
    }
}
