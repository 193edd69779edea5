/*
 * Main passenger screen: it shows a map with pickup, drop-off and nearby driver markers, a bar
 * with fare, travel time and driver count, and it runs a booking through server calls and
 * broadcasts. Pickup and drop-off names and coordinates live in the shared Singleton.
 * placeMarkersToMap reads them and chooses between a distance-and-price request, when both places
 * are chosen, and a drivers-only request. A successful distance reply is kept in distanceData,
 * which requestBooking, refuseCall, resetTimer and the timer dialog read and overwrite as the
 * booking passes from driver to driver. The isUpdatePlaces flag stops map redraws while a booking
 * timer runs. A receiver registered in onCreate and unregistered in onDestroy feeds location
 * updates, forwarded calls and accepted calls into the same flow.
 */
package com.obvenor.cabstartuppassengerp;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.network.request.GetDistance;
import com.obvenor.network.request.GetDrivers;
import com.obvenor.network.request.GetPassenger;
import com.obvenor.network.request.RequestLogOut;
import com.obvenor.network.request.RequestNormalBooking;
import com.obvenor.network.request.RequestRefuseCall;
import com.obvenor.network.response.CommonResponse;
import com.obvenor.network.response.DistanceAndDrivers;
import com.obvenor.network.response.DriversOnly;
import com.obvenor.network.response.NormalBooking;
import com.obvenor.network.response.Passenger;
import com.obvenor.network.response.RefuseCall;
import com.obvenor.passenger.chat.Inbox;
import com.obvenor.passenger.otherclasses.Driver;
import com.obvenor.passenger.otherclasses.Singleton;
import com.obvenor.passenger.otherclasses.TouchableWrapper.UpdateMapAfterUserInterection;
import com.obvenor.passenger.services.ServiceGetLocations;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.Dialogs.TimerListener;
import com.obvenor.utills.Utils;
import com.obvenor.widgets.FontTextView;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the map's user-interaction callback, so that when the user stops moving the map the
 * camera target is reverse geocoded into a new pickup.
 */
public class ActivityNearDriverMap extends BaseActivity implements
		OnClickListener, UpdateMapAfterUserInterection {

	public static final int ACTION_RESET_ALL = 14526;
	/**
	 * Earth radius in metres, used by the metre-to-degree helpers; distFrom uses its own radius in
	 * miles instead.
	 */
	private static final double EARTHRADIUS = 6366198;
	/**
	 * Intent extra key that carries the driver count into AcceptNormalBooking; the value is only
	 * used as a key.
	 */
	public static final String DRIVERS_COUNT = "dddddddddd";
	private Button _bBooking;
	private TextView tvFromAddress, tvToAddress;
	private TextView _tvDriverNearBy;
	private TextView _tvPrice;
	private TextView tv_time;
	private TextView _tvDistance;
	private TextView addNote;

	private FrameLayout lrviews;
	private LinearLayout _rlTo;
	private LinearLayout mDrawerLinear;
	private View arrow;
	private ProgressBar pBar;
	private CarsMenu mCarsMenu;
	/**
	 * An empty vehicleType means the normal class, and CarsMenu otherwise sets it to the chosen
	 * item's tag. note is sent with a booking and becomes empty text if it was never set.
	 */
	private String vehicleType = "", note;
	/**
	 * Guards actionUpdate so only the first location broadcast after the map loads recentres the
	 * camera and loads drivers.
	 */
	private boolean hasCallGetDrivers = false;
	/**
	 * isMapReady turns true once the map has loaded. isUpdatePlaces gates placeMarkersToMap: it is
	 * false while a booking timer runs, so resumes and menu picks do not clear the map, and true
	 * otherwise.
	 */
	private boolean isMapReady = false, isUpdatePlaces = true;
	/**
	 * This key and TOTAL_DRIVERS name the entries resetTimer reads from a forwarded call's data
	 * bundle.
	 */
	public static final String DRIVER_EMAIL = "driver_email";
	public static final String TOTAL_DRIVERS = "total_drivers";
	/**
	 * Last camera target, updated on every camera change. It is the point reverse geocoded after
	 * user interaction and the fallback centre when the pickup has no coordinates.
	 */
	private LatLng onUserChange;

	/**
	 * Parsed result of the last successful distance request. It holds the reference ID, driver
	 * IDs, current driver and remaining driver count that the booking, refusal and timer steps
	 * read and overwrite.
	 */
	private DistanceAndDrivers distanceData;
	private RelativeLayout _rlFrom;
	private GoogleMap _googleMap;
	private SharedPreferences _sp;
	private Editor _ed;
	private ProgressDialog _proDialogueLogout;
	private Marker pickUP, Dropoff;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	/**
	 * Shared store of pickup and drop-off names and coordinates; getAddress and the place screens
	 * opened from onClick work through it.
	 */
	private Singleton _singletonObj = Singleton.getInstance();
	private ImageView userImage;
	private FontTextView userName;
	private RatingBar userRating;
	private double _lat, _long, _fromLat, _fromLong, _toLat, _toLong;
	private Dialogs mdDialogs;
	protected LocationManager locationManager;
	boolean isGPSEnabled = false;

	/**
	 * Setup order matters: views, preferences and the map must exist before listeners are attached
	 * and before ResumeLastTrip reads _sp. If Play Services is unavailable none of that runs, but
	 * the drawer, the service and the receiver are still set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_near_driver_map);
		setToolbar();
		setTitle(getString(R.string.app_name));
		mdDialogs = new Dialogs(this);
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		if (status == ConnectionResult.SUCCESS) {
			initializeViews();
			initializeOthers();
			initializeGoogleMap();
			setListners();
			_ed.putBoolean("first", true);
			_ed.commit();
			// Booking stays disabled until a distance reply reports drivers for two differently
			// named places.
			_bBooking.setEnabled(false);
			if (com.obvenor.utills.utils.Utils.haveInternet(this)) {
				requestPassengerData();
			} else {
				Toast.makeText(this, getString(R.string.error_internet),
						Toast.LENGTH_SHORT).show();
			}
			ResumeLastTrip();

		}
		mTitle = mDrawerTitle = getString(R.string.app_name);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLinear = (LinearLayout) findViewById(R.id.left_drawer);

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toggleListener();
		if (savedInstanceState == null) {
			displayView(0);
		}
		// The receiver registered just below is removed in onDestroy, so each create is paired
		// with one unregister.
		startService(new Intent(getApplicationContext(),
				ServiceGetLocations.class));
		registerReceiver(receiver, new IntentFilter(ACTION));
	}

	/**
	 * The toggle invalidates the options menu on drawer open and close so onPrepareOptionsMenu can
	 * hide the settings item while the drawer is open.
	 */
	private void toggleListener() {

		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		getToolBar(), R.string.app_name, R.string.app_name) {

			@Override
			public void onDrawerClosed(View view) {
				// calling onPrepareOptionsMenu() to hide action bar icons
				ActivityNearDriverMap.this.invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// calling onPrepareOptionsMenu() to show action bar icons
				ActivityNearDriverMap.this.invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The drawer toggle consumes the home button first; the settings item is accepted but triggers
	 * no action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// toggle nav drawer on selecting action bar app icon/title
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action bar actions click
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Restores the placeholder names. placeMarkersToMap compares against these exact texts to
	 * decide whether a place was chosen, so both must match character for character.
	 */
	private void resetAll() {
		_singletonObj.set_FromName("Tap to select nearest pickup");
		_singletonObj.set_toNAme("Tap to select drop off");
		tvFromAddress.setText(_singletonObj.get_FromName());
		tvToAddress.setText(_singletonObj.get_toNAme());
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// if nav drawer is opened, hide the action items
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerLinear);
		menu.findItem(R.id.action_settings).setVisible(!drawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Closes the nav drawer after an item was selected
	 * */
	private void displayView(int position) {
		// The position is not used here; onItemClick acts on it itself, and this only closes the
		// drawer.
		mDrawerLayout.closeDrawer(mDrawerLinear);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void setAddressToTextViews() {
		// The empty-string prefix turns a null name into the text null instead of failing.
		tvFromAddress.setText("" + _singletonObj.get_FromName());
		tvToAddress.setText("" + _singletonObj.get_toNAme());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Picks one of three cases using the placeholder names. With both places chosen, it draws both
	 * markers and requests distance and price. With only the drop-off chosen, it draws that marker
	 * and loads drivers around it. Otherwise it centres on the pickup, or on the last camera
	 * target when the pickup has a zero coordinate, and loads drivers there. Every case keeps the
	 * current zoom.
	 */
	private void placeMarkersToMap() {
		Utils.print("update pl:" + isUpdatePlaces);
		if (isUpdatePlaces) {
			if (_singletonObj.get_FromName().compareTo(
					"Tap to select nearest pickup") != 0
					&& _singletonObj.get_toNAme().compareTo(
							"Tap to select drop off") != 0) {
				_fromLat = _singletonObj.getFromlat();
				_fromLong = _singletonObj.getFromLong();
				MarkerOptions markerPick = new MarkerOptions();
				_googleMap.setMyLocationEnabled(false);
				LatLng latLng = new LatLng(_fromLat, _fromLong);
				// Clearing also removes old driver markers; the distance reply draws them again.
				_googleMap.clear();
				markerPick.position(latLng);
				markerPick.title(_singletonObj.get_FromName());
				markerPick.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.f));
				_googleMap.addMarker(markerPick);

				_toLat = _singletonObj.getToLat();
				_toLong = _singletonObj.getToLong();
				LatLng latLng2 = new LatLng(_toLat, _toLong);
				MarkerOptions markerDrop = new MarkerOptions();
				markerDrop.position(latLng2);
				markerDrop.title(_singletonObj.get_toNAme());
				markerDrop.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.f1));
				_googleMap.addMarker(markerDrop);

				// Centres on the pickup at the current zoom rather than fitting both markers into
				// view.
				_googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						latLng, _googleMap.getCameraPosition().zoom));
				Utils.print("Camera zoom if: "
						+ _googleMap.getCameraPosition().zoom);
				if (com.obvenor.utills.utils.Utils
						.haveInternet(ActivityNearDriverMap.this)) {
					getDistance();
				} else {
					showToast(getString(R.string.error_internet));
				}
			} else if (_singletonObj.get_toNAme().compareTo(
					"Tap to select drop off") != 0) {
				_toLat = _singletonObj.getToLat();
				_toLong = _singletonObj.getToLong();
				MarkerOptions markerOptions = new MarkerOptions();
				_googleMap.setMyLocationEnabled(false);
				LatLng latLng = new LatLng(_toLat, _toLong);
				_googleMap.clear();
				markerOptions.position(latLng);
				markerOptions.title(_singletonObj.get_toNAme());
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.f1));
				_googleMap.addMarker(markerOptions);
				Utils.print("Camera zoom else if: "
						+ _googleMap.getCameraPosition().zoom);
				_googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						latLng, _googleMap.getCameraPosition().zoom));
				// In this case drivers are searched around the drop-off point.
				getDriversOnly(latLng);
			} else {
				final LatLng latLng;
				_fromLat = _singletonObj.getFromlat();
				_fromLong = _singletonObj.getFromLong();
				// A zero latitude or longitude counts as no pickup set. If no camera move has been
				// seen yet there is nothing to centre on, so the map is left untouched.
				if (_fromLat == 0 || _fromLong == 0) {
					if (onUserChange != null) {
						latLng = new LatLng(onUserChange.latitude,
								onUserChange.longitude);
					} else {
						return;
					}
				} else {
					latLng = new LatLng(_fromLat, _fromLong);
				}
				_googleMap.clear();
				Utils.print("Camera zoom else: "
						+ _googleMap.getCameraPosition().zoom);
				_googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						latLng, _googleMap.getCameraPosition().zoom));
				getDriversOnly(latLng);
			}
		}
	}

	/**
	 * Asks the server for drivers near latLng for the current vehicle type and draws a marker for
	 * each one. An empty list puts the no-driver message into the pickup field. Failures are only
	 * logged, leaving the map as the caller cleared it.
	 */
	private void getDriversOnly(final LatLng latLng) {
		GetDrivers getDrivers = getRestAdapter().create(GetDrivers.class);
		getDrivers.getDistance(Utils.getUserMail(this),
				String.valueOf(latLng.latitude),
				String.valueOf(latLng.longitude), vehicleType, "10",
				new Callback<DriversOnly>() {

					@Override
					public void success(DriversOnly response, Response response2) {
						System.out.println("driversonly "
								+ response.getTotal() + ": "
								+ response.getData().size() + ":"
								+ latLng.latitude + " " + latLng.longitude);
						int size = response.getData().size();
						if (size == 0) {
							tvFromAddress.setText(getString(R.string.no_driver));
						} else {
							for (int i = 0; i < size; i++) {
								driverMarker(response.getData().get(i));
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						System.out.println("driversonly: " + error.getMessage());
					}
				});
	}

	private void getDistance() {
		// While waiting, the progress bar replaces the result bar; both callbacks hide it again.
		showPBarAndHideResultBar();
		GetDistance distance = getRestAdapter().create(GetDistance.class);
		distance.getDistance(Utils.getUserMail(this),
				String.valueOf(_fromLat), String.valueOf(_fromLong),
				String.valueOf(_toLat), String.valueOf(_toLong),
				_singletonObj.get_FromName(), _singletonObj.get_toNAme(), "10",
				vehicleType, new Callback<Response>() {

					@Override
					public void success(Response response, Response response2) {
						hideResultBar();
						if (response != null) {
							try {
								// The raw body is parsed by hand so the whole JSON can be kept in
								// the Singleton, then parsed a second time with Gson into
								// distanceData.
								JSONObject result = new JSONObject(
										Utils.getBodyString(response));
								if (result != null) {
									Log.e("Driver Details", "" + result);
									Singleton.getInstance()
											.setDistanceAndDriversJson(result);
									// getString throws if road_distance is absent, and the catch
									// below then skips every later step, including the driver
									// markers.
									_ed.putString("road_distance_singleton",
											result.getString("road_distance"));
									_ed.commit();
									Log.e("distance response:", "" + result);
									String total_drivers = result
											.optString("total_drivers");
									String road_distance = result
											.optString("road_distance");
									String priceMax = result.optString("price");
									String priceMin = result
											.optString("price_min");
									String time = result
											.optString("travel_time");
									setNearData(total_drivers, time);

									// The distance is expected as a number followed by mile, so
									// 3.2 mile becomes 3.2. An empty or differently shaped text
									// makes parseDouble throw, and the catch skips the rest.
									if (road_distance != null) {
										double distance = Double
												.parseDouble(road_distance
														.replace(" mile", ""));
										_tvDistance.setText("" + distance);
									} else {
										_tvDistance.setText("0");
									}
									// optString yields the text null for a JSON null, so a missing
									// minimum or maximum price hides the price view.
									if (priceMin.equals("null")
											|| priceMax.equals("null")) {
										_tvPrice.setVisibility(View.INVISIBLE);
									} else {

										_tvPrice.setText(priceMax);
										_tvPrice.setVisibility(View.VISIBLE);
									}
									// Booking is enabled only when drivers exist and the pickup
									// name differs from the drop-off name. Equal names get a
									// prompt to choose another place instead.
									if (total_drivers.equals("0")) {
										_bBooking.setEnabled(false);
										lrviews.setVisibility(View.GONE);
										nodriverFound();
									} else {
										if (Singleton
												.getInstance()
												.get_FromName()
												.compareTo(
														Singleton.getInstance()
																.get_toNAme()) != 0) {
											_bBooking.setEnabled(true);
											showResultBar();
										} else {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.select_location),
													Toast.LENGTH_SHORT).show();
										}
										arrow.setVisibility(View.VISIBLE);
										tv_time.setVisibility(View.VISIBLE);
									}

									// distanceData is replaced even when no drivers were found, so
									// a later booking uses this reply's reference.
									distanceData = new Gson().fromJson(
											result.toString(),
											DistanceAndDrivers.class);
									if (distanceData != null) {
										int size = distanceData.getData()
												.size();
										for (int i = 0; i < size; i++) {
											driverMarker(distanceData.getData()
													.get(i));
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						hideResultBar();
					}
				});
	}

	/**
	 * Hides the arrow and the time label and writes the no-driver message into the pickup field.
	 */
	private void nodriverFound() {
		arrow.setVisibility(View.INVISIBLE);
		tv_time.setVisibility(View.INVISIBLE);
		tvFromAddress.setText(getString(R.string.no_driver));
	}
	
	/**
	 * Runs when the timer expires and tells the server the current driver did not respond. A type
	 * 1 reply while drivers remain moves distanceData to the next driver and count and restarts
	 * the timer. Any other reply, or a failure, re-enables map updates and shows the apology
	 * dialog.
	 */
	private void refuseCall(){
		if (mdDialogs != null) {
			mdDialogs.showLoader();
		}
		RequestRefuseCall refuseCall = getRestAdapter().create(RequestRefuseCall.class);
		System.out.println("refuse params:" + Utils.getUserMail(this) 
						+ " " + distanceData.getDid() 
						+ " " + distanceData.getRefID());
		refuseCall.onResponse(Utils.getUserMail(this),
						distanceData.getDid() ,
						distanceData.getRefID(), 
						new Callback<RefuseCall>() {
				
				@Override
				public void success(RefuseCall response, Response response2) {
					Utils.print("type:" + response.getType() 
							+"msg:" + response.getMessage() 
							+ response.getDriverEmail());
					if (mdDialogs != null) {
						mdDialogs.dialogDismiss();
					}
					// The remaining count checked here is the one from before this reply is
					// applied.
					if(response.getType() == 1 && distanceData.getTotal().compareTo("0") != 0){
						distanceData.setDid(response.getDriverEmail());
						distanceData.setTotal(response.getTotalDrivers());
						showTimer();
					} else {
						isUpdatePlaces = true;
						showErrorCharacter();
					}
				}
				
				@Override
				public void failure(RetrofitError error) {
					Utils.print("error refuse:" + error.getMessage());
					mdDialogs.dialogDismiss();
					isUpdatePlaces = true;
					showErrorCharacter();
				}
			});
	}
	
	/**
	 * Its button, as an error dialog, re-enables updates and redraws the map through
	 * showCharacter.
	 */
	private void showErrorCharacter() {
		showCharacter(getString(R.string.sorry),
				getString(R.string.we_are_unable), true, null);
	}

	/**
	 * These three helpers make sure the progress bar and the result bar are never visible
	 * together.
	 */
	private void hideResultBar() {
		pBar.setVisibility(View.GONE);
		lrviews.setVisibility(View.GONE);
	}

	private void showResultBar() {
		pBar.setVisibility(View.GONE);
		lrviews.setVisibility(View.VISIBLE);
	}

	private void showPBarAndHideResultBar() {
		pBar.setVisibility(View.VISIBLE);
		lrviews.setVisibility(View.GONE);
	}

	/**
	 * Formats the count and the time as two-line labels. The time is expected as a number followed
	 * by min or mins. 1 min or 0 min loses three characters, so 1 min becomes "1 ". Anything else
	 * loses five, so 12 mins becomes 12. Text too short for the cut throws, and the catch leaves
	 * the label as it was.
	 */
	private void setNearData(String total_drivers, String time) {
		try {
			if (total_drivers != null) {
				_tvDriverNearBy.setText(total_drivers + "\nDrivers");
			} else {
				_tvDriverNearBy.setText("0" + "\nDrivers");
			}
			if (time.equals("1 min") || time.equals("0 min")) {
				tv_time.setText(time.substring(0, time.length() - 3) + "\nMin");
			} else {
				tv_time.setText(time.substring(0, time.length() - 5) + "\nMins");
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		// Preferences are initialised lazily because onCreate skips that when Play Services is
		// unavailable. Each resume redraws from the Singleton, which picks up places chosen on the
		// picker screen, and then checks whether GPS is on.
		super.onResume();
		if (_sp == null) {
			_sp = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			_ed = _sp.edit();
		}
		if (_sp.getBoolean("refresh_passenger", false)) {
			requestPassengerData();
			// The cleared flag is only staged on _ed here; it is stored with that editor's next
			// commit.
			_ed.putBoolean("refresh_passenger", false);
		}
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		if (status == ConnectionResult.SUCCESS) {
			Utils.checkGCM(this);
			try {
				// pBar is null if onCreate skipped initializeViews, and the catch absorbs the
				// resulting exception.
				pBar.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (com.obvenor.utills.utils.Utils.haveInternet(this)) {
				// Booking is turned off again until the distance reply from the redraw allows it.
				_bBooking.setEnabled(false);
				setAddressToTextViews();
				placeMarkersToMap();
			} else {
				showToast(getString(R.string.error_internet));
			}
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			// getting GPS status
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (!isGPSEnabled) {
				// ask the user to turn GPS on
				showSettingsAlert();
			}
		}
	}

	/**
	 * Haversine great-circle distance in miles between two points given in degrees. Example: two
	 * points one degree of latitude apart on the same meridian give dLat 0.017453 rad and c
	 * 0.017453, so 3958.75 × 0.017453 ≈ 69.1 miles.
	 */
	public static double distFrom(double lat1, double lng1, double lat2,
			double lng2) {
		double earthRadius = 3958.75; // in miles, change to 6371 for kilometer
										// output

		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);

		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);

		double a = Math.pow(sindLat, 2)
				+ Math.pow(sindLng, 2) * Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2));
		// atan2 of the two square roots keeps c accurate when a is near 0 or near 1.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;

		return dist;
	}

	private void initializeOthers() {
		_sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		_ed = _sp.edit();
		_proDialogueLogout = new ProgressDialog(this);
	}

	/**
	 * Loads the map only while none is held and wires two callbacks. The map-loaded callback sets
	 * isMapReady, which actionUpdate waits for, and every camera change stores its target in
	 * onUserChange.
	 */
	private void initializeGoogleMap() {
		if (_googleMap == null) {
			_googleMap = ((MySupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			_googleMap
					.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
						@Override
						public void onMapLoaded() {
							isMapReady = true;
						}
					});

			_googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition position) {
					System.out.println("oncamerachange:");
					onUserChange = position.target;
				}
			});
			if (_googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Unable to Create Maps", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void onUpdateMapAfterUserInterection() {
		System.out.println("update:");
		// The thread-pool executor lets the lookup run without queuing behind other AsyncTasks. It
		// depends on onUserChange, which the camera listener sets.
		new getAddress().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new LatLng(onUserChange.latitude, onUserChange.longitude));
	}

	/**
	 * Function to show logout confirmation dialog
	 */
	private void showLogOutAlert() {
		if (mdDialogs == null) {
			mdDialogs = new Dialogs(this);
		}
		mdDialogs.showActionDialog(
				getString(R.string.logout),
				getString(R.string.logout_msg),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissAnyDialog();
						requestLogout();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissAnyDialog();
					}
				}, null, true);
	}

	/**
	 * Only a reply whose type is true clears the local session. A false reply or a network failure
	 * keeps the user logged in and shows an error.
	 */
	private void requestLogout() {
		Utils.print("Logout Email: " + Utils.getUserMail(this));
		showLoader();
		RequestLogOut rLogOut = getRestAdapter().create(RequestLogOut.class);
		rLogOut.logOut(Utils.getUserMail(this), new Callback<CommonResponse>() {

			@Override
			public void success(CommonResponse commonResponse, Response response) {
				dismissAnyDialog();
				if (commonResponse.isType()) {
					onPostLogOutRequest();
				} else {
					showToast(getString(R.string.error_occured));
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				dismissAnyDialog();
				showToast(getString(R.string.error_occured));
			}
		});

	}

	private void showLoader() {
		if (mdDialogs != null) {
			mdDialogs.showLoader();
		}
	}

	private void dismissAnyDialog() {
		if (mdDialogs != null) {
			mdDialogs.dialogDismiss();
		}
	}

	private void showToast(String msg) {
		if (mdDialogs != null) {
			mdDialogs.makeToast(msg);
		}
	}

	/**
	 * Clears the resume-trip and login flags, signs out of Facebook, and replaces this screen with
	 * the login screen so back does not return here.
	 */
	private void onPostLogOutRequest() {
		_ed.putBoolean("resume_last_trip_boarding", false);
		_ed.putBoolean("resume_last_trip_end_of_ride", false);
		_ed.commit();
		_ed.putBoolean("login_status", false);
		Utils.getUserMail(this);
		_ed.commit();
		LoginManager.getInstance().logOut();
		_ed.putBoolean("fb_login", false);
		_ed.commit();
		startActivity(new Intent(getApplicationContext(),
				ActivityLoginAndFacebook.class));
		finish();
	}

	private void setListners() {
		_bBooking.setOnClickListener(this);
		_rlFrom.setOnClickListener(this);
		_rlTo.setOnClickListener(this);
	}

	private TextView resumeTripTv;
	private View resumelineView;

	/**
	 * Besides finding views, this wires the vehicle menu. Picking an item sets vehicleType, with
	 * the normal item mapped to empty text, and redraws so that prices and drivers follow the new
	 * class.
	 */
	private void initializeViews() {
		resumeTripTv = (TextView) findViewById(R.id.txt_last_trip);
		resumelineView = findViewById(R.id.line_resume_last_trip);
		arrow = findViewById(R.id.arrow);
		tvFromAddress = (TextView) findViewById(R.id.tvFromAddress);
		tvToAddress = (TextView) findViewById(R.id.tvToAddress);
		_bBooking = (Button) findViewById(R.id.bBooking);
		_rlFrom = (RelativeLayout) findViewById(R.id.rlFrom);
		_rlTo = (LinearLayout) findViewById(R.id.rlTo);
		_tvDriverNearBy = (TextView) findViewById(R.id.tvDriverNearby);
		_tvDistance = (TextView) findViewById(R.id.tvDistance);
		_tvPrice = (TextView) findViewById(R.id.tvPrice);
		tv_time = (TextView) findViewById(R.id.tvtime);
		lrviews = (FrameLayout) findViewById(R.id.rlVehicleServiceType);
		pBar = (ProgressBar) findViewById(R.id.pb_neardrivermap);
		userImage = (ImageView) findViewById(R.id.passenger_dp);
		userName = (FontTextView) findViewById(R.id.user_name);
		userRating = (RatingBar) findViewById(R.id.rating_bar);
		addNote = (TextView) findViewById(R.id.add_note);
		addNote.setOnClickListener(this);
		mCarsMenu = new CarsMenu(findViewById(R.id.menu),
				new CarsMenu.OnClickListener() {
					@Override
					public void onClick(CarsMenu.Item item) {
						System.out.println("item tag:" + item.getTag());
						if (item.getTag().compareTo(getString(R.string.normal)) == 0) {
							vehicleType = "";
						} else {
							vehicleType = item.getTag();
						}
						// Puts the pickup name back in case a no-driver message replaced it.
						tvFromAddress.setText(_singletonObj.get_FromName());
						placeMarkersToMap();
					}
				});
	}

	/**
	 * Drawer items carry their position as a string tag, which is parsed to an int. The drawer
	 * closes first. With internet, each listed position opens its screen or dialog, and positions
	 * such as 0 and 7 only close the drawer. Without internet, only a toast appears.
	 */
	public void onItemClick(View mView) {
		int position = Integer.valueOf((String) mView.getTag());
		displayView(position);
		if (com.obvenor.utills.utils.Utils.haveInternet(this)) {
			if (position == 1) {
				ResumeLastTrip();
			}
			if (position == 2) {
				startActivity(new Intent(getApplicationContext(),
						PassengerProfile.class));
			}
			if (position == 3) {
				Intent intent = new Intent(getApplicationContext(),
						ActivityPayWithCard.class);
				intent.putExtra("hyjutyhhh", ActivityPayWithCard.KEY_FROM_DRAWER);
				startActivity(intent);
			}
			if (position == 4) {
				startActivity(new Intent(getApplicationContext(), Inbox.class));
			}
			if (position == 5) {
				startActivity(new Intent(getApplicationContext(),
						PassengerHistory.class));
			}
			if (position == 6) {
				showLogOutAlert();
			}
			if (position == 8) {
				Intent how = new Intent(this, Howitworks.class);
				startActivity(how);
			}
			if (position == 9) {
				startActivity(new Intent(this, SocialMediaSharing.class));
			}
			if (position == 10) {
				RateSGTaxi();
			}
		} else {
			showToast(getString(R.string.error_internet));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlFrom:
			// Pickup and drop-off open the same screen and differ only in which Singleton flag is
			// set before it starts.
			_singletonObj.setCheckFrom(true);
			startActivity(new Intent(getApplicationContext(),
					ActivityGoogleFourSquare.class));
			overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			break;
		case R.id.rlTo:
			_singletonObj.setCheckTo(true);
			startActivity(new Intent(getApplicationContext(),
					ActivityGoogleFourSquare.class));
			overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			break;

		case R.id.add_note:
			showNoteDialog();
			break;
		case R.id.bBooking:
			requestBooking();
			break;
		}
	}

	/**
	 * Does nothing until a distance reply has set distanceData. Otherwise it sends that reply's
	 * driver IDs and reference together with the note. A type 1 answer while drivers remain stores
	 * the offered driver and count and starts the timer; any other answer shows the server's
	 * message.
	 */
	private void requestBooking() {
		if (distanceData != null) {
			if (note == null) {
				note = "";
			}
			mdDialogs.showLoader();
			RequestNormalBooking booking = getRestAdapter().create(
					RequestNormalBooking.class);
			Utils.print(Utils.getUserMail(this)+ "ref:" + distanceData.getRefID());
			booking.booking(Utils.getUserMail(this), distanceData.getDriverIDS(), 
					distanceData.getRefID(), "Normal_Booking", note,
					new Callback<NormalBooking>() {

						@Override
						public void success(NormalBooking normalBooking,
								Response response) {
							if (mdDialogs != null) {
								mdDialogs.dialogDismiss();
							}
							Utils.print("" + normalBooking.toString());
							if (normalBooking.getType() == 1 && distanceData.getTotal().compareTo("0") != 0) {
								Utils.print("before did:" + 
										distanceData.getDid() + " t:" + distanceData.getTotal());
								distanceData.setDid(normalBooking.getDriverEmail());
								distanceData.setTotal(normalBooking.getTotalDrivers());
								Utils.print("did:" + 
										distanceData.getDid() + " t:" + distanceData.getTotal());
								showTimer();
							} else {
								mdDialogs.makeToast(normalBooking.getMessage());
							}
						}

						@Override
						public void failure(RetrofitError error) {
							System.out.println("booking:" + error.getMessage());
							if (mdDialogs != null) {
								mdDialogs.dialogDismiss();
							}
							Toast.makeText(getApplicationContext(),
									getString(R.string.error_occured),
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * When the timer dialog finishes, updates pause and the dialog closes. If drivers remain,
	 * refuseCall moves on to the next one; otherwise updates resume and the apology dialog
	 * appears. Nothing happens when mdDialogs is null.
	 */
	private void showTimer() {
		if (mdDialogs != null) {
			mdDialogs.showTimerDialog(this, new TimerListener() {

				@Override
				public void onFinish() {
					if (mdDialogs != null) {
						isUpdatePlaces = false;
						mdDialogs.dialogDismiss();
					}
					if (distanceData != null && distanceData.getTotal() != null 
							&& distanceData.getTotal().compareTo("0") != 0) {
						refuseCall();
					} else {
						isUpdatePlaces = true;
						showCharacter(getString(R.string.sorry),
								getString(R.string.we_are_unable), true, null);
					}
				}
			});
		}
	}

	/**
	 * Displaying the mascot dialog from the response message.
	 * 
	 * Passed mTitle and mMsg to this function for displaying in the dialog
	 * hasError will identify as when it is true will display error on the
	 * dialog else successful message
	 */
	private void showCharacter(String mTitle, String mMsg,
			final boolean hasError, final Intent intent) {
		if (mdDialogs != null) {
			// Any open dialog, such as the timer, is closed first so that this dialog replaces it.
			mdDialogs.dialogDismiss();
			mdDialogs.showBehaveDialog(this, mTitle, mMsg, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// On error the map is redrawn from the Singleton. On success the accepted-call
					// intent's data bundle and driver count go to AcceptNormalBooking, so intent
					// must be non-null whenever hasError is false.
					if (hasError) {
						dismissAnyDialog();
						isUpdatePlaces = true;
						placeMarkersToMap();
					} else {
						dismissAnyDialog();
						Intent goBackground = new Intent(
								ActivityNearDriverMap.this,
								AcceptNormalBooking.class);
						goBackground.putExtra("data",
								intent.getExtras().getBundle("data"));
						goBackground.putExtra(DRIVERS_COUNT,
								intent.getStringExtra(DRIVERS_COUNT));
						startActivity(goBackground);
					}
				}
			}, hasError, new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {

				}
			});
		}
	}

	private void showNoteDialog() {
		// The notes dialog hands back the entered text through the clicked view's tag; cancelling
		// keeps the previous note.
		mdDialogs.showNotesDialog(this, new OnClickListener() {

			@Override
			public void onClick(View v) {
				note = (String) v.getTag();
				mdDialogs.dialogDismiss();
			}
		}, new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
	}

	/**
	 * Runs once per screen instance and only after the map has loaded. The first location
	 * broadcast moves the camera to zoom 16 and loads drivers there, and missing extras default to
	 * 0,0.
	 */
	private void actionUpdate(Intent intent) {
		if (isMapReady && !hasCallGetDrivers) {
			hasCallGetDrivers = true;
			double lat = intent.getDoubleExtra("lat", 0);
			double lng = intent.getDoubleExtra("lng", 0);
			LatLng coor = new LatLng(lat, lng);
			_googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coor, 16));
			getDriversOnly(coor);
		}
	}

	/**
	 * Handles a forwarded booking. Without extras or an earlier distance reply it only re-enables
	 * updates. Otherwise it takes the next driver and the remaining count from the data bundle and
	 * restarts the timer.
	 */
	private void resetTimer(Intent intent) {
		if (intent == null || intent.getExtras() == null
				|| distanceData == null) {
			isUpdatePlaces = true;
		} else {
			Bundle bundle = intent.getBundleExtra("data");
			Utils.print("reset t:" + bundle.getString(TOTAL_DRIVERS)
					+ " " + bundle.getString(DRIVER_EMAIL)
					+ " ");
			distanceData.setDid(bundle.getString(DRIVER_EMAIL));
			distanceData
					.setTotal(bundle.getString(TOTAL_DRIVERS));
			showTimer();
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation and finishes only if the user confirms.
		if (mdDialogs == null) {
			mdDialogs = new Dialogs(this);
		}
		mdDialogs.showActionDialog(getString(R.string.exit),
				getString(R.string.exit_msg), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissAnyDialog();
						finish();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissAnyDialog();
					}
				}, null, true);
	}

	@Override
	protected void onDestroy(){
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * The marker icon is chosen per driver type through Utils.getDriverMarker; a null driver or a
	 * missing map is skipped.
	 */
	private void driverMarker(Driver driver) {
		MarkerOptions markerDot;
		if (driver != null && _googleMap != null) {
			markerDot = new MarkerOptions();
			LatLng cord = new LatLng(driver.getLat(), driver.getLng());
			markerDot.position(cord);
			int drawable = Utils.getDriverMarker(driver.getType());
			markerDot.icon(BitmapDescriptorFactory.fromResource(drawable));
			_googleMap.addMarker(markerDot);
		}
	}

	/**
	 * Offers the system location settings screen, catching ActivityNotFoundException if the device
	 * has none.
	 */
	public void showSettingsAlert() {
		if (mdDialogs == null) {
			mdDialogs = new Dialogs(this);
		}
		mdDialogs.showActionDialog(getString(R.string.gps_setting),
				getString(R.string.gps_setting_msg), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissAnyDialog();
						try {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissAnyDialog();
					}
				}, null, true);
	}

	public void RateSGTaxi() {
		if (mdDialogs == null) {
			mdDialogs = new Dialogs(this);
		}

		mdDialogs.showActionDialog(getString(R.string.rate),
				getString(R.string.rate_msg), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissAnyDialog();
						// The store page is built from this app's own package name, so it follows
						// any change to the application ID.
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id="
										+ getPackageName() + "&hl=en"));
						startActivity(intent);
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissAnyDialog();
					}
				}, null, true);
	}

	/**
	 * Fills the drawer header with name, rating and photo and caches the profile fields in the
	 * default preferences; failures are only logged.
	 */
	private void requestPassengerData() {
		if (_sp == null) {
			_sp = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			_ed = _sp.edit();
		}
		GetPassenger getPassenger = getRestAdapter().create(
				GetPassenger.class);
		getPassenger.getPassenger(Utils.getUserMail(this),
				new Callback<Passenger>() {

					@Override
					public void success(Passenger passenger, Response response) {
						if (passenger != null) {
							userName.setText(passenger.getName());
							userRating.setRating(passenger.getRating());
							loadUserImage(passenger.getfBId(), userImage);
							_ed.putString("Image", passenger.getfBId());
							_ed.putString("EMAIL", passenger.getMail());
							_ed.putString("name", passenger.getName());
							_ed.putString("userId", passenger.getUserID()+ "");
							_ed.commit();
							Log.i("passenger image:", passenger.getfBId());

						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						Log.d("profile response", "" + retrofitError.getMessage());

					}
				});
	}

	private void loadUserImage(String url, ImageView image) {
		// A null or empty source leaves the image view unchanged. Otherwise the image is resized
		// and centre-cropped to 200 by 200, with the avatar shown while loading.
		if(url == null || url.isEmpty()){
			return;
		}
		Picasso.with(this).load(url).resize(200, 200).centerCrop()
				.placeholder(R.drawable.avatar_user).into(image);

	}

	private void showResumeButton() {
		resumeTripTv.setVisibility(View.VISIBLE);
		resumelineView.setVisibility(View.VISIBLE);
	}

	/**
	 * Offers to resume when the boarding flag is set and the ride has not both started and ended,
	 * that is, when either of those two flags is false. Resuming opens ActivityDriverAccept and
	 * closes this screen; declining calls Utils.boardingCompleted.
	 */
	public void ResumeLastTrip() {
		if (_sp.getBoolean("resume_last_trip_boarding", false)) {
			if (!_sp.getBoolean("resume_last_trip_end_of_ride", false)
					|| !_sp.getBoolean("resume_start_trip", false)) {
				showResumeButton();
				if (mdDialogs == null) {
					mdDialogs = new Dialogs(this);
				}
				mdDialogs.showActionDialog(
						getString(R.string.resume),
						getString(R.string.resume_msg),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dismissAnyDialog();
								startActivity(new Intent(
										getApplicationContext(),
										ActivityDriverAccept.class));
								finish();
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Utils.boardingCompleted(ActivityNearDriverMap.this);
								dismissAnyDialog();
							}
						}, null, true);
			}
		}
	}

	/**
	 * Widens two markers' bounds with points 709 m north-east and 709 m south-west of their
	 * centre. The result therefore spans at least 709 × √2 ≈ 1003 m from corner to corner, even
	 * when both markers coincide.
	 */
	public LatLngBounds createBoundsWithMinDiagonal(MarkerOptions firstLocation, MarkerOptions secondLocation) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(firstLocation.getPosition());
		builder.include(secondLocation.getPosition());
		LatLngBounds tmpBounds = builder.build();

		/** Add 2 points about 1000m southwest and northeast of the center. **/
		LatLng center = tmpBounds.getCenter();
		LatLng northEast = move(center, 709, 709);
		LatLng southWest = move(center, -709, -709);

		builder.include(southWest);
		builder.include(northEast);

		return builder.build();
	}

	/**
	 * Offsets a point by metres, converting each offset to degrees at the start latitude and
	 * treating the offsets as small flat steps.
	 */
	private static LatLng move(LatLng startLL, double toNorth, double toEast) {
		double lonDiff = meterToLongitude(toEast, startLL.latitude);
		double latDiff = meterToLatitude(toNorth);
		return new LatLng(startLL.latitude + latDiff, startLL.longitude
				+ lonDiff);
	}

	/**
	 * East-west metres per degree shrink with the cosine of latitude. Example: 709 m at latitude
	 * 60° uses a radius of 0.5 × 6366198 = 3183099 m, which gives 0.000223 rad ≈ 0.0128°.
	 */
	private static double meterToLongitude(double meterToEast, double latitude) {
		double latArc = Math.toRadians(latitude);
		double radius = Math.cos(latArc) * EARTHRADIUS;
		double rad = meterToEast / radius;
		return Math.toDegrees(rad);
	}

	private static double meterToLatitude(double meterToNorth) {
		// Example: 709 m north is 709 / 6366198 ≈ 0.000111 rad, about 0.0064° of latitude, at any
		// longitude.
		double rad = meterToNorth / EARTHRADIUS;
		return Math.toDegrees(rad);
	}

	/**
	 * Reverse geocodes one point into a short address and makes it the pickup; the result is
	 * applied on the UI thread in onPostExecute.
	 */
	public class getAddress extends AsyncTask<LatLng, Void, String> {

		private LatLng latLng;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(LatLng... params) {
			String add = null;
			try {
				// Kept for onPostExecute, which writes this same point into the Singleton as the
				// pickup coordinates.
				latLng = params[0];
				Geocoder geocoder = new Geocoder(ActivityNearDriverMap.this,
						Locale.getDefault());
				List<Address> addresses = geocoder.getFromLocation(
						params[0].latitude, params[0].longitude, 1);

				// Joins the first address line, the sub-admin area and the sub-locality, then
				// drops the parts that were null, so 12 High St,null,Centre becomes 12 High
				// St,Centre. No result or a geocoder error throws and leaves add null.
				add = addresses.get(0).getAddressLine(0);
				add += ","
						+ addresses.get(0).getSubAdminArea();
				add += ","
						+ addresses.get(0).getSubLocality();
				System.out.println(add);
				add = add.replace(",null", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return add;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result from a failed lookup leaves the current pickup unchanged.
			if (result != null) {
				Singleton.getInstance().set_FromName(result);
				tvFromAddress.setText(result);
				Singleton.getInstance().setFromlat(latLng.latitude);
				Singleton.getInstance().setFromLong(latLng.longitude);
				placeMarkersToMap();
			}
		}
	}

	/**
	 * Action this screen's receiver listens on; the integer tag extra inside each broadcast
	 * selects the handler.
	 */
	public static final String ACTION = "com.update.location.upadting";

	/**
	 * Dispatches on the tag extra; unknown tags, including the default of -1, are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int tag = intent.getIntExtra("tag", -1);
				System.out.println("near call " + tag);
				switch (tag) {
				// location update from the service
				case ServiceGetLocations.TAG_LOCATION_UPDATE:
					actionUpdate(intent);
					break;
				// booking passed on to another driver, restart the timer
				case GCMIntentService.ACTION_FORWARD_CALL:
					// Redraws are paused before resetTimer, which turns them back on only when it
					// cannot restart the timer.
					isUpdatePlaces = false;
					Utils.print("update f:" + isUpdatePlaces + ":" + intent.getExtras());
					resetTimer(intent);
					break;
				// a driver accepted the booking
				case GCMIntentService.ACTION_CALL_ACCEPTED:
					System.out.println("near call called:"
							+ (distanceData != null ? distanceData.getTotal() : null));
					if (distanceData != null) {
						// The current driver count travels in the intent so showCharacter can pass
						// it on to AcceptNormalBooking.
						intent.putExtra(DRIVERS_COUNT, distanceData.getTotal());
					}
					showCharacter(getString(R.string.hurray),
							getString(R.string.we_have_driver), false,
							intent);
					break;
				case GCMIntentService.ACTION_HOME_RESET:
					// Only re-enables redraws; the map itself changes on the next call to
					// placeMarkersToMap.
					isUpdatePlaces = true;
					break;
				}
			}
		}
	};
}
