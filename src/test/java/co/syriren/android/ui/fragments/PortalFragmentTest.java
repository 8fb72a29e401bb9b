/*
 * Drives PortalActivity's submit button under Robolectric against a StubServer, with a user stored
 * beforehand by storeUser(1001). open() starts the activity with a list of at most one Listing in
 * its intent. The tests then check toasts, the error view inside the screen, whether the activity
 * finishes, and what StubServer recorded. tearDown resets RxJava hooks and stops whichever server
 * the test left in stubs.
 */
package co.syriren.android.ui.fragments;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import co.syriren.android.R;
import co.syriren.android.model.Listing;
import co.syriren.android.ui.PortalActivity;
import co.syriren.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import rx.plugins.RxJavaHooks;

import static co.syriren.android.Fixtures.agent;
import static co.syriren.android.Fixtures.await;
import static co.syriren.android.Fixtures.idle;
import static co.syriren.android.Fixtures.pacedAtOnce;
import static co.syriren.android.Fixtures.restart;
import static co.syriren.android.Fixtures.serve;
import static co.syriren.android.Fixtures.storeUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PortalFragmentTest {

    private StubServer stubs;
    private ActivityController<PortalActivity> controller;

    @Before
    public void setUp() throws Exception {
        stubs = serve("1.0.1", agent(1001, 1));
        storeUser(1001);
    }

    @After
    public void tearDown() {
        // RxJavaHooks.reset() puts RxJava's hooks back to their defaults, so any hook a test
        // installs does not reach later tests.
        RxJavaHooks.reset();
        stubs.stop();
    }

    /**
     * A listingId of 0 gives an empty list, the no-listing case; any other id gives one Listing
     * that carries it. Each call replaces controller, so the activity opened last is the one a
     * test later destroys.
     */
    private PortalActivity open(int listingId) {
        ArrayList<Listing> listings = new ArrayList<>();
        if (listingId != 0) {
            listings.add(new Listing());
            listings.get(0).setListingId(listingId);
        }
        controller = Robolectric.buildActivity(PortalActivity.class, new Intent().putExtra("listing", listings)).setup();
        return controller.get();
    }

    @Test
    public void noListingOrPortalOffShowsItsToastAndSendsNothing() throws Exception {
        open(0).findViewById(R.id.submit).performClick();
        idle();
        assertEquals("There is no listing to crosspost!", ShadowToast.getTextOfLatestToast());

        // Second case in the same test: a listing is present, but the portal_99 switch is turned
        // off before submit.
        PortalActivity portal = open(1001001);
        ((SwitchCompat) portal.findViewById(R.id.portal_99)).setChecked(false);
        portal.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("Please choose the portal!", ShadowToast.getTextOfLatestToast());
        // The pause lets any request started by either click arrive before StubServer's list is
        // checked.
        Thread.sleep(200);
        assertTrue(stubs.requests.isEmpty());
        assertFalse(portal.isFinishing());
    }

    @Test
    public void errorViewShowsAndItsRetrySendsAgain() throws Exception {
        // Stopping the server before the click makes the first send fail to connect, and that
        // failure must show the network-error title in the error view.
        stubs.stop();
        PortalActivity portal = open(1001001);
        View error = portal.findViewById(R.id.fragment_images_error_view);
        portal.findViewById(R.id.submit).performClick();
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(portal.getString(R.string.error_network),
                ((TextView) error.findViewById(tr.xip.errorview.R.id.error_title)).getText().toString());

        // restart's result is stored back into stubs, so the assertions below and tearDown use the
        // server that is now running.
        stubs = restart(stubs);
        error.findViewById(tr.xip.errorview.R.id.error_retry).performClick();
        await(portal::isFinishing);
        // In StubServer, all holds the listings array of each user's latest data/all post, and
        // individual holds one entry per data/individual post. A size of 1 in each therefore means
        // one listing was sent in bulk and one was sent alone.
        assertEquals(1, stubs.all.get("1001").size());
        assertEquals(1, stubs.individual.get("1001").size());
    }

    @Test
    public void detailThatKeepsFailingShowsTheErrorAndTheScreenStays() throws Exception {
        pacedAtOnce();
        // StubServer answers a listing id that is not in its data with 404. The error title must
        // then be the server error, and the screen must stay open.
        PortalActivity portal = open(1001999);
        View error = portal.findViewById(R.id.fragment_images_error_view);
        portal.findViewById(R.id.submit).performClick();
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(portal.getString(R.string.error_server),
                ((TextView) error.findViewById(tr.xip.errorview.R.id.error_title)).getText().toString());
        assertFalse(portal.isFinishing());
    }

    @Test
    public void leavingWhileSendingClosesTheDialogAndDropsTheAnswers() throws Exception {
        open(1001001).findViewById(R.id.submit).performClick();
        // Destroying the activity right after the click must dismiss the dialog the click showed.
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After two rounds of waiting and idling, no logged request may be for a listing's detail.
        // Each log line is the method, the path and the outcome, so contains matches on the path.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(300);
            idle();
        }
        assertTrue(stubs.requests.stream().noneMatch(r -> r.contains("/listing/view/")));
    }
}
