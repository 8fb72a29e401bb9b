/*
 * Drives ListingProvider through the app's ContentResolver in one scenario: two inserts, an update
 * and deletes by row URI, then a query of the whole table and one of a deleted row.
 */
package co.syriren.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static co.syriren.android.Fixtures.app;
import static co.syriren.android.provider.ListingContract.Entry.CONTENT_URI;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ListingProviderTest {

    private static ContentValues entry(int listingId, String title) {
        ContentValues values = new ContentValues();
        values.put("listing_id", listingId);
        values.put("title", title);
        values.put("attribute", "CONDO: 1500, Studio");
        return values;
    }

    @Test
    public void queryInsertUpdateAndDeleteEntries() {
        ContentResolver resolver = app().getContentResolver();
        Uri first = resolver.insert(CONTENT_URI, entry(7, "SALE - A"));
        Uri second = resolver.insert(CONTENT_URI, entry(8, "RENT - B"));

        assertEquals(1, resolver.update(first, entry(7, "SALE - A2"), null, null));
        // The row URI puts "_id = ?" before this selection, and the first row has a different
        // title, so nothing matches and the second row survives.
        assertEquals(0, resolver.delete(first, "title = ?", new String[]{"RENT - B"}));
        assertEquals(1, resolver.delete(second, null, null));

        // Only the updated first row is left, and its _id equals the id that insert put in its
        // URI.
        try (Cursor all = resolver.query(CONTENT_URI, new String[]{"_id", "listing_id", "title", "attribute"}, null, null, null)) {
            assertEquals(1, all.getCount());
            all.moveToFirst();
            assertEquals(first.getLastPathSegment(), all.getString(0));
            assertEquals(7, all.getInt(1));
            assertEquals("SALE - A2", all.getString(2));
            assertEquals("CONDO: 1500, Studio", all.getString(3));
        }
        // A row URI whose row is gone yields an empty cursor, not an error.
        try (Cursor one = resolver.query(second, null, null, null, null)) {
            assertEquals(0, one.getCount());
        }
    }
}
