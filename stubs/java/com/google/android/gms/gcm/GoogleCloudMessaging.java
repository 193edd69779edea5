/*
 * Stand-in for Google Play services cloud messaging: GoogleCloudMessaging. The app only declares
 * a field of this type, so it has no members; registration goes through
 * com.google.android.gcm.GCMRegistrar.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
