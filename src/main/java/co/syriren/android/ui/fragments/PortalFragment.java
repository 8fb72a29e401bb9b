/*
 * Cross-posts the listings passed in the host activity's "listing" intent extra. After the checks
 * pass, it sends the whole batch with the stored user. Once that call emits, it fetches each
 * listing's detail and posts it with the user JSON, one listing at a time. A horizontal progress
 * dialog counts finished listings, and the last one closes the activity after a second. Failures
 * fill the ErrorView according to the Retrofit error kind, and its retry button restarts from the
 * batch call. onDestroy cancels the subscriptions and the delayed finish.
 */
package co.syriren.android.ui.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import co.syriren.android.R;
import co.syriren.android.client.MyRestAdapter;
import co.syriren.android.model.Listing;
import co.syriren.android.model.ListingP;
import com.squareup.phrase.Phrase;
import co.syriren.android.utils.SharePref;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Actions;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import tr.xip.errorview.ErrorView;

public class PortalFragment extends Fragment {
    @InjectView(R.id.list_indicator) TextView listIndicator;

    ArrayList<Listing> listings;
    @InjectView(R.id.portal_99) SwitchCompat mSwitchCompat;
    @InjectView(R.id.fragment_images_error_view) ErrorView mListingErrorView;
    private ProgressDialog dialog;
    private final Handler handler = new Handler();
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag(PortalFragment.class.getSimpleName());
        // The extra must be present, because its size sets the dialog maximum on the lines below.
        listings = (ArrayList<Listing>) getActivity().getIntent().getSerializableExtra("listing");
        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum equals the listing count, so updateProgress reaches n of n exactly on the
        // last listing.
        dialog.setMax(listings.size());
        dialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_portal, container, false);
        ButterKnife.inject(this, view);
        // Phrase fills the {x} placeholder with the listing count.
        CharSequence text = Phrase.from(getActivity(), R.string.crosspost_x_listings)
            .put("x", listings.size())
            .format();
        listIndicator.setText(text);
        // The switch starts checked, so submit passes the portal check unless the user turns it
        // off.
        mSwitchCompat.setChecked(true);
        mListingErrorView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
        // Drops the pending finish() posted by updateProgress so it cannot run after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        dialog.dismiss();
    }

    @OnClick(R.id.submit)
    void submit() {

        // Checks run in order: the empty-list message takes priority over the switch check.
        if (listings.size() == 0) {
            Toast.makeText(getActivity(), "There is no listing to crosspost!", Toast.LENGTH_SHORT).show();
        } else if (!mSwitchCompat.isChecked()) {
            Toast.makeText(getActivity(), "Please choose the portal!", Toast.LENGTH_SHORT).show();
        } else {
            alertDialogShow(true);
            mListingErrorView.setVisibility(View.GONE);
            sendAll();
        }
    }

    private void sendAll() {
        alertDialogShow(true);
        ListingP listingP = new ListingP();
        listingP.user = SharePref.getInstance(getActivity()).getUser();
        listingP.listings = listings;
        // retry(5) resubscribes the batch call up to five more times, allowing six attempts in
        // total before errorOccur runs.
        subscriptions.add(MyRestAdapter.getInstance().sendListings(listingP)
            .retry(5)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<JsonObject>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable error) {
                    Timber.e(error.getLocalizedMessage());
                    errorOccur(error);
                }

                @Override
                public void onNext(JsonObject jsonObject) {
                    // Starts once the batch request emits. concatMap handles listings strictly one
                    // at a time, in list order. A listing that still fails after the last retry
                    // stops the rest and shows the error.
                    subscriptions.add(Observable.range(0, listings.size())
                        .cache()
                        .concatMap(index -> getListingDetail(Integer.toString(listings.get(index).getListingId()))
                            .doOnError(throwable -> Timber.e(throwable.getLocalizedMessage()))
                            .retryWhen(attempts -> attempts.zipWith(Observable.range(1, 1001), (n, i) -> {
                                    if (i > 1000) {
                                        throw Exceptions.propagate(n);
                                    }
                                    return i;
                                })
                                // action on attempt
                                .flatMap(i -> {
                                    if (i == 100 * i) {
                                        Timber.d("delay retry by " + i + "milli second(s)");
                                    }
                                    return Observable.timer(i, TimeUnit.MILLISECONDS);
                                }))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnCompleted(() -> updateProgress(index))
                            .delay(250, TimeUnit.MILLISECONDS))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Actions.empty(), throwable -> errorOccur(throwable)));
                }
            }));
    }

    /**
     * index is zero-based, so listing 0 sets progress 1. The last index hides the
     * dialog and closes the activity one second later.
     */
    final void updateProgress(int index) {
        int i = index + 1;
        dialog.setProgress(i);
        if (i == listings.size()) {
            alertDialogShow(false);
            handler.postDelayed(() -> getActivity().finish(), 1000);
        }
    }

    final void errorOccur(Throwable error) {
        // Only a RetrofitError rewrites the title and subtitle; any other error shows the view
        // with the texts it already had.
        if (error instanceof RetrofitError) {
            RetrofitError e = (RetrofitError) error;
            Timber.e(error.getLocalizedMessage());
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                mListingErrorView.setErrorTitle(R.string.error_network);
                mListingErrorView.setErrorSubtitle(R.string.error_network_subtitle);
            } else if (e.getKind() == RetrofitError.Kind.HTTP) {
                mListingErrorView.setErrorTitle(R.string.error_server);
                mListingErrorView.setErrorSubtitle(R.string.error_server_subtitle);
            } else {
                mListingErrorView.setErrorTitle(R.string.error_uncommon);
                mListingErrorView.setErrorSubtitle(R.string.error_uncommon_subtitle);
            }
        }
        alertDialogShow(false);
        mListingErrorView.setVisibility(View.VISIBLE);
        // Retrying calls sendAll again, which repeats the batch call and then all listings from
        // index 0, restarting the progress count.
        mListingErrorView.setOnRetryListener(() -> sendAll());
    }

    private void alertDialogShow(boolean show) {
        if (show) {
            // The isShowing check makes the double show from submit and sendAll harmless. The
            // finishing check avoids showing or dismissing on an activity that is closing.
            if (!dialog.isShowing() && !getActivity().isFinishing()) {
                dialog.show();
            }
        } else {
            if (dialog.isShowing() && !getActivity().isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    public Observable<JsonElement> getListingDetail(String id) {
        // Fetches one listing's detail and chains the post, so the returned Observable emits the
        // post's reply rather than the detail.
        return MyRestAdapter.getInstance().getPgService().getIndividual(id, "iPhone")
            .flatMap(jsonElement -> sendListingDetail(jsonElement));
    }

    public Observable<JsonElement> sendListingDetail(JsonElement jsonElement) {
        // Builds {"user": stored user JSON, "listing": fetched detail} as the body for
        // sendIndividual.
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("user", SharePref.getInstance(getActivity()).getUserJson());
        jsonObject.add("listing", jsonElement);
        return MyRestAdapter.getInstance().getService().sendIndividual(jsonObject);
    }

}
