package co.syriren.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import co.syriren.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static co.syriren.android.Fixtures.app;
import static co.syriren.android.Fixtures.idle;
import static co.syriren.android.Fixtures.reset;
import static co.syriren.android.Fixtures.storeUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    private final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("syriren://open"));

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private DeepLinkActivity open() {
        return Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
    }

    @Test
    public void opensSignInWithoutUserAndListingsWithOne() {
        DeepLinkActivity activity = open();
        assertEquals("Opening Syriren...", ((TextView) activity.findViewById(R.id.tvLoadingText)).getText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The activity finishes after starting the next screen, so the back key does not return to
        // it.
        assertTrue(activity.isFinishing());

        // A second activity built in the same test reads the user stored after the first one
        // finished.
        storeUser(1001);
        assertEquals(ListActivity.class.getName(), shadowOf(open()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failureShowsErrorDialogWhoseOkFinishes() {
        // A CEA number stored as a number can't be read as text: routing fails.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("agent_cea_salesperson_no", 7).commit();

        DeepLinkActivity activity = open();
        // Nothing is started when routing fails.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // This is the support-library AlertDialog, which is not an android.app.AlertDialog, so the
        // test looks it up through ShadowDialog.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click is delivered through a message on the main looper, so idle runs it
        // before the check.
        idle();
        assertTrue(activity.isFinishing());
    }
}
