/*
 * Drives the pickup and drop-off picker that the home map screen opens, checking where each chosen
 * place ends up. A place can come from a Foursquare list, a Google list, a frequent list, a search
 * drop-down or a point on a map. Results are read back from the home screen's address bars, the
 * Singleton that holds the trip's ends, and the local SQLite table of saved places. A Robolectric
 * shadow stands in for the device geocoder so the map point resolves to an address the test
 * chooses.
 */
package com.obvenor.cabstartuppassengerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obvenor.passenger.otherclasses.Singleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlacesJobsTest extends AppTest {

    private ActivityController<ActivityNearDriverMap> home() {
        signedUp("Place Rider", "secret1");
        allowLocation();
        // The device location is set before the map screen is built, so the screen starts with a
        // known position.
        fix(51.508, -0.1247);
        return Robolectric.buildActivity(ActivityNearDriverMap.class).setup();
    }

    /** Taps the pickup (rlFrom) or drop-off (rlTo) bar and opens the picker it starts. */
    private static ActivityGoogleFourSquare picker(ActivityController<ActivityNearDriverMap> home, int end) {
        click(home.get(), end);
        Intent open = waitForStarted(home.get(), ActivityGoogleFourSquare.class);
        // Pausing the home screen mirrors it being covered by the picker; tests resume it
        // afterwards to see the chosen address.
        home.pause();
        return Robolectric.buildActivity(ActivityGoogleFourSquare.class, open).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(ActivityGoogleFourSquare picker, Class<T> type) {
        // Returns the first pager fragment of the given class, checking each fragment in the
        // manager's order.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError(type + " not in the pager");
    }

    private static ListView list(Fragment page, int id) {
        ListView lv = (ListView) page.getView().findViewById(id);
        // Waits until the list has at least one row, because rows arrive after a fetch rather than
        // on creation.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    /** Taps the row showing this name. */
    private static void pick(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Rows are maps, and their "name" entry is the text shown; the first matching row is
            // clicked.
            if (name.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("name"))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private int saved(String name) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("MY_DATABASE").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Counts saved rows whose from_Address equals the name. The cursor is closed by
        // try-with-resources and the database in finally.
        try (Cursor c = db.rawQuery("select count(*) from MY_TABLE where from_Address = ?", new String[]{name})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void pickupFromFoursquareAndDropOffFromGoogleAreShownQuotedAndSavedOnce() throws Exception {
        ActivityController<ActivityNearDriverMap> home = home();
        ActivityGoogleFourSquare places = picker(home, R.id.rlFrom);
        pick(list(page(places, FourSqureFragment.class), R.id.fourlist), "Charing Cross Station");
        assertTrue(places.isFinishing());
        home.resume();
        assertEquals("Charing Cross Station", text(home.get(), R.id.tvFromAddress));

        places = picker(home, R.id.rlTo);
        pick(list(page(places, ActivityFrequentFourSquareGoogle.class), R.id.google_places_list), "Somerset House");
        home.resume();
        assertEquals("Somerset House", text(home.get(), R.id.tvToAddress));
        waitFor(() -> home.get().findViewById(R.id.bBooking).isEnabled());

        places = picker(home, R.id.rlFrom);
        ListView frequent = list(page(places, FrequentFragment.class), R.id.frequent_list);
        // The two places picked above are the only frequent entries.
        assertEquals(2, frequent.getAdapter().getCount());
        pick(list(page(places, FourSqureFragment.class), R.id.fourlist), "Charing Cross Station");
        // Picking the same pickup a second time must not add a second row.
        assertEquals(1, saved("Charing Cross Station"));
    }

    /** The device's geocoder: every point is at the address a test gives; it asks the network, so not on the main thread. */
    @Implements(Geocoder.class)
    public static class Streets {
        /**
         * Static so a test can set the addresses before the picker geocodes; it is shared by every
         * Geocoder call in the test.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            // Geocoding on the main thread throws, so the address only appears when the app looks
            // it up off the main thread.
            if (Looper.getMainLooper().isCurrentThread()) throw new IOException("geocoding on the main thread");
            return found;
        }
    }

    @Test
    @Config(shadows = Streets.class)
    public void searchMapPanAndFrequentPick() throws Exception {
        ActivityController<ActivityNearDriverMap> home = home();
        ActivityGoogleFourSquare places = picker(home, R.id.rlTo);
        FourSqureFragment foursquare = page(places, FourSqureFragment.class);
        AutoCompleteTextView search = (AutoCompleteTextView) foursquare.getView().findViewById(R.id.etSearchVenues);
        search.setText("Square");
        foursquare.getView().findViewById(R.id.bt_searchvenues).performClick();
        // The first search only needs to produce an adapter; the second waits for a result list
        // whose first entry is the expected museum.
        waitFor(() -> search.getAdapter() != null);
        search.setText("British");
        foursquare.getView().findViewById(R.id.bt_searchvenues).performClick();
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0 && "British Museum".equals(search.getAdapter().getItem(0)));
        search.setListSelection(0);
        search.performCompletion();
        Singleton s = Singleton.getInstance();
        assertEquals("British Museum", s.get_toNAme());
        assertEquals(51.5194, s.getToLat(), 1e-6);
        // Picking from the search drop-down saves the place, so it can show up later in the
        // frequent list.
        assertEquals(1, saved("British Museum"));

        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "1 Strand, London");
        Streets.found = Collections.singletonList(address);
        places = picker(home, R.id.rlFrom);
        PopularFragment popular = page(places, PopularFragment.class);
        ((MapFragment) places.getFragmentManager().findFragmentById(R.id.gmap_popular)).getMap()
                .animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.507, -0.127), 15));
        waitFor(() -> "1 Strand, London".equals(text(popular.getView(), R.id.tv_info)));
        popular.getView().findViewById(R.id.rel_popular).performClick();
        assertEquals("1 Strand, London", s.get_FromName());
        // The pickup longitude must be the camera target's, -0.127, not the earlier device fix at
        // -0.1247.
        assertEquals(-0.127, s.getFromLong(), 1e-6);

        places = picker(home, R.id.rlFrom);
        // The museum saved as a drop-off earlier is now offered as a frequent pickup.
        pick(list(page(places, FrequentFragment.class), R.id.frequent_list), "British Museum");
        assertEquals("British Museum", s.get_FromName());
        assertEquals(51.5194, s.getFromlat(), 1e-6);

        // typing on after a search narrows the drop-down to the second name, which is picked
        foursquare = page(picker(home, R.id.rlTo), FourSqureFragment.class);
        AutoCompleteTextView box = (AutoCompleteTextView) foursquare.getView().findViewById(R.id.etSearchVenues);
        box.setText("Garden");
        foursquare.getView().findViewById(R.id.bt_searchvenues).performClick();
        waitFor(() -> box.getAdapter() != null && box.getAdapter().getCount() == 2);
        String second = (String) box.getAdapter().getItem(1);
        // Typing the full second name filters the drop-down down to that single entry.
        box.setText(second);
        waitFor(() -> box.getAdapter().getCount() == 1);
        box.setListSelection(0);
        box.performCompletion();
        assertEquals(second, s.get_toNAme());
        // The result order is not fixed, so the expected latitude is chosen by whichever garden
        // name came second.
        assertEquals(second.startsWith("Covent") ? 51.5117 : 51.5103, s.getToLat(), 1e-6);
    }
}
