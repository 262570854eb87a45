package com.zalvoria.libsv2.form.cells;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zalvoria.libsv2.R;

import java.io.File;

/**
 * Style 3: a photo: the row's image bytes, else the image at the value (a URL or a local path),
 * else the placeholder given as intFlag. The screen handles the row's tap.
 */
public class FormImageCell extends FormBaseCell {

	private ImageView mImage;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.form_image_cell;
	}

	@Override
	public void bindView() {
		super.bindView();
		mImage = (ImageView) findViewById(R.id.form_cell_image);
	}

	@Override
	public void bindData() {
		super.bindData();
		// An intFlag of 0 means no placeholder was given, so the library's own placeholder is used
		// instead.
		int placeholder = mForm.intFlag() != 0 ? mForm.intFlag() : R.drawable.form_image_placeholder;
		byte[] bytes = mForm.imageBytes();
		String value = mForm.value();
		// Bytes take precedence: when both bytes and a value are set, the value is never loaded.
		if (bytes != null) {
			mImage.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		} else if (value.startsWith("http")) {
			Picasso.with(getContext()).load(value).placeholder(placeholder).error(placeholder).into(mImage);
		} else if (!value.isEmpty()) {
			Picasso.with(getContext()).load(new File(value)).placeholder(placeholder).error(placeholder).into(mImage);
		} else {
			mImage.setImageResource(placeholder);
		}
	}
}
