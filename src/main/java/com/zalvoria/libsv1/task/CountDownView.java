package com.zalvoria.libsv1.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the seconds left and counts them down once a second after start(); at zero it tells its
 * OnTimeOverListener. Seconds set while counting are counted from. The count stops when the view
 * leaves its window.
 */
public class CountDownView extends TextView {

	public interface OnTimeOverListener {
		void onTimeOver();
	}

	/**
	 * Ticks run on the main thread, where setText is allowed.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mSeconds;
	private int mLeft;
	private OnTimeOverListener mListener;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// From 3 the view shows 2, 1, 0 a second apart, then tells the listener; from 0 it
			// shows -1 and tells it at once.
			mLeft--;
			setText(String.valueOf(mLeft));
			if (mLeft > 0) {
				mHandler.postDelayed(this, 1000);
			} else if (mListener != null) {
				mListener.onTimeOver();
			}
		}
	};

	public CountDownView(Context context) {
		super(context);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCountDownSeconds(int seconds) {
		mSeconds = seconds;
		// A running count goes on from this value.
		mLeft = seconds;
		setText(String.valueOf(seconds));
	}

	public void setTimeOverListener(OnTimeOverListener listener) {
		mListener = listener;
	}

	/** Starts counting from the set seconds again. */
	public void start() {
		// Drops a pending tick, so two starts do not count twice as fast.
		mHandler.removeCallbacks(mTick);
		mLeft = mSeconds;
		setText(String.valueOf(mLeft));
		mHandler.postDelayed(mTick, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Attaching again does not resume the count; start has to be called.
		mHandler.removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}
}
