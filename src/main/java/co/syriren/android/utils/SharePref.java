/*
 * Persists a logged-in user's profile in the app's default SharedPreferences and reads it back.
 * getInstance returns one process-wide wrapper holding a preferences object and a single shared
 * editor. setPrefUser writes each profile field under a fixed key, while getUser and the
 * single-field getters read those same keys with null or 0 defaults, and clearEverything removes
 * profile keys. A separate "user" key holds the profile as JSON text, written by setJsonUser and
 * parsed back by getUserJson.
 */
package co.syriren.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.syriren.android.model.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SharePref {

    private static SharePref pref;
    protected SharedPreferences mSharedPreferences;
    /**
     * One editor is reused for every write in this class, and each put or remove is followed by
     * its own commit, which writes synchronously on the calling thread.
     */
    protected SharedPreferences.Editor mEditor;
    protected Context mContext;

    /**
     * Only the first caller's application context is kept. Later calls return the same instance and
     * ignore the context they pass.
     */
    public static synchronized SharePref getInstance(Context mContext) {
        // The check runs inside the synchronized method, so two threads calling at once cannot
        // both construct an instance.
        if (pref == null) {
            pref = new SharePref(mContext.getApplicationContext());
        }
        return pref;
    }

    /**
     * The constructor is public, so callers can also build their own wrapper around the same
     * default preferences file instead of using getInstance.
     */
    public SharePref(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mSharedPreferences.edit();
        mContext = context;
    }

    public void setPrefUser(String stat, String account_type, int agent_subscription, String mobile,
                            String agency,
                            String agent_cea_salesperson_no, String agency_cea_license_no,
                            String agency_logo, String email, String expiry_date, String role,
                            String json_id, int user_id, String fullname, String agent_photo,
                            String account_rules_description) {

        // Each value is committed on its own, so the sixteen fields are saved in sixteen separate
        // synchronous writes, and a reader between them can see a partly updated profile.
        mEditor.putString("stat", stat).commit();
        mEditor.putString("account_type", account_type).commit();
        mEditor.putInt("agent_subscription", agent_subscription).commit();
        mEditor.putString("mobile", mobile).commit();
        mEditor.putString("agency", agency).commit();
        mEditor.putString("agent_cea_salesperson_no", agent_cea_salesperson_no).commit();
        mEditor.putString("agency_cea_license_no", agency_cea_license_no).commit();
        mEditor.putString("agency_logo", agency_logo).commit();
        mEditor.putString("email", email).commit();
        mEditor.putString("expiry_date", expiry_date).commit();
        mEditor.putString("role", role).commit();
        mEditor.putString("json_id", json_id).commit();
        mEditor.putInt("user_id", user_id).commit();
        mEditor.putString("fullname", fullname).commit();
        mEditor.putString("agent_photo", agent_photo).commit();
        mEditor.putString("account_rules_description", account_rules_description).commit();
    }

    /**
     * Builds a new User from the stored keys on each call; missing strings come back null and
     * agent_subscription and user_id come back 0, so a never-saved profile gives a User with
     * userId 0.
     */
    public User getUser() {
        User user = new User();
        user.stat = mSharedPreferences.getString("stat", null);
        user.accountType = mSharedPreferences.getString("account_type", null);
        user.agentSubscription = mSharedPreferences.getInt("agent_subscription", 0);
        user.mobile = mSharedPreferences.getString("mobile", null);
        user.agency = mSharedPreferences.getString("agency", null);
        user.agentCeaSalespersonNo = mSharedPreferences.getString("agent_cea_salesperson_no", null);
        user.agencyCeaLicenseNo = mSharedPreferences.getString("agency_cea_license_no", null);
        user.agencyLogo = mSharedPreferences.getString("agency_logo", null);
        user.email = mSharedPreferences.getString("email", null);
        user.expiryDate = mSharedPreferences.getString("expiry_date", null);
        user.role = mSharedPreferences.getString("role", null);
        user.jsonId = mSharedPreferences.getString("json_id", null);
        user.userId = mSharedPreferences.getInt("user_id", 0);
        user.fullname = mSharedPreferences.getString("fullname", null);
        user.agentPhoto = mSharedPreferences.getString("agent_photo", null);
        user.accountRulesDescription = mSharedPreferences.getString("account_rules_description", null);
        return user;
    }

    /**
     * Returns 0 when no user has been saved, the same default getUser uses.
     */
    public int getPrefUserId() {
        return mSharedPreferences.getInt("user_id", 0);
    }

    public String getPrefAgentCeaNumber() {
        return mSharedPreferences.getString("agent_cea_salesperson_no", null);
    }

    public void setJsonUser(JsonElement jsonUser) {
        // Stores the element's Gson JSON text under "user"; a null jsonUser throws
        // NullPointerException before anything is written.
        mEditor.putString("user",jsonUser.toString()).commit();
    }

    public JsonObject getUserJson() {
        // Expects the text saved by setJsonUser; if that JSON is valid but not an object, for
        // example an array, getAsJsonObject throws IllegalStateException.
        JsonElement user = new JsonParser().parse(mSharedPreferences.getString("user", null));
        return user.getAsJsonObject();
    }

    /**
     * Removes keys one commit at a time; the "user" JSON entry written by setJsonUser is not among
     * them and stays stored.
     */
    public void clearEverything() {
        mEditor.remove("stat").commit();
        mEditor.remove("account_type").commit();
        mEditor.remove("agent_subscription").commit();
        mEditor.remove("mobile").commit();
        mEditor.remove("agent_cea_salesperson_no").commit();
        mEditor.remove("agency_cea_license_no").commit();
        mEditor.remove("agency_logo").commit();
        mEditor.remove("email").commit();
        mEditor.remove("expiry_date").commit();
        mEditor.remove("role").commit();
        mEditor.remove("json_id").commit();
        mEditor.remove("user_id").commit();
        mEditor.remove("fullname").commit();
        mEditor.remove("agent_photo").commit();
        mEditor.remove("account_rules_description").commit();
    }
}
