package com.obvenor.cabstartuppassengerp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.obvenor.passenger.otherclasses.Singleton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.BackendServer;

/**
 * Shared set-up for the app's tests: the backend's stand-in on a free port with the app pointed at
 * it, the host parts a device would give (a signed package), and waits for the app's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;
    private static final AtomicInteger ids = new AtomicInteger();
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            // A run may be pointed at a server started alone: -Dserver.url=http://127.0.0.1:8099
            String base = System.getProperty("server.url", server.url());
            System.setProperty("backend.url", base);
            System.setProperty("foursquare.url", base + "/v2/venues");
            System.setProperty("places.url", base + "/maps/api/place/nearbysearch");
        }
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("0102")};
        Constructor<Singleton> fresh = Singleton.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Singleton clean = fresh.newInstance();
        for (Field f : Singleton.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(Singleton.getInstance(), f.get(clean));
            }
        }
    }

    /** A new email for each account a test makes, as the server keeps its accounts. */
    protected static String newEmail() {
        return "rider" + ids.incrementAndGet() + "." + System.nanoTime() % 100000 + "@example.com";
    }

    /** Stores a login as the login screen does. */
    protected void loggedIn(String email) {
        prefs().edit().putString("email", email).putBoolean("login_status", true).commit();
        Singleton.getInstance().SetEmail(email);
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Posts a form to the server as the app does (key, value, ...); the reply as JSON. */
    protected static JSONObject post(String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.url") + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a new passenger up on the server, with more fields if given (key, value, ...); answers the email. */
    protected static String account(String name, String password, String... more) {
        String email = newEmail();
        post("/json.php?tag=pass_register", Stream.concat(Stream.of("txtb_email", email, "txtb_name", name,
                "txtb_password", password), Stream.of(more)).toArray(String[]::new));
        return email;
    }

    /** A new passenger signed up (as account(...) makes one) and logged in. */
    protected String signedUp(String name, String password, String... more) {
        String email = account(name, password, more);
        loggedIn(email);
        return email;
    }

    /**
     * A signed-up passenger whose booking driver 1 (Amir Khan, 2 min away) answered and the
     * passenger accepted, with the preferences the accept screen stores; returns the reference.
     */
    protected String acceptedTrip() {
        String email = signedUp("Rider", "pw");
        JSONObject quote = post("/webservices/get_distence_and_drivers.php", "txtb_email", email, "origins", "51.5051",
                "origine", "-0.1310", "destinations", "51.5033", "destinatione", "-0.1195");
        String ref = quote.optString("refference_id");
        post("/webservices/call_driver_booking.php", "txtb_email", email, "txtb_did", "1", "refference_id", ref,
                "booking_type", "Normal_Booking", "txtb_note", "");
        Map<String, String> answer = server.driverRespondsToCall(ref);
        post("/webservices/passenger_response_to_driver_call_accept.php", "txtb_pid", email, "txtb_did", "1",
                "refference_id", ref, "Call_Type", "Normal_Booking");
        prefs().edit().putString("ref_id", ref).putString("driver_email", answer.get("driver_email"))
                .putString("road_distance_singleton", quote.optString("road_distance"))
                .putInt("timer_driver_accept", Integer.parseInt(answer.get("travel_time").replace(" min", ""))).commit();
        return ref;
    }

    /** The trip screen of the accepted trip, once it shows the driver. */
    protected static ActivityDriverAccept openTrip() {
        ActivityDriverAccept trip = Robolectric.setupActivity(ActivityDriverAccept.class);
        waitFor(() -> text(trip, R.id.tvName).equals("Amir Khan"));
        return trip;
    }

    /** Opens the launcher screen and lets its delay pass; answers the intent of the screen it opens. */
    protected static Intent splash() {
        ActivitySplash splash = Robolectric.setupActivity(ActivitySplash.class);
        idleFor(3);
        return nextStarted(splash);
    }

    /** Lets the app use the device's location. */
    protected void allowLocation() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The device's GPS reports this position. */
    protected void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
    }

    /** The notification the app posted under this id, or null. */
    protected Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** Runs the main looper until the condition holds, letting network replies arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets this many seconds pass on the main looper. */
    protected static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Intent waitForStarted(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Delivers a push as GCM would: an intent to the app's GCMIntentService (key, value, ...). */
    protected static void push(String... keysAndValues) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(GCMIntentService.class).onHandleIntent(push);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The gallery's provider: the picked image's orientation, as the media store answers. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{90});
            return c;
        }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The network drops while this runs: the backend's stand-in stops, then starts afresh (seed data only) on its port. */
    protected static void offline(Runnable during) {
        int port = java.net.URI.create(server.url()).getPort();
        server.stop();
        try {
            during.run();
        } finally {
            server = BackendServer.start(port);
        }
    }
}
