/*
 * Opens the trip screen, ActivityDriverAccept, on a booking the backend already holds as accepted,
 * and moves the ride along with driver pushes, location fixes and button clicks. Screen effects
 * are read from views, dialogs, preferences and the intents started, while the booking's
 * server-side status is polled through state(). Pushes that arrive while the screen is stopped
 * must become notifications whose intents reopen the trip, the invoice or the admin message.
 */
package com.obvenor.cabstartuppassengerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.obvenor.passenger.chat.ChatActivity11;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TripJobsTest extends AppTest {

    /**
     * optString gives an empty string when the reply has no status, such as for an unknown
     * reference, so waitFor keeps polling instead of throwing.
     */
    static String state(String ref) {
        return post("/webservices/get_normal_booking_details.php", "refference_id", ref).optString("txtb_bstatus");
    }

    @Test
    public void tripScreenShowsTheDriverAndCallsAndChatsWithHim() throws Exception {
        acceptedTrip();
        ActivityDriverAccept trip = openTrip();
        assertEquals("LD16 ABC", text(trip, R.id.plate_no));
        assertEquals("Toyota Prius 2016", text(trip, R.id.tvCarBrand));
        assertEquals("1:59", text(trip, R.id.timer_driverAccept));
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
        // The receiver ids must end with the driver's id, 1, after the passenger's.
        assertTrue(chat.getStringExtra("RECIVER_IDS").endsWith(",1"));
    }

    @Test
    public void driverPushesCarryTheRideFromArrivalToTheInvoice() throws Exception {
        allowLocation();
        acceptedTrip();
        ActivityDriverAccept trip = openTrip();
        // Boarding stays disabled until the Driver Arrived push.
        assertFalse(trip.findViewById(R.id.bBoardingAccept).isEnabled());
        push("Message", "Driver Arrived");
        idle();
        assertEquals(app.getString(R.string.driver_arrived), text(latestDialog(), R.id.message));
        assertTrue(trip.findViewById(R.id.bBoardingAccept).isEnabled());
        push("Message", "Driver Boarding");
        idle();
        assertEquals(View.VISIBLE, trip.findViewById(R.id.bEndOfRide).getVisibility());
        // The two fixes are 0.0145 degrees of latitude apart, about 1.00 mile at roughly 69 miles
        // per degree, and the counter shows it as 1.
        fix(51.5051, -0.1310);
        fix(51.5196, -0.1310); // 1.00 mile north
        idle();
        assertEquals("1", text(trip, R.id.timer_driverAccept));
        push("Message", "Driver End Ride");
        Intent invoice = waitForStarted(trip, PaymentDetailsActivity.class);
        // The invoice gets the counted miles, within 0.01, and trip data carrying minPrice 3.5.
        assertEquals(1.0, invoice.getDoubleExtra(ActivityDriverAccept.MILE_KEY, 0), 0.01);
        assertEquals(3.5, new JSONObject(invoice.getStringExtra(ActivityDriverAccept.DATA_KEY)).getDouble("minPrice"), 0);
        assertTrue(trip.isFinishing());
    }

    /**
     * The passenger's clicks, not pushes, move the server booking: boarding to boarded, then end
     * of ride to completed; both calls are asynchronous, so the test polls.
     */
    @Test
    public void passengerStartsBoardingAndEndsTheRide() throws Exception {
        String ref = acceptedTrip();
        ActivityDriverAccept trip = openTrip();
        push("Message", "Driver Arrived");
        idle();
        // Dismisses the arrival dialog before clicking the screen under it.
        latestDialog().findViewById(R.id.positive).performClick();
        click(trip, R.id.bBoardingAccept);
        waitFor(() -> state(ref).equals("boarded"));
        push("Message", "Driver Boarding");
        idle();
        click(trip, R.id.bEndOfRide);
        waitFor(() -> state(ref).equals("completed"));
    }

    /**
     * Denying boarding asks for a reason; choosing one must cancel the booking on the server and
     * take the passenger back to the map.
     */
    @Test
    public void passengerCancelsBoardingAndReturnsToTheMap() throws Exception {
        String ref = acceptedTrip();
        ActivityDriverAccept trip = openTrip();
        click(trip, R.id.bBoardingDeny);
        latestDialog().findViewById(R.id.not_what).performClick();
        waitForStarted(trip, ActivityNearDriverMap.class);
        assertEquals("cancelled", state(ref));
        assertTrue(trip.isFinishing());
    }

    @Test
    public void mapOffersToResumeTheLastTripOnBoard() throws Exception {
        allowLocation();
        acceptedTrip();
        ActivityController<ActivityDriverAccept> left = Robolectric.buildActivity(ActivityDriverAccept.class).setup();
        push("Message", "Driver Boarding");
        idle();
        // The first screen is fully destroyed after boarding, so the map must find the ride to
        // resume without it.
        left.pause().stop().destroy();
        ActivityNearDriverMap map = Robolectric.setupActivity(ActivityNearDriverMap.class);
        idle();
        assertEquals(app.getString(R.string.resume_msg), text(latestDialog(), R.id.message));
        latestDialog().findViewById(R.id.positive).performClick();
        Intent resumed = waitForStarted(map, ActivityDriverAccept.class);
        // The resumed intent rebuilds the trip screen in its on-board state: end of ride shown,
        // boarding hidden.
        ActivityDriverAccept trip = Robolectric.buildActivity(ActivityDriverAccept.class, resumed).setup().get();
        assertEquals(View.VISIBLE, trip.findViewById(R.id.bEndOfRide).getVisibility());
        assertEquals(View.GONE, trip.findViewById(R.id.bBoardingAccept).getVisibility());
        // the resumed ride goes on counting its miles once the driver's details have come
        waitFor(() -> text(trip, R.id.tvName).equals("Amir Khan"));
        fix(51.5051, -0.1310);
        fix(51.5196, -0.1310);
        idle();
        assertEquals("1", text(trip, R.id.timer_driverAccept));
        // and a second reopening is still the ride
        ActivityDriverAccept again = Robolectric.buildActivity(ActivityDriverAccept.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.bEndOfRide).getVisibility());
    }

    @Test
    public void rideEndedBeforeTheDriverDetailsCameStillOpensTheInvoice() throws Exception {
        acceptedTrip();
        // With no active network the screen opens without loading the driver's details, and the
        // end-of-ride push must still reach the invoice.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityDriverAccept trip = Robolectric.setupActivity(ActivityDriverAccept.class);
        push("Message", "Driver End Ride");
        waitForStarted(trip, PaymentDetailsActivity.class);
        assertTrue(trip.isFinishing());
    }

    @Test
    public void eachDriverPushHasItsEffect() throws Exception {
        acceptedTrip();
        SharedPreferences prefs = prefs();
        ActivityController<ActivityDriverAccept> screen = Robolectric.buildActivity(ActivityDriverAccept.class).setup();
        ActivityDriverAccept trip = screen.get();
        // Each push here is sent while the screen is showing, and each leaves a dialog, a
        // preference flag or both.
        push("Message", "Driver End Ride Cancelled");
        idle();
        assertEquals(app.getString(R.string.cancel_boarding_msg), text(latestDialog(), R.id.message));
        assertTrue(prefs.getBoolean("driver_end_ride_cancelled", false));
        // The Call_status value picks the flag: Confirmed sets Driver_Confirm_booking only,
        // Refused sets Driver_Cancel_booking.
        push("Message", "Driver_Confirm_booking", "Call_status", "Confirmed");
        assertTrue(prefs.getBoolean("Driver_Confirm_booking", false));
        assertFalse(prefs.getBoolean("Driver_Cancel_booking", false));
        push("Message", "Driver_Confirm_booking", "Call_status", "Refused");
        assertTrue(prefs.getBoolean("Driver_Cancel_booking", false));
        // Msg_id 2 must show the reason Traffic jam, and confirming it returns to the map.
        push("Message", "Driver Tripped Call", "Msg_id", "2", "txtb_did", "1");
        idle();
        assertEquals(app.getString(R.string.boarding_cancel), text(latestDialog(), R.id.title));
        assertEquals("Traffic jam", text(latestDialog(), R.id.message));
        latestDialog().findViewById(R.id.positive).performClick();
        waitForStarted(trip, ActivityNearDriverMap.class);
        assertTrue(trip.isFinishing());

        // With the trip screen no longer showing, a driver push becomes a notification opening it.
        screen.pause().stop();
        push("Message", "Driver Arrived");
        // Besides the notification, the push leaves start_trip set in preferences.
        assertTrue(prefs.getBoolean("start_trip", false));
        assertEquals(ActivityDriverAccept.class.getName(), notified(42901).getComponent().getClassName());

        // An admin message opens AdminNotification, whose dialog shows the pushed text and closes
        // the activity on confirm.
        push("Message", "Cabstartup Message", "data", "Roadworks on the bridge");
        Intent admin = notified(42001);
        AdminNotification note = Robolectric.buildActivity(AdminNotification.class, admin).setup().get();
        assertEquals("Roadworks on the bridge", text(latestDialog(), R.id.message));
        latestDialog().findViewById(R.id.positive).performClick();
        assertTrue(note.isFinishing());
    }

    @Test
    public void endOfRideNotificationOpensThatTripsInvoice() throws Exception {
        acceptedTrip();
        ActivityController<ActivityDriverAccept> screen = Robolectric.buildActivity(ActivityDriverAccept.class).setup();
        // The driver's details have loaded before the screen is stopped.
        waitFor(() -> text(screen.get(), R.id.tvName).equals("Amir Khan"));
        screen.pause().stop();
        push("Message", "Driver End Ride");
        // The stopped screen still starts the invoice, and the notification's intent must open one
        // showing the trip's final amount.
        waitForStarted(screen.get(), PaymentDetailsActivity.class);
        PaymentDetailsActivity invoice = Robolectric.buildActivity(PaymentDetailsActivity.class, notified(42501)).setup().get();
        assertEquals("5.8 GBP", text(invoice, R.id.final_ammount));
    }

    /** The intent the notification posted under this id opens. */
    private Intent notified(int id) {
        // The pending intent's saved intent is read through its Robolectric shadow, so the test
        // checks the target without sending it.
        return shadowOf(notification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void aNewTripDialogClosesTheOneShowing() throws Exception {
        acceptedTrip();
        openTrip();
        push("Message", "Driver Arrived");
        idle();
        // Keeps the arrival dialog so it can be checked after the next push replaces it.
        android.app.Dialog arrived = latestDialog();
        push("Message", "Driver Tripped Call", "Msg_id", "2", "txtb_did", "1");
        idle();
        assertEquals("Traffic jam", text(latestDialog(), R.id.message));
        // Only one trip dialog may show at a time.
        assertFalse(arrived.isShowing());
    }
}
