/*
 * Plays through the app's launch under Robolectric as a device would. SplashScreen is started with
 * the launcher intent. The run waits until SplashScreen asks to start another activity and uses
 * that intent to build ActivityMain. The main window is laid out at 720×1280 pixels. The selected
 * bottom tab and the visible header card's message and button are then printed, and the drawn
 * screen is saved as a PNG.
 */
package com.drametia.clgsgdr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.main.SplashScreen;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: not a test (the test command leaves it out). Does the host's part: launches SplashScreen with
 * the launcher intent, hands its next activity on as Android would, then prints what the main screen shows and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        Intent next = null;
        // Robolectric records the next activity but does not start it. The loop runs pending
        // main-looper work and polls for the request, sleeping 20 ms between tries. There is no
        // time limit, so a splash that never moves on hangs the run.
        while (next == null) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        System.out.println("SplashScreen started " + next.getComponent().getShortClassName());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        // 720×1280 px is the configured 360×640 dp at xhdpi (2×). The decor view is measured and
        // laid out by hand so that child positions are real.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        MenuItem tab = navigation.getMenu().findItem(navigation.getSelectedItemId());
        System.out.println("Selected tab: " + tab.getTitle());
        ViewPager header = main.findViewById(R.id.vpHeader);
        for (int i = 0; i < header.getChildCount(); i++) {
            View card = header.getChildAt(i);
            // Only the header card whose left edge equals the pager's scroll offset is on screen.
            // The other children are neighbouring pages and are skipped.
            if (card.getLeft() != header.getScrollX())
                continue;
            System.out.println("Header card: " + ((TextView) card.findViewById(R.id.message)).getText());
            TextView button = card.findViewById(R.id.btnBoostText);
            System.out.println("Header button: " + (button == null ? "(none: all cleaned)" : button.getText()));
        }

        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // FileOutputStream fails if target/ does not exist. PNG compression ignores the quality
        // value of 100.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
