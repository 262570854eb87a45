package com.zalvoria.libsv1.misc.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.zalvoria.libsv1.app.AppMain;

/** Asks Baidu's location client for the device's place and keeps the last one found. */
public class BDLocationManager {

	private static LocationClient sClient;
	private static BDLocation sLastLocation;

	/** Starts a request; false when the client refused it. The answer arrives later. */
	public static boolean requestLocation() {
		if (sClient == null) {
			sClient = new LocationClient(AppMain.getApp());
			sClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location != null && location.hasLocation()) {
						sLastLocation = location;
					}
				}
			});
		}
		if (!sClient.isStarted()) {
			sClient.start();
		}
		return sClient.requestLocation() == 0;
	}

	/** The last place found, or null. */
	public static BDLocation getLastLocation() {
		return sLastLocation;
	}
}
