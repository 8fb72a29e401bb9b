/*
 * Builds the shared state the tests run against. serve writes the given agents and store version
 * to a temp file, starts the stubs server on it and points the app there through system
 * properties. storeUser then signs one agent in. pacedAtOnce and await let the app's timed
 * background work finish while a test waits on the main looper. reset clears the two app
 * singletons so the next use builds them from the current context and URLs, which is why pointAt
 * ends with it.
 */
package co.syriren.android;

import android.content.Context;
import android.os.Looper;

import co.syriren.android.client.MyRestAdapter;
import co.syriren.android.utils.SharePref;
import co.syriren.stubs.StubServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rampo.updatechecker.UpdateChecker;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: each test gets the app's singletons afresh (they keep the first context and the
 * first endpoints they see), a stored user where it needs one, and the stubs server on its own data.
 */
public final class Fixtures {

    /**
     * Kept between calls so restart can start the server again on the same data after it has been
     * stopped.
     */
    private static Path dataFile;

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() throws Exception {
        // Both fields are static singletons; setting them to null through reflection makes the
        // next getInstance build a new one.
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
        // The preference user gets "ok" and the user id; every other field stays null or 0.
        SharePref.getInstance(app()).setPrefUser("ok", null, 0, null, null, null, null, null, null,
                null, null, null, userId, null, null, null);
    }

    /** An agent with a password of "secret" and n listings, their bedrooms -1, 0, 1, 2 in turn. */
    public static JsonObject agent(int userId, int n) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", userId);
        user.addProperty("fullname", "Agent " + userId);
        JsonArray listings = new JsonArray();
        for (int i = 1; i <= n; i++) {
            JsonObject listing = new JsonObject();
            // Ids are unique across agents: agent 1001's third listing is 1001 * 1000 + 3 =
            // 1001003.
            listing.addProperty("listing_id", userId * 1000 + i);
            listing.addProperty("type_code", "SALE");
            listing.addProperty("property_name", "Name " + i);
            listing.addProperty("property_type_code", "CONDO");
            listing.addProperty("price", Integer.toString(1000 + i));
            // Cycles through four values: i = 1 gives 0 % 4 - 1 = -1, i = 4 gives 2, and i = 5
            // gives -1 again.
            listing.addProperty("bedrooms", (i - 1) % 4 - 1);
            listings.add(listing);
        }
        JsonObject agent = new JsonObject();
        agent.addProperty("email", userId + "@example.com");
        agent.addProperty("password", "secret");
        agent.add("user", user);
        agent.add("listings", listings);
        return agent;
    }

    /** Starts the stubs server on a free port with these agents and store version, and points the app at it. */
    public static StubServer serve(String storeVersion, JsonObject... agents) throws Exception {
        JsonObject data = new JsonObject();
        data.add("store", new JsonObject());
        data.getAsJsonObject("store").addProperty("co.syriren.android", storeVersion);
        data.add("agents", new JsonArray());
        for (JsonObject agent : agents) {
            data.getAsJsonArray("agents").add(agent);
        }
        dataFile = Files.createTempFile("stubs", ".json");
        Files.write(dataFile, data.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port; url() reports the port it actually got.
        StubServer stubs = StubServer.start(0, dataFile);
        pointAt(stubs);
        return stubs;
    }

    /** Starts the stopped stubs server again, on its port and data. */
    public static StubServer restart(StubServer stubs) throws Exception {
        // Reusing the old port matters because the app singletons keep the URL they were built
        // with, and restart does not reset them.
        return StubServer.start(URI.create(stubs.url()).getPort(), dataFile);
    }

    public static void pointAt(StubServer stubs) throws Exception {
        System.setProperty("co.syriren.android.base_url", stubs.url());
        System.setProperty("co.syriren.android.pg_url", stubs.url());
        System.setProperty(UpdateChecker.STORE_URL, stubs.url() + "/store");
        reset();
    }

    /** The app paces its requests and retries with timers; from here on each timer fires at once. */
    public static void pacedAtOnce() {
        // The replacement lasts for all of RxJava until RxJavaHooks.reset is called, as
        // SyncServiceTest's tearDown does.
        RxJavaHooks.setOnComputationScheduler(computation -> new Scheduler() {
            @Override
            public Worker createWorker() {
                Worker io = Schedulers.io().createWorker();
                return new Worker() {
                    @Override
                    public Subscription schedule(Action0 action) {
                        return io.schedule(action);
                    }

                    @Override
                    public Subscription schedule(Action0 action, long delayTime, TimeUnit unit) {
                        // The delay is dropped and the action goes to an io worker at once, so it
                        // still runs off the test thread.
                        return io.schedule(action);
                    }

                    @Override
                    public void unsubscribe() {
                        io.unsubscribe();
                    }

                    @Override
                    public boolean isUnsubscribed() {
                        return io.isUnsubscribed();
                    }
                };
            }
        });
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, as the app's clock goes on, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, which is about ten seconds of both looper time and real
        // time. The looper runs first, so main-thread posts from background work are handled
        // before the check; the sleep gives background threads time to progress.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
