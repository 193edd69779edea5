/*
 * Checks where the splash screen leads: phone verification on a first launch, the near-driver map
 * once a login is stored.
 */
package com.obvenor.cabstartuppassengerp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchLandsOnPhoneVerification() {
        assertEquals(ActivityPhoneVerification.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void storedLoginLandsOnMap() {
        loggedIn("a@b.co");
        assertEquals(ActivityNearDriverMap.class.getName(), splash().getComponent().getClassName());
    }
}
