/*
 * Shows the passenger a booked ride from the driver's acceptance until the trip ends: a map with
 * the driver, the destination and the passenger's own position, the driver's details, and controls
 * to confirm boarding, cancel, end the ride, call or chat. On creation it reads resume flags from
 * the default shared preferences to choose one of three states (driver arrived, ride in progress,
 * or waiting with a minute countdown), then rewrites those flags so that a restarted activity
 * comes back to the same state. Server calls go through Retrofit services built from
 * getRestAdapter() and are keyed by the user mail, the stored driver_email and ref_id. Ride
 * progress arrives as broadcasts whose tag switches the screen to the in-ride layout, to payment,
 * or back to the nearby-driver map. While riding, each location fix adds the distance since the
 * previous fix to mileCounter, which is passed on to the payment screen.
 */
package com.obvenor.cabstartuppassengerp;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.network.request.CancelBoarding;
import com.obvenor.network.request.EndBoarding;
import com.obvenor.network.request.RequestBoarding;
import com.obvenor.network.request.RequestDriverLocation;
import com.obvenor.passenger.chat.ChatActivity11;
import com.obvenor.passenger.otherclasses.Singleton;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.Utils;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityDriverAccept extends BaseActivity implements OnClickListener, OnMyLocationChangeListener {

	/**
	 * Set in InitializeMap; driver, destination and passenger markers and every camera move go
	 * through it.
	 */
	private GoogleMap _gMap;
	private ImageView mapPin,_bBoardingDeny;
	private ProgressBar pbar;
	

	private TextView carBrand,plateNo;
	private TextView _tvDistance, _tvName, _call, _chat,timerDriverAccept,circleHeading;
	private CircularImageView _ivDriverPic;
	private Button _bBoardingAccept,_bEndOfRide;

	private SharedPreferences _sp;
	private Editor _ed;
	/**
	 * Latest fix from onMyLocationChange; it stays null until the first fix, so a tap on mapPin
	 * before then does nothing.
	 */
	private LatLng currentLocation;
	/**
	 * Previous fix, kept only so the next fix can add the distance between the two to mileCounter.
	 */
	private Location lastLoc;
	/**
	 * Intent extra keys shared by both routes to PaymentDetailsActivity: the end-ride dialog and
	 * the end-boarding broadcast.
	 */
	public static final String DATA_KEY = "dataKey";
	public static final String CHARGES_KEY = "chaergeKey";
	public static final String MILE_KEY = "mileKey";

	/**
	 * False while waiting for the driver, true once the ride is in progress; it picks the
	 * passenger marker icon, the camera framing in onDriverResponse and whether miles are counted.
	 */
	private boolean isBoarding = false;
	/**
	 * Public static, so the values are shared across the process: true from onCreate/onResume
	 * until onStop/onDestroy; isDriverAcceptActivity is set when chat is opened from here.
	 */
	public static boolean activityDriverAcceptStatus = false,isDriverAcceptActivity=false;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean JOURNEY_STARTED = true;
	/**
	 * Overwritten on every location fix with the passenger's latest coordinates.
	 */
	public static double LATITUDE=0.0;
	public static double LONGITUDE=0.0;
	/**
	 * Driver coordinates as the server returns them, as strings; they are parsed when the driver
	 * marker is built.
	 */
	private String flat = null, flongi = null;
	private String callNumber;
	private String chatID;
	private String d_name;
	private String d_img;
	/**
	 * Each marker is removed before its replacement is added, so at most one of each kind is on
	 * the map.
	 */
	private Marker markerDriver = null;
	private Marker markerDest = null;
	private Marker current;
	private Dialogs mDialogs;
	/**
	 * Makes sure the countdown is created only once per activity instance.
	 */
	private boolean flagFirstTimeTimer = false;
	private CountDownTimer cdt  = null;
	/**
	 * Countdown display state: minutes runs down to -1, and sec counts 59..1 within each minute.
	 */
	private int minutes,sec;
	/**
	 * Miles travelled during boarding, summed from consecutive location fixes.
	 */
	private double mileCounter =0.0;
	/**
	 * Both come from the driver reply and are sent to payment as String.valueOf(...), which gives
	 * "null" if no reply has been parsed.
	 */
	private JSONObject otherCharges;
	private JSONObject vehicalData;

	@SuppressWarnings("deprecation")
	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_accept);
		// Static flags are raised before any view work so that they hold for the whole life of the
		// screen.
		JOURNEY_STARTED = true;
		activityDriverAcceptStatus = true;
		
		mDialogs =  new Dialogs(this);
		_call = (TextView) findViewById(R.id.bt_call_driverAccept);
		_chat = (TextView) findViewById(R.id.bt_chat_driverAccept);
		pbar = (ProgressBar) findViewById(R.id.pb_driverAccept);
		// Keeps the display on while the passenger follows the ride.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		_sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		_ed = _sp.edit();
		
		// The map must exist before any reply or location fix adds markers to it.
		InitializeMap();
		mapPin = (ImageView) findViewById(R.id.map_pin);
		carBrand = (TextView)findViewById(R.id.tvCarBrand);
		plateNo = (TextView)findViewById(R.id.plate_no);
		_tvDistance = (TextView) findViewById(R.id.tvDistanceDriverAccept);
		_tvName = (TextView) findViewById(R.id.tvName);
		_ivDriverPic = (CircularImageView) findViewById(R.id.ivPicDriverAccept);
		// The buttons and the timer view must be bound before checkTripStatus, which changes their
		// visibility and text.
		_bBoardingAccept = (Button) findViewById(R.id.bBoardingAccept);
		_bBoardingDeny = (ImageView) findViewById(R.id.bBoardingDeny);
		_bEndOfRide = (Button) findViewById(R.id.bEndOfRide);
		timerDriverAccept = (TextView) findViewById(R.id.timer_driverAccept);
		circleHeading = (TextView) findViewById(R.id.heading);
		
		
		_bBoardingAccept.setOnClickListener(this);
		_bBoardingDeny.setOnClickListener(this);
		_bEndOfRide.setOnClickListener(this);
		
		System.out.println("0 con");
		
		// Order matters: checkTripStatus reads the stored resume flags and sets isBoarding, and
		// resumeStartTrip then overwrites those flags using that isBoarding.
		checkTripStatus();
		resumeStartTrip();
		
		try {
			// Stored text such as "3.456mile" becomes 3.456 and is shown as "3.46Mile"; an empty
			// or non-numeric value throws, is caught below, and leaves the label unchanged.
			double _distance = Double.parseDouble(_sp.getString("road_distance_singleton", "").replace("mile", ""));
			_tvDistance.setText(
					String.format("%.2f",_distance)+ "Mile");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Without a connection the driver is never fetched, so no driver marker, name or phone
		// appears until the screen is recreated.
		if (com.obvenor.utills.utils.Utils.haveInternet(this)) {
			getDriver();
		} else {
			Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
		}
		_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// callNumber and chatID are only set by a parsed driver reply, so both buttons do
				// nothing until then.
				if (callNumber != null && !callNumber.equalsIgnoreCase("")) {
					try {
						// ACTION_CALL dials straight away; failures such as a missing call
						// permission are caught and only printed.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + callNumber));
						startActivity(callIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		mapPin.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				Log.d("currentLocation:  ",""+String.valueOf(currentLocation));
				if (_gMap!= null && currentLocation!=null) {			
					_gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.latitude, currentLocation.longitude), 16));
				}
			}
		});

		_chat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (chatID != null && !chatID.equalsIgnoreCase("")) {
						Log.i("chatId:", chatID);
						isDriverAcceptActivity = true;
						Intent ii = new Intent(ActivityDriverAccept.this, ChatActivity11.class);
						// The chat screen receives the passenger's userId and the driver's
						// txtb_id, comma separated.
						ii.putExtra("RECIVER_IDS", _sp.getString("userId", "") + "," +chatID);
						startActivity(ii);		
				}
					
			}
		});
		
		
		// Paired with unregisterReceiver in onDestroy; only broadcasts sent while the activity
		// exists are handled.
		registerReceiver(receiver, new IntentFilter("com.cabstartuppassengerp.tracking_receiver"));
	}
	/**
	 * Chooses the screen state from the stored flags. First branch: boarding was resumed but the
	 * trip was not started, so a pending start_trip is cleared and handled as driver arrival.
	 * Second branch is reached only when resume_start_trip is true and the ride has not ended, so
	 * the in-ride buttons are shown. Otherwise the passenger is waiting and the countdown runs.
	 */
	private void checkTripStatus() {
		if (_sp.getBoolean("resume_last_trip_boarding",false)&& !_sp.getBoolean("resume_start_trip", false)) {
			if (_sp.getBoolean("start_trip", false) ){
			
				// start_trip is committed false before driverArrived, which reads it with default
				// true, so on this path the arrival dialog is not shown; only the button is
				// enabled.
				_ed.putBoolean("start_trip", false);
				_ed.commit();
				driverArrived();	
			}
		}
		else if (_sp.getBoolean("resume_last_trip_boarding", false)&& !_sp.getBoolean("resume_last_trip_end_of_ride", false	)) {
			System.out.println("second con");
			
			_bBoardingAccept.setVisibility(View.GONE);
			_bBoardingDeny.setVisibility(View.GONE);
			_bEndOfRide.setVisibility(View.VISIBLE);
			
			isBoarding = true;
		} else {
			
			  System.out.println("first con");
			_ed.commit();
			isBoarding = false;
			if (!flagFirstTimeTimer) {
				flagFirstTimeTimer = true;
				// Example: stored 5 gives minutes 4 and sec 59, a 300000 ms timer, and "4:59" on
				// the first tick. Stored 0 gives minutes -1, a zero-length timer, and no display
				// update.
				minutes=_sp.getInt("timer_driver_accept", 0)-1;
				sec=59;
				cdt =new CountDownTimer((minutes+1)*1000*60, 1000) {
					public void onTick(long arg0) {
						
						if (minutes >= 0) {
							
							// The tick on which sec reaches 0 shows nothing new; it rolls over to
							// the next minute instead, so each displayed minute takes sixty ticks.
							if (sec>0) {
								
								DecimalFormat df = new DecimalFormat("00");
								timerDriverAccept.setText(minutes+":"+df.format(sec));
								sec=sec-1;
								
							} else {
								
								minutes=minutes-1;
								sec=59;
								
								// Each rollover writes the new minutes value back under the same
								// key; the next waiting-state start reads it and subtracts one
								// again.
								_ed.putInt("timer_driver_accept", minutes);
								_ed.commit();
								
							}
						}
					}

					public void onFinish() {
					}
				}.start();
			}
		}
	}
	
	private void disableAcceptAndDeny() {
		_bBoardingAccept.setEnabled(false);
		_bBoardingDeny.setEnabled(false);
	}
	private void enableAcceptAndDeny() {
		_bBoardingAccept.setEnabled(true);
		_bBoardingDeny.setEnabled(true);
	}
		
	// Shows the dialog when the driver drops the trip
	private void showDriverTripeedCallDialog() {
		// Runs on the UI thread because the dialog may be requested from outside it, and it is
		// skipped if the activity is already closing.
		runOnUiThread(new Runnable() {
			public void run() {
				if (!isFinishing()) {
					String driverMSG="Passanger not seen";
					// Picks the message matching the id stored in preferences
			         String MessageID=_sp.getString("DriverTrippedCallMessage","");
					 // An unknown or empty id keeps the default message set above.
					 if (MessageID.equals("1")) {
				            driverMSG="Passanger not seen";
						}
					 else if (MessageID.equals("2")) {
				            driverMSG="Traffic jam";
						}
					 else if (MessageID.equals("3")) {
				            driverMSG="Sorry, Urgent work";
						}
					showStrepDriverDialog(driverMSG);
				}
			}
		});
	}
		
		
	private void showStrepDriverDialog(String msg) {
		mDialogs.showActionDialog(ActivityDriverAccept.this, getString(R.string.boarding_cancel),  msg, new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Resets the shared pickup and drop-off labels before going back to the
				// nearby-driver map, which becomes top of the stack, and this screen is closed.
				Singleton.getInstance().set_FromName("Tap to select nearest pickup");
				Singleton.getInstance().set_toNAme("Tap to select drop off");
				Intent intent = new Intent(getApplicationContext(), ActivityNearDriverMap.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();				
			}
		});
	}
	/**
	 * Confirmation only: OK just dismisses the dialog.
	 */
	private void showBoardingDialog() {
		if (!isFinishing() && mDialogs != null) {
			mDialogs.showActionDialog(ActivityDriverAccept.this, getString(R.string.confirm),
					getString(R.string.confirm_boarding), new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							if (mDialogs != null) {
								mDialogs.dialogDismiss();
							}
						}
					});
		}
	}
	// Shows the alert dialog for a booking cancelled on this screen
	private void cancelBookingDialoge()
	{
		// The isFinishing guard keeps a dialog from being shown on a window that is going away; OK
		// only dismisses.
		if (!isFinishing() && mDialogs != null) 
				{
				mDialogs.showActionDialog(ActivityDriverAccept.this, getString(R.string.confirm),
						getString(R.string.cancel_boarding_msg), new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (mDialogs != null) {
									mDialogs.dialogDismiss();
								}
							}
						});
	}
	}
	@Override
	protected void onResume() {		
		activityDriverAcceptStatus = true;
		
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Cleared on stop, not on pause, so the flag stays true while this screen is partly
		// covered.
		activityDriverAcceptStatus = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JOURNEY_STARTED = false;
		activityDriverAcceptStatus = false;
		unregisterReceiver(receiver);
		// Stops the countdown so its ticks no longer write to the timer view or to preferences
		// after destroy.
		if (cdt != null) {
			cdt.cancel();
		}
	}
	

	/**
	 * Confirms boarding to the server. A success changes no layout by itself; the switch to the
	 * in-ride state comes only from the start-boarding broadcast.
	 */
	private void startBoarding() {

		RequestBoarding requestBoarding = getRestAdapter().create(RequestBoarding.class);
		
		requestBoarding.onResponse(
				Utils.getUserMail(this),
				_sp.getString("driver_email", ""),
				_sp.getString("ref_id", ""),
				new retrofit.Callback<Response>() {
					
					@Override
					public void success(Response response, Response response2) {
						try {
							onResponseStartBoarding(new JSONObject(Utils.getBodyString(response)));
						} catch (Exception e) {
							e.printStackTrace();
							showErrorToast();
						}
					}
					
					@Override
					public void failure(RetrofitError error) {
						Utils.print("s boarding:" + error.getMessage());
						showErrorToast();
					}
				});
	}

	private void onResponseStartBoarding(JSONObject result) {
		Utils.print("s boarding res:" + result);
		try {
			// Any reply whose Message differs from the exact confirmation text, or lacks Message,
			// is shown as an error toast.
			if (result.getString("Message").compareTo("Boarding Conformed Successfully") != 0) {
				showErrorToast();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showErrorToast();
		}
	}

	private void showErrorToast() {
		Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Switches to the in-ride layout: the countdown stops, and timerDriverAccept with its heading
	 * is reused to show the mile count.
	 */
	private void onStartTrip() {
		
		 _bBoardingAccept.setVisibility(View.GONE);
		 _bBoardingDeny.setVisibility(View.GONE);		 
			
		 _bEndOfRide.setVisibility(View.VISIBLE);

		isBoarding = true;
		
		if (cdt != null) {
			cdt.cancel();
		}
		setHeadingMiles();
		
		if (markerDriver != null) {
			markerDriver.remove();
		}
	}
	
	private void setHeadingMiles() {
		circleHeading.setText(getString(R.string.miles));
	}

	/**
	 * Cancels the booking on the server; a body that cannot be parsed is only printed, and a
	 * network failure shows a toast.
	 */
	private void requestCancelBoarding() {
		CancelBoarding cancelBoarding = getRestAdapter().create(
				CancelBoarding.class);
		
		cancelBoarding.onResponse(
				Utils.getUserMail(this),
				_sp.getString("driver_email", ""),
				_sp.getString("ref_id", ""),
				new retrofit.Callback<Response>() {					
					
					@Override
					public void success(Response response, Response response2) {
						try {
							onCancelBoarding(new JSONObject(Utils.getBodyString(response)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void failure(RetrofitError error) {
						showErrorToast();
					}
				});
	}
	
	private void onCancelBoarding(JSONObject result) {
		try {
			// Only this exact message leaves the screen; any other reply leaves the buttons as
			// they are.
			if (result.getString("Message").compareTo("Boarding Cancelled Successfully") == 0) {
				_bBoardingAccept.setVisibility(View.GONE);				
				_bBoardingDeny.setVisibility(View.GONE);
				
				_bEndOfRide.setVisibility(View.GONE);
				
				// The booking is marked completed before moving to the map, which clears
				// everything above it in the stack.
				Utils.boardingCompleted(ActivityDriverAccept.this);
				
				startActivity(new Intent(this, ActivityNearDriverMap.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getDriver() {
		RequestDriverLocation driverLocation = getRestAdapter().create(RequestDriverLocation.class);
		String did = _sp.getString("driver_email", "");
		// With no stored driver_email no request is made, and the progress bar stays visible
		// because only a reply or a failure hides it.
		if (did.equalsIgnoreCase("")) {
			Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
		} else {
			driverLocation.onResponse(did, "", new retrofit.Callback<Response>() {
				@Override
				public void success(Response response, Response response2) {
					try {
						onDriverResponse(new JSONObject(Utils.getBodyString(response)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void failure(RetrofitError error) {
					pbar.setVisibility(View.GONE);
					showErrorToast();
				}
			});
		}
	}

	/**
	 * Three separate try blocks, so that a missing field in the map part does not stop the driver
	 * details from being saved or shown.
	 */
	private void onDriverResponse(JSONObject result) {
		Log.e("get Driver Response : ",""+ result);
		pbar.setVisibility(View.GONE);
		if (result != null)	{
			try {
				flat = result.getString("txtb_latit");
				flongi = result.getString("txtb_longi");
				
				JSONObject vehicleDetail = result
						.getJSONObject("vehicleDetails");
				
				carBrand.setText(vehicleDetail.getString("txtb_brand") + " "
								+ vehicleDetail.getString("txtb_year"));
				
				otherCharges = result.getJSONObject("curr_fee_tax");
				vehicalData = result.getJSONObject("vehicleData");
				
				MarkerOptions markerOptions = new MarkerOptions();				
				LatLng latLnge = new LatLng(Double.parseDouble(flat), Double.parseDouble(flongi));
				markerOptions.position(latLnge);
				// The marker icon depends on the vehicle type the server reports.
				markerOptions.icon(BitmapDescriptorFactory.fromResource(Utils.getDriverMarker(vehicleDetail.getString("txtb_vtype"))));
				
				if (markerDriver != null) {
					markerDriver.remove();
				}
				
				markerDriver = _gMap.addMarker(markerOptions);
				// Waiting: the camera zooms to the driver. Riding: a destination flag is placed
				// from the Singleton's drop-off coordinates, and the camera fits both points with
				// 50 px padding.
				if (!isBoarding) {
					_gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLnge, 16));
				} else {
					
					try {	
						if (current != null) {
							current.remove();
						}
						_gMap.setMyLocationEnabled(true);
						MarkerOptions mo2 = new MarkerOptions();
						LatLng latLn = new LatLng(Singleton.getInstance().getToLat(), Singleton.getInstance().getToLong());
						mo2.position(latLn);
						mo2.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_destination_flag));
						
						if (markerDest != null) {
							markerDest.remove();
						}
						markerDest = _gMap.addMarker(mo2);
						// The bounds are widened so that a very short trip is not zoomed in too
						// far.
						CameraUpdate cam = CameraUpdateFactory.newLatLngBounds(createBoundsWithMinDiagonal(markerOptions, mo2), 50);
						_gMap.animateCamera(cam);
						
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Exception", Toast.LENGTH_SHORT).show();
					}				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				String add = result.getString("txtb_locations");
				// Stored for later screens; the driver_email from the reply overwrites the value
				// used for this request.
				_ed.putString("driver_name", "" + result.getString("txtb_name"));
				_ed.putString("driver_contact", result.getString("txtb_contactno"));
				_ed.putString("driver_email", result.getString("txtb_email"));
				_ed.putString("driver_photo", result.getString("fbid"));
				_ed.putString("driver_address", result.getString("txtb_address"));
				_ed.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			try {
				
				plateNo.setText(result.getString("plateNo"));
				_tvName.setText("" + result.getString("txtb_name"));
				// The photo is loaded only when fbid is non-empty.
				if (result.getString("fbid") != null && !result.getString("fbid").isEmpty() && result.getString("fbid") != "" ) {
					Utils.loadImage(_ivDriverPic.getContext(	), result.getString("fbid"),  _ivDriverPic);
				}
				callNumber = result.getString("txtb_contactno");
				chatID = result.getString("txtb_id");
				
				d_name = result.getString("txtb_name");
				d_img = result.getString("fbid");
				flat = result.getString("txtb_latit");
				flongi = result.getString("txtb_longi");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void InitializeMap() {
		// Registers this activity for location fixes and hides the built-in my-location button,
		// since mapPin does the recentering.
		_gMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frGoogleMapDriverAccept)).getMap();
		_gMap.setOnMyLocationChangeListener(this);
		_gMap.setMyLocationEnabled(true);
		_gMap.getUiSettings().setMyLocationButtonEnabled(false);
	}
	private void hideAcceptDenyView() {
		_bBoardingAccept.setVisibility(View.GONE);
		_bBoardingDeny.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All three dismissal choices of the cancel dialog do the same thing: dismiss and request
		// cancellation.
		case R.id.bBoardingDeny:
			final Dialogs cancelBoarding = new Dialogs(this);
			cancelBoarding.showCancelBoarding(this, new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (cancelBoarding != null) {
						cancelBoarding.dialogDismiss();
					}					
					requestCancelBoarding();
				}
			}, new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (cancelBoarding != null) {
						cancelBoarding.dialogDismiss();
					}					
					requestCancelBoarding();
				}
			}, new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (cancelBoarding != null) {
						cancelBoarding.dialogDismiss();
					}					
					requestCancelBoarding();
				}
			});
			
			break;
		case R.id.bBoardingAccept:
			
			// Each action checks connectivity first and shows a toast instead of sending when
			// offline.
			if(com.obvenor.utills.utils.Utils.haveInternet(this)) startBoarding();
			else
				Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.bEndOfRide:

			if (com.obvenor.utills.utils.Utils.haveInternet(this)) {
				endBoardingByPassenger();
				// Disabled to prevent a second end request while this one is pending; the failure
				// callback enables it again.
				_bEndOfRide.setEnabled(false);
			}
			else Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Popup variant of cancelling: both menu items cancel, and the deny button is made unclickable
	 * so the request is not sent twice.
	 */
	private void showCancelBoardingDialog() {
		PopupMenu cancelPopup = new PopupMenu(this, _bBoardingDeny);
		cancelPopup.getMenuInflater().inflate(R.menu.cancel_boarding, cancelPopup.getMenu());
		cancelPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case R.id.not_what:
					if (com.obvenor.utills.utils.Utils.haveInternet(ActivityDriverAccept.this)) {
						requestCancelBoarding();
						_bBoardingDeny.setClickable(false);
					} else
						Toast.makeText(ActivityDriverAccept.this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
					break;
				case R.id.chose_another:
					if (com.obvenor.utills.utils.Utils.haveInternet(ActivityDriverAccept.this)) {
						requestCancelBoarding();
						_bBoardingDeny.setClickable(false);
					} else
						Toast.makeText(ActivityDriverAccept.this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
					break;
				}
				
				return true;
			}
		});
		
		cancelPopup.show();
	}
	
	/**
	 * Saves the current ride keys and records whether the ride was in progress (isBoarding), so
	 * the next onCreate picks the matching branch.
	 */
	private void resumeStartTrip() {
		// Clear a pending start-trip flag
		if (_sp.getBoolean("start_trip", false)) {
			_ed.putBoolean("start_trip",false);
			_ed.commit();	
		}
		ResumelasttripValues();
		_ed.putBoolean("resume_last_trip_boarding", true);
		_ed.putBoolean("resume_start_trip", isBoarding);
		_ed.commit();
	}
	
	// Updates the stored resume flags once the trip has started
	private void cancelStartTripResume() {
		_ed.putBoolean("resume_last_trip_boarding", false);
		_ed.putBoolean("resume_start_trip", true);
		_ed.commit();
	}
	
	// Stores the resume state for an ongoing ride
	private void resumeEndBoarding() {
		ResumelasttripValues();
		_ed.putBoolean("resume_last_trip_boarding", true);
		_ed.putBoolean("resume_last_trip_end_of_ride", false);
		_ed.commit();
	}
	
	/**
	 * Copies the ride keys under resume_last_trip_ names; the driver value is read from driver_id,
	 * not driver_email.
	 */
	public void ResumelasttripValues() 
	{
		String DriverEmail=_sp.getString("driver_id", "");
		_ed.putString("resume_last_trip_driver_email",DriverEmail);
		_ed.putString("resume_last_trip_refference_id", _sp.getString("ref_id", ""));
		_ed.putString("resume_last_trip_passenger_email", Utils.getUserMail(ActivityDriverAccept.this));		
		_ed.commit();
	}

	/**
	 * On success the booking is only marked completed; the move to payment comes from the
	 * end-boarding broadcast.
	 */
	private void endBoardingByPassenger() {
		EndBoarding endBoarding = getRestAdapter().create(EndBoarding.class);
		
		Utils.print("broading detail: p" + Utils.getUserMail(this) + " d: " + _sp.getString("driver_email", "") + " r: " + _sp.getString("ref_id", ""));
		
		endBoarding.onResponse(
				Utils.getUserMail(this),
				_sp.getString("driver_email", ""),
				_sp.getString("ref_id", ""),
				new retrofit.Callback<Response>() {
					
					@Override
					public void success(Response response, Response response2) {
						try {
							Utils.boardingCompleted(ActivityDriverAccept.this);
							System.out.println("end b r:" + Utils.getBodyString(response));	
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void failure(RetrofitError error) {
						Utils.print("end board error:" + error.getMessage());
						_bEndOfRide.setEnabled(true);
					}
				});
	}
	
	public void showInternetDialogue() {
		Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Empty override: the back key does nothing here, so the screen is left only through the flows
	 * that call finish().
	 */
	@Override
    public void onBackPressed() 
    {
           
    }

	@Override
	public void onMyLocationChange(Location location) {
	 
		LATITUDE = location.getLatitude();
		LONGITUDE = location.getLongitude();
		MarkerOptions mo2 = new MarkerOptions();
		LatLng latLn = new LatLng(LATITUDE, LONGITUDE);
		currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
		mo2.position(latLn);
		
		if (_gMap != null) {
			// Every fix recenters the camera at zoom 16 on the passenger, replacing any framing
			// set from the driver reply.
			_gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLn.latitude, latLn.longitude), 16));	
		}
		
		
		// The icon shows whether the passenger is waiting or riding.
		if (!isBoarding) {
			mo2.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_man_placed));			
		} else {
			mo2.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cab_man));
		}
		
		if (current != null) {
			current.remove();
		}
		
		current = _gMap.addMarker(mo2);
		
		// Counts only while riding. lastLoc is updated on every fix, so the first riding fix adds
		// the distance from the last fix taken before boarding.
		if (isBoarding) {
			if (lastLoc != null) {
				mileCounter = mileCounter + Utils.convertMetersToMiles(location.distanceTo(lastLoc));
				
				timerDriverAccept.setText(Utils.formatAmount(mileCounter));
			}			
		}
		lastLoc = location;
	}
	
	/**
	 * Earth radius in meters used by the meter-to-degree conversions.
	 */
	private static final double EARTHRADIUS = 6366198;

	/**
	 * If the two markers are already farther apart than the added points, those points fall inside
	 * the bounds and the result is unchanged.
	 */
	public LatLngBounds createBoundsWithMinDiagonal(MarkerOptions firstMarker, MarkerOptions secondMarker) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(firstMarker.getPosition());
		builder.include(secondMarker.getPosition());
		LatLngBounds tmpBounds = builder.build();

		/* Add 2 points 709 m north-east and south-west of the center. They enlarge the bounds only if these are smaller. */
		Double minDiagonaleInMeters = 1418.0;
		LatLng center = tmpBounds.getCenter();
		// The two added points span 1418 m north to south and 1418 m east to west around the
		// centre.
		LatLng northEast = move(center, minDiagonaleInMeters/2, minDiagonaleInMeters/2);
		LatLng southWest = move(center, -minDiagonaleInMeters/2, -minDiagonaleInMeters/2);
		builder.include(southWest);
		builder.include(northEast);
		return builder.build();
	}
	
	/**
	 * Enables boarding confirmation. The arrival dialog shows when start_trip is true or has never
	 * been stored.
	 */
	private void driverArrived() {
		_bBoardingAccept.setEnabled(true);
		_bBoardingAccept.setBackgroundResource(R.drawable.skyblue_button);
		if (_sp.getBoolean("start_trip", true)) {
			showMsgDialog(getString(R.string.driver_arrived));
		}
	}
	
	private void showMsgDialog(String msg) {
		if (mDialogs != null) {
			mDialogs.showActionDialog(ActivityDriverAccept.this, getString(R.string.asap), msg, new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mDialogs.dialogDismiss();
				}
			});
		}
	}
	
	/**
	 * On OK it opens payment with the driver data and mileCounter, marks the booking completed,
	 * and closes this screen.
	 */
	private void showEndTripDialog(String msg) {
		if (mDialogs != null) {
			mDialogs.showActionDialog(ActivityDriverAccept.this, getString(R.string.asap), msg, new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mDialogs.dialogDismiss();
					Intent intent = new Intent(ActivityDriverAccept.this, PaymentDetailsActivity.class);
					intent.putExtra(DATA_KEY, String.valueOf(vehicalData));
					intent.putExtra(CHARGES_KEY, String.valueOf(otherCharges));
					intent.putExtra(MILE_KEY,mileCounter);
					Utils.boardingCompleted(ActivityDriverAccept.this);
					startActivity(intent);
					finish();
				}
			});
		}
	}
	
	/**
	 * Offsets in meters are turned into degrees at the start point's latitude and added.
	 */
	private static LatLng move(LatLng startLL, double toNorth, double toEast) {
		double lonDiff = meterToLongitude(toEast, startLL.latitude);
		double latDiff = meterToLatitude(toNorth);
		return new LatLng(startLL.latitude + latDiff, startLL.longitude + lonDiff);
	}

	/**
	 * A degree of longitude shrinks with cos(latitude); 709 m is about 0.00638° at the equator and
	 * about 0.01276° at 60°, where cos is 0.5.
	 */
	private static double meterToLongitude(double meterToEast, double latitude) {
	    double latArc = Math.toRadians(latitude);
	    double radius = Math.cos(latArc) * EARTHRADIUS;
	    double rad = meterToEast / radius;
	    return Math.toDegrees(rad);
	}

	/**
	 * 709 m / 6366198 m is about 0.0001114 rad, or about 0.00638° of latitude at any longitude.
	 */
	private static double meterToLatitude(double meterToNorth) {
	    double rad = meterToNorth / EARTHRADIUS;
	    return Math.toDegrees(rad);
	}
		
		
	   private BroadcastReceiver receiver = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {
	            // A broadcast without a tag gives -1 and reaches the default case, which ignores
	            // it.
	            int tag = intent.getIntExtra("tag", -1);
	            System.out.println("accept tag:"+tag);
	            switch (tag) {
				// driver arrived at the pickup
				case GCMIntentService.ACTION_DRIVER_ARRIVED:
					driverArrived();
					break;

				// driver ended the trip
				case GCMIntentService.ACTION_END_BOARDING:
					// Same extras as showEndTripDialog; otherCharges and vehicalData come from the
					// last parsed driver reply.
					Intent i = new Intent(ActivityDriverAccept.this, PaymentDetailsActivity.class);
					i.putExtra(DATA_KEY, String.valueOf(vehicalData));
					i.putExtra(CHARGES_KEY, String.valueOf(otherCharges));
					i.putExtra(MILE_KEY,mileCounter);
					// the end-of-ride notification opens this invoice too: hand it the same data
					PendingIntent.getActivity(ActivityDriverAccept.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
					Utils.boardingCompleted(ActivityDriverAccept.this);
					startActivity(i);
					finish();										
					break;
					
				// boarding started
				case GCMIntentService.ACTION_START_BOARDING:
					cancelStartTripResume();
					resumeEndBoarding();
					onStartTrip();
					
					break;
					
				// booking cancelled
				case GCMIntentService.ACTION_CANCEL_BOARDING:
					// This only informs the passenger; the screen stays open until another action
					// closes it.
					cancelBookingDialoge();
					break;
				
				// driver dropped the passenger
				case GCMIntentService.ACTION_TREEPED_CALL:
					showDriverTripeedCallDialog();
					break;
					
				default:
					break;
				}
	        }
	    };	  
	    
}
