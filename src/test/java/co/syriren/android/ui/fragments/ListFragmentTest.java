/*
 * Runs ListActivity's listing fragment against the stubs server. It covers paged loading with
 * retries, pull to refresh, the header count, the error view and its retry, selecting listings,
 * crossposting through PortalActivity, and logging out. open stores a user and builds the
 * activity, and loaded also waits until the list is shown. row lays the list out so a position's
 * bound view can be read. Adapter position 0 is a header, so listing i sits at position i and the
 * item count is the number of listings plus one.
 */
package co.syriren.android.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import co.syriren.android.R;
import co.syriren.android.model.Listing;
import co.syriren.android.ui.ListActivity;
import co.syriren.android.ui.PortalActivity;
import co.syriren.android.ui.SplashActivity;
import co.syriren.android.utils.SharePref;
import co.syriren.stubs.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static co.syriren.android.Fixtures.agent;
import static co.syriren.android.Fixtures.app;
import static co.syriren.android.Fixtures.await;
import static co.syriren.android.Fixtures.idle;
import static co.syriren.android.Fixtures.restart;
import static co.syriren.android.Fixtures.serve;
import static co.syriren.android.Fixtures.storeUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    private StubServer stubs;
    private ListActivity activity;
    private RecyclerView recycler;

    @After
    public void tearDown() {
        stubs.stop();
    }

    private void open(int userId) {
        storeUser(userId);
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        // A fresh activity is built on every call, so a test may open more than once.
        recycler = (RecyclerView) activity.findViewById(R.id.fragment_last_images_recycler);
    }

    private void loaded(int userId) throws Exception {
        open(userId);
        await(() -> recycler.getVisibility() == View.VISIBLE);
    }

    private View row(int position) {
        // Measuring and laying out the list at a fixed 1080 by 4000 px makes it bind rows for the
        // current data before a holder is looked up.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void loadsEveryPageAndReloadsOnPull() throws Exception {
        stubs = serve("1.0.1", agent(1001, 103));
        // The third page's request fails once and is retried, so the list still fills.
        stubs.failing.put("smm=3&", 1);
        loaded(1001);

        // 103 listings plus the header; rows 1 to 4 show the four bedroom values -1, 0, 1 and 2 in
        // turn.
        assertEquals(104, recycler.getAdapter().getItemCount());
        assertEquals("103 listings", text(row(0), R.id.header));
        assertEquals("SALE - Name 1", text(row(1), R.id.title));
        assertEquals("CONDO: 1001, Room", text(row(1), R.id.sub_title));
        assertEquals("CONDO: 1002, Studio", text(row(2), R.id.sub_title));
        assertEquals("CONDO: 1003, 1 Bedroom", text(row(3), R.id.sub_title));
        assertEquals("CONDO: 1004, 2 Bedrooms", text(row(4), R.id.sub_title));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        // Setting the spinner on first means the wait below ends only once the reload clears it.
        // The listener is a private field read by reflection, so the pull runs as a swipe would
        // run it.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        await(() -> !swipe.isRefreshing());
        // The first load made three page requests plus one retry, and the reload made three more:
        // 3 + 1 + 3 = 7.
        assertEquals(7, stubs.requests.stream().filter(r -> r.contains("getAgentListing")).count());
        // The reload replaces the list instead of appending to it.
        assertEquals(104, recycler.getAdapter().getItemCount());
    }

    @Test
    public void headerSaysOneListingAndZero() throws Exception {
        stubs = serve("1.0.1", agent(1001, 1), agent(1002, 0));
        loaded(1001);
        assertEquals("1 listing", text(row(0), R.id.header));
        loaded(1002);
        // Agent 1002 has no listings, yet the header still appears.
        assertEquals("zero listing", text(row(0), R.id.header));
    }

    @Test
    public void errorViewNamesTheFaultAndItsRetryLoadsAgain() throws Exception {
        stubs = serve("1.0.1", agent(1001, 3));
        open(999);
        View error = activity.findViewById(R.id.fragment_images_error_view);
        await(() -> error.getVisibility() == View.VISIBLE);
        // Unknown user 999 brings the server-fault title.
        assertEquals(activity.getString(R.string.error_server), text(error, tr.xip.errorview.R.id.error_title));

        stubs.stop();
        // No reset happens here: the app keeps the stopped server's URL, so this load gets no
        // answer, and after restart on the same port the retry reaches the server.
        open(1001);
        View down = activity.findViewById(R.id.fragment_images_error_view);
        await(() -> down.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error_network), text(down, tr.xip.errorview.R.id.error_title));
        assertEquals(activity.getString(R.string.error_network_subtitle), text(down, tr.xip.errorview.R.id.error_subtitle));

        stubs = restart(stubs);
        down.findViewById(tr.xip.errorview.R.id.error_retry).performClick();
        await(() -> recycler.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, down.getVisibility());
        assertEquals(4, recycler.getAdapter().getItemCount());
    }

    @Test
    public void laterPageThatKeepsFailingShowsTheErrorAndItsRetryLoadsEveryPageAgain() throws Exception {
        stubs = serve("1.0.1", agent(1001, 51));
        // The second page fails more times than the app retries, so the load gives up and shows
        // the error view.
        stubs.failing.put("smm=2&", 6);
        open(1001);
        View error = activity.findViewById(R.id.fragment_images_error_view);
        await(() -> error.getVisibility() == View.VISIBLE);

        error.findViewById(tr.xip.errorview.R.id.error_retry).performClick();
        await(() -> recycler.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        // 51 listings plus the header with no page counted twice, so the retry starts over from
        // the first page.
        assertEquals(52, recycler.getAdapter().getItemCount());
    }

    @Test
    public void selectTickTwoAndCrosspostThem() throws Exception {
        stubs = serve("1.0.1", agent(1001, 3));
        loaded(1001);
        Button button = (Button) activity.findViewById(R.id.sync_button);

        // In select mode the menu item reads Cancel, each row shows its checkbox, and the button
        // stays disabled until a row is ticked.
        menu().performIdentifierAction(R.id.menu_select, 0);
        assertEquals("Cancel", menu().findItem(R.id.menu_select).getTitle());
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.selector).getVisibility());
        row(1).performClick();
        row(3).performClick();
        assertTrue(button.isEnabled());
        assertEquals("Crosspost 2 listings", button.getText().toString());

        button.performClick();
        idle();
        // The portal is started for a result, and that result is how the list later learns the
        // crosspost finished.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PortalActivity.class.getName(), sent.intent.getComponent().getClassName());
        ArrayList<Listing> listings = (ArrayList<Listing>) sent.intent.getSerializableExtra("listing");
        // Only the ticked rows, 1 and 3, are sent.
        assertEquals(Arrays.asList(1001001, 1001003), Arrays.asList(listings.get(0).getListingId(), listings.get(1).getListingId()));

        // The portal is built from the very intent the list sent, so it gets the same "listing"
        // extra.
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, sent.intent).setup().get();
        assertEquals("Crosspost 2 listings", text(portal.getWindow().getDecorView(), R.id.list_indicator));
        portal.findViewById(R.id.submit).performClick();
        await(portal::isFinishing);
        // Each of the two listings reaches the server both in bulk and singly, and the progress
        // dialog ends at 2.
        assertEquals(2, stubs.all.get("1001").size());
        assertEquals(2, stubs.individual.get("1001").size());
        assertEquals(2, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());

        // Handing RESULT_OK back ends select mode: the title and button text return, and the
        // checkboxes are hidden and cleared.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals("Select", menu().findItem(R.id.menu_select).getTitle());
        assertEquals(activity.getString(R.string.crosspost_all_your_listing), button.getText().toString());
        assertEquals(View.GONE, row(1).findViewById(R.id.selector).getVisibility());
        assertFalse(((CheckBox) row(1).findViewById(R.id.selector)).isChecked());
    }

    @Test
    public void buttonSendsAllWhenNotSelectingAndIsDisabledAtZeroTicks() throws Exception {
        stubs = serve("1.0.1", agent(1001, 3));
        loaded(1001);
        Button button = (Button) activity.findViewById(R.id.sync_button);

        // Outside select mode the button sends every listing.
        button.performClick();
        idle();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, ((ArrayList<?>) all.getSerializableExtra("listing")).size());

        menu().performIdentifierAction(R.id.menu_select, 0);
        row(2).performClick();
        assertTrue(button.isEnabled());
        // Unticking the last ticked row disables the button again and restores its text.
        row(2).performClick();
        assertFalse(button.isEnabled());
        assertEquals(activity.getString(R.string.crosspost_all_your_listing), button.getText().toString());
    }

    @Test
    public void logOutClearsTheUserAndTheSplashStays() throws Exception {
        stubs = serve("1.0.1", agent(1001, 1));
        loaded(1001);

        menu().performIdentifierAction(R.id.menu_logout, 0);
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Both the user id and the CEA number are cleared, since either one alone sends the splash
        // straight on to the listings.
        assertEquals(0, SharePref.getInstance(app()).getPrefUserId());
        assertNull(SharePref.getInstance(app()).getPrefAgentCeaNumber());

        // Given the logout intent, the splash stays instead of routing on.
        SplashActivity stays = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertNull(shadowOf(stays).getNextStartedActivity());
        assertFalse(stays.isFinishing());
    }
}
