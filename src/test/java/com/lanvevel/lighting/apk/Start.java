/*
 * Runs the app under Robolectric from the guide screen to the main screen, prints what each screen
 * holds and writes a PNG of each. main runs the single test through JUnitCore and exits with
 * status 0 on success, 1 otherwise. The launch test builds the main screen from the very intent
 * the guide's title tap started. It then advertises two lamps and prints the lamp rows. NATIVE
 * graphics mode makes drawing produce real pixels for the snapshots.
 */
package com.lanvevel.lighting.apk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, under Robolectric as the Android host: the guide, then the
 * main screen. Prints what each screen shows and saves a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * JUnitCore.runClasses prints nothing by itself, so the failure traces are printed here before
     * the exit code reports the outcome.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        AppHost.boot(true, true, true);
        FAboutActivity guide = Robolectric.buildActivity(FAboutActivity.class).setup().get();
        System.out.println("== Guide (FAboutActivity)");
        System.out.println("title: " + guide.titleView.getText());
        System.out.println("page: " + shadowOf(guide.webView).getLastLoadedUrl());
        // Scrolling well beyond the page end is what should set alreadyRead, and the title tap
        // that follows depends on it.
        guide.webView.scrollTo(0, 5000);
        System.out.println("scrolled to the end, the title leads on: " + guide.alreadyRead);
        save(guide, "guide.png");
        guide.titleView.performClick();
        // The intent the tap starts is kept and used to build the main screen, so that screen sees
        // the same extras.
        Intent next = shadowOf(guide).getNextStartedActivity();
        System.out.println("title tapped, opens: " + next.getComponent().getShortClassName());

        FMainActivity main = Robolectric.buildActivity(FMainActivity.class, next).setup().get();
        // 2100 ms passes the two-second delay before scanning begins.
        AppHost.idle(2100);
        System.out.println("== Main screen (FMainActivity)");
        System.out.println("service bound: " + (main.meshService != null));
        System.out.println("pages: " + main.pager.getAdapter().getCount() + ", showing page " + main.pager.getCurrentItem() + " (control)");
        System.out.println("icons: control " + describe(main.controlIcon) + ", lamps " + describe(main.lampsIcon));
        System.out.println("LE scan running: " + main.scanning);
        ListView lamps = (ListView) main.findViewById(R.id.listView);
        System.out.println("control page rows: " + ((ListView) main.findViewById(R.id.lv_home)).getCount());
        main.lampsIcon.performClick();
        // 600 ms covers the pause of the rescan started by the lamps tap, so the advertisements
        // arrive while scanning.
        AppHost.idle(600);
        // Lamp B is advertised before Lamp A, so the printed rows show how the list orders them.
        AppHost.advertise(AppHost.lamp("00:95:69:00:00:02", "Lamp B"), AppHost.LAMP_RECORD);
        AppHost.advertise(AppHost.lamp("00:95:69:00:00:01", "Lamp A"), AppHost.LAMP_RECORD);
        System.out.println("lamps icon tapped, showing page " + main.pager.getCurrentItem() + " (lamps), icons: control "
                + describe(main.controlIcon) + ", lamps " + describe(main.lampsIcon));
        save(main, "main.png");
        // Only rows the ListView has laid out are children, so the loop prints just those.
        for (int i = 0; i < lamps.getChildCount(); i++) {
            View row = lamps.getChildAt(i);
            System.out.println("lamps row " + i + ": " + ((TextView) row.findViewById(R.id.led_name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.led_pwm)).getText());
        }
    }

    /**
     * Maps the icon's drawable back to its resource entry name, such as control or lamps_off.
     */
    private static String describe(android.widget.ImageView icon) {
        int id = shadowOf(icon.getDrawable()).getCreatedFromResId();
        return icon.getResources().getResourceEntryName(id);
    }

    /**
     * Measures and lays out the decor view at a fixed 480 by 800 pixels before drawing, so the
     * bitmap has content at that size. The target directory must already exist, or
     * FileOutputStream throws.
     */
    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getPath());
    }
}
