/*
 * Checks DataListView's paging, its refresh and its built-in loading, error and empty rows against
 * a loader backed by test fields. The loader records each requested page in mAsked. It returns
 * rows row0 up to row(mRows-1) in slices of pageSize, or an error carrying mError. A test steers
 * the list by changing those fields before a load. Each refresh is counted in mRefreshed through
 * the listener set in setUp.
 */
package com.zalvoria.libsv1.list;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Paging, refresh and the default rows of DataListView. */
@RunWith(RobolectricTestRunner.class)
public class DataListViewTest {

	private DataListView mList;
	/** Pages asked of the loader, in order. */
	private final List<Integer> mAsked = new ArrayList<Integer>();
	/** Rows the server has; the loader pages them. */
	private int mRows = 25;
	private String mError;
	private int mRefreshed;

	/**
	 * Shows each item's name in the platform's one-line layout, so rows can be read back as text.
	 */
	static class RowCell extends DataCell {
		@Override
		public int getCellViewLayoutID() {
			return android.R.layout.simple_list_item_1;
		}

		@Override
		public void bindView() {
		}

		@Override
		public void bindData() {
			((TextView) findViewById(android.R.id.text1)).setText(mDetail.getString("name"));
		}
	}

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mList = new DataListView(activity);
		activity.setContentView(mList);
		mList.setDataCellClass(RowCell.class);
		mList.setOnRefreshedListener(new OnDataRefreshedListener() {
			@Override
			public void onRefreshed(DataAdapter adapter) {
				mRefreshed++;
			}
		});
	}

	/**
	 * Pages count from 1, and page n covers rows (n-1)*pageSize up to n*pageSize, capped at mRows.
	 * With 25 rows and a page size of 20, page 1 gives row0 to row19 and page 2 gives row20 to
	 * row24.
	 */
	private DataLoader loader() {
		return new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				mAsked.add(pageAt);
				DataResult result = new DataResult();
				if (mError != null) {
					result.hasError = true;
					result.message = mError;
					return result;
				}
				for (int i = (pageAt - 1) * pageSize; i < Math.min(mRows, pageAt * pageSize); i++) {
					DataItem item = new DataItem();
					item.setString("name", "row" + i);
					result.addItem(item);
				}
				return result;
			}
		};
	}

	/**
	 * Builds the row view from the adapter rather than reading a laid-out child, so rows off
	 * screen can be read too.
	 */
	private String rowText(int position) {
		View row = mList.getAdapter().getView(position, null, mList);
		return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void pagesLoadAtTheEndUntilAPageIsShortAndRefreshStartsAgain() throws Exception {
		mList.setDataLoader(loader(), true);
		StandIn.idleUntil(() -> mList.getDataList().getItemsCount() == 20);
		// a full page: one more row (loading) follows, and showing it fetches page 2
		assertEquals(21, mList.getAdapter().getCount());
		// Selecting row 19 brings the loading row into view, which asks for page 2. That page's 5
		// rows are fewer than 20, so no loading row follows and position 25 has no item.
		mList.setSelection(19);
		StandIn.idleUntil(() -> mList.getDataList().getItemsCount() == 25);
		assertEquals(25, mList.getAdapter().getCount());
		assertEquals("row24", rowText(24));
		assertNull(mList.getDataItem(25));

		// A refresh starts again at page 1, so mAsked reads [1, 2, 1]. The two refreshes counted
		// are the first load and this one; the page-2 append is not counted.
		mRows = 3;
		mList.refreshData();
		StandIn.idleUntil(() -> mList.getDataList().getItemsCount() == 3);
		assertEquals(3, mList.getAdapter().getCount());
		assertEquals("[1, 2, 1]", mAsked.toString());
		assertEquals(2, mRefreshed);
	}

	@Test
	public void errorRowShowsTheMessageAndRetriesWhenTapped() throws Exception {
		mError = "网络不给力";
		mList.setDataLoader(loader(), true);
		StandIn.idleUntil(() -> mRefreshed == 1);
		// With an error, the only row is the error row showing mError, and it holds no data item.
		assertEquals(1, mList.getAdapter().getCount());
		View row = mList.getAdapter().getView(0, null, mList);
		assertEquals("网络不给力", ((TextView) row.findViewById(com.zalvoria.libsv1.R.id.common_list_cell_text)).getText().toString());
		assertNull(mList.getDataItem(0));

		mError = null;
		// Tapping the error row asks for page 1 again.
		row.performClick();
		StandIn.idleUntil(() -> mList.getDataList().getItemsCount() == 20);
		assertEquals("row0", rowText(0));

		// an empty list shows the empty row with the loader's message
		mRows = 0;
		mList.refreshData();
		// Three refreshes are counted: the failed load, the retry and this one.
		StandIn.idleUntil(() -> mRefreshed == 3);
		row = mList.getAdapter().getView(0, null, mList);
		assertEquals("暂无数据", ((TextView) row.findViewById(com.zalvoria.libsv1.R.id.common_list_cell_text)).getText().toString());
	}
}
