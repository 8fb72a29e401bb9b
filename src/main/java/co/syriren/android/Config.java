package co.syriren.android;

public class Config {
    /**
     * Endpoint of the server-side SyncApi built in MyRestAdapter.
     */
    public static String BASE_URL() {
         return "https://www.listing-sync.example";
    }

    public static String CONTENT_AUTHORITY() {
        return "co.syriren.android";
    }
}
