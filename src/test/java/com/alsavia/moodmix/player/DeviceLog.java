package com.alsavia.moodmix.player;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's Log as a device's: Robolectric's Log.i answers 0 bytes written, a device
 * the bytes it wrote, and the app's Logger copies a line to its file only when that is positive.
 */
@Implements(Log.class)
public class DeviceLog extends ShadowLog {

	@Implementation
	protected static int i(String tag, String msg) {
		ShadowLog.i(tag, msg);
		return tag.length() + msg.length() + 2;
	}
}
