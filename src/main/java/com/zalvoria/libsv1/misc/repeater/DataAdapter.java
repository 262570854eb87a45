package com.zalvoria.libsv1.misc.repeater;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListCellCenter;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.task.SilentTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * The rows of a DataListView or DataGridView. The list is either given (setupData) or fetched page
 * by page through a DataLoader; a list with a loader shows the default loading, empty and error
 * rows of DataListCellCenter (the error row shows the result's message and retries when tapped),
 * and while the last page was full a trailing loading row fetches the next page once it comes
 * into view.
 */
public class DataAdapter extends BaseAdapter {

	/**
	 * The page size asked of the loader; a shorter page ends the paging.
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * View types: four status kinds, then one per cell class from TYPE_FIRST_CELL on.
	 */
	private static final int TYPE_LOADING = 0;
	private static final int TYPE_EMPTY = 1;
	private static final int TYPE_ERROR = 2;
	private static final int TYPE_EMPTY_CELL = 3;
	private static final int TYPE_FIRST_CELL = 4;

	private final Context mContext;
	/** The list or grid that shows the rows. */
	private final View mOwner;
	private Class<?> mCellClass;
	private DataCellSelector mCellSelector;
	private Class<?> mEmptyCellClass;
	private DataResult mData = new DataResult();
	private DataLoader mLoader;
	private OnDataRefreshedListener mRefreshedListener;
	/**
	 * When true a refresh keeps showing the old rows until the first page arrives.
	 */
	private boolean mKeepDataWhenOnRefresh = false;
	/** Bumped by each refresh and setupData, so answers of older loads are dropped. */
	private int mGeneration = 0;
	private boolean mLoading = false;
	private int mPageAt = 0;
	private boolean mHasMore = false;
	/** The failed answer of the last next-page load, shown as the trailing error row. */
	private DataResult mMoreError;

	public DataAdapter(Context context, View owner) {
		mContext = context;
		mOwner = owner;
	}

	public Context getContext() {
		return mContext;
	}

	public DataResult getDataList() {
		return mData;
	}

	public int getDataCount() {
		return mData.getItemsCount();
	}

	/** The row's item, or null for a position outside the data (default rows). */
	public DataItem getDataItem(int position) {
		if (position < 0 || position >= mData.getItemsCount()) {
			return null;
		}
		return mData.getItem(position);
	}

	public void setDataCellClass(Class<?> cellClass) {
		mCellClass = cellClass;
		mCellSelector = null;
	}

	public void setDataCellSelector(DataCellSelector selector) {
		mCellSelector = selector;
		mCellClass = null;
	}

	public void setEmptyCellClass(Class<?> emptyCellClass) {
		mEmptyCellClass = emptyCellClass;
	}

	public void setKeepDataWhenOnRefresh(boolean keep) {
		mKeepDataWhenOnRefresh = keep;
	}

	public void setOnRefreshedListener(OnDataRefreshedListener listener) {
		mRefreshedListener = listener;
	}

	/** Shows the given list as it is; a load still running is dropped. */
	public void setupData(DataResult data) {
		mGeneration++;
		// Clearing mLoading lets an empty list show its empty row instead of a loading row.
		mLoading = false;
		mHasMore = false;
		mMoreError = null;
		// Null shows as an empty list.
		mData = data == null ? new DataResult() : data;
		notifyDataSetChanged();
	}

	public void setDataLoader(DataLoader loader, boolean loadNow) {
		mLoader = loader;
		if (loadNow) {
			refreshData();
		}
	}

	/** Fetches the list again from its first page. */
	public void refreshData() {
		mGeneration++;
		mHasMore = false;
		mMoreError = null;
		if (!mKeepDataWhenOnRefresh) {
			mData = new DataResult();
		}
		loadPage(1);
		// loadPage only posts the task, so this shows the cleared list with mLoading set.
		notifyDataSetChanged();
	}

	private void loadPage(final int page) {
		// Taken now: a later refresh, setupData or setDataLoader makes this answer stale instead
		// of mixing it in.
		final int generation = mGeneration;
		final DataLoader loader = mLoader;
		mLoading = true;
		final SilentTask task = new SilentTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				return loader.fetchData(DataAdapter.this, page, PAGE_SIZE);
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				if (generation == mGeneration) {
					// A null answer is treated as an empty DataResult.
					onPageLoaded(page, result == null ? new DataResult() : result);
				}
			}
		};
		// Started from the owner's queue, once the main thread's current work is done and the owner
		// is in its window: a screen that sets the loader in its setup has finished that setup, and
		// a loader that posts to its views from the worker thread finds them attached (a View.post
		// from another thread while the window attaches can be lost).
		mOwner.post(new Runnable() {
			@Override
			public void run() {
				task.execute();
			}
		});
	}

	private void onPageLoaded(int page, DataResult result) {
		mLoading = false;
		if (page == 1) {
			// A first page replaces the list even when it failed, so the error row shows its
			// message.
			mData = result;
		} else if (result.hasError) {
			// A failed later page keeps the rows shown; mHasMore stays true, so the trailing row
			// shows the error.
			mMoreError = result;
		} else {
			mData.append(result.items);
		}
		// After an error mPageAt stays, so a retry asks for the same page again.
		if (!result.hasError) {
			mPageAt = page;
			// With auto paging on, 20 items fetch one more page; 19 end the list.
			mHasMore = result.getItemsCount() >= PAGE_SIZE
					&& LocalSettings.getSettings().getListViewAutoTurnPage();
		}
		notifyDataSetChanged();
		// Told after the rows are updated, also when the first page failed.
		if (page == 1 && mRefreshedListener != null) {
			mRefreshedListener.onRefreshed(this);
		}
	}

	private void loadNextPage() {
		mMoreError = null;
		loadPage(mPageAt + 1);
	}

	// ---- rows ----

	/** With a loader, an empty list shows one default row. */
	private boolean showsStatusRow() {
		// The one row is loading, empty or error; without a loader an empty list has no rows.
		return mData.getItemsCount() == 0 && mLoader != null;
	}

	@Override
	public int getCount() {
		if (showsStatusRow()) {
			return 1;
		}
		// The extra row is the trailing loading or error row.
		return mData.getItemsCount() + (mHasMore ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return getDataItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only data rows count as list clicks; the error row has its own click listener.
		return position < mData.getItemsCount();
	}

	private Class<?>[] cellClasses() {
		if (mCellSelector != null) {
			return mCellSelector.getCellClasses();
		}
		return mCellClass == null ? new Class<?>[0] : new Class<?>[]{mCellClass};
	}

	private Class<?> cellClassAt(int position) {
		return mCellSelector != null ? mCellSelector.getCellClass(this, position) : mCellClass;
	}

	@Override
	public int getViewTypeCount() {
		// ListView reads this when the adapter is set, so the selector's classes should not change
		// afterwards.
		return TYPE_FIRST_CELL + cellClasses().length;
	}

	@Override
	public int getItemViewType(int position) {
		if (position >= mData.getItemsCount()) {
			// Past the data with more pages to come: the trailing row.
			if (mHasMore && !showsStatusRow()) {
				return mMoreError != null ? TYPE_ERROR : TYPE_LOADING;
			}
			if (mLoading) {
				return TYPE_LOADING;
			}
			if (mData.hasError) {
				return TYPE_ERROR;
			}
			return mEmptyCellClass != null ? TYPE_EMPTY_CELL : TYPE_EMPTY;
		}
		Class<?>[] classes = cellClasses();
		Class<?> cls = cellClassAt(position);
		for (int i = 0; i < classes.length; i++) {
			if (classes[i] == cls) {
				return TYPE_FIRST_CELL + i;
			}
		}
		// A class missing from getCellClasses falls back to the first cell type.
		return TYPE_FIRST_CELL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_LOADING:
			// Drawing the trailing loading row starts the next page; mLoading keeps a redraw from
			// starting it twice.
			if (mHasMore && !mLoading) {
				loadNextPage();
			}
			return statusRow(convertView, parent,
					DataListCellCenter.getDefaultCellProvider().getLoadingCellLayoutID(), null);
		case TYPE_EMPTY:
			return statusRow(convertView, parent,
					DataListCellCenter.getDefaultCellProvider().getEmptyCellLayoutID(), mData.message);
		case TYPE_ERROR:
			// Captured now, as the tap must retry what failed when the row was drawn.
			final boolean moreFailed = mMoreError != null;
			View row = statusRow(convertView, parent,
					DataListCellCenter.getDefaultCellProvider().getErrorCellLayoutID(),
					moreFailed ? mMoreError.message : mData.message);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (moreFailed) {
						loadNextPage();
						// loadNextPage cleared mMoreError, so this turns the error row back into a
						// loading row.
						notifyDataSetChanged();
					} else {
						refreshData();
					}
				}
			});
			return row;
		case TYPE_EMPTY_CELL:
			return cellView(mEmptyCellClass, convertView, parent, new DataItem(), position);
		default:
			return cellView(cellClassAt(position), convertView, parent, mData.getItem(position), position);
		}
	}

	private View statusRow(View convertView, ViewGroup parent, int layoutId, String text) {
		DataListCellCenter.DefaultCellProvider provider = DataListCellCenter.getDefaultCellProvider();
		View row = convertView;
		if (row == null) {
			// A recycled row comes from the same view type, so it has this layout.
			row = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
		}
		// Empty or null text keeps what the row already shows.
		if (!TextUtils.isEmpty(text)) {
			((TextView) row.findViewById(provider.getTextViewID())).setText(text);
		}
		return row;
	}

	private View cellView(Class<?> cellClass, View convertView, ViewGroup parent, DataItem detail, int position) {
		DataCell cell;
		if (convertView == null) {
			cell = newCell(cellClass);
			convertView = cell.createCellView(this, parent);
		} else {
			// A recycled view carries its cell in the tag set by createCellView.
			cell = (DataCell) convertView.getTag();
		}
		cell.bindCellData(detail, position);
		return convertView;
	}

	/**
	 * Makes a cell of the class: a static or top-level class by its no-argument constructor, an
	 * inner class with the selector or the screen (the context) as its outer instance.
	 */
	private DataCell newCell(Class<?> cellClass) {
		ArrayList<Object> outers = new ArrayList<Object>();
		if (mCellSelector != null) {
			outers.add(mCellSelector);
		}
		// The context and every context it wraps are tried as the outer instance.
		for (Context c = mContext; c != null; c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null) {
			outers.add(c);
		}
		// A non-static member or local class needs an outer instance in its constructor.
		boolean inner = cellClass.getEnclosingClass() != null && !Modifier.isStatic(cellClass.getModifiers());
		try {
			for (Constructor<?> ctor : cellClass.getDeclaredConstructors()) {
				Class<?>[] params = ctor.getParameterTypes();
				if (!inner && params.length == 0) {
					ctor.setAccessible(true);
					return (DataCell) ctor.newInstance();
				}
				if (inner && params.length == 1) {
					for (Object outer : outers) {
						// The first fitting outer wins: the selector before the contexts, the
						// outermost wrapper first.
						if (params[0].isInstance(outer)) {
							ctor.setAccessible(true);
							return (DataCell) ctor.newInstance(outer);
						}
					}
				}
			}
		} catch (Exception e) {
			// Reflection failures and exceptions thrown by the constructor come out here.
			throw new IllegalStateException("cannot make cell " + cellClass.getName(), e);
		}
		throw new IllegalStateException("no constructor for cell " + cellClass.getName());
	}

	/** The height spec of a list that does not scroll: tall enough for every row. */
	public static int heightMeasureSpec(boolean scrollEnable, int heightMeasureSpec) {
		if (scrollEnable) {
			return heightMeasureSpec;
		}
		// Integer.MAX_VALUE >> 2 fits the spec's 30 size bits, so AT_MOST lets the list grow to
		// all its rows.
		return View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
	}
}
