/*
 * Tests photo messages started from the group chat's photo button. setUp opens the group chat,
 * clicks the button, keeps its request for a result, stops the chat and builds the photo screen
 * from that request. pickFromGallery() drives the add-photo dialog and answers its
 * ACTION_GET_CONTENT request with ClipData pointing at files written to the app's files dir.
 * lastMessage() and picture() read back what the server stored. answer() passes a finished
 * screen's result to its opener. The quick-send test walks from the photo screen to the course
 * chooser and then to the mass message screen, then hands each result back in reverse order.
 */
package com.zalvoria.app_teacher.pages.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.sns.MassMessageActivity;
import com.zalvoria.libsv2.page.sns.SendMultiPhotoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo messages from the chat's photo button, sent to the group or quick-sent to a chosen course. */
@RunWith(RobolectricTestRunner.class)
public class PhotoMessageTest {

	private StandInServer server;
	private ActivityController<ChatAvtivity> chat;
	/**
	 * Kept so answer() can return the photo screen's result to the chat under the request it was
	 * started with.
	 */
	private ShadowActivity.IntentForResult photoRequest;
	private SendMultiPhotoActivity photo;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.ORGAN_TEACHER);
		chat = ChatTest.openChat("g1", "少儿美术群", true);
		ChatTest.waitForRows(chat.get(), 2);
		chat.get().findViewById(R.id.chat_photo_button).performClick();
		photoRequest = shadowOf(chat.get()).getNextStartedActivityForResult();
		// The chat is paused and stopped while the photo screen is shown; the later restart and
		// resume is what brings the sent message into its list.
		chat.pause().stop();
		photo = Robolectric.buildActivity(SendMultiPhotoActivity.class, photoRequest.intent).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Adds pictures through the gallery, answering its request as the gallery app does. */
	private void pickFromGallery(byte[]... pictures) throws Exception {
		photo.findViewById(R.id.send_photo_add).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the choice dialog is the gallery, which starts the ACTION_GET_CONTENT request
		// checked below.
		shadowOf(choice).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Intent answer = new Intent();
		for (int i = 0; i < pictures.length; i++) {
			// Files are named gallery0.jpg, gallery1.jpg and so on; the failure test deletes
			// gallery0.jpg by that name.
			File file = new File(photo.getFilesDir(), "gallery" + i + ".jpg");
			Files.write(file.toPath(), pictures[i]);
			ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
			// The first picture creates the ClipData with a JPEG type and later ones are appended,
			// so two pictures give one ClipData with two items in picking order.
			if (i == 0) {
				answer.setClipData(new ClipData("pictures", new String[]{"image/jpeg"}, item));
			} else {
				answer.getClipData().addItem(item);
			}
		}
		shadowOf(photo).receiveResult(gallery.intent, Activity.RESULT_OK, answer);
	}

	private JSONObject lastMessage() {
		// The newest message is taken as the table's last row.
		return server.table("chatMessages").get(server.table("chatMessages").size() - 1);
	}

	private byte[] picture(String url) {
		// Stored urls begin with FILE_URL_PREFIX; stripping it gives the server's key for the
		// uploaded bytes.
		return server.file(url.substring(StandInServer.FILE_URL_PREFIX.length()));
	}

	/** The finished screen's answer goes back to the screen that opened it. */
	private static void answer(Activity opener, ShadowActivity.IntentForResult request, Activity finished) {
		// A result is handed back only once the screen is finishing; receiveResult() needs the
		// opener's original request intent.
		assertTrue(finished.isFinishing());
		shadowOf(opener).receiveResult(request.intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	@Test
	public void pickedPhotosWithTextAreSentToTheGroupAndShowInTheChat() throws Exception {
		pickFromGallery(new byte[]{1, 2, 3}, new byte[]{4, 5});
		assertEquals(2, ((LinearLayout) photo.findViewById(R.id.send_photo_images)).getChildCount());
		((EditText) photo.findViewById(R.id.send_photo_content)).setText("今天的作品");
		((TopTitleView) photo.findViewById(R.id.send_photo_title)).getRightButton().performClick();

		StandIn.idleUntil(() -> photo.isFinishing());
		JSONObject sent = lastMessage();
		assertEquals("g1", sent.optString("groupId"));
		assertEquals("2", sent.optString("type"));
		assertEquals("今天的作品", sent.optString("content"));
		// The "url" field holds the uploaded pictures comma-separated, in the order they were
		// picked.
		String[] urls = sent.optString("url").split(",");
		assertArrayEquals(new byte[]{1, 2, 3}, picture(urls[0]));
		assertArrayEquals(new byte[]{4, 5}, picture(urls[1]));

		answer(chat.get(), photoRequest, photo);
		chat.restart().resume();
		// Three rows: the two seeded messages and the new photo message, which shows both
		// pictures.
		ChatTest.waitForRows(chat.get(), 3);
		assertTrue(ChatTest.rows(chat.get()).get(2).endsWith("|今天的作品"));
		DataListView list = (DataListView) chat.get().findViewById(R.id.chat_message_list);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(2, ((LinearLayout) row.findViewById(R.id.item_images)).getChildCount());
	}

	@Test
	public void quickSendStoresTheMessageForTheChosenCourseAndReturnsToTheChat() throws Exception {
		photo.findViewById(R.id.send_photo_quick).performClick();
		// Quick send with neither text nor a picture is refused with a toast.
		assertEquals("请输入文字或添加图片", ShadowToast.getTextOfLatestToast());

		pickFromGallery(new byte[]{7, 7});
		((EditText) photo.findViewById(R.id.send_photo_content)).setText("钢琴课的照片");
		photo.findViewById(R.id.send_photo_quick).performClick();
		// The chat's own start (request -1) is still listed below, so wait for the chooser's request.
		StandIn.idleUntil(() -> shadowOf(photo).peekNextStartedActivityForResult().requestCode
				== SendMultiPhotoView.SEND_MULTI_PHOTOS_OBJECT_REQUEST);
		ShadowActivity.IntentForResult chooserRequest = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(SendMultiPhotoView.SEND_MULTI_PHOTOS_OBJECT_REQUEST, chooserRequest.requestCode);
		QuickPhotoChooseObjectActivity chooser = Robolectric.buildActivity(QuickPhotoChooseObjectActivity.class,
				chooserRequest.intent).setup().get();

		final DataListView courses = (DataListView) chooser.findViewById(R.id.quick_photo_choose_object_listview);
		// The chooser lists two courses; index 1 is the one picked.
		StandIn.idleUntil(() -> courses.getDataList().getItemsCount() == 2);
		View second = courses.getAdapter().getView(1, null, courses);
		assertEquals("钢琴启蒙", ((TextView) second.findViewById(R.id.item_title)).getText().toString());
		assertEquals(View.VISIBLE, second.findViewById(R.id.item_arrow).getVisibility());
		// The second course is passed as both position and id 1.
		courses.performItemClick(second, 1, 1);

		ShadowActivity.IntentForResult massRequest = shadowOf(chooser).getNextStartedActivityForResult();
		MassMessageActivity mass = Robolectric.buildActivity(MassMessageActivity.class, massRequest.intent).setup().get();
		assertEquals("发送给：钢琴启蒙", ((TextView) mass.findViewById(R.id.mass_message_target)).getText().toString());
		assertEquals("钢琴课的照片", ((EditText) mass.findViewById(R.id.mass_message_content)).getText().toString());
		// Counted before sending, to prove exactly one message is added.
		int before = server.table("chatMessages").size();
		mass.findViewById(R.id.mass_message_send).performClick();

		StandIn.idleUntil(() -> mass.isFinishing());
		assertEquals(before + 1, server.table("chatMessages").size());
		JSONObject sent = lastMessage();
		// The message goes to the chosen course's group g2, not to the chat's g1.
		assertEquals("g2", sent.optString("groupId"));
		assertEquals("钢琴课的照片", sent.optString("content"));
		assertArrayEquals(new byte[]{7, 7}, picture(sent.optString("url")));

		// Results go back up the chain: the chooser receives the mass screen's answer and ends
		// with QUICK_PHOTO_MESSAGE_RESULT, then the photo screen receives the chooser's answer and
		// finishes with RESULT_OK.
		answer(chooser, massRequest, mass);
		assertEquals(QuickPhotoChooseObjectActivity.QUICK_PHOTO_MESSAGE_RESULT, shadowOf(chooser).getResultCode());
		answer(photo, chooserRequest, chooser);
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
		assertTrue(photo.isFinishing());
	}

	@Test
	public void aPictureThatCannotBeUploadedShowsItsTipAndSendsNothing() throws Exception {
		pickFromGallery(new byte[]{1});
		// Deleting the picked file after picking makes reading it fail at send time.
		assertTrue(new File(photo.getFilesDir(), "gallery0.jpg").delete());
		int before = server.table("chatMessages").size();
		((TopTitleView) photo.findViewById(R.id.send_photo_title)).getRightButton().performClick();

		// The tip names the file that could not be read.
		StandIn.idleUntil(() -> "图片读取失败: gallery0.jpg".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, server.table("chatMessages").size());
		// Nothing is stored and the photo screen stays open.
		assertFalse(photo.isFinishing());
	}
}
