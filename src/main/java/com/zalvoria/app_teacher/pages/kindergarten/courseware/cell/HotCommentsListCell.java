/*
 * Binds one comment record to a row with the author's name, the date, the comment text, a star
 * rating and an avatar. Each text field is trimmed and shown only when non-empty; otherwise it is
 * set to GONE, so a reused row does not keep values from a previous record. The rating goes to
 * KwbStarView, and the avatar falls back to a default image when there is no URL.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class HotCommentsListCell extends DataCell {

	private TextView mTeacherName;
	private ImageView mTeacherImg;
	private TextView mCommentTime;
	private TextView mCommentxt;
	private KwbStarView mCommentStar;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.hot_comments_list_cell;
	}

	@Override
	public void bindView() {

		mTeacherName = (TextView) findViewById(R.id.teacher_name);
		mTeacherImg = (ImageView) findViewById(R.id.teacher_img);
		mCommentTime = (TextView) findViewById(R.id.comment_time);
		mCommentxt = (TextView) findViewById(R.id.comment_txt);
		// The rating widget is the custom KwbStarView, so the layout must declare that class under
		// this id or the cast fails.
		mCommentStar = (KwbStarView) findViewById(R.id.comment_star);
	}

	@Override
	public void bindData() {
		if (!TextUtils.isEmpty(mDetail.getString("nickName"))) {
			mTeacherName.setText(mDetail.getString("nickName").trim());
			mTeacherName.setVisibility(View.VISIBLE);
		} else {
			mTeacherName.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mDetail.getString("createDate"))) {
			mCommentTime.setText(mDetail.getString("createDate").trim());
			mCommentTime.setVisibility(View.VISIBLE);
		} else {
			mCommentTime.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mDetail.getString("content"))) {
			mCommentxt.setText(mDetail.getString("content").trim());
			mCommentxt.setVisibility(View.VISIBLE);
		} else {
			mCommentxt.setVisibility(View.GONE);
		}
		// The rating is read as a whole number, so the stars fill completely up to that count and
		// never show a half star; for example 3 lights the first three stars.
		mCommentStar.showProgress(mDetail.getInt("star"));
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			// The downloaded picture passes through MaxInnerCircleTransformation before it is
			// shown, and a failed load shows the default avatar.
			Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl")).transform(new MaxInnerCircleTransformation()).placeholder(R.drawable.common_image_rectangle_placeholder).error(R.drawable.login_default_dvatar).into(mTeacherImg);
		} else {
			// With no URL the default avatar is loaded as well, replacing any image a reused row
			// still shows.
			Picasso.with(mAdapter.getContext()).load(R.drawable.login_default_dvatar).into(mTeacherImg);
		}

	}

}
