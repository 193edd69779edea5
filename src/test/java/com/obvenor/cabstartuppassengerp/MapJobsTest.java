/*
 * Drives the map home screen and booking flow: the rider's name and rating, nearby drivers by
 * vehicle type, the no-driver case, drawer navigation, address lookup on touch, the quote, calling
 * drivers with a timer that passes the call on, the found and sorry dialogs, and the
 * AcceptNormalBooking check screen. quoted() sets both trip ends on the Singleton before building
 * the map so it quotes on start, and keeps the map's controller in home so later steps can pause
 * and resume it. email names the test's passenger and booking() reads that passenger's first job
 * from the server, so each test sets email before calling the helpers.
 */
package com.obvenor.cabstartuppassengerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obvenor.passenger.otherclasses.Singleton;
import com.obvenor.passenger.services.ServiceGetLocations;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapJobsTest extends AppTest {
    /**
     * Trip ends in quoted()'s order: pickup latitude and longitude, then drop-off latitude and
     * longitude.
     */
    private static final String[] TRIP = {"51.508", "-0.1247", "51.53", "-0.08"};
    private String email;
    private ActivityController<ActivityNearDriverMap> home;

    private static GoogleMap map(ActivityNearDriverMap activity) {
        // Reaches the map object through the screen's map fragment, found by its R.id.map id.
        return ((MySupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static List<Integer> icons(ActivityNearDriverMap activity) {
        List<Integer> icons = new ArrayList<>();
        // One resource id per marker, in the map's marker order, so tests can compare exact icon
        // lists.
        for (Marker m : map(activity).getMarkers()) icons.add(m.getIcon().getResourceId());
        return icons;
    }

    /** The device's position: location allowed, the app's location service started, one fix. */
    private void position(double lat, double lng) {
        allowLocation();
        Robolectric.setupService(ServiceGetLocations.class);
        fix(lat, lng);
    }

    /** Both ends chosen, the map open and quoted; then the car type clicked (0 = none). */
    private ActivityNearDriverMap quoted(int carType, String... trip) {
        Singleton s = Singleton.getInstance();
        s.set_FromName("Charing Cross");
        s.setFromlat(Double.parseDouble(trip[0]));
        s.setFromLong(Double.parseDouble(trip[1]));
        s.set_toNAme("Hoxton");
        s.setToLat(Double.parseDouble(trip[2]));
        s.setToLong(Double.parseDouble(trip[3]));
        home = Robolectric.buildActivity(ActivityNearDriverMap.class).setup();
        ActivityNearDriverMap map = home.get();
        waitFor(() -> !text(map, R.id.tvDriverNearby).isEmpty());
        if (carType != 0) {
            // Blanking the driver count first makes the next wait pass only once the quote for the
            // clicked type has been written.
            type(map, R.id.tvDriverNearby, "");
            click(map, carType);
            waitFor(() -> !text(map, R.id.tvDriverNearby).isEmpty());
        }
        return map;
    }

    private JSONObject booking() throws Exception {
        JSONArray jobs = post("/webservices/advance_booking_jobs.php", "txtb_email", email).getJSONArray("jobs");
        // Looks up the booking details for that job's booking id and copies the job's note into
        // them, so one object answers both.
        return post("/webservices/get_normal_booking_details.php", "refference_id", jobs.getJSONObject(0).getString("txtb_bid"))
                .put("txtb_note", jobs.getJSONObject(0).getString("txtb_note"));
    }

    private static Dialog waitForDialog(int viewId, Dialog notThis) {
        // Passing the previous dialog as notThis waits for a newer one, which is how a second
        // call's timer is told from the first.
        waitFor(() -> latestDialog() != notThis && latestDialog().isShowing() && latestDialog().findViewById(viewId) != null);
        return latestDialog();
    }

    /** The driver being called answers: the server's push reaches the app. */
    private static void driverResponds(String ref) {
        List<String> extras = new ArrayList<>();
        // Flattens the server's push extras into key, value, key, value order for push().
        for (Map.Entry<String, String> e : server.driverRespondsToCall(ref).entrySet()) extras.addAll(Arrays.asList(e.getKey(), e.getValue()));
        push(extras.toArray(new String[0]));
    }

    @Test
    public void mapHomeShowsRiderAndNearbyDriversByType() throws Exception {
        email = signedUp("Map Rider", "secret1");
        // a driver rated this rider 4 stars after a trip
        String ref = post("/webservices/get_distence_and_drivers.php", "txtb_email", email, "origins", TRIP[0], "origine", TRIP[1],
                "destinations", TRIP[2], "destinatione", TRIP[3], "txtb_vehType", "Estate").getString("refference_id");
        // A full trip with driver 2 first, so that driver can rate this rider 4 stars and the map
        // shows that rating.
        post("/webservices/call_driver_booking.php", "txtb_email", email, "txtb_did", "2", "refference_id", ref);
        server.driverRespondsToCall(ref);
        post("/webservices/passenger_response_to_driver_call_accept.php", "txtb_pid", email, "txtb_did", "2", "refference_id", ref);
        post("/webservices/response_feedback.php", "refference_id", ref, "txtb_pid", email, "txtb_did", "2", "txtb_stars", "4", "txtb_ratedby", "d");

        ActivityNearDriverMap map = Robolectric.setupActivity(ActivityNearDriverMap.class);
        waitFor(() -> "Map Rider".equals(text(map, R.id.user_name)));
        assertEquals(4f, ((RatingBar) map.findViewById(R.id.rating_bar)).getRating(), 0.01f);
        position(51.508, -0.1247);
        // Around this position the map shows 6 markers, including one for each of the four vehicle
        // types checked below.
        waitFor(() -> map(map).getMarkers().size() == 6);
        assertTrue(icons(map).containsAll(Arrays.asList(R.drawable.ic_m_estate, R.drawable.ic_m_mpv, R.drawable.ic_m_mini_bus,
                R.drawable.ic_m_exective)));
        click(map, R.id.minibus);
        // Choosing mini bus leaves exactly one marker, with the mini bus icon.
        waitFor(() -> icons(map).equals(Arrays.asList(R.drawable.ic_m_mini_bus)));
    }

    @Test
    public void noDriverNearTheFixOrThePickupSaysSoAndBlocksBooking() throws Exception {
        email = signedUp("Far Rider", "secret1");
        ActivityNearDriverMap map = Robolectric.setupActivity(ActivityNearDriverMap.class);
        // A position far from every driver makes the address line say no driver is near.
        position(48.8566, 2.3522);
        waitFor(() -> map.getString(R.string.no_driver).equals(text(map, R.id.tvFromAddress)));
        assertTrue(map(map).getMarkers().isEmpty());
        ActivityNearDriverMap quote = quoted(0, "48.8566", "2.3522", "48.86", "2.34");
        assertEquals("0\nDrivers", text(quote, R.id.tvDriverNearby));
        assertEquals(map.getString(R.string.no_driver), text(quote, R.id.tvFromAddress));
        // A quote with 0 drivers also disables booking.
        assertFalse(quote.findViewById(R.id.bBooking).isEnabled());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        email = signedUp("Drawer Rider", "secret1");
        ActivityNearDriverMap map = Robolectric.setupActivity(ActivityNearDriverMap.class);
        View root = map.getWindow().getDecorView();
        // Each pair is a drawer item's tag and the screen its click starts.
        Object[][] items = {{"2", PassengerProfile.class}, {"3", ActivityPayWithCard.class}, {"4", com.obvenor.passenger.chat.Inbox.class},
                {"5", PassengerHistory.class}, {"8", Howitworks.class}, {"9", SocialMediaSharing.class}};
        for (Object[] item : items) {
            root.findViewWithTag(item[0]).performClick();
            assertEquals(((Class<?>) item[1]).getName(), nextStarted(map).getComponent().getClassName());
        }
        // Tag 10 asks first, then opens this package's page on the store.
        root.findViewWithTag("10").performClick();
        latestDialog().findViewById(R.id.positive).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName() + "&hl=en",
                nextStarted(map).getDataString());
        // With a trip to resume, tag 1's confirmation opens the driver-accept screen instead.
        prefs().edit().putBoolean("resume_last_trip_boarding", true).commit();
        root.findViewWithTag("1").performClick();
        latestDialog().findViewById(R.id.positive).performClick();
        assertEquals(ActivityDriverAccept.class.getName(), nextStarted(map).getComponent().getClassName());
    }

    @Test
    @Config(shadows = PlacesJobsTest.Streets.class)
    public void touchingTheMapBeforeAnyFixLooksUpTheAddressUnderItsCentre() throws Exception {
        email = signedUp("Touch Rider", "secret1");
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "1 Strand, London");
        // The shadowed geocoder answers every lookup with this one address.
        PlacesJobsTest.Streets.found = Collections.singletonList(address);
        ActivityNearDriverMap map = Robolectric.setupActivity(ActivityNearDriverMap.class);
        idle();
        // A touch ending on the map with no position yet reverse-geocodes the camera centre and
        // uses it as the pickup.
        map.getSupportFragmentManager().findFragmentById(R.id.map).getView()
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> "1 Strand, London".equals(text(map, R.id.tvFromAddress)));
        assertEquals(map(map).getCameraPosition().target.latitude, Singleton.getInstance().getFromlat(), 1e-9);
    }

    @Test
    public void quoteShowsDistancePriceDriversAndTime() throws Exception {
        email = signedUp("Quote Rider", "secret1");
        ActivityNearDriverMap map = quoted(R.id.estate, TRIP);
        // With the estate type chosen, one driver is near and the fields show that quote.
        assertEquals("1\nDrivers", text(map, R.id.tvDriverNearby));
        assertEquals("2.94", text(map, R.id.tvDistance));
        assertEquals("7.88", text(map, R.id.tvPrice));
        assertEquals("9\nMins", text(map, R.id.tvtime));
        assertTrue(map.findViewById(R.id.bBooking).isEnabled());
        // Two markers with the f and f1 icons, followed by the one estate driver.
        assertEquals(Arrays.asList(R.drawable.f, R.drawable.f1, R.drawable.ic_m_estate), icons(map));
    }

    @Test
    public void noteGoesWithBookingAndTimerPassesCallToNextDriver() throws Exception {
        email = signedUp("Note Rider", "secret1");
        ActivityNearDriverMap map = quoted(0, TRIP);
        click(map, R.id.add_note);
        ((android.widget.TextView) latestDialog().findViewById(R.id.note)).setText("Ring twice");
        latestDialog().findViewById(R.id.submit).performClick();
        click(map, R.id.bBooking);
        // Booking calls a driver and shows the timer dialog while the call is open.
        Dialog timer = waitForDialog(R.id.timer, null);
        JSONObject called = booking();
        assertEquals("Ring twice", called.getString("txtb_note"));
        assertEquals("calling", called.getString("txtb_bstatus"));
        // Runs 21 seconds, past the timer, so the call passes to another driver and a new timer
        // dialog appears.
        idleFor(21);
        waitForDialog(R.id.timer, timer);
        assertNotEquals(called.getString("driver_email"), booking().getString("driver_email"));
    }

    @Test
    public void lastRefusalShowsSorryWhoseButtonAsksAgain() throws Exception {
        email = signedUp("Sorry Rider", "secret1");
        ActivityNearDriverMap map = quoted(R.id.estate, TRIP);
        click(map, R.id.bBooking);
        waitForDialog(R.id.timer, null);
        idleFor(21);
        // With the estate type only one driver is near, so when its timer runs out there is nobody
        // left and the sorry dialog appears with the booking marked unanswered.
        Dialog sorry = waitForDialog(R.id.charctor, null);
        assertEquals(map.getString(R.string.sorry), text(sorry, R.id.title));
        assertEquals("unanswered", booking().getString("txtb_bstatus"));
        // Blanked so the wait below sees the new quote the dialog's button asks for.
        type(map, R.id.tvDriverNearby, "");
        sorry.findViewById(R.id.submit).performClick();
        waitFor(() -> "1\nDrivers".equals(text(map, R.id.tvDriverNearby)));
    }

    /** Booked, the driver being called answers and Continue is tapped on the dialog that says so. */
    private AcceptNormalBooking driverFound(int carType) throws Exception {
        ActivityNearDriverMap map = quoted(carType, TRIP);
        click(map, R.id.bBooking);
        waitForDialog(R.id.timer, null);
        driverResponds(booking().getString("refference_id"));
        // The found dialog follows the driver's answer; Continue opens the check screen.
        Dialog found = waitForDialog(R.id.charctor, null);
        assertEquals(map.getString(R.string.hurray), text(found, R.id.title));
        found.findViewById(R.id.submit).performClick();
        Intent check = waitForStarted(map, AcceptNormalBooking.class);
        // The map is paused while the check screen is up; callers resume it themselves.
        home.pause();
        return Robolectric.buildActivity(AcceptNormalBooking.class, check).setup().get();
    }

    @Test
    public void refusingOrLettingTheCheckRunOutPassesTheCallOnOrResetsTheMap() throws Exception {
        email = signedUp("Refuse Rider", "secret1");
        AcceptNormalBooking screen = driverFound(0);
        String first = booking().getString("driver_email");
        // Refusing finishes the check and the resumed map calls the next driver with a new timer.
        click(screen, R.id.refuse);
        waitFor(screen::isFinishing);
        home.resume();
        waitForDialog(R.id.timer, null);
        assertEquals("calling", booking().getString("txtb_bstatus"));
        assertNotEquals(first, booking().getString("driver_email"));
        // The open timer dialog is dismissed before the second case in this test starts.
        latestDialog().dismiss();

        email = signedUp("Timeout Rider", "secret1");
        screen = driverFound(R.id.estate);
        // Letting the check screen's time run out with the only estate driver finishes it and
        // leaves the booking unanswered.
        idleFor(21);
        waitFor(screen::isFinishing);
        assertEquals("unanswered", booking().getString("txtb_bstatus"));
        type(home.get(), R.id.tvDriverNearby, "");
        // Resuming the map after the timeout asks for a new quote, which brings back the one
        // estate driver.
        home.resume();
        waitFor(() -> "1\nDrivers".equals(text(home.get(), R.id.tvDriverNearby)));
    }

    @Test
    public void acceptedDriverIsShownAndAcceptStartsTheTrip() throws Exception {
        email = signedUp("Accept Rider", "secret1");
        AcceptNormalBooking screen = driverFound(R.id.estate);
        String ref = booking().getString("refference_id");
        JSONObject driver = post("/webservices/get_driver.php", "txtb_did", "2");
        waitFor(() -> "Beth Roberts".equals(text(screen, R.id.tv_name_acceptance)));
        assertEquals("Skoda Octavia Estate 2018", text(screen, R.id.tv_brandname_acceptance));
        assertEquals("2.00 GBP/Mile", text(screen, R.id.tv_perkm));
        // The shown rating must be within a quarter star of the server's.
        assertEquals(Float.parseFloat(driver.getString("rating")), ((RatingBar) screen.findViewById(R.id.ratingBar1)).getRating(), 0.25f);
        // services n|y|y|y|y|n: four icons in the first four places, the fourth the card one
        assertEquals(R.drawable.ic_card, shadowOf(((ImageView) screen.findViewById(R.id.iv_pets)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_credit_cards).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_lang_english).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_lang_usa).getVisibility());
        JSONArray reviews = driver.getJSONArray("lastReviews");
        assertEquals(reviews.getJSONObject(0).getString("pass_name"), text(screen, R.id.tv_name_of_viewer));
        // Forward and backward step through the driver's latest reviews.
        click(screen, R.id.forward);
        assertEquals(reviews.getJSONObject(1).getString("pass_name"), text(screen, R.id.tv_name_of_viewer));
        click(screen, R.id.backward);
        assertEquals(reviews.getJSONObject(0).getString("pass_name"), text(screen, R.id.tv_name_of_viewer));

        click(screen, R.id.rel_accept_acceptance);
        waitForStarted(screen, ActivityDriverAccept.class);
        // Accepting keeps the booking's reference in prefs and moves the booking to accepted.
        assertEquals(ref, prefs().getString("ref_id", ""));
        assertEquals("accepted", booking().getString("txtb_bstatus"));
    }

    @Test
    public void acceptThatFailsOnTheNetworkClosesTheCheck() throws Exception {
        email = signedUp("Offline Rider", "secret1");
        AcceptNormalBooking screen = driverFound(R.id.estate);
        waitFor(() -> "Beth Roberts".equals(text(screen, R.id.tv_name_acceptance)));
        // Even when the accept request fails, the check screen has to close.
        offline(() -> {
            click(screen, R.id.rel_accept_acceptance);
            waitFor(screen::isFinishing);
        });
    }
}
