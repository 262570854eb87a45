package com.zalvoria.libsv2.page.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvoria.libsv1.data.model.DataItem;

/**
 * The share screen; the app installs its share settings at start. It offers the item's title and
 * link (its "title" and "shareUrl") to other apps through Android's share chooser, then closes.
 */
public class ShareActivity extends Activity {

	private static ShareSettingsAbstract sShareSettings;

	public static void setShareSettings(ShareSettingsAbstract settings) {
		sShareSettings = settings;
	}

	public static void showShare(Activity activity, DataItem item) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("title", item.getString("title"));
		intent.putExtra("url", item.getString("shareUrl"));
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// Without a link only the title is sent. With one, the text is the title, a space and the
		// link.
		send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? title : title + " " + url);
		startActivity(Intent.createChooser(send, "分享到"));
		// This screen closes at once, while the chooser, a separate activity, stays open.
		finish();
	}
}
