package com.zalvoria.libsv1.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;

/** A ListView whose rows are DataCells over a DataAdapter (given data, or paged from a DataLoader). */
public class DataListView extends ListView {

	private DataAdapter mDataAdapter;
	private boolean mScrollEnable = true;
	/**
	 * Null until set; the forwarding listener checks for null on every event.
	 */
	private AbsListView.OnScrollListener mOnScrollListener;

	public DataListView(Context context) {
		super(context);
		init(context);
	}

	public DataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DataListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Called from every constructor. An override that skips super leaves the list without an
	 * adapter or scroll forwarding.
	 */
	protected void init(Context context) {
		mDataAdapter = new DataAdapter(context, this);
		setAdapter(mDataAdapter);
		// The list keeps its own scroll listener and hands the events on, so a listener set later
		// hears scrolls from the next layout on rather than at once.
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	public void setDataCellClass(Class<? extends DataCell> cellClass) {
		mDataAdapter.setDataCellClass(cellClass);
		// The adapter is set again so the list takes the new kinds of rows.
		setAdapter(mDataAdapter);
	}

	public void setDataCellSelector(DataCellSelector selector) {
		mDataAdapter.setDataCellSelector(selector);
		// As with setDataCellClass, the adapter is set again for the new kinds of rows.
		setAdapter(mDataAdapter);
	}

	public void setEmptyCellClass(Class<? extends DataCell> emptyCellClass) {
		// Unlike the cell class setters, this does not set the adapter again.
		mDataAdapter.setEmptyCellClass(emptyCellClass);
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

	/** The item of a list position as onItemClick gives it (header views come first). */
	public DataItem getDataItem(int position) {
		return mDataAdapter.getDataItem(position - getHeaderViewsCount());
	}

	public void setKeepDataWhenOnRefresh(boolean keep) {
		mDataAdapter.setKeepDataWhenOnRefresh(keep);
	}

	public void setOnRefreshedListener(OnDataRefreshedListener listener) {
		mDataAdapter.setOnRefreshedListener(listener);
	}

	public void setDataListViewOnScrollListener(AbsListView.OnScrollListener listener) {
		// Use this rather than setOnScrollListener, which would replace the forwarding listener
		// set in init.
		mOnScrollListener = listener;
	}

	/** Shows the rows' changed data; true also drops the rows' views. */
	public void notifySyncDataSet(boolean invalidate) {
		if (invalidate) {
			mDataAdapter.notifyDataSetInvalidated();
		} else {
			mDataAdapter.notifyDataSetChanged();
		}
	}

	/** false: the list takes the height of all its rows and does not scroll (for use in a scroll view). */
	public void setScrollEnable(boolean enable) {
		mScrollEnable = enable;
		// The flag is read only in onMeasure; requestLayout makes it take effect.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the height spec changes with the flag; the width spec passes through.
		super.onMeasure(widthMeasureSpec, DataAdapter.heightMeasureSpec(mScrollEnable, heightMeasureSpec));
	}
}
