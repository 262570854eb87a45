/*
 * Subclasses ScrollView only to forward each scroll change to a single optional listener.
 */
package com.zalvoria.libsv1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells its listener each new scroll position. */
public class EventScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(EventScrollView scrollView, int scrollY);
	}

	private OnScrollListener mOnScrollListener;

	public EventScrollView(Context context) {
		super(context);
	}

	public EventScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The ScrollView's own handling runs first, then the listener is told.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			// Only the new vertical offset t in pixels is passed; horizontal l and the old values
			// are dropped.
			mOnScrollListener.onScroll(this, t);
		}
	}
}
