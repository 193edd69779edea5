/*
 * Static helpers shared across the passenger app: login and trip state in the default
 * SharedPreferences, Picasso image loading, Retrofit body and file conversions, unit and text
 * formatting, push registration, and AES-256 encryption of card data with card display.
 * updateGcmKey reads the email stored by setUserValue, and checkGCM decides whether updateGcmKey
 * runs. formatCardNo and getImageCardNo both expect a JSON string with a cardNum field.
 * getBodyString buffers a streamed body through readBodyToBytesIfNecessary, which in turn uses
 * streamToBytes and replaceResponseBody.
 */
package com.obvenor.utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvenor.cabstartuppassengerp.R;
import com.obvenor.network.request.UpdateGCMKey;
import com.obvenor.network.response.ResponseWithInt;
import com.obvenor.passenger.otherclasses.Singleton;
import com.obvenor.widgets.CircularImageView;
import com.google.android.gcm.GCMRegistrar;
import com.squareup.picasso.Picasso;

import io.card.payment.CardType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.Executor;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.JNCryptor;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

public class Utils {
    /**
     * Size in bytes of each read in streamToBytes.
     */
    private static final int BUFFER_SIZE = 4096;
    private final String KEY1 = "myKey1";

    /**
     * Matches the whole string against the platform email pattern; mail must not be null, or
     * matcher throws.
     */
    public static boolean hasEmail(String mail) {
        return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    /**
     * Also updates the Singleton's in-memory email so it agrees with the stored one, and sets
     * login_status to true; commit writes before returning.
     */
    public static void setUserValue(Context mcContext, String email) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mcContext.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        Singleton.getInstance().SetEmail(email);
        editor.putString("email", email);
        editor.putBoolean("login_status", true);
        editor.commit();
    }

    /**
     * Returns an empty string when no email has been stored, and updateGcmKey then sends it as is.
     */
    public static String getUserMail(Context mcContext) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mcContext.getApplicationContext());
        return pref.getString("email", "");
    }

    /**
     * Each loadImage overload resizes to 300 by 300 pixels, center-crops to fill, and shows the
     * avatar drawable until the image arrives.
     */
    public static void loadImage(Context mcContext, String uri, CircularImageView img) {
        Picasso.with(mcContext).load(uri).resize(300, 300).centerCrop().placeholder(R.drawable.avatar_user).into(img);
    }

    public static void loadImage(Context mcContext, int resId, CircularImageView img) {
        Picasso.with(mcContext).load(resId).resize(300, 300).centerCrop().placeholder(R.drawable.avatar_user).into(img);
    }

    public static void loadImage(Context mcContext, int resId, ImageView img) {
        Picasso.with(mcContext).load(resId).resize(300, 300).centerCrop().placeholder(R.drawable.avatar_user).into(img);
    }

    public static void loadImage(Context mcContext, String uri, ImageView img) {
        Picasso.with(mcContext).load(uri).resize(300, 300).centerCrop().placeholder(R.drawable.avatar_user).into(img);
    }

    /**
     * Wraps the file for a Retrofit multipart part with a multipart/form-data MIME type.
     */
    public static TypedFile convertFileToTypeFile(File file) {
        return new TypedFile("multipart/form-data", file);
    }

    public static TypedString convertStringToTypeString(String str) {
        return new TypedString(str);
    }

    /**
     * Returns null when the response has no body. A streamed body is first read fully into bytes.
     * The text is then decoded with the charset named in the body's MIME type, or UTF-8 when none
     * is named, so "application/json; charset=ISO-8859-1" decodes as ISO-8859-1.
     */
    public static String getBodyString(Response response) throws IOException {
        String bodyString = null;
        TypedInput body = response.getBody();
        if (body != null) {
            TypedByteArray bytes;
            if (body instanceof TypedByteArray) {
                bytes = (TypedByteArray) body;
            } else {
                response = readBodyToBytesIfNecessary(response);
                bytes = (TypedByteArray) response.getBody();
            }
            byte[] bodyBytes = bytes.getBytes();
            String bodyMime = body.mimeType();
            String defaultCharset = "UTF-8";
            String charset = MimeUtil.parseCharset(bodyMime, defaultCharset);
            bodyString = new String(bodyBytes, charset);
        }
        return bodyString;
    }

    /**
     * Returns the same response when the body is absent or already a byte array. Otherwise it
     * drains the stream, closes it even on failure, and returns a copy whose byte-array body keeps
     * the original MIME type and can be read again.
     */
    public static Response readBodyToBytesIfNecessary(Response response) throws IOException {
        TypedInput body = response.getBody();
        if (body == null || body instanceof TypedByteArray) {
            return response;
        }
        String bodyMime = body.mimeType();
        InputStream in = body.in();
        byte[] bodyBytes;
        try {
            bodyBytes = streamToBytes(in);
        } finally {
            if (in != null)
                in.close();
        }
        body = new TypedByteArray(bodyMime, bodyBytes);
        response = replaceResponseBody(response, body);
        return response;
    }

    /**
     * Keeps the URL, status, reason and headers and swaps only the body.
     */
    public static Response replaceResponseBody(Response response, TypedInput body) {
        return new Response(response.getUrl(), response.getStatus(), response.getReason(), response.getHeaders(), body);
    }

    /**
     * A null stream yields an empty array; otherwise it reads up to 4096 bytes at a time until
     * read returns -1.
     */
    static byte[] streamToBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (stream != null) {
            byte[] buf = new byte[BUFFER_SIZE];
            int r;
            while ((r = stream.read(buf)) != -1) {
                baos.write(buf, 0, r);
            }
        }
        return baos.toByteArray();
    }

    /**
     * t is in dp and is scaled by screen density with truncation, so density 1.5 and t 15 give 22
     * px. Only the top margin changes, and only when the view's layout params carry margins;
     * otherwise nothing happens.
     */
    public static void setTopMargin(View v, int t) {
        final float scale = v.getResources().getDisplayMetrics().density;
        int top = (int) (t * scale);
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v
                    .getLayoutParams();
            p.setMargins(p.leftMargin, top, p.rightMargin, p.bottomMargin);
            v.requestLayout();
        }
    }

    /**
     * One mile is 1609.344 m, so 3218.688 m gives 2.0.
     */
    public static double convertMetersToMiles(double meters) {
        return (meters / 1609.344);
    }

    public static void print(String msg) {
    }

    /**
     * Uses an exact, case-sensitive match, and any other label falls back to the executive marker.
     * A null text throws NullPointerException from the string switch.
     */
    public static int getDriverMarker(String text) {
        int resId = R.drawable.ic_m_exective;
        switch (text) {
            case "Executive":
                resId = R.drawable.ic_m_exective;
                break;
            case "Mini Bus":
                resId = R.drawable.ic_m_mini_bus;
                break;
            case "MPV":
                resId = R.drawable.ic_m_mpv;
                break;
            case "Estate":
                resId = R.drawable.ic_m_estate;
                break;
        }
        return resId;
    }

    /**
     * Day, short month and four-digit year, with the month abbreviation taken from the device's
     * default locale.
     */
    public static String formattedDateForInvoice() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        return sdf.format(System.currentTimeMillis());
    }

    /**
     * Keeps at most two decimals with default half-even rounding and drops trailing zeros: 3.456
     * gives "3.46", 12.50 gives "12.5" and 3.0 gives "3".
     */
    public static String formatAmount(double val) {
        return new DecimalFormat("##.##").format(val);
    }

    /**
     * will print facebook key hash in logcat
     *
     * @param activity from other activity
     */
    public static void printFaceBookHashKey(Context activity) {
        // Logs a Base64 SHA-1 digest of each signing certificate of the named package; a missing
        // package or digest algorithm is caught and ignored.
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo("com.obvenor.cabstartuppassengerp", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * When already registered but not yet confirmed by the server, resends the stored registration
     * id. When not registered, it only starts registration and sends nothing here.
     */
    public static void checkGCM(final Context context) {
        if (GCMRegistrar.isRegistered(context)) {
            // registration id not yet sent to the server
            if (!GCMRegistrar.isRegisteredOnServer(context))
                updateGcmKey(context, GCMRegistrar.getRegistrationId(context));

        } else {
            String senderId = "YOUR_GCM_SENDER_ID";
            GCMRegistrar.register(context, senderId);
        }
    }

    public static void updateGcmKey(final Context context, String regId) {
        // One year in milliseconds is 1000 × 60 × 60 × 24 × 365 = 31,536,000,000, which is beyond
        // int range, so the L suffix keeps the product in long.
        GCMRegistrar.setRegisterOnServerLifespan(context, 1000L * 60 * 60 * 24 * 365);
        // The application context must be MyApplication, or this cast throws ClassCastException.
        RestAdapter adapter = ((MyApplication) context.getApplicationContext()).getRestAdapter();
        UpdateGCMKey gcm = adapter.create(UpdateGCMKey.class);
        // Sends the stored email with the id. On success the on-server flag takes the response's
        // boolean type, so a false reply leaves checkGCM to resend next time. A failure leaves the
        // flag unchanged.
        gcm.onResponse(Utils.getUserMail(context),regId, new Callback<ResponseWithInt>() {

            @Override
            public void success(ResponseWithInt commonResponse, Response response) {
                System.out.println("Reg Id sent on server:" + commonResponse.isType() + commonResponse.getMessage());
                Log.i("reg server reponse:", commonResponse.isType() + commonResponse.getMessage());
                GCMRegistrar.setRegisteredOnServer(context, commonResponse.isType());
            }

            @Override
            public void failure(RetrofitError error) {
                System.out.println("Reg Id sent on server:" + error.getMessage());
            }
        });
    }

    /**
     * @param plainText to encrypt
     * @return encoded data
     */
    public static String encrypt256(String plainText) {
        // Encrypts the string's bytes in the platform default charset and returns Base64 text,
        // which the DEFAULT flag wraps with line breaks; any exception returns null.
        String password = "myKey1";
        JNCryptor jnCryptor = new AES256JNCryptor();
        try {
            byte[] enc = jnCryptor.encryptData(plainText.getBytes(), password.toCharArray());
            return new String(Base64.encode(enc, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * decrypting the cipher text
     *
     * @param data to decrypt
     * @return plain text
     */
    public static String decrypt256(String data) {
        // Reverses encrypt256: it Base64-decodes, decrypts with the same password and decodes the
        // result as UTF-8. Malformed input or a failed decryption is logged and returns null.
        String password = "myKey1";
        JNCryptor jnCryptor = new AES256JNCryptor();
        try {
            byte[] byteArray = Base64.decode(data, Base64.DEFAULT);
            byte[] enc = jnCryptor.decryptData(byteArray, password.toCharArray());
            return new String(enc, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CARD DECODING :", e.toString() + "");
        }
        return null;
    }

    /**
     * Reads cardNum from the JSON and keeps the characters from index 12 onward behind twelve
     * asterisks, so a 16-digit number shows its last four. Invalid JSON, a missing field or a
     * number shorter than 12 characters returns an empty string.
     */
    public static String formatCardNo(String card) {
        String lastDigits = "";
        try {
            JSONObject object = new JSONObject(card);
            String cardNo = object.getString("cardNum");
            lastDigits = "************" + cardNo.substring(12);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastDigits;
    }

    /**
     * The card type is inferred from the number's digits; invalid JSON or a missing field returns
     * null.
     */
    public static Bitmap getImageCardNo(Context context, String card) {
        Bitmap bitmap = null;
        try {
            JSONObject object = new JSONObject(card);
            CardType cardType = CardType.fromCardNumber(object.getString("cardNum"));
            bitmap = cardType.imageBitmap(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Moves the resumable trip past boarding: the end-of-ride and start-trip resume flags go on,
     * boarding and START_TRIP go off, all in one synchronous commit.
     */
    public static void boardingCompleted(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(Keys.RESUME_LAST_TRIP_BOARDING, false);
        ed.putBoolean(Keys.RESUME_LAST_TRIP_END_OF_RIDE, true);
        ed.putBoolean(Keys.RESUME_START_TRIP, true);
        ed.putBoolean(Keys.START_TRIP, false);
        ed.commit();
    }

    /**
     * Runs each task immediately on the calling thread, so execute returns only after the task
     * finishes.
     */
    static class SynchronousExecutor implements Executor {
        @Override
        public void execute(Runnable runnable) {
            runnable.run();
        }
    }
}
