/*
 * Loads the signed-in passenger's profile from the server into a form and lets the user edit and
 * resubmit it, optionally with a new photo. onCreate binds the views and listeners, then starts
 * the fetch, whose callback fills the fields through parseJsonResponse. The edit link switches to
 * edit mode through enableViews, and cancel returns to read-only mode through disableViews. Save
 * runs saveProfileRequest, which validates and then sends either a multipart request with an image
 * or one without, depending on _filePath. onActivityResult writes a picked or captured image to
 * one app-private file and records its path in _filePath, which survives recreation through the
 * instance-state bundle.
 */
package com.obvenor.cabstartuppassengerp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.network.request.IPassengerProfile;
import com.obvenor.network.request.RequestEditProfile;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.MyApplication;
import com.obvenor.utills.Utils;
import com.obvenor.widgets.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PassengerProfile extends BaseActivity {

    /**
     * onActivityResult routes a result by comparing its request code with these two values; a
     * result carrying any other code is ignored.
     */
    public static final int REQUEST_CAMERA = 23;
    private static final int SELECT_PICTURE = 22;
    private static String firstPart = "";
    private static String secondPart = "";
    private static String thirdPart = "";
    private EditText pName, pDisability, pEmail, pConPass, pPass, pPhone;
    private CircularImageView pImage;
    private Button saveProfile, cancelProfile;
    private ImageView editPassengerImage, back;
    private TextView editProfile, actionBarTitle;
    /**
     * mDialogs is the loader for saving and profileLoader is the loader for the initial fetch, so
     * each request shows and dismisses only its own dialog.
     */
    private Dialogs mDialogs, profileLoader;
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;
    /**
     * Stays null until an image is chosen; a non-null, non-empty path makes saveProfileRequest use
     * the request that uploads the file.
     */
    private String _filePath = null;

    @Override
    public void onBackPressed() {
        // Finishes directly, and the back icon in the action bar also routes here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drive_profile);
        // The editor is taken once here and reused by saveProfileRequest to commit the
        // "refresh_passenger" flag.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        ed = sp.edit();
        mDialogs = new Dialogs(this);
        profileLoader = new Dialogs(this);
        // initializeViews must run before setListeners and the setText calls below, since both use
        // the fields it assigns.
        initializeViews();
        setListeners();
        actionBarTitle.setText(getString(R.string.passenger_profile));
        editProfile.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        // Starts last so every view exists before the response callback writes into it.
        getPassengerRetrofitRequest();


    }

    /**
     * Shows profileLoader unless it is already up, then requests the profile by the stored user
     * mail. Both callbacks dismiss the loader first. On success the body text goes to
     * parseJsonResponse, and a network failure shows the generic error toast.
     */
    private void getPassengerRetrofitRequest() {
        if (profileLoader != null && !profileLoader.isShowing()) {
            profileLoader.showLoader();
        }
        IPassengerProfile iPassengerProfile = getRestAdapter().create(IPassengerProfile.class);
        iPassengerProfile.request(Utils.getUserMail(PassengerProfile.this), new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                if (profileLoader != null && profileLoader.isShowing()) {
                    profileLoader.dialogDismiss();
                }
                String json = null;
                try {
                    json = Utils.getBodyString(result);
                    parseJsonResponse(json);
                } catch (IOException e) {
                    // Reading the body failed, so the toast shows the response's reason phrase
                    // instead of the generic error text.
                    Toast.makeText(PassengerProfile.this, result.getReason().toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (profileLoader != null && profileLoader.isShowing()) {
                    profileLoader.dialogDismiss();
                }
                Toast.makeText(PassengerProfile.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expects a JSON object with the keys "txtb_name", "txtb_contactno", "txtb_email",
     * "txtb_disability" and "fbid". getString throws on a missing key, so fields are filled only
     * up to that key. For example, a body lacking "txtb_disability" fills name, phone and email,
     * then lands in the catch and shows the generic error.
     */
    private void parseJsonResponse(String result) {


        try {
            Utils.print("Passenger Profile: " + result);
            JSONObject parentJsonObject = new JSONObject(result);
            pName.setText(parentJsonObject.getString("txtb_name"));
            pPhone.setText(parentJsonObject.getString("txtb_contactno"));
            pEmail.setText(parentJsonObject.getString("txtb_email"));
            pDisability.setText(parentJsonObject.getString("txtb_disability"));
            // The "fbid" value is loaded by Picasso as an image location; an empty string skips
            // the load, and the view keeps its current image.
            if (parentJsonObject.getString("fbid") != null && !parentJsonObject.getString("fbid").isEmpty()) {
                Picasso.with(this).load(parentJsonObject.getString("fbid")).placeholder(R.drawable.avatar_user).into(pImage);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Read-only mode: every input is disabled, save, cancel and the photo icon are hidden, and the
     * edit link is shown again. Text typed during editing is left in the fields.
     */
    private void disableViews() {

        pName.setEnabled(false);
        pDisability.setEnabled(false);
        pEmail.setEnabled(false);
        pConPass.setEnabled(false);
        pPass.setEnabled(false);
        pPhone.setEnabled(false);
        pImage.setEnabled(false);

        saveProfile.setVisibility(View.GONE);
        cancelProfile.setVisibility(View.GONE);
        editPassengerImage.setVisibility(View.GONE);
        editProfile.setVisibility(View.VISIBLE);
    }

    /**
     * Edit mode, the mirror of disableViews. The password fields unlock only when the "fb_login"
     * preference is false, which is also its default. This matches saveProfileRequest, which skips
     * the password checks when that flag is true.
     */
    private void enableViews() {

        pName.setEnabled(true);
        pDisability.setEnabled(true);
        pEmail.setEnabled(true);
        if (!sp.getBoolean("fb_login", false)) {
            pConPass.setEnabled(true);
            pPass.setEnabled(true);
        }

        pPhone.setEnabled(true);
        pImage.setEnabled(true);

        saveProfile.setVisibility(View.VISIBLE);
        cancelProfile.setVisibility(View.VISIBLE);
        editPassengerImage.setVisibility(View.VISIBLE);
        editProfile.setVisibility(View.GONE);
    }

    public void setListeners() {

        // Besides unlocking the fields, the title switches to the edit caption. Cancel does not
        // switch it back.
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableViews();
                actionBarTitle.setText(getString(R.string.edit_profile));
                editPassengerImage.setVisibility(View.VISIBLE);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        saveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfileRequest();
            }
        });

        cancelProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableViews();
            }
        });

        editPassengerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action sheet takes three button handlers (camera, gallery, dismiss) and a
                // cancel listener that does nothing. Each button dismisses the sheet itself. The
                // chosen image comes back later through onActivityResult.
                final Dialogs d = new Dialogs(PassengerProfile.this);
                d.showActionSheet(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                com.obvenor.utills.utils.Utils.startCameraByIntent(PassengerProfile.this);
                                d.dialogDismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                com.obvenor.utills.utils.Utils.startGalleryByIntent(PassengerProfile.this);
                                d.dialogDismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d.dialogDismiss();
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        }
                );
            }
        });
    }

    /**
     * Each cast must match the type of the view with that id in the drive_profile layout, or a
     * ClassCastException is thrown at startup.
     */
    private void initializeViews() {

        pName = (EditText) findViewById(R.id.txt_passenger_name);
        pDisability = (EditText) findViewById(R.id.txt_passenger_disability);
        pEmail = (EditText) findViewById(R.id.txt_passenger_email);
        pConPass = (EditText) findViewById(R.id.txt_passenger_con_pass);
        pPass = (EditText) findViewById(R.id.txt_passenger_pass);
        pPhone = (EditText) findViewById(R.id.txt_passenger_phone);
        pImage = (CircularImageView) findViewById(R.id.passenger_image);
        saveProfile = (Button) findViewById(R.id.save_profile_btn);
        cancelProfile = (Button) findViewById(R.id.cancel_profile_btn);
        editPassengerImage = (ImageView) findViewById(R.id.edit_passenger_image);
        back = (ImageView) findViewById(R.id.back);
        editProfile = (TextView) findViewById(R.id.edit_profile);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_tv);

    }

    /**
     * Does nothing but show a toast when offline. Otherwise it checks the fields in order and
     * stops at the first failure, marking only that field, so nothing is sent. The phone number
     * needs at least 5 characters: "1234" is rejected and "12345" passes. The password checks run
     * only when "fb_login" is false, and a mismatch also clears the confirm field.
     */
    private void saveProfileRequest() {
        if (com.obvenor.utills.utils.Utils.haveInternet(this)) {
            if (pName.getText().length() == 0) {
                pName.setError(getString(R.string.error_field_must_not_be_empty));
            } else if (pPhone.getText().length() == 0 || (pPhone.getText().length() < 5)) {
                pPhone.setError(getString(R.string.phone_must_have_10));
            } else if (!Utils.hasEmail(pEmail.getText().toString())) {
                pEmail.setError(getString(R.string.error_invalid_mail));
            } else if (!sp.getBoolean("fb_login", false) && pPass.getText().length() == 0) {
                pPass.setError(getString(R.string.error_field_must_not_be_empty));
            } else if (!sp.getBoolean("fb_login", false) && !pConPass.getText().toString().equals(pPass.getText().toString())) {
                pConPass.setError(getString(R.string.error_pass_match));
                pConPass.setText("");
            } else {
                if (mDialogs != null && !mDialogs.isShowing()) {
                    mDialogs.showLoader();
                }
                // The request interface is built from the application's shared adapter here, while
                // the fetch uses getRestAdapter().
                RequestEditProfile requestEditProfile = ((MyApplication) getApplication()).getRestAdapter().create(RequestEditProfile.class);
                if (_filePath != null && !_filePath.isEmpty()) {
                    // The flag is committed synchronously before the request is sent, so it is set
                    // whether or not the save succeeds.
                    ed.putBoolean("refresh_passenger", true);
                    ed.commit();
                    // The confirm field's text is sent as the password. When "fb_login" is false,
                    // validation has already made it equal to pPass. The image goes as the file
                    // part built from _filePath.
                    requestEditProfile.request(Utils.convertStringToTypeString(pEmail.getText().toString()), Utils.convertStringToTypeString(pName.getText().toString()), Utils.convertStringToTypeString(pPhone.getText().toString()), Utils.convertStringToTypeString(pDisability.getText().toString()), Utils.convertStringToTypeString(pConPass.getText().toString()), Utils.convertFileToTypeFile(new File(_filePath)), new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            if (mDialogs != null && mDialogs.isShowing()) {
                                mDialogs.dialogDismiss();
                            }
                            try {
                                // Shows the server's "message" text. A body that cannot be read or
                                // parsed is only logged, so the user then gets no toast. Either
                                // way the form stays in edit mode.
                                JSONObject object = new JSONObject(Utils.getBodyString(response));
                                Toast.makeText(PassengerProfile.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (mDialogs != null && mDialogs.isShowing()) {
                                mDialogs.dialogDismiss();
                            }
                            Toast.makeText(PassengerProfile.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

                        }
                    });
                } else {
                    ed.putBoolean("refresh_passenger", true);
                    ed.commit();
                    // Same fields and callbacks as the branch above, just without the file part.
                    requestEditProfile.saveProfileWithoutImage(Utils.convertStringToTypeString(pEmail.getText().toString()), Utils.convertStringToTypeString(pName.getText().toString()), Utils.convertStringToTypeString(pPhone.getText().toString()), Utils.convertStringToTypeString(pDisability.getText().toString()), Utils.convertStringToTypeString(pConPass.getText().toString()), new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            if (mDialogs != null && mDialogs.isShowing()) {
                                mDialogs.dialogDismiss();
                            }
                            try {
                                JSONObject object = new JSONObject(Utils.getBodyString(response));
                                Toast.makeText(PassengerProfile.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (mDialogs != null && mDialogs.isShowing()) {
                                mDialogs.dialogDismiss();
                            }
                            Toast.makeText(PassengerProfile.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the chosen image's path across recreation; onRestoreInstanceState reads it back,
        // and it is null if the key is absent.
        outState.putString("file", _filePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        _filePath = savedInstanceState.getString("file");
    }


    /**
     * Only RESULT_OK results are handled. Both the gallery and camera paths overwrite the same
     * ProfileImage.jpg in the app's files directory, so at most one pending image exists, and
     * _filePath points at it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            final String picTag = "ProfileImage";
            Bitmap map = null;
            FileOutputStream fos = null;
            Uri photo = data.getData();
            Matrix matrix;
            if (resultCode == RESULT_OK) {

                String imgname = picTag + ".jpg";

                com.obvenor.utills.utils.Dialogs myDialogs = new com.obvenor.utills.utils.Dialogs(this);
                String path = getFilesDir().toString();
                final File file = new File(path, imgname);

                if (requestCode == SELECT_PICTURE) {
                    try (InputStream istream = getContentResolver().openInputStream(data.getData())) {
                        // getOrientation returns the MediaStore rotation in degrees, or -1 when
                        // the query finds no row. Only a positive value rotates the matrix, so 0
                        // and -1 leave it as the identity.
                        int oritation = getOrientation(this, photo);
                        System.out.println("file orietation: " + oritation);
                        matrix = new Matrix();
                        if (oritation > 0) {
                            matrix.postRotate(oritation);
                        }
                        map = BitmapFactory.decodeStream(istream);
                        // The image is forced to 600x600 whatever its aspect ratio, then rotated
                        // by the matrix. For example, a 90-degree rotation of a 600x600 bitmap is
                        // still 600x600.
                        map = Bitmap.createScaledBitmap(map, 600, 600, true);
                        map = Bitmap.createBitmap(map, 0, 0, 600, 600, matrix, true);
                        fos = new FileOutputStream(file);
                        // The bitmap is written as a JPEG at quality 100 to the private file that
                        // the multipart save will upload.
                        map.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();

                        _filePath = file.getAbsolutePath();
                        if (photo != null) {
                            // The preview is loaded from the original Uri, resized to 300x300 and
                            // center-cropped, not from the file just written.
                            Picasso.with(this).load(photo).resize(300, 300).centerCrop().placeholder(R.drawable.avatar_user).into(pImage);
                        } else {
                            _filePath = null;
                            Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception | OutOfMemoryError e) {
                        e.printStackTrace();
                        myDialogs.makeToast(getString(R.string.error_try_agian));
                    }


                } else if (requestCode == REQUEST_CAMERA) {
                    try {
                        matrix = new Matrix();
                        matrix.postRotate(90);
                        // The camera returns only a small bitmap in the "data" extra. It is scaled
                        // to 400x400 for the upload file, and the preview shows the unscaled
                        // bitmap.
                        Bitmap thePicture = (Bitmap) data.getExtras().get("data");
                        map = Bitmap.createScaledBitmap(thePicture, 400, 400, true);
                        fos = new FileOutputStream(file);
                        map.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        _filePath = file.getAbsolutePath();
                        fos.close();

                        if (thePicture != null) {
                            pImage.setImageBitmap(thePicture);
                        } else {
                            _filePath = null;
                            Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception e) {
                        myDialogs.makeToast(getString(R.string.error_try_agian));
                    }
                }

            }


        }


    }

    /**
     * Reads the ORIENTATION column for a MediaStore Uri. It returns -1 when there are no rows.
     */
    public static int getOrientation(Activity context, Uri photoUri) {
        // The projection holds only the ORIENTATION column, which is why getInt(0) below reads it.
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * An AsyncTask that brackets its background step with the save loader: it shows mDialogs
     * before running, then dismisses it afterwards.
     */
    private class UploadRequest extends AsyncTask<String, Void, Boolean> {

        private String message = "";

        @Override
        protected Boolean doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPreExecute() {
            mDialogs.showLoader();
        }

        @Override
        protected void onPostExecute(Boolean success) {

            if (mDialogs != null)
                mDialogs.dialogDismiss();

            // On a false result the text in message is shown as a toast through the same dialog
            // helper.
            if (!success && mDialogs != null)
                mDialogs.makeToast(message);

        }
    }

}
