/*
 * Stand-in for MPAndroidChart 2.x's PieChart (not served by Maven Central): a plain view that keeps
 * the data it is given and draws its slices, an optional hole and the legend to the right. No
 * animation: animateXY draws the final chart at once.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends View {

	private PieData mData;
	private final Legend mLegend = new Legend();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mHoleRadius = 50f;
	private float mTransparentCircleRadius = 55f;
	private boolean mDrawHole = true;
	private boolean mHoleTransparent = false;
	private boolean mDrawCenterText = true;
	private float mRotationAngle = 270f;
	private boolean mRotationEnabled = true;
	private boolean mUsePercentValues = false;
	private String mDescription = "";

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(PieData data) {
		mData = data;
		invalidate();
	}

	/** Drops the data, so the chart draws nothing. */
	public void clear() {
		mData = null;
		invalidate();
	}

	public PieData getData() {
		return mData;
	}

	public Legend getLegend() {
		return mLegend;
	}

	/** Hole radius in percent of the pie radius. */
	public void setHoleRadius(float percent) {
		mHoleRadius = percent;
	}

	/**
	 * Stored only: this stub draws no translucent ring around the hole, while MPAndroidChart draws
	 * one at this percent of the radius.
	 */
	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadius = percent;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setHoleColorTransparent(boolean transparent) {
		mHoleTransparent = transparent;
	}

	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	/**
	 * Stored only: this stub handles no touch, so the chart never turns, while MPAndroidChart lets
	 * the user spin it when this is on.
	 */
	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void animateXY(int durationX, int durationY) {
		invalidate();
	}

	/**
	 * Unlike MPAndroidChart, this draws no slice values, center text or description, and it always
	 * puts the legend to the right, whatever position the legend is set to.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mData == null) {
			return;
		}
		PieDataSet set = mData.getDataSet();
		float sum = mData.getYValueSum();
		float size = Math.min(getHeight(), getWidth() / 2f);
		float radius = size / 2f;
		mOval.set(getPaddingLeft(), getHeight() / 2f - radius, getPaddingLeft() + size, getHeight() / 2f + radius);
		float angle = mRotationAngle;
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < set.getYVals().size(); i++) {
			float sweep = sum <= 0 ? 0 : 360f * set.getYVals().get(i).getVal() / sum;
			mPaint.setColor(set.getColor(i));
			canvas.drawArc(mOval, angle + set.getSliceSpace() / 2, Math.max(0, sweep - set.getSliceSpace()), true, mPaint);
			angle += sweep;
		}
		if (mDrawHole) {
			mPaint.setColor(mHoleTransparent ? Color.TRANSPARENT : Color.WHITE);
			canvas.drawCircle(mOval.centerX(), mOval.centerY(), radius * mHoleRadius / 100f, mPaint);
		}
		float textSize = Math.max(12f, radius / 5f);
		mPaint.setTextSize(textSize);
		float x = mOval.right + mLegend.getXEntrySpace();
		float y = mOval.centerY() - (textSize + mLegend.getYEntrySpace()) * mData.getXVals().size() / 2f;
		for (int i = 0; i < mData.getXVals().size(); i++) {
			y += textSize + mLegend.getYEntrySpace();
			mPaint.setColor(set.getColor(i));
			canvas.drawRect(x, y - textSize * 0.8f, x + textSize * 0.8f, y, mPaint);
			mPaint.setColor(Color.DKGRAY);
			canvas.drawText(mData.getXVals().get(i), x + textSize, y, mPaint);
		}
	}
}
