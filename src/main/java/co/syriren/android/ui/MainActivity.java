/*
 * Shows the activity_main layout with no toolbar and no up button; everything else comes from
 * BaseActivity.
 */
package co.syriren.android.ui;

import co.syriren.android.R;

/**
 * Hosts MainFragment, the sign-in screen.
 */
public class MainActivity extends BaseActivity {

    @Override protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override protected boolean getHomeUpEnabled() {
        return false;
    }

    @Override protected boolean needToolbar() {
        return false;
    }
}
