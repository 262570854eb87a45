/*
 * Fills one chat row from mDetail: a sender and time line, a text line and a row of pictures. The
 * text line is replaced by a fixed caption for voice and video messages, and only picture messages
 * get thumbnails, built from the comma-separated "url" field.
 */
package com.zalvoria.libsv2.page.sns.cell;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiChat;

/** One chat message: who sent it and when, its text, its pictures, or a voice note or short video to tap. */
public class ChatMessageCell extends DataCell {
	private TextView mSender;
	private TextView mContent;
	private LinearLayout mImages;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.sns_chat_message_item;
	}

	@Override
	public void bindView() {
		mSender = (TextView) findViewById(R.id.item_sender);
		mContent = (TextView) findViewById(R.id.item_content);
		mImages = (LinearLayout) findViewById(R.id.item_images);
	}

	@Override
	public void bindData() {
		mSender.setText(mDetail.getString("senderName") + "  " + mDetail.getString("createDate"));
		int type = mDetail.getInt("type");
		String content = mDetail.getString("content");
		if (type == ApiChat.TYPE_VOICE) {
			// Voice messages show a caption built from the "second" field instead of their
			// content.
			content = getContext().getString(R.string.sns_chat_voice_message, mDetail.getString("second"));
		} else if (type == ApiChat.TYPE_VIDEO) {
			content = getContext().getString(R.string.sns_chat_video_message);
		}
		mContent.setText(content);
		// Hidden when there is no text, for example a picture message sent without any.
		mContent.setVisibility(content == null || content.isEmpty() ? View.GONE : View.VISIBLE);
		// Cleared first so that binding this cell again does not stack the pictures of an earlier
		// message.
		mImages.removeAllViews();
		if (type == ApiChat.TYPE_PICTURE) {
			int size = DeviceUtil.dip2px(80);
			// One 80dp thumbnail per comma-separated URL: "a,b" gives two.
			for (String url : mDetail.getString("url").split(",")) {
				ImageView image = new ImageView(getContext());
				image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Picasso.with(getContext()).load(url).resize(size, size).centerCrop()
						.placeholder(R.drawable.baby_grow_log_pic_default).into(image);
				mImages.addView(image);
			}
		}
		// Shown only when the loop added a picture, so rows without pictures take no space.
		mImages.setVisibility(mImages.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}
}
