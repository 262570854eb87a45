/*
 * Covers two profile forms reached from the mine tab header through MineKit.fromMineHeader: the
 * organisation's advertisement, opened from the user profile's third row, and the kindergarten
 * user's own profile. Each test fills rows of a DataListView form with type and tap. Sub-screens
 * such as the address dictionary, the description input and the album picker are answered by
 * passing their results back with answer or pickFromAlbum. The test then presses the title-bar
 * save button and, once the screen is finishing, reads what the server stored. The signed-in user
 * decides which profile screen the header opens, so each test signs in itself.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.user.KinderGartenUserProfilePageActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.page.common.CheckAssociateDictActivity;
import com.zalvoria.libsv2.page.common.MultiContentInputActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The organisation's advertisement, and the kindergarten user's profile. */
@RunWith(RobolectricTestRunner.class)
public class AdAndKinderGartenProfileTest {

	/**
	 * Started before and stopped after every test; signing in is left to each test because the
	 * user differs.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void advertisementIsSavedWithItsPhotos() throws Exception {
		StandIn.signIn(StandIn.ORGAN_TEACHER);
		UserProfileActivity profile = fromMineHeader(UserProfileActivity.class).get();
		// The profile list has three rows, and index 2 opens the advertisement form.
		rows(view(profile), R.id.list_view, 3);
		tap(view(profile), R.id.list_view, 2);
		UserAdvertisementActivity ad = next(profile, UserAdvertisementActivity.class);
		// Five form rows, used below as 0 name, 1 address, 2 photo grid, 3 phone and 4
		// description.
		DataListView list = rows(view(ad), R.id.list_view, 5);
		type(view(ad), R.id.list_view, 0, "星光艺术中心");
		type(view(ad), R.id.list_view, 3, "02088886666");
		tap(view(ad), R.id.list_view, 1);
		CheckAssociateDictActivity address = next(ad, CheckAssociateDictActivity.class);
		// The dictionary fills its list after opening, so the test waits for both entries before
		// tapping the first.
		StandIn.idleUntil(() -> ((DataListView) address.findViewById(R.id.list_view)).getDataList().getItemsCount() == 2);
		tap(view(address), R.id.list_view, 0);
		// answer hands the finished dictionary's result code and intent to the form, which is how
		// the chosen address reaches row 1.
		answer(ad, address);
		tap(view(ad), R.id.list_view, 4);
		MultiContentInputActivity desc = next(ad, MultiContentInputActivity.class);
		((EditText) desc.findViewById(R.id.content_input)).setText("小班教学，培养兴趣。");
		desc.findViewById(R.id.top_title_right_button).performClick();
		answer(ad, desc);
		// With every field but a photo filled, saving is refused with the 请添加宣传图片 toast.
		ad.findViewById(R.id.top_title_right_button).performClick();
		assertEquals("请添加宣传图片", ShadowToast.getTextOfLatestToast());

		// Grid item 0 opens the picker dialog, and after the picked picture is processed the
		// grid's count reaches 2.
		DataGridView grid = (DataGridView) list.getChildAt(2).findViewById(R.id.form_cell_grid);
		grid.performItemClick(null, 0, 0);
		pickFromAlbum(ad, 400, 300);
		StandIn.idleUntil(() -> ((DataGridView) list.getChildAt(2).findViewById(R.id.form_cell_grid)).getCount() == 2);
		ad.findViewById(R.id.top_title_right_button).performClick();
		StandIn.idleUntil(ad::isFinishing);
		JSONObject saved = server.find("organAds", "userId", "u2");
		// The expected fields are joined by |, ending with adFlag 1 and a pic array of length 1
		// after one photo.
		assertEquals("星光艺术中心|阳光路1号|02088886666|小班教学，培养兴趣。|1|1", saved.optString("name") + "|" + saved.optString("address")
				+ "|" + saved.optString("phone") + "|" + saved.optString("desc") + "|" + saved.optInt("adFlag") + "|"
				+ saved.getJSONArray("pic").length());
	}

	@Test
	public void aPhotoPickedToReplaceAnotherReplacesItAfterTheScreenIsRecreated() throws Exception {
		StandIn.signIn(StandIn.ORGAN_TEACHER);
		String url = StandInServer.FILE_URL_PREFIX + "gl1a.png";
		// Seeds an advertisement for u2 with adFlag 0 and one picture, pic1, whose URLs lie under
		// FILE_URL_PREFIX.
		server.table("organAds").add(new JSONObject().put("userId", "u2").put("adFlag", 0).put("pic",
				new JSONArray().put(new JSONObject().put("id", "pic1").put("imgUrl", url).put("thumbnailUrl", url))));
		ActivityController<UserAdvertisementActivity> ad = Robolectric.buildActivity(UserAdvertisementActivity.class).setup();
		DataListView list = rows(view(ad.get()), R.id.list_view, 5);
		((DataGridView) list.getChildAt(2).findViewById(R.id.form_cell_grid)).performItemClick(null, 0, 0);
		// Item 0 of the first dialog chooses replacement, and item 1 of the next dialog chooses
		// the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 替换
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
		Intent gallery = shadowOf(ad.get()).getNextStartedActivityForResult().intent;
		// The screen is recreated between starting the gallery and receiving its result, so the
		// new instance must still know that item 0 is being replaced.
		ad.recreate();
		shadowOf(ad.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(ad.get(), 400, 300))));
		StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// There is still one picture and its id is no longer pic1, so the upload replaced the old
		// picture rather than adding another.
		JSONArray pics = server.find("organAds", "userId", "u2").getJSONArray("pic");
		assertEquals(1, pics.length());
		assertFalse("pic1".equals(pics.getJSONObject(0).optString("id")));
	}

	@Test
	public void kindergartenProfileIsSavedAndAnEmptyNameRefused() throws Exception {
		// The head teacher's header opens the kindergarten profile with six rows, and row 5's
		// value reads 班主任.
		StandIn.signIn(StandIn.HEAD_TEACHER);
		KinderGartenUserProfilePageActivity page = fromMineHeader(KinderGartenUserProfilePageActivity.class).get();
		rows(view(page), R.id.kinder_garten_user_profile_listview, 6);
		assertEquals("班主任", ((DataListView) page.findViewById(R.id.kinder_garten_user_profile_listview)).getDataItem(5).getString("value"));
		tap(view(page), R.id.kinder_garten_user_profile_listview, 1);
		// Row 1 is the avatar, and its value stays empty until the picked picture is uploaded.
		pickFromAlbum(page, 100, 100);
		StandIn.idleUntil(() -> !((DataListView) page.findViewById(R.id.kinder_garten_user_profile_listview)).getDataItem(1).getString("value").isEmpty());
		// An empty nickname keeps the page open and shows the 请输入昵称 toast.
		type(view(page), R.id.kinder_garten_user_profile_listview, 0, "");
		page.findViewById(R.id.top_title_right_button).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());

		type(view(page), R.id.kinder_garten_user_profile_listview, 0, "王园长");
		((android.view.ViewGroup) page.findViewById(R.id.kinder_garten_user_profile_listview)).getChildAt(2)
				.findViewById(R.id.form_cell_male).performClick();
		page.findViewById(R.id.top_title_right_button).performClick();
		StandIn.idleUntil(page::isFinishing);
		JSONObject user = server.find("users", "userId", "u1");
		assertEquals("王园长|男", user.optString("nickName") + "|" + user.optString("sex"));
		// The saved avatar URL starts with the server's file prefix, so it points at the uploaded
		// picture.
		assertTrue(user.optString("headImgUrl").startsWith(StandInServer.FILE_URL_PREFIX));
	}
}
