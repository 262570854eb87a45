package com.zalvoria.libsv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A block of text, such as a school's introduction; views that the layout puts in it follow the text. */
public class SurroundTextLayout extends LinearLayout {

	private final TextView mTextView;

	public SurroundTextLayout(Context context) {
		this(context, null);
	}

	public SurroundTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The text view is added first, so the children from the layout file come after it in the
		// column.
		setOrientation(VERTICAL);
		mTextView = new TextView(context);
		mTextView.setTextColor(0xFF666666);
		mTextView.setTextSize(13);
		addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		mTextView.setText(text);
	}
}
