/*
 * Opens no screen of its own: setupViews builds a plain-text send intent holding the app's share
 * line, shows it in the system chooser under the share title, and closes at once.
 */
package com.zalvoria.libsv2.page.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/** Shares the app with friends: hands a line about it to Android's share chooser and closes. */
public class MineAppShareActivity extends KwbBaseActivity {

	public static void showShareActivity(Activity activity) {
		activity.startActivity(new Intent(activity, MineAppShareActivity.class));
	}

	@Override
	protected void onInitParams(@NonNull Bundle intentExtras) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.libsv2_share_app_text));
		startActivity(Intent.createChooser(send, getString(R.string.libsv2_share_app_title)));
		// Closing right after starting the chooser keeps this screen, which sets no layout, from
		// staying behind the chosen app.
		finish();
	}
}
