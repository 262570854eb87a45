/*
 * Shows one contact's card: a loading text while ApiUser.getFriendInfo runs for the "userId"
 * extra, then either the server's error text or the name, phone and head picture, with the card
 * layout made visible only after it is filled.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.widget.LoadingTextView;

/** A contact's card: picture, name and phone, from the server. */
public class MineFriendInfoActivity extends KwbBaseActivity {

	private String mFriendId;
	private LoadingTextView mLoadingView;

	public static void showMineFriendInfoActivity(Activity activity, String userId) {
		Intent intent = new Intent(activity, MineFriendInfoActivity.class);
		intent.putExtra("userId", userId);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle extras) {
		// Null when the caller put no "userId"; it is passed as is to the server call.
		mFriendId = extras.getString("userId");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_mine_friend_info_activity);
		mTopTitleView.setTitle(getString(R.string.libsv2_friend_info_title));
		mLoadingView = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoadingView.showLoadingText();
		new SilentTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				return ApiUser.getFriendInfo(mFriendId);
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				if (result.hasError) {
					// On error the card stays hidden and the loading view shows the server's
					// message in its place.
					mLoadingView.showErrorText(result.message);
					return;
				}
				mLoadingView.hide();
				DataItem friend = result.detailinfo;
				// Prefers the real name; an empty or missing real name falls back to the nickname.
				String name = friend.getString("realName");
				((TextView) findViewById(R.id.friend_info_name)).setText(
						TextUtils.isEmpty(name) ? friend.getString("nickName") : name);
				((TextView) findViewById(R.id.friend_info_phone)).setText(friend.getString("phone"));
				ImageView headPic = (ImageView) findViewById(R.id.friend_info_headpic);
				// Picasso loads only a non-empty URL, passed through MaxInnerCircleTransformation,
				// with the default picture both while loading and on failure; with no URL the
				// layout's own image stays.
				if (!TextUtils.isEmpty(friend.getString("headImgUrl"))) {
					Picasso.with(MineFriendInfoActivity.this).load(friend.getString("headImgUrl"))
							.transform(new MaxInnerCircleTransformation())
							.placeholder(R.drawable.mine_mom_circle_headpic_default)
							.error(R.drawable.mine_mom_circle_headpic_default).into(headPic);
				}
				findViewById(R.id.friend_info_layout).setVisibility(View.VISIBLE);
			}
		}.execute();
	}
}
