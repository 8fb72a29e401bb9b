/*
 * Loads a user's listings page by page from the REST client and shows them in a recycler list with
 * swipe-to-refresh, an error view and a crosspost button. onCreateView calls showAll, whose
 * first-page request feeds observer. fetchListingLoop then computes the page count and fetches the
 * remaining pages in order, appending each one through update. Every load rebuilds the adapter
 * data through updateAdapter, and all Rx subscriptions share one CompositeSubscription that
 * onDestroy cancels. The options menu's first item toggles a selection mode by its title text,
 * which decides whether crossPostListings sends the selected listings or all of them to
 * PortalActivity.
 */
package co.syriren.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import co.syriren.android.R;
import co.syriren.android.adapter.ListingAdapter;
import co.syriren.android.client.MyRestAdapter;
import co.syriren.android.model.Listing;
import co.syriren.android.model.Result;
import co.syriren.android.model.SelectedListing;
import co.syriren.android.ui.BaseActivity;
import co.syriren.android.ui.BusProvider;
import co.syriren.android.ui.CheckBoxSelectedEvent;
import co.syriren.android.ui.PortalActivity;
import co.syriren.android.ui.SplashActivity;
import co.syriren.android.utils.SharePref;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import tr.xip.errorview.ErrorView;

public class ListFragment extends Fragment {
	@InjectView(R.id.fragment_last_images_recycler) RecyclerView mRecyclerView;
	@InjectView(R.id.fragment_listing_progress) ProgressWheel mListingProgress;
	@InjectView(R.id.fragment_images_error_view) ErrorView mListingErrorView;
	@InjectView(R.id.swipe_refresh) SwipeRefreshLayout mSwipeRefreshLayout;
	@InjectView(R.id.sync_button) Button syncButton;
	private static final String TAG = ListFragment.class.getSimpleName();
	/**
	 * Created once in onCreate and set on the list again each time onCreateView runs.
	 */
	private ListingAdapter mAdapter;
	/**
	 * Raw listings loaded so far. Null means nothing is loaded and makes showAll start a fresh
	 * fetch; update appends later pages here.
	 */
	private ArrayList<Listing> mListings;
	/**
	 * Wrapper list that updateAdapter rebuilds with every entry unselected and hands to the
	 * adapter.
	 */
	private ArrayList<SelectedListing> mCurrentListings;
	private BaseActivity mActivity;
	/**
	 * First item of the options menu. Its title, "Select" or "Cancel", is the only record of
	 * whether selection mode is on.
	 */
	private MenuItem menuItem;
	/**
	 * Collects the page requests so onDestroy can cancel any that are still running.
	 */
	private final CompositeSubscription subscriptions = new CompositeSubscription();

	public ListFragment() {
		// Required empty public constructor
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Timber.tag(TAG);
		// The cast requires the host to be a BaseActivity, whose helpers set up the list and
		// refresh layout in onCreateView.
		mActivity = (BaseActivity) getActivity();
		mAdapter = new ListingAdapter();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because the fragment is registered only while resumed, checkbox events posted while it
		// is paused are not delivered here.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		subscriptions.unsubscribe();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sync, container, false);
		ButterKnife.inject(this, view);
		mActivity.initRecyclerView(mRecyclerView);
		mActivity.swipeRefreshLayoutInit(mSwipeRefreshLayout);
		mRecyclerView.setAdapter(mAdapter);
		// Swipe-to-refresh fetches the first page again; its result reaches the same observer and
		// so restarts the page loop.
		mSwipeRefreshLayout.setOnRefreshListener(this::refresh);
		showAll();
		return view;
	}

	/**
	 * Picks the title and subtitle by Retrofit failure kind: NETWORK for connectivity, HTTP for an
	 * error status, anything else as uncommon. Other throwables keep whatever text the error view
	 * already had.
	 */
	private void error(Throwable error) {
		Timber.tag("Error Message").e(error.getMessage());
		if (error instanceof RetrofitError) {
			RetrofitError e = (RetrofitError) error;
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
		mActivity.stopRefreshing(mSwipeRefreshLayout);
		mListingProgress.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.GONE);
		mListingErrorView.setVisibility(View.VISIBLE);
		// Retry drops what was loaded, so showAll fetches every page again.
		mListingErrorView.setOnRetryListener(() -> {
			mListings = null;
			showAll();
		});
	}

	/**
	 * Ends a load: hides the spinner and the error view, shows the list and stops the refresh
	 * indicator.
	 */
	private void completed() {
		Timber.e("onCompleted " + mAdapter.getItemCount());
		mListingProgress.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.VISIBLE);
		mActivity.stopRefreshing(mSwipeRefreshLayout);
		mListingErrorView.setVisibility(View.GONE);
	}

	final void refresh() {
		subscriptions.add(MyRestAdapter.getInstance()
				.fetchListings(Integer.toString(SharePref.getInstance(mActivity).getPrefUserId()))
				.retry(5)
				.cache()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer));
	}

	/**
	 * Reuses mListings when present, for example after the view is recreated, instead of fetching
	 * again.
	 */
	private void showAll() {
		if (mListings != null) {
			Timber.e("update Adapter");
			updateAdapter(mListings);
		} else {
			Timber.e("updating");
			mListingProgress.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
			mListingErrorView.setVisibility(View.GONE);
			subscriptions.add(MyRestAdapter.getInstance()
					.fetchListings(Integer.toString(SharePref.getInstance(mActivity).getPrefUserId()))
					.retry(5)
					.cache()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(observer));
		}
	}

	/**
	 * Shared by showAll and refresh. onCompleted does nothing because fetchListingLoop signals
	 * completion after the last page.
	 */
	private Observer<Result> observer = new Observer<Result>() {
		@Override public void onCompleted() {
		}

		@Override public void onError(Throwable error) {
			error(error);
		}

		@Override public void onNext(Result result) {
			fetchListingLoop(result);
		}
	};

	private void fetchListingLoop(Result result) {
		// Replaces mListings with page 1 and drops anything loaded before, so a refresh starts
		// over.
		mListings = result.getListings();
		updateAdapter(mListings);
		// 50 listings per page
		int count = result.getTotal() / 50;
		// Ceiling of total/50. A total of 120 gives 2 with remainder 20, so 3 pages, and range(2,
		// 2) emits pages 2 and 3. A total of 50 gives 1 page and a total of 0 gives 0; both go
		// straight to completed().
		int remainder = result.getTotal() % 50;
		if (remainder > 0)
			count = count + 1;
		Timber.e("Pages " + count);
		if (count >= 2) {
			Timber.e("loop");
			// page 1 is already loaded, fetch pages 2..count; each page is retried on its own, so
			// pages already appended are not fetched again. Errors are shown by doOnError.
			subscriptions.add(Observable.range(2, count - 1)
					.concatMap(page -> MyRestAdapter.getInstance()
							.fetchListingsLoop(Integer.toString(SharePref.getInstance(mActivity).getPrefUserId()), page)
							.retry(5))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.doOnCompleted(this::completed)
					.doOnError(this::error)
					.doOnNext(this::update)
					.subscribe(Actions.empty(), Actions.empty()));
		} else {
			// A single page needs no further requests, so the load ends here.
			completed();
		}
	}

	private void update(Result result) {
		// Appends at the end to keep page order; each append triggers a full adapter rebuild.
		mListings.addAll(mListings.size(), result.getListings());
		updateAdapter(mListings);
	}

	/**
	 * Every call wraps all listings afresh with selected set to false, so any checkbox selection
	 * is lost whenever a page arrives.
	 */
	private void updateAdapter(ArrayList<Listing> listings) {
		mCurrentListings = new ArrayList<>();
		for (Listing listing : listings) {
			SelectedListing selectedListing = new SelectedListing();
			selectedListing.listing = listing;
			selectedListing.selected = false;
			mCurrentListings.add(selectedListing);
		}
		mAdapter.setListing(mCurrentListings);
		Timber.e(mCurrentListings.size() + " " + mAdapter.getListing().size());
		// Each rebuild scrolls back to the first row.
		mRecyclerView.scrollToPosition(0);
	}

	@OnClick(R.id.sync_button)
	void crossPostListings() {
		// The title "Cancel" means selection mode is on, so only the adapter's selected listings
		// are sent; otherwise the whole list goes.
		if (menuItem.getTitle().equals("Cancel")) {
			Intent intent = new Intent(getActivity(), PortalActivity.class);
			intent.putExtra("listing", mAdapter.getSelectedListing());
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(getActivity(), PortalActivity.class);
			intent.putExtra("listing", mAdapter.getListing());
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request or result code and returns the screen to normal mode with nothing
		// selected.
		menuItem.setTitle("Select");
		mAdapter.showCheckBox(false);
		mAdapter.reset();
		syncButton.setText(getString(R.string.crosspost_all_your_listing));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_list, menu);
		// getItem(0) takes the first item of menu_list; the title checks in this class rely on it.
		menuItem = menu.getItem(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		// Logout clears all stored preferences, so SplashActivity's user check no longer forwards
		// to the listing screen.
		if (id == R.id.menu_logout) {
			SharePref.getInstance(mActivity).clearEverything();
			Intent intent = new Intent(mActivity, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			mActivity.finish();
			return true;
		} else if (id == R.id.menu_select) {
			// Entering selection mode disables sync until checkChanged sees a selection. Leaving
			// it clears the selections and enables syncing all listings again.
			if (menuItem.getTitle().equals("Select")) {
				menuItem.setTitle("Cancel");
				mAdapter.showCheckBox(true);
				syncButton.setEnabled(false);
			} else {
				menuItem.setTitle("Select");
				mAdapter.showCheckBox(false);
				mAdapter.reset();
				syncButton.setEnabled(true);
			}
			syncButton.setText(getString(R.string.crosspost_all_your_listing));
		}

		// The select branch falls through to the superclass result instead of returning true.
		return super.onOptionsItemSelected(item);
	}

	@Subscribe
	public void checkChanged(CheckBoxSelectedEvent event) {
		Timber.e("checkbox");
		// The adapter's getCount drives the button. A positive count such as 3 enables it with the
		// label "Crosspost 3 listings"; zero disables it and restores the default label.
		if (mAdapter.getCount() > 0) {
			syncButton.setEnabled(true);
			syncButton.setText("Crosspost " + mAdapter.getCount() + " listings");
		} else {
			syncButton.setEnabled(false);
			syncButton.setText(getString(R.string.crosspost_all_your_listing));
		}
	}
}
