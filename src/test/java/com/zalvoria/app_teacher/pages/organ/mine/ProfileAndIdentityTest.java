/*
 * Walks the signed-in organisation teacher, account u2, through the profile and identity pages:
 * filling form rows, picking album photos and choosing from picker screens. It then checks the
 * records saved on the StandInServer and the status text and colour the pages show after resuming.
 * setUp starts a fresh server and signs in before each test, and tearDown stops it, so each test
 * starts from the server's initial tables. Waits go through StandIn.idleUntil with a condition
 * rather than asserting at once, since saves and reloads finish later.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv2.page.common.CheckDictActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The organisation teacher's profile: its status rows, basic info and the identity checks. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndIdentityTest {

	/**
	 * Started fresh in setUp and stopped in tearDown; identity and the assertions read its tables
	 * directly.
	 */
	private StandInServer server;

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
	 * Precondition: the row must already be a child of the list. Otherwise getChildAt returns null
	 * and this throws, so use shown while the list may be reloading.
	 */
	private static TextView status(Activity page, int row, int id) {
		return (TextView) ((android.view.ViewGroup) page.findViewById(R.id.list_view)).getChildAt(row).findViewById(id);
	}

	/** The text of a row's view, or "" while the row is not there (the list loading again). */
	private static String shown(Activity page, int row, int id) {
		View child = ((android.view.ViewGroup) page.findViewById(R.id.list_view)).getChildAt(row);
		View view = child == null ? null : child.findViewById(id);
		return view instanceof TextView ? ((TextView) view).getText().toString() : "";
	}

	/**
	 * Scans the identities table for u2's record of the given type and returns null when there is
	 * none. The tests save type 2 from the teacher page, type 1 from the ID page and type 4 from
	 * the agency page.
	 */
	private JSONObject identity(int type) {
		for (JSONObject r : server.table("identities")) {
			if (r.optString("userId").equals("u2") && r.optInt("type") == type) return r;
		}
		return null;
	}

	@Test
	public void basicInfoIsSavedWithPhotoAndTypeAndTheStatusTurnsGreen() throws Exception {
		ActivityController<UserProfileActivity> profile = fromMineHeader(UserProfileActivity.class);
		// Waits for the three profile rows. Row 0 starts as (未完善) in grey #B5B5B5, and row 1 as
		// (已认证) in green #006600.
		rows(view(profile.get()), R.id.list_view, 3);
		assertEquals("(未完善)", status(profile.get(), 0, R.id.item_status).getText().toString());
		assertEquals(Color.parseColor("#B5B5B5"), status(profile.get(), 0, R.id.item_status).getCurrentTextColor());
		assertEquals("(已认证)", status(profile.get(), 1, R.id.item_status).getText().toString());
		assertEquals(Color.parseColor("#006600"), status(profile.get(), 1, R.id.item_status).getCurrentTextColor());

		tap(view(profile.get()), R.id.list_view, 0);
		UserBasicInfoActivity basic = next(profile.get(), UserBasicInfoActivity.class);
		rows(view(basic), R.id.list_view, 5);
		// Row 0 takes the name, row 2 the sex through its female button and row 3 the photo, while
		// row 4 opens the type picker. Row 1 is left as it is.
		type(view(basic), R.id.list_view, 0, "李晓");
		((android.view.ViewGroup) basic.findViewById(R.id.list_view)).getChildAt(2).findViewById(R.id.form_cell_female).performClick();
		tap(view(basic), R.id.list_view, 3);
		pickFromAlbum(basic, 120, 90);
		tap(view(basic), R.id.list_view, 4);
		UserTypePickerActivity picker = next(basic, UserTypePickerActivity.class);
		rows(view(picker), R.id.list_view, 3);
		tap(view(picker), R.id.list_view, 1);
		picker.findViewById(R.id.top_title_right_button).performClick();
		// Returns the picker's choice, row 1, to the basic-info page before it saves. The saved
		// user then holds type ut2 and its label 独立老师.
		answer(basic, picker);
		basic.findViewById(R.id.top_title_right_button).performClick();
		// The users table is read only once the page is finishing, which is how the save ends.
		StandIn.idleUntil(basic::isFinishing);
		JSONObject user = server.find("users", "userId", "u2");
		assertEquals("李晓|女|ut2|独立老师", user.optString("realName") + "|" + user.optString("sex") + "|"
				+ user.optString("userType") + "|" + user.optString("userTypeStr"));
		assertTrue(user.optString("headImgUrl").startsWith(StandInServer.FILE_URL_PREFIX));

		// Pausing and resuming makes the profile load again. shown gives an empty string while the
		// rows are missing, and row 0 then turns to (已完善) in green.
		profile.pause().resume();
		StandIn.idleUntil(() -> shown(profile.get(), 0, R.id.item_status).equals("(已完善)"));
		assertEquals(Color.parseColor("#006600"), status(profile.get(), 0, R.id.item_status).getCurrentTextColor());
	}

	@Test
	public void identityChecksAreSavedAndTheHomeShowsTheirState() throws Exception {
		UserProfileActivity profile = fromMineHeader(UserProfileActivity.class).get();
		rows(view(profile), R.id.list_view, 3);
		tap(view(profile), R.id.list_view, 1);
		ActivityController<UserIdentityHomeActivity> home = open(profile, UserIdentityHomeActivity.class);
		rows(view(home.get()), R.id.list_view, 4);
		// On the identity home, row 0 starts as 已认证 and row 1 as 未认证.
		assertEquals("已认证|未认证", status(home.get(), 0, R.id.item_value).getText() + "|" + status(home.get(), 1, R.id.item_value).getText());

		tap(view(home.get()), R.id.list_view, 1);
		UserIdentityProActivity teacher = next(home.get(), UserIdentityProActivity.class);
		// Submit stays disabled until an image is uploaded, so the test waits for it to enable
		// rather than clicking at once.
		assertFalse(teacher.findViewById(R.id.submit_button).isEnabled());
		teacher.findViewById(R.id.identity_upload).performClick();
		pickFromAlbum(teacher, 640, 640);
		StandIn.idleUntil(() -> teacher.findViewById(R.id.submit_button).isEnabled());
		teacher.findViewById(R.id.submit_button).performClick();
		StandIn.idleUntil(teacher::isFinishing);
		assertTrue(identity(2).optString("teacherImageUrl").startsWith(StandInServer.FILE_URL_PREFIX));
		home.pause().resume();
		// After resuming, row 1 reads 认证中 in #FF9933, following the type 2 record just saved.
		StandIn.idleUntil(() -> shown(home.get(), 1, R.id.item_value).equals("认证中"));
		assertEquals(Color.parseColor("#FF9933"), status(home.get(), 1, R.id.item_value).getCurrentTextColor());

		tap(view(home.get()), R.id.list_view, 0);
		UserIdentityIdActivity id = next(home.get(), UserIdentityIdActivity.class);
		rows(view(id), R.id.list_view, 4);
		// A single space counts as no ID number, so saving is refused with the 请输入证件号码 toast.
		type(view(id), R.id.list_view, 2, " ");
		id.findViewById(R.id.top_title_right_button).performClick();
		assertEquals("请输入证件号码", ShadowToast.getTextOfLatestToast());
		tap(view(id), R.id.list_view, 1);
		CheckDictActivity dict = next(id, CheckDictActivity.class);
		rows(view(dict), R.id.list_view, 2);
		// Picks row 1 of the dictionary; the saved record later holds idType idt2 for this choice.
		tap(view(dict), R.id.list_view, 1);
		answer(id, dict);
		rows(view(id), R.id.list_view, 4);
		type(view(id), R.id.list_view, 2, "E12345678");
		tap(view(id), R.id.list_view, 3);
		pickFromAlbum(id, 640, 640);
		// Waits until row 3 of the data list holds the uploaded image's value before saving. The
		// saved type 1 record then has the picked type, the typed number and flag 2.
		StandIn.idleUntil(() -> id.findViewById(R.id.list_view) != null && !((com.zalvoria.libsv1.list.DataListView) id.findViewById(R.id.list_view)).getDataList().getItem(3).getString("value").isEmpty());
		id.findViewById(R.id.top_title_right_button).performClick();
		StandIn.idleUntil(id::isFinishing);
		assertEquals("idt2|E12345678|2", identity(1).optString("idType") + "|" + identity(1).optString("idCard") + "|" + identity(1).optInt("flag"));

		tap(view(home.get()), R.id.list_view, 3);
		UserIdentityAgencyActivity agency = next(home.get(), UserIdentityAgencyActivity.class);
		rows(view(agency), R.id.list_view, 5);
		type(view(agency), R.id.list_view, 0, "星光艺术");
		type(view(agency), R.id.list_view, 1, "91440101MA5");
		type(view(agency), R.id.list_view, 3, "MA5-0001");
		agency.findViewById(R.id.top_title_right_button).performClick();
		// The name and codes alone are refused: the licence photo in row 2 must be uploaded first.
		assertEquals("请上传营业执照照片", ShadowToast.getTextOfLatestToast());
		tap(view(agency), R.id.list_view, 2);
		pickFromAlbum(agency, 640, 640);
		StandIn.idleUntil(() -> !((com.zalvoria.libsv1.list.DataListView) agency.findViewById(R.id.list_view)).getDataList().getItem(2).getString("value").isEmpty());
		// Row 4 takes a second photo. Each upload is awaited through its row's value, and the type
		// 4 record must hold both URLs under the server's file prefix, with flag 2.
		tap(view(agency), R.id.list_view, 4);
		pickFromAlbum(agency, 640, 640);
		StandIn.idleUntil(() -> !((com.zalvoria.libsv1.list.DataListView) agency.findViewById(R.id.list_view)).getDataList().getItem(4).getString("value").isEmpty());
		agency.findViewById(R.id.top_title_right_button).performClick();
		StandIn.idleUntil(agency::isFinishing);
		JSONObject organ = identity(4);
		assertEquals("星光艺术|91440101MA5|MA5-0001|2", organ.optString("organName") + "|" + organ.optString("businessCode") + "|"
				+ organ.optString("organCode") + "|" + organ.optInt("flag"));
		assertTrue(organ.optString("businessImageUrl").startsWith(StandInServer.FILE_URL_PREFIX)
				&& organ.optString("organImageUrl").startsWith(StandInServer.FILE_URL_PREFIX));
	}
}
