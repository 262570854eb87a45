/*
 * Covers a teacher opening a class's children, one child's growth log, and a record's pictures.
 * The test first adds a newer record to the server's growLogs table. It then follows the child
 * list to the log screen and flattens every row of the log into one string. That string shows how
 * records are grouped under year header rows, newest first. A picture tap carries the record's
 * photos to the photo browser, which opens at the tapped index. A child with no records gets a
 * single empty-state row.
 */
package com.zalvoria.app_teacher.pages.kindergarten.log;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.log.BabyGrowLogActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrowthLogTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.HEAD_TEACHER);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void classChildrenOpenTheirGrowthLogAndPictures() throws Exception {
		// stored after the seeded records, listed first: the server answers newest first
		server.table("growLogs").add(new JSONObject().put("id", "gl9").put("studentId", "ch2")
				.put("recordDateStr", "2017-01-10").put("messageContent", "新年快乐。").put("nickName", "王老师"));
		// The class screen is started from a plain host, and its recorded intent is used to build
		// it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LogStudentListActivity.showLogStudentListActivity(host, "c1");
		LogStudentListActivity students = Robolectric.buildActivity(LogStudentListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		final DataListView list = (DataListView) students.findViewById(R.id.student_file_school_listview);
		// Class c1 has two children, and both rows are awaited before their names are read.
		StandIn.idleUntil(() -> list.getChildCount() == 2);
		assertEquals("张小明", text(list.getChildAt(0), R.id.item_name));
		assertEquals("李小红", text(list.getChildAt(1), R.id.item_name));

		// Row 1 opens the second child's log; row 0 is used at the end for the child without
		// records.
		list.performItemClick(list.getChildAt(1), 1, 1);
		BabyGrowLogActivity log = Robolectric.buildActivity(BabyGrowLogActivity.class,
				shadowOf(students).getNextStartedActivity()).setup().get();
		final DataListView records = (DataListView) log.findViewById(com.zalvoria.libsv2.R.id.baby_grow_log_listview);
		// The log loads asynchronously; the test waits for any items, since the full list arrives
		// in one answer.
		StandIn.idleUntil(() -> records.getDataList().getItemsCount() > 0);
		// Year header rows show only the year; record rows show date, text, publisher and the
		// picture count. The 2017 record added above comes first.
		assertEquals("2017年|2017年 1月10日 新年快乐。 by 王老师 0|2016年|2016年 5月20日 六一节目排练，唱得很认真。 by 王老师 3|2016年 3月5日 学会了自己穿鞋。 by 王老师 1"
						+ "|2015年|2015年 12月1日 第一次上台讲故事。 by 李妈妈 0",
				rows(records));

		// Position 3 is the 2016 record with 3 pictures: 0 and 2 are year headers and 1 is the
		// 2017 record.
		DataGridView grid = (DataGridView) records.getAdapter().getView(3, null, records).findViewById(R.id.item_gridview);
		// Tapping picture index 1 opens the browser at item 1, shown as "2/3".
		grid.performItemClick(null, 1, 1);
		Intent browse = shadowOf(log).getNextStartedActivity();
		PhotoBrowseActivity photos = Robolectric.buildActivity(PhotoBrowseActivity.class, browse).setup().get();
		assertEquals(1, ((ViewPager) photos.findViewById(R.id.photo_browse_viewpager)).getCurrentItem());
		assertEquals("2/3", text(photos.getWindow().getDecorView(), R.id.photo_browse_index));
		DataResult shown = browse.getParcelableExtra("photos");
		assertEquals("http://api.schoolapp.example/files/gl1b.png", shown.getItem(1).getString("url"));
		// the seeded picture is served as a picture
		try (InputStream in = new URL(shown.getItem(1).getString("url")).openStream()) {
			assertNotNull(BitmapFactory.decodeStream(in));
		}

		list.performItemClick(list.getChildAt(0), 0, 0);
		BabyGrowLogActivity empty = Robolectric.buildActivity(BabyGrowLogActivity.class,
				shadowOf(students).getNextStartedActivity()).setup().get();
		final DataListView none = (DataListView) empty.findViewById(com.zalvoria.libsv2.R.id.baby_grow_log_listview);
		// text returns null while no row exists yet, so the condition stays false instead of
		// throwing until the empty-state row is drawn.
		StandIn.idleUntil(() -> "暂无数据".equals(text(none.getChildAt(0), R.id.common_list_cell_text)));
	}

	/** Each row as the screen draws it: the shown year, month, text and publisher, and its picture count. */
	private static String rows(DataListView list) {
		// Rows are built by the adapter for each data item, not read from the screen, so rows
		// outside the visible area count too.
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getDataList().getItemsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder shown = new StringBuilder();
			for (int id : new int[]{R.id.item_year, R.id.item_month, R.id.item_content, R.id.item_publisher}) {
				// Hidden fields are skipped, which is why a header row contributes only its year.
				if (row.findViewById(id).getVisibility() == View.VISIBLE) {
					shown.append(shown.length() > 0 ? " " : "").append(text(row, id));
				}
			}
			DataGridView grid = (DataGridView) row.findViewById(R.id.item_gridview);
			if (grid.getVisibility() == View.VISIBLE) {
				// The picture count is added only when the record's grid is visible.
				shown.append(" ").append(grid.getDataList().getItemsCount());
			}
			all.append(i > 0 ? "|" : "").append(shown);
		}
		return all.toString();
	}

	private static String text(View parent, int id) {
		// Null results let callers poll before a view exists instead of failing with an exception.
		if (parent == null) {
			return null;
		}
		TextView view = (TextView) parent.findViewById(id);
		return view == null ? null : view.getText().toString();
	}
}
