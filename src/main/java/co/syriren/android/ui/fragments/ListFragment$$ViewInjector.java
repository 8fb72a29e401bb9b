/*
 * Looks up the five views ListFragment needs from the source by id and casts each into its
 * matching field. It also hooks sync_button clicks to crossPostListings. findRequiredView fails on
 * a missing id, so every id listed here must exist in the inflated layout. reset nulls each field
 * so the fragment keeps no view references after teardown.
 */
package co.syriren.android.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.syriren.android.R;

import com.pnikosis.materialishprogress.ProgressWheel;

import tr.xip.errorview.ErrorView;

public class ListFragment$$ViewInjector implements ButterKnife.Injector<co.syriren.android.ui.fragments.ListFragment> {
  public void inject(ButterKnife.Finder finder, final co.syriren.android.ui.fragments.ListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_last_images_recycler, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.fragment_listing_progress, "field 'mListingProgress'");
    target.mListingProgress = (ProgressWheel) view;
    view = finder.findRequiredView(source, R.id.fragment_images_error_view, "field 'mListingErrorView'");
    target.mListingErrorView = (ErrorView) view;
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    // The same view fills syncButton and receives the click listener, so the field and the handler
    // act on one button.
    view = finder.findRequiredView(source, R.id.sync_button, "field 'syncButton' and method 'crossPostListings'");
    target.syncButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.crossPostListings();
        }
      });
  }

  /**
   * Only the fragment's references are cleared; the click listener stays attached to the button.
   */
  public void reset(co.syriren.android.ui.fragments.ListFragment target) {
    target.mRecyclerView = null;
    target.mListingProgress = null;
    target.mListingErrorView = null;
    target.mSwipeRefreshLayout = null;
    target.syncButton = null;
  }
}
