/*
 * Fetches morning-check statistics for all grades and shows them as up to three pie charts per
 * grade, with one tab per grade. setupViews collects the three title views and charts into
 * parallel lists and starts GetMornExaminaData. When that task finishes, it groups the response by
 * grade into mDataMap and the ordered mTabData, builds the tab bar, and draws the first grade.
 * Each tab click redraws the charts from the same map through setupChat. The map and tab list are
 * filled only once, in the task callback, so setupChat relies on it having run.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiMorncheck;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.BaseTabBar;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 晨检统计
 */

public class MorningStatisticsActivity extends KwbBaseActivity {
	/**
	 * Maps each grade name to a DataResult whose items are that grade's chart groups; a repeated
	 * grade keeps only the last group set received.
	 */
	private Map<String, DataResult> mDataMap = new HashMap<>();
	/**
	 * Grade names in first-seen order without duplicates; its order sets the tab order and picks
	 * the grade drawn by default.
	 */
	private List<String> mTabData = new ArrayList<String>();

	/**
	 * Slice colors, assigned by slice index in getPieData.
	 */
	private ArrayList<Integer> mDefaultColors = new ArrayList<>();
	private ScrollView mScrollView = null;
	private LoadingTextView mLoadingView = null;

	private TopTitleView mTitleView;
	private BaseTabBar mTabBar;
	private TextView mChat1View = null;
	private TextView mChat2View = null;
	private TextView mChat3View = null;

	private PieChart mPieChart1;
	private PieChart mPieChart2;
	private PieChart mPieChart3;
	/**
	 * The chart list and the title list share indexes, so chart i is titled by title view i in
	 * setupChat.
	 */
	private ArrayList<PieChart> mChatList = new ArrayList<>();
	private ArrayList<TextView> mChatTitleList = new ArrayList<>();

	public static void show(Activity from) {
		Intent intent = new Intent();
		intent.setClass(from, MorningStatisticsActivity.class);
		from.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_morning_check_detail);
		mLoadingView = (LoadingTextView) findViewById(R.id.loading_textview);
		mScrollView = (ScrollView) findViewById(R.id.scrollView_leader);
		mTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		mTitleView.setTitle(getString(R.string.activity_title_statistics));
		mTitleView.getGoBackButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mTabBar = (BaseTabBar) findViewById(R.id.tab_bar);
		initDefaultColors();

		// title
		mChat1View = (TextView) findViewById(R.id.chart1_title);
		mChat2View = (TextView) findViewById(R.id.chart2_title);
		mChat3View = (TextView) findViewById(R.id.chart3_title);
		mChatTitleList.add(mChat1View);
		mChatTitleList.add(mChat2View);
		mChatTitleList.add(mChat3View);

		// chat view
		mPieChart1 = (PieChart) findViewById(R.id.transparent_pie_chart);
		mPieChart2 = (PieChart) findViewById(R.id.hole_pie_chart);
		mPieChart3 = (PieChart) findViewById(R.id.late_pie_chart);
		mChatList.add(mPieChart1);
		mChatList.add(mPieChart2);
		mChatList.add(mPieChart3);

		// Runs only after both lists are filled, because the task's callback draws into them.
		new GetMornExaminaData().execute();
	}

	// 扇形图默认颜色
	private void initDefaultColors() {
		mDefaultColors.add(Color.parseColor("#2baaf9"));
		mDefaultColors.add(Color.parseColor("#ffd160"));
		mDefaultColors.add(Color.parseColor("#8960ff"));
		mDefaultColors.add(Color.parseColor("#12cbbc"));
		mDefaultColors.add(Color.parseColor("#2b74f9"));
		mDefaultColors.add(Color.parseColor("#ff709c"));
		mDefaultColors.add(Color.parseColor("#f76c3e"));
		mDefaultColors.add(Color.parseColor("#00d186"));
		mDefaultColors.add(Color.parseColor("#2baaf9"));
	}

	/**
	 * 初始化扇形图
	 * 
	 * @param donut   为true时扇形图不显示中心空洞
	 */
	private void showChart(PieChart mPieChart, PieData mData, boolean donut) {
		// A true flag turns the hole off; false draws a 60 hole with a 64 transparent ring around
		// it.
		if (donut) {
			mPieChart.setHoleRadius(0);
			mPieChart.setDrawHoleEnabled(false);
		} else {
			mPieChart.setHoleRadius(60);
			mPieChart.setTransparentCircleRadius(64);
			mPieChart.setHoleColorTransparent(true);
			mPieChart.setDrawHoleEnabled(true);
		}
		mPieChart.setDrawCenterText(false);
		mPieChart.setRotationAngle(90);
		mPieChart.setRotationEnabled(true);
		mPieChart.setUsePercentValues(false);// 数据是否百分化
		mPieChart.setDescription("");
		mPieChart.setData(mData);

		Legend mLegend = mPieChart.getLegend();
		mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		mLegend.setXEntrySpace(15f);
		mLegend.setYEntrySpace(10f);

		mPieChart.animateXY(1000, 1000);
	}

	/**
	 * 设置显示的数据
	 * 
	 * @param count 分成几部分
	 * @param range 数据总和
	 */
	private PieData getPieData(int count, float range,
			ArrayList<Integer> percentList, ArrayList<String> contentList) {
		int i;
		ArrayList<Entry> yValues = new ArrayList<Entry>();

		// Each entry's x index equals its position, which also links it to the label at the same
		// index in contentList.
		for (i = 0; i < count; i++) {
			yValues.add(new Entry(percentList.get(i), i));
		}

		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		pieDataSet.setSliceSpace(0);
		pieDataSet.setDrawValues(false);

		ArrayList<Integer> colors = new ArrayList<Integer>();
		// Colors are taken in order from the start of the default list, so the first slice always
		// gets its first color.
		for (i = 0; i < count; i++)
			colors.add(mDefaultColors.get(i));
		pieDataSet.setColors(colors);

		// Converts 5 dp into pixels for the tap highlight shift, e.g. densityDpi 480 gives 5 × 480
		// / 160 = 15 px.
		float density = getResources().getDisplayMetrics().densityDpi;
		float hight = 5f * (density / 160);
		pieDataSet.setSelectionShift(hight);

		return new PieData(contentList, pieDataSet);
	}

	private class GetMornExaminaData extends ProgressTipsTask {
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiMorncheck.getMornExaminaData();
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// Each response item is one grade, with its chart groups under "mlist".
			if (!result.hasError) {
				if (!result.hasError) {
					for (int i = 0; i < result.getItemsCount(); i++) {
						DataResult mdata = new DataResult();
						DataItemArray mList = result.getItem(i)
								.getDataItemArray("mlist");
						mdata.detailinfo.setString("tabName", result.getItem(i)
								.getString("grade"));
						// A grade seen again is not added to the tabs a second time.
						if (!mTabData.contains(result.getItem(i).getString(
								"grade"))) {
							mTabData.add(result.getItem(i).getString("grade"));
						}

						// Any exception while copying is swallowed, so that grade keeps only the
						// groups copied so far and still gets a map entry.
						try {
							for (int j = 0; j < mList.size(); j++) {
								mdata.addItem(mList.getItem(j));
							}
						} catch (Throwable e) {
						}

						mDataMap.put(result.getItem(i).getString("grade"), mdata);
					}
				}
				// Tabs are built only after the map is complete, because a tab click reads the map
				// straight away.
				initTabView();
				if (!mTabData.isEmpty()) {
					setupChat(mTabData.get(0)); // 默认显示第一个
				}

				// Joins "dateStr" and "weekDay" with a space, e.g. "A" and "B" give "A B". When
				// both are empty, the subtitle stays unchanged.
				String strTitle = "";
				if (!TextUtils.isEmpty(result.detailinfo.getString("dateStr"))) {
					strTitle += result.detailinfo.getString("dateStr");
				}
				if (!TextUtils.isEmpty(result.detailinfo.getString("weekDay"))) {
					strTitle += " "
							+ result.detailinfo.getString("weekDay");
				}
				if (!TextUtils.isEmpty(strTitle)) {
					mTitleView.setSubTitle(strTitle);
				}
				// On success the loading view is hidden and the content and tabs are shown.
				mLoadingView.setVisibility(View.GONE);
				mScrollView.setVisibility(View.VISIBLE);
				mTabBar.setVisibility(View.VISIBLE);
			} else {
				// On error the loading view stays up and the charts and tabs stay hidden; there is
				// no retry.
				mLoadingView.setVisibility(View.VISIBLE);
				mScrollView.setVisibility(View.GONE);
				mTabBar.setVisibility(View.GONE);
			}
		}
	}

	// 初始化TAB
	private void initTabView() {
		BaseTabBar
				.with(MorningStatisticsActivity.this)
				.addTabItems(getTabResult(mTabData))
				.setOnItemClickListener(
						new BaseTabBar.OnItemClickListener() {
							@Override
							public void onItemClick(BaseTabBar tabBar,
									BaseTabBar.BaseTabBarItem item, int position) {
								// Tab items carry the grade name as both title and id (see
								// getTabResult), so the tab's id is a key into mDataMap.
								String gradeId = item.titleId;
								setupChat(gradeId);
							}
						}).into(mTabBar);
	}

	/**
	 * 
	 * @param gradeId
	 *            年级
	 */
	private void setupChat(String gradeId) {
		// The grade must be a key in mDataMap; an unknown grade gives null here.
		DataResult gradeResult = mDataMap.get(gradeId);

		// Only as many items as there are charts (three) are drawn.
		for (int i = 0; i < gradeResult.getItemsCount() && i < mChatList.size(); i++) {
			ArrayList<Integer> percentList = new ArrayList<Integer>();
			ArrayList<String> contentList = new ArrayList<String>();
			DataItemArray mlist = gradeResult.getItem(i).getDataItemArray(
					"list");
			TextView chatTitle = mChatTitleList.get(i);
			if (chatTitle != null) {
				chatTitle.setText(gradeResult.getItem(i).getString("name"));
			}
			for (int j = 0; j < mlist.size(); j++) {
				DataItem mItem = mlist.getItem(j);
				if (mItem != null && mItem.getBool("flag")) {
					// Strips "%" before parsing and truncates, e.g. "12.5%" becomes 12. Text that
					// does not parse gives a 0 slice, which still keeps its legend label.
					String rate = mItem.getString("rate").replace("%", "")
							.trim();
					int percent = 0;
					try {
						percent = (int) Double.parseDouble(rate);
					} catch (Throwable e) {
					}
					percentList.add(percent);
					// The legend label joins status and the raw rate text, e.g. status "S" with
					// rate "12.5%" gives "S12.5%".
					contentList.add(mItem.getString("status")
							+ mItem.getString("rate"));
				}
			}
			// A chart whose items all lack the flag is cleared, so it shows no slices of the
			// previous grade.
			if (percentList.size() > 0) {
				showChart(mChatList.get(i),
						getPieData(percentList.size(), 100, percentList, contentList), false);
			} else {
				mChatList.get(i).clear();
			}
		}
	}

	/**
	 * Turns grade names into tab items, using each name as both title and id.
	 */
	private DataResult getTabResult(List<String> gradeId) {
		DataResult mList = new DataResult();
		for (int i = 0; i < gradeId.size(); i++) {
			DataItem mItem = new DataItem();
			mItem.setString("title", gradeId.get(i));
			mItem.setString("id", gradeId.get(i));
			mList.addItem(mItem);
		}
		return mList;
	}

}
