package com.zalvoria.libsv1.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvoria.libsv1.app.AppMain;

/** Bitmaps from the app's resources and files. */
public class BitmapUtil {

	public static Bitmap getBitmapForResourceID(int resId) {
		return BitmapFactory.decodeResource(AppMain.getApp().getResources(), resId);
	}
}
