package co.syriren.android;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import co.syriren.android.client.MyRestAdapter;
import co.syriren.android.utils.SharePref;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: each test gets the app's singletons afresh (they keep the first context and the
 * first endpoints they see), and a stored user where it needs one.
 */
public final class Fixtures {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() throws Exception {
        for (Field field : new Field[]{SharePref.class.getDeclaredField("pref"),
                MyRestAdapter.class.getDeclaredField("myRestAdapter")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static void storeUser(int userId) {
        JsonObject user = new JsonObject();
        user.addProperty("stat", "ok");
        user.addProperty("user_id", userId);
        SharePref.getInstance(app()).setJsonUser(user);
        SharePref.getInstance(app()).setPrefUser("ok", null, 0, null, null, null, null, null, null,
                null, null, null, userId, null, null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
