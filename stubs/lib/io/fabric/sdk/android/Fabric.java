/*
 * Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (not served by any registry). Only
 * what MainActivity calls: the static with(Context, Crashlytics). Crash reporting is off: it does
 * nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Starts the crash-reporting service; here a no-op.
 */
public class Fabric {

	public static void with(Context context, Crashlytics crashlytics) {
	}
}
