/*
 * Stand-in for com.crashlytics.android.Crashlytics of the Fabric Crashlytics SDK (not served by any
 * registry). Only what MainActivity calls: the no-argument constructor. It reports nothing.
 */
package com.crashlytics.android;

/**
 * The crash-reporting kit handed to Fabric.with. Holds no state.
 */
public class Crashlytics {
}
