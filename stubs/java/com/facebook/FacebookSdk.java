/*
 * Stand-in for the Facebook SDK: FacebookSdk. Sign-in is a plain stand-in (see LoginManager), so
 * initializing only marks the SDK ready.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
