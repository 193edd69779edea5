package com.obvenor.cabstartuppassengerp;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.database.SQLiteAdapter;
import com.obvenor.network.request.GetGooglePlaces;
import com.obvenor.passenger.otherclasses.AdapterGooglePlaces;
import com.obvenor.passenger.otherclasses.Singleton;
import com.obvenor.passenger.services.ServiceGpsTracker;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Despite its name, the Google page of the place picker (a fragment): places near the current
 * position from the Google Places service. A tap makes the place the pickup or the drop-off,
 * saves it to the frequent places unless a row with the same name exists, and closes the picker,
 * as the Foursquare page does.
 */
public class ActivityFrequentFourSquareGoogle extends Fragment {

	/**
	 * Base of Google's Places nearby search, read from the system property places.url;
	 * GetGooglePlaces adds "/json".
	 */
	public static final String GOOGLE_PLACES_URL = System.getProperty("places.url", "https://maps.googleapis.com/maps/api/place/nearbysearch");
	public static final String GOOGLE_PLACES_KEY = "YOUR_GOOGLE_PLACES_KEY";
	/**
	 * Search radius in metres.
	 */
	private static final String RADIUS = "1000";

	private ListView lv;
	private TextView emptyText;
	private Dialogs mDialogs;
	private SQLiteAdapter mySQLiteAdapter;
	private ArrayList<HashMap<String, String>> placesList;
	private ArrayList<LatLng> list;
	private double latitude, longitude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_frequent_four_square_google, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		lv = (ListView) v.findViewById(R.id.google_places_list);
		emptyText = (TextView) v.findViewById(R.id.google_places_empty_tv);
		lv.setEmptyView(emptyText);
		mDialogs = new Dialogs(getActivity());
		placesList = new ArrayList<HashMap<String, String>>();
		list = new ArrayList<LatLng>();
		lv.setAdapter(new AdapterGooglePlaces(getActivity(), placesList));

		mySQLiteAdapter = new SQLiteAdapter(getActivity());
		mySQLiteAdapter.openToWrite();

		ServiceGpsTracker getLocation = new ServiceGpsTracker(getActivity().getApplicationContext());
		latitude = getLocation.getLatitude();
		longitude = getLocation.getLongitude();

		if (Utils.haveInternet(getActivity())) {
			getPlacesList();
		} else {
			Toast.makeText(getActivity(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Singleton singleton = Singleton.getInstance();
				String name = placesList.get(position).get("name");
				LatLng latLng = list.get(position);
				if (singleton.getCheckFrom()) {
					singleton.setFromlat(latLng.latitude);
					singleton.setFromLong(latLng.longitude);
					singleton.set_FromName("" + name);
					savePlace(singleton.get_FromName(), singleton.getFromlat(), singleton.getFromLong());
					singleton.setCheckFrom(false);
				} else if (singleton.getCheckTo()) {
					singleton.setToLat(latLng.latitude);
					singleton.setToLong(latLng.longitude);
					singleton.set_toNAme("" + name);
					savePlace(singleton.get_toNAme(), singleton.getToLat(), singleton.getToLong());
					singleton.setCheckTo(false);
				}
				getActivity().finish();
			}
		});
	}

	/**
	 * Inserts the place unless a saved row has exactly the same name (pickup and drop-off share
	 * the one table). Database errors are swallowed so the choice still closes the picker.
	 */
	private void savePlace(String name, double lat, double lng) {
		try {
			boolean duplicate = false;
			Cursor cursor = mySQLiteAdapter.queueAll();
			if (cursor != null) {
				int nameIndex = cursor.getColumnIndex(SQLiteAdapter.KEY_CONTENT1);
				while (cursor.moveToNext()) {
					if (name.compareTo(cursor.getString(nameIndex)) == 0) {
						duplicate = true;
						break;
					}
				}
				cursor.close();
			}
			if (!duplicate) {
				mySQLiteAdapter.insert(name, String.valueOf(lat), String.valueOf(lng));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Asks for places around the current position ("lat,lng") and fills the list; a failure
	 * only shows a message.
	 */
	private void getPlacesList() {
		String location = latitude + "," + longitude;
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(GOOGLE_PLACES_URL).build();
		GetGooglePlaces getGooglePlaces = restAdapter.create(GetGooglePlaces.class);
		mDialogs.showLoader();
		getGooglePlaces.getList(true, RADIUS, location, GOOGLE_PLACES_KEY, new Callback<Response>() {

			@Override
			public void success(Response result, Response response) {
				if (mDialogs != null)
					mDialogs.dialogDismiss();
				try {
					handlePlaces(com.obvenor.utills.Utils.getBodyString(result));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (mDialogs != null)
					mDialogs.dialogDismiss();
				System.out.println("google places:" + error.getMessage());
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Each result adds its coordinates to list and a name / address map to placesList at the
	 * same index, so a row's position finds its coordinates. Results without coordinates are
	 * skipped.
	 */
	private void handlePlaces(String result) {
		if (result == null || getActivity() == null) {
			return;
		}
		try {
			JSONObject jObject = new JSONObject(result);
			// a refused request (bad key, quota) comes back with an error_message and no results
			if (jObject.has("error_message")) {
				Toast.makeText(getActivity(), jObject.optString("error_message"), Toast.LENGTH_SHORT).show();
			}
			JSONArray results = jObject.optJSONArray("results");
			if (results == null) {
				return;
			}
			for (int i = 0; i < results.length(); i++) {
				JSONObject place = results.getJSONObject(i);
				JSONObject geometry = place.optJSONObject("geometry");
				JSONObject location = geometry == null ? null : geometry.optJSONObject("location");
				if (location == null) {
					continue;
				}
				String address = place.optString("vicinity", place.optString("formatted_address"));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", place.optString("name"));
				map.put("address", address);
				list.add(new LatLng(location.getDouble("lat"), location.getDouble("lng")));
				placesList.add(map);
			}
			((AdapterGooglePlaces) lv.getAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mySQLiteAdapter != null) {
			try {
				mySQLiteAdapter.close();
			} catch (Exception e) {
			}
		}
	}
}
