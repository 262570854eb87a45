/*
 * showWebPage passes title and URL as extras, and onInitParams reads them back. setupViews puts
 * the title on the bar and loads the URL into the layout's WebView.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.zalvoria.libsv2.R;

/** Shows a web page under a title; systemShowWebPage hands a URL to Android's browser instead. */
public class ShowWebPageActivity extends KwbBaseActivity {

	private String mTitle;
	private String mUrl;

	public static void showWebPage(Activity activity, String title, String url) {
		Intent intent = new Intent(activity, ShowWebPageActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	public static void systemShowWebPage(Activity activity, String url) {
		// ACTION_VIEW with the parsed URI lets the system choose the app that opens it.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	protected void onInitParams(@NonNull Bundle intentExtras) {
		// Either is null when the intent lacked it.
		mTitle = intentExtras.getString("title");
		mUrl = intentExtras.getString("url");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.show_web_page_activity);
		mTopTitleView.setTitle(mTitle);
		((WebView) findViewById(R.id.web_view)).loadUrl(mUrl);
	}
}
