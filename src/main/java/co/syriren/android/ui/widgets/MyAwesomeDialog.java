/*
 * An indeterminate spinner with a fixed message; because setCancelable(false) ignores the back
 * key, only code can dismiss it.
 */
package co.syriren.android.ui.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog shown while a request runs; it can't be cancelled by the user.
 */
public class MyAwesomeDialog extends ProgressDialog {

    public MyAwesomeDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
        setMessage("Please wait...");
    }
}
