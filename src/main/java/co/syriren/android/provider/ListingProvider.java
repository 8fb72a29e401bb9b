/*
 * Keeps the listing rows in one SQLite table and serves them through the ContentProvider calls.
 * Each call resolves its URI with the shared matcher. "entries" works on the whole table and
 * "entries/{digits}" on one row; any other URI throws UnsupportedOperationException. query, update
 * and delete share where and whereArgs, which for a row URI put an "_id = ?" condition before the
 * caller's selection and the id before the caller's arguments, so placeholders and values stay
 * aligned. insert accepts only the table URI.
 */
package co.syriren.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The local listings that SyncAdapter merges into: one SQLite table of entries, reached at
 * ListingContract.Entry.CONTENT_URI (all entries) and CONTENT_URI/{_id} (one).
 */
public class ListingProvider extends ContentProvider {

    private static final String TABLE = "entries";
    private static final int ENTRIES = 1;
    private static final int ENTRY_ID = 2;
    /**
     * "#" matches only a numeric segment, so "entries/abc" gets NO_MATCH and every call on it
     * throws.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(ListingContract.CONTENT_AUTHORITY, "entries", ENTRIES);
        sUriMatcher.addURI(ListingContract.CONTENT_AUTHORITY, "entries/#", ENTRY_ID);
    }

    private SQLiteOpenHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        // The helper creates the table in its onCreate when getReadableDatabase or
        // getWritableDatabase first finds no database file, not when this method runs.
        mDatabaseHelper = new SQLiteOpenHelper(getContext(), "listings.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // An INTEGER PRIMARY KEY column is the rowid, so the id that insert returns is the
                // one entries/{id} later matches.
                db.execSQL("CREATE TABLE " + TABLE + " (" + ListingContract.Entry._ID + " INTEGER PRIMARY KEY,"
                        + " listing_id INTEGER, title TEXT, attribute TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Java evaluates arguments left to right, so where rejects an unknown URI before whereArgs
        // runs.
        return mDatabaseHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sUriMatcher.match(uri) != ENTRIES) {
            throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
        }
        // insertOrThrow raises SQLException on failure instead of returning -1, so the returned
        // URI always names a stored row.
        long id = mDatabaseHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        return ContentUris.withAppendedId(ListingContract.Entry.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabaseHelper.getWritableDatabase().update(TABLE, values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabaseHelper.getWritableDatabase().delete(TABLE, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    /**
     * entries/{id} narrows the selection to that _id, passed as the first parameter.
     */
    private static String where(Uri uri, String selection) {
        switch (sUriMatcher.match(uri)) {
            case ENTRIES:
                return selection;
            case ENTRY_ID:
                // The caller's selection is wrapped in parentheses so an OR inside it can't escape
                // the _id condition; e.g. entries/1 with "title = ?" becomes "_id = ? AND (title =
                // ?)".
                return ListingContract.Entry._ID + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            default:
                throw new UnsupportedOperationException("Unknown URI: " + uri);
        }
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (sUriMatcher.match(uri) != ENTRY_ID) {
            return selectionArgs;
        }
        // The id must be args[0] because "_id = ?" is the first placeholder; e.g. entries/5 with
        // {"RENT - B"} gives {"5", "RENT - B"}, and with null arguments just {"5"}.
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }
}
