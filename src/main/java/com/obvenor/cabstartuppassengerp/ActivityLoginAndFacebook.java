/*
 * Signs a passenger in, either with email and password or through Facebook, and then opens the map
 * screen or, for a new Facebook user, the card payment screen. The password path checks the fields
 * in onClick, then sendLoginRequest calls the server and stores currency, fee, tax and remember-me
 * data in the shared preferences. The Facebook path runs from the button through LoginManager or
 * an existing token to requestEmailFacebook, which fills the static fb_ fields and calls fbAction.
 * fbLogin tries to sign in first and switches to fbRegister when the server rejects the
 * credentials. onActivityResult must forward to callbackManager, or the Facebook login result
 * never reaches the registered callback.
 */
package com.obvenor.cabstartuppassengerp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.network.request.FBLoginRequest;
import com.obvenor.network.request.RequestLogin;
import com.obvenor.network.response.CommonResponse;
import com.obvenor.passenger.otherclasses.Singleton;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityLoginAndFacebook extends BaseActivity implements View.OnClickListener {

	private EditText _etUserName;
	private EditText _etPassword;

	private Button _bLogin;
	private Button _bFacebookLogin;
	private Button _bSignUp;
	private CheckBox chkRememberMe;

	private TextView _lostPassword;
	private TextView or;

	/**
	 * Created in initializeOthers and shared by every callback; one editor is reused, so each
	 * group of puts is persisted by its own commit.
	 */
	private SharedPreferences _sp;
	private SharedPreferences.Editor _ed;

	// Loader Dialog Class
	private Dialogs loader,fbLoader;
	private Singleton _singletonObj = Singleton.getInstance();
	/**
	 * Mirrors the remember_me preference that a successful password login writes when the checkbox
	 * is ticked.
	 */
	boolean isRemember;
	/**
	 * Static, so the values from the last Graph response outlive this instance; fbLogin and
	 * fbRegister read them after requestEmailFacebook sets them.
	 */
	private static String fb_ID;
	private static String fb_EMAIL;
	private static String fb_GENDER;
	private static String fb_NAME;
	private static String fb_PHONE;
	private static String fb_IMAGE;

	/**
	 * Receives activity results through onActivityResult and routes them to the LoginManager
	 * callback registered in initFacebook.
	 */
	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised and the callback registered before the layout is inflated, so
		// callbackManager exists before any result can be forwarded to it.
		initFacebook();
		setContentView(R.layout.activity_login_and_facebook);
		setToolbar();
		initializeViews();
		// Must run before the remember-me read below, because _sp and _ed are null until this
		// call.
		initializeOthers();
		setListners();
		isRemember = _sp.getBoolean("remember_me", false);
		if (isRemember) {
			_etUserName.setText(_sp.getString("driver_email_permanant", ""));
			// Remember-me keeps the email only; a password stored in clear by an earlier version is dropped.
			_ed.remove("driver_password").commit();
			chkRememberMe.setChecked(true);
		}
		_lostPassword.setText(Html.fromHtml("<u>" + getString(R.string.lost_pass_tv) + "</u>"));
		setTitle("Login");
		// The singleton's pickup and drop-off labels are reset to their prompts each time this
		// screen is created.
		_singletonObj.set_FromName("Tap to select nearest pickup");
		_singletonObj.set_toNAme("Tap to select drop off");
	}//onCreate

	private void initializeOthers() {
		loader = new Dialogs(ActivityLoginAndFacebook.this);
		fbLoader = new Dialogs(this);
		_sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		_ed = _sp.edit();
	}

	private void setListners() {
		_bFacebookLogin.setOnClickListener(this);
		_bLogin.setOnClickListener(this);
		_bSignUp.setOnClickListener(this);
		_lostPassword.setOnClickListener(this);
		or.setOnClickListener(this);
	}

	private void initializeViews() {
		_etPassword = (EditText) findViewById(R.id.etPasswordLogin);
		_etUserName = (EditText) findViewById(R.id.etEmailLogin);
		_bFacebookLogin = (Button) findViewById(R.id.bFacebookLogin);
		_bLogin = (Button) findViewById(R.id.bLoginLogin);
		_bSignUp = (Button) findViewById(R.id.bSignUpLogin);
		chkRememberMe = (CheckBox) findViewById(R.id.remember_chk_box);
		_lostPassword = (TextView) findViewById(R.id.lostpass_tv_login);
		or = (TextView) findViewById(R.id.login_or_tv);
	}

	/**
	 * Builds a fresh Retrofit proxy on each call; false tries login, true registers with the same
	 * Facebook profile.
	 */
	private void fbAction(final boolean isReg) {
		FBLoginRequest fbLoginRequest = getRestAdapter().create(FBLoginRequest.class);
		if(!isReg){
			fbLogin(fbLoginRequest);
		}else{
			fbRegister(fbLoginRequest);
		}
	}

	/**
	 * Sends only the Facebook email and the GCM registration id, with no password. On success it
	 * sets login_status and fb_login and leaves for the map screen.
	 */
	private void fbLogin(FBLoginRequest fbLoginRequest){
		fbLoginRequest.onLogin("passenger", "facebook", fb_EMAIL,
				GCMRegistrar.getRegistrationId(ActivityLoginAndFacebook.this), "android", "android", new Callback<CommonResponse>() {
					@Override
					public void success(CommonResponse commonResponse, Response response) {
						if(commonResponse.isType()){
							Utils.print("Facebook email: " + fb_EMAIL);
							Singleton.getInstance().SetEmail(fb_EMAIL + "");
							Utils.setUserValue(ActivityLoginAndFacebook.this, fb_EMAIL);
							_ed.putBoolean("login_status", true);
							_ed.putBoolean("fb_login", true);
							_ed.commit();
							hideFbLoader();
							startActivity(new Intent(getApplicationContext(),ActivityNearDriverMap.class));
							overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
							finish();
						}else{
							// The server answers an unknown Facebook email with this exact
							// message, so the account is registered instead. The Facebook loader
							// stays visible across the second request.
							if(commonResponse.getMessage().equalsIgnoreCase("INVALID USERNAME or PASSWORD")){
								fbAction(true);
							}else{
								hideFbLoader();
								Toast.makeText(getApplicationContext(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						hideFbLoader();
						Utils.print("fble:" + error.getMessage());
						Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * A successful registration sets login_status but not fb_login and passes the sign-up key to
	 * the card payment screen.
	 */
	private void fbRegister(FBLoginRequest fbLoginRequest){
		fbLoginRequest.onRegister("facebook", fb_EMAIL, fb_NAME, fb_PHONE, fb_GENDER, fb_IMAGE,
				GCMRegistrar.getRegistrationId(ActivityLoginAndFacebook.this), "android", "android", new Callback<CommonResponse>(){
					@Override
					public void success(CommonResponse commonResponse, Response response) {
						if(commonResponse.isType()){
							Singleton.getInstance().SetEmail(fb_EMAIL + "");
							Utils.setUserValue(ActivityLoginAndFacebook.this, fb_EMAIL);
							_ed.putBoolean("login_status", true);
							_ed.commit();
							hideFbLoader();
							Intent i =new Intent(ActivityLoginAndFacebook.this, ActivityPayWithCard.class);
							i.putExtra("hyjutyhhh", ActivityPayWithCard.KEY_FROM_SIGNUP);
							startActivity(i);
							overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
							finish();
						}else{
							hideFbLoader();
							Toast.makeText(getApplicationContext(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						hideFbLoader();
						Utils.print("fble:" + error.getMessage());
						Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void showDialogue() {
		new AlertDialog.Builder(ActivityLoginAndFacebook.this).setMessage("You Are Already Logged In")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Only closes this screen; no other activity is started.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * A cancel does nothing and an error is only printed, so the loader never shows for those
	 * outcomes; it appears only once requestEmailFacebook runs.
	 */
	private void initFacebook() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						requestEmailFacebook(loginResult.getAccessToken());
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException exception) {
						exception.printStackTrace();
					}
				});
	}

	/**
	 * Asks the Graph "me" endpoint for id, name, email and gender under the given token, with the
	 * Facebook loader shown until a server reply or an error.
	 */
	private void requestEmailFacebook(AccessToken accessToken) {
		showFbLoader();
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						Utils.print("object:" + object);
						// optString returns an empty string for a missing key, so the isEmpty test
						// is what rejects an account that shares no email; that case logs out of
						// Facebook.
						if (object != null && object.optString("email") != null && !object.optString("email").isEmpty()) {
							fb_ID = object.optString("id");
							fb_NAME = object.optString("name");
							fb_GENDER = object.optString("gender");
							fb_EMAIL = object.optString("email");
							// The profile picture address is derived from the Facebook id alone.
							fb_IMAGE = "http://graph.facebook.com/" + fb_ID + "/picture";
							fb_PHONE = "0333";
							fbAction(false);
						} else {
							hideFbLoader();
							logoutOnError();
							Toast.makeText(ActivityLoginAndFacebook.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
						}
					}

				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,gender");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Clears both trip-resume flags, signs out of Facebook and sets login_status and fb_login to
	 * false. A later Facebook tap therefore starts a new login dialog.
	 */
	private void logoutOnError() {
		_ed.putBoolean("resume_last_trip_boarding", false);
		_ed.putBoolean("resume_last_trip_end_of_ride", false);
		_ed.commit();
		LoginManager.getInstance().logOut();
		_ed.putBoolean("login_status", false);
		Utils.getUserMail(this);
		_ed.commit();
		_ed.putBoolean("fb_login", false);
		_ed.commit();
	}

	/**
	 * The loader is dismissed in both callbacks before the result is handled.
	 */
	private void sendLoginRequest() {
		loader.showLoader();
		RequestLogin login = getRestAdapter().create(RequestLogin.class);
		Utils.print("passenger : account : " + _etUserName.getText().toString() + " : " + GCMRegistrar.getRegistrationId(ActivityLoginAndFacebook.this));

		login.login("passenger", "account", _etUserName.getText().toString(), _etPassword.getText().toString(), GCMRegistrar.getRegistrationId(ActivityLoginAndFacebook.this), "android", new Callback<CommonResponse>() {
			@Override
			public void success(CommonResponse commonResponse, Response response) {
				if (loader != null) {
					loader.dialogDismiss();
				}
				if (commonResponse.isType()) {
					// The server's currency, fee and tax values are stored under these keys on
					// every successful login.
					_ed.putString("currency", commonResponse.getCurrency());
					_ed.putString("fee", commonResponse.getFee());
					_ed.putString("tax", commonResponse.getTax());
					_ed.commit();
					Utils.print("Currency: " + _sp.getString("currency", "$*"));
					Utils.setUserValue(ActivityLoginAndFacebook.this, _etUserName.getText().toString());
					// When the box is unticked, both remember-me keys are removed, so the next
					// onCreate leaves the email field empty.
					if (chkRememberMe.isChecked()) {
						_ed.putBoolean("remember_me", true);
						_ed.putString("driver_email_permanant", "" + _etUserName.getText().toString());
						_ed.commit();
					} else {
						_ed.remove("remember_me").remove("driver_email_permanant").commit();
					}
					startActivity(new Intent(getApplicationContext(), ActivityNearDriverMap.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
					finish();
				} else {
					// On rejection the screen stays open with both fields unchanged and shows the
					// server's message.
					Toast.makeText(ActivityLoginAndFacebook.this, commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Utils.print("Login Error: " + error.getMessage());
				if (loader != null) {
					loader.dialogDismiss();
				}
				Toast.makeText(ActivityLoginAndFacebook.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The forward happens only once the SDK is initialised, which initFacebook does in onCreate.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (FacebookSdk.isInitialized()) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns false when there is no active network, because getActiveNetworkInfo then returns
	 * null. A connecting network already counts as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Only informs the user; the button has no action beyond closing the dialog.
	 */
	public void showInternetDialogue() {
		new AlertDialog.Builder(this).setTitle("Internet not available").setMessage("Please check your internet connection.")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bLoginLogin:
			if (isOnline()) {
				// The email is checked first, then the password length; for example, a
				// six-character password is rejected and no request is sent.
				if (!Utils.hasEmail(_etUserName.getText().toString())) {
					_etUserName.setError(getString(R.string.error_invalid_mail));
				} else if (_etPassword.getText().length() < 7) {
					_etPassword.setError(getString(R.string.error_pass_length));
				} else {
					// The singleton gets the trimmed email before the request starts, even if the
					// login then fails.
					_singletonObj.SetEmail(_etUserName.getText().toString().trim());
					sendLoginRequest();
				}
			} else {
				showInternetDialogue();
			}
			break;
		// This screen is finished before the registration screen starts, so back from registration
		// does not return here.
		case R.id.bSignUpLogin:
			finish();
			startActivity(new Intent(ActivityLoginAndFacebook.this, ActivityRegistrationForm.class));
			break;
		case R.id.lostpass_tv_login:
			startActivity(new Intent(ActivityLoginAndFacebook.this,
					ActivityLostPassword.class));
			finish();
			break;
		case R.id.bFacebookLogin:
			if (isOnline()) {
				// With a saved token the login dialog is skipped and the Graph request runs at
				// once.
				if (AccessToken.getCurrentAccessToken() == null) {
					LoginManager.getInstance().logInWithReadPermissions
							(this, Arrays.asList("public_profile", "email"));
				} else {
					requestEmailFacebook(AccessToken.getCurrentAccessToken());

				}
			} else {
				showInternetDialogue();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The check keeps a second show from stacking when requestEmailFacebook runs again while the
	 * loader is already up.
	 */
	private void showFbLoader(){
		if(fbLoader!=null && !fbLoader.isShowing()){
			fbLoader.showLoader();
		}
	}

	/**
	 * Dismisses only a showing loader, so the several exit paths of the Facebook chain can each
	 * call this.
	 */
	private void hideFbLoader(){
		if(fbLoader!=null && fbLoader.isShowing()){
			fbLoader.dialogDismiss();
		}
	}
}//MainClass
