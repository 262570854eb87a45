/*
 * A title bar that inflates its layout into itself, keeps its child views in fields, and offers
 * setters that fill and reveal the optional parts. Callers attach click handlers through the
 * getters, since the view sets none itself. The setters only show parts; the back button is the
 * one part a method hides.
 */
package com.zalvoria.libsv1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.R;

/** The title bar: back button, title and subtitle, a right text button and a right image button. */
public class TopTitleView extends RelativeLayout {

	private TextView mGoBackButton;
	private TextView mTitle;
	private TextView mSubTitle;
	private TextView mRightButton;
	private ImageView mRightImageButton;

	public TopTitleView(Context context) {
		super(context);
		// Both constructors run the same init, so the bar built in code matches one from XML.
		init(context);
	}

	public TopTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// attachToRoot is true, so the layout's views become children of this RelativeLayout and
		// findViewById below finds them.
		LayoutInflater.from(context).inflate(R.layout.libsv1_top_title_view, this, true);
		// Runs after super(context, attrs), so it replaces any background given in XML.
		setBackgroundResource(R.color.libsv1_top_title_bg);
		// These lookups need the inflate above to have run first.
		mGoBackButton = (TextView) findViewById(R.id.top_title_back);
		mTitle = (TextView) findViewById(R.id.top_title_text);
		mSubTitle = (TextView) findViewById(R.id.top_title_subtitle);
		mRightButton = (TextView) findViewById(R.id.top_title_right_button);
		mRightImageButton = (ImageView) findViewById(R.id.top_title_right_image);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitle(int resId) {
		// Resolves the string and delegates, so both overloads set the text the same way.
		setTitle(getContext().getString(resId));
	}

	public void setSubTitle(String subTitle) {
		mSubTitle.setText(subTitle);
		// Once shown, the subtitle stays visible; no method hides it again.
		mSubTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * Returned as a View so callers can set its click listener, for example to go back.
	 */
	public View getGoBackButton() {
		return mGoBackButton;
	}

	public void hideGoBackButton() {
		mGoBackButton.setVisibility(View.GONE);
	}

	/** Shows the right text button with the text. */
	public void setRightButtonText(String text) {
		mRightButton.setText(text);
		mRightButton.setVisibility(View.VISIBLE);
	}

	public View getRightButton() {
		return mRightButton;
	}

	/** Shows the right image button with the image. */
	public void setRightImageResource(int resId) {
		mRightImageButton.setImageResource(resId);
		mRightImageButton.setVisibility(View.VISIBLE);
	}

	public View getRightImageButton() {
		return mRightImageButton;
	}
}
