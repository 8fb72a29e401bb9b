/*
 * Builds one SyncAdapter per service instance in onCreate, using the application context, and
 * returns that same adapter's binder from every onBind.
 */
package co.syriren.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that the sync framework binds: it creates one SyncAdapter and hands out its binder.
 */
public class SyncService extends Service {

    private SyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
