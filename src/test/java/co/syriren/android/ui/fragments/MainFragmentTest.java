/*
 * Drives MainActivity's sign-in screen under Robolectric against a StubServer on loopback: tests
 * type into the email and password fields and click the login button. Each test then checks three
 * places: what the activity started or shows (field errors, the latest dialog), what SharePref
 * stored, and what StubServer recorded in its requests list and its connects map. A fresh server
 * and activity are built before every test and the server is stopped after it, so recordings never
 * carry from one test to the next.
 */
package co.syriren.android.ui.fragments;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import co.syriren.android.R;
import co.syriren.android.ui.ListActivity;
import co.syriren.android.ui.MainActivity;
import co.syriren.android.utils.SharePref;
import co.syriren.stubs.StubServer;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static co.syriren.android.Fixtures.agent;
import static co.syriren.android.Fixtures.app;
import static co.syriren.android.Fixtures.await;
import static co.syriren.android.Fixtures.idle;
import static co.syriren.android.Fixtures.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private StubServer stubs;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        stubs = serve("1.0.1", agent(1001, 2));
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // views can be found by id in every test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        stubs.stop();
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not an EditText.
     */
    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * The last test repeats these steps without the trailing idle(), so that it can destroy the
     * activity before the click's work is handled.
     */
    private void signIn(String email, String password) {
        field(R.id.email).setText(email);
        field(R.id.password).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        idle();
    }

    @Test
    public void rightCredentialsStoreUserConnectAndOpenListings() throws Exception {
        signIn("1001@example.com", "secret");
        // peekNextStartedActivity leaves the recorded intent in place, so the
        // getNextStartedActivity call below still finds it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The signed-in user must be stored both as an object and as raw JSON, and both must carry
        // the fullname that the sign-in reply held.
        SharePref pref = SharePref.getInstance(app());
        assertEquals(1001, pref.getPrefUserId());
        assertEquals("Agent 1001", pref.getUser().fullname);
        assertEquals("Agent 1001", pref.getUserJson().get("fullname").getAsString());
        // StubServer keeps the whole body posted to connect/pg under the user id, and it answers
        // 400 when credentials are missing. An entry here therefore means the app sent the user
        // together with the email and password that were typed.
        JsonObject connect = stubs.connects.get("1001");
        assertEquals("Agent 1001", connect.getAsJsonObject("user").get("fullname").getAsString());
        assertEquals("1001@example.com", connect.getAsJsonObject("credentials").get("email").getAsString());
        assertEquals("secret", connect.getAsJsonObject("credentials").get("password").getAsString());
    }

    @Test
    public void emptyEmailThenEmptyPasswordGetTheirErrorsAndSendNothing() throws Exception {
        signIn("", "secret");
        assertEquals("Please enter your email", field(R.id.email).getError().toString());
        // With only the email blank, the password must get no error.
        assertNull(field(R.id.password).getError());

        signIn("1001@example.com", "");
        assertEquals("Please enter your password", field(R.id.password).getError().toString());

        // The pause gives any request the two clicks might have started time to reach StubServer.
        // An empty list then shows that validation blocked both sign-ins, and no dialog was opened
        // either.
        Thread.sleep(200);
        idle();
        assertTrue(stubs.requests.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void syncServerFailureShowsTheUnknownError() throws Exception {
        // With this prefix none of StubServer's paths match, so every request sent under this
        // address is answered 404 "no such path".
        System.setProperty("co.syriren.android.base_url", stubs.url() + "/down");
        signIn("1001@example.com", "secret");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The generic unknown-error text is expected here, and no next screen may be started.
        assertEquals(app().getString(R.string.error_unknown),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsThePortalsMessage() throws Exception {
        // StubServer answers a wrong password with status 200 and a body with stat "error" and the
        // message under errors.login. The dialog must show that message word for word.
        signIn("1001@example.com", "wrong");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The email or password is incorrect.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A stored user id of 0 means nothing was saved, and an empty connects map means no
        // connect call followed the refused sign-in.
        assertEquals(0, SharePref.getInstance(app()).getPrefUserId());
        assertTrue(stubs.connects.isEmpty());
    }

    @Test
    public void leavingWhileSigningInDropsTheAnswers() throws Exception {
        field(R.id.email).setText("1001@example.com");
        field(R.id.password).setText("secret");
        activity.findViewById(R.id.login_button).performClick();
        // The activity is destroyed right after the click, before the sign-in reply can be
        // handled.
        controller.pause().stop().destroy();
        // Two rounds of waiting and idling leave time for the reply and for anything it would
        // queue. Even so, the connect call that follows a good sign-in must never reach the
        // server.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(300);
            idle();
        }
        assertTrue(stubs.connects.isEmpty());
    }
}
