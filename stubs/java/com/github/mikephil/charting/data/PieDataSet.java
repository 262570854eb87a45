/*
 * Stand-in for MPAndroidChart 2.x (not served by Maven Central): the slices of a pie with their
 * colours.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

	private final List<Entry> mYVals;
	private final String mLabel;
	private List<Integer> mColors = new ArrayList<Integer>();
	private float mSliceSpace;
	private float mSelectionShift;
	private boolean mDrawValues = true;

	public PieDataSet(List<Entry> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public List<Entry> getYVals() {
		return mYVals;
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	/** The colour of slice i; the colours repeat when there are fewer than slices. */
	public int getColor(int i) {
		return mColors.isEmpty() ? Color.GRAY : mColors.get(i % mColors.size());
	}

	public void setSliceSpace(float degrees) {
		mSliceSpace = degrees;
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}

	public void setSelectionShift(float shift) {
		mSelectionShift = shift;
	}

	/**
	 * Only stored here; the chart library's renderer reads it to decide whether values are drawn.
	 */
	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}
}
