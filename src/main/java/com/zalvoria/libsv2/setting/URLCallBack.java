package com.zalvoria.libsv2.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the app's own URIs (scheme: the product name) from links outside the app and brings
 * the app to the front.
 */
public class URLCallBack extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the package has no launcher screen; then the link is dropped and this screen
		// just closes.
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			// The link's URI travels on as the launch intent's data.
			startActivity(launch.setData(getIntent().getData()));
		}
		finish();
	}
}
