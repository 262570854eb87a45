/*
 * Lists one dictionary type and returns the tapped entry. The loader copies each entry's value
 * into "title" for the row text and sets "checked" where the id matches the one passed in;
 * DictCell shows the tick from that flag, and onItemClick returns the tapped item with the type,
 * then finishes.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.form.cells.ListBasicCell;

/**
 * Picks one entry {id, value} of a dictionary type (ApiDict.getDict); the entry whose id is given
 * is ticked. The pick comes back with CHECK_DICT_RESULT as "checkType" and "selectedDetail".
 */
public class CheckDictActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

	public static final int CHECK_DICT_RESULT = CheckDictActivity.class.hashCode();

	private int mCheckType;
	private String mSelectedId;
	private String mTitle;
	private DataListView mListView;

	/**
	 * The extras are read back in onInitParams under the same keys; a missing title falls back to
	 * 请选择.
	 */
	public static void showDict(Activity activity, int checkType, String selectedId, String title) {
		Intent intent = new Intent(activity, CheckDictActivity.class);
		intent.putExtra("checkType", checkType);
		intent.putExtra("selectedId", selectedId);
		intent.putExtra("title", title);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mCheckType = params.getInt("checkType");
		mSelectedId = params.getString("selectedId");
		mTitle = params.getString("title");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_check_dict_activity);
		mTopTitleView.setTitle(mTitle == null ? "请选择" : mTitle);
		mListView = (DataListView) findViewById(R.id.list_view);
		mListView.setDataCellClass(DictCell.class);
		mListView.setOnItemClickListener(this);
		mListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				DataResult result = ApiDict.getDict(mCheckType);
				// The whole type is loaded each time; the page arguments are not used.
				for (int i = 0; i < result.getItemsCount(); i++) {
					DataItem item = result.getItem(i);
					item.setString("title", item.getString("value"));
					// E.g. selectedId "3" ticks only entries whose id is "3"; String.equals with
					// null is false, so a null selectedId ticks none.
					item.setBool("checked", item.getString("id").equals(mSelectedId));
				}
				return result;
			}
		}, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("checkType", mCheckType);
		data.putExtra("selectedDetail", mListView.getDataItem(position));
		// The item keeps the "title" and "checked" added by the loader beside its own fields.
		setResult(CHECK_DICT_RESULT, data);
		finish();
	}

	private static class DictCell extends ListBasicCell {
		private ImageView mCheck;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.libsv2_check_dict_item;
		}

		@Override
		public void bindView() {
			super.bindView();
			mCheck = (ImageView) findViewById(R.id.item_image);
		}

		@Override
		public void bindData() {
			super.bindData();
			// INVISIBLE rather than GONE keeps the tick's space, so unticked rows lay out the same
			// as the ticked one.
			mCheck.setVisibility(mDetail.getBool("checked") ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
