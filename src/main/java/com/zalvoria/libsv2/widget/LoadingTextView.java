package com.zalvoria.libsv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv2.R;

/** A line of text that shows loading, or an error that can be tapped to retry, or nothing. */
public class LoadingTextView extends TextView {

	private View.OnClickListener mOnErrorClickListener;

	public LoadingTextView(Context context) {
		super(context);
	}

	public LoadingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Called when the error text is tapped. */
	public void setOnErrorClickListener(View.OnClickListener listener) {
		mOnErrorClickListener = listener;
	}

	public void showLoadingText() {
		showLoadingText(getContext().getString(R.string.libsv2_loading_text));
	}

	/**
	 * While loading, the text is not tappable, so the retry listener is cleared.
	 */
	public void showLoadingText(String text) {
		setText(text);
		setOnClickListener(null);
		setClickable(false);
		setVisibility(View.VISIBLE);
	}

	public void showErrorText(String text) {
		setText(text);
		// A non-null listener also makes the view clickable again. If none was set, the error text
		// stays untappable.
		setOnClickListener(mOnErrorClickListener);
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
