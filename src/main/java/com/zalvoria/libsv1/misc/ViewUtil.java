package com.zalvoria.libsv1.misc;

import android.view.View;
import android.view.ViewGroup;

/** Sets a view's size through its layout params: ViewUtil.width(view).setWidth(px). */
public class ViewUtil {

	public static Sizer width(View view) {
		return new Sizer(view);
	}

	public static class Sizer {
		private final View mView;

		Sizer(View view) {
			mView = view;
		}

		/** The width in pixels; the view keeps its other layout params. */
		public Sizer setWidth(int px) {
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(px, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				params.width = px;
			}
			mView.setLayoutParams(params);
			return this;
		}
	}
}
