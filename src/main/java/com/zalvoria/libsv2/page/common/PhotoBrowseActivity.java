/*
 * showPhoto packs the photos DataResult and the start index into the intent, and onInitParams
 * unpacks them. setupViews pages through them with a ViewPager whose adapter creates an ImageView
 * per page and removes it when the pager drops it. Page changes and the start page both go through
 * showIndex to update the counter.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv2.R;

/**
 * Shows pictures one at a time, starting at the given one; a swipe goes to its neighbours. Each
 * item's "url" is a picture. The text at the bottom tells which picture of how many is shown.
 */
public class PhotoBrowseActivity extends KwbBaseActivity {

	private DataResult mPhotos;
	private int mPosition;
	private TextView mIndexText;

	/**
	 * position counts from 0.
	 */
	public static void showPhoto(Activity from, DataResult photos, int position) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("photos", photos);
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		intent.setClass(from, PhotoBrowseActivity.class);
		from.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle intentExtras) {
		mPhotos = intentExtras.getParcelable("photos");
		mPosition = intentExtras.getInt("position");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.photo_browse_activity);
		mIndexText = (TextView) findViewById(R.id.photo_browse_index);
		ViewPager viewPager = (ViewPager) findViewById(R.id.photo_browse_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPhotos.getItemsCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page's view itself as its key, so the key check is a
				// plain identity test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(PhotoBrowseActivity.this);
				// The default picture shows while loading and stays if the load fails.
				Picasso.with(PhotoBrowseActivity.this)
						.load(mPhotos.getItem(position).getString("url"))
						.placeholder(R.drawable.baby_grow_log_pic_default)
						.error(R.drawable.baby_grow_log_pic_default)
						.into(imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The explicit showIndex covers the start page, for which the pager may report no page
		// change.
		viewPager.setCurrentItem(mPosition);
		showIndex(mPosition);
	}

	private void showIndex(int position) {
		// Converts the 0-based page to 1-based: page 2 of 5 photos shows "3/5".
		mIndexText.setText((position + 1) + "/" + mPhotos.getItemsCount());
	}
}
