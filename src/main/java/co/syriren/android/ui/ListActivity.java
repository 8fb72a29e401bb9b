/*
 * Hosts the listing screen with a toolbar and no up button. On creation it configures the update
 * checker for Google Play, a dialog notice and the launcher icon, then starts it.
 */
package co.syriren.android.ui;

import android.os.Bundle;

import co.syriren.android.R;

import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.notice.Notice;
import com.rampo.updatechecker.store.Store;

public class ListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new UpdateChecker(this);
		UpdateChecker.setStore(Store.GOOGLE_PLAY);
		UpdateChecker.setNotice(Notice.DIALOG);
		UpdateChecker.setNoticeIcon(R.mipmap.ic_launcher);
		UpdateChecker.start();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_list;
	}

	@Override
	protected boolean getHomeUpEnabled() {
		return false;
	}

	@Override
	protected boolean needToolbar() {
		return true;
	}
}
