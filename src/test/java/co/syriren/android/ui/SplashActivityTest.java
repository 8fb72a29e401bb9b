/*
 * Starts SplashActivity with a launcher intent, as the home screen does, and checks its routing.
 * With no stored user it waits for "get started" and opens sign-in while staying open. With a
 * stored user id, or only a stored CEA number, it goes straight to the listings. reset before each
 * test gives every test fresh singletons.
 */
package co.syriren.android.ui;

import android.content.Intent;
import android.preference.PreferenceManager;

import co.syriren.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static co.syriren.android.Fixtures.app;
import static co.syriren.android.Fixtures.idle;
import static co.syriren.android.Fixtures.reset;
import static co.syriren.android.Fixtures.storeUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void getStartedOpensSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Nothing starts on its own before the button is pressed.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.get_started).performClick();
        // idle runs any work the click posted before the check.
        idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Sign-in opens on top of the splash, so the back key returns to it.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void storedUserGoesStraightToListings() {
        storeUser(1001);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedCeaNumberAloneAlsoGoesToListings() {
        // Written straight to the default preferences under the key the app reads, bypassing
        // SharePref.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("agent_cea_salesperson_no", "R000001A").commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        assertEquals(ListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
