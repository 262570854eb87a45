package com.zalvoria.libsv1.misc;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/** Sets a view's size: ViewUtil.width(view).setWidth(px).setHeight(px). */
public class ViewUtil {

	public static Sizer width(View view) {
		return new Sizer(view);
	}

	/** Text colours "#rrggbb": the pressed one while the view is pressed, else the normal one. */
	public static ColorStateList buildPressedListColor(String normal, String pressed) {
		return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
				new int[]{Color.parseColor(pressed), Color.parseColor(normal)});
	}

	public static class Sizer {
		private final View mView;

		Sizer(View view) {
			mView = view;
		}

		public Sizer setWidth(int px) {
			ViewGroup.LayoutParams params = params();
			params.width = px;
			mView.setLayoutParams(params);
			return this;
		}

		public Sizer setHeight(int px) {
			ViewGroup.LayoutParams params = params();
			params.height = px;
			mView.setLayoutParams(params);
			return this;
		}

		private ViewGroup.LayoutParams params() {
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			return params != null ? params
					: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
