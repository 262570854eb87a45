/*
 * Renders one courseware row in a list. bindView looks up the row's views once and registers the
 * share and download listeners; bindData then fills the views from mDetail each time an item is
 * bound, so bindView must run first. A download tap opens a CoursewareDownPopupWindow for the
 * current ware id. When the popup reports success, the row swaps its icon, stops reacting to
 * further taps and flags CoursewareResultListActivity to refresh. Tag chips are rebuilt on every
 * bind, and each chip either refreshes the current result list or opens a new one for that tag.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware.cell;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareDetailsActivity;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareResultListActivity;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.util.CoursewareDownPopupWindow;
import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.widget.MarkManagerViewGroup;
import com.squareup.picasso.Picasso;

public class CourseDetailListCell extends DataCell {

	private TextView mItemTitle;  //大标题
	private ImageView mCourseImg; //图片
	private KwbStarView mKwbStarView; //课件星级控件
	private MarkManagerViewGroup mMarkManagerViewGroup; //标签容器
	private TextView mSchoolName;  //学校名称
	private TextView mUsername;  //上传人
	private TextView mRangeStr;
	private TextView mPraiseCount;  //赞数量
	private TextView mCommentCount;  //评论数量
	private TextView mDownLoadCount;  //下载数量
	private TextView mIntegral;
	private ImageView mDown;
	/**
	 * Set true only after a successful download callback; once true, further taps on the download
	 * icon do nothing until bindData binds another row.
	 */
	private boolean isDownSucceed = false;
	/**
	 * Filled in bindData only when "id" is non-empty; an empty id leaves it null.
	 */
	private String mWareId;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.course_list_item;
	}

	@Override
	public void bindView() {
		mItemTitle = (TextView) findViewById(R.id.item_name);
		mCourseImg = (ImageView) findViewById(R.id.course_img);
		mKwbStarView = (KwbStarView)findViewById(R.id.course_star);
		mMarkManagerViewGroup = (MarkManagerViewGroup)findViewById(R.id.mark_manager_view);
		mSchoolName = (TextView)findViewById(R.id.school_name);
		mUsername = (TextView)findViewById(R.id.user_name);
		mRangeStr = (TextView)findViewById(R.id.rangeStr);
		mPraiseCount = (TextView)findViewById(R.id.item_praise_count);
		mCommentCount = (TextView)findViewById(R.id.item_comment_count);
		mDownLoadCount = (TextView)findViewById(R.id.item_download);
		mIntegral = (TextView)findViewById(R.id.textview_integral);
		mDown = (ImageView) findViewById(R.id.courseware_download);

		// The listener reads mDetail when the tap happens, so it shares whichever item was bound
		// last, not the one bound when bindView ran.
		findViewById(R.id.courseware_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareActivity.showShare((Activity) mAdapter.getContext(), mDetail);
			}
		});

		mDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// bindData resets both isDownSucceed and mWareId on every bind, so these checks
				// always see the state of the item currently shown.
				if (!isDownSucceed && !TextUtils.isEmpty(mWareId)) {
					final CoursewareDownPopupWindow popupWindow = new CoursewareDownPopupWindow(getContext(),mWareId);
					popupWindow.setmClickBackListener(new CoursewareDownPopupWindow.OnClickBackListener() {
						@Override
						public void exit(Boolean isSuccess) {
							if (isSuccess){
								mDown.setImageDrawable(getContext().getResources().getDrawable(R.drawable.courseware_icon_download_selected));
								popupWindow.dismiss();
								isDownSucceed = true;
								// The refresh is requested through a static method, so the cell
								// needs no reference to a CoursewareResultListActivity instance.
								CoursewareResultListActivity.setDataNeedRefresh();
							} else {
								isDownSucceed = false;
								popupWindow.dismiss();
							}
						}
					});
					// The popup is anchored to R.id.course_datalist, looked up in the host
					// activity, so the cell's context must be an Activity whose layout holds that
					// view; the popup appears at the bottom centre with no offset.
					popupWindow.showAtLocation((View) ((Activity) getContext()).findViewById(R.id.course_datalist), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}

			}
		});

	}

	/**
	 * Trims and shows the value under keyName, or hides the view with INVISIBLE so it keeps its
	 * space and its neighbours do not shift. For example, "  Art " shows "Art", and an empty or
	 * null value hides the view.
	 */
	private void setText (TextView textview , String keyName){
		if (!TextUtils.isEmpty(mDetail.getString(keyName))) {
			String str = mDetail.getString(keyName);
			str  = str.trim();
			textview.setText(str);
			textview.setVisibility(View.VISIBLE);
		} else {
			textview.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void bindData() {

		//item title
		setText(mItemTitle,"title");
		//username
		setText(mUsername,"userName");
		//schoolName
		setText(mSchoolName,"schoolName");
		//rangeStr
		setText(mRangeStr,"rangeStr");
		//积分
		setText(mIntegral,"point");

		// Counts above 99 are capped: 150 shows "99+" and 42 shows "42".
		if (mDetail.getInt("praiseCount") > 99) {
			mPraiseCount.setText("99+");
		} else {
			mPraiseCount.setText("" + mDetail.getInt("praiseCount"));
		}
		// The download count arrives already formatted in "downloadCountPlus" and is shown
		// unchanged, with "0" when it is empty.
		String downloadCountStr = mDetail.getString("downloadCountPlus");
		if (!TextUtils.isEmpty(downloadCountStr)) {
			mDownLoadCount.setText(downloadCountStr);
		} else {
			mDownLoadCount.setText("0");
		}
		if (mDetail.getInt("commentCount") > 99) {
			mCommentCount.setText("99+");
		} else {
			mCommentCount.setText("" + mDetail.getInt("commentCount"));
		}
		//item image
		if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
			// The image is resized to 133 by 100 dp, converted to pixels, and centre-cropped. With
			// no URL, the error drawable is loaded through Picasso instead of leaving the view as
			// it was.
			Picasso.with(mAdapter.getContext())
					.load(mDetail.getString("imgUrl"))
					.resize(DeviceUtil.dip2px(133), DeviceUtil.dip2px(100)).centerCrop()
					.placeholder(R.drawable.common_image_rectangle_placeholder)
					.error(R.drawable.common_image_rectangle_placeholder_error)
					.into(mCourseImg);
		} else {
			Picasso.with(mAdapter.getContext())
					.load(R.drawable.common_image_rectangle_placeholder_error)
					.into(mCourseImg);
		}

		//星级
		mKwbStarView.showProgress(mDetail.getInt("star"));

		//添加标签
		mMarkManagerViewGroup.removeAllViews();
		// Tags whose value is empty get no chip. Each remaining tag gets its own inflated chip,
		// and the chip's listener captures that tag's id and value.
		DataItemArray mDataItemArray = mDetail.getDataItemArray("tagList");

		if (mDataItemArray!= null){
			for (int i = 0;i < mDataItemArray.size(); i++){
				final DataItem itemArrlist = mDataItemArray.getItem(i);
				if(itemArrlist != null && !TextUtils.isEmpty(itemArrlist.getString("value"))) {
					final String id =  itemArrlist.getString("id");
					final String strValue = itemArrlist.getString("value");
					View view = LayoutInflater.from(getContext()).inflate(R.layout.courseware_elite_school_textview,null);
					TextView mMarkTv;
					mMarkTv = (TextView)view.findViewById(R.id.mark_tv);
					mMarkTv.setText(itemArrlist.getString("value"));
					mMarkManagerViewGroup.addView(view);
					mMarkTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tag taps do nothing while the static
							// CoursewareDetailsActivity.mIsFromClassCircle flag is set.
							if (!CoursewareDetailsActivity.mIsFromClassCircle) {
								Activity activity = AppActivities.getCurrentActivity();
								// If the foreground activity is already a result list, it is
								// refreshed in place with this tag; otherwise a new result list is
								// opened with 2, the tag id and the tag value.
								if (activity != null && activity instanceof CoursewareResultListActivity) {
									((CoursewareResultListActivity) activity).setRefreash(id, strValue);
								} else {
									CoursewareResultListActivity.showActivity((Activity)getContext(), 2, id, strValue);
								}
							}
						}
					});
				}

			}
		}

		//wareid 下载课件的
		isDownSucceed = false;
		// The download state is reset on each bind, so a success recorded for an earlier item does
		// not carry over to this one.
		mDown.setImageResource(R.drawable.courseware_icon_download);
		mWareId = null;
		if (!TextUtils.isEmpty(mDetail.getString("id"))){
			mWareId = mDetail.getString("id");
		}

	}
}
