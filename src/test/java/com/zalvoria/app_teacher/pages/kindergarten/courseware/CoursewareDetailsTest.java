/*
 * Robolectric tests cover the courseware details screen against a StandIn server. They check the
 * details fields, the praise button, the points popup for downloads and its rules web page, video
 * and audio playback with full screen, attachments, and the comments screen. setUp starts the
 * server and signs in as head teacher. open() launches the details screen through its static
 * launcher and treats a visible scroll view as the loaded state. Media durations are registered
 * with ShadowMediaPlayer before playback so the players report a length. The view, intent and
 * popup helpers come from CoursewareListsTest.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.baidu.cyberplayer.core.BVideoView;
import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.Set;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareListsTest.latestPopup;
import static com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareListsTest.next;
import static com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareListsTest.text;
import static com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareListsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Courseware details with praise, download, play and attachments, and the comments screen. */
@RunWith(RobolectricTestRunner.class)
public class CoursewareDetailsTest {

	/**
	 * The prefix the server puts in front of attachment file names; tests build the expected full
	 * URLs from it.
	 */
	private static final String FILES = "http://api.schoolapp.example/files/";

	private StandInServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.HEAD_TEACHER);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ActivityController<CoursewareDetailsActivity> open(String id) throws Exception {
		// Launches from host and takes the started intent with next(host), so each call uses up
		// that one intent.
		CoursewareDetailsActivity.showCoursewareDetailsActivity(host, id);
		final ActivityController<CoursewareDetailsActivity> details =
				Robolectric.buildActivity(CoursewareDetailsActivity.class, next(host)).setup();
		// The scroll view becomes visible only when the details have loaded, so every caller gets
		// a filled screen.
		StandIn.idleUntil(() -> details.get().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		return details;
	}

	@Test
	public void detailsShowTheCoursewareAndPraiseOnce() throws Exception {
		final CoursewareDetailsActivity d = open("cw1").get();
		View screen = d.getWindow().getDecorView();
		// Nine fields joined with |: title, kindergarten, producer, range, integral, description,
		// then the praise, download and comment counts.
		assertEquals("小兔子乖乖|实验幼儿园|王老师|小班|10|用儿歌和绘本讲小兔子的故事。|12|30|1",
				String.join("|", text(screen, R.id.text_courseware_title), text(screen, R.id.textview_kindergarten),
						text(screen, R.id.textview_producer), text(screen, R.id.textview_range),
						text(screen, R.id.textview_integral), text(screen, R.id.course_about_textview),
						text(screen, R.id.textview_praise_count), text(screen, R.id.textview_download),
						text(screen, R.id.textview_comment_count)));
		assertEquals("儿歌|绘本", texts((ViewGroup) d.findViewById(R.id.marked_viewgroup)));
		DataListView files = (DataListView) d.findViewById(R.id.datalistview_detail);
		StringBuilder rows = new StringBuilder();
		// Rows are built with getView and a null convert view, so every attachment is read whether
		// or not it is laid out.
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			View row = files.getAdapter().getView(i, null, files);
			rows.append(text(row, R.id.textview_id)).append(text(row, R.id.textView_message))
					.append(text(row, R.id.textView_video)).append(' ');
		}
		// Each row shows its number, its type, and either the file name with extension (text) or
		// the media name (video, audio).
		assertEquals("1、文本教案.txt 2、视频儿歌视频 3、音频儿歌音频 4、文本歌词.txt ", rows.toString());
		// The same attachments fill the fixed slots: two text slots, the left audio slot, and the
		// video screen.
		assertEquals("教案.txt|歌词.txt|儿歌音频|儿歌视频", String.join("|", text(screen, R.id.linearlayout_textview_text_left),
				text(screen, R.id.linearlayout_textview_text_right), text(screen, R.id.textview_music_left),
				text(screen, R.id.text_screen)));

		DataListView related = (DataListView) d.findViewById(R.id.course_datalist);
		assertEquals(2, related.getDataList().getItemsCount());
		// Position 1 is the second related courseware, which opens its details by coursewareId.
		related.performItemClick(null, 1, 1);
		assertEquals("cw5", next(d).getStringExtra("coursewareId"));
		// The first tag chip opens a list for that tag's id.
		d.findViewById(R.id.marked_viewgroup).findViewById(R.id.mark_tv).performClick();
		assertEquals("t1", next(d).getStringExtra("id"));
		d.findViewById(R.id.linear_btn_comment_layout).performClick();
		assertEquals(CourseHotCommmemtsActivity.class.getName(), next(d).getComponent().getClassName());

		// One praise tap raises the count from 12 to 13, disables the button and stores 13 on the
		// server.
		d.findViewById(R.id.linear_btn_praise_layout).performClick();
		StandIn.idleUntil(() -> "13".equals(text(d.getWindow().getDecorView(), R.id.textview_praise_count)));
		assertFalse(d.findViewById(R.id.linear_btn_praise_layout).isEnabled());
		assertEquals(13, server.find("coursewares", "id", "cw1").getInt("praiseCount"));

		// Praised before: the button is locked as the screen opens.
		assertFalse(open("cw3").get().findViewById(R.id.linear_btn_praise_layout).isEnabled());
	}

	@Test
	public void downloadTakesPointsOnceAndTooFewPointsFail() throws Exception {
		final CoursewareDetailsActivity d = open("cw1").get();
		// The download button opens a points popup; the download only starts from the popup's own
		// button.
		d.findViewById(R.id.linear_btn_download_layout).performClick();
		PopupWindow popup = latestPopup();
		popup.getContentView().findViewById(R.id.download_integral_down).performClick();
		final View done = popup.getContentView().findViewById(R.id.linearlayou_succeed);
		StandIn.idleUntil(() -> done.getVisibility() == View.VISIBLE);
		popup.getContentView().findViewById(R.id.courseware_down_close).performClick();
		assertFalse(popup.isShowing());
		// After the popup closes, the download count shown rises from 30 to 31.
		StandIn.idleUntil(() -> "31".equals(text(d.getWindow().getDecorView(), R.id.textview_download)));
		// The user's stored points read 5 after this download.
		assertEquals(5, server.find("coursewarePoints", "userId", "u1").getInt("points"));
		d.findViewById(R.id.linear_btn_download_layout).performClick();
		// A second tap shows the same PopupWindow object again instead of building a new one.
		assertSame(popup, latestPopup());
		// The reload keeps each text attachment in its own slot and shows the lone audio once.
		d.findViewById(R.id.relativelayout_text_two).performClick();
		assertEquals(FILES + "cw1-words.txt", next(d).getDataString());
		// With a single audio attachment, the right audio slot stays empty.
		assertEquals("", text(d.getWindow().getDecorView(), R.id.textview_music_right));

		final CoursewareDetailsActivity d2 = open("cw2").get();
		d2.findViewById(R.id.linear_btn_download_layout).performClick();
		popup = latestPopup();
		popup.getContentView().findViewById(R.id.download_integral_down).performClick();
		final View failed = popup.getContentView().findViewById(R.id.linearlayout_integral_fail);
		// For cw2 the popup shows its failure panel, and the points stay at 5.
		StandIn.idleUntil(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(5, server.find("coursewarePoints", "userId", "u1").getInt("points"));

		popup.getContentView().findViewById(R.id.download_integral_rule).performClick();
		// The rules link starts ShowWebPageActivity from the details screen.
		Intent rules = next(d2);
		ShowWebPageActivity page = Robolectric.buildActivity(ShowWebPageActivity.class, rules).setup().get();
		assertEquals("积分规则", text(page.getWindow().getDecorView(), com.zalvoria.libsv1.R.id.top_title_text));
		String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertEquals("http://api.schoolapp.example/html/integralRules", url);
		// The test opens the URL the WebView loaded and checks that the served page holds the
		// expected text.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("同一课件只扣一次"));
		}
		popup.getContentView().findViewById(R.id.courseware_down_cancel_fail).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void aClosedWebPageStopsItsScriptTimer() throws Exception {
		// A snapshot of the timer threads before the page opens; the test waits for a new one and
		// then for all new ones to be gone after the page is destroyed.
		final Set<Thread> before = StandIn.timers();
		ShowWebPageActivity.showWebPage(host, "积分规则", "http://api.schoolapp.example/html/integralRules");
		ActivityController<ShowWebPageActivity> page = Robolectric.buildActivity(ShowWebPageActivity.class, next(host)).setup();
		StandIn.idleUntil(() -> !before.containsAll(StandIn.timers()));
		page.pause().stop().destroy();
		StandIn.idleUntil(() -> before.containsAll(StandIn.timers()));
	}

	@Test
	public void detailsFillWithoutRelatedItemsOrAttachments() throws Exception {
		// cw6 alone in its subject, cw4 without an attachment list, cw5 with an empty one.
		server.find("coursewares", "id", "cw2").put("subjectId", "sub9");
		server.find("coursewares", "id", "cw4").remove("attachs");
		server.find("coursewares", "id", "cw5").put("attachs", new JSONArray());
		assertEquals("磁铁的秘密", text(open("cw6").get().getWindow().getDecorView(), R.id.text_courseware_title));
		assertEquals("彩泥小动物", text(open("cw4").get().getWindow().getDecorView(), R.id.text_courseware_title));
		CoursewareDetailsActivity d = open("cw5").get();
		assertEquals("好饿的毛毛虫", text(d.getWindow().getDecorView(), R.id.text_courseware_title));
		// cw5 with an empty attachment list still shows its two related coursewares.
		assertEquals(2, ((DataListView) d.findViewById(R.id.course_datalist)).getDataList().getItemsCount());
	}

	@Test
	public void closingTheScreenStopsItsTimerAndReleasesThePausedPlayer() throws Exception {
		// Registers a 125000 ms video so the player can start and report a length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "cw1-video.mp4"), new ShadowMediaPlayer.MediaInfo(125000, 0));
		final Set<Thread> before = StandIn.timers();
		ActivityController<CoursewareDetailsActivity> controller = open("cw1");
		BVideoView video = (BVideoView) controller.get().findViewById(R.id.video_view);
		controller.get().findViewById(R.id.play_btn).performClick();
		StandIn.idleUntil(video::isPlaying);
		// While the video plays, a timer thread exists that was not there before.
		assertFalse(before.containsAll(StandIn.timers()));
		// Closed while paused: the player is released and the progress timer ends.
		controller.pause().stop().destroy();
		// Calling resume on the released player does not start playback again.
		video.resume();
		assertFalse(video.isPlaying());
		StandIn.idleUntil(() -> before.containsAll(StandIn.timers()));
	}

	@Test
	public void videoPlaysPausesSeeksAndGoesFullScreenAndAttachmentsOpen() throws Exception {
		// The durations are 125000 ms for the video (02:05) and 60000 ms for the audio.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "cw1-video.mp4"), new ShadowMediaPlayer.MediaInfo(125000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "cw1-song.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<CoursewareDetailsActivity> controller = open("cw1");
		final CoursewareDetailsActivity d = controller.get();
		final BVideoView video = (BVideoView) d.findViewById(R.id.video_view);
		d.findViewById(R.id.play_btn).performClick();
		StandIn.idleUntil(video::isPlaying);
		assertEquals(FILES + "cw1-video.mp4", video.getVideoPath());
		assertEquals(View.GONE, d.findViewById(R.id.play_btn).getVisibility());
		// Moving the main looper clock on by 3 seconds is what makes the time text read 00:03 of
		// 02:05.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIn.idleUntil(() -> "00:03/02:05".equals(text(d.getWindow().getDecorView(), R.id.time_current)));

		// The same pause button toggles: the first tap pauses and the second plays again.
		d.findViewById(R.id.pause_btn).performClick();
		assertFalse(video.isPlaying());
		d.findViewById(R.id.pause_btn).performClick();
		assertTrue(video.isPlaying());
		SeekBar seek = (SeekBar) d.findViewById(R.id.media_progress);
		seek.setProgress(60);
		// A seek happens only when tracking stops, so the listener is called by hand after
		// setProgress(60), and the player's position then reaches 60.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		StandIn.idleUntil(() -> video.getCurrentPosition() == 60);

		// The full-screen button only asks for landscape. The test sets the land qualifier and
		// delivers configurationChange itself, and the title bar and cover image hide in response.
		d.findViewById(R.id.full_screen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		assertEquals(View.GONE, d.findViewById(R.id.top_title_view).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.course_detail_imageview).getVisibility());
		// In landscape, back is consumed and the screen does not finish.
		assertTrue(d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(d.isFinishing());
		// Going back to portrait through a second configuration change brings the title bar back.
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		assertEquals(View.VISIBLE, d.findViewById(R.id.top_title_view).getVisibility());

		d.findViewById(R.id.relativelayout_text_one).performClick();
		// A text attachment opens as an ACTION_VIEW intent with the file URL as its data.
		Intent browser = next(d);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(FILES + "cw1-plan.txt", browser.getDataString());

		d.findViewById(R.id.relative_video_left).performClick();
		final PopupWindow player = latestPopup();
		// The audio slot opens a popup player whose status text follows play and pause.
		StandIn.idleUntil(() -> "正在播放".equals(text(player.getContentView(), R.id.music_player_status)));
		player.getContentView().findViewById(R.id.music_player_button).performClick();
		assertEquals("已暂停", text(player.getContentView(), R.id.music_player_status));
		player.getContentView().findViewById(R.id.music_player_close).performClick();
		assertFalse(player.isShowing());
	}

	@Test
	public void commentsTakeStarsAndPhrasesAndShowThePostedComment() throws Exception {
		CourseHotCommmemtsActivity.showHotCommmemtsActivity(host, "cw1");
		final CourseHotCommmemtsActivity c = Robolectric.buildActivity(CourseHotCommmemtsActivity.class, next(host)).setup().get();
		final DataListView list = (DataListView) c.findViewById(R.id.comment_datalist);
		final ViewGroup phrases = (ViewGroup) c.findViewById(R.id.mark_manager_view);
		// The screen loads its one existing comment and three phrase chips asynchronously.
		StandIn.idleUntil(() -> list.getDataList().getItemsCount() == 1 && phrases.getChildCount() == 3);
		assertEquals("李妈妈", text(list.getAdapter().getView(0, null, list), R.id.teacher_name));
		assertEquals("内容丰富|实用性强|孩子喜欢", texts(phrases));

		c.findViewById(R.id.create_comment).performClick();
		// Posting with nothing filled in only shows the tips toast.
		assertEquals(c.getString(R.string.courseware_comments_tips), ShadowToast.getTextOfLatestToast());

		// The first rating row gets five stars and the second gets one, and each row's label
		// follows its own rating.
		c.findViewById(R.id.star1).findViewById(R.id.five_star).performClick();
		c.findViewById(R.id.star2).findViewById(R.id.first_star).performClick();
		assertEquals("惊喜|极差", text(c.getWindow().getDecorView(), R.id.textView_shiyong) + "|"
				+ text(c.getWindow().getDecorView(), R.id.textView_wanzheng));
		// Each chip that is tapped appends its text and a space to the comment box, in tap order.
		phrases.getChildAt(0).performClick();
		phrases.getChildAt(2).performClick();
		EditText box = (EditText) c.findViewById(R.id.comment_txt);
		assertEquals("内容丰富 孩子喜欢 ", box.getText().toString());

		c.findViewById(R.id.create_comment).performClick();
		// A successful post adds the comment to the list, shows a toast and clears the box.
		StandIn.idleUntil(() -> list.getDataList().getItemsCount() == 2);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", box.getText().toString());
		// The new comment is at index 0, ahead of the older one.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("王老师|内容丰富 孩子喜欢", text(newest, R.id.teacher_name) + "|" + text(newest, R.id.comment_txt));
		// A stored star of 3 matches the mean of the five-star and one-star picks.
		assertEquals(3, list.getDataList().getItem(0).getInt("star"));
		// The comment count on the server rises from 1 to 2.
		assertEquals(2, server.find("coursewares", "id", "cw1").getInt("commentCount"));
	}
}
