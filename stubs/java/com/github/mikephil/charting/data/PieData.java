/*
 * Stand-in for MPAndroidChart 2.x (not served by Maven Central): the x labels of a pie and its
 * data set.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {

	private final List<String> mXVals;
	private final PieDataSet mDataSet;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		mXVals = xVals;
		mDataSet = dataSet;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public PieDataSet getDataSet() {
		return mDataSet;
	}

	/** The sum of all slice values. */
	public float getYValueSum() {
		float sum = 0;
		for (Entry e : mDataSet.getYVals()) {
			sum += e.getVal();
		}
		return sum;
	}
}
