/*
 * Opens the organisation teacher's home through AppHomeActivity.showHomeActivity from a plain
 * Activity, then walks its course, message and mine tabs against a StandInServer. Before the
 * messages test, the device location is set and BDLocationManager's static client and
 * MessageHomeFragment's static location are cleared, so square post distances come from that
 * place. Each tap that starts a screen is followed by MineKit.next on the home, which builds the
 * screen from the home's latest started intent. Other tests clear server tables to reach the empty
 * message view, blank the nickname, log out through settings, or sign in as the head teacher to
 * reach the kindergarten mine tab and group creation.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.message.ChatAvtivity;
import com.zalvoria.app_teacher.pages.message.MessageHomeFragment;
import com.zalvoria.app_teacher.pages.organ.course.order.CourseOrdersActivity;
import com.zalvoria.app_teacher.pages.organ.global.AppHomeActivity;
import com.zalvoria.app_teacher.pages.organ.square.SquareHomeActivity;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.page.mine.MineAppShareActivity;
import com.zalvoria.libsv2.page.mine.MineFeedbackActivity;
import com.zalvoria.libsv2.page.mine.MineSettingsActivity;
import com.zalvoria.app_teacher.pages.user.UserLoginActivity;
import com.zalvoria.libsv2.user.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The organisation teacher's home after sign-in: its tabs, the messages tab and the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class AppHomeTest {

	/**
	 * setUp signs in as the organisation teacher, and a test may sign in again as someone else
	 * before calling openHome.
	 */
	private StandInServer server;
	/**
	 * Set only by openHome, so every test calls openHome before page() or any use of the home.
	 */
	private AppHomeActivity home;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.ORGAN_TEACHER);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Starts the home from a throwaway plain Activity, as after sign-in, and keeps the built home
	 * screen.
	 */
	private void openHome() {
		Activity login = Robolectric.buildActivity(Activity.class).setup().get();
		AppHomeActivity.showHomeActivity(login);
		home = next(login, AppHomeActivity.class);
	}

	/**
	 * The home window's root view, where the lists of every tab are looked up by id.
	 */
	private View page() {
		return home.getWindow().getDecorView();
	}

	/** The device is near the first square post (the stand-in location client asks this test's device). */
	private static void locateNearTheFirstPost() throws Exception {
		// These coordinates lie near the first square post, whose distance is later asserted as
		// 0.1km.
		Location place = new Location(LocationManager.GPS_PROVIDER);
		place.setLatitude(23.131);
		place.setLongitude(113.262);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(place);
		// Nulls the static sClient field by reflection, and the fragment's static mLocation, so
		// neither keeps a value set by an earlier test in the same process.
		Field client = BDLocationManager.class.getDeclaredField("sClient");
		client.setAccessible(true);
		client.set(null, null);
		MessageHomeFragment.mLocation = null;
	}

	@Test
	public void messagesListTheConversationsAndEachOpensItsPage() throws Exception {
		locateNearTheFirstPost();
		openHome();
		// The course tab is selected on open, and its list has two courses.
		assertTrue(home.findViewById(R.id.app_home_tab_course).isSelected());
		assertEquals("少儿美术", text(rows(page(), R.id.list_view, 2).getChildAt(0), R.id.item_course_title));
		home.findViewById(R.id.app_home_tab_message).performClick();
		assertTrue(home.findViewById(R.id.app_home_tab_message).isSelected());
		assertFalse(home.findViewById(R.id.app_home_tab_course).isSelected());
		// setMessagePop(true) shows the message badge, and loading the five-row message list must
		// hide it again.
		home.setMessagePop(true);
		rows(page(), R.id.message_home_list, 5);
		StandIn.idleUntil(() -> home.findViewById(R.id.app_home_message_pop).getVisibility() == View.GONE);
		View list = page().findViewById(R.id.message_home_list);
		// Row order is system messages, square, order messages, then the course group chat.
		assertEquals("系统消息|广场|订单消息|少儿美术群", title(list, 0) + "|" + title(list, 1) + "|" + title(list, 2) + "|" + title(list, 3));
		tap(page(), R.id.message_home_list, 0);
		assertEquals("系统消息", next(home, ShowWebPageActivity.class).getIntent().getStringExtra("title"));
		tap(page(), R.id.message_home_list, 1);
		SquareHomeActivity square = next(home, SquareHomeActivity.class);
		View posts = rows(square.getWindow().getDecorView(), R.id.square_home_list, 2);
		// Gives the first post's author and its distance from the simulated location.
		assertEquals("乐乐妈妈|0.1km", title(posts, 0) + "|" + text(((android.view.ViewGroup) posts).getChildAt(0), R.id.item_time));
		tap(page(), R.id.message_home_list, 2);
		assertEquals("co1", next(home, CourseOrdersActivity.class).getIntent().getStringExtra("courseId"));
		tap(page(), R.id.message_home_list, 3);
		assertEquals("g1", next(home, ChatAvtivity.class).getIntent().getStringExtra("objectId"));
	}

	/**
	 * Reads item_title from the given child row of a list.
	 */
	private static String title(View list, int row) {
		return text(((android.view.ViewGroup) list).getChildAt(row), R.id.item_title);
	}

	@Test
	public void noMessageButtonGoesToTheCourseTab() throws Exception {
		// With no system messages, square posts or courses, the message tab shows its empty view,
		// and that view's button switches back to the course tab.
		server.table("systemMessages").clear();
		server.table("squarePosts").clear();
		server.table("courses").clear();
		openHome();
		home.findViewById(R.id.app_home_tab_message).performClick();
		StandIn.idleUntil(() -> page().findViewById(R.id.message_home_empty).getVisibility() == View.VISIBLE);
		page().findViewById(R.id.message_home_empty_button).performClick();
		assertTrue(home.findViewById(R.id.app_home_tab_course).isSelected());
	}

	@Test
	public void mineTabShowsTheUserAndItsRowsOpenTheirScreens() throws Exception {
		openHome();
		home.findViewById(R.id.app_home_tab_mine).performClick();
		// The mine tab fills in the phone only after loading, so the test waits on it before
		// reading the name.
		StandIn.idleUntil(() -> text(page(), R.id.user_phone).equals("手机: 13800000002"));
		assertEquals("李老师", text(page(), R.id.user_name));
		rows(page(), R.id.mine_list_view1, 4);
		tap(page(), R.id.mine_list_view1, 0);
		next(home, MineAppShareActivity.class);
		// checkActivities(true) makes starting an intent with no matching activity throw; the
		// market row turns that into the toast asserted next.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(page(), R.id.mine_list_view1, 1);
		assertEquals("你的手机看上去没有安装应用市场", ShadowToast.getTextOfLatestToast());
		tap(page(), R.id.mine_list_view1, 2);
		MineFeedbackActivity feedback = next(home, MineFeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望加上课表导出");
		feedback.findViewById(R.id.top_title_right_button).performClick();
		StandIn.idleUntil(feedback::isFinishing);
		assertEquals("希望加上课表导出", server.table("feedbacks").get(0).optString("content"));

		tap(page(), R.id.mine_list_view1, 3);
		MineSettingsActivity settings = next(home, MineSettingsActivity.class);
		// Logout asks for confirmation, and the negative button leaves the user signed in and the
		// settings screen open.
		settings.findViewById(R.id.settings_logout_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.isFinishing());
		assertTrue(UserInfo.hasLogined());
		settings.findViewById(R.id.settings_logout_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(settings::isFinishing);
		// Confirming clears the login and token and finishes with LOGOUT_RESULT_CODE. Passing that
		// result to the home finishes the home and starts UserLoginActivity.
		assertEquals(MineSettingsActivity.LOGOUT_RESULT_CODE, shadowOf(settings).getResultCode());
		assertFalse(UserInfo.hasLogined());
		assertEquals("", UserInfo.getUserToken());
		answer(home, settings);
		assertTrue(home.isFinishing());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutANickNameTheMaskedPhoneIsTheName() throws Exception {
		// With a blank nickname, the name shows the phone number with its middle four digits
		// masked.
		server.find("users", "userId", "u2").put("nickName", "");
		openHome();
		home.findViewById(R.id.app_home_tab_mine).performClick();
		StandIn.idleUntil(() -> text(page(), R.id.user_name).equals("138****0002"));
	}

	@Test
	public void kindergartenUsersMineTabHasContactsPointsAndCoursewaresAndMessagesMakeGroups() throws Exception {
		// Signing in as the head teacher before openHome gives the eight-row kindergarten mine
		// tab. The tests use row 0 contacts, row 1 a web page titled 我的收藏, row 2 coursewares and
		// row 3 points.
		StandIn.signIn(StandIn.HEAD_TEACHER);
		openHome();
		home.findViewById(R.id.app_home_tab_mine).performClick();
		rows(page(), R.id.mine_list_view1, 8);
		tap(page(), R.id.mine_list_view1, 1);
		assertEquals("我的收藏", next(home, ShowWebPageActivity.class).getIntent().getStringExtra("title"));
		tap(page(), R.id.mine_list_view1, 0);
		Activity contacts = next(home, com.zalvoria.libsv2.page.mine.contact.MineContactsActivity.class);
		rows(contacts.getWindow().getDecorView(), R.id.list_view, 3);
		tap(contacts.getWindow().getDecorView(), R.id.list_view, 1);
		assertEquals("u3", next(contacts, com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity.class).getIntent().getStringExtra("userId"));
		tap(page(), R.id.mine_list_view1, 2);
		next(home, MineWareHouseActivity.class);
		tap(page(), R.id.mine_list_view1, 3);
		Activity points = next(home, com.zalvoria.libsv2.page.integral.IntegralHomeActivity.class);
		rows(points.getWindow().getDecorView(), R.id.list_view, 2);
		// The points total arrives after the list does, hence the separate wait.
		StandIn.idleUntil(() -> MineKit.text(points.getWindow().getDecorView(), R.id.integral_total).equals("5"));

		home.findViewById(R.id.app_home_tab_message).performClick();
		// The message tab's title-bar image opens group creation; choosing the first listed
		// contact and saving stores a group whose memberIds are u1 and u3.
		page().findViewById(R.id.message_home_view).findViewById(R.id.top_title_right_image).performClick();
		Activity create = next(home, com.zalvoria.libsv2.page.mine.contact.CreateGroupActivity.class);
		rows(create.getWindow().getDecorView(), R.id.list_view, 2);
		((EditText) create.findViewById(R.id.group_name)).setText("大一班老师");
		tap(create.getWindow().getDecorView(), R.id.list_view, 0);
		create.findViewById(R.id.top_title_right_button).performClick();
		StandIn.idleUntil(create::isFinishing);
		JSONObject group = server.find("chatGroups", "name", "大一班老师");
		assertEquals("u1,u3", group.optString("memberIds"));
	}
}
