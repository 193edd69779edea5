/*
 * Stores and reads one boolean phone-verified flag in the default SharedPreferences, always
 * through the application context.
 */
package com.obvenor.utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PhoneVerificationData {
    private static final String KEY_VERIFY = "vkey";

    public static boolean hasVerification(Context mContext) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Reads false until persistVerification has stored a value.
        return pref.getBoolean(KEY_VERIFY, false);
    }

    public static void persistVerification(Context mContext, boolean verify) {
        // commit writes synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).edit().putBoolean(KEY_VERIFY, verify).commit();
    }
}
