/*
 * Synchronizes the user's listings between a remote service and a local content provider in
 * stages: a blocking fetch of the first page, asynchronous fetches of any further pages into the
 * shared listings list, an upload of all listings with the user, a one-by-one fetch and forward of
 * each listing's detail, and finally a merge of local rows against the list. The stages hand off
 * through completion callbacks delivered on the Android main thread, while onPerformSync blocks on
 * the finished latch until loopFinish, failed or syncLoop releases it. Retrofit errors from the
 * first request are mapped to SyncResult fields; later failures are counted as IO errors.
 */
package co.syriren.android.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import co.syriren.android.client.MyRestAdapter;
import co.syriren.android.model.Listing;
import co.syriren.android.model.ListingP;
import co.syriren.android.model.Result;
import co.syriren.android.model.User;
import co.syriren.android.provider.ListingContract;
import co.syriren.android.utils.SharePref;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private final String TAG = SyncAdapter.class.getSimpleName();

    private ContentResolver mContentResolver;

    /**
     * Column order matters: updateLocalData reads _id, listing_id and title by positions 0, 1 and
     * 2.
     */
    private static final String[] PROJECTION = new String[]{
            "_id",
            "listing_id",
            "title",
            "attribute"
    };

    private String userID;
    private JsonObject userJson;
    private User user;
    /**
     * Listings gathered across all pages; reset at each sync, appended by page callbacks on the
     * main thread, then read by the upload, the detail loop and the merge.
     */
    List<Listing> listings;
    // Counted down when the asynchronous stages end, so onPerformSync returns only after them.
    private CountDownLatch finished;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        // User id, user JSON and user are read from preferences once per adapter instance, so a
        // later preference change reaches the sync only through a new adapter.
        userID = Integer.toString(SharePref.getInstance(context).getPrefUserId());
        userJson = SharePref.getInstance(context).getUserJson();
        user = SharePref.getInstance(context).getUser();
        mContentResolver = context.getContentResolver();
        Timber.tag(TAG);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult)  {
        Timber.i("Beginning network synchronization");
        listings = new ArrayList<>();
        // One count, released by whichever stage ends the sync: loopFinish, failed, or syncLoop
        // when the total is zero.
        finished = new CountDownLatch(1);
        // Only the first page request runs synchronously; later stages are asynchronous, so their
        // errors never reach these catch blocks. They count their errors in syncResult, and this
        // thread waits for them, so the next sync can't start while they run.
        try {
            Result result = syncFirstTime();
            syncLoop(result, syncResult);
            // Reached only when the first request succeeded, since a RetrofitError skips it; the
            // wait has no timeout.
            finished.await();
        } catch (RetrofitError e) {
            Timber.d(""+e);
            // A missing response means the error is not an HTTP error
            int statusCode = 999;
            if (e.getResponse() != null) {
                Timber.e(e.getResponse().getStatus()+"; "+e.getResponse().getReason());
                statusCode = e.getResponse().getStatus();
            }
            // Status 401 is recorded as an auth failure; 400 and 415 mark a database error;
            // anything else, including 999 for responseless errors, counts as an IO error.
            switch (statusCode) {
                case 401:
                    syncResult.stats.numAuthExceptions++;
                    return;
                // Sets delayUntil and then falls through into the 400/415 case, so a 404 also
                // marks a database error.
                case 404:
                    syncResult.delayUntil = 1000;
                case 400:
                case 415:
                    syncResult.databaseError = true;
                    return;
                default:
                    syncResult.stats.numIoExceptions++;
                    return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking request for page 1 with 50 per page, the page size syncLoop divides by; any
     * RetrofitError propagates up to onPerformSync.
     */
    private Result syncFirstTime() {
        return MyRestAdapter.getInstance().getPgService().getListing(userID, 1, 50, "iPhone", "desc");
    }

    private void syncLoop(Result result, SyncResult syncResult) throws RemoteException, OperationApplicationException {

        listings.addAll(listings.size(), result.getListings());

        // Rounds total/50 up: total 120 gives 2 with remainder 20, so 3 pages; total 50 gives
        // exactly 1; total 0 gives 0.
        int pageCount = result.getTotal()/50;

        int mod = result.getTotal() % 50;
        if (mod > 0) {
            pageCount++;
        }

        // One page means every listing is already held, so the upload starts at once; zero pages
        // means nothing to send, so the latch is released here and no merge runs, leaving local
        // rows as they are.
        if (pageCount == 1) {
            sendAll(syncResult);
        } else if (pageCount > 1) {
            syncLoop(pageCount, syncResult);
        } else {
            finished.countDown();
        }

    }

    /**
     * Fetches the remaining pages in order and appends each page's listings; once every page is
     * in, the upload starts, and an exhausted retry goes to failed instead.
     */
    private void syncLoop(int pageCount, SyncResult syncResult) {

        // range(2, pageCount - 1) yields pages 2 through pageCount, e.g. pages 2 and 3 for 3
        // pages; concatMap runs them one at a time, so listings keep page order, and each page is
        // delayed 1 s.
        Observable.range(2, pageCount - 1)
                .concatMap(page -> MyRestAdapter.getInstance().fetchListingsLoop(userID, page)
                        .delay(1000, TimeUnit.MILLISECONDS)
                        .retryWhen(attempts -> attempts
                                .zipWith(Observable.range(1, 1001), (Throwable n, Integer i) -> {
                                    // The error zipped with index 1001 is the 1001st failure, so
                                    // it is rethrown instead of retried; earlier indices become
                                    // the wait in ms before resubscribing, e.g. the third retry
                                    // waits 3 ms.
                                    if (i > 1000) {
                                        throw Exceptions.propagate(n);
                                    }
                                    return i;
                                })
                                .flatMap(i -> Observable.timer(i, TimeUnit.MILLISECONDS))
                        )
                        .doOnError(throwable -> Timber.e(throwable.getLocalizedMessage()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()))
                .doOnError(throwable -> Timber.e(throwable.getLocalizedMessage()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(() -> sendAll(syncResult))
                .subscribe(result -> listings.addAll(listings.size(), result.getListings()), throwable -> failed(syncResult));

    }

    /**
     * Uploads every gathered listing together with the user, using the same 1000-retry linear
     * backoff as the page fetches; the upload's reply starts the per-listing detail loop.
     */
    private void sendAll(SyncResult syncResult) {

        ListingP listingP = new ListingP();
        listingP.user = user;
        listingP.listings = listings;

        MyRestAdapter.getInstance().sendListings(listingP)
                .retryWhen(attempts -> attempts
                        .zipWith(Observable.range(1, 1001), (Throwable n, Integer i) -> {
                            if (i > 1000) {
                                throw Exceptions.propagate(n);
                            }
                            return i;
                        })
                        .flatMap(i -> Observable.timer(i, TimeUnit.MILLISECONDS))
                )
                .cache()
                .doOnError(throwable -> Timber.e(throwable.getLocalizedMessage()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.getLocalizedMessage();
                        failed(syncResult);
                    }

                    @Override
                    public void onNext(JsonObject loopResult) {

                        // Indices 0 to size-1 are walked in order; each detail request is retried
                        // up to 5 times after its first failure and its result is delayed 1 s, so
                        // 100 listings take at least 100 s. An exhausted retry ends the loop in
                        // failed, which skips the merge.
                        Observable.range(0, listings.size())
                                .cache()
                                .concatMap(index ->
                                        getListingDetail(Integer.toString(listings.get(index).getListingId()))
                                                .doOnError(throwable -> Timber.e(throwable.getLocalizedMessage()))
                                                .retry(5)
                                                .delay(1000, TimeUnit.MILLISECONDS)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread()))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnCompleted(() -> loopFinish(syncResult))
                                .doOnError(throwable -> Timber.e(throwable.getLocalizedMessage()))
                                .subscribe(Actions.empty(), throwable -> failed(syncResult));
                    }
                });
    }


    /**
     * Every exception from the merge is caught and logged, so the latch is always released
     * afterwards; without that countDown the sync thread would keep waiting.
     */
    final void loopFinish(SyncResult syncResult) {
        mContentResolver.notifyChange(Uri.EMPTY, null, false);
        try {
            updateLocalData(syncResult);
        } catch (RemoteException e) {
            Timber.e(e.getLocalizedMessage());
        } catch (OperationApplicationException e) {
            Timber.e(e.getLocalizedMessage());
        } catch (Exception e2) {
            Timber.e(e2.getLocalizedMessage());
        }
        finished.countDown();
    }

    /**
     * An asynchronous stage failed after its retries: counted as an IO error, and the sync ends.
     */
    private void failed(SyncResult syncResult) {
        syncResult.stats.numIoExceptions++;
        finished.countDown();
    }

    /**
     * Fetches one listing's detail and forwards it; the forward alone is retried 5 times, while
     * the caller's retry(5) resubscribes the fetch and forward together.
     */
    public Observable<JsonElement> getListingDetail(String id) {
        return MyRestAdapter.getInstance().getPgService().getIndividual(id, "iPhone")
                .flatMap(jsonElement ->
                        sendListingDetail(jsonElement)
                                .retry(5));
    }

    /**
     * Wraps the detail as an object with user and listing members; the post goes through
     * getService, not the getPgService used for fetching.
     */
    public Observable<JsonElement> sendListingDetail(JsonElement jsonElement) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("user", userJson);
        jsonObject.add("listing", jsonElement);

        return MyRestAdapter.getInstance().getService().sendIndividual(jsonObject);

    }

    /**
     * Merge rule: rows whose listing_id is in listings may be updated, other local rows are deleted,
     * and remote listings with no local row are inserted.
     */
    private void updateLocalData(SyncResult syncResult) throws RemoteException, OperationApplicationException {

        final ContentResolver contentResolver = getContext().getContentResolver();
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        // Keyed by listing id as a string to match the listing_id column read with getString; a
        // duplicate id in listings keeps only the last listing.
        HashMap<String, Listing> entryMap = new HashMap<>();
        for (Listing e : listings) {
            entryMap.put(Integer.toString(e.getListingId()), e);
        }

        Timber.i("Fetching local entries for merge");
        Uri uri = ListingContract.Entry.CONTENT_URI; // Get all entries
        Cursor c = contentResolver.query(uri, PROJECTION, null, null, null);
        assert c != null;
        // Each local row is counted; a matched entry is removed from the map, so after the loop
        // the map holds just the remote listings with no local row.
        while (c.moveToNext()) {
            syncResult.stats.numEntries++;
            int id = c.getInt(0);
            String entryID = c.getString(1);
            String title = c.getString(2);

            Listing match = entryMap.get(entryID);
            if (match != null) {
                entryMap.remove(entryID);
                Uri existingUri = ListingContract.Entry.CONTENT_URI.buildUpon()
                        .appendPath(Integer.toString(id)).build();
                // An update is scheduled only when the remote property name is non-null and
                // differs from the stored title; the written title is typeCode, a dash, then the
                // property name.
                if (match.getPropertyName() != null && !match.getPropertyName().equals(title)) {
                    Timber.i("Scheduling update: " + existingUri);
                    batch.add(ContentProviderOperation.newUpdate(existingUri)
                            .withValue("title", match.getTypeCode() + " - " + match.getPropertyName())
                            .build());
                    syncResult.stats.numUpdates++;
                } else {
                    Timber.i("No action: " + existingUri);
                }
            } else {
                // A local row whose listing_id is absent from the remote list is deleted by its
                // _id.
                Uri deleteUri = ListingContract.Entry.CONTENT_URI.buildUpon()
                        .appendPath(Integer.toString(id)).build();
                Timber.i("Scheduling delete: " + deleteUri);
                batch.add(ContentProviderOperation.newDelete(deleteUri).build());
                syncResult.stats.numDeletes++;
            }
        }
        c.close();

        for (Listing e : entryMap.values()) {
            Timber.e(e.getTypeCode());
            String bedrooms;
            // Bedroom count to label: 0 gives Studio, -1 gives Room, 1 gives 1 Bedroom, and any
            // other value such as 3 gives 3 Bedrooms.
            if (e.getBedrooms() == 0) {
                bedrooms = "Studio";
            } else if (e.getBedrooms() == -1) {
                bedrooms = "Room";
            } else if (e.getBedrooms() == 1) {
                bedrooms = "1 Bedroom";
            } else {
                bedrooms = e.getBedrooms() + " Bedrooms";
            }

            Timber.i("Scheduling insert: entry_id=" + e.getListingId());
            // The inserted attribute reads propertyTypeCode, a colon, the price, a comma and the
            // bedroom label, e.g. ending in ", 2 Bedrooms" for two bedrooms.
            batch.add(ContentProviderOperation.newInsert(ListingContract.Entry.CONTENT_URI)
                    .withValue("listing_id", e.getListingId())
                    .withValue("title", e.getTypeCode() + " - " + e.getPropertyName())
                    .withValue("attribute", e.getPropertyTypeCode() + ": " + e.getPrice() + ", " + bedrooms)
                    .build());
            syncResult.stats.numInserts++;
        }
        Timber.i("Merge solution ready. Applying batch update");
        // All updates, deletes and inserts go to the provider in a single applyBatch call; an
        // OperationApplicationException from it reaches loopFinish, which logs it.
        mContentResolver.applyBatch(ListingContract.CONTENT_AUTHORITY, batch);
        // Passing false for syncToNetwork keeps this notification from asking the sync framework
        // for another upload sync.
        mContentResolver.notifyChange(ListingContract.Entry.CONTENT_URI, null, false); // IMPORTANT: Do not sync to network
    }

}
