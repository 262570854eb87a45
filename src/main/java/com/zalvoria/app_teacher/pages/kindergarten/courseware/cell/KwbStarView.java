/*
 * Shows a rating from 0 to 5 as five star images that can be filled, half-filled or empty.
 * showProgress first resets every star to empty, then setImageCn fills them from the left
 * according to the value, and the value, truncated to an int, is reported to an optional
 * StarLevelListener. Once setmIsClikable enables taps, tapping the nth star runs the same path
 * with the value n. The size and margin setters go through mStartList to reach each star.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.ViewUtil;

import java.util.ArrayList;

public class KwbStarView extends LinearLayout implements View.OnClickListener {

	private ImageView mFirstStar;
	private ImageView mSecondStar;
	private ImageView mThirdStar;
	private ImageView mFourStar;
	private ImageView mFiveStar;
	/**
	 * Holds the last value passed to showProgress; getmProgress returns it truncated, so 3.7 reads
	 * back as 3.
	 */
	private float mProgress = 0.0f;
	private ArrayList<ImageView> mStartList = null;
	/**
	 * False by default, so the stars ignore taps until it is enabled, even though initView
	 * attaches their listeners.
	 */
	private Boolean mIsClikable = false;

	private View mLayout;
	private LayoutInflater mInflater;

	public KwbStarView(Context context) {
		super(context);
		initView(context);
	}

	public KwbStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private StarLevelListener mStarListener;

	public void setmStarListener(StarLevelListener mStarListener) {
		this.mStarListener = mStarListener;
	}

	/* 加载布局文件 */
	private void initView(Context context) {
		mInflater = LayoutInflater.from(context);
		// The layout is inflated into this view itself, and the lookups below need its five star
		// ids.
		mLayout = mInflater.inflate(R.layout.kwb_star_layout, this, true);

		mFirstStar = (ImageView) mLayout.findViewById(R.id.first_star);
		mSecondStar = (ImageView) mLayout.findViewById(R.id.second_star);
		mThirdStar = (ImageView) mLayout.findViewById(R.id.third_star);
		mFourStar = (ImageView) mLayout.findViewById(R.id.four_star);
		mFiveStar = (ImageView) mLayout.findViewById(R.id.five_star);

		mStartList = new ArrayList<ImageView>();
		mStartList.add(mFirstStar);
		mStartList.add(mSecondStar);
		mStartList.add(mThirdStar);
		mStartList.add(mFourStar);
		mStartList.add(mFiveStar);
		
		
		setKwbStarClick();
	}

	/**
	 * 设置星星的数量 满值为5
	 * 
	 * @param progress
	 */
	public void showProgress(float progress) {
		this.mProgress = progress;
		// Every star is reset first because setImageCn only changes stars that should be lit;
		// without the reset, a lower rating would leave earlier stars filled.
		mFirstStar.setImageDrawable(getResources().getDrawable(R.drawable.courseware_icon_star_normal));
		mSecondStar.setImageDrawable(getResources().getDrawable(R.drawable.courseware_icon_star_normal));
		mThirdStar.setImageDrawable(getResources().getDrawable(R.drawable.courseware_icon_star_normal));
		mFourStar.setImageDrawable(getResources().getDrawable(R.drawable.courseware_icon_star_normal));
		mFiveStar.setImageDrawable(getResources().getDrawable(R.drawable.courseware_icon_star_normal));

		Drawable full = getResources().getDrawable(R.drawable.courseware_icon_star_selected);
		Drawable half = getResources().getDrawable(R.drawable.courseware_icon_halfstar);
		setImageCn(progress, full, half);
		if (mStarListener != null) {
			// The listener gets the truncated value, so 4.5 is reported as 4. Star taps call this
			// method as well.
			mStarListener.show(this, (int) progress);
		}
	}

	private void setKwbStarClick() {
		for (ImageView imageView : mStartList) {
			if (imageView != null) {
				imageView.setOnClickListener(this);
			}
		}

	}

	/**
	 * Star k, counting from 1, is only touched when progress > k-1, and it is half when progress <
	 * k-0.4 and full otherwise. For example, 2.5 makes stars 1 and 2 full (2.5 ≥ 1.6) and star 3
	 * half (2.5 < 2.6), and leaves stars 4 and 5 empty. A value of 0 or less fills nothing, and a
	 * value of 4.6 or more fills all five.
	 */
	private void setImageCn(float progress, Drawable fullDraw, Drawable halfDraw) {

		if (progress > 0) {
			mFirstStar.setImageDrawable(progress < 0.6 ? halfDraw : fullDraw);
			if (progress > 1) {
				mSecondStar.setImageDrawable(progress < 1.6 ? halfDraw : fullDraw);
				if (progress > 2) {
					mThirdStar.setImageDrawable(progress < 2.6 ? halfDraw : fullDraw);
					if (progress > 3) {
						mFourStar.setImageDrawable(progress < 3.6 ? halfDraw : fullDraw);
						if (progress > 4) {
							mFiveStar.setImageDrawable(progress < 4.6 ? halfDraw : fullDraw);
						}
					}
				}

			}
		}

	}

	public interface StarLevelListener {
		void show(View view, int progress);
	}

	@Override
	public void onClick(View v) {
		if (mIsClikable) {
			if (v == mFirstStar) {
				showProgress(1);
			} else if (v == mSecondStar) {
				showProgress(2);
			} else if (v == mThirdStar) {
				showProgress(3);
			} else if (v == mFourStar) {
				showProgress(4);
			} else if (v == mFiveStar) {
				showProgress(5);
			}
		}
	}

	public void setStarMargin(int dp) {
		if (mStartList.size() > 1) {
			for (int i = 0; i < mStartList.size(); i++) {
				ImageView star = mStartList.get(i);
				// The right margin is added to every star, including the last one.
				ViewUtil.width(star).setMarginRight(DeviceUtil.dip2px(dp));
			}
		}
	}

	public int getmProgress() {
		return (int) mProgress;
	}
	
	public void setmIsClikable(Boolean mIsClikable) {
		this.mIsClikable = mIsClikable;
	}
	
	/**
	 * w and h go to setSizeDp for each star.
	 */
	public void setStarSize(int w, int h){
		for(ImageView imageView: mStartList){
			if(imageView != null){
				ViewUtil.width(imageView).setSizeDp(w, h);
			}
		}
	}

}
