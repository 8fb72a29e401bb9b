/*
 * Binds DeepLinkActivity's tvLoadingText field to the view with id tvLoadingText when inject runs.
 * findRequiredView fails if that id is missing from the source, and reset sets the field back to
 * null.
 */
package co.syriren.android.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.syriren.android.R;

public class DeepLinkActivity$$ViewInjector implements ButterKnife.Injector<co.syriren.android.ui.DeepLinkActivity> {
  public void inject(ButterKnife.Finder finder, final co.syriren.android.ui.DeepLinkActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvLoadingText, "field 'tvLoadingText'");
    target.tvLoadingText = (TextView) view;
  }

  public void reset(co.syriren.android.ui.DeepLinkActivity target) {
    target.tvLoadingText = null;
  }
}
