/*
 * Exercises the chat screen against a server signed in as an organisation teacher. openChat()
 * starts the chat as callers do and builds it from the started intent. rows() renders every data
 * item through the adapter, and waitForRows() polls until the count matches exactly; the photo
 * tests reuse both helpers. Tests compare what is shown with the server's "chatMessages" table
 * through messages(). A voice note is produced by writing bytes into the recorder's cache file and
 * advancing the main looper. A short video goes through record(), which plays the record page and
 * returns its request together with its result.
 */
package com.zalvoria.app_teacher.pages.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duanqu.qupai.sdk.android.QupaiRecordActivity;
import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.util.qupai.common.RequestCode;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat: messages listed, text, voice notes and short videos sent, and a failed upload. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private StandInServer server;
	/**
	 * Assigned in each test by openChat() so the helpers can reach the activity.
	 */
	private ActivityController<ChatAvtivity> chat;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.ORGAN_TEACHER);
		ShadowLooper.idleMainLooper(); // the Alibaba SDK starts its services
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static ActivityController<ChatAvtivity> openChat(String id, String name, boolean isGroup) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChatAvtivity.showChatActivity(host, id, name, isGroup);
		// The chat is started plainly, not for a result, so the intent is taken with
		// getNextStartedActivity().
		return Robolectric.buildActivity(ChatAvtivity.class, shadowOf(host).getNextStartedActivity()).setup();
	}

	/** Each message row as shown: sender and time, then its text. */
	static List<String> rows(Activity chat) {
		DataListView list = (DataListView) chat.findViewById(R.id.chat_message_list);
		List<String> rows = new ArrayList<String>();
		// Counts the data list's items rather than the list's children, and builds each row with a
		// null convertView, so rows outside the visible window are included too.
		for (int i = 0; i < list.getDataList().getItemsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row becomes sender text, "|", content text; tests usually check only the part
			// after the bar with endsWith.
			rows.add(text(row, R.id.item_sender) + "|" + text(row, R.id.item_content));
		}
		return rows;
	}

	static void waitForRows(final Activity chat, final int count) throws Exception {
		// Waits for an exact count, so a list that already holds more rows never satisfies it.
		StandIn.idleUntil(() -> rows(chat).size() == count);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private List<JSONObject> messages(String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// Matching uses optString, so numeric fields such as "type" are compared as strings, e.g.
		// "3".
		for (JSONObject m : server.table("chatMessages")) {
			if (m.optString(key).equals(value)) {
				found.add(m);
			}
		}
		return found;
	}

	@Test
	public void groupMessagesShowAndTypedTextIsSent() throws Exception {
		chat = openChat("g1", "少儿美术群", true);
		waitForRows(chat.get(), 2);
		assertEquals("[王老师  2024-03-04 09:00|下周六的课改到上午十点, 李老师  2024-03-04 09:05|▶ 语音 4'']",
				rows(chat.get()).toString());
		assertEquals(View.VISIBLE, chat.get().findViewById(R.id.chat_photo_button).getVisibility());

		EditText input = (EditText) chat.get().findViewById(R.id.chat_input);
		// Whitespace-only input: after idling, the table still holds its four seeded messages, so
		// nothing was sent.
		input.setText("   ");
		chat.get().findViewById(R.id.chat_send_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(4, server.table("chatMessages").size());

		input.setText("明天记得带画笔");
		chat.get().findViewById(R.id.chat_send_button).performClick();
		waitForRows(chat.get(), 3);
		assertTrue(rows(chat.get()).get(2).endsWith("|明天记得带画笔"));
		// A successful send also clears the input.
		assertEquals("", input.getText().toString());
		JSONObject sent = messages("content", "明天记得带画笔").get(0);
		assertEquals("g1", sent.optString("groupId"));
		assertEquals("u2", sent.optString("senderId"));
	}

	@Test
	public void personChatShowsOnlyTheirMessagesAndNoPhotoButton() throws Exception {
		chat = openChat("u1", "王老师", false);
		waitForRows(chat.get(), 1);
		assertEquals("[王老师  2024-03-05 08:00|李老师，教案收到了吗？]", rows(chat.get()).toString());
		assertEquals(View.GONE, chat.get().findViewById(R.id.chat_photo_button).getVisibility());
	}

	@Test
	public void heldVoiceNoteIsUploadedAndSent() throws Exception {
		chat = openChat("g1", "少儿美术群", true);
		waitForRows(chat.get(), 2);
		View voice = chat.get().findViewById(R.id.chat_voice_button);
		// The down event starts recording and relabels the button with the release-to-send text
		// checked below.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("松开 发送", ((TextView) voice).getText().toString());
		// the microphone: the recorder's file gets its sound
		File[] recording = new File(chat.get().getCacheDir(), "voice").listFiles();
		Files.write(recording[0].toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		// Three seconds of looper time give the length shown in the row and stored as "second".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The up event, stamped with the current uptime, ends the recording and sends it.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

		waitForRows(chat.get(), 3);
		assertTrue(rows(chat.get()).get(2).endsWith("|▶ 语音 3''"));
		// The seeded voice note is the first type "3" row in the table, so the new one is at index
		// 1.
		JSONObject sent = messages("type", "3").get(1);
		assertEquals("3", sent.optString("second"));
		// The stored url is a file URI; its nine bytes show that the whole recording was uploaded.
		assertEquals(9, Files.readAllBytes(new File(new java.net.URI(sent.optString("url"))).toPath()).length);
	}

	/** Opens the recorder from the chat and answers its request as the record page does. */
	private Intent[] record() {
		chat.get().findViewById(R.id.chat_video_button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(chat.get()).getNextStartedActivityForResult();
		// The video button asks for a recording with RECORDE_SHOW, which receiveResult() later has
		// to match.
		assertEquals(RequestCode.RECORDE_SHOW, request.requestCode);
		ActivityController<QupaiRecordActivity> page = Robolectric.buildActivity(QupaiRecordActivity.class,
				request.intent).setup();
		// The record page sets RESULT_OK while it is set up, with no further input.
		assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());
		Intent result = shadowOf(page.get()).getResultIntent();
		page.destroy();
		// Returns the request intent first and the result second; receiveResult() needs the
		// original request intent to route the answer.
		return new Intent[]{request.intent, result};
	}

	@Test
	public void recordedShortVideoIsUploadedSentAndKeptInTheVideoFolder() throws Exception {
		chat = openChat("g1", "少儿美术群", true);
		waitForRows(chat.get(), 2);
		Intent[] recorded = record();
		// The result's "path" extra names the recorded video file.
		File video = new File(recorded[1].getStringExtra("path"));
		assertTrue(video.isFile());
		shadowOf(chat.get()).receiveResult(recorded[0], Activity.RESULT_OK, recorded[1]);

		waitForRows(chat.get(), 3);
		assertTrue(rows(chat.get()).get(2).endsWith("|▶ 短视频"));
		String url = messages("type", "4").get(0).optString("url");
		// The kept copy is the external files dir's "video/" folder, plus the url with special
		// characters removed, plus ".mp4".
		File kept = new File(chat.get().getExternalFilesDir(""), "video/" + FileUtils.deleteSpecialChar(url) + ".mp4");
		StandIn.idleUntil(() -> kept.isFile());
		// Once the video is kept, the temporary recording is gone.
		assertFalse(video.exists());
	}

	@Test
	public void videoUploadFailureShowsItsTipAndSendsNothing() throws Exception {
		chat = openChat("g1", "少儿美术群", true);
		waitForRows(chat.get(), 2);
		Intent[] recorded = record();
		// Deleting the recording before the chat receives it makes the upload fail.
		assertTrue(new File(recorded[1].getStringExtra("path")).delete());
		shadowOf(chat.get()).receiveResult(recorded[0], Activity.RESULT_OK, recorded[1]);

		StandIn.idleUntil(() -> "短视频上传失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failure stores no type "4" message.
		assertTrue(messages("type", "4").isEmpty());
	}
}
