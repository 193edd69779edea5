package com.obvenor.passenger.otherclasses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a geocoding reply ({"results":[{"formatted_address":..., "geometry":{"location":
 * {"lat":..., "lng":...}}}, ...]}) into one map per result with the keys "lat", "lng" and
 * "formatted_address", in the reply's order.
 */
public class GeocodeJSONParser {

	public List<HashMap<String, String>> parse(JSONObject jObject) {
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray jPlaces = jObject.getJSONArray("results");
			for (int i = 0; i < jPlaces.length(); i++) {
				HashMap<String, String> place = getPlace(jPlaces.getJSONObject(i));
				if (place != null) {
					places.add(place);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return places;
	}

	/**
	 * A result without an address or coordinates is skipped (returns null).
	 */
	private HashMap<String, String> getPlace(JSONObject jPlace) {
		try {
			JSONObject location = jPlace.getJSONObject("geometry").getJSONObject("location");
			HashMap<String, String> place = new HashMap<String, String>();
			place.put("formatted_address", jPlace.getString("formatted_address"));
			place.put("lat", location.getString("lat"));
			place.put("lng", location.getString("lng"));
			return place;
		} catch (JSONException e) {
			return null;
		}
	}
}
