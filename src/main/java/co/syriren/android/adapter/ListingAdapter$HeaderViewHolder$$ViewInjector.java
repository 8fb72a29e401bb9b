/*
 * Looks up the header TextView in the given source through the ButterKnife finder and stores it in
 * the holder's mHeader; reset clears that reference again.
 */
package co.syriren.android.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.syriren.android.R;

public class ListingAdapter$HeaderViewHolder$$ViewInjector implements ButterKnife.Injector<co.syriren.android.adapter.ListingAdapter.HeaderViewHolder> {
  public void inject(ButterKnife.Finder finder, final co.syriren.android.adapter.ListingAdapter.HeaderViewHolder target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the layout has no R.id.header view.
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = (TextView) view;
  }

  public void reset(co.syriren.android.adapter.ListingAdapter.HeaderViewHolder target) {
    target.mHeader = null;
  }
}
