package com.obvenor.cabstartuppassengerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvenor.passenger.chat.ChatActivity11;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class TripJobsTest extends AppTest {

    /** A form POST to the server, as the app's requests are; answers the reply. */
    static JSONObject post(String path, String... kv) {
        try {
            return send(path, kv);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject send(String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.url") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * A signed-up passenger whose booking driver 1 (Amir Khan, 2 min away) answered and the
     * passenger accepted, with the preferences the accept screen stores; returns the reference.
     */
    static String acceptedTrip(AppTest test) {
        String email = newEmail();
        post("/json.php?tag=pass_register", "txtb_email", email, "txtb_name", "Rider", "txtb_password", "pw", "login", email);
        test.loggedIn(email);
        JSONObject quote = post("/webservices/get_distence_and_drivers.php", "txtb_email", email, "origins", "51.5051",
                "origine", "-0.1310", "destinations", "51.5033", "destinatione", "-0.1195");
        String ref = quote.optString("refference_id");
        post("/webservices/call_driver_booking.php", "txtb_email", email, "txtb_did", "1", "refference_id", ref,
                "booking_type", "Normal_Booking", "txtb_note", "");
        Map<String, String> answer = server.driverRespondsToCall(ref);
        post("/webservices/passenger_response_to_driver_call_accept.php", "txtb_pid", email, "txtb_did", "1",
                "refference_id", ref, "Call_Type", "Normal_Booking");
        PreferenceManager.getDefaultSharedPreferences(test.app).edit().putString("ref_id", ref)
                .putString("driver_email", answer.get("driver_email"))
                .putString("road_distance_singleton", quote.optString("road_distance"))
                .putInt("timer_driver_accept", Integer.parseInt(answer.get("travel_time").replace(" min", ""))).commit();
        return ref;
    }

    static String state(String ref) {
        return post("/webservices/get_normal_booking_details.php", "refference_id", ref).optString("txtb_bstatus");
    }

    @Test
    public void tripScreenShowsTheDriverAndCallsAndChatsWithHim() throws Exception {
        acceptedTrip(this);
        ActivityDriverAccept trip = Robolectric.setupActivity(ActivityDriverAccept.class);
        waitFor(() -> text(trip.getWindow().getDecorView(), R.id.tvName).equals("Amir Khan"));
        assertEquals("LD16 ABC", text(trip.getWindow().getDecorView(), R.id.plate_no));
        assertEquals("Toyota Prius 2016", text(trip.getWindow().getDecorView(), R.id.tvCarBrand));
        assertEquals("1:59", text(trip.getWindow().getDecorView(), R.id.timer_driverAccept));
        // Picasso shows the photo it loaded (not its placeholder) in a PicassoDrawable.
        waitFor(() -> ((ImageView) trip.findViewById(R.id.ivPicDriverAccept)).getDrawable().getClass().getSimpleName()
                .equals("PicassoDrawable"));
        click(trip, R.id.bt_call_driverAccept);
        Intent call = nextStarted(trip);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+447700900101", call.getDataString());
        click(trip, R.id.bt_chat_driverAccept);
        Intent chat = nextStarted(trip);
        assertEquals(ChatActivity11.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("RECIVER_IDS").endsWith(",1"));
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static String dialogText(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    private ActivityDriverAccept openTrip() {
        ActivityDriverAccept trip = Robolectric.setupActivity(ActivityDriverAccept.class);
        waitFor(() -> text(trip.getWindow().getDecorView(), R.id.tvName).equals("Amir Khan"));
        return trip;
    }

    @Test
    public void driverPushesCarryTheRideFromArrivalToTheInvoice() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        acceptedTrip(this);
        ActivityDriverAccept trip = openTrip();
        assertFalse(trip.findViewById(R.id.bBoardingAccept).isEnabled());
        push("Message", "Driver Arrived");
        idle();
        assertEquals(app.getString(R.string.driver_arrived), dialogText(R.id.message));
        assertTrue(trip.findViewById(R.id.bBoardingAccept).isEnabled());
        push("Message", "Driver Boarding");
        idle();
        assertEquals(View.VISIBLE, trip.findViewById(R.id.bEndOfRide).getVisibility());
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        gps.simulateLocation(fix(51.5051, -0.1310));
        gps.simulateLocation(fix(51.5196, -0.1310)); // 1.00 mile north
        idle();
        assertEquals("1", text(trip.getWindow().getDecorView(), R.id.timer_driverAccept));
        push("Message", "Driver End Ride");
        Intent invoice = waitForStarted(trip, PaymentDetailsActivity.class);
        assertEquals(1.0, invoice.getDoubleExtra(ActivityDriverAccept.MILE_KEY, 0), 0.01);
        assertEquals(3.5, new JSONObject(invoice.getStringExtra(ActivityDriverAccept.DATA_KEY)).getDouble("minPrice"), 0);
        assertTrue(trip.isFinishing());
    }

    @Test
    public void passengerStartsBoardingAndEndsTheRide() throws Exception {
        String ref = acceptedTrip(this);
        ActivityDriverAccept trip = openTrip();
        push("Message", "Driver Arrived");
        idle();
        latestDialog().findViewById(R.id.positive).performClick();
        click(trip, R.id.bBoardingAccept);
        waitFor(() -> state(ref).equals("boarded"));
        push("Message", "Driver Boarding");
        idle();
        click(trip, R.id.bEndOfRide);
        waitFor(() -> state(ref).equals("completed"));
    }

    @Test
    public void passengerCancelsBoardingAndReturnsToTheMap() throws Exception {
        String ref = acceptedTrip(this);
        ActivityDriverAccept trip = openTrip();
        click(trip, R.id.bBoardingDeny);
        latestDialog().findViewById(R.id.not_what).performClick();
        waitForStarted(trip, ActivityNearDriverMap.class);
        assertEquals("cancelled", state(ref));
        assertTrue(trip.isFinishing());
    }

    @Test
    public void mapOffersToResumeTheLastTripOnBoard() throws Exception {
        acceptedTrip(this);
        ActivityController<ActivityDriverAccept> left = Robolectric.buildActivity(ActivityDriverAccept.class).setup();
        push("Message", "Driver Boarding");
        idle();
        left.pause().stop().destroy();
        ActivityNearDriverMap map = Robolectric.setupActivity(ActivityNearDriverMap.class);
        idle();
        assertEquals(app.getString(R.string.resume_msg), dialogText(R.id.message));
        latestDialog().findViewById(R.id.positive).performClick();
        Intent resumed = waitForStarted(map, ActivityDriverAccept.class);
        ActivityDriverAccept trip = Robolectric.buildActivity(ActivityDriverAccept.class, resumed).setup().get();
        assertEquals(View.VISIBLE, trip.findViewById(R.id.bEndOfRide).getVisibility());
        assertEquals(View.GONE, trip.findViewById(R.id.bBoardingAccept).getVisibility());
    }

    @Test
    public void eachDriverPushHasItsEffect() throws Exception {
        acceptedTrip(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ActivityController<ActivityDriverAccept> screen = Robolectric.buildActivity(ActivityDriverAccept.class).setup();
        ActivityDriverAccept trip = screen.get();
        push("Message", "Driver End Ride Cancelled");
        idle();
        assertEquals(app.getString(R.string.cancel_boarding_msg), dialogText(R.id.message));
        assertTrue(prefs.getBoolean("driver_end_ride_cancelled", false));
        push("Message", "Driver_Confirm_booking", "Call_status", "Confirmed");
        assertTrue(prefs.getBoolean("Driver_Confirm_booking", false));
        assertFalse(prefs.getBoolean("Driver_Cancel_booking", false));
        push("Message", "Driver_Confirm_booking", "Call_status", "Refused");
        assertTrue(prefs.getBoolean("Driver_Cancel_booking", false));
        push("Message", "Driver Tripped Call", "Msg_id", "2", "txtb_did", "1");
        idle();
        assertEquals(app.getString(R.string.boarding_cancel), dialogText(R.id.title));
        assertEquals("Traffic jam", dialogText(R.id.message));
        latestDialog().findViewById(R.id.positive).performClick();
        waitForStarted(trip, ActivityNearDriverMap.class);
        assertTrue(trip.isFinishing());

        // With the trip screen no longer showing, a driver push becomes a notification opening it.
        screen.pause().stop();
        push("Message", "Driver Arrived");
        assertTrue(prefs.getBoolean("start_trip", false));
        assertEquals(ActivityDriverAccept.class.getName(), notified(42901).getComponent().getClassName());

        push("Message", "Cabstartup Message", "data", "Roadworks on the bridge");
        Intent admin = notified(42001);
        AdminNotification note = Robolectric.buildActivity(AdminNotification.class, admin).setup().get();
        assertEquals("Roadworks on the bridge", dialogText(R.id.message));
        latestDialog().findViewById(R.id.positive).performClick();
        assertTrue(note.isFinishing());
    }

    /** The intent the notification posted under this id opens. */
    private Intent notified(int id) {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(id);
        return shadowOf(n.contentIntent).getSavedIntent();
    }
}
