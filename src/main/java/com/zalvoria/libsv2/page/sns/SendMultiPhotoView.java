/*
 * Builds a message from typed text and up to MAX_PHOTOS local photos, then either posts it
 * straight to mGroupId or hands it to the listener's quickSendMessageChooseObject. The send and
 * quick buttons both go through send, which uploads a snapshot of the picked paths first and only
 * then calls deliver with the comma-joined URLs. Photos come back through onActivityResult, which
 * the host must forward, and enter mPaths through addPhotos, the one place that enforces the
 * limit. A successful send to a group and a non-cancelled chooser result both end in sent, which
 * sets RESULT_OK on the host and calls finishDone.
 */
package com.zalvoria.libsv2.page.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiChat;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.util.UploadMultiPhotoTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Composes a message of text and up to nine photos picked with the camera or gallery. 发送 uploads
 * the photos and sends the message to the group; 快速发送 (and 发送 when there is no group) hands
 * the text and the uploaded pictures' URLs, joined by commas, to the host's chooser of a course.
 * A message sent either way makes the host answer OK and close.
 */
public class SendMultiPhotoView extends LinearLayout {

	/**
	 * onActivityResult treats any result with this request code, other than RESULT_CANCELED, as a
	 * message that was sent.
	 */
	public static final int SEND_MULTI_PHOTOS_OBJECT_REQUEST = 0x7201;

	public interface OnClickDoneListener {
		void finishDone();

		void quickSendMessageChooseObject(String content, String imgUrl);
	}

	/**
	 * Enforced twice: by the add button, which asks the picker only for the free places, and by
	 * addPhotos, which drops extras.
	 */
	private static final int MAX_PHOTOS = 9;
	/** The kind of picture told to the server when uploading. */
	private static final int PHOTO_TYPE_MESSAGE = 6;

	private final TopTitleView mTitleView;
	private final EditText mContent;
	private final LinearLayout mImages;
	private final View mAddButton;
	private final View mQuickButton;
	private final PhotoPicker mPhotoPicker;
	private final ArrayList<String> mPaths = new ArrayList<String>();
	private String mGroupId;
	private OnClickDoneListener mOnClickDoneListener;

	public SendMultiPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.sns_send_multi_photo_view, this, true);
		mTitleView = (TopTitleView) findViewById(R.id.send_photo_title);
		mContent = (EditText) findViewById(R.id.send_photo_content);
		mImages = (LinearLayout) findViewById(R.id.send_photo_images);
		mAddButton = findViewById(R.id.send_photo_add);
		mQuickButton = findViewById(R.id.send_photo_quick);
		// The cast means this view only works when its context is an Activity; sent casts it the
		// same way.
		mPhotoPicker = new PhotoPicker((Activity) context);
		mTitleView.getGoBackButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishDone();
			}
		});
		mTitleView.setRightButtonText(context.getString(R.string.sns_send));
		mTitleView.getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no group set, the send button behaves like quick send and goes to the
				// chooser instead of posting.
				send(mGroupId == null);
			}
		});
		mQuickButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send(true);
			}
		});
		mAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPaths.size() >= MAX_PHOTOS) {
					Tips.showTips("最多添加" + MAX_PHOTOS + "张图片");
				} else {
					// Asks only for the remaining places: with 3 photos already added, the picker
					// may return at most 6 more.
					mPhotoPicker.showPickerChoiceMultiPic(MAX_PHOTOS - mPaths.size());
				}
			}
		});
	}

	/** No group: text only, or a message that starts with the given picture. */
	public void showSendMultiPhotoView(Bundle state, boolean onlyText, String picPath) {
		mTitleView.setTitle(getContext().getString(onlyText ? R.string.sns_send_text_title : R.string.sns_send_photo_title));
		mQuickButton.setVisibility(GONE);
		// The add button is hidden only here, for text-only messages; the group variant leaves it
		// and the quick button as laid out.
		mAddButton.setVisibility(onlyText ? GONE : VISIBLE);
		if (!TextUtils.isEmpty(picPath)) {
			// The optional starting picture goes through addPhotos, so it counts against the limit
			// like any other.
			addPhotos(Collections.singletonList(picPath));
		}
	}

	/** A message to the group. */
	public void showSendMultiPhotoView(Bundle state, String groupId, String groupName) {
		// Setting mGroupId is what makes the send button post to the group instead of opening the
		// chooser.
		mGroupId = groupId;
		mTitleView.setTitle(groupName);
	}

	public void setOnClickDoneListener(OnClickDoneListener listener) {
		mOnClickDoneListener = listener;
	}

	private void finishDone() {
		if (mOnClickDoneListener != null) {
			mOnClickDoneListener.finishDone();
		}
	}

	private void addPhotos(List<String> paths) {
		int size = DeviceUtil.dip2px(70);
		for (String path : paths) {
			// Stops once the limit is reached, even if the picker returned more paths than were
			// asked for.
			if (mPaths.size() >= MAX_PHOTOS) {
				break;
			}
			mPaths.add(path);
			ImageView image = new ImageView(getContext());
			image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Picasso.with(getContext()).load(new File(path)).resize(size, size).centerCrop()
					.placeholder(R.drawable.baby_grow_log_pic_default).into(image);
			mImages.addView(image);
		}
	}

	/** Uploads the photos, then sends the message or hands it to the chooser. */
	private void send(final boolean toChooser) {
		final String content = mContent.getText().toString().trim();
		if (content.isEmpty() && mPaths.isEmpty()) {
			Tips.showTips("请输入文字或添加图片");
			return;
		}
		if (mPaths.isEmpty()) {
			deliver(toChooser, content, "");
			return;
		}
		// A snapshot, so photos added while the upload runs neither join this message nor change
		// the count the callback waits for.
		final ArrayList<String> paths = new ArrayList<String>(mPaths);
		final ArrayList<String> urls = new ArrayList<String>();
		Tips.showWaitingTips("正在上传图片");
		new UploadMultiPhotoTask(new TaskCallBack() {
			// After the first failed result this flag makes later results do nothing, so a partly
			// uploaded set is never delivered.
			private boolean mFailed;

			@Override
			public void onTaskFinished(DataResult result) {
				if (mFailed) {
					return;
				}
				if (result.hasError) {
					mFailed = true;
					Tips.hiddenWaitingTips();
					Tips.showTips(result.message);
					return;
				}
				urls.add(result.detailinfo.getString("imgUrl"));
				// Each success adds one URL; with 3 photos, the third success triggers delivery,
				// with the URLs joined in the order the results arrived.
				if (urls.size() == paths.size()) {
					Tips.hiddenWaitingTips();
					deliver(toChooser, content, TextUtils.join(",", urls));
				}
			}
		}, null).execute(paths, PHOTO_TYPE_MESSAGE);
	}

	private void deliver(boolean toChooser, final String content, final String imgUrl) {
		// The chooser path sends nothing itself; without a listener the message is silently
		// dropped.
		if (toChooser) {
			if (mOnClickDoneListener != null) {
				mOnClickDoneListener.quickSendMessageChooseObject(content, imgUrl);
			}
			return;
		}
		new ProgressTipsTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				// Same rule as in MassMessageActivity: an empty imgUrl means a text message, and
				// any URL means a picture message.
				return ApiChat.sendMessage(mGroupId, true, imgUrl.isEmpty() ? ApiChat.TYPE_TEXT : ApiChat.TYPE_PICTURE,
						content, imgUrl, null, null);
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				Tips.showTips(result.hasError ? result.message : "发送成功");
				if (!result.hasError) {
					sent();
				}
			}
		}.execute();
	}

	private void sent() {
		((Activity) getContext()).setResult(Activity.RESULT_OK);
		finishDone();
	}

	/** Picked photos join the message; a message sent through the chooser closes the screen. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
			String photo = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
			List<String> album = mPhotoPicker.onLocalAlbumResult(requestCode, resultCode, data);
			// A camera result gives one path and an album result gives a list; neither gives an
			// empty list, so nothing is added.
			addPhotos(photo != null ? Collections.singletonList(photo)
					: album != null ? album : new ArrayList<String>());
		} else if (requestCode == SEND_MULTI_PHOTOS_OBJECT_REQUEST && resultCode != Activity.RESULT_CANCELED) {
			sent();
		}
	}
}
