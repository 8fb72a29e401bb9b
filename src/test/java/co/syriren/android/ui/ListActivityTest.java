/*
 * Checks ListActivity's update notice, which depends on the store version the stubs server
 * reports. A newer version than the app's brings an alert dialog with the launcher icon, and the
 * same version brings none.
 */
package co.syriren.android.ui;

import android.app.AlertDialog;

import co.syriren.android.R;
import co.syriren.stubs.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static co.syriren.android.Fixtures.agent;
import static co.syriren.android.Fixtures.await;
import static co.syriren.android.Fixtures.idle;
import static co.syriren.android.Fixtures.serve;
import static co.syriren.android.Fixtures.storeUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    private StubServer stubs;

    @After
    public void tearDown() {
        stubs.stop();
    }

    /**
     * The listings screen needs a stored user, here one with a single listing.
     */
    private void start(String storeVersion) throws Exception {
        stubs = serve(storeVersion, agent(1001, 1));
        storeUser(1001);
        Robolectric.buildActivity(ListActivity.class).setup();
    }

    @Test
    public void newerStoreVersionShowsTheNoticeWithItsIcon() throws Exception {
        start("1.0.2");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(R.mipmap.ic_launcher, shadowOf(notice).getIconId());
    }

    @Test
    public void sameStoreVersionShowsNone() throws Exception {
        start("1.0.1");
        // The stubs log the store request with the version they answered. The test then waits a
        // further 300 ms and runs the looper, so a notice posted late would still be caught.
        await(() -> stubs.requests.contains("GET /store: newest 1.0.1"));
        Thread.sleep(300);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
