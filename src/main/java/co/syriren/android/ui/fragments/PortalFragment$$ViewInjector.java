/*
 * Binds PortalFragment's portal switch, listing-count text and error view by id. It also sends
 * clicks on the submit view to submit() through a debouncing listener. reset nulls the three view
 * fields.
 */
package co.syriren.android.ui.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.syriren.android.R;

import tr.xip.errorview.ErrorView;

public class PortalFragment$$ViewInjector implements ButterKnife.Injector<PortalFragment> {
  public void inject(ButterKnife.Finder finder, final PortalFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.portal_99, "field 'mSwitchCompat'");
    target.mSwitchCompat = (SwitchCompat) view;
    view = finder.findRequiredView(source, R.id.list_indicator, "field 'listIndicator'");
    target.listIndicator = (TextView) view;
    view = finder.findRequiredView(source, R.id.fragment_images_error_view, "field 'mListingErrorView'");
    target.mListingErrorView = (ErrorView) view;
    // The submit view is looked up only to attach the listener; no field keeps it, so reset has
    // nothing of it to clear.
    view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.submit();
      }
    });
  }

  public void reset(PortalFragment target) {
    target.mSwitchCompat = null;
    target.listIndicator = null;
    target.mListingErrorView = null;
  }
}
