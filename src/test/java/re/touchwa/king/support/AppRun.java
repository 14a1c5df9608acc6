package re.touchwa.king.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;


import android.widget.GridLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.bumptech.glide.Glide;

import io.realm.Realm;
import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.activity.DashboardActivity;
import re.touchwa.king.activity.SplashActivity;
import re.touchwa.king.model.User;
import re.touchwa.king.util.TWRRequestQueue;

/**
 * Runs the app under Robolectric against a fresh backend stand-in (stubs/server), one per test,
 * with the app's endpoint setting pointed at it, as the environment chooser would save it.
 */
public class AppRun extends ExternalResource {
    public static final String MARIO_EMAIL = "mario.rossi@example.com";
    public static final String MARIO_PASSWORD = "Mario2024!";
    public static final String MARIO_TOKEN = "tok-mario-5f2a9c";

    private Process server;
    public String endpoint;

    @Override
    protected void before() throws Throwable {
        forgetSingletons();
        server = new ProcessBuilder("python3", "stubs/server/loyalty_server.py", "--port", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertNotNull("the stand-in server did not start", port);
        endpoint = "http://127.0.0.1:" + port.trim();
        context().getSharedPreferences("SaporeDiMare", 0).edit()
                .putString("endpoint", endpoint)
                .putString("setup", "KING_RELEASE")
                .putString("environment", "King")
                .putString("username", "DemoLoyaltyApp")
                .putString("password", "YOUR_SERVICE_PASSWORD")
                .commit();
    }

    @Override
    protected void after() {
        settle();
        // Answers still on their way (images above all) would land in the next test's looper.
        TWRRequestQueue.getInstance(context()).getRequestQueue().cancelAll(request -> true);
        Glide.tearDown();
        server.destroy();
    }

    /** Stops the stand-in server, as when the backend can't be reached. */
    public void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    /**
     * Lets the app's requests of this test end, and the screens' answers to them run, before the
     * server goes: an answer left on the main looper is dropped with it, and the request's task
     * would hold the app's serial task queue, and the next test, for its 45 s.
     */
    private static void settle() {
        for (int round = 0; round < 3; round++) {
            AtomicBoolean done = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            idleUntil("the app's requests", done::get);
        }
    }

    /**
     * Holds the app's requests queued after this call on its serial task queue until the returned
     * latch is counted down; its count drops from 2 to 1 when the queue reaches the hold.
     */
    public static CountDownLatch holdRequests() {
        CountDownLatch held = new CountDownLatch(2);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            held.countDown();
            try {
                held.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return held;
    }

    /** Lets the held requests run and their answers reach the screens, while the next hold waits. */
    public static void answerHeld(CountDownLatch held, CountDownLatch next) {
        held.countDown();
        idleUntil("the held requests", () -> next.getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the screen, has the system destroy it (as to free memory, so it is not finishing)
     * before its first requests answer, then lets them answer.
     */
    public static void answerAfterTheSystemClosed(ActivityController<?> screen) {
        CountDownLatch load = holdRequests();
        screen.setup().pause().stop().destroy();
        CountDownLatch after = holdRequests();
        answerHeld(load, after);
        after.countDown();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's singletons outlive Robolectric's application of one test: each test starts clean. */
    private static void forgetSingletons() throws Exception {
        for (String name : new String[]{"util.Utils", "util.Router", "util.SessionManager",
                "util.TWRRequestQueue", "util.RegistrationUtils", "util.BarcodeGenerator"}) {
            Field instance = Class.forName("re.touchwa.king." + name).getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field user = Class.forName("re.touchwa.king.util.SessionManager").getDeclaredField("user");
        user.setAccessible(true);
        user.set(null, null);
        Field files = Realm.class.getDeclaredField("FILES");
        files.setAccessible(true);
        ((Map<?, ?>) files.get(null)).clear();
        TWRApplication.realm = Realm.getDefaultInstance();
        re.touchwa.king.common.TWRMainActivity.observationSent = false;
    }

    /**
     * Runs the main looper until the condition holds, while the app's background tasks work; its clock
     * moves on with the time waited, so that delayed posts (e.g. Volley's image replies) run too.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(context(), activity));
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Waits for the app to open its next screen, checks that it is the expected one and opens it. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        idleUntil("a new screen", () -> (started[0] = shadowOf(
                (android.app.Application) context()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return start(expected, started[0]);
    }

    /** Stores a customer in Realm, with the credentials the splash logs in with, as after a log in. */
    public static void storeCustomer(String token, String email, String password) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(User.fromJSON(new JSONObject().put("token", token).put("emailAddress", email)));
        realm.commitTransaction();
        context().getSharedPreferences("SETUP_USER", 0).edit()
                .putString("USER_USERNAME", email).putString("USER_PASSWORD", password).commit();
    }

    /** Mario's saved log in takes the start to the dashboard, whose grid RefreshTile builds. */
    public static DashboardActivity dashboard() throws Exception {
        storeCustomer(MARIO_TOKEN, MARIO_EMAIL, MARIO_PASSWORD);
        start(SplashActivity.class);
        DashboardActivity dashboard = next(DashboardActivity.class);
        GridLayout grid = dashboard.findViewById(R.id.gridLayout);
        idleUntil("the tiles", () -> grid.getChildCount() == tiles().length());
        return dashboard;
    }

    /** The setup's tiles in the stand-in server's data, in the order of the dashboard's grid. */
    public static JSONArray tiles() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                    StandardCharsets.UTF_8)).getJSONObject("setup").getJSONArray("tiles");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the dashboard's tile of that command type. */
    public static void tap(DashboardActivity dashboard, String commandType) throws Exception {
        forgetStartedScreens();
        JSONArray tiles = tiles();
        GridLayout grid = dashboard.findViewById(R.id.gridLayout);
        for (int i = 0; i < tiles.length(); i++) {
            if (tiles.getJSONObject(i).getString("commandType").equals(commandType)) {
                grid.getChildAt(i).findViewById(R.id.cardView).performClick();
                return;
            }
        }
        throw new AssertionError("no " + commandType + " tile");
    }

    /** Forgets the screens asked for so far, such as the permission request of the dashboard and the access hub. */
    public static void forgetStartedScreens() {
        while (shadowOf((android.app.Application) context()).getNextStartedActivity() != null) {
        }
    }
}
