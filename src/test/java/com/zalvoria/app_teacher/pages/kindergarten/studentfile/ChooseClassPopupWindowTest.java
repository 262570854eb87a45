/*
 * Checks the class-choosing popup as the head teacher: opened for school s1, it lists that
 * school's classes from the StandIn server and hands a picked class back to its listener. setUp
 * starts the server and signs in before each test, and tearDown stops it so the next test starts
 * from fresh data.
 */
package com.zalvoria.app_teacher.pages.kindergarten.studentfile;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.list.DataListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChooseClassPopupWindowTest {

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
	public void listsTheSchoolsClassesAndHandsBackThePick() throws Exception {
		// showInView needs a window's decor view, so a bare activity is set up as the anchor.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChooseClassPopupWindow popup = ChooseClassPopupWindow.build();
		final StringBuilder picked = new StringBuilder();
		// The listener writes the id and name into picked, so the assert can show that the
		// callback ran and what it passed.
		popup.setClickBackListener(new ChooseClassPopupWindow.OnClickBackListener() {
			@Override
			public void back(String classId, String className) {
				picked.append(classId).append(' ').append(className);
			}
		});
		popup.showInView(host.getWindow().getDecorView(), "s1");
		final DataListView list = (DataListView) popup.getContentView().findViewById(R.id.choose_class_listview);
		// School s1 has two classes, which arrive only after the popup's load finishes.
		StandIn.idleUntil(() -> list.getDataList().getItemsCount() == 2);
		assertEquals("中二班", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_class)).getText().toString());

		// Picking position 1 reports c2 中二班 and then swaps the list for the loading text 数据正在提交.
		list.performItemClick(null, 1, 1);
		assertEquals("c2 中二班", picked.toString());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("数据正在提交", ((TextView) popup.getContentView().findViewById(R.id.loading_textview)).getText().toString());
	}
}
