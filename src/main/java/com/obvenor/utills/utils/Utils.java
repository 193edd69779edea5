package com.obvenor.utills.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Connectivity check and the camera / gallery picker intents used by the profile screens.
 */
public class Utils {
    /**
     * The callers' onActivityResult handle these codes (REQUEST_CAMERA = 23, SELECT_PICTURE /
     * REQUEST_GALLERY = 22).
     */
    public static final int REQUEST_CAMERA = 23;
    public static final int REQUEST_GALLERY = 22;

    /**
     * True only when there is an active network and it is connected (not just connecting).
     */
    public static boolean haveInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the camera without EXTRA_OUTPUT, so the result carries the thumbnail bitmap in the
     * "data" extra, which is what the callers read.
     */
    public static void startCameraByIntent(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        start(activity, intent, REQUEST_CAMERA);
    }

    /**
     * Lets the user pick an image; the result's getData() is the picked image's content uri.
     */
    public static void startGalleryByIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        start(activity, intent, REQUEST_GALLERY);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app found to handle this", Toast.LENGTH_SHORT).show();
        }
    }
}
