/*
 * Stand-in for Fabric, the crash-reporting kit loader: with(...) starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
