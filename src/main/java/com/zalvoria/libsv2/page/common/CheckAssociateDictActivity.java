/*
 * Searches place entries of one type as the user types and returns either a tapped entry or the
 * typed text. Each text change calls refreshData, whose loader reads the current trimmed input and
 * the optional location; both return paths go through back, which sets the result with the type
 * and the chosen item and finishes.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.form.cells.ListBasicCell;

/**
 * Picks or types a place (type 1: community, 4: address): the typed text looks up the entries of
 * the type (ApiDict.getAssociateDict), nearest to the given location first. A tapped entry, or the
 * typed text with 完成, comes back with CHECK_ASSOCIATE_DICT_RESULT as "checkType" and
 * "selectedDetail" {id, value}.
 */
public class CheckAssociateDictActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

	public static final int CHECK_ASSOCIATE_DICT_RESULT = CheckAssociateDictActivity.class.hashCode();

	private int mCheckType;
	private BDLocation mLocation;
	private String mCurrentValue;
	private EditText mInput;
	private DataListView mListView;

	public static void showDict(Activity activity, int checkType, BDLocation location, String currentValue) {
		Intent intent = new Intent(activity, CheckAssociateDictActivity.class);
		intent.putExtra("checkType", checkType);
		// Without a location no lat or lng extras are sent, and onInitParams then leaves mLocation
		// null for the lookup.
		if (location != null) {
			intent.putExtra("lat", location.getLatitude());
			intent.putExtra("lng", location.getLongitude());
		}
		intent.putExtra("currentValue", currentValue);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mCheckType = params.getInt("checkType");
		// lat marks a location; lng is only read when lat exists, since showDict puts both or
		// neither.
		if (params.containsKey("lat")) {
			mLocation = new BDLocation(BDLocation.TypeGpsLocation, params.getDouble("lat"), params.getDouble("lng"));
		}
		mCurrentValue = params.getString("currentValue");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_check_associate_dict_activity);
		mTopTitleView.setTitle(mCheckType == 1 ? "所在小区" : mCheckType == 4 ? "家庭住址" : "请输入");
		mTopTitleView.setRightButtonText("完成");
		mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = mInput.getText().toString().trim();
				// Blank or all-space input only shows a tip and stays on the screen.
				if (value.length() == 0) {
					Tips.showTips("请输入内容");
				} else {
					DataItem typed = new DataItem();
					// An empty id marks a value typed by hand, unlike entries tapped in the list.
					typed.setString("id", "");
					typed.setString("value", value);
					back(typed);
				}
			}
		});
		mInput = (EditText) findViewById(R.id.content_input);
		// Set before the watcher is attached, so filling in the current value calls no
		// refreshData; the loader reads this text whenever it runs.
		mInput.setText(mCurrentValue);
		mListView = (DataListView) findViewById(R.id.list_view);
		mListView.setDataCellClass(AssociateCell.class);
		mListView.setOnItemClickListener(this);
		mListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				// The trimmed text goes out on every load, e.g. "  abc " searches as "abc"; pageAt
				// and pageSize are not used.
				DataResult result = ApiDict.getAssociateDict(mCheckType, mInput.getText().toString().trim(), mLocation);
				result.syncItemsDataFromKey("value", "title");
				return result;
			}
		}, true);
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, each typed or deleted character, starts a new load.
				mListView.refreshData();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		back(mListView.getDataItem(position));
	}

	private void back(DataItem detail) {
		Intent data = new Intent();
		data.putExtra("checkType", mCheckType);
		// The whole DataItem goes into the intent, so the caller reads "selectedDetail" back as
		// one item.
		data.putExtra("selectedDetail", detail);
		setResult(CHECK_ASSOCIATE_DICT_RESULT, data);
		finish();
	}

	/** An entry's title; BusinessFilterActivity lists its entries with it too. */
	static class AssociateCell extends ListBasicCell {
		@Override
		public int getCellViewLayoutID() {
			return R.layout.libsv2_associate_dict_item;
		}
	}
}
