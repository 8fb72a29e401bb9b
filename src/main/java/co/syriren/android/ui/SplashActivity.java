/*
 * Welcome screen that forwards to ListActivity when stored preferences hold a nonzero user id or
 * an agent CEA number. Otherwise it waits for the get_started button to open MainActivity.
 */
package co.syriren.android.ui;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import co.syriren.android.R;
import co.syriren.android.utils.SharePref;

public class SplashActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ButterKnife.inject(this);
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Running this in onResume rather than onCreate repeats the check each time the screen
		// returns to the foreground, not only when it is first created.
		if(SharePref.getInstance(this).getPrefUserId() != 0 || SharePref.getInstance(this).getPrefAgentCeaNumber() != null){
			startActivity(new Intent(this, ListActivity.class));
			finish();
		}
	}
	@Override protected int getLayoutResource() {
        return R.layout.activity_splash;
    }

    @Override protected boolean getHomeUpEnabled() {
        return false;
    }

	@Override protected boolean needToolbar() {
		return false;
	}

	@OnClick(R.id.get_started)
	void getStarted() {
		// This activity is not finished here, so back returns to it and onResume checks the stored
		// user again.
		startActivity(new Intent(this, MainActivity.class));
	}
}
