/*
 * Lists venues near the device's location from Foursquare and lets the user pick one as a pickup
 * or drop-off place. onActivityCreated reads the GPS position, opens a cursor over saved addresses
 * and requests nearby venues; handleVenue fills a ListView and a coordinate list in the same
 * order. The search button runs a text query that fills an auto-complete drop-down the same way.
 * Any pick writes the name and coordinates into the shared Singleton for whichever of the from/to
 * flags is set, saves the address unless an equal from_Address row exists, clears the flag and
 * finishes the activity. ParserTaskFrom does the same for a geocoded place.
 */
package com.obvenor.cabstartuppassengerp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.database.SQLiteAdapter;
import com.obvenor.network.request.GetFourSqrData;
import com.obvenor.network.request.GetFourSqrVenues;
import com.obvenor.passenger.otherclasses.AdapterFourSquare;
import com.obvenor.passenger.otherclasses.GeocodeJSONParser;
import com.obvenor.passenger.otherclasses.Singleton;
import com.obvenor.passenger.services.ServiceGpsTracker;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FourSqureFragment extends Fragment
{
	/** Foursquare's venues endpoint, read from the system property foursquare.url. */
	static final String FOURSQUARE_URL = System.getProperty("foursquare.url", "https://api.foursquare.com/v2/venues");
	/**
	 * Set true when the picked pickup name matches a saved row; the only resets to false sit
	 * inside the branch taken when it is already false.
	 */
	private boolean _checkduplicate=false;
	private boolean _checkTOduplicate=false;
	// creating private SQLiteAdapter object for storing fromAddress and to
	// adress in database
	private SQLiteAdapter mySQLiteAdapter;
	/**
	 * Cursor over every saved row, opened in initilizeDB; the pick handlers scan its from_Address
	 * column for duplicates and requery it after an insert.
	 */
	private Cursor cursor;
	private SQLiteDatabase sqLiteDatabase;

	/**
	 * Assigned from Singleton.getInstance() when the fragment is built, while _singletonOBJ gets
	 * the same call in onActivityCreated; the handlers read and write through both.
	 */
	private Singleton _singltonObj = Singleton.getInstance();
	private ListView lv;
	private View v;
	
	private Singleton _singletonOBJ;
	// Key for the venue address
	public static final String TAG_ADDRESS = "address";
	// Key for the venue name
	public static final String TAG_NAME = "name";
	/**
	 * venuesList holds one map per nearby venue, keyed by TAG_NAME and TAG_ADDRESS; searchResults
	 * is a copy of it handed to the ListView adapter.
	 */
	private ArrayList<HashMap<String, String>> venuesList,searchResults;
	private AdapterFourSquare adapter;
	private Context context;
	/**
	 * list holds nearby venue coordinates in the same order as venuesList, so a ListView row
	 * position indexes it; _listforSearch keeps the same order as _lvArray for the search
	 * drop-down.
	 */
	private ArrayList<LatLng> list,_listforSearch;
	private ArrayList<String> _lvArray;
	// latitude, longitude of the current location; lat, lng of a geocoded
	// place
	private double latitude, longitude, lat, lng;
	private Dialogs mDialogs;
	private ProgressDialog dialogFromTo,_pDialoge;
	private Button _searchButton;
	private ArrayAdapter<String> _arrAdapter;
	private AutoCompleteTextView search;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// If a view from an earlier call is still attached, it is removed from its parent before a
		// fresh layout is inflated.
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null)
				parent.removeView(v);
		}
		v = inflater.inflate(R.layout.foursqurelistview, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		v = getView();
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		mDialogs = new Dialogs(getActivity());

		dialogFromTo = new ProgressDialog(getActivity());
		_pDialoge = new ProgressDialog(getActivity());
		
		_singletonOBJ = Singleton.getInstance();
		
		// The position is read once here, and both Foursquare requests use it, so results do not
		// follow later movement.
		ServiceGpsTracker getLocation = new ServiceGpsTracker(getActivity().getApplicationContext());
		latitude = getLocation.getLatitude();
		longitude = getLocation.getLongitude();
		
		// Views and the database cursor must exist before the request and listeners, since
		// callbacks and click handlers use lv, list, search and cursor.
		InitilizeViews();
		initilizeDB();
		// Without a connection only a toast is shown, and the list stays empty.
		if (Utils.haveInternet(getActivity())) {
			getVenuesList();
		} else {
			Toast.makeText(getActivity(), getString(R.string.error_internet),
					Toast.LENGTH_SHORT).show();
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Pickup mode wins when both flags are set; if neither is set nothing is stored,
				// but the activity still finishes below.
				if (_singletonOBJ.getCheckFrom()) {
					TextView c = (TextView) view
							.findViewById(R.id.from);
					c.getText().toString();
					
					// The row position matches list only because handleVenue appends to list and
					// venuesList in the same loop pass.
					_singletonOBJ.setFromlat(list.get(position).latitude);
					_singletonOBJ.setFromLong(list.get(position).longitude);
					_singletonOBJ.set_FromName(""
							+ c.getText().toString());
					
					if(cursor.getCount()!=0)
					{
						// Linear scan for an exact, case-sensitive match, since compareTo returns
						// 0 only for equal strings: a saved "Cafe X" matches "Cafe X" but not
						// "cafe x".
						for (int i=0;i< cursor.getCount(); i++) {
		     				cursor.moveToPosition(i);
		     				String DBvalue = cursor
		     						.getString(cursor.getColumnIndex("from_Address"));
		     				
		     				if(DBvalue.compareTo(_singletonOBJ.get_FromName().toString())==0)
		     				{
		     					_checkduplicate=true;
		     					break;
		     				}
	     				}	
					}
					
					if(_checkduplicate==false)
					{
					mySQLiteAdapter.insert(_singletonOBJ.get_FromName(),
							String.valueOf(_singletonOBJ.getFromlat()),
							String.valueOf(_singletonOBJ.getFromLong()));
					// Requery so a later scan of this cursor includes the row just inserted.
					cursor.requery();
					_checkduplicate=false;
					 try {
							cursor.close();
						} catch (Exception e) {
						}
					try {
						 
						  mySQLiteAdapter.close();
						} catch (Exception e) {
						}
					}
					_singletonOBJ.setCheckFrom(false);
				}

				else if (_singletonOBJ.getCheckTo()) {
					TextView c = (TextView) view
							.findViewById(R.id.from);
					c.getText().toString();
					
					_singletonOBJ.setToLat(list.get(position).latitude);
					_singletonOBJ.setToLong(list.get(position).longitude);
					 
					_singletonOBJ.set_toNAme(""
							+ c.getText().toString());
					// Drop-off names are checked against the same from_Address column, so pickup
					// and drop-off share one set of saved addresses.
					if(cursor.getCount()!=0)
					{
						for (int i=0;i< cursor.getCount(); i++) {
		     				cursor.moveToPosition(i);
		     				String DBvalue = cursor
		     						.getString(cursor.getColumnIndex("from_Address"));
		     				
		     				if(DBvalue.compareTo(_singletonOBJ.get_toNAme().toString())==0)
		     				{ 
		     					_checkTOduplicate=true;
		     					break;
		     				}
	     				}	
					}
					
					if(_checkTOduplicate==false)
					{
					mySQLiteAdapter.insert(_singletonOBJ.get_toNAme(),
							String.valueOf(_singletonOBJ.getToLat()),
							String.valueOf(_singletonOBJ.getToLong()));
					cursor.requery();
					_checkTOduplicate=false;
					 
						try {
							cursor.close();
						} catch (Exception e) {
						}
						try {
						  sqLiteDatabase.close(); 	
						} catch (Exception e) {
						}
						 
					}
					_singletonOBJ.setCheckTo(false);
					cursor.close();
					mySQLiteAdapter.close();

				}

				// Runs after either branch, so every tap on a row closes the host activity.
				getActivity().finish();

			}
		});
		
		
		_searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty query is ignored; any other text, even only spaces, starts a request.
				if (!search.getText().toString().equals("")) 
					getAutoList();
			}
		});
		
		
		search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
				 int position, long id) 
		  {
			// Typing filters the drop-down, so its position is turned into the index of the
			// picked name in _lvArray, which _listforSearch follows in the same order.
			position = _lvArray.indexOf(parent.getItemAtPosition(position));
			if (_singltonObj.getCheckFrom()) 
			{
				_singltonObj.set_FromName(""+search.getText().toString());
				_singltonObj.setFromlat(_listforSearch.get(position).latitude);
				_singltonObj.setFromLong(_listforSearch.get(position).longitude);
				// Scan and insert sit in a try, so a database error is swallowed and the flag is
				// still cleared and the activity still finishes.
				try {
					if (cursor.getCount() != 0) {
						for (int i = 0; i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							String DBvalue = cursor.getString(cursor
									.getColumnIndex("from_Address"));
							if (DBvalue.compareTo(_singltonObj.get_FromName().toString()) == 0) {
								_checkduplicate = true;
								break;
							}
						}
					}

					if (_checkduplicate == false) {
						mySQLiteAdapter.insert(_singltonObj.get_FromName(),
								String.valueOf(_singletonOBJ.getFromlat()),
								String.valueOf(_singletonOBJ.getFromLong()));
						cursor.requery();
						_checkduplicate = false;
					}
				} catch (Exception e) {
				}
	
				_singltonObj.setCheckFrom(false);
			}else
			if (_singltonObj.getCheckTo())
			{
				_singltonObj.set_toNAme(""+search.getText().toString());
				_singltonObj.setToLat(_listforSearch.get(position).latitude);
				_singltonObj.setToLong(_listforSearch.get(position).longitude);
				
				try {
					if (cursor.getCount() != 0) {
						for (int i = 0; i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							String DBvalue = cursor.getString(cursor
									.getColumnIndex("from_Address"));
							if (DBvalue.compareTo(_singltonObj.get_toNAme().toString()) == 0) {
								_checkTOduplicate = true;
								break;
							}
						}
					}

					if (_checkTOduplicate == false) {
						mySQLiteAdapter.insert(_singltonObj.get_toNAme(),
								String.valueOf(_singletonOBJ.getToLat()),
								String.valueOf(_singletonOBJ.getToLong()));
						cursor.requery();  
						_checkTOduplicate = false;
					}
				} catch (Exception e) {
				}
	
				_singltonObj.setCheckTo(false);
			}
			
			getActivity().finish();
	  	}
		});
		
		
	}
	/**
	 * Opens the database for writing and loads all rows; it must run before any handler touches
	 * cursor or mySQLiteAdapter.
	 */
	private void initilizeDB() {
		mySQLiteAdapter = new SQLiteAdapter(getActivity());
		mySQLiteAdapter.openToWrite();
		cursor = mySQLiteAdapter.queueAll();  
			 
	}
	/**
	 * Releases the cursor and the adapter's database when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cursor.close();
		mySQLiteAdapter.close();
	}
	private void InitilizeViews(){
		search=(AutoCompleteTextView)v.findViewById(R.id.etSearchVenues);
		list = new ArrayList<LatLng>();
		_listforSearch = new ArrayList<LatLng>();
		lv = (ListView) v.findViewById(R.id.fourlist);
		_searchButton=(Button)v.findViewById(R.id.bt_searchvenues);
		venuesList = new ArrayList<HashMap<String, String>>();
		searchResults=new ArrayList<HashMap<String, String>>();
	
	}

	private void getVenuesList() {
		// Builds the "lat,lng" text the request sends, e.g. 12.97 and 77.59 give "12.97,77.59".
		String location = latitude + "," + longitude;
		String client_id = "YOUR_FOURSQUARE_CLIENT_ID";
		String client_secret = "YOUR_FOURSQUARE_CLIENT_SECRET";
		String version = "20150529";

		// A new RestAdapter is built on each call, always pointed at FOURSQUARE_URL.
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
				FOURSQUARE_URL).build();
		GetFourSqrVenues getFourSqrVenues = restAdapter
				.create(GetFourSqrVenues.class);
		// The loader is shown before the asynchronous call; both success and failure dismiss it.
		mDialogs.showLoader();
		getFourSqrVenues.getList("checkin", client_id, client_secret,
				version, location, new Callback<Response>() {

					@Override
					public void success(Response result, Response response) {
						if (mDialogs != null)
							mDialogs.dialogDismiss();
						try {
							// The body is read into a string before parsing; an IOException is
							// only printed, leaving the list unchanged.
							handleVenue(com.obvenor.utills.Utils
									.getBodyString(result));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						if (mDialogs != null)
							mDialogs.dialogDismiss();
						System.out.println("venue:" + error.getMessage());
					}
				});
	}

	/**
	 * Expects response.venues and reads name, id, location.lat, location.lng and location.address
	 * from each entry. An exception stops the loop but keeps the venues already added, and the
	 * adapter is still built from them; a null result skips everything.
	 */
	private void handleVenue(String result) {
		String name = null;
		if (result != null) {
			try {
				JSONObject jObj1 = new JSONObject(result);
				JSONObject jObj2 = jObj1.getJSONObject("response");
			    JSONArray arrayVenues = jObj2.getJSONArray("venues");
				for (int i = 0; i < arrayVenues.length(); i++) {
						JSONObject jObj = arrayVenues.getJSONObject(i);
					 	name = jObj.getString("name");
				     	String ID = jObj.getString("id");
					    JSONObject location = jObj.getJSONObject("location");
				    // getString returns numeric JSON values as text, which is then parsed back to
				    // double, so "12.97" becomes 12.97.
				    list.add(new LatLng(Double.parseDouble(""
								+ location.getString("lat")), Double
								.parseDouble(""
										+ location.getString("lng"))));	
				String address = location.optString("address");
 						Log.i("ID", ID);
						Log.i("Name", name);
						
						HashMap<String, String> Venues = new HashMap<String, String>();
						Venues.put(TAG_NAME, name);
						// optString yields "" for a missing address key, so such venues show an
						// empty address.
						Venues.put(TAG_ADDRESS, address == null ? "" : address);
		 				venuesList.add(Venues);
				}				
			} catch (Exception e) {}
				
			try {
				
				// The adapter gets a copy, so later changes to venuesList do not reach the rows
				// shown.
				searchResults=new ArrayList<HashMap<String, String>>(venuesList);
				/**
				 * Updating parsed JSON data into ListView
				 * */
				adapter = new AdapterFourSquare(getActivity(), searchResults);
				  
				lv.setAdapter(adapter);
			}catch(Exception e)
			{	 
			}
		}
		 
	}

	/**
	 * Shows a notice whose only button just closes the dialog.
	 */
	public void showInternetDialogue() {
		new AlertDialog.Builder(getActivity())
				.setTitle("Internet not available")
				.setMessage("Please check your internet connection.")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}

	public void getAutoList() {
		String location = latitude + "," + longitude;
		String client_id = "YOUR_FOURSQUARE_CLIENT_ID";
		String client_secret = "YOUR_FOURSQUARE_CLIENT_SECRET";
		String version = "20140827";

		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
				FOURSQUARE_URL).build();
		mDialogs.showLoader();
		GetFourSqrData getFourSqrData = restAdapter
				.create(GetFourSqrData.class);
		// Spaces in the query become %20 before it is passed on, e.g. "city mall" is sent as
		// "city%20mall".
		getFourSqrData.getList(client_id, client_secret, version,
				"global", "en", location, search.getText().toString()
						.replaceAll(" ", "%20"), new Callback<Response>() {

					@Override
					public void success(Response result, Response response) {
						if (mDialogs != null)
							mDialogs.dialogDismiss();

						
					 
					try {
							handleFourSqrResult(com.obvenor.utills.Utils
									.getBodyString(result));
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void failure(RetrofitError error) {
						if (mDialogs != null)
							mDialogs.dialogDismiss();
						
						System.out.println("Auto:" + error.getMessage());
					}
				});
	}

	
	/**
	 * Rebuilds _lvArray and _listforSearch in step for each search result. With no venues a toast
	 * appears, but an empty adapter is still set and the drop-down opened; a parse error mid-loop
	 * keeps the entries already added.
	 */
	private void handleFourSqrResult(String jsonResult) {
		JSONArray arrayVenues;
		try 
		{
			_lvArray=new ArrayList<String>();
			// Cleared together with the fresh _lvArray, so a drop-down index always points at the
			// coordinates of the same search.
			_listforSearch.clear();
			System.out.println(jsonResult);
			try {
				JSONObject Jobject = new JSONObject(jsonResult);
				JSONObject jObj = Jobject.getJSONObject("response");
				
				arrayVenues = jObj.getJSONArray("venues");
				
				if(arrayVenues.length()==0)
				{
					Toast.makeText(getActivity(), "No Location found", Toast.LENGTH_SHORT).show();
				}
				for (int i = 0; i < arrayVenues.length(); i++) {
					JSONObject vnObj = arrayVenues.getJSONObject(i);
					String name = vnObj.getString("name");
					String venuID =vnObj.getString("id");
					JSONObject location = vnObj.getJSONObject("location");
					
					_listforSearch.add(new LatLng(Double
							.parseDouble("" + location.getString("lat")), Double
							.parseDouble("" + location.getString("lng"))));
					_lvArray.add(name);

				}
			} catch (Exception fs) {
			}
			 
			_arrAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.item_list,
					_lvArray);  
			_arrAdapter.setNotifyOnChange(true);  
			search.setAdapter(_arrAdapter); 
			// Opens the drop-down right away instead of waiting for the user to type.
			search.showDropDown();
			  
		} catch (Exception e) 
		{
			 
		}
	}

	/**
	 * Fetches a URL and joins the body lines with no separator, so "a" and "b" on two lines become
	 * "ab". An exception during the fetch is printed and "" is returned.
	 */
	private String downloadUrlFrom(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();

			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();
			br.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream and connection are released even when reading fails; an IOException from
			// close is thrown to the caller.
			if (iStream != null)
				iStream.close();
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return data;
	}

	/** A class to parse geocoding results in JSON format */
	class ParserTaskFrom extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

		/**
		 * Parses geocoding JSON in doInBackground, then onPostExecute applies the first place on
		 * the UI thread.
		 */
		private JSONObject jObject;

		@Override
		protected List<HashMap<String, String>> doInBackground(String... jsonData) {

			// Stays null when parsing fails, which makes list.get(0) throw in onPostExecute and
			// leads to the "UnKnown Location" toast.
			List<HashMap<String, String>> places = null;
			GeocodeJSONParser parser = new GeocodeJSONParser();

			try {
				jObject = new JSONObject(jsonData[0]);
				/** Getting the parsed data as a List construct */
				places = parser.parse(jObject);

			} catch (Exception e) {
				Log.d("Exception", e.toString());
			}
			return places;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> list) {

			MarkerOptions markerOptions = new MarkerOptions();

			try {
				
				// Getting a place from the places list
				
				HashMap<String, String> hmPlace = list.get(0);

				// Getting latitude of the place
				lat = Double.parseDouble(hmPlace.get("lat"));

				// Getting longitude of the place
				lng = Double.parseDouble(hmPlace.get("lng"));

				String name = hmPlace.get("formatted_address");

				try {
					// Only coordinates are set here; the name saved is whatever the Singleton
					// already holds for that side.
					if (_singletonOBJ.getCheckFrom()) {
						_singletonOBJ.setFromlat(Double.parseDouble(hmPlace.get("lat")));
						_singletonOBJ.setFromLong(Double.parseDouble(hmPlace.get("lng")));

						try {
							if (cursor.getCount() != 0) {
								for (int i = 0; i < cursor.getCount(); i++) {
									cursor.moveToPosition(i);
									String DBvalue = cursor.getString(cursor
											.getColumnIndex("from_Address"));
									if (DBvalue.compareTo(_singltonObj.get_FromName().toString()) == 0) {
										_checkduplicate = true;
										break;
									}
								}
							}
						} catch (Exception e1) {
						}
						if (_checkduplicate == false) {
							mySQLiteAdapter.insert(_singltonObj.get_FromName(),
									String.valueOf(_singletonOBJ.getFromlat()),
									String.valueOf(_singletonOBJ.getFromLong()));
							cursor.requery();
							_checkduplicate = false;
							
						}

						_singltonObj.setCheckFrom(false);
					} else if (_singletonOBJ.getCheckTo()) {
						_singletonOBJ.setToLat(Double.parseDouble(hmPlace.get("lat")));
						_singletonOBJ.setToLong(Double.parseDouble(hmPlace.get("lng")));

						try {
							if (cursor.getCount() != 0) {
								for (int i = 0; i < cursor.getCount(); i++) {
									cursor.moveToPosition(i);
									String DBvalue = cursor.getString(cursor
											.getColumnIndex("from_Address"));
									if (DBvalue.compareTo(_singltonObj.get_toNAme().toString()) == 0) {
										_checkTOduplicate = true;
										break;
									}
								}
							}
						} catch (Exception e) {
						}
						if (_checkTOduplicate == false) {
							mySQLiteAdapter.insert(_singltonObj.get_toNAme(),
									String.valueOf(_singletonOBJ.getToLat()),
									String.valueOf(_singletonOBJ.getToLong()));
							cursor.requery();
							_checkTOduplicate = false;
						}

						_singltonObj.setCheckTo(false);
					}
				} catch (Exception e) {
				}

				// The progress dialog is dismissed on both the success and failure paths before
				// leaving or warning.
				if (dialogFromTo.isShowing()) {
					dialogFromTo.dismiss();
				}
				getActivity().finish();
			} catch (Exception e) {
				// The flags are cleared only on success, so whichever is still set gets its label
				// reset to the default prompt.
				if (dialogFromTo.isShowing()) {
					dialogFromTo.dismiss();
				}
				if (_singletonOBJ.getCheckFrom() ) {
					Singleton.getInstance().set_FromName("Tap to select nearest pickup");
				}
				if (_singletonOBJ.getCheckTo() ) {
					Singleton.getInstance().set_toNAme("Tap to select drop off");
				}
				Toast.makeText(getActivity(), "UnKnown Location", Toast.LENGTH_SHORT).show();
			}
		
		}
	}
}
