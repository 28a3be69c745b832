/*
 * Handles connectivity broadcasts. When Wi-Fi or mobile data is both available and connected, and
 * LocalModel has a player fragment, it calls updateOfflinePlayedHistory on the SongQueueController
 * instance; any exception is reported through Logger.e.
 */
package com.alsavia.moodmix.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.songqueue.SongQueueController;

import java.util.Calendar;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null for a network type the device does not support, hence
			// the null checks below.
			NetworkInfo wifi = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Until the player fragment is set, broadcasts are ignored.
			if (LocalModel.getInstance() != null
					&& LocalModel.getInstance().getPlayerFragment() != null) {
				if ((wifi != null && wifi.isAvailable() && wifi.isConnected())
						|| (mobile != null && mobile.isAvailable() && mobile
								.isConnected())) {
					if (SongQueueController.getInstance()!=null) {
						SongQueueController.getInstance().updateOfflinePlayedHistory();
					}
				}
			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception",
					" [NetworkChangeReceiver] [onReceive] : "
							+ Calendar.getInstance().getTime() + ", "
							+ e.getMessage());
		}

	}

}
