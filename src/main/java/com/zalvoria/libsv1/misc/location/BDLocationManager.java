package com.zalvoria.libsv1.misc.location;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.zalvoria.libsv1.app.AppMain;

/**
 * Asks Baidu's location client for the device's place and keeps the last one found, which is also
 * broadcast (BD_BROADCAST_ACTION, extra "location") to the app.
 */
public class BDLocationManager {

	public static final String BD_BROADCAST_ACTION = "com.zalvoria.libsv1.BD_LOCATION";

	/**
	 * One client for the whole app, made on first use.
	 */
	private static LocationClient sClient;
	private static BDLocation sLastLocation;

	/** Starts a request; false when the client refused it. The answer arrives later. */
	public static boolean requestLocation() {
		return client().requestLocation() == 0;
	}

	/** Asks for the place from what the device knows without a network. */
	public static void requestOfflineLocation() {
		client().requestOfflineLocation();
	}

	private static LocationClient client() {
		// The client and its listener are made once, so each answer is broadcast once.
		if (sClient == null) {
			sClient = new LocationClient(AppMain.getApp());
			sClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// An answer without a place keeps the last one and broadcasts nothing.
					if (location != null && location.hasLocation()) {
						sLastLocation = location;
						Intent intent = new Intent(BD_BROADCAST_ACTION);
						intent.putExtra("location", location);
						AppMain.getApp().sendBroadcast(intent);
					}
				}
			});
		}
		// Each request first makes sure the client is started.
		if (!sClient.isStarted()) {
			sClient.start();
		}
		return sClient;
	}

	/** The last place found, or null. */
	public static BDLocation getLastLocation() {
		return sLastLocation;
	}
}
