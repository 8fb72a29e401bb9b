package co.syriren.android;

public class Config {
    /**
     * Endpoint of the server-side SyncApi built in MyRestAdapter; the system property
     * co.syriren.android.base_url, when set, points it elsewhere.
     */
    public static String BASE_URL() {
         return System.getProperty("co.syriren.android.base_url", "https://www.listing-sync.example");
    }

    /**
     * Endpoint of the PG listing portal; the system property co.syriren.android.pg_url, when set,
     * points it elsewhere.
     */
    public static String PG_URL() {
        return System.getProperty("co.syriren.android.pg_url", "https://api.propertyguru.com.sg");
    }

    public static String CONTENT_AUTHORITY() {
        return "co.syriren.android";
    }
}
