package com.zalvoria.libsv1.misc;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.zalvoria.libsv1.device.DeviceUtil;

/** Sets a view's size and margins through its layout params: ViewUtil.width(view).setHeight(px). */
public class ViewUtil {

	public static Sizer width(View view) {
		return new Sizer(view);
	}

	/** Text colours "#rrggbb": the pressed one while the view is pressed, else the normal one. */
	public static ColorStateList buildPressedListColor(String normal, String pressed) {
		return buildPressedListColor(Color.parseColor(normal), Color.parseColor(pressed));
	}

	/** Text colours: the pressed one while the view is pressed, else the normal one. */
	public static ColorStateList buildPressedListColor(int normal, int pressed) {
		// States are tried in order, so the pressed entry must come first; the empty set matches
		// every other state.
		return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressed, normal});
	}

	/** Changes the layout params of one view and asks it to lay out again. */
	public static class Sizer {

		private final View mView;

		Sizer(View view) {
			mView = view;
		}

		private ViewGroup.LayoutParams params() {
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			if (params == null) {
				// A view not yet in a parent has no params; margin params let setMarginRight work
				// on it too.
				params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			return params;
		}

		private Sizer apply(ViewGroup.LayoutParams params) {
			// Setting the params again asks for a new layout, which changing their fields alone
			// would not.
			mView.setLayoutParams(params);
			return this;
		}

		public Sizer setWidth(int px) {
			ViewGroup.LayoutParams params = params();
			params.width = px;
			return apply(params);
		}

		public Sizer setHeight(int px) {
			ViewGroup.LayoutParams params = params();
			params.height = px;
			return apply(params);
		}

		public Sizer setSizeDp(int widthDp, int heightDp) {
			ViewGroup.LayoutParams params = params();
			// Unlike setWidth and setHeight, these take dp and convert them to pixels.
			params.width = DeviceUtil.dip2px(widthDp);
			params.height = DeviceUtil.dip2px(heightDp);
			return apply(params);
		}

		/** Needs params that keep margins (those of a LinearLayout, RelativeLayout...). */
		public Sizer setMarginRight(int px) {
			ViewGroup.LayoutParams params = params();
			// Other params keep no margin, so the value is dropped and only a new layout is asked.
			if (params instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) params).rightMargin = px;
			}
			return apply(params);
		}
	}
}
