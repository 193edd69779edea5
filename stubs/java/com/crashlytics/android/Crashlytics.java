/*
 * Stand-in for Crashlytics crash reporting: the Crashlytics kit handed to Fabric.with. Nothing is
 * reported.
 */
package com.crashlytics.android;

public class Crashlytics {
}
