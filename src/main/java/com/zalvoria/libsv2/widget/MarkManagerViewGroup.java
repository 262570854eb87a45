/*
 * Measures and places visible children in rows: each follows the previous one with mSpacing
 * between, and moves to a new row when it would pass the available width. onMeasure and onLayout
 * apply the same wrap rule and must be changed together, or children would land on rows the
 * measured height does not cover.
 */
package com.zalvoria.libsv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalvoria.libsv1.device.DeviceUtil;

/** Lays its children (tag chips) out left to right, wrapping to a new row when one is full. */
public class MarkManagerViewGroup extends ViewGroup {

	/**
	 * Gap both between chips in a row and between rows.
	 */
	private final int mSpacing = DeviceUtil.dip2px(6);

	public MarkManagerViewGroup(Context context) {
		super(context);
	}

	public MarkManagerViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		int lineWidth = 0;
		int lineHeight = 0;
		int height = 0;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// lineWidth > 0 keeps a chip wider than the row on a row of its own instead of opening
			// an empty row first. E.g. width 100, spacing 6, chips 40, 40, 40: lineWidth goes 46,
			// then 92, then 92+40 > 100, so the third wraps.
			if (lineWidth > 0 && lineWidth + w > maxWidth) {
				height += lineHeight + mSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += w + mSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			// lineWidth carries a trailing spacing, taken off here.
			width = Math.max(width, lineWidth - mSpacing);
		}
		height += lineHeight;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l;
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
