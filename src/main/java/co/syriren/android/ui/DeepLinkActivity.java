package co.syriren.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import co.syriren.android.R;
import co.syriren.android.utils.SharePref;

import timber.log.Timber;

/**
 * Deep link activity used to handle app entry from an external URI. It provides only a loading screen
 * and then automatically redirects the user depending on the stored user status.
 *
 */
public class DeepLinkActivity extends BaseActivity {

  @InjectView(R.id.tvLoadingText)
  TextView tvLoadingText;

  @Override protected int getLayoutResource() {
    return R.layout.activity_deep_link;
  }

  @Override protected boolean getHomeUpEnabled() {
    return false;
  }

  @Override protected boolean needToolbar() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.inject(this);

    // Any failure while routing shows a dialog instead of crashing. Dismissing the dialog finishes
    // this activity.
    try {
      handleDeepLink();
    } catch (Exception e) {
      Timber.e(e, "Error while handling app deep link");
      showErrorDialogAndKillApp();
    }
  }

  /**
   * Handle app URI deep link, redirecting the user to the main screen or, if a user is stored,
   * to the listing screen.
   */
  private void handleDeepLink() {
    tvLoadingText.setText("Opening Syriren...");

    // A user id of 0 and no agent CEA number together mean nobody is signed in. Either value being
    // set counts as signed in, the same test SplashActivity uses.
    if (SharePref.getInstance(this).getPrefUserId() == 0 && SharePref.getInstance(this)
        .getPrefAgentCeaNumber() == null) {
      startActivity(new Intent(this, MainActivity.class));
      // Finishing here keeps back navigation from returning to this loading screen.
      finish();
    } else {
      startActivity(new Intent(this, ListActivity.class));
      finish();
    }
  }

  /**
   * @brief Shows error dialog forcing the user to exit app.
   */
  private void showErrorDialogAndKillApp() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.error_unknown);
    // OK finishes the activity, so no screen from here remains.
    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
      dialog.dismiss();
      finish();
    });
    builder.show();
  }
}
