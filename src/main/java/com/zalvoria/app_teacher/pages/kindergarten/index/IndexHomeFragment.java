/*
 * Builds the teacher home page. initView sets up the module grid manager, the school name and the
 * news list, then starts one background request for the home page data. On success that result
 * supplies the avatar, the banner items, the grid modules (handed to the grid manager, which
 * caches them) and the news list. The banner carousel runs between onResume and onPause. A static
 * flag set through setDataNeedRefresh makes the next onResume reload the news list.
 */
package com.zalvoria.app_teacher.pages.kindergarten.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiHome;
import com.zalvoria.app_teacher.pages.kindergarten.activities.ActivitiesDetailActivity;
import com.zalvoria.app_teacher.pages.kindergarten.activities.NewsDetailActivity;
import com.zalvoria.app_teacher.pages.kindergarten.activities.cell.NewsListViewCell;
import com.zalvoria.app_teacher.util.BaseFragment;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListMeasuredView;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.widget.ImageCycleView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class IndexHomeFragment extends BaseFragment {
	private ImageView mHeadIcon;
	private GardenIndexHomeGridViewManager mModuleGridView;
	private DataListMeasuredView mNewsListView = null;
	private MaxInnerCircleTransformation mIconTransformation = new MaxInnerCircleTransformation();
	/**
	 * Static, so it is shared by every instance and can be set without a fragment reference;
	 * onResume consumes it once.
	 */
	private static boolean mDataNeedRefresh = false;
	/**
	 * Stays null until initBannerLayout runs after the home page request succeeds, which is why
	 * onResume and onPause check it.
	 */
	private ImageCycleView mImageCycleView = null;
	//广告条的ViewListener
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

			@Override
			public void displayImage(DataItem imageData, Object imageAndText) {
				// The cycle view's item must be a RelativeLayout holding R.id.imageview; default
				// items get the bundled image, items with a URL load it, and anything else shows
				// the error placeholder.
				ImageView imageView =(ImageView)((RelativeLayout)imageAndText).findViewById(R.id.imageview);
				if(imageData.getBool("isDefault")){
					imageView.setImageBitmap(BitmapUtil.getBitmapForResourceID(R.drawable.homepage_default_image));
				}else if(!TextUtils.isEmpty(imageData.getString("imgUrl"))){
					Picasso.with(mFragmentActivity)
						   .load(imageData.getString("imgUrl"))
						   .resize(DeviceUtil.dip2px(320), DeviceUtil.dip2px(320*99/160))
						   .centerCrop()
						   .placeholder(R.drawable.common_image_rectangle_placeholder)
						   .error(R.drawable.common_image_rectangle_placeholder_error).into(imageView);
				}else{
					Picasso.with(mFragmentActivity).load(R.drawable.common_image_rectangle_placeholder_error).into(imageView);
				}
			}
			

			@Override
			public void onImageClick(int position, View imageView,
					final DataItem itemData) {
				ButtonBlockUtil.block300ms(imageView);
				String activityId = itemData.getString("id");
				// Items without an "id" ignore taps, and that includes the single default banner
				// item, which never gets one; type 1 opens news detail and every other type opens
				// activity detail.
				if(!TextUtils.isEmpty(activityId)){
					if (itemData.getInt("type") == 1) {
						NewsDetailActivity.showNewsDetailActivity(getActivity(),
								itemData.getString("id"), false);
					} else {
						ActivitiesDetailActivity.showActivitesDetailActivity(
								getActivity(), itemData.getString("id"), false);
					}
				}
				
			}
	};
	
	@Override
	public int getLayoutID() {
		return R.layout.garden_index_home_fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mDataNeedRefresh){
			// The flag is reset before the task starts, so a second resume does not launch another
			// reload.
			mDataNeedRefresh = false;
			new GetNewsListDataTask().execute();
		}
		if (mImageCycleView != null){
			mImageCycleView.startImageCycle();
		}
	}
	
	@Override
	public void onPause() {
		// Paired with startImageCycle in onResume; the null check covers a pause before the banner
		// has been built.
		if (mImageCycleView != null){
			mImageCycleView.pushImageCycle();
		}
		super.onPause();
	};

	@Override
	public void initView(Bundle instanceState) {
		// The grid manager is created here, so onSaveInstanceState relies on initView having run;
		// instanceState is passed on so a restored module list wins over the cache.
		mModuleGridView = new GardenIndexHomeGridViewManager(mFragmentActivity, findViewById(R.id.homepage_gridview));
		mModuleGridView.initView(instanceState);

		mHeadIcon = (ImageView)findViewById(R.id.index_homepage_mine);
		TextView mSchoolName = (TextView)findViewById(R.id.school_name);
		if (mSchoolName != null){
			// The school name is only set when a school id exists; otherwise the layout's text
			// stays.
			if(!TextUtils.isEmpty(UserInfo.getSchoolId())){
			mSchoolName.setText(UserInfo.getSchoolName());
			}
		}
		initNewsList();

		// Until this request finishes, the grid shows cached or placeholder modules, and the
		// avatar and banner are not loaded.
		new GetHomePageTask().execute();
	}
	
	public static void setDataNeedRefresh(){
		mDataNeedRefresh = true;
	}
	
	private void initNewsList(){
		mNewsListView = (DataListMeasuredView) findViewById(R.id.news_list_view);
		mNewsListView.setDataCellClass(NewsListViewCell.class);
		mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// The clicked row's data item supplies the "id" passed to news detail.
				DataItem item = mNewsListView.getDataItem(position);			
				NewsDetailActivity.showNewsDetailActivity(getActivity(),item.getString("id"),false);	
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mModuleGridView.onSaveInstanceState(outState);
	}
	
	private void initBannerLayout(DataItemArray imgUrls){
		RelativeLayout mBannerLayout = (RelativeLayout)findViewById(R.id.bannerLayout);
		if (mBannerLayout != null){
			// Banner height is screen width divided by 1.618, truncated; a 1080 px wide screen
			// gives 1080 / 1.618 ≈ 667.5, so 667 px.
			mBannerLayout.getLayoutParams().height = (int)(DeviceUtil.getScreenPixelsWidth() / 1.618f);
		}
		
		List<DataItem> mBanner =  new ArrayList<DataItem>();
		// Non-null items are marked non-default and kept in order; a null or empty list yields one
		// item flagged "isDefault", so the carousel still shows the bundled image.
		if(imgUrls!=null && imgUrls.size()>0){
			for(int i=0;i<imgUrls.size();i++){
				DataItem data = imgUrls.getItem(i);
				if(data!=null){
					data.setBool("isDefault", false);
					mBanner.add(data);
				}
			}
		}else{
			DataItem data = new DataItem();
			data.setBool("isDefault", true);
			mBanner.add(data);
		}
		
		
		mImageCycleView =(ImageCycleView)findViewById(R.id.imageCycleView);
		if(mImageCycleView!=null){
			// Each indicator view is recentred by setting its gravity and reapplying its own
			// layout params.
			mImageCycleView.setImageResources(mBanner, mAdCycleViewListener,new ImageCycleView.PointViewSytleSetListener() {
				@Override
				public void initPointStyle(View PointView) {
					RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)PointView.getLayoutParams();
					((LinearLayout)PointView).setGravity(Gravity.CENTER);
					PointView.setLayoutParams(params);
				}
			});
		}
		
	}
	
	/* *
	 * 异步获取列表数据 */
	private class GetNewsListDataTask extends SilentTask {

		@Override
		protected DataResult doInBackground(String... args) {
			// Uses the same home page endpoint as GetHomePageTask; the whole result is bound to
			// the news list.
			return ApiHome.getProviderHomePage();
		}
		@Override
		protected void onTaskFinished(DataResult result) {
			mNewsListView.setupData(result);	
		}
	}
	
	private class GetHomePageTask extends SilentTask{
		@Override
		protected DataResult doInBackground(String... arg0) {
			return ApiHome.getProviderHomePage();
		}
		@Override
		protected void onTaskFinished(DataResult result) {
			// On error nothing is updated: the grid keeps its cached or placeholder modules and no
			// banner is built.
			if(!result.hasError){
				DataItem detailinfo = result.detailinfo;
				// A non-empty "headImgUrl" is loaded as a 48 dip circle crop; otherwise the
				// default head picture is shown.
				if(!TextUtils.isEmpty(detailinfo.getString("headImgUrl"))){
					Picasso.with(mFragmentActivity).load(detailinfo.getString("headImgUrl")).transform(mIconTransformation)
						.resize(DeviceUtil.dip2px(48), DeviceUtil.dip2px(48)).centerCrop()
						.placeholder(R.drawable.mine_mom_circle_headpic_default).error(R.drawable.mine_mom_circle_headpic_default)
						.into(mHeadIcon);
				}else{
					Picasso.with(mFragmentActivity).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadIcon);
				}
				initBannerLayout(detailinfo.getDataItemArray("activityList"));
				DataResult mGridData = new DataResult();
				// The grid is replaced, and its cache overwritten, only when "modules" is present;
				// otherwise the previous list stays.
				if(detailinfo.getDataItemArray("modules")!=null){
					mGridData.append(detailinfo.getDataItemArray("modules"));
					mModuleGridView.refreshAndSaveData(mGridData);
				}
				// The news list is bound to the full result, not to an array taken from
				// detailinfo.
				mNewsListView.setupData(result);
			}
		}
	}

}
