/*
 * Collects a passenger's sign-up details, an optional profile photo and a gender choice, checks
 * them when Register is tapped, and posts them to the server through a Retrofit RegisterUser
 * service. The photo comes back in onActivityResult from a camera or gallery intent started from
 * an action sheet. It is resized, written as a JPEG in internal storage, and its path is kept in
 * _filePath. That path is saved across recreation and decides whether the request carries a file
 * part. isOnline gates the request, and a successful registration stores the email and moves on to
 * ActivityPayWithCard.
 */
package com.obvenor.cabstartuppassengerp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.network.request.RegisterUser;
import com.obvenor.network.response.CommonResponse;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.Utils;
import com.obvenor.widgets.CircularImageView;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends BaseActivity to reach the shared RestAdapter, and acts as its own click listener for the
 * Register button and the photo label.
 */
public class ActivityRegistrationForm extends BaseActivity implements View.OnClickListener{
    /**
     * Request code that onActivityResult matches to take the camera branch.
     */
    public static final int REQUEST_CAMERA = 23;
    public static final int REQUEST_GALLERY = 22;
    /**
     * Same value as REQUEST_GALLERY, so a result with code 22 takes the gallery branch in
     * onActivityResult.
     */
    private static final int SELECT_PICTURE = 22;

    private EditText _etConPassword;
    private EditText _etEmail;
    private EditText _etFullName;
    private EditText _etPassword;
    private EditText _etPhoneNumber;
    private EditText _etdisability;
    private CircularImageView _ivProfilePic;
    private TextView _uploadPhoto;
    private Button _bRegister;
    private TextView _actionBarTitle;
    private TextView _etgender;
    /**
     * Absolute path of the processed profile image, or null when there is none. When it is null or
     * empty, the request without an image is sent.
     */
    private String _filePath = null;
    private Dialogs mDialogs;
    /**
     * Sent as the gender field. It stays null until the spinner listener first runs, and after
     * that holds "Male" or "Female".
     */
    private String gender = null;
    private Spinner _spinnerGender;
    /**
     * Spinner entries in a fixed order: index 0 is Male and index 1 is Female, which the selection
     * listener relies on.
     */
    List<String> list = new ArrayList<>();
    /**
     * Short code kept next to gender: "m" for position 0 and "f" otherwise.
     */
    private String sex = "m";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_signup_step1);

        mDialogs = new Dialogs(this);
        // Views must be found before setListners and the adapter setup below, because both use
        // these fields.
        initializeViews();
        setListners();
        list.add("Male");
        list.add("Female");

        _actionBarTitle.setText("Sign Up");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        _spinnerGender.setAdapter(adapter);

        _spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int id, long rowId) {

                int position = _spinnerGender.getSelectedItemPosition();
                sex = list.get(position);


                // Any position other than 0 counts as female; with two entries, that means
                // position 1.
                if (position == 0) {
                    sex = "m";
                    gender="Male";
                } else {
                    sex = "f";
                    gender="Female";

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Only these two views are routed to onClick, and their ids are the two cases handled there.
     */
    private void setListners() {
        _bRegister.setOnClickListener(this);
        _uploadPhoto.setOnClickListener(this);
    }

    /**
     * Each id must exist in the inflated layout; otherwise findViewById returns null and later use
     * of that field throws.
     */
    private void initializeViews() {
        _etConPassword = (EditText) findViewById(R.id.signup_pass_chk_et);
        _etEmail = (EditText) findViewById(R.id.signup_email_et);
        _etFullName = (EditText) findViewById(R.id.signup_name_et);
        _etPassword = (EditText) findViewById(R.id.signup_pass_et);
        _bRegister = (Button) findViewById(R.id.signup_submit_btn);
        _spinnerGender = (Spinner) findViewById(R.id.signup_gender_spinner);
        _actionBarTitle = (TextView) findViewById(R.id.action_bar_tv);
        _etdisability = (EditText) findViewById(R.id.signup_nodisability_et);
        _uploadPhoto = (TextView) findViewById(R.id.signup_photo_et);
    }

    public static boolean hasEmail(String mail) {
        return Patterns.EMAIL_ADDRESS.matcher(mail).matches();

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one field shows
     * an error per tap. The request is sent only when every check passes and a network is
     * available.
     */
    private void submit() {
        if (isOnline()) {
            if (_etFullName.getText().length() == 0) {
                _etFullName.setError(getString(R.string.error_field_must_not_be_empty));
            } else if (!hasEmail(_etEmail.getText().toString())) {
                _etEmail.setError(getString(R.string.error_invalid_mail));
            }
            else if (_etdisability.getText().length() == 0) {
                _etdisability.setError(getString(R.string.error_field_must_not_be_empty));
            } else if (_etPassword.getText().length() < 7) {
                _etPassword.setError(getString(R.string.error_pass_length));
            } else if (_etPassword.getText().toString().compareTo(_etConPassword.getText().toString()) != 0) {
                _etConPassword.setError(getString(R.string.error_pass_match));
            } else {


                sendAsyncRequest();
            }
        } else {
            // Connectivity is checked before validation, so no field errors appear while offline.
            showInternetDialogue();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the processed image path under "file", so a chosen photo survives the activity
        // being recreated, for example while the camera or gallery app is in front.
        outState.putString("file", _filePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same "file" key; it is null when no path was saved.
        _filePath = savedInstanceState.getString("file");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String picTag = "ProfileImage";
            String imgname = picTag + ".jpg";
            Dialogs myDialogs = new Dialogs(this);
            String path = getFilesDir().toString();
            File file = new File(path, imgname);
            // Gallery branch: the rotation comes from the media store orientation, e.g. 90 gives a
            // quarter turn, while 0 or -1 leaves the matrix unrotated.
            if (requestCode == SELECT_PICTURE) {
                try (InputStream istream = getContentResolver().openInputStream(data.getData())) {
                    Uri photo = data.getData();
                    // Set before decoding; cleared again below if decoding or writing fails, so the
                    // label and the upload never point at a file that was not written.
                    _filePath = photo.getPath();
                    int oritation = getOrientation(this, photo);
                    System.out.println("file orietation: " + oritation);

                    Matrix matrix = new Matrix();
                    if (oritation > 0) {
                        matrix.postRotate(oritation);
                    }
                    Bitmap map;

                    // The image is stretched to 600x600 whatever its aspect ratio, then copied
                    // through the rotation matrix. Rotating a square keeps it at 600x600.
                    map = BitmapFactory.decodeStream(istream);
                    map = Bitmap.createScaledBitmap(map, 600, 600, true);
                    map = Bitmap.createBitmap(map, 0, 0, 600, 600, matrix, true);

                    FileOutputStream fos = new FileOutputStream(file);
                    map.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();

                    // Reached only after the JPEG is written, so _filePath ends as the internal
                    // copy rather than the URI path.
                    _filePath = file.getAbsolutePath();

                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    _filePath = null;
                    myDialogs.makeToast(getString(R.string.error_try_agian));
                }
            } else if (requestCode == REQUEST_CAMERA) {
                try {
                    Bitmap map;
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    map = (Bitmap) data.getExtras().get("data");
                    map = Bitmap.createScaledBitmap(map, 400, 400, true);

                    FileOutputStream fos = new FileOutputStream(file);
                    map.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    _filePath = file.getAbsolutePath();
                    fos.close();
                } catch (Exception e) {
                    myDialogs.makeToast(getString(R.string.error_try_agian));
                }


            }
        }

        // Label text and colour follow _filePath, whichever branch ran.
        if (_filePath != null) {
            _uploadPhoto.setTextColor(Color.GREEN);
            _uploadPhoto.setText("Image Uploaded");
        } else {
            _uploadPhoto.setTextColor(getResources().getColor(R.color.button_light_gray));
            _uploadPhoto.setText("Upload Image");
        }
    }

    /**
     * Builds RegisterUser from the shared RestAdapter and picks one of two calls:
     * signUpRequestNoImage when _filePath is null or empty, otherwise request with the image as an
     * extra part. The loader shown here is dismissed in every callback.
     */
    public void sendAsyncRequest() {
        if (mDialogs == null) mDialogs = new Dialogs(this);
        mDialogs.showLoader();
        RegisterUser user = getRestAdapter().create(RegisterUser.class);

        if (_filePath == null || _filePath.isEmpty()) {

            // Argument order: email, full name, password, email again, gender, disability text,
            // GCM registration id, then the fixed values "android" and "account".
            user.signUpRequestNoImage(Utils.convertStringToTypeString(_etEmail.getText().toString()),
                    Utils.convertStringToTypeString(_etFullName.getText().toString()),
                    Utils.convertStringToTypeString(_etPassword.getText().toString()),
                    Utils.convertStringToTypeString(_etEmail.getText().toString()),
                    Utils.convertStringToTypeString(gender),
                    Utils.convertStringToTypeString(_etdisability.getText().toString()),
                    Utils.convertStringToTypeString(GCMRegistrar.getRegistrationId(this)),
                    Utils.convertStringToTypeString("android"),
                    Utils.convertStringToTypeString("account"),
                    new retrofit.Callback<CommonResponse>() {
                        @Override
                        public void success(CommonResponse commonResponse, Response response) {

                            if (mDialogs != null) mDialogs.dialogDismiss();
                            // isType() true means the server accepted the registration. Otherwise
                            // its message is shown and the form stays open for another try.
                            if (commonResponse.isType()) {
                                Utils.setUserValue(ActivityRegistrationForm.this, _etEmail.getText().toString());
                                Intent intent = new Intent(ActivityRegistrationForm.this, ActivityPayWithCard.class);
                                // Marks ActivityPayWithCard as opened from sign-up, under the
                                // extra key as it stands.
                                intent.putExtra("hyjutyhhh", ActivityPayWithCard.KEY_FROM_SIGNUP);
                                startActivity(intent);
                                // Finishing removes the form from the back stack, so pressing back
                                // on the card screen does not return here.
                                finish();

                            } else {
                                Toast.makeText(ActivityRegistrationForm.this, commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                            if (mDialogs != null) mDialogs.dialogDismiss();
                            System.out.println(""+error.getMessage());
                            // The branch without an image shows a generic message, while the image
                            // branch below shows the raw Retrofit error message.
                            Toast.makeText(ActivityRegistrationForm.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            // Same fields in the same order as the branch without an image, plus the image file
            // built from _filePath.
            user.request(Utils.convertStringToTypeString(_etEmail.getText().toString()),
                    Utils.convertStringToTypeString(_etFullName.getText().toString()),
                    Utils.convertStringToTypeString(_etPassword.getText().toString()),
                    Utils.convertStringToTypeString(_etEmail.getText().toString()),
                    Utils.convertStringToTypeString(gender),
                    Utils.convertStringToTypeString(_etdisability.getText().toString()),
                    Utils.convertStringToTypeString(GCMRegistrar.getRegistrationId(this)),
                    Utils.convertStringToTypeString("android"),
                    Utils.convertStringToTypeString("account"),
                    Utils.convertFileToTypeFile(new File(_filePath)), new retrofit.Callback<CommonResponse>() {
                        @Override
                        public void success(CommonResponse commonResponse, Response response) {

                            if (mDialogs != null) mDialogs.dialogDismiss();
                            Log.i("REGISTRATION RESPONSE: ", commonResponse.getMessage());
                            if (commonResponse.isType()) {
                                Utils.setUserValue(ActivityRegistrationForm.this, _etEmail.getText().toString());
                                Intent intent = new Intent(ActivityRegistrationForm.this, ActivityPayWithCard.class);
                                intent.putExtra("hyjutyhhh", ActivityPayWithCard.KEY_FROM_SIGNUP);
                                startActivity(intent);
                                finish();

                            } else {
                                Toast.makeText(ActivityRegistrationForm.this, commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                            if (mDialogs != null) mDialogs.dialogDismiss();
                            System.out.println("registration: " + error.getMessage());
                            Toast.makeText(ActivityRegistrationForm.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }

    }

    /**
     * Returns the orientation in degrees from the media store, or -1 when none is available. It is
     * static and takes the Activity whose content resolver is queried.
     */
    public static int getOrientation(Activity c, Uri photoUri) {
        Cursor cursor = c.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        // No cursor or no rows means the provider gave no orientation, so -1 is returned instead of
        // reading an empty cursor.
        if (cursor == null) {
            return -1;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return -1;
        }

        // Only the first row is read, since the query is made on a single image URI.
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes this activity; the login screen is then started explicitly,
        // so back from sign-up leads there.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(),ActivityLoginAndFacebook.class));
        finish();
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online. With no active network,
        // getActiveNetworkInfo returns null and the result is false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void showInternetDialogue() {
        new AlertDialog.Builder(this)
                .setTitle("Internet not available")
                .setMessage("Please check your internet connection.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        // Register runs validation. The photo label opens a three-button action sheet: the first
        // listener starts the camera, the second the gallery, and the third only closes the sheet.
        switch (v.getId()) {
            case R.id.signup_submit_btn:
                submit();
                break;
            case R.id.signup_photo_et:
                Dialogs d = new Dialogs(this);
                d.showActionSheet(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          com.obvenor.utills.utils.Utils.startCameraByIntent(ActivityRegistrationForm.this);
                                          d.dialogDismiss();
                                      }
                                  }, new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          com.obvenor.utills.utils.Utils.startGalleryByIntent(ActivityRegistrationForm.this);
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
                break;
            default:
                break;

        }
    }

    /**
     * Inserts the bitmap into the shared media store under the title "Title" and returns the
     * content URI parsed from the string that insertImage returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns the DATA column of the first row that the query yields for the URI.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    /**
     * Returns null for a null URI. It reads the DATA column when the query yields a cursor and
     * falls back to the URI's own path when it does not; managedQuery ties the cursor to this
     * activity's lifecycle.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String path = null;

        if (uri != null) {
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else path = uri.getPath();
        }

        return path;
    }

    /**
     * Opens the stream twice, because the first decode only reads the bounds and consumes that
     * stream.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        // Decode only the size not the image
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);

        // Find the correct scale value (It should be the power of 2)
        final int REQUIRED_SIZE = 140;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Halves until another halving would take either side below 140. For 1200x900, 600x450
        // gives scale 2 and 300x225 gives scale 4; then 112 < 140 stops the loop, so the image
        // decodes at about 300x225.
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        // Decode with inSampleSize option
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);

    }

}
