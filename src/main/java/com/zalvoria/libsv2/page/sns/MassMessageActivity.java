/*
 * Lets the user check and send one message to a group. showMassMessageActivity packs the group id,
 * title, text and a comma-joined URL list into extras, and onInitParams reads them back.
 * setupViews fills the editor and shows one thumbnail per URL, and send posts the edited text with
 * those URLs in a background task. A successful send returns the group id and closes the screen.
 */
package com.zalvoria.libsv2.page.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiChat;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * Sends one message to a course's group: the text (which may come composed) and the pictures
 * already uploaded (their URLs joined by commas). On success it answers MASS_MESSAGE_SUCCESS_RESULT
 * with the group's "groupId" and closes.
 */
public class MassMessageActivity extends KwbBaseActivity {

	/**
	 * Returned as the result code itself rather than RESULT_OK, so a caller must compare
	 * resultCode against this value.
	 */
	public static final int MASS_MESSAGE_SUCCESS_RESULT = 0x7301;

	private String mGroupId;
	private String mTitle;
	private String mContent;
	private String mImgUrl;
	private EditText mContentView;

	public static void showMassMessageActivity(Activity activity, String groupId, String title, String content,
			String imgUrl) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("groupId", groupId);
		bundle.putString("title", title);
		bundle.putString("content", content);
		bundle.putString("imgUrl", imgUrl);
		intent.putExtras(bundle);
		intent.setClass(activity, MassMessageActivity.class);
		// The request code is 0, so a caller tells this screen's reply apart only by the result
		// code MASS_MESSAGE_SUCCESS_RESULT.
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mGroupId = bundle.getString("groupId");
		mTitle = bundle.getString("title");
		mContent = bundle.getString("content");
		// Bundle.getString with a default gives "" when the key is missing or mapped to null, so
		// mImgUrl is never null and the isEmpty checks in send need no null test.
		mImgUrl = bundle.getString("imgUrl", "");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.sns_mass_message_activity);
		mTopTitleView.setTitle(getString(R.string.sns_mass_message_title));
		((TextView) findViewById(R.id.mass_message_target)).setText(getString(R.string.sns_mass_message_target, mTitle));
		mContentView = (EditText) findViewById(R.id.mass_message_content);
		mContentView.setText(mContent);
		LinearLayout images = (LinearLayout) findViewById(R.id.mass_message_images);
		int size = DeviceUtil.dip2px(70);
		// TextUtils.split yields an empty array for "", so no URLs means no thumbnails; "a,b"
		// gives two 70dp squares.
		for (String url : TextUtils.split(mImgUrl, ",")) {
			ImageView image = new ImageView(this);
			image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Picasso.with(this).load(url).resize(size, size).centerCrop()
					.placeholder(R.drawable.baby_grow_log_pic_default).into(image);
			images.addView(image);
		}
		findViewById(R.id.mass_message_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		final String content = mContentView.getText().toString().trim();
		// Stops only when both the trimmed text and the URL list are empty, so pictures alone may
		// be sent with no text.
		if (content.isEmpty() && mImgUrl.isEmpty()) {
			Tips.showTips("请输入消息内容");
			return;
		}
		new ProgressTipsTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				// Any URL makes it a picture message that carries both the text and the URLs:
				// "a,b" sends TYPE_PICTURE, "" sends TYPE_TEXT.
				return ApiChat.sendMessage(mGroupId, true, mImgUrl.isEmpty() ? ApiChat.TYPE_TEXT : ApiChat.TYPE_PICTURE,
						content, mImgUrl, null, null);
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				Tips.showTips(result.hasError ? result.message : "发送成功");
				if (!result.hasError) {
					Intent data = new Intent();
					data.putExtra("groupId", mGroupId);
					// Reached only on success; after a failure the screen stays open with the text
					// kept, so the user can tap send again.
					setResult(MASS_MESSAGE_SUCCESS_RESULT, data);
					finish();
				}
			}
		}.execute();
	}
}
