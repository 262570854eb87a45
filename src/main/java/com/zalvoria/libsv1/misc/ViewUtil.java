package com.zalvoria.libsv1.misc;

import android.view.View;
import android.view.ViewGroup;

/** Sets a view's size: ViewUtil.width(view).setWidth(px).setHeight(px). */
public class ViewUtil {

	public static Sizer width(View view) {
		return new Sizer(view);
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
