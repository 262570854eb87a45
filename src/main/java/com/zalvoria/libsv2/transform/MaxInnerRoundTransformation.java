package com.zalvoria.libsv2.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Cuts the largest square that fits inside the picture, centred, with rounded corners (a tenth of its side). */
public class MaxInnerRoundTransformation implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
		if (square != source) {
			source.recycle();
		}
		Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(round);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 10f;
		canvas.drawRoundRect(new RectF(0, 0, size, size), r, r, paint);
		square.recycle();
		return round;
	}

	@Override
	public String key() {
		return "MaxInnerRound";
	}
}
