package com.obvenor.cabstartuppassengerp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.obvenor.passenger.otherclasses.Singleton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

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
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("email", email).putBoolean("login_status", true).commit();
        Singleton.getInstance().SetEmail(email);
    }

    /** Runs the main looper until the condition holds, letting network replies arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
}
