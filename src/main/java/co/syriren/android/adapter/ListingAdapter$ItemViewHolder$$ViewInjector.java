/*
 * Binds the title, subtitle and checkbox views of an item row into the ItemViewHolder's fields
 * through the ButterKnife finder, and reset nulls all three so the holder no longer refers to the
 * row's views.
 */
package co.syriren.android.adapter;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.syriren.android.R;

public class ListingAdapter$ItemViewHolder$$ViewInjector implements ButterKnife.Injector<co.syriren.android.adapter.ListingAdapter.ItemViewHolder> {
  public void inject(ButterKnife.Finder finder, final co.syriren.android.adapter.ListingAdapter.ItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.sub_title, "field 'mSubTitle'");
    target.mSubTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.selector, "field 'mCheckBox'");
    // The view found for R.id.selector is cast to AppCompatCheckBox, so the row layout must
    // declare that type there.
    target.mCheckBox = (AppCompatCheckBox) view;
  }

  public void reset(co.syriren.android.adapter.ListingAdapter.ItemViewHolder target) {
    target.mTitle = null;
    target.mSubTitle = null;
    target.mCheckBox = null;
  }
}
