/*
 * Runs the login screen: it checks that the email and password fields are filled in, then signs in
 * through MyRestAdapter.login. If the JSON reply has stat "ok", it stores the user in SharePref
 * and sends the user and credentials to connectRx. A progress dialog covers the whole chain.
 * Completion opens ListActivity and finishes the host activity, while any error shows an alert.
 * The Rx work is held in a CompositeSubscription, which onDestroy cancels along with the dialog.
 */
package co.syriren.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import co.syriren.android.R;
import co.syriren.android.client.MyRestAdapter;
import co.syriren.android.model.Connect;
import co.syriren.android.model.Credentials;
import co.syriren.android.model.User;
import co.syriren.android.ui.BaseActivity;
import co.syriren.android.ui.ListActivity;
import co.syriren.android.ui.widgets.MyAwesomeDialog;
import co.syriren.android.utils.SharePref;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class MainFragment extends Fragment {
    BaseActivity mActivity;

    @InjectView(R.id.email)
    AppCompatEditText mEmailEditText;

    @InjectView(R.id.password)
    AppCompatEditText mPasswordEditText;

    MyAwesomeDialog awesomeDialog;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivity. It serves as the context for the dialog,
        // SharePref and the ListActivity intent.
        mActivity = (BaseActivity) getActivity();
        awesomeDialog = new MyAwesomeDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Fills the @InjectView fields and attaches the login click listener; both fields are null
        // until this runs.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a login still in flight so its callbacks cannot touch the dialog or activity
        // after destruction.
        subscriptions.unsubscribe();
        awesomeDialog.dismiss();
    }

    @OnClick(R.id.login_button)
    void login() {
        final String email = mEmailEditText.getText().toString();
        final String password = mPasswordEditText.getText().toString();

        // Shows only one error per click: if both fields are empty, only the email field is
        // marked.
        if (email.isEmpty()) {
            mEmailEditText.setError("Please enter your email");
        } else if (password.isEmpty()) {
            mPasswordEditText.setError("Please enter your password");
        } else {
            // The dialog stays up until the Observer's onCompleted or onError dismisses it.
            awesomeDialog.show();
            connectPg(email, password);
        }
    }

    private void connectPg(final String email, final String password) {
        // The request runs on a new thread and its reply is handled on the main thread, so the
        // flatMap body can call getString safely.
        subscriptions.add(MyRestAdapter.getInstance().login(email, password)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(jsonObject -> {
                boolean success;
                try {
                    // Success needs a "stat" member equal to "ok". A missing or non-string stat
                    // throws, and the catch turns that into failure.
                    success = jsonObject.get("stat").getAsString().equals("ok");
                    if (success) {
                        User user = new Gson().fromJson(jsonObject, User.class);
                    }
                } catch (Exception e) {
                    success = false;
                }
                if (!success) {
                    // Catch errors: login error
                    String errorText = null;
                    try {
                        JsonElement errors = jsonObject.get("errors");
                        // Only the first entry of the "errors" object is used; for example
                        // {"errors":{"email":"Unknown user"}} gives "Unknown user". If "errors" is
                        // missing or malformed, the parse failure is logged and the generic string
                        // is used.
                        for (Map.Entry<String, JsonElement> el : errors.getAsJsonObject().entrySet()) {
                            errorText = el.getValue().getAsString();
                            break;
                        }
                    } catch (Exception e) {
                        Timber.e(e, "Error while parsing PG login response: " + jsonObject.toString());
                    }
                    if (errorText == null) {
                        errorText = getString(R.string.pg_login_error_generic);
                    }
                    // Throwing inside flatMap ends the stream in onError, which shows this
                    // exception's message as written.
                    throw new PGLoginException(errorText);
                }
                // The second call's Observable replaces the login reply, so onCompleted runs only
                // after that call completes.
                return connectSyriren(jsonObject, email, password);
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
                @Override
                public void onCompleted() {
                    awesomeDialog.dismiss();

                    // to listing page
                    startActivity(new Intent(mActivity, ListActivity.class));
                    mActivity.finish();
                }

                @Override
                public void onError(Throwable e) {
                    awesomeDialog.dismiss();
                    Timber.e("Error: " + e.getLocalizedMessage());
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.error);
                    // Only messages from PGLoginException reach the user; network or parsing
                    // failures get the generic unknown-error text.
                    if (e instanceof PGLoginException) {
                        dialog.setMessage(e.getMessage());
                    } else {
                        dialog.setMessage(R.string.error_unknown);
                    }
                    dialog.setNeutralButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss());
                    dialog.show();
                }

                // The connect reply's content is ignored; only completion or error drives the
                // screen.
                @Override
                public void onNext(JsonObject jsonObject) {
                }
            }));
    }

    private Observable<JsonObject> connectSyriren(JsonObject jsonObject,
        String email, String password) {
        // Parses the same login JSON into a User and checks stat again before storing anything.
        User user = new Gson().fromJson(jsonObject, User.class);
        if (user.stat.equals("ok")) {
            // Keeps both the raw JSON and the separate user fields in preferences.
            SharePref.getInstance(mActivity).setJsonUser(jsonObject);
            SharePref.getInstance(mActivity).setPrefUser(
                user.stat,
                user.accountType,
                user.agentSubscription,
                user.mobile,
                user.agency,
                user.agentCeaSalespersonNo,
                user.agencyCeaLicenseNo,
                user.agencyLogo,
                user.email,
                user.expiryDate,
                user.role,
                user.jsonId,
                user.userId,
                user.fullname,
                user.agentPhoto,
                user.accountRulesDescription);
            // Connect carries the parsed user together with the email and password typed on this
            // screen.
            Connect connect = new Connect();
            connect.user = user;
            connect.credentials = new Credentials();
            connect.credentials.email = email;
            connect.credentials.password = password;
            return MyRestAdapter.getInstance().getService().connectRx(connect);
        }
        return null;
    }

    /**
     * Unchecked so it can be thrown from the lambda; its message is the text the user sees.
     */
    static class PGLoginException extends RuntimeException {
        public PGLoginException(String detailMessage) {
            super(detailMessage);
        }
    }

}
