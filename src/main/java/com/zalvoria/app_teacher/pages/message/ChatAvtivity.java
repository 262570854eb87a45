/*
 * Chat screen for one contact or group that hosts a ChatView and adds short-video and voice
 * sending through Alibaba media upload. Launch extras name the chat target, and the activity's
 * lifecycle calls are forwarded to the ChatView. Two upload listeners are built in setupViews
 * before the ChatView's record callbacks can use them. A recorded video returns through
 * onActivityResult, is uploaded, and its URL is sent as a short video; a recorded voice file is
 * uploaded at once and its URL is sent with the stored duration.
 */
package com.zalvoria.app_teacher.pages.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.StringUtils;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.google.common.io.Files;
import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.sns.ChatView;
import com.zalvoria.libsv2.util.AppMainForBoth;
import com.zalvoria.libsv2.util.qupai.common.Contant;
import com.zalvoria.libsv2.util.qupai.common.RequestCode;
import com.zalvoria.libsv2.util.qupai.result.RecordResult;
import com.zalvoria.libsv2.util.qupai.utils.AppGlobalSetting;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class ChatAvtivity extends KwbBaseActivity {
	private ChatView mChatView;
	private String mObjectName;
	private String mObjectId;
	/**
	 * Boxed Boolean filled from getBoolean, so it is not null once onInitParams has run.
	 */
	private Boolean mIsGroup;

	// 视频录制插件 start val *******

	private String mVideoPath;

	// 视频录制插件 end val *********

	// 阿里云上传插件 start val *******
	public UploadListener mListener; // 上传监听
	/**
	 * Used only for voice files, while mListener handles videos, so the two show different tips
	 * and send different message types.
	 */
	public UploadListener mVoiceUploadListener; // 语音上传监听
	/**
	 * Duration string from the latest voice recording. It is set before that recording's upload
	 * starts and read when the upload completes, so a later recording replaces it.
	 */
	private String mRecordSecond;

	// 阿里云上传插件 end val *********

	public static void showChatActivity(Activity activity, String objectId, String objectName, boolean isgroup) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("objectId", objectId);
		bundle.putString("objectName", objectName);
		bundle.putBoolean("isgroup", isgroup);
		intent.putExtras(bundle);
		intent.setClass(activity, ChatAvtivity.class);

		activity.startActivity(intent);

	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mObjectName = bundle.getString("objectName");

		mObjectId = bundle.getString("objectId");

		mIsGroup = bundle.getBoolean("isgroup");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.chat_activity);

		// 阿里云上传插件 start***************
		initUpload();
		// Both listeners are created here, before the ChatView callbacks below can start an upload
		// that passes them.
		initVoiceUpload();
		// 阿里云上传插件 end***************

		mChatView = (ChatView) findViewById(R.id.chat_view);
		mChatView.showChatView(mObjectId, mObjectName, mIsGroup, savedInstanceState);
		mChatView.setOnClickDoneListener(new ChatView.OnClickDoneListener() {
			@Override
			public void doneFinish() {
				ChatAvtivity.this.backToParentActivity();
			}

			@Override
			public void sendMutilPhoto(String groupId, String groupName) {
				SendMultiPhotoActivity.showSendMultiPhotoActivity(ChatAvtivity.this, groupId, groupName);
			}
		});

		// 五音视频***************
		mChatView.setRecordShortVideoListener(new ChatView.RecordShortVideoListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void startRecord() {
				QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);

				// When no QupaiService is available, only a long toast is shown and no recording
				// page opens.
				if (qupaiService == null) {
					Toast.makeText(ChatAvtivity.this, "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
				} else {
					// 视频录制默认参数builder
					VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
							.setOutputDurationLimit(Contant.DEFAULT_DURATION_LIMIT)
							.setOutputVideoBitrate(Contant.DEFAULT_BITRATE).setHasImporter(true)
							.setWaterMarkPath(Contant.WATER_MARK_PATH).setWaterMarkPosition(-1).setHasEditorPage(true)
							.build();
					// 分段拍摄需要传递settings信息,单段拍摄时设为空
					Intent moreMusic = null;

					// The session settings are passed before the record page is shown, and the
					// null moreMusic Intent is passed through unchanged.
					qupaiService.initRecord(info);
					// 打开相机界面需要加moreMusic信息
					qupaiService.hasMroeMusic(moreMusic);
					// The guide flag is read with a default of true and saved as false right after
					// the page opens, so later recordings pass the stored false.
					AppGlobalSetting sp = new AppGlobalSetting(ChatAvtivity.this.getApplicationContext());
					Boolean isGuideShow = sp.getBooleanGlobalItem(
							"Qupai_has_video_exist_in_user_list_pref", true);
					// The recording comes back through onActivityResult under
					// RequestCode.RECORDE_SHOW, which starts the video upload.
					qupaiService.showRecordPage(ChatAvtivity.this, RequestCode.RECORDE_SHOW, isGuideShow,
							new FailureCallback() {
								@Override
								public void onFailure(int i, String s) {
									Toast.makeText(ChatAvtivity.this, "onFailure:" + s + "CODE" + i, Toast.LENGTH_LONG)
											.show();
								}
							});
					sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
				}

			}
		});

		// 语音录制和上传***************
		mChatView.setRecordVoiceUploadListener(new ChatView.RecordVoiceUploadListener() {

			@Override
			public void startRecordUpload(String fileName, String second) {
				mRecordSecond = second;
				
				// Each voice upload gets a unique alias built from a UUID and a tag taken from the
				// elapsed-time clock. It uses the same "kwbandroid" argument as the video upload
				// and reports through mVoiceUploadListener.
				final String alias = "voice_" + StringUtils.getUUID();
				UploadOptions options = new UploadOptions.Builder()
						.tag(String.valueOf(SystemClock.elapsedRealtime())).aliases(alias).build();
				AppMainForBoth.mediaService.upload(new File(fileName), "kwbandroid", options, mVoiceUploadListener);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle call is forwarded only when the ChatView exists, because it is assigned
		// in setupViews.
		if (mChatView != null) {
			mChatView.onResume();
		}
	}

	@Override
	protected void onStop() {
		if (mChatView != null) {
			mChatView.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mChatView != null) {
			mChatView.onPause();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mChatView != null) {
			// The ChatView sees every result first. The video upload below runs only for
			// RECORDE_SHOW results that carry data.
			mChatView.onActivityResult(requestCode, resultCode, data);

			// 五音视频插件************start
			if (data != null) {
				if (requestCode == RequestCode.RECORDE_SHOW) {

					RecordResult result = new RecordResult(data);

					// mVideoPath is kept for onUploadComplete, which moves the file. An empty path
					// means no video came back, so a toast asks the user to choose one and nothing
					// is uploaded.
					mVideoPath = result.getPath();
					result.getThumbnail();
					final String alias = "video_" + StringUtils.getUUID();
					if (TextUtils.isEmpty(mVideoPath)) {
						Toast.makeText(this, "请选择视频", Toast.LENGTH_LONG).show();
					} else {
						UploadOptions options = new UploadOptions.Builder()
								.tag(String.valueOf(SystemClock.elapsedRealtime())).aliases(alias).build();
						AppMainForBoth.mediaService.upload(new File(mVideoPath), "kwbandroid", options, mListener);
					}
				}
			}
			// 五音视频插件************end
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mChatView != null) {
			mChatView.onDestroy();
		}
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mChatView != null) {
			mChatView.onSaveInstanceState(outState);
		}
	}

	// 阿里云上传插件
	private void initUpload() {
		mListener = new UploadListener() {
			@Override
			public void onUploading(UploadTask task) {
				// Shows a waiting tip on each progress callback; every terminal callback hides it.
				Tips.showWaitingTips("正在上传");
			}

			@Override
			public void onUploadFailed(UploadTask task, FailReason reason) {
				Tips.hiddenWaitingTips();
				Tips.showTips("短视频上传失败");
			}

			@Override
			public void onUploadComplete(UploadTask task) {
				Tips.hiddenWaitingTips();
				if (mChatView != null) {
					// The uploaded URL is sent as a short video message first. Then the local file
					// at mVideoPath is moved into a "video" folder under the app's external files
					// dir, named from the URL passed through FileUtils.deleteSpecialChar with an
					// .mp4 suffix. A failed move only prints the stack trace, after the message
					// has already been sent.
					mChatView.sendShortVideo(task.getResult().url, null);
					try {
						Files.move(
								new File(mVideoPath),
								new File(AppMain.getApp().getExternalFilesDir("") + File.separator + "video"
										+ File.separator + FileUtils.deleteSpecialChar(task.getResult().url) + ".mp4"));
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}

			@Override
			public void onUploadCancelled(UploadTask task) {
				Tips.hiddenWaitingTips();
				Tips.showTips("取消上传");
			}
		};
	}

	private void initVoiceUpload() {
		mVoiceUploadListener = new UploadListener() {
			@Override
			public void onUploading(UploadTask task) {
				Tips.showWaitingTips("正在发送");
			}

			@Override
			public void onUploadFailed(UploadTask task, FailReason reason) {
				Tips.hiddenWaitingTips();
				Tips.showTips("语音发送失败");
			}

			@Override
			public void onUploadComplete(UploadTask task) {
				Tips.hiddenWaitingTips();
				if (mChatView != null) {
					// Sends the voice URL together with the duration saved in mRecordSecond when
					// this upload was started.
					mChatView.sendVoice(task.getResult().url, mRecordSecond);
				}

			}

			@Override
			public void onUploadCancelled(UploadTask task) {
				Tips.hiddenWaitingTips();
				Tips.showTips("取消发送");
			}
		};
	}
}
