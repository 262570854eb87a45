/*
 * Abstract list row that shows one child's morning-check record: avatar, name, sign-in and
 * sign-out times, health tags, contacts, the late and leave-early toggles, and a reason area.
 * bindView looks up the views and attaches click handlers. bindData then fills the views from
 * mDetail. The handlers read mDetail when clicked, so they act on whatever record was last bound.
 * Subclasses supply the layout, and may adjust the protected views after calling super.bindData.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.LifeTeacherCheckDoseDetailActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.util.UpdateMornInfoTagTask;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

/**
 * 晨检的详情基类
 */
public abstract class MornCheckResultDeatilBaseCell extends DataCell {

	//学生姓名
	private TextView mName;
	//签入时间
	private TextView mAccessTime;
	//签出时间
	private TextView mLeaveTime;
	//早退标记
	private TextView mLeaveEarlyTag;
	//迟到标记
	private TextView mLateTag;
	//标记子布局
	protected RelativeLayout mTagLayout;
	//健康状态：标签
	private TextView mTag;
	//头像
	private ImageView mHeadImg;
	//联系列表
	private DataListView mContactList;
	
	//原因子布局【可点击】
	protected LinearLayout mReasonLayout;
	//原因标题
	protected TextView mReasonTitle;

	/**
	 * Layout lookups must succeed for every view except the avatar, name, time and contact views,
	 * because the listeners below and bindData use the other views without null checks.
	 */
	@Override
	public void bindView() {
		mName = (TextView) findViewById(R.id.item_name);
		mAccessTime = (TextView) findViewById(R.id.item_access_time);
		mLeaveTime = (TextView) findViewById(R.id.item_leave_time);
		mLeaveEarlyTag = (TextView) findViewById(R.id.item_leave_early_tag);//早退
		mLateTag = (TextView) findViewById(R.id.item_late_tag);//迟到
		mTagLayout = (RelativeLayout) findViewById(R.id.item_tag_layout);
		mTag = (TextView) findViewById(R.id.item_tag);
		mHeadImg = (ImageView) findViewById(R.id.item_headpic);
		
		mContactList = (DataListView) findViewById(R.id.item_contact_list);
		// The contact list is optional in the layout. When present, its scrolling is turned off
		// and a fully transparent selector is set, so it behaves as a static block inside this
		// row.
		if (mContactList != null) {
			mContactList.setDataCellClass(MornCheckContactCell.class);
			mContactList.setSelector(new ColorDrawable(0));
			mContactList.setScrollEnable(false);
		}
		
		mReasonLayout = (LinearLayout) findViewById(R.id.item_reason_layout);
		mReasonTitle = (TextView) findViewById(R.id.item_reason_title);
		mReasonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击查看具体事项弹窗
				if (mDetail.getInt("status") == 2) {
					//已给药：弹窗显示给药记录
				    DataResult personDose = new DataResult();
                    // The medicine records become the dose list, and the whole record is wrapped
                    // as the student info passed alongside it.
                    personDose.append(mDetail.getDataItemArray("medicineRecord"));
					DataResult studentinfo = new DataResult();
					studentinfo.detailinfo.append(mDetail);
					LifeTeacherCheckDoseDetailActivity.showActivity((Activity)mAdapter.getContext(), studentinfo, true, personDose);
				} else if (mDetail.getInt("status") == 4 || mDetail.getInt("status") == 5 || mDetail.getInt("status") == 3 ) {
					//已请假：弹窗显示请假信息
					MornCheckReasonPopView reasonPop = MornCheckReasonPopView.build();
					reasonPop.setTitleAndContent(mDetail.getString("reasonTitle"), mDetail.getString("reasonContent"));
					reasonPop.showInView(mReasonLayout);
				}
			}
		});
		mLateTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The UpdateMornInfoTagTask arguments read as flag value ("1" sets, "0" clears)
				// then tag kind ("1" late, "2" leaving early). The answer goes to the record tapped,
				// and to the row's style only while the row still shows that record.
				final DataItem detail = mDetail;
				// The current flag picks the request. For example, lateTag true sends a clear
				// request, and its callback then sets the flag false and restores the plain style.
				// The flag only changes in the callback, so a second tap before it finishes sends
				// the same request again.
				if (mDetail.getBool("lateTag")) {
					//取消迟到
					new UpdateMornInfoTagTask("0", "1",mDetail.getString("studentId"),"",new TaskCallBack() {
						
						@Override
						public void onTaskFinished(DataResult result) {
							detail.setBool("lateTag", false);
							if (detail != mDetail) return;
							mLateTag.setBackgroundResource(R.drawable.shape_late_button);
							mLateTag.setTextColor(getContext().getResources().getColor(R.color.black));
						}
					}).execute();
				}else {
					//标记迟到
					new UpdateMornInfoTagTask("1", "1",mDetail.getString("studentId"),"",new TaskCallBack() {
						
						@Override
						public void onTaskFinished(DataResult result) {
							detail.setBool("lateTag", true);
							if (detail != mDetail) return;
							mLateTag.setBackgroundResource(R.drawable.shape_late_button_select_sure);
							mLateTag.setTextColor(getContext().getResources().getColor(R.color.white));
						}
					}).execute();
				}
			}
		});
		mLeaveEarlyTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the late toggle, but for leaveEarlyTag with tag kind "2".
				final DataItem detail = mDetail;
				if (mDetail.getBool("leaveEarlyTag")) {
					//取消早退
					new UpdateMornInfoTagTask("0", "2",mDetail.getString("studentId"),"",new TaskCallBack() {
						
						@Override
						public void onTaskFinished(DataResult result) {
							detail.setBool("leaveEarlyTag", false);
							if (detail != mDetail) return;
							mLeaveEarlyTag.setBackgroundResource(R.drawable.shape_late_button);
							mLeaveEarlyTag.setTextColor(getContext().getResources().getColor(R.color.black));
						}
					}).execute();
				}else {
					//标记早退
					new UpdateMornInfoTagTask("1", "2",mDetail.getString("studentId"),"",new TaskCallBack() {
						
						@Override
						public void onTaskFinished(DataResult result) {
							detail.setBool("leaveEarlyTag", true);
							if (detail != mDetail) return;
							mLeaveEarlyTag.setBackgroundResource(R.drawable.shape_late_button_select_sure);
							mLeaveEarlyTag.setTextColor(getContext().getResources().getColor(R.color.white));
						}
					}).execute();
				}
				
			}
		});
	}

	/**
	 * Every view gets a value or visibility on both branches, so a reused row never keeps the
	 * previous record's state.
	 */
	@Override
	public void bindData() {
		
		if (mHeadImg != null) {
			// With a URL, the image is cropped to a circle at 75dp square, with the default
			// picture shown while loading and on failure. Without a URL, the default picture is
			// loaded through Picasso as well, which replaces any image left from an earlier
			// record.
			if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
				Picasso.with(mAdapter.getContext())
						.load(mDetail.getString("headImgUrl"))
						.transform(new MaxInnerCircleTransformation())
						.resize(DeviceUtil.dip2px(75), DeviceUtil.dip2px(75))
						.centerCrop()
						.placeholder(R.drawable.morn_check_result_detail_headpic)
						.error(R.drawable.morn_check_result_detail_headpic)
						.into(mHeadImg);
			} else {
				Picasso.with(mAdapter.getContext())
						.load(R.drawable.morn_check_result_detail_headpic)
						.into(mHeadImg);
			}
		}
		
		DataItemArray contacts = mDetail.getDataItemArray("contacts");
		// The contact list is shown only when the record has at least one contact.
		if( contacts != null && contacts.size() >= 1) {
			mContactList.setVisibility(View.VISIBLE);
			DataResult data = new DataResult();
			data.append(contacts);
			mContactList.setupData(data);
		} else {
			mContactList.setVisibility(View.GONE);
		}
		
		// Turns an array-like string into space-separated words: ["cough","fever"] loses its
		// brackets, then its quotes, and its comma becomes a space, giving "cough fever".
		String tagString = mDetail.getString("healthTag").replace("[", "")
								.replace("]", "").replace("\"", "")
								.replace(",", " ");
		//标签
		if (!TextUtils.isEmpty(tagString)) {
			mTag.setVisibility(View.VISIBLE);
			mTag.setText(tagString);
		}else {
			mTag.setVisibility(View.GONE);
		}
		
		if (mName != null) {
			if (!TextUtils.isEmpty(mDetail.getString("studentName")))	 {
				mName.setVisibility(View.VISIBLE);
				mName.setText(mDetail.getString("studentName"));
			}else {
				mName.setVisibility(View.GONE);
			}
		}
		if (mAccessTime != null) {
			mAccessTime.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mDetail.getString("admissionTimeStr"))) {
				mAccessTime.setText("签入:" + mDetail.getString("admissionTimeStr"));
			}else {
				mAccessTime.setText("签入：--:--");
			}
		}
		if (mLeaveTime != null) {
			mLeaveTime.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mDetail.getString("leaveTimeStr"))) {
				mLeaveTime.setText("签出:" + mDetail.getString("leaveTimeStr"));
			}else {
				mLeaveTime.setText("签出：--:--");
			}
		}
		
		// These styles match the ones the toggle callbacks apply, so a rebind shows the same state
		// as a completed tap.
		if (mDetail.getBool("lateTag")) {
			mLateTag.setBackgroundResource(R.drawable.shape_late_button_select_sure);
			mLateTag.setTextColor(getContext().getResources().getColor(R.color.white));
		}else {
			mLateTag.setBackgroundResource(R.drawable.shape_late_button);
			mLateTag.setTextColor(getContext().getResources().getColor(R.color.black));
		}
		if (mDetail.getBool("leaveEarlyTag")) {
			mLeaveEarlyTag.setBackgroundResource(R.drawable.shape_late_button_select_sure);
			mLeaveEarlyTag.setTextColor(getContext().getResources().getColor(R.color.white));
		}else{
			mLeaveEarlyTag.setBackgroundResource(R.drawable.shape_late_button);
			mLeaveEarlyTag.setTextColor(getContext().getResources().getColor(R.color.black));
		}
		
		// The tag area is hidden for statuses 0, 4 and 5 and shown for every other status.
		if (mDetail.getInt("status") == 0||mDetail.getInt("status") == 4 || mDetail.getInt("status") == 5 ) {
			mTagLayout.setVisibility(View.GONE);
		}else{
			mTagLayout.setVisibility(View.VISIBLE);
		}
		
		//原因显示
		if (mDetail.getInt("status") == 4|| mDetail.getInt("status") == 5 || mDetail.getInt("status") == 2 || mDetail.getInt("status") == 3) {
			//请假、晨检已给药可点击
			mReasonLayout.setVisibility(View.VISIBLE);
		}else {
			// Only statuses 2 to 5, the ones the reason click handler acts on, keep the reason
			// area visible. Subclasses may show it again after this method returns.
			mReasonLayout.setVisibility(View.GONE);
		}
		// The title's visibility depends only on reasonTitle, not on status.
		if (!TextUtils.isEmpty(mDetail.getString("reasonTitle"))) {
			mReasonTitle.setVisibility(View.VISIBLE);
			mReasonTitle.setText(mDetail.getString("reasonTitle"));
		}else {
			mReasonTitle.setVisibility(View.GONE);
		}
	}
}
