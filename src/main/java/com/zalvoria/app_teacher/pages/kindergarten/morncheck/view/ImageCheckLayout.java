/*
 * Shows four images in a frame, plus a countdown view, and reports taps on them to one listener as
 * a position constant. Each image has this class as both its touch listener and its click
 * listener. onTouch runs for each touch event and records whether the touch point lands on a fully
 * transparent pixel of that image's bitmap. onClick then reads and clears that image's flag, so
 * taps on transparent parts are not reported. The set*Image methods must run before touches for
 * the pixel check to apply.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.task.CountDownView;

@SuppressLint("NewApi")
public class ImageCheckLayout extends FrameLayout implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Position codes passed as imageType to OnImageClickListener.onImageClick, one per image view.
	 */
	public static final int IMAGE_LEFT = 1;
	public static final int IMAGE_TOP = 2;
	public static final int IMAGE_RIGHT = 3;
	public static final int IMAGE_BOTTOM = 4;

	private Context mContext;

	private ImageView mLeftImage;
	private ImageView mTopImage;
	private ImageView mRightImage;
	private ImageView mBottomImage;
	/**
	 * Bitmaps kept from the last set*Image call; a null bitmap makes isInView return false, so
	 * every tap on that image is reported.
	 */
	private Bitmap mLeftBitmap;
	private Bitmap mTopBitmap;
	private Bitmap mRightBitmap;
	private Bitmap mBottomBitmap;
	
	public OnImageClickListener mOnImageClickListener;

	/**
	 * Per-image flags written by onTouch and consumed by onClick; true means the latest touch
	 * event hit a transparent pixel.
	 */
	private boolean isLeftTranslate = false;
	private boolean isTopTranslate = false;
	private boolean isRightTranslate = false;
	private boolean isBottomTranslate = false;
	
	private CountDownView mCountDownView;
	
	public ImageCheckLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public ImageCheckLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ImageCheckLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		// Inflates into this frame itself, so the ids looked up below must exist in that layout,
		// or findViewById returns null and the listener calls throw.
		inflate(mContext, R.layout.morn_check_image_rotating__ckeck_layout, this);

		mLeftImage = (ImageView) findViewById(R.id.left_image);
		mLeftImage.setOnClickListener(this);
		mLeftImage.setOnTouchListener(this);

		mTopImage = (ImageView) findViewById(R.id.top_image);
		mTopImage.setOnClickListener(this);
		mTopImage.setOnTouchListener(this);

		mRightImage = (ImageView) findViewById(R.id.right_image);
		mRightImage.setOnClickListener(this);
		mRightImage.setOnTouchListener(this);
		
		mBottomImage = (ImageView) findViewById(R.id.bottom_image);
		mBottomImage.setOnClickListener(this);
		mBottomImage.setOnTouchListener(this);

		mCountDownView = (CountDownView) findViewById(R.id.count_down);
		
	}

	public CountDownView getCountDownView() {
		return mCountDownView;
	}
	
	public void setLeftImage(int resID) {
		mLeftImage.setImageBitmap(BitmapUtil.getBitmapForResourceID(resID));
		// Reads the bitmap back from the drawable; the cast holds because setImageBitmap wraps the
		// bitmap in a BitmapDrawable.
		mLeftBitmap = ((BitmapDrawable)mLeftImage.getDrawable()).getBitmap();
	}

	public void setTopImage(int resID) {
		mTopImage.setImageBitmap(BitmapUtil.getBitmapForResourceID(resID));
		mTopBitmap = ((BitmapDrawable)mTopImage.getDrawable()).getBitmap();
	}

	public void setRightImage(int resID) {
		mRightImage.setImageBitmap(BitmapUtil.getBitmapForResourceID(resID));
		mRightBitmap = ((BitmapDrawable)mRightImage.getDrawable()).getBitmap();
	}

	public void setBottomImage(int resID) {
		mBottomImage.setImageBitmap(BitmapUtil.getBitmapForResourceID(resID));
		mBottomBitmap = ((BitmapDrawable)mBottomImage.getDrawable()).getBitmap();
	}

	public void setOnImageListener(OnImageClickListener om) {
		mOnImageClickListener = om;
	}

	/**
	 * Returns true only when the touch lands on a pixel equal to Color.TRANSPARENT. The event's
	 * view-relative x and y are truncated and used directly as bitmap coordinates, e.g. a touch at
	 * (10.7, 3.2) reads pixel (10, 3). A point outside the bitmap makes getPixel throw, which is
	 * caught and gives false, as does a null bitmap.
	 */
	private Boolean isInView(Bitmap bitmapView, MotionEvent event) {

		try {
			
			if(bitmapView != null && bitmapView.getPixel((int)event.getX(), (int)event.getY()) == Color.TRANSPARENT) {
				return true;
			}
			
		} catch (Throwable e) {
		}

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		
		case R.id.left_image:
			isLeftTranslate = isInView(mLeftBitmap, event);
			break;
			
		case R.id.top_image:
			isTopTranslate = isInView(mTopBitmap, event);
			break;
			
		case R.id.right_image:
			isRightTranslate = isInView(mRightBitmap, event);
			break;
			
		case R.id.bottom_image:
			isBottomTranslate = isInView(mBottomBitmap, event);
			break;

		default:
			break;
		}
		
		// Returning false leaves the event unconsumed, so the view still handles it and fires
		// onClick; the flag written by the last touch event before that click decides it.
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.left_image:
			
			// A flagged tap is dropped and the flag reset, so the next tap is judged afresh by
			// onTouch.
			if(isLeftTranslate) {
				isLeftTranslate = false;
			} else {
				
				if(mOnImageClickListener != null) {
					mOnImageClickListener.onImageClick(IMAGE_LEFT, v);
				}
				
			}
			break;

		case R.id.top_image:
			
			if(isTopTranslate) {
				isTopTranslate = false;
			} else {
				if(mOnImageClickListener != null) {
					mOnImageClickListener.onImageClick(IMAGE_TOP, v);
				}
				
			}
			break;

		case R.id.right_image:
			
			if(isRightTranslate) {
				isRightTranslate = false;
			} else {
				if(mOnImageClickListener != null) {
					mOnImageClickListener.onImageClick(IMAGE_RIGHT, v);
				}
				
			}
			break;

		case R.id.bottom_image:
			
			if(isBottomTranslate) {
				isBottomTranslate = false;
			} else {
				if(mOnImageClickListener != null) {
					mOnImageClickListener.onImageClick(IMAGE_BOTTOM, v);
				}
				
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Receives one of the IMAGE_* codes and the tapped ImageView.
	 */
	public interface OnImageClickListener {
		public void onImageClick(int imageType, View view);
	}

}
