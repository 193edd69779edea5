/*
 * Lets the user pick a pickup or drop-off point by dragging a map under a fixed center pin. Each
 * camera move reverse-geocodes the map center on a background task, shows the result in tv_info,
 * and enables the confirm layout once an address comes back. Tapping the layout stores the address
 * and its point in the shared Singleton, in the slot chosen by its from or to flag. It saves the
 * name in the local database unless the cursor already holds it, then finishes the activity.
 * onActivityCreated finds the views and opens the database before it sets any listener, because
 * the listeners use both.
 */
package com.obvenor.cabstartuppassengerp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.database.SQLiteAdapter;
import com.obvenor.passenger.otherclasses.Singleton;
import com.obvenor.passenger.services.ServiceGpsTracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class PopularFragment extends Fragment{

    /**
     * Kept across onCreateView calls, and onActivityCreated then replaces it with getView().
     */
    View rootView;
    RelativeLayout _relative;
    View viewCenter;
    /**
     * Device position from ServiceGpsTracker, used only to center the map at start; lat and lng
     * instead hold the picked point.
     */
    double latitude;
    double longitude;
    Double lat;
    Double lng;
    private SQLiteAdapter mySQLiteAdapter;
    Fragment fragment;
    Cursor cursor;
    GoogleMap _gMAP;
    SimpleCursorAdapter cursorAdapter;
    /**
     * Set when the picked name already appears in the cursor, which skips the insert; there is one
     * flag for the pickup path and one for the drop-off path.
     */
    boolean _checkduplicate = false;
    boolean _checkTOduplicate = false;
    private SQLiteDatabase sqLiteDatabase;
    private TextView tv_info;
    // The addresses getAddress last found, shown in tv_info; lat and lng are then their point.
    private List<Address> addresses;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view kept from an earlier call still belongs to its old container, so it is detached
        // from it before a new view is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // If inflation throws, the exception is dropped and whatever rootView held, possibly null,
        // is returned.
        try {
            rootView = inflater.inflate(R.layout.popular_fragment_list, container, false);


        } catch (Exception e) { }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = getView();
        InitilizeViews();
        initilizeDB();

        // The location must be read before InitializeMap, which animates the camera to latitude
        // and longitude; until then both are 0.0.
        ServiceGpsTracker getLocation = new ServiceGpsTracker(getActivity().getApplicationContext());
        latitude = getLocation.getLatitude();
        longitude = getLocation.getLongitude();

        if (_gMAP == null) {
            InitializeMap();
        }

        // The view must be focusable and focused to receive the back key that the listener below
        // handles.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        _gMAP.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {
                // Both branches do the same thing. The enable here is undone at once by the task's
                // onPreExecute, so the layout only becomes usable when a lookup succeeds.
                if (Singleton.getInstance().getCheckFrom()) {
                    lat = position.target.latitude;
                    lng = position.target.longitude;
                    _relative.setEnabled(true);


                } else {
                    lat = position.target.latitude;
                    lng = position.target.longitude;
                    _relative.setEnabled(true);
                }
                // Each camera move starts its own lookup on the shared thread pool, so several can
                // run at once, and each success overwrites addresses, lat and lng.
                getAddress getAddress = new getAddress();
                getAddress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng(lat, lng));
            }
        });

        _relative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The pickup flag is checked first, so when both flags are set the tap fills the
                // pickup slot.
                if (Singleton.getInstance().getCheckFrom()) {
                    // The address is the one getAddress found off the UI thread, which enables
                    // this layout; any exception is only printed.
                    try {
                        if (addresses.size() > 0) {
                            // Joining three parts can give the text "null" when a part is missing;
                            // a missing area is stripped as in the shown address, so the check
                            // below catches a missing first line.
                            String refineadd = (addresses.get(0).getAddressLine(0) + "," +
                                    addresses.get(0).getSubAdminArea() + "," +
                                    addresses.get(0).getSubLocality()).replace(",null", "");
                            // For example, "12 Main St", a null area and "Old Town" join to "12
                            // Main St,null,Old Town" and become "12 Main St,Old Town", which
                            // passes. A null first line gives "null,Area,Sub", which has no comma
                            // before "null", so it is rejected here.
                            if (refineadd.contains("null")) {
                                Toast.makeText(getActivity(), "Can not get Address, please select again", Toast.LENGTH_SHORT).show();
                            } else {
                                Singleton.getInstance().set_FromName(refineadd);
                                Singleton.getInstance().setFromlat(lat);
                                Singleton.getInstance().setFromLong(lng);
                                // Scans the from_Address text of every row for an exact match with
                                // the name just stored; compareTo returns 0 only for equal
                                // strings.
                                if (cursor.getCount() != 0) {
                                    for (int i = 0; i < cursor.getCount(); i++) {
                                        cursor.moveToPosition(i);
                                        String DBvalue = cursor.getString(cursor.getColumnIndex("from_Address"));
                                        if (DBvalue.compareTo((Singleton.getInstance().get_FromName()).toString()) == 0) {
                                            _checkduplicate = true;
                                            break;
                                        }
                                    }
                                }
                                if (!_checkduplicate) {
                                    mySQLiteAdapter.insert((Singleton.getInstance().get_FromName()),
                                            String.valueOf(Singleton.getInstance().getFromlat()),
                                            String.valueOf(Singleton.getInstance().getFromLong()));
                                    // Requery refreshes the cursor, then the cursor and adapter
                                    // are closed because the activity finishes just below; any
                                    // close error is ignored.
                                    cursor.requery();
                                    _checkduplicate = false;
                                    try {
                                        cursor.close();
                                        mySQLiteAdapter.close();
                                    } catch (Exception e) {
                                    }

                                }
                                // The pickup flag is cleared only on success, so after a toast the
                                // next tap still fills the pickup slot.
                                Singleton.getInstance().setCheckFrom(false);
                                getActivity().finish();
                            }
                        } else {
                            Toast.makeText(getActivity(),
                                    "Please select different location", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } else if (Singleton.getInstance().getCheckTo()) {
                    try {
                        if (addresses.size() > 0) {
                            String refineadd = (addresses.get(0).getAddressLine(0) + "," +
                                    addresses.get(0).getSubAdminArea() + "," +
                                    addresses.get(0).getSubLocality()).replace(",null", "");
                            if (refineadd.contains("null")) {
                                Toast.makeText(getActivity(), "Can not get Address, please select again", Toast.LENGTH_SHORT).show();
                            } else {
                                Singleton.getInstance().set_toNAme(refineadd);
                                Singleton.getInstance().setToLat(lat);
                                Singleton.getInstance().setToLong(lng);
                                // Unlike the pickup path, the drop-off flag is cleared before the
                                // duplicate check and the insert.
                                Singleton.getInstance().setCheckTo(false);

                                if (cursor.getCount() != 0) {
                                    for (int i = 0; i < cursor.getCount(); i++) {
                                        cursor.moveToPosition(i);
                                        // Drop-off names are checked against the same from_Address
                                        // column as pickup names.
                                        String DBvalue1 = cursor.getString(cursor.getColumnIndex("from_Address"));
                                        if (DBvalue1.compareTo((Singleton.getInstance().get_toNAme()).toString()) == 0) {
                                            _checkTOduplicate = true;
                                            break;
                                        }
                                    }
                                }
                                if (!_checkTOduplicate) {
                                    mySQLiteAdapter.insert((Singleton.getInstance().get_toNAme()),
                                            String.valueOf(Singleton.getInstance().getToLat()),
                                            String.valueOf(Singleton.getInstance().getToLong()));
                                    cursor.requery();
                                    _checkTOduplicate = false;
                                    try {
                                        cursor.close();
                                        mySQLiteAdapter.close();
                                    } catch (Exception e) {
                                    }

                                }
                                // Finishes only after a usable address; both rejection paths leave
                                // the screen open for another pick.
                                getActivity().finish();
                            }

                        } else {
                            Toast.makeText(getActivity(),
                                    "Please select different location",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }


        });


        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the default handling does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("Back", "onKey Back listener is working!!!");

                    // With a null name, this pops the whole back stack before the activity closes.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getActivity().finish();
                    return true;
                } else {
                    return false;
                }
            }
        });





    }

    private void initilizeDB() {
        // Opens the database for writing and keeps the cursor from queueAll open for the
        // fragment's life; the click handlers read its from_Address column and requery it after an
        // insert.
        mySQLiteAdapter = new SQLiteAdapter(getActivity());
        mySQLiteAdapter.openToWrite();
        cursor = mySQLiteAdapter.queueAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the cursor and database opened in initilizeDB when the fragment is destroyed.
        cursor.close();
        mySQLiteAdapter.close();
    }

    private void InitilizeViews() {
        viewCenter = rootView.findViewById(R.id.ivCenter);
        _relative = (RelativeLayout)rootView.findViewById(R.id.rel_popular);
        tv_info = (TextView) rootView.findViewById(R.id.tv_info);



        // Center pin depends on whether the pickup point is being chosen
        if (Singleton.getInstance().getCheckFrom()) {

            viewCenter.setBackgroundResource(R.drawable.f);

        } else {

            viewCenter.setBackgroundResource(R.drawable.f1);
        }
        // Disabled until a lookup succeeds, so a tap cannot read addresses before any exist.
        _relative.setEnabled(false);
    }

    private void InitializeMap() {

        // The map is a framework MapFragment, found through the activity's own fragment manager
        // rather than the support manager that holds this fragment.
        _gMAP = ((MapFragment) getActivity()
                .getFragmentManager().findFragmentById(R.id.gmap_popular))
                .getMap();
        _gMAP.setMyLocationEnabled(true);
        _gMAP.getUiSettings().setMyLocationButtonEnabled(true);
        LatLng myLocation = new LatLng(latitude, longitude);
        // Animates to the device position at zoom level 15.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(myLocation, 15);
        _gMAP.animateCamera(update);
    }

    /**
     * Reverse-geocodes one point off the UI thread. found and point hold this task's own result,
     * so the fragment's addresses, lat and lng change only when a lookup succeeds.
     */
    public class getAddress extends AsyncTask<LatLng, Void, String> {
        private List<Address> found;
        private LatLng point;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the lookup: it hides the old text and blocks taps while
            // the lookup is pending.
            tv_info.setVisibility(View.GONE);
            _relative.setEnabled(false);
        }

        @Override
        protected String doInBackground(LatLng... params) {
            String s;

            try {
                // Asks for at most one result for the point; a null list or a geocoder failure
                // also ends in the catch with a null result.
                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(params[0].latitude,
                        params[0].longitude, 1);
                found = addresses;
                point = params[0];
                // Only ",null" is removed here, as in the click handlers, so a null first line
                // still shows as "null". An empty result list throws, and the task then returns
                // null.
                s = (addresses.get(0).getAddressLine(0) + "," +
                        addresses.get(0).getSubAdminArea() + "," +
                        addresses.get(0).getSubLocality()).replace(",null", "");

            } catch (Exception e) {
                e.printStackTrace();
                s = null;
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            tv_info.setVisibility(View.VISIBLE);

            // On failure the layout stays disabled from onPreExecute, and the earlier addresses
            // are kept but cannot be confirmed until a later lookup succeeds.
            if (result == null) {

                tv_info.setText("No Location Found");

            } else {
                _relative.setEnabled(true);
                tv_info.setText(""+ result);
                addresses = found;
                lat = point.latitude;
                lng = point.longitude;

            }
        }

    }

}
