/*
 * Shows DataItems as pages of a ViewPager with a row of points laid over its bottom edge.
 * setImageResources copies the items, builds one point per item and a new adapter, whose pages are
 * inflated on demand and handed to the listener to fill and to report taps. Page changes, by swipe
 * or by the cycle runnable, recolor the points through markPoint. startImageCycle and
 * pushImageCycle post and remove that runnable on the view's own message queue. The listener must
 * be set through setImageResources before any page is built.
 */
package com.zalvoria.libsv2.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: one page per item (a RelativeLayout holding R.id.imageview, which the listener fills
 * and whose tap it hears) in a ViewPager, with a row of points that marks the page shown.
 */
public class ImageCycleView extends RelativeLayout {

	/**
	 * onImageClick gets the page position, the page's R.id.imageview view and its item;
	 * displayImage gets the whole inflated page as viewHolder, right after it is added to the
	 * pager.
	 */
	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView, DataItem item);

		void displayImage(DataItem item, Object viewHolder);
	}

	/**
	 * Called once per setImageResources with the LinearLayout holding all the points, after they
	 * are added and before the first one is marked.
	 */
	public interface PointViewSytleSetListener {
		void initPointStyle(View pointView);
	}

	/**
	 * Background colors of an unmarked point and of the marked one.
	 */
	private static final int POINT_NORMAL = 0x88FFFFFF;
	private static final int POINT_SELECTED = 0xFF3DB8C5;

	private final ViewPager mViewPager;
	private final LinearLayout mPointLayout;
	/**
	 * The adapter's count and the number of points both come from this list.
	 */
	private final List<DataItem> mItems = new ArrayList<DataItem>();
	private ImageCycleViewListener mListener;

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		mViewPager.setId(R.id.image_cycle_pager);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPointLayout = new LinearLayout(context);
		// A 20dp strip pinned to the bottom; added after the pager, it is drawn over it.
		LayoutParams pointParams = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(20));
		pointParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(mPointLayout, pointParams);
		// Keeps the marked point in step with the page, whether a swipe or mCycle changed it.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markPoint(position);
			}
		});
	}

	public void setImageResources(List<DataItem> items, ImageCycleViewListener listener,
			PointViewSytleSetListener pointStyleListener) {
		// Clears and refills its own list, so later changes to the caller's list do not change the
		// page count.
		mItems.clear();
		mItems.addAll(items);
		mListener = listener;
		mPointLayout.removeAllViews();
		// Each point is size by size with size/2 margin on each side (integer division), so a 14px
		// point gets 7px margins.
		int size = DeviceUtil.dip2px(7);
		for (int i = 0; i < mItems.size(); i++) {
			View point = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = params.rightMargin = size / 2;
			mPointLayout.addView(point, params);
		}
		if (pointStyleListener != null) {
			pointStyleListener.initPointStyle(mPointLayout);
		}
		// A new adapter each call, so the pager drops pages of the old items; the first point is
		// then marked directly.
		mViewPager.setAdapter(new CyclePagerAdapter());
		markPoint(0);
	}

	/** Turns to the next page every few seconds, after the last one back to the first. */
	public void startImageCycle() {
		// Removing first keeps repeated calls from queuing a second runnable, which would turn
		// pages twice as often.
		removeCallbacks(mCycle);
		postDelayed(mCycle, CYCLE_DELAY);
	}

	/** Stops turning the pages. */
	public void pushImageCycle() {
		removeCallbacks(mCycle);
	}

	private static final int CYCLE_DELAY = 3000;

	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			// With one item or none no page turns, but the runnable still reposts itself until
			// pushImageCycle.
			if (mItems.size() > 1) {
				// Wraps with modulo: with 3 items, page 2 goes to (2+1)%3 = 0.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mItems.size());
			}
			postDelayed(this, CYCLE_DELAY);
		}
	};

	/**
	 * A position outside the point row leaves every point unmarked.
	 */
	private void markPoint(int position) {
		for (int i = 0; i < mPointLayout.getChildCount(); i++) {
			mPointLayout.getChildAt(i).setBackgroundColor(i == position ? POINT_SELECTED : POINT_NORMAL);
		}
	}

	private class CyclePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final DataItem item = mItems.get(position);
			final View page = LayoutInflater.from(getContext()).inflate(R.layout.image_cycle_page, container, false);
			// The handler captures this page's position and item, and looks the image view up in
			// the page at tap time.
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onImageClick(position, page.findViewById(R.id.imageview), item);
				}
			});
			container.addView(page);
			mListener.displayImage(item, page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
