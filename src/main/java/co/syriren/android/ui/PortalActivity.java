/*
 * Shows the activity_portal layout and makes its toolbar the action bar, without an up button.
 */
package co.syriren.android.ui;

import co.syriren.android.R;

/**
 * Hosts PortalFragment, which reads the "listing" extra from this activity's intent.
 */
public class PortalActivity extends BaseActivity {

    @Override protected int getLayoutResource() {
        return R.layout.activity_portal;
    }

    @Override protected boolean getHomeUpEnabled() {
        return false;
    }

    @Override protected boolean needToolbar() {
        return true;
    }
}
