/*
 * Drives the end-of-trip feedback screen. onCreate wires the views and buttons, shows the paid
 * amount when the intent carries one, resets the singleton's pickup and drop-off labels, and
 * requests the driver profile for the email stored in default shared preferences under
 * "driver_email". The profile response body is parsed by hand to show the driver's name and
 * picture. Submit checks for a rating above zero, then a non-empty comment, then connectivity, and
 * only then posts the feedback. A successful post and the skip button both lead to the social
 * sharing screen in a fresh task. The single Dialogs loader is shown before each request and
 * dismissed in both callbacks.
 */
package com.obvenor.cabstartuppassengerp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.network.request.GetDriverProfile;
import com.obvenor.network.request.RequestSubmitFeedback;
import com.obvenor.passenger.otherclasses.Singleton;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.MyApplication;
import com.obvenor.utills.Utils;
import com.obvenor.widgets.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityFeedback extends Activity {
    private CircularImageView pImage;
    private TextView title;
    private TextView pName;
    private EditText mComment;
    private RatingBar rbRating;
    private Button submitBtn;
    private ImageView iv_back;
    /**
     * Holds the rating last read by sendFeedback; submitFeedback sends it as text, so a 4.5 rating
     * goes out as "4.5".
     */
    private float ratings = 0;
    private String strComment = "";
    private String imgUrl = "";
    private String name = "";
    private String address = "";
    /**
     * Default shared preferences; they are the source of "driver_email" and "ref_id" for both
     * requests.
     */
    private SharedPreferences _sp;
    private SharedPreferences.Editor _ed;
    private Button skipBtn;
    /**
     * A single loader is shared by both requests; the isShowing checks keep one request from
     * stacking a second dialog over another.
     */
    private Dialogs loader;
    private TextView paidAmmount;
    private JSONObject passengerInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initializeViews();
        setListeners();
        // The amount label is set only when the intent, its extras and a non-empty "totalAmmount"
        // all exist; otherwise it keeps the layout's text.
        if (getIntent() != null && getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("totalAmmount"))) {
            paidAmmount.setText(getString(R.string.feedback_pAmount) + " " + getIntent().getExtras().getString("totalAmmount"));
        }
        title.setText(getString(R.string.title_feedback));
        // _sp must be assigned before getDriverProfileRetrofitRequest runs, because that request
        // reads "driver_email" from it; moving the request above this line would throw.
        _sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _ed = _sp.edit();
        getDriverProfileRetrofitRequest();
        // The pickup and drop-off labels kept in the Singleton are reset to their prompt texts, so
        // the next booking starts from a blank selection.
        Singleton.getInstance().set_FromName("Tap to select nearest pickup");
        Singleton.getInstance().set_toNAme("Tap to select drop off");

    }

    private void setListeners() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myStarterIntent = new Intent(getApplicationContext(),
                        ActivityNearDriverMap.class);
                // CLEAR_TOP removes any activities above an existing map screen in the stack, so
                // back returns to that instance instead of piling up a new one.
                myStarterIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myStarterIntent);
                finish();
            }
        });

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipFeedback();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });

    }

    private void initializeViews() {
        title = (TextView) findViewById(R.id.action_bar_tv);
        pImage = (CircularImageView) findViewById(R.id.img_pasanger_pic);
        pName = (TextView) findViewById(R.id.txt_passenger_name);
        iv_back = (ImageView) findViewById(R.id.back);
        paidAmmount = (TextView) findViewById(R.id.feedback_pAmount_tv);
        mComment = (EditText) findViewById(R.id.et_comment);
        rbRating = (RatingBar) findViewById(R.id.rtbPassengerRating);
        submitBtn = (Button) findViewById(R.id.btn_send);
        skipBtn = (Button) findViewById(R.id.btn_skip);
        loader = new Dialogs(this);

    }

    private void getDriverProfileRetrofitRequest() {

        if (loader != null) {
            if (!loader.isShowing()) {
                loader.showLoader();
            }
        }

        GetDriverProfile driverProfile = ((MyApplication) getApplication()).getRestAdapter().create(GetDriverProfile.class);
        // With no stored driver email, an empty string is sent as the identifier.
        driverProfile.request(_sp.getString("driver_email", ""), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                if (loader != null) {
                    if (loader.isShowing()) {
                        loader.dialogDismiss();
                    }
                }
                try {
                    // The raw body is read as a string and parsed manually; an IOException while
                    // reading is shown as a toast with the exception text.
                    parseJsonStringResponse(Utils.getBodyString(response));
                } catch (IOException e) {
                    Toast.makeText(ActivityFeedback.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (loader != null) {
                    if (loader.isShowing()) {
                        loader.dialogDismiss();
                    }
                }
                Toast.makeText(ActivityFeedback.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void parseJsonStringResponse(String bodyString) {
        try {
            JSONObject parentJsonObject = new JSONObject(bodyString);
            // getString throws JSONException when "txtb_name" or "fbid" is missing, which the
            // catch below turns into a toast, leaving the remaining views unset.
            pName.setText(parentJsonObject.getString("txtb_name"));
            if (!parentJsonObject.getString("fbid").isEmpty() && parentJsonObject.getString("fbid") != null) {
                // The "fbid" value is used directly as an image URL, loaded center-cropped at
                // 300x300 into the circular avatar, with the default avatar shown until it
                // arrives.
                Picasso.with(ActivityFeedback.this).load(parentJsonObject.getString("fbid")).resize(300, 300).centerCrop().placeholder(R.drawable.avatar_user).into(pImage);
            }
        } catch (JSONException e) {
            Toast.makeText(ActivityFeedback.this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendFeedback() {
        ratings = rbRating.getRating();
        // Checks run in order and only the first failure is reported; with no stars and an empty
        // comment, only the rating toast appears and the comment error is not set.
        if (ratings <= 0) {
            Toast.makeText(getApplicationContext(), "Please rate driver", Toast.LENGTH_SHORT).show();
        } else if (mComment.getText().toString().length() == 0) {
            mComment.setError(getString(R.string.error_field_must_not_be_empty));
        } else {
            // This is a different Utils class from the imported one, which is why it is fully
            // qualified.
            if (com.obvenor.utills.utils.Utils.haveInternet(this)) {
                submitFeedback();
            } else {
                Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void submitFeedback() {
        if (loader != null) {
            if (!loader.isShowing()) {
                loader.showLoader();
            }
        }

        RequestSubmitFeedback submitFeedback = ((MyApplication) getApplication()).getRestAdapter().create(RequestSubmitFeedback.class);
        // The request sends the ride reference, the user's mail, the driver's email, the comment,
        // the rating as text and two fixed flags. The response body is not inspected, so any
        // successful HTTP call moves on to the sharing screen.
        submitFeedback.request(_sp.getString("ref_id", ""), Utils.getUserMail(this), _sp.getString("driver_email", ""), mComment.getText().toString(), String.valueOf(ratings), "y", "p", new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                if (loader != null) {
                    if (loader.isShowing()) {
                        loader.dialogDismiss();
                    }
                }
                startSocialScreen();
            }

            @Override
            public void failure(RetrofitError error) {

                if (loader != null) {
                    if (loader.isShowing()) {
                        loader.dialogDismiss();
                    }
                }
                Toast.makeText(ActivityFeedback.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void skipFeedback() {
        startSocialScreen();
    }

    private void startSocialScreen() {
        Intent socialIntent = new Intent(ActivityFeedback.this, SocialMediaSharing.class);
        // NEW_TASK with CLEAR_TASK wipes the current task so the sharing screen becomes its root,
        // and back from there cannot return to this screen.
        socialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(socialIntent);
        finish();
    }

    public void showInternetDialogue() {
        // The positive button's handler is empty, so tapping it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Internet not available")
                .setMessage("Please check your internet connection.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

    }


    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }
}
