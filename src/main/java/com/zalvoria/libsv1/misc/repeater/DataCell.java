package com.zalvoria.libsv1.misc.repeater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvoria.libsv1.data.model.DataItem;

/**
 * One row of a DataListView or DataGridView: its view is inflated once from getCellViewLayoutID
 * and set up in bindView, then bindData shows each row's mDetail.
 */
public abstract class DataCell {

	/**
	 * An empty DataItem for an empty cell.
	 */
	protected DataItem mDetail;
	protected DataAdapter mAdapter;
	protected int mPosition;
	private View mCellView;

	public abstract int getCellViewLayoutID();

	public abstract void bindView();

	public abstract void bindData();

	public View findViewById(int id) {
		return mCellView.findViewById(id);
	}

	public Context getContext() {
		return mAdapter.getContext();
	}

	public View getCellView() {
		return mCellView;
	}

	View createCellView(DataAdapter adapter, ViewGroup parent) {
		mAdapter = adapter;
		// Not attached here; the list adds the row itself.
		mCellView = LayoutInflater.from(adapter.getContext()).inflate(getCellViewLayoutID(), parent, false);
		// The tag lets DataAdapter find this cell again when the view is recycled.
		mCellView.setTag(this);
		// bindView runs once per inflated view; bindData runs for every row it then shows.
		bindView();
		return mCellView;
	}

	void bindCellData(DataItem detail, int position) {
		mDetail = detail;
		mPosition = position;
		bindData();
	}
}
