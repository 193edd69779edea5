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

import com.obvenor.database.SQLiteAdapter;
import com.obvenor.passenger.otherclasses.AdapterGooglePlaces;
import com.obvenor.passenger.otherclasses.Singleton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * First page of the place picker: the places saved by the other pages. A tap makes the place
 * the pickup or the drop-off, whichever end the map screen asked for, and closes the picker.
 */
public class FrequentFragment extends Fragment {

	private SQLiteAdapter mySQLiteAdapter;
	private ListView lv;
	private TextView emptyText;
	private ArrayList<HashMap<String, String>> placesList;
	private ArrayList<Double> latList, lngList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frequent_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		lv = (ListView) v.findViewById(R.id.frequent_list);
		emptyText = (TextView) v.findViewById(R.id.frequent_empty_tv);
		lv.setEmptyView(emptyText);
		placesList = new ArrayList<HashMap<String, String>>();
		latList = new ArrayList<Double>();
		lngList = new ArrayList<Double>();

		loadSavedPlaces();
		lv.setAdapter(new AdapterGooglePlaces(getActivity(), placesList));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Singleton singleton = Singleton.getInstance();
				String name = placesList.get(position).get("name");
				// The place is already saved, so nothing is written back.
				if (singleton.getCheckFrom()) {
					singleton.set_FromName(name);
					singleton.setFromlat(latList.get(position));
					singleton.setFromLong(lngList.get(position));
					singleton.setCheckFrom(false);
				} else if (singleton.getCheckTo()) {
					singleton.set_toNAme(name);
					singleton.setToLat(latList.get(position));
					singleton.setToLong(lngList.get(position));
					singleton.setCheckTo(false);
				}
				getActivity().finish();
			}
		});
	}

	/**
	 * Reads every saved row once; rows whose coordinates are not numbers are left out. The
	 * database stays open until onDestroy, since SQLiteAdapter shares one handle with the other
	 * pages, which may still insert through it.
	 */
	private void loadSavedPlaces() {
		mySQLiteAdapter = new SQLiteAdapter(getActivity());
		mySQLiteAdapter.openToWrite();
		Cursor cursor = mySQLiteAdapter.queueAll();
		if (cursor == null) {
			return;
		}
		try {
			int nameIndex = cursor.getColumnIndex(SQLiteAdapter.KEY_CONTENT1);
			int latIndex = cursor.getColumnIndex(SQLiteAdapter.KEY_LAT);
			int lngIndex = cursor.getColumnIndex(SQLiteAdapter.KEY_LONG);
			while (cursor.moveToNext()) {
				String name = cursor.getString(nameIndex);
				try {
					double lat = Double.parseDouble(cursor.getString(latIndex));
					double lng = Double.parseDouble(cursor.getString(lngIndex));
					HashMap<String, String> place = new HashMap<String, String>();
					place.put("name", name);
					place.put("address", "");
					placesList.add(place);
					latList.add(lat);
					lngList.add(lng);
				} catch (NumberFormatException e) {
				}
			}
		} finally {
			cursor.close();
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
