package com.obvenor.cabstartuppassengerp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends AppTest {

    private String landing() {
        ActivitySplash splash = Robolectric.setupActivity(ActivitySplash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchLandsOnPhoneVerification() {
        assertEquals(ActivityPhoneVerification.class.getName(), landing());
    }

    @Test
    public void storedLoginLandsOnMap() {
        loggedIn("a@b.co");
        assertEquals(ActivityNearDriverMap.class.getName(), landing());
    }
}
