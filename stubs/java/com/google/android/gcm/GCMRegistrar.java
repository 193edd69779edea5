/*
 * Stand-in for the legacy GCM client library: GCMRegistrar. There is no GCM server here, so a
 * registration id is made on the device (random) and kept in the app's SharedPreferences file
 * "com.google.android.gcm". register() hands the id to the app's <package>.GCMIntentService the
 * way GCM does: startService with a "com.google.android.c2dm.intent.REGISTRATION" intent whose
 * "registration_id" extra is the id.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";
    private static final String KEY_ON_SERVER_EXPIRATION = "onServerExpirationTime";
    private static final String KEY_ON_SERVER_LIFESPAN = "onServerLifeSpan";
    private static final long DEFAULT_ON_SERVER_LIFESPAN = 1000L * 60 * 60 * 24 * 7;

    private GCMRegistrar() {
    }

    /** The stand-in runs on any device. */
    public static void checkDevice(Context context) {
    }

    /** The stand-in needs nothing from the manifest beyond the app's GCMIntentService. */
    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" if there is none. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(KEY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /**
     * Makes a new random id if none is stored (the app must then send it to its server again),
     * and hands the stored id to the app's GCMIntentService.
     */
    public static void register(Context context, String... senderIds) {
        String registrationId = getRegistrationId(context);
        if (registrationId.length() == 0) {
            registrationId = "gcm-" + UUID.randomUUID();
            storeRegistrationId(context, registrationId);
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent(INTENT_REGISTRATION);
        intent.setClassName(packageName, packageName + ".GCMIntentService");
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        context.startService(intent);
    }

    /** Whether the app said its server has the id, and that was less than the lifespan ago. */
    public static boolean isRegisteredOnServer(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (!preferences.getBoolean(KEY_ON_SERVER, false)) {
            return false;
        }
        long expiration = preferences.getLong(KEY_ON_SERVER_EXPIRATION, 0L);
        return System.currentTimeMillis() < expiration;
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        SharedPreferences preferences = getPreferences(context);
        long lifespan = preferences.getLong(KEY_ON_SERVER_LIFESPAN, DEFAULT_ON_SERVER_LIFESPAN);
        preferences.edit()
                .putBoolean(KEY_ON_SERVER, flag)
                .putLong(KEY_ON_SERVER_EXPIRATION, System.currentTimeMillis() + lifespan)
                .commit();
    }

    public static void setRegisterOnServerLifespan(Context context, long lifespan) {
        getPreferences(context).edit().putLong(KEY_ON_SERVER_LIFESPAN, lifespan).commit();
    }

    /** Stores the id; a changed id is no longer on the app's server. */
    static void storeRegistrationId(Context context, String registrationId) {
        SharedPreferences preferences = getPreferences(context);
        if (registrationId.equals(preferences.getString(KEY_REG_ID, ""))) {
            return;
        }
        preferences.edit()
                .putString(KEY_REG_ID, registrationId)
                .putBoolean(KEY_ON_SERVER, false)
                .commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
