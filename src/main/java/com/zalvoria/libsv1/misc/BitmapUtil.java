package com.zalvoria.libsv1.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvoria.libsv1.app.AppMain;

import java.io.ByteArrayOutputStream;

/** Bitmaps from the app's resources and files. */
public class BitmapUtil {

	public static Bitmap getBitmapForResourceID(int resId) {
		return BitmapFactory.decodeResource(AppMain.getApp().getResources(), resId);
	}

	/**
	 * The picture of the file as JPEG bytes of at most maxBytes (lower quality, then smaller size),
	 * first scaled down to fit maxWidth x maxHeight when those are above 0; quality above 0 is the
	 * first quality tried (else 90). Null when the file is no picture.
	 */
	public static byte[] getBitmapBytesForPath(String path, int maxWidth, int maxHeight, int maxBytes, int quality) {
		if (path == null || path.length() == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		float scale = 1f;
		if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
			// One factor for both sides keeps the aspect ratio: 4000x3000 into 1000x1000 gives
			// 0.25, so 1000x750.
			scale = Math.min(scale, maxWidth / (float) bitmap.getWidth());
		}
		if (maxHeight > 0 && bitmap.getHeight() > maxHeight) {
			scale = Math.min(scale, maxHeight / (float) bitmap.getHeight());
		}
		int q = quality > 0 ? quality : 90;
		while (true) {
			// Each pass scales from the original bitmap, not from the last pass.
			Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true) : bitmap;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			scaled.compress(Bitmap.CompressFormat.JPEG, q, out);
			// Stops at the size limit, or once quality is at most 30 and the width is down to 1
			// pixel.
			if (maxBytes <= 0 || out.size() <= maxBytes || (q <= 30 && scaled.getWidth() <= 1)) {
				return out.toByteArray();
			}
			if (q > 30) {
				// From 90 the tries run 90, 70, 50, 30; after that each pass shrinks the scale by
				// a factor of 0.7.
				q -= 20;
			} else {
				scale *= 0.7f;
			}
		}
	}
}
