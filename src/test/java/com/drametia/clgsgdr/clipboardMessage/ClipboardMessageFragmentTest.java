package com.drametia.clgsgdr.clipboardMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.data.dao.ClipboardItemDao;
import com.drametia.clgsgdr.domain.ClipboardItemEntity;
import com.drametia.clgsgdr.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClipboardMessageFragmentTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T> T db(Callable<T> call) {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ClipboardMessageFragment find(androidx.fragment.app.FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ClipboardMessageFragment) return (ClipboardMessageFragment) f;
            if (f.isAdded()) {
                ClipboardMessageFragment c = find(f.getChildFragmentManager());
                if (c != null) return c;
            }
        }
        return null;
    }

    @Test
    public void explore() throws Exception {
        ClipboardItemDao dao = Application.getDatabase().clipboardItemDao();
        long now = System.currentTimeMillis();
        db(() -> { dao.addCustomClipboardItem(new ClipboardItemEntity("middle", new Date(now - 1000)),
                new ClipboardItemEntity("newest", new Date(now)), new ClipboardItemEntity("oldest", new Date(now - 2000))); return null; });

        Intent intent = new Intent(app, ActivityMain.class).setAction(ClipboardMessageFragment.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardMessageFragment fragment = find(main.getSupportFragmentManager());
        System.out.println("FRAG " + fragment);
        View root = fragment.getView();
        RecyclerView list = root.findViewById(R.id.clipboardMessageList);
        waitFor("list", () -> list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("ITEM " + ((TextView) list.getChildAt(i).findViewById(R.id.tvClipboardMsg)).getText());
        EditText text = root.findViewById(R.id.tvClipboardText);
        ClipboardManager cm = app.getSystemService(ClipboardManager.class);
        System.out.println("SEL " + text.getText() + " CLIP " + cm.getPrimaryClip().getItemAt(0).getText());
        list.getChildAt(1).findViewById(R.id.llClickableContent).performClick();
        System.out.println("SEL " + text.getText() + " CLIP " + cm.getPrimaryClip().getItemAt(0).getText());
        root.findViewById(R.id.tvEditCurrentClipboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("EN " + text.isEnabled());
        text.setText("edited");
        root.findViewById(R.id.tvEditCurrentClipboard).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("CNT " + db(dao::getCountMessage) + " last " + db(dao::getLastMessage));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("ITEM " + ((TextView) list.getChildAt(i).findViewById(R.id.tvClipboardMsg)).getText());
        list.getChildAt(2).findViewById(R.id.ivMoreButton).performClick();
        waitFor("deleted", () -> db(dao::getCountMessage) == 2);
        root.findViewById(R.id.cleanButton).performClick();
        waitFor("cleaned", () -> db(dao::getCountMessage) == 0);
        waitFor("empty", () -> list.getAdapter().getItemCount() == 0);
        System.out.println("EMPTY " + root.findViewById(R.id.clipboardEmptyView).getVisibility());
    }
}
