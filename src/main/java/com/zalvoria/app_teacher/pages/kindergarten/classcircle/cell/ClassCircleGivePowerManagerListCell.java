/*
 * Binds one row of a permission list: a person's round avatar and nickname, plus four toggles for
 * news, activity, notice and task. bindData reads each toggle's flag from the row's DataItem into
 * a boolean field and picks a selected or normal icon. onClick flips the tapped toggle, swaps its
 * icon, writes "1" or "0" back into the same DataItem and passes the nickname, the toggle's label
 * and the new value to the static setTopTitle of ClassCircleGivePowerManagerListActivity. bindView
 * has to run before either, because it finds the views and attaches this cell as the click
 * listener of the four toggle areas.
 */
package com.zalvoria.app_teacher.pages.kindergarten.classcircle.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.classcircle.ClassCircleGivePowerManagerListActivity;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

/**
 * The cell is its own click listener, so the four toggle areas share one onClick that tells them
 * apart by view id.
 */
public class ClassCircleGivePowerManagerListCell extends DataCell implements View.OnClickListener{
	
	private ImageView mImgaeViewParents; //头像
	private TextView mTextViewName; // 父母名称
	private LinearLayout mLinearLayoutNews;  //新闻
	private LinearLayout mLinearLayoutActivity; //活动
	private LinearLayout mLinearLayoutInform; //通知
	private LinearLayout mLinearLayoutTask; //任务
	private ImageView mImageNews;  //新闻图标
	private ImageView mImageActivity; //活动图标
	private ImageView mImageInform;  //通知图标
	private ImageView mImageTask; //任务图标
	/**
	 * These flags mirror the icon each toggle currently shows, so onClick can tell which way to
	 * flip without reading mDetail again. bindData sets all four on every bind.
	 */
	private boolean isNewsPower = false;
	private boolean isActivityPower = false;
	private boolean isInformPower = false;
	private boolean isTaskPower = false;
	@Override
	public int getCellViewLayoutID() {
		// The layout has to contain every view id that bindView looks up.
		return R.layout.class_circle_give_power_manager_cell;
	}

	@Override
	public void bindView() {
		mImgaeViewParents = (ImageView)findViewById(R.id.imageview_parents);
		mTextViewName = (TextView)findViewById(R.id.textview_parents_name);
		
		
		mLinearLayoutNews = (LinearLayout)findViewById(R.id.linearlayout_news);
		// Listeners are attached once per view here, not in bindData. onClick works on whatever
		// row mDetail holds at the moment of the tap.
		mLinearLayoutNews.setOnClickListener(this);
		mLinearLayoutActivity = (LinearLayout)findViewById(R.id.linearlayout_activity);
		mLinearLayoutActivity.setOnClickListener(this);
		mLinearLayoutInform = (LinearLayout)findViewById(R.id.linearlayout_inform);
		mLinearLayoutInform.setOnClickListener(this);
		mLinearLayoutTask = (LinearLayout)findViewById(R.id.linearlayout_task);
		mLinearLayoutTask.setOnClickListener(this);
		
		mImageNews = (ImageView)findViewById(R.id.imageView_news);
		mImageActivity = (ImageView)findViewById(R.id.imageView_activity);
		mImageInform = (ImageView)findViewById(R.id.imageView_inform);
		mImageTask = (ImageView)findViewById(R.id.imageView_task);
	}

	@Override
	public void bindData() {
		// An empty nickname clears the text, so a recycled cell does not keep the previous row's
		// name.
		if (!TextUtils.isEmpty(mDetail.getString("nickName"))) {
			mTextViewName.setText(mDetail.getString("nickName"));
		} else {
			mTextViewName.setText("");
		}
		
		// The avatar is requested at 55 dp square and cut to a circle. The placeholder shows while
		// it loads and the default picture shows if loading fails.
		if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
			Picasso.with(mAdapter.getContext())
					.load(mDetail.getString("imgUrl"))
					.resize(DeviceUtil.dip2px(55), DeviceUtil.dip2px(55))
					.transform(new MaxInnerCircleTransformation())
					.centerCrop()
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.mine_mom_circle_headpic_default)
					.into(mImgaeViewParents);
		} else {
			// Loading the default drawable explicitly replaces any picture left in this view by a
			// row it showed before.
			Picasso.with(mAdapter.getContext())
					.load(R.drawable.mine_mom_circle_headpic_default)
					.into(mImgaeViewParents);
		}
		
		// Only the value 1 counts as granted. Any other value, empty or missing, clears the flag and
		// shows the normal icon, so a recycled cell keeps none of the previous row's state.
		if(!TextUtils.isEmpty(mDetail.getString("newsFlag"))) {
			if(mDetail.getInt("newsFlag") == 1) {
				mImageNews.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_news_empowermanage_icon_selected));
			
				isNewsPower = true;
			} else {
				mImageNews.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_news_empowermanage_icon_normal));
				isNewsPower = false;;
			}
			
		} else {
			mImageNews.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_news_empowermanage_icon_normal));
			isNewsPower = false;
		}
		
		if(!TextUtils.isEmpty(mDetail.getString("activityFlag"))) {
			if(mDetail.getInt("activityFlag") == 1) {
				mImageActivity.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_activity_empowermanage_icon_selected));
				isActivityPower = true;
			} else {
				mImageActivity.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_activity_empowermanage_icon_normal));
				isActivityPower = false;;
			}
			
		} else {
			mImageActivity.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_activity_empowermanage_icon_normal));
			isActivityPower = false;
		}
		

		// The notice toggle is stored under the key noticeFlag, although its views and field are
		// named inform. onClick writes the same key.
		if(!TextUtils.isEmpty(mDetail.getString("noticeFlag"))) {
			if(mDetail.getInt("noticeFlag") == 1) {
				mImageInform.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_notice_empowermanage_icon_selected));
				isInformPower = true;
			} else {
				mImageInform.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_notice_empowermanage_icon_normal));
				isInformPower = false;;
			}
		} else {
			mImageInform.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_notice_empowermanage_icon_normal));
			isInformPower = false;
		}
		
		
		if(!TextUtils.isEmpty(mDetail.getString("taskFlag"))) {
			if(mDetail.getInt("taskFlag") == 1) {
				mImageTask.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_assignment_empowermanage_icon_selected));
				isTaskPower = true;
			} else {
				mImageTask.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_assignmnet_empowermanage_icon_normal));
				isTaskPower = false;;
			}
		} else {
			mImageTask.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_assignmnet_empowermanage_icon_normal));
			isTaskPower = false;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Every case follows the same steps: flip the flag, swap the icon, tell the activity 1 for
		// granted or 0 for revoked, then store that value as a string in mDetail. For example, a
		// tap on news while newsFlag is "1" sets isNewsPower to false, shows the normal icon,
		// calls setTopTitle(name, "新闻", 0) and stores "0".
		switch(v.getId()) {
		case R.id.linearlayout_news:
			if(!isNewsPower) {
				isNewsPower = true;
				mImageNews.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_news_empowermanage_icon_selected));
				// The activity is only told when the row has a nickname. The flag, the icon and
				// the stored value change either way.
				if(!TextUtils.isEmpty(mDetail.getString("nickName"))) {
					ClassCircleGivePowerManagerListActivity.setTopTitle(mDetail.getString("nickName"),"新闻", 1);
				}
				// Storing the value in the row's DataItem means a later bindData of this row, in
				// this cell or a recycled one, reads it back and shows the same state.
				mDetail.setString("newsFlag", "1");
			} else {
				isNewsPower = false;
				mImageNews.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_news_empowermanage_icon_normal));
				if(!TextUtils.isEmpty(mDetail.getString("nickName"))) {
					ClassCircleGivePowerManagerListActivity.setTopTitle(mDetail.getString("nickName"),"新闻", 0);
				}
				mDetail.setString("newsFlag", "0");
			}
			break;
			
		case R.id.linearlayout_activity:
			if(!isActivityPower) {
				isActivityPower = true;
				mImageActivity.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_activity_empowermanage_icon_selected));
				if(!TextUtils.isEmpty(mDetail.getString("nickName"))) {
					ClassCircleGivePowerManagerListActivity.setTopTitle(mDetail.getString("nickName"), "活动", 1);
				}
				mDetail.setString("activityFlag", "1");
			} else {
				isActivityPower = false;
				mImageActivity.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_activity_empowermanage_icon_normal));
				if(!TextUtils.isEmpty(mDetail.getString("nickName"))) {
					ClassCircleGivePowerManagerListActivity.setTopTitle(mDetail.getString("nickName"), "活动", 0);
				}
				mDetail.setString("activityFlag", "0");
			} 
			break;
		case R.id.linearlayout_inform:
			if(!isInformPower) {
				isInformPower = true;
				mImageInform.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_notice_empowermanage_icon_selected));
				if(!TextUtils.isEmpty(mDetail.getString("nickName"))) {
					ClassCircleGivePowerManagerListActivity.setTopTitle(mDetail.getString("nickName"), "通知", 1);
				}
				mDetail.setString("noticeFlag", "1");
			} else {
				isInformPower = false;
				mImageInform.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_notice_empowermanage_icon_normal));
				if(!TextUtils.isEmpty(mDetail.getString("nickName"))) {
					ClassCircleGivePowerManagerListActivity.setTopTitle(mDetail.getString("nickName"), "通知", 0);
				}
				mDetail.setString("noticeFlag", "0");
			}
			break;
		case R.id.linearlayout_task:
			if(!isTaskPower) {
				isTaskPower = true;
				mImageTask.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_assignment_empowermanage_icon_selected));
				if(!TextUtils.isEmpty(mDetail.getString("nickName"))) {
					ClassCircleGivePowerManagerListActivity.setTopTitle(mDetail.getString("nickName"), "任务", 1);
				}
				mDetail.setString("taskFlag", "1");
			} else {
				isTaskPower = false;
				mImageTask.setImageDrawable(getContext().getResources().getDrawable(R.drawable.classring_assignmnet_empowermanage_icon_normal));
				if(!TextUtils.isEmpty(mDetail.getString("nickName"))) {
					ClassCircleGivePowerManagerListActivity.setTopTitle(mDetail.getString("nickName"), "任务", 0);
				}
				mDetail.setString("taskFlag", "0");
			}
			break;
			
		
		}
		
	}
}
