/*
 * Opens for one class id and fills a paged list with that class's circle messages; show packs the
 * id into the intent, onInitParams reads it back, and the list's loader sends it with each page
 * request.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.cell.ClassCircleHomeListCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/** The class circle of one class: its posts, newest first, paged. */
public class ClassCircleHomeActivity extends KwbBaseActivity {

	private String mClassId;
	private DataListView mListView;

	public static void show(Activity activity, String classId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The key must match the one read in onInitParams; a missing id leaves mClassId null.
		bundle.putString("classId", classId);
		intent.putExtras(bundle);
		intent.setClass(activity, ClassCircleHomeActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mClassId = params.getString("classId");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.class_circle_home_activity);
		mTopTitleView.setTitle("班级圈");

		mListView = (DataListView) findViewById(R.id.class_circle_home_listview);
		mListView.setDataCellClass(ClassCircleHomeListCell.class);
		// A fully transparent drawable, so tapped rows show no highlight.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				// The list supplies the page number and size; this only forwards them with the
				// class id.
				return ApiClassGroup.getMessageList(mClassId, pageAt, pageSize);
			}
		}, true);
	}
}
