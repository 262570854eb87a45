/*
 * Divides the view's height into 27 equal slots, draws one label per slot and maps a touch's y to
 * a slot. setListView and setPopupWindow must both be called before the first touch, because
 * onTouchEvent uses both.
 */
package com.zalvoria.libsv1.list.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvoria.libsv1.device.DeviceUtil;

/**
 * The letters A-Z and # from top to bottom; touching a letter scrolls the list to its first row
 * and shows the letter in the popup until the finger lifts.
 */
public class PinYinSideBar extends View {

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PinYinPopupWindow mPopupWindow;
	private PinYinDataListView mListView;

	public PinYinSideBar(Context context) {
		this(context, null);
	}

	public PinYinSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextSize(DeviceUtil.dip2px(11));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setPopupWindow(PinYinPopupWindow popupWindow) {
		mPopupWindow = popupWindow;
	}

	public void setListView(PinYinDataListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each slot is height / 27 pixels, and the text baseline sits a quarter slot above the
		// slot's bottom: at height 540 a slot is 20, so A is drawn at y 15 and # at 535.
		float slot = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, slot * (i + 1) - slot / 4, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// y as a fraction of the height times 27, truncated: y 100 of 540 gives 5.0, index 5,
			// the letter F.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			// Clamped to 0 through 26, because a drag can leave the view above or below it and
			// give a y below 0 or past the height.
			String letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
			mListView.scrollToLetter(letter);
			mPopupWindow.show(letter);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel dismisses too, so the popup closes when the gesture is taken away before the
			// finger lifts.
			mPopupWindow.dismiss();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
