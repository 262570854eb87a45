/*
 * Stand-in for Baidu's location client (the SDK is not served by any registry here). A device
 * has no Baidu service here, so a request answers, on the main thread, with the last place that
 * Android's own LocationManager knows, or a server error when it knows none.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** 0 when the request was taken, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDLocation result = locate();
				for (BDLocationListener listener : mListeners) {
					listener.onReceiveLocation(result);
				}
			}
		});
		return 0;
	}

	/** The same answer from what the device already knows, without a network. */
	public int requestOfflineLocation() {
		return requestLocation();
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					int type = LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation
							: BDLocation.TypeNetWorkLocation;
					return new BDLocation(type, location.getLatitude(), location.getLongitude());
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission or no such provider: try the next one
			}
		}
		return new BDLocation(BDLocation.TypeServerError, 0, 0);
	}
}
