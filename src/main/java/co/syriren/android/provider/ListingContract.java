package co.syriren.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import co.syriren.android.Config;

/**
 * Contract for the listing content provider
 */
public class ListingContract {

    /**
     * Content authority for content provider
     */
    public static final String CONTENT_AUTHORITY = Config.CONTENT_AUTHORITY();

    /**
     * Base URI used to contact content provider
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Constant values for listing entries
     */
    public static class Entry implements BaseColumns {

        /**
         * Path to get listing data
         */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath("entries").build();
    }
}
