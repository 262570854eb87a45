package com.zalvoria.app_teacher.pages.kindergarten.morncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.api.ApiMorncheck;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.ChildCareSignInActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.LifeTeacherCheckDoseDetailActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.DoseListDetailActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.util.DbMornCheckUtil;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.page.morncheck.DoseTakePhotoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.kindergarten.morncheck.MornCheckTests.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedicineTest {

	private StandInServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(MornCheckTests.CHILDCARE_WORKER);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private LifeTeacherCheckDoseDetailActivity openDetail() throws Exception {
		LifeTeacherCheckDoseDetailActivity.showActivity(host, ApiMorncheck.signInByQR("KWB-MC-ch2"), false, null);
		LifeTeacherCheckDoseDetailActivity detail = next(host, LifeTeacherCheckDoseDetailActivity.class);
		DataListView list = (DataListView) detail.findViewById(R.id.list_view);
		StandIn.idleUntil(() -> list.getDataList().getItemsCount() == 1);
		assertEquals("止咳糖浆", list.getDataItem(0).getString("remark"));
		return detail;
	}

	@Test
	public void theChildsMedicineIsRefusedOrAcceptedOrAppliedFor() throws Exception {
		LifeTeacherCheckDoseDetailActivity refuse = openDetail();
		refuse.findViewById(R.id.dose_detail_list_refuse_retrun_back_button).performClick();
		StandIn.idleUntil(refuse::isFinishing);
		JSONObject check = server.find("mornChecks", "studentId", "ch2");
		assertEquals("4 拒绝给药", check.optInt("status") + " " + check.optString("remark"));

		LifeTeacherCheckDoseDetailActivity accept = openDetail();
		accept.findViewById(R.id.dose_detail_list_accept_button).performClick();
		StandIn.idleUntil(accept::isFinishing);
		assertEquals(2, check.optInt("status"));
		assertEquals("晨检成功", ShadowToast.getTextOfLatestToast());

		LifeTeacherCheckDoseDetailActivity apply = openDetail();
		apply.findViewById(R.id.dose_detail_list_apply_for_dose_button).performClick();
		next(apply, DoseListDetailActivity.class);
	}

	/** Adds a medicine photo through the photo screen, answering its gallery intent as the gallery would. */
	private void addPhoto(DoseListDetailActivity doses, File picture) throws Exception {
		doses.findViewById(R.id.dose_detail_list_add_button).performClick();
		Intent toPhoto = shadowOf(doses).getNextStartedActivity();
		DoseTakePhotoActivity photo = Robolectric.buildActivity(DoseTakePhotoActivity.class, toPhoto).setup().get();
		photo.findViewById(com.zalvoria.libsv2.R.id.dose_take_photo_album).performClick();
		Intent gallery = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		StandIn.idleUntil(() -> {
			photo.findViewById(com.zalvoria.libsv2.R.id.dose_take_photo_confirm).performClick();
			return photo.isFinishing();
		});
		assertEquals(DoseTakePhotoActivity.DOSE_TAKE_PHOTO_RESULT, shadowOf(photo).getResultCode());
		shadowOf(doses).receiveResult(toPhoto, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
	}

	@Test
	public void photosAreUploadedSavedDeletedAndConfirmed() throws Exception {
		File picture = File.createTempFile("medicine", ".png");
		Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
		DoseListDetailActivity.show(host, ApiMorncheck.signInByQR("KWB-MC-ch1").detailinfo);
		DoseListDetailActivity doses = next(host, DoseListDetailActivity.class);
		DataListView list = (DataListView) doses.findViewById(R.id.list_view);

		doses.findViewById(R.id.dose_detail_list_confirm_button).performClick();
		assertEquals("请先添加药品", ShadowToast.getTextOfLatestToast());

		addPhoto(doses, picture);
		StandIn.idleUntil(() -> list.getDataList().getItemsCount() == 1);
		JSONObject saved = server.find("medicines", "studentId", "ch1");
		String url = saved.getJSONArray("pic").getJSONObject(0).getString("imgUrl");
		assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
		assertEquals(saved.getString("id"), list.getDataItem(0).getString("id"));

		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(com.zalvoria.libsv2.R.id.dose_detail_cancel).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要删除该项药品吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(() -> list.getDataList().getItemsCount() == 0);
		assertNull(server.find("medicines", "studentId", "ch1"));

		addPhoto(doses, picture);
		StandIn.idleUntil(() -> list.getDataList().getItemsCount() == 1);
		doses.findViewById(R.id.dose_detail_list_confirm_button).performClick();
		StandIn.idleUntil(() -> shadowOf(doses).peekNextStartedActivity() != null);
		next(doses, ChildCareSignInActivity.class);
		assertEquals(2, server.find("mornChecks", "studentId", "ch1").optInt("status"));
		assertEquals(1, DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_PILL));
	}
}
