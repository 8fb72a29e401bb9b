/*
 * Runs a real sync through SyncService's binder against the stubs server, then checks what the
 * server received and what ended up in ListingProvider. pacedAtOnce before each test lets the
 * app's paced and retried requests run without waiting. tearDown restores RxJava's schedulers and
 * stops whichever server is left in stubs.
 */
package co.syriren.android.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;

import co.syriren.android.Config;
import co.syriren.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.util.HashMap;
import java.util.Map;

import rx.plugins.RxJavaHooks;

import static co.syriren.android.Fixtures.agent;
import static co.syriren.android.Fixtures.app;
import static co.syriren.android.Fixtures.await;
import static co.syriren.android.Fixtures.pacedAtOnce;
import static co.syriren.android.Fixtures.restart;
import static co.syriren.android.Fixtures.serve;
import static co.syriren.android.Fixtures.storeUser;
import static co.syriren.android.provider.ListingContract.Entry.CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private StubServer stubs;

    @Before
    public void setUp() {
        pacedAtOnce();
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
        stubs.stop();
    }

    /** Binds SyncService and starts a sync through its binder, as the sync framework does. */
    private SyncResult sync(int userId) throws Exception {
        storeUser(userId);
        // The intent carries the action the sync framework binds with, and asInterface wraps the
        // returned binder in the ISyncAdapter calls.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter")));
        // A one-slot array lets the anonymous callback hand its result back to this method.
        SyncResult[] finished = new SyncResult[1];
        // Marks the call as coming from the system uid, as the framework's own calls do.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished[0] = result;
            }
        }, Config.CONTENT_AUTHORITY(), new Account("agent", "co.syriren.android"), new Bundle());
        // onFinished may arrive from another thread, so await polls until it has been called.
        await(() -> finished[0] != null);
        return finished[0];
    }

    private static void insert(ContentResolver resolver, int listingId, String title) {
        ContentValues values = new ContentValues();
        values.put("listing_id", listingId);
        values.put("title", title);
        values.put("attribute", "CONDO: 1, Studio");
        resolver.insert(CONTENT_URI, values);
    }

    private static Map<Integer, String> rows(ContentResolver resolver) {
        Map<Integer, String> rows = new HashMap<>();
        // Rows are keyed by listing_id, so two rows for the same listing would collapse into one
        // here.
        try (Cursor c = resolver.query(CONTENT_URI, new String[]{"listing_id", "title", "attribute"}, null, null, null)) {
            while (c.moveToNext()) {
                rows.put(c.getInt(0), c.getString(1) + " | " + c.getString(2));
            }
        }
        return rows;
    }

    @Test
    public void syncFetchesEveryPageSendsThemAndMergesIntoTheProvider() throws Exception {
        stubs = serve("1.0.1", agent(1001, 51));
        ContentResolver resolver = app().getContentResolver();
        // Listing 1001001 is also on the server; listing 42 is not.
        insert(resolver, 1001001, "SALE - Old name");
        insert(resolver, 42, "SALE - Gone");

        SyncResult result = sync(1001);

        // The 51 listings take two page requests, and each listing is sent to the server both in
        // bulk and singly.
        assertEquals(2, stubs.requests.stream().filter(r -> r.contains("getAgentListing")).count());
        assertEquals(51, stubs.all.get("1001").size());
        assertEquals(51, stubs.individual.get("1001").size());
        Map<Integer, String> rows = rows(resolver);
        // The existing row takes the server's title but keeps the attribute it was inserted with;
        // new rows build theirs from price and bedrooms, e.g. listing 51 has price 1051 and
        // bedrooms 1.
        assertEquals("SALE - Name 1 | CONDO: 1, Studio", rows.get(1001001));
        assertEquals("SALE - Name 2 | CONDO: 1002, Studio", rows.get(1001002));
        assertEquals("SALE - Name 51 | CONDO: 1051, 1 Bedroom", rows.get(1001051));
        // 51 listings minus the one already stored gives 50 inserts, and row 42, which the server
        // lacks, is the one delete.
        assertEquals(50, result.stats.numInserts);
        assertEquals(1, result.stats.numDeletes);
    }

    @Test
    public void unknownAgentIsADatabaseErrorAndNoAnswerOrAFailingDetailAnIoException() throws Exception {
        stubs = serve("1.0.1", agent(1001, 1));
        // User 999 is not among the served agents.
        assertTrue(sync(999).databaseError);

        stubs.stop();
        assertEquals(1, sync(1001).stats.numIoExceptions);

        // restart keeps the port the app singletons still point at; reassigning stubs lets
        // tearDown stop the new server.
        stubs = restart(stubs);
        // Six failures in a row outlast the app's retries, so the detail request fails for good
        // and nothing is merged.
        stubs.failing.put("/listing/view/1001001", 6);
        assertEquals(1, sync(1001).stats.numIoExceptions);
        assertTrue(rows(app().getContentResolver()).isEmpty());
    }
}
