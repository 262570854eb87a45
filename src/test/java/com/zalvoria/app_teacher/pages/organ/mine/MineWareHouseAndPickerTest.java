/*
 * Checks two small screens, each opened through its static launcher from a plain host Activity and
 * taken from the host's latest started intent by MineKit.next. The first is the courseware list,
 * whose two rows open CoursewareDownAndUpActivity with downOrUp 2 for downloads and 1 for uploads.
 * The second is the user type picker. The picker test shows three things: a preselected id is
 * returned as it is on done, an empty preselection blocks done with a toast, and a tapped row is
 * returned with the picker's own result code.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;
import android.content.Intent;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareDownAndUpActivity;
import com.zalvoria.libsv1.data.model.DataItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My coursewares' two rows, and the user type picker. */
@RunWith(RobolectricTestRunner.class)
public class MineWareHouseAndPickerTest {

	private StandInServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.ORGAN_TEACHER);
		// A plain Activity used only as the opener passed to both launchers.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void myCoursewaresRowsOpenDownloadsAndUploads() throws Exception {
		MineWareHouseActivity.showWareHouseActivity(host);
		MineWareHouseActivity page = next(host, MineWareHouseActivity.class);
		// Two rows; tap returns the tapped row's view, so its label can be read from the same
		// call.
		rows(page.getWindow().getDecorView(), R.id.listView_warehouse, 2);
		assertEquals("我下载过的", text(tap(page.getWindow().getDecorView(), R.id.listView_warehouse, 0), R.id.textview_ware));
		assertEquals(2, next(page, CoursewareDownAndUpActivity.class).getIntent().getIntExtra("downOrUp", 0));
		tap(page.getWindow().getDecorView(), R.id.listView_warehouse, 1);
		assertEquals(1, next(page, CoursewareDownAndUpActivity.class).getIntent().getIntExtra("downOrUp", 0));
	}

	@Test
	public void pickerPreselectsTheGivenTypeAndAnswersTheTappedOne() throws Exception {
		// Preselecting ut2 lets done return that item at once, with no row tapped.
		UserTypePickerActivity.showPicker(host, "ut2");
		UserTypePickerActivity picker = next(host, UserTypePickerActivity.class);
		rows(picker.getWindow().getDecorView(), R.id.list_view, 3);
		picker.findViewById(R.id.top_title_right_button).performClick();
		Intent data = shadowOf(picker).getResultIntent();
		assertEquals("ut2", ((DataItem) data.getParcelableExtra("selectedDetail")).getString("id"));

		// With an empty id nothing is selected, so done shows a toast and the picker stays open
		// until a row is tapped.
		UserTypePickerActivity.showPicker(host, "");
		picker = next(host, UserTypePickerActivity.class);
		rows(picker.getWindow().getDecorView(), R.id.list_view, 3);
		picker.findViewById(R.id.top_title_right_button).performClick();
		assertEquals("请先选择身份再点完成", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		tap(picker.getWindow().getDecorView(), R.id.list_view, 2);
		picker.findViewById(R.id.top_title_right_button).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(UserTypePickerActivity.PICKER_USER_TYPE_DICT_RESULT, shadowOf(picker).getResultCode());
		// The result carries the tapped row's dictionary item, here row 2 with value 机构Owner.
		assertEquals("机构Owner", ((DataItem) shadowOf(picker).getResultIntent().getParcelableExtra("selectedDetail")).getString("value"));
	}
}
