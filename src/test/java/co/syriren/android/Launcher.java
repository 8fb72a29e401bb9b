/*
 * The single test starts a stubs server and points the app at it. It then starts whatever activity
 * the manifest marks as the launcher, through a full create, start and resume. Finally it prints
 * the visible texts of that window depth first, under a "== Name" heading.
 */
package co.syriren.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.syriren.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import static co.syriren.android.Fixtures.app;
import static co.syriren.android.Fixtures.pointAt;

/**
 * The app's start, run by the README's start command and not by the plain test run: Robolectric
 * hosts the app, pointed at the stubs server (on stubs/data.json, a free loopback port), the
 * launcher intent is resolved from the manifest as Android does, and the texts that the started
 * screen shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        pointAt(StubServer.start(0, Paths.get("stubs/data.json")));
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher component is not an
        // Activity.
        Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, intent).setup().get();
        System.out.println("== " + start.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree, even children marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed as well; views with empty text
        // print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
