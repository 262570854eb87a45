/*
 * Checks the childcare worker's grid of today's children and the morning statistics screen against
 * the records the StandIn server holds. The grid tests open TodayMorningCheckActivity from a bare
 * host activity and either pick a child and confirm, or tap confirm before the list arrives. The
 * statistics tests change stored checks or grades first and then open the screen. chart and charts
 * flatten the three pie charts into one string of title, slice label and value, so each state is
 * compared in a single assert.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.LifeTeacherMornCheckActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.view.BaseTabBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TodayAndStatisticsTest extends MornCheckScreens {

	/**
	 * Every test runs as the childcare worker, signed in by the base class before each test.
	 */
	public TodayAndStatisticsTest() {
		super(CHILDCARE_WORKER);
	}

	@Test
	public void todaysGridShowsEachChildsStatusAndAPickedChildIsCheckedAgain() throws Exception {
		TodayMorningCheckActivity.showCheck(host);
		TodayMorningCheckActivity today = next(host, TodayMorningCheckActivity.class);
		DataGridView grid = (DataGridView) today.findViewById(R.id.morning_check_gridview);
		// The server holds three children for this worker; the cells exist only once the load
		// finishes.
		StandIn.idleUntil(() -> grid.getDataList().getItemsCount() == 3);
		StringBuilder shown = new StringBuilder();
		// Each cell is drawn through row, and its name, class and result are joined with a '|'
		// after every child.
		for (int i = 0; i < 3; i++) {
			View cell = row(grid, i);
			shown.append(text(cell, R.id.morning_check_gridview_textview_name)).append(' ')
					.append(text(cell, R.id.banji_textView)).append(' ')
					.append(text(cell, R.id.morning_check_gridview_textview_result)).append('|');
		}
		assertEquals("张小明 大一班 未到|李小红 大一班 给药|赵小刚 中二班 健康|", shown.toString());

		// Picking position 2 marks 赵小刚's cell, and the visible show_view is that mark.
		grid.performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.show_view).getVisibility());
		// Confirm asks through a dialog; the positive answer ends this screen and opens the check
		// screen for the picked child.
		today.findViewById(R.id.sure_button_check).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(today::isFinishing);
		LifeTeacherMornCheckActivity check = next(today, LifeTeacherMornCheckActivity.class);
		assertEquals("赵小刚", text(check, R.id.student_detail_name));
	}

	@Test
	public void confirmTappedWhileTheListLoadsDoesNothing() throws Exception {
		TodayMorningCheckActivity.showCheck(host);
		TodayMorningCheckActivity today;
		synchronized (server) { // the server answers the list once the tap is done
			today = next(host, TodayMorningCheckActivity.class);
			today.findViewById(R.id.sure_button_check).performClick();
		}
		DataGridView grid = (DataGridView) today.findViewById(R.id.morning_check_gridview);
		StandIn.idleUntil(() -> grid.getDataList().getItemsCount() == 3);
		// The early tap happened with no list and nothing picked, so the screen is still open
		// after the list loads.
		assertFalse(today.isFinishing());
	}

	/**
	 * Builds the title followed by each slice's label '=' its value cut to an int, e.g. "
	 * 未到50.0%=50"; a chart with no data yields only its title.
	 */
	private static String chart(Activity screen, int title, int chart) {
		PieData data = ((PieChart) screen.findViewById(chart)).getData();
		StringBuilder shown = new StringBuilder(((TextView) screen.findViewById(title)).getText());
		for (int i = 0; data != null && i < data.getXVals().size(); i++) {
			shown.append(' ').append(data.getXVals().get(i)).append('=').append((int) data.getDataSet().getYVals().get(i).getVal());
		}
		return shown.toString();
	}

	/**
	 * Joins the status, arrival and late charts in that order with " | ".
	 */
	private static String charts(Activity screen) {
		return chart(screen, R.id.chart1_title, R.id.transparent_pie_chart) + " | "
				+ chart(screen, R.id.chart2_title, R.id.hole_pie_chart) + " | "
				+ chart(screen, R.id.chart3_title, R.id.late_pie_chart);
	}

	@Test
	public void eachGradesChartsShowTheRatesOfTheStoredChecks() throws Exception {
		// ch2 becomes late and ch3 gets status 0 before the screen loads, so the charts reflect
		// the changed checks.
		server.find("mornChecks", "studentId", "ch2").put("lateTag", true);
		server.find("mornChecks", "studentId", "ch3").put("status", 0);
		MorningStatisticsActivity.show(host);
		MorningStatisticsActivity stats = next(host, MorningStatisticsActivity.class);
		BaseTabBar tabs = (BaseTabBar) stats.findViewById(R.id.tab_bar);
		// One tab per grade appears once the grades load, here 大班 and 中班.
		StandIn.idleUntil(() -> tabs.getChildCount() == 2);
		assertEquals("大班 中班", ((TextView) tabs.getChildAt(0)).getText() + " " + ((TextView) tabs.getChildAt(1)).getText());
		// 大班 holds ch1, who has not arrived, and ch2, who had medicine and is now late: each
		// first-chart slice is 1 of 2, giving 50, and the one arrival is late, giving 100.
		assertEquals("晨检状况 未到50.0%=50 给药50.0%=50 | 到园情况 已到50.0%=50 未到50.0%=50 | 迟到情况 迟到100.0%=100",
				charts(stats));

		// ch3, 中班's only child, now has status 0, which shows as 未到 in both of the first two
		// charts.
		tabs.getChildAt(1).performClick();
		// nobody of 中班 has arrived: its late chart holds no slices of 大班's
		assertEquals("晨检状况 未到100.0%=100 | 到园情况 未到100.0%=100 | 迟到情况", charts(stats));
	}

	@Test
	public void aSchoolWithOneGradeShowsAllThreeCharts() throws Exception {
		// Removing the second stored grade leaves the school with a single grade.
		server.table("classGrades").remove(1);
		MorningStatisticsActivity.show(host);
		MorningStatisticsActivity stats = next(host, MorningStatisticsActivity.class);
		// The late chart is waited on so that charts reads it after it has been filled.
		StandIn.idleUntil(() -> ((PieChart) stats.findViewById(R.id.late_pie_chart)).getData() != null);
		// With the stored checks unchanged, the late chart holds a single 准时 slice at 100.
		assertTrue(charts(stats).endsWith(" | 迟到情况 准时100.0%=100"));
	}
}
