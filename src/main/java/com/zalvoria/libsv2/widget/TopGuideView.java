/*
 * Three equal-width TextViews in a row, one per step. activeStep colors one of them as active and
 * the others plain, and step 1 is active from construction.
 */
package com.zalvoria.libsv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv2.R;

/** The steps of a form in a row, "1 基本信息" and so on; the active step stands out. */
public class TopGuideView extends LinearLayout {

	private final TextView[] mSteps = new TextView[3];

	public TopGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < mSteps.length; i++) {
			mSteps[i] = new TextView(context);
			mSteps[i].setGravity(Gravity.CENTER);
			mSteps[i].setTextSize(13);
			// Width 0 with weight 1 gives each step a third of the row.
			addView(mSteps[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		activeStep(0);
	}

	public void setStepText(String step1, String step2, String step3) {
		// Numbers are prefixed here, so callers pass only the step names.
		mSteps[0].setText("1 " + step1);
		mSteps[1].setText("2 " + step2);
		mSteps[2].setText("3 " + step3);
	}

	public void activeStep1() {
		activeStep(0);
	}

	public void activeStep2() {
		activeStep(1);
	}

	public void activeStep3() {
		activeStep(2);
	}

	/**
	 * Backgrounds are set as resources and text colors are resolved through getResources; an index
	 * outside 0..2 leaves all three plain.
	 */
	private void activeStep(int index) {
		for (int i = 0; i < mSteps.length; i++) {
			mSteps[i].setBackgroundResource(i == index ? R.color.libsv2_guide_active_bg : R.color.libsv2_guide_bg);
			mSteps[i].setTextColor(getResources().getColor(i == index ? R.color.libsv2_guide_active_text : R.color.libsv2_guide_text));
		}
	}
}
