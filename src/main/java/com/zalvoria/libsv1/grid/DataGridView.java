/*
 * Every data call is forwarded to the one DataAdapter created in init and set as the grid's
 * adapter, so the adapter loads, holds and supplies the cells while the grid only lays them out.
 * onMeasure passes the height spec through DataAdapter.heightMeasureSpec along with the scroll
 * flag, and that is how setScrollEnable changes the grid's measured height.
 */
package com.zalvoria.libsv1.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;

/** A GridView whose cells are DataCells over a DataAdapter, as DataListView is for lists. */
public class DataGridView extends GridView {

	private DataAdapter mDataAdapter;
	private boolean mScrollEnable = true;

	public DataGridView(Context context) {
		super(context);
		init(context);
	}

	public DataGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DataGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mDataAdapter = new DataAdapter(context, this);
		setAdapter(mDataAdapter);
	}

	public DataAdapter getDataAdapter() {
		return mDataAdapter;
	}

	public void setDataCellClass(Class<? extends DataCell> cellClass) {
		mDataAdapter.setDataCellClass(cellClass);
		// The adapter is set again after the cell class changes so the grid takes the new kind of
		// cell.
		setAdapter(mDataAdapter);
	}

	public void setDataLoader(DataLoader loader, boolean loadNow) {
		mDataAdapter.setDataLoader(loader, loadNow);
	}

	public void refreshData() {
		mDataAdapter.refreshData();
	}

	public void setupData(DataResult data) {
		mDataAdapter.setupData(data);
	}

	public DataResult getDataList() {
		return mDataAdapter.getDataList();
	}

	public DataItem getDataItem(int position) {
		// The position is passed to the adapter unchanged.
		return mDataAdapter.getDataItem(position);
	}

	/** false: the grid takes the height of all its cells and does not scroll. */
	public void setScrollEnable(boolean enable) {
		mScrollEnable = enable;
		// requestLayout makes onMeasure run again with the new flag.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, DataAdapter.heightMeasureSpec(mScrollEnable, heightMeasureSpec));
	}
}
