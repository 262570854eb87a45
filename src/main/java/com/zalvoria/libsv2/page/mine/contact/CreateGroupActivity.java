/*
 * Builds a group chat: contacts load from ApiUser.getContactList without the signed-in user, rows
 * are ticked by tapping, and the title bar's 完成 button sends the typed name and the ticked user
 * ids to ApiChat.createGroup. Rows reuse MineContactsActivity.ContactCell, whose tick image
 * follows each item's "checked" flag, the only selection state kept. On success the message home
 * is flagged for refresh and the screen closes.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiChat;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.sns.MessageHomeView;
import com.zalvoria.libsv2.user.UserInfo;

/** Creates a chat group: a name and the ticked people of the school, with the user. */
public class CreateGroupActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

	private DataListView mListView;
	private EditText mName;

	public static void showCreateGroupActivity(Activity activity) {
		activity.startActivity(new Intent(activity, CreateGroupActivity.class));
	}

	@Override
	protected void onInitParams(@NonNull Bundle intentExtras) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_create_group_activity);
		mTopTitleView.setTitle("创建群");
		mTopTitleView.setRightButtonText("完成");
		mName = (EditText) findViewById(R.id.group_name);
		mListView = (DataListView) findViewById(R.id.list_view);
		mListView.setDataCellClass(MineContactsActivity.ContactCell.class);
		mListView.setOnItemClickListener(this);
		mListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				DataResult result = ApiUser.getContactList();
				// Drops the signed-in user's own row, so only other people can be ticked.
				result.items.removeItemsMatches("userId", UserInfo.getUserId());
				return result;
			}
		}, true);
		mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createGroup();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataItem item = mListView.getDataItem(position);
		// Each tap flips the row's flag, so a second tap unticks it; the list is then asked to
		// sync so the tick image follows.
		item.setBool("checked", !item.getBool("checked"));
		mListView.notifySyncDataSet(false);
	}

	private void createGroup() {
		final String name = mName.getText().toString().trim();
		final StringBuilder ids = new StringBuilder();
		DataResult people = mListView.getDataList();
		for (int i = 0; i < people.getItemsCount(); i++) {
			if (people.getItem(i).getBool("checked")) {
				// Joins ticked ids with commas and no trailing one: ticked rows with ids 7 and 9
				// give "7,9".
				ids.append(ids.length() > 0 ? "," : "").append(people.getItem(i).getString("userId"));
			}
		}
		if (TextUtils.isEmpty(name)) {
			Tips.showTips("请输入群名称");
			return;
		}
		// An empty builder means no ticked row added an id.
		if (ids.length() == 0) {
			Tips.showTips("请选择群成员");
			return;
		}
		new ProgressTipsTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				// Name and ids are final values captured before the task starts, so edits made
				// while it runs do not change what is sent.
				return ApiChat.createGroup(name, ids.toString());
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				Tips.showTips(result.message);
				if (!result.hasError) {
					// Flags MessageHomeView to refresh its data before this screen closes.
					MessageHomeView.setDataNeedRefresh();
					finish();
				}
			}
		}.execute();
	}
}
