/*
 * Runs one conversation inside a host screen. showChatView sets the target and attaches a loader
 * over ApiChat.getMessageList, and each refresh scrolls to the last row. Text is sent here through
 * ApiChat.sendMessage, voice notes are recorded here into the cache folder, while photos and video
 * are only requested from the host. Each successful send reloads the list. The host must forward
 * its lifecycle calls, which reload after an OK answer, drop a held recording, stop or free the
 * player and save the draft.
 */
package com.zalvoria.libsv2.page.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiChat;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.sns.cell.ChatMessageCell;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The chat with one group or person: its messages from the server, oldest first and the newest
 * shown, and a bar that sends text, records a voice note (held down) and asks the host for the
 * photo screen (groups only) or the video recorder. The host uploads voice notes and videos and
 * hands their URLs back through sendVoice and sendShortVideo.
 */
public class ChatView extends LinearLayout {

	/**
	 * Host callbacks for leaving the chat and for opening the photo screen with this chat's id and
	 * name.
	 */
	public interface OnClickDoneListener {
		void doneFinish();

		void sendMutilPhoto(String groupId, String groupName);
	}

	/**
	 * Called on the video button with no arguments; recording happens outside this view.
	 */
	public interface RecordShortVideoListener {
		void startRecord();
	}

	/**
	 * Receives the recorded file's path and its length in whole seconds as text, for example "3".
	 */
	public interface RecordVoiceUploadListener {
		void startRecordUpload(String fileName, String second);
	}

	/**
	 * Bundle key under which onSaveInstanceState stores the unsent input and showChatView restores
	 * it.
	 */
	private static final String STATE_DRAFT = "chatDraft";

	private final TopTitleView mTitleView;
	private final DataListView mListView;
	private final EditText mInput;
	private final Button mVoiceButton;
	private final View mPhotoButton;
	/**
	 * Target of every load and send; set by showChatView, so nothing may be loaded or sent before
	 * it runs.
	 */
	private String mObjectId;
	private String mObjectName;
	private boolean mIsGroup;
	private OnClickDoneListener mOnClickDoneListener;
	private RecordShortVideoListener mRecordShortVideoListener;
	private RecordVoiceUploadListener mRecordVoiceUploadListener;
	/**
	 * Non-null only while a recording runs; stopVoice relies on this to ignore a second stop.
	 */
	private MediaRecorder mRecorder;
	/**
	 * Path of the current or latest voice file, deleted whenever a recording is dropped.
	 */
	private String mVoicePath;
	/** The open voice file that the recorder writes into. */
	private FileOutputStream mVoiceOut;
	/**
	 * Taken from elapsedRealtime, so changes to the wall clock do not alter a note's length.
	 */
	private long mRecordStart;
	private MediaPlayer mPlayer;
	/** Set by a screen's answer; the list is fetched again when the chat comes back to the front. */
	private boolean mNeedRefresh;

	public ChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.sns_chat_view, this, true);
		mTitleView = (TopTitleView) findViewById(R.id.chat_title_view);
		mListView = (DataListView) findViewById(R.id.chat_message_list);
		mInput = (EditText) findViewById(R.id.chat_input);
		mVoiceButton = (Button) findViewById(R.id.chat_voice_button);
		mPhotoButton = findViewById(R.id.chat_photo_button);
		mTitleView.getGoBackButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickDoneListener != null) {
					mOnClickDoneListener.doneFinish();
				}
			}
		});
		findViewById(R.id.chat_send_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mInput.getText().toString().trim();
				if (!text.isEmpty()) {
					send(ApiChat.TYPE_TEXT, text, null, null, null);
				}
			}
		});
		mPhotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickDoneListener != null) {
					mOnClickDoneListener.sendMutilPhoto(mObjectId, mObjectName);
				}
			}
		});
		findViewById(R.id.chat_video_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecordShortVideoListener != null) {
					mRecordShortVideoListener.startRecord();
				}
			}
		});
		mVoiceButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press starts recording, lifting sends it and a cancelled gesture drops it;
				// returning true claims the whole gesture, so the button receives the up or cancel
				// event that ends the recording.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					stopVoice(true);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopVoice(false);
				}
				return true;
			}
		});
	}

	/**
	 * The app's video folder, where the host moves each short video it sent, named after its URL,
	 * so that playing it needs no download.
	 */
	private static File videoDir(Context context) {
		return new File(context.getExternalFilesDir(""), "video");
	}

	private static File getVideoCacheFile(Context context, String url) {
		// FileUtils.deleteSpecialChar turns the URL into a file name; a message's video plays from
		// this file when it exists.
		return new File(videoDir(context), FileUtils.deleteSpecialChar(url) + ".mp4");
	}

	public void showChatView(String id, String name, Boolean isGroup, Bundle state) {
		mObjectId = id;
		mObjectName = name;
		// isGroup is unboxed here, so a null Boolean throws; callers must pass a value.
		mIsGroup = isGroup;
		mTitleView.setTitle(name);
		mPhotoButton.setVisibility(mIsGroup ? VISIBLE : GONE);
		if (state != null) {
			mInput.setText(state.getString(STATE_DRAFT));
		}
		videoDir(getContext()).mkdirs();
		mListView.setDataCellClass(ChatMessageCell.class);
		mListView.setOnRefreshedListener(new OnDataRefreshedListener() {
			@Override
			public void onRefreshed(DataAdapter adapter) {
				// After each refresh the list jumps to its last row, the newest message.
				mListView.setSelection(adapter.getCount() - 1);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openMessage(mListView.getDataItem(position));
			}
		});
		mListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				// Paging comes from the list, but the target and its kind come from fields, so a
				// later showChatView changes every later load.
				return ApiChat.getMessageList(mObjectId, mIsGroup, pageAt, pageSize);
			}
		}, true);
	}

	public void setOnClickDoneListener(OnClickDoneListener listener) {
		mOnClickDoneListener = listener;
	}

	public void setRecordShortVideoListener(RecordShortVideoListener listener) {
		mRecordShortVideoListener = listener;
	}

	public void setRecordVoiceUploadListener(RecordVoiceUploadListener listener) {
		mRecordVoiceUploadListener = listener;
	}

	public void sendVoice(String url, String second) {
		send(ApiChat.TYPE_VOICE, null, url, second, null);
	}

	public void sendShortVideo(String url, String thumbUrl) {
		send(ApiChat.TYPE_VIDEO, null, url, null, thumbUrl);
	}

	/**
	 * Only the fields for the message's type are filled; the rest are null, as sendVoice and
	 * sendShortVideo show.
	 */
	private void send(final int type, final String content, final String url, final String second,
			final String thumbUrl) {
		new SilentTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				return ApiChat.sendMessage(mObjectId, mIsGroup, type, content, url, second, thumbUrl);
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				if (result.hasError) {
					Tips.showTips(result.message);
					return;
				}
				if (type == ApiChat.TYPE_TEXT) {
					// The input is cleared only after the server accepts a text, so a failed
					// message stays for another try.
					mInput.setText("");
				}
				// Reloads the whole list, which also scrolls to the newest message through the
				// refreshed listener.
				mListView.refreshData();
			}
		}.execute();
	}

	// ---- voice notes ----

	private void startVoice() {
		File dir = new File(getContext().getCacheDir(), "voice");
		dir.mkdirs();
		// A millisecond timestamp names each note, so each recording gets its own file.
		mVoicePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getPath();
		mRecorder = new MediaRecorder();
		try {
			mVoiceOut = new FileOutputStream(mVoicePath);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The recorder writes through the open stream's descriptor, so the stream must stay
			// open until releaseRecorder closes it.
			mRecorder.setOutputFile(mVoiceOut.getFD());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// Any setup failure releases the recorder and removes the empty file, leaving
			// mRecorder null so the button's release then does nothing.
			releaseRecorder();
			new File(mVoicePath).delete();
			Tips.showTips("无法录音");
			return;
		}
		mRecordStart = SystemClock.elapsedRealtime();
		mVoiceButton.setText(R.string.sns_chat_voice_release);
	}

	/** Ends a recording: hands the note to the host (at least one second long), or drops it. */
	private void stopVoice(boolean send) {
		if (mRecorder == null) {
			return;
		}
		mVoiceButton.setText(R.string.sns_chat_voice_hold);
		try {
			// MediaRecorder.stop throws when no valid audio was captured, as after a very short
			// press; such a note is dropped.
			mRecorder.stop();
		} catch (RuntimeException e) {
			send = false;
		}
		releaseRecorder();
		if (send && mRecordVoiceUploadListener != null) {
			// Rounds to the nearest second with a floor of one: 1400 ms gives 1, 1600 ms gives 2,
			// 300 ms gives 1.
			long seconds = Math.max(1, (SystemClock.elapsedRealtime() - mRecordStart + 500) / 1000);
			mRecordVoiceUploadListener.startRecordUpload(mVoicePath, String.valueOf(seconds));
		} else {
			new File(mVoicePath).delete();
		}
	}

	private void releaseRecorder() {
		mRecorder.release();
		mRecorder = null;
		try {
			if (mVoiceOut != null) {
				mVoiceOut.close();
			}
		} catch (IOException e) {
			// the recorder has written all it had; nothing is lost
		}
		mVoiceOut = null;
	}

	// ---- a tapped message: pictures are browsed, voice notes played, videos opened in a player ----

	private void openMessage(DataItem message) {
		if (message == null) {
			return;
		}
		String url = message.getString("url");
		switch (message.getInt("type")) {
		case ApiChat.TYPE_PICTURE:
			DataResult photos = new DataResult();
			// Picture messages hold their URLs comma-separated: "a,b" opens the browser on two
			// photos, starting at the first.
			for (String imgUrl : url.split(",")) {
				DataItem photo = new DataItem();
				photo.setString("url", imgUrl);
				photos.addItem(photo);
			}
			// The view's context must be an Activity, or this cast fails.
			PhotoBrowseActivity.showPhoto((Activity) getContext(), photos, 0);
			break;
		case ApiChat.TYPE_VOICE:
			try {
				if (mPlayer == null) {
					mPlayer = new MediaPlayer();
				}
				// Resetting first stops any note still playing, so only one plays at a time.
				mPlayer.reset();
				mPlayer.setDataSource(getContext(), Uri.parse(url));
				mPlayer.prepare();
				mPlayer.start();
			} catch (Exception e) {
				Tips.showTips("无法播放语音");
			}
			break;
		case ApiChat.TYPE_VIDEO:
			File cached = getVideoCacheFile(getContext(), url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Plays the local copy when one exists, otherwise the remote URL, in whatever app
			// handles video/mp4.
			intent.setDataAndType(cached.isFile() ? Uri.fromFile(cached) : Uri.parse(url), "video/mp4");
			try {
				getContext().startActivity(intent);
			} catch (RuntimeException e) {
				// With no app for the intent, startActivity throws ActivityNotFoundException, a
				// RuntimeException caught here.
				Tips.showTips("没有可以播放视频的应用");
			}
			break;
		default:
			break;
		}
	}

	// ---- the host's lifecycle ----

	public void onResume() {
		// The flag is cleared before reloading, so each OK answer causes one reload.
		if (mNeedRefresh) {
			mNeedRefresh = false;
			mListView.refreshData();
		}
	}

	/** A recording still held when the screen leaves is dropped. */
	public void onPause() {
		stopVoice(false);
	}

	public void onStop() {
		if (mPlayer != null) {
			// Reset stops playback but keeps the player for reuse; only onDestroy releases it.
			mPlayer.reset();
		}
	}

	public void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/** A screen that answered OK (the photo screen sent a message) makes the list reload on return. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts; only the result code is checked.
		if (resultCode == Activity.RESULT_OK) {
			mNeedRefresh = true;
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putString(STATE_DRAFT, mInput.getText().toString());
	}
}
