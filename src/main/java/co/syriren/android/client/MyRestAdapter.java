/*
 * Builds and hands out the Retrofit services the app calls: the portal service handles listing
 * fetches and login, and the server service receives listings to sync. Callers go through
 * getInstance, then use either the wrapper methods or the raw services, and every wrapper returns
 * an Rx Observable. Timeouts set on the shared client apply to calls from both services.
 */
package co.syriren.android.client;

import co.syriren.android.Config;
import co.syriren.android.model.ListingP;
import co.syriren.android.model.Result;
import co.syriren.android.service.SyncApi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

import rx.Observable;

/**
 * Lazily created singleton. It holds two SyncApi services: one on Config.PG_URL(), one on
 * Config.BASE_URL(). Both share one OkHttpClient.
 */
public class MyRestAdapter {

    private SyncApi mPgService;
    private SyncApi mService;
    private OkHttpClient client;
    /**
     * Created on the first getInstance call; the synchronized accessor stops concurrent first
     * calls from building two instances.
     */
    private static MyRestAdapter myRestAdapter = null;

    private MyRestAdapter() {
        // The client must exist before either builder runs, since both set its timeouts and wrap
        // it in an OkClient.
        client = new OkHttpClient();
        mPgService = portalRestAdapter().create(SyncApi.class);
        mService = serverRestAdapter().create(SyncApi.class);
    }

    public static synchronized MyRestAdapter getInstance() {
        if (myRestAdapter == null) {
            myRestAdapter = new MyRestAdapter();
        }
        return myRestAdapter;
    }

    public void configureTimeouts() throws Exception {
        // Connects and writes give up after 10 seconds and reads after 30; both builders call
        // this, which only reapplies the same values.
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setWriteTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public SyncApi getService() {
        return mService;
    }

    public SyncApi getPgService() {
        return mPgService;
    }

    public RestAdapter portalRestAdapter() {
        try {
            configureTimeouts();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson = new GsonBuilder().
                setDateFormat("yyyy-MM-dd'T'HH:mm:ss").
                create();

        // Every portal request carries a fixed Host header plus Accept and Accept-Language
        // headers.
        RequestInterceptor requestInterceptor = request -> {
            request.addHeader("Host", "api.propertyguru.com.sg");
            request.addHeader("Accept", "*/*");
            request.addHeader("Accept-Language", "en-US");
        };
        return new RestAdapter.Builder()
                .setEndpoint(Config.PG_URL())
                .setClient(new OkClient(client))
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(requestInterceptor)
                .build();
    }

    public RestAdapter serverRestAdapter() {
        // Requests to the sync server are tagged with an app version header and an OS header.
        RequestInterceptor requestInterceptor = request -> {
            request.addHeader("X-Syriren-Version", "1.0.1");
            request.addHeader("X-Syriren-OS", "android");
        };

        try {
            configureTimeouts();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dates in JSON use year-month-day, a literal T, then hours, minutes and seconds, with no
        // zone part.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
        return new RestAdapter.Builder()
                .setEndpoint(Config.BASE_URL())
                .setClient(new OkClient(client))
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(gson))
                .build();
    }

    public Observable<Result> fetchListings(String userId) {
        // Same request as fetchListingsLoop with page fixed at 1.
        return getPgService().getAllListing(userId, 1, 50, "iPhone", "desc");
    }

    public Observable<JsonObject> sendListings(ListingP listingP) {
        return getService().sendAllListing(listingP);
    }

    public Observable<Result> fetchListingsLoop(String userId, int page) {
        return getPgService().getAllListing(userId, page, 50, "iPhone", "desc");
    }

    public Observable<JsonObject> login(String email, String password) {
        // Login goes to the portal service, not to the sync server.
        return getPgService().loginRx(email, password);
    }
}
