/*
 * Checks that the recipes and video screens list what the server returns and that tapping a video
 * plays it. Each test starts the server, signs in as head teacher and builds a plain host
 * activity. The module's launch helper starts from that host, and the intent it recorded is used
 * to build the real screen. idleUntil then waits for the loaded rows before the asserts. The
 * server is stopped after every test.
 */
package com.zalvoria.app_teacher.pages.kindergarten.index;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.page.recipes.RecipesHomeActivity;
import com.zalvoria.libsv2.page.video.VideoHomeListActvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The recipes and videos modules: the school's days and videos from the server; a video plays. */
@RunWith(RobolectricTestRunner.class)
public class RecipesAndVideosTest {

	private StandInServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		// The server must run before signIn, since signing in goes through it; tearDown stops it
		// so the next test starts fresh.
		server = StandIn.start();
		StandIn.signIn(StandIn.HEAD_TEACHER);
		// The host only launches screens: show helpers start from it, and its shadow hands back
		// the intent they fired.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void recipesListTheSchoolsDaysNewestFirst() throws Exception {
		RecipesHomeActivity.showRecipesHomeActivity(host, false);
		Activity recipes = Robolectric.buildActivity(RecipesHomeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		final DataListView list = (DataListView) recipes.findViewById(R.id.recipes_list_view);
		// Both the second data item and two drawn rows are awaited, because the data can arrive
		// before the list has laid out its children.
		StandIn.idleUntil(() -> list.getDataItem(1) != null && list.getChildCount() == 2);
		assertEquals("2024-03-05", text(list.getChildAt(0), R.id.item_title));
		assertEquals("早餐：小米粥、鸡蛋；午餐：番茄牛腩饭；点心：苹果", text(list.getChildAt(1), R.id.item_content));
	}

	@Test
	public void aTappedVideoPlaysAboveTheList() throws Exception {
		String url = "http://api.schoolapp.example/files/video-v1.mp4";
		// Registering the URL lets the shadow media player prepare it (60000 ms long, 0 ms
		// preparation delay); without it, playing that source would not be simulated.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		VideoHomeListActvity.showActivity(host);
		Activity videos = Robolectric.buildActivity(VideoHomeListActvity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		final DataListView list = (DataListView) videos.findViewById(R.id.video_list_view);
		StandIn.idleUntil(() -> list.getDataItem(0) != null && list.getChildCount() == 1);
		// Position 0 is the only row, so this plays the single seeded video.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("早操示范", ((TextView) videos.findViewById(R.id.video_playing_title)).getText().toString());
		final BVideoView player = (BVideoView) videos.findViewById(R.id.video_view);
		assertEquals(url, player.getVideoPath());
		// Playback starts after the path is set, so it is waited for rather than asserted at once.
		StandIn.idleUntil(player::isPlaying);
	}
}
