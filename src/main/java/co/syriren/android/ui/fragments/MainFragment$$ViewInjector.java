/*
 * Binds MainFragment's email and password fields to their views by id. It also sends clicks on the
 * login button to login() through a debouncing listener. reset nulls both fields so the fragment
 * stops holding those views.
 */
package co.syriren.android.ui.fragments;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.syriren.android.R;

public class MainFragment$$ViewInjector implements ButterKnife.Injector<MainFragment> {
  public void inject(ButterKnife.Finder finder, final MainFragment target, Object source) {
    View view;
    // findRequiredView fails with the given description when source has no view with that id, so
    // the layout must contain all three ids.
    view = finder.findRequiredView(source, R.id.email, "field 'mEmailEditText'");
    target.mEmailEditText = (AppCompatEditText) view;
    view = finder.findRequiredView(source, R.id.password, "field 'mPasswordEditText'");
    target.mPasswordEditText = (AppCompatEditText) view;
    view = finder.findRequiredView(source, R.id.login_button, "method 'login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.login();
      }
    });
  }

  public void reset(MainFragment target) {
    target.mEmailEditText = null;
    target.mPasswordEditText = null;
  }
}
