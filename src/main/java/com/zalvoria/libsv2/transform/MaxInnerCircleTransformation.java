package com.zalvoria.libsv2.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Cuts the largest circle that fits inside the picture, centred, on a transparent square. */
public class MaxInnerCircleTransformation implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// These offsets centre the square: a 300x200 picture gives size 200, x 50, y 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
		// createBitmap can hand back the source itself when the crop covers all of it; recycling
		// it then would destroy the square.
		if (square != source) {
			source.recycle();
		}
		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circle);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = cornerRadius(size);
		canvas.drawRoundRect(new RectF(0, 0, size, size), r, r, paint);
		// The square's pixels are already drawn into circle, so it can be freed; when square is
		// the source, this recycles the source too.
		square.recycle();
		return circle;
	}

	/** The corners' radius for a square of the given side: half of it, a circle. */
	protected float cornerRadius(int size) {
		return size / 2f;
	}

	@Override
	public String key() {
		// Picasso caches results by this key, so each subclass with another radius needs its own.
		return "MaxInnerCircle";
	}
}
