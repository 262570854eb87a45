/*
 * Lists contacts from ApiUser.getContactList, each drawn by ContactCell, and opens
 * MineFriendInfoActivity with the tapped row's "userId". ContactCell is package-private and shared
 * with CreateGroupActivity, which sets a "checked" flag on items to show a tick.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/** The people of the user's school; a tapped one opens their card (MineFriendInfoActivity). */
public class MineContactsActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

	private DataListView mListView;

	public static void showMineContactsActivity(Activity activity) {
		activity.startActivity(new Intent(activity, MineContactsActivity.class));
	}

	@Override
	protected void onInitParams(@NonNull Bundle intentExtras) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_check_dict_activity);
		mTopTitleView.setTitle("通讯录");
		mListView = (DataListView) findViewById(R.id.list_view);
		mListView.setDataCellClass(ContactCell.class);
		mListView.setOnItemClickListener(this);
		mListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				return ApiUser.getContactList();
			}
		}, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's item is looked up by position in the list's data and only its "userId" is
		// passed on; the friend screen fetches the rest itself.
		MineFriendInfoActivity.showMineFriendInfoActivity(this, mListView.getDataItem(position).getString("userId"));
	}

	/** A contact: name and role on the left, phone on the right; CreateGroupActivity ticks them too. */
	static class ContactCell extends DataCell {
		private TextView mName;
		private TextView mPhone;
		private ImageView mCheck;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.libsv2_contact_item;
		}

		@Override
		public void bindView() {
			mName = (TextView) findViewById(R.id.item_title);
			mPhone = (TextView) findViewById(R.id.item_value);
			mCheck = (ImageView) findViewById(R.id.item_image);
		}

		@Override
		public void bindData() {
			// Name and role are joined with two spaces: realName "A" and roleName "B" show as "A
			// B".
			mName.setText(mDetail.getString("realName") + "  " + mDetail.getString("roleName"));
			mPhone.setText(mDetail.getString("phone"));
			// The tick image shows only for items whose "checked" flag is set; GONE frees its
			// space otherwise.
			mCheck.setVisibility(mDetail.getBool("checked") ? View.VISIBLE : View.GONE);
		}
	}
}
