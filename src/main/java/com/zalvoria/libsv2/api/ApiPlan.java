package com.zalvoria.libsv2.api;

import android.net.Uri;

import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/** The teaching plan pages. */
public class ApiPlan {

	/** The URL of a class's weekly plan page: the week of weekStr (a date), or with null the latest week. */
	public static String getWeeklyPlan(String classId, String weekStr) {
		// Builds a URL to load as a page instead of posting. The user's id and token go in the
		// query string, and appendQueryParameter encodes each value.
		Uri.Builder url = Uri.parse(DataCenter.getRequestUrl("plan/getWeeklyPlan")).buildUpon()
				.appendQueryParameter("userId", UserInfo.getUserId())
				.appendQueryParameter("userToken", UserInfo.getUserToken())
				.appendQueryParameter("classId", classId);
		// With no weekStr the parameter is left out, which selects the latest week.
		if (weekStr != null) {
			url.appendQueryParameter("weekStr", weekStr);
		}
		return url.build().toString();
	}
}
