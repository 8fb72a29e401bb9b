/*
 * Routes clicks on the get_started view to SplashActivity.getStarted through a debouncing
 * listener. reset does nothing because no view fields are stored on the target.
 */
package co.syriren.android.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.syriren.android.R;

public class SplashActivity$$ViewInjector implements ButterKnife.Injector<co.syriren.android.ui.SplashActivity> {
  public void inject(ButterKnife.Finder finder, final co.syriren.android.ui.SplashActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.get_started, "method 'getStarted'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.getStarted();
        }
      });
  }

  public void reset(co.syriren.android.ui.SplashActivity target) {
  }
}
