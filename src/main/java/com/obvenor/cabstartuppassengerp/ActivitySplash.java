/*
 * Launcher screen that starts crash reporting, checks the device and manifest for GCM and
 * registers when no id is stored yet. It then waits two seconds before routing onward. A stored
 * login with a saved email goes to the driver map; otherwise a saved phone verification leads to
 * login, and anything else to phone verification. The timer is cancelled in onDestroy, so routing
 * never fires after the screen is gone.
 */
package com.obvenor.cabstartuppassengerp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obvenor.passenger.otherclasses.Singleton;
import com.obvenor.utills.PhoneVerificationData;
import com.obvenor.utills.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.fabric.sdk.android.Fabric;

public class ActivitySplash extends Activity {
    CountDownTimer timer;
    private SharedPreferences _sp;
    private SharedPreferences.Editor _ed;
    private GoogleCloudMessaging gcm;
    private String regId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        InitializeOthers();
        Utils.printFaceBookHashKey(this);
        GCMRegistrar.checkDevice(getApplicationContext());
        GCMRegistrar.checkManifest(getApplicationContext());
        Log.e("kdfksd", "dsfkjglkjdflkgjlkdfgj");
        // Registration is requested only when no registration id is stored yet.
        if (GCMRegistrar.getRegistrationId(getApplicationContext()).equals(""))
            GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
        // Clears the static journey flag on each launch.
        ActivityDriverAccept.JOURNEY_STARTED=false;

        callLoginActivity();
    }


    private void InitializeOthers() {
        _sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _ed = _sp.edit();
    }


    private void callLoginActivity() {
        // Runs 2000 ms with 1000 ms ticks; onTick does nothing, and only onFinish routes.
        timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Both the login_status flag and a non-empty stored email are needed to skip
                // login. The email is also copied into the Singleton for later screens.
                if (_sp.getBoolean("login_status", false) && Utils.getUserMail(ActivitySplash.this).length() != 0) {

                    Singleton.getInstance().SetEmail(Utils.getUserMail(ActivitySplash.this));
                    startActivity(new Intent(getApplicationContext(), ActivityNearDriverMap.class));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    finish();


                } else {
                    if (PhoneVerificationData.hasVerification(ActivitySplash.this)) {
                        startActivity(new Intent(getApplicationContext(), ActivityLoginAndFacebook.class));
                        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);

                        finish();
                    }else {
                        startActivity(new Intent(getApplicationContext(), ActivityPhoneVerification.class));
                        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);

                        finish();
                    }
                }
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Prevents onFinish from starting another screen if the user leaves during the splash.
        timer.cancel();
    }
}
