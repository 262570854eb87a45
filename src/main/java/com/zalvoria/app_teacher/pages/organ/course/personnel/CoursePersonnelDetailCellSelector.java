/*
 * Chooses and binds the row views of the personnel info list in CoursePersonnelDetailActivity.
 * Each row is a DataItem built there, and getCellClass reads its flags to pick a student head, a
 * parent or teacher head, or a plain title and value row. Each cell's bindView finds its views
 * before bindData fills them from mDetail. Head cells reach back to the hosting activity through
 * their context to open the student edit form or to share according to the page's type.
 */
package com.zalvoria.app_teacher.pages.organ.course.personnel;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.transform.MaxInnerRoundTransformation;
import com.zalvoria.libsv2.util.ShareUtil;
import com.squareup.picasso.Picasso;

public class CoursePersonnelDetailCellSelector extends DataCellSelector {
	@Override
	protected Class<?>[] getCellClasses() {
		return new Class<?>[] {
				StudentHeadCell.class,
				ParentOrTeacherHeadCell.class,
				CommonContentCell.class
		};
	}

	@Override
	public Class<?> getCellClass(DataAdapter adapter, int position) {
		DataItem item = adapter.getDataItem(position);
		// isStudentHead is tested first, so a row with both flags gets the student head; rows with
		// neither flag, such as the phone or remark rows, fall through to CommonContentCell.
		return item.getBool("isStudentHead") ? StudentHeadCell.class : item.getBool("isParentOrTeacherHead") ? ParentOrTeacherHeadCell.class : CommonContentCell.class;
	}
	
	/**
	 * Plain row showing the "title" and "value" strings set by the activity's build methods.
	 */
	private class CommonContentCell extends DataCell {
		private TextView mTitle;
		private TextView mValue;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.view_personnel_info_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView)findViewById(R.id.item_title);
			mValue = (TextView)findViewById(R.id.item_value);
		}

		@Override
		public void bindData() {
			mTitle.setText(mDetail.getString("title"));
			mValue.setText(mDetail.getString("value"));
		}
	}
	
	private class StudentHeadCell extends DataCell {
		private ImageView mHeadImg;
		private TextView mRealName;
		private ImageView mSexImg;
		private TextView mAge;
		private Button mEdit;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.view_student_info_head_item;
		}

		@Override
		public void bindView() {
			mHeadImg = (ImageView)findViewById(R.id.item_head_image);
			mRealName = (TextView)findViewById(R.id.item_realname);
			mSexImg = (ImageView)findViewById(R.id.item_sex);
			mAge = (TextView)findViewById(R.id.item_age);
			mEdit = (Button)findViewById(R.id.item_edit_button);
			
			// Opens the student edit form only when this cell sits in
			// CoursePersonnelDetailActivity, using that page's course and object ids rather than
			// row data.
			mEdit.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if ( getContext() instanceof CoursePersonnelDetailActivity) {
						CoursePersonnelDetailActivity activity = (CoursePersonnelDetailActivity)getContext();
						StudentFormActivity.showModifyForm(activity, activity.getCourseId(), activity.getCourseName(), activity.getObjectId() );
					}
				}
			});
		}

		@Override
		public void bindData() {
			// A non-empty URL is loaded as a 48dp square, center-cropped and rounded by
			// MaxInnerRoundTransformation, with placeholders while loading and on failure; an
			// empty URL shows the error placeholder directly.
			if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
				Picasso.with(mAdapter.getContext())
					.load(mDetail.getString("headImgUrl"))
					.resize(DeviceUtil.dip2px(48), DeviceUtil.dip2px(48))
					.centerCrop()
					.transform(new MaxInnerRoundTransformation())
					.placeholder(R.drawable.common_image_square_placeholder)
					.error(R.drawable.common_image_square_placeholder_error)
					.into(mHeadImg);			
			} else {
				Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_square_placeholder_error).into(mHeadImg);
			}
			// 1 shows the male icon and 2 the female icon; any other value hides the icon.
			if ( 1 == mDetail.getInt("sex")) {
				mSexImg.setVisibility(View.VISIBLE);
				mSexImg.setImageResource(R.drawable.libsv2_icon_male_selected);
			} else if ( 2 == mDetail.getInt("sex") ){
				mSexImg.setVisibility(View.VISIBLE);
				mSexImg.setImageResource(R.drawable.libsv2_icon_female_selected);
			} else {
				mSexImg.setVisibility(View.GONE);
			}
			mRealName.setText(mDetail.getString("realName"));
			mAge.setText(mDetail.getString("ageStr"));
		}
	}
	
	private class ParentOrTeacherHeadCell extends DataCell {
		private ImageView mHeadImg;
		private TextView mRealName;
		private TextView mNotice;
		private TextView mButton;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.view_parent_or_teacher_info_head_item;
		}

		@Override
		public void bindView() {
			mHeadImg = (ImageView)findViewById(R.id.item_head_image);
			mRealName = (TextView)findViewById(R.id.item_realname);
			mNotice = (TextView)findViewById(R.id.item_notice);
			mButton = (TextView)findViewById(R.id.item_button);
			
			// The share mode follows the host page's view type: parent pages share in parent mode,
			// all others in teacher mode; nothing happens when the context is not
			// CoursePersonnelDetailActivity.
			mButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if ( ( mAdapter.getContext() instanceof CoursePersonnelDetailActivity) ) {
						CoursePersonnelDetailActivity activity = (CoursePersonnelDetailActivity)mAdapter.getContext();
						int viewType = activity.getCurrentViewDetailType();
						if (viewType == CoursePersonnelDetailActivity.DETAIL_PAGE_TYPE_PARENTS) {
							new ShareUtil((Activity) mAdapter.getContext(), ShareUtil.MODE_PARENT, mDetail).execute();
						} else {
							new ShareUtil((Activity) mAdapter.getContext(), ShareUtil.MODE_TEACHER, mDetail).execute();
						}
					}
				}
			});
		}

		@Override
		public void bindData() {
			if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
				Picasso.with(mAdapter.getContext())
					.load(mDetail.getString("headImgUrl"))
					.resize(DeviceUtil.dip2px(48), DeviceUtil.dip2px(48))
					.centerCrop()
					.transform(new MaxInnerRoundTransformation())
					.placeholder(R.drawable.common_image_square_placeholder)
					.error(R.drawable.common_image_square_placeholder_error)
					.into(mHeadImg);
			} else {
				Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_square_placeholder_error).into(mHeadImg);
			}
			mRealName.setText(mDetail.getString("realName"));
			// A true "type" marks the person as joined: the share button is hidden and the notice
			// turns blue; otherwise the button is shown and the notice uses the list value colour.
			// Each branch sets both the button visibility and the notice, so binding overwrites
			// any earlier state.
			if ( mDetail.getBool("type") ) {
				mButton.setVisibility(View.GONE);
				mNotice.setText("已加入");
				mNotice.setTextColor(AppMain.getApp().getResources().getColor(R.color.blue));
			} else {
				mButton.setVisibility(View.VISIBLE);
				mNotice.setText("未加入");
				mNotice.setTextColor(AppMain.getApp().getResources().getColor(R.color.common_list_item_value_color));
			}
		}
	}
}
