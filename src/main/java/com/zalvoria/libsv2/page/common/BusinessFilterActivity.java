/*
 * Lists the business dictionary entries and returns the tapped one to the caller. The loader
 * fetches dictionary type 6 whole on each load, ignoring the page arguments, and onItemClick packs
 * the tapped item's id and value into the result intent before finishing.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiDict;

/**
 * Picks the business type of an organisation's course from the business dictionary (ApiDict type
 * 6). The pick comes back with BUSINESS_FILTER_ACTIVITY_RESULT as "id" and "value".
 */
public class BusinessFilterActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * A result code, not a request code: the caller matches it against resultCode, while this
	 * launcher sends request code 0.
	 */
	public static final int BUSINESS_FILTER_ACTIVITY_RESULT = BusinessFilterActivity.class.hashCode();
	public static final int DICT_TYPE_BUSINESS = 6;

	private DataListView mListView;

	public static void showBusinessFilterActivity(Activity activity) {
		activity.startActivityForResult(new Intent(activity, BusinessFilterActivity.class), 0);
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_check_dict_activity);
		mTopTitleView.setTitle("经营分类");
		mListView = (DataListView) findViewById(R.id.list_view);
		// Rows reuse CheckAssociateDictActivity's AssociateCell, whose title text comes from each
		// item's "title"; the loader's syncItemsDataFromKey call is given "value" and "title" for
		// that.
		mListView.setDataCellClass(CheckAssociateDictActivity.AssociateCell.class);
		mListView.setOnItemClickListener(this);
		mListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				return ApiDict.getDict(DICT_TYPE_BUSINESS).syncItemsDataFromKey("value", "title");
			}
		}, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataItem business = mListView.getDataItem(position);
		Intent data = new Intent();
		data.putExtra("id", business.getString("id"));
		data.putExtra("value", business.getString("value"));
		// finish follows setResult at once, so the caller gets the pick as this screen closes.
		setResult(BUSINESS_FILTER_ACTIVITY_RESULT, data);
		finish();
	}
}
