package com.zalvoria.app_teacher.pages.kindergarten.classcircle.cell;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.api.ApiLeave;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

/**
 * List cell for one leave request; binds the request fields to text views and lets the teacher
 * mark it as replied with the button.
 */
public class ClassCircleAskForLeaveListCell extends DataCell {

	private TextView mName; //姓名
	private TextView mTime;//请假时间
	private TextView mLeaveTime; //当前时间
	private TextView mDetailReason;//请假详细理由
	private Button mButtonKnow; // 知道了
	private TextView mReason;  //请假症状
	private ImageView mImageViewpic;//头像
	
	@Override
	public int getCellViewLayoutID() {
		
		return R.layout.class_circle_ask_for_leave_listview_cell;
	}

	@Override
	public void bindView() {

		mName = (TextView)findViewById(R.id.ask_for_leave_name); 
		mTime = (TextView)findViewById(R.id.ask_for_leave_time); 
		mDetailReason= (TextView)findViewById(R.id.ask_for_leave_reason);
		mButtonKnow = (Button)findViewById(R.id.ask_for_leave_know); 
		mReason = (TextView)findViewById(R.id.textview_zhengzhuang);
		mImageViewpic = (ImageView)findViewById(R.id.imageview_parents);
		mLeaveTime= (TextView)findViewById(R.id.ask_for_leave_current_time);
	}
	
	/**
	 * Fills a view from the detail field named by key; on an empty value each known view id gets
	 * its own fallback text, and an unknown id is left unchanged.
	 */
	private void setText(TextView view, String key) {
		String txt = mDetail.getString(key);
		if(!TextUtils.isEmpty(txt)) {
			// Only the typeStr field gets a trailing colon, so it reads as a label before the
			// detail reason.
			if(key.equals("typeStr")) {
				view.setText(txt + ":");
				view.setVisibility(View.VISIBLE);
			} else {
				view.setText(txt);
				view.setVisibility(View.VISIBLE);
			}
		} else {
			switch(view.getId()) {
			case R.id.ask_for_leave_name:
				view.setText("无名氏!");
				break;
			case R.id.textview_zhengzhuang:
				view.setText("请假理由不明!");
				break;
			case R.id.ask_for_leave_current_time:
				// An empty creation time hides the view but keeps its space, unlike the other
				// fields, which show fallback text.
				view.setVisibility(View.INVISIBLE);
				break;
			case R.id.ask_for_leave_reason:
				view.setText("无详细理由!");
				break;
			case R.id.ask_for_leave_time:
				view.setText("请假时间不定!");
				break;
			
			}
		}
	}

	@Override
	public void bindData() {
		setText(mName, "childName");
		setText(mDetailReason, "reasonStr");
		setText(mReason, "typeStr");
		setText(mLeaveTime, "createDateStr");
		
			// The range is shown only when both ends are present; otherwise the time is unknown.
			if (!TextUtils.isEmpty(mDetail.getString("startDateStr")) && !TextUtils.isEmpty(mDetail.getString("endDateStr"))) {
				mTime.setText(mDetail.getString("startDateStr") + "--" + mDetail.getString("endDateStr"));
		} else {
			mTime.setText("请假时间不定!");
		}

		// 回复状态的处理
		if(!TextUtils.isEmpty(mDetail.getString("status"))){

			// 2：已经回复
			if(mDetail.getString("status").equals("2")) {
				// Status "2" means already replied, so the button is disabled to stop a second
				// reply; any other status, empty too, re-enables it.
				mButtonKnow.setBackgroundResource(R.drawable.class_circlr_ask_for_leave_manager_know_return);
				mButtonKnow.setText("已回复");
				mButtonKnow.setTextColor(getContext().getResources().getColor(R.color.white));
				mButtonKnow.setGravity(Gravity.CENTER);
				mButtonKnow.setTextSize(12);
				mButtonKnow.setEnabled(false);
			} else{
				mButtonKnow.setBackgroundResource(R.drawable.class_circlr_ask_for_leave_manager_know);
				mButtonKnow.setText("知道了");
				mButtonKnow.setTextColor(getContext().getResources().getColor(R.color.green));
				mButtonKnow.setGravity(Gravity.CENTER);
				mButtonKnow.setTextSize(12);
				mButtonKnow.setEnabled(true);
			}
		} else {
			mButtonKnow.setBackgroundResource(R.drawable.class_circlr_ask_for_leave_manager_know);
			mButtonKnow.setText("知道了");
			mButtonKnow.setTextColor(getContext().getResources().getColor(R.color.green));
			mButtonKnow.setGravity(Gravity.CENTER);
			mButtonKnow.setTextSize(12);
			mButtonKnow.setEnabled(true);
		}
		// The listener is reset on every bind, so a recycled cell always replies for the request
		// currently in mDetail.
		mButtonKnow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ReplyDataTask().execute();
				
			}
		});
		
		// An empty URL shows the default picture, not the one a recycled cell had before.
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
				Picasso.with(mAdapter.getContext())
						.load(mDetail.getString("headImgUrl"))
						.resize(DeviceUtil.dip2px(50), DeviceUtil.dip2px(50))
						.transform(new MaxInnerCircleTransformation())
						.centerCrop()
						.placeholder(R.drawable.common_image_circle_placeholder)
						.error(R.drawable.mine_mom_circle_headpic_default)
						.into(mImageViewpic);
			} else {
				Picasso.with(mAdapter.getContext())
						.load(R.drawable.mine_mom_circle_headpic_default)
						.into(mImageViewpic);
			}
		} else {
			Picasso.with(mAdapter.getContext())
					.load(R.drawable.mine_mom_circle_headpic_default)
					.into(mImageViewpic);
		}
	}
	/**
	 * Sends the reply for the request shown when the button was tapped with approval value 2, the
	 * same value bindData treats as replied.
	 */
	public class ReplyDataTask extends SilentTask {

		// The tapped row: the cell may be bound to another row before the task runs or finishes.
		private final DataItem mRow = mDetail;

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiLeave.approvalLeave(
					mRow.getString("id"), 2);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// On success the row is marked status "2" so a later bind keeps it replied, and the
			// button gets the same replied styling as in bindData, without rebinding the cell, while
			// the cell still shows that row.
			if (!result.hasError) {
				mRow.setString("status", "2");
				if (mRow != mDetail)
					return;
				mButtonKnow.setBackgroundResource(R.drawable.class_circlr_ask_for_leave_manager_know_return);
				mButtonKnow.setText("已回复");
				mButtonKnow.setTextColor(getContext().getResources().getColor(R.color.white));
				mButtonKnow.setGravity(Gravity.CENTER);
				mButtonKnow.setTextSize(12);
				mButtonKnow.setEnabled(false);
		} else {
			Tips.showAlert("回复失败！");
		}
		}
	}
}
