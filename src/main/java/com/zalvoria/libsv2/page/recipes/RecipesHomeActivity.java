/*
 * Shows a paged list of recipes from ApiDynamics.getRecipesList, one RecipeCell per day with its
 * date and meal text; the "isParent" extra only changes the title.
 */
package com.zalvoria.libsv2.page.recipes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiDynamics;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/** The school's recipes from the server: each day with its meals. */
public class RecipesHomeActivity extends KwbBaseActivity {

	/** isParent: shown to a parent (title 宝宝食谱) rather than to the school's staff (title 食谱). */
	public static void showRecipesHomeActivity(Activity activity, boolean isParent) {
		Intent intent = new Intent(activity, RecipesHomeActivity.class);
		intent.putExtra("isParent", isParent);
		activity.startActivity(intent);
	}

	/**
	 * Read from the "isParent" extra; false when the caller put none.
	 */
	private boolean mIsParent;

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mIsParent = params.getBoolean("isParent");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_recipes_home_activity);
		mTopTitleView.setTitle(mIsParent ? "宝宝食谱" : "食谱");
		DataListView listView = (DataListView) findViewById(R.id.recipes_list_view);
		listView.setDataCellClass(RecipeCell.class);
		listView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageIndex, int pageSize) {
				// The list's page size and index are passed on with the size first.
				return ApiDynamics.getRecipesList(pageSize, pageIndex);
			}
		}, true);
	}

	/** One day: its date and its meals' text. */
	public static class RecipeCell extends DataCell {
		private TextView mDate;
		private TextView mContent;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.libsv2_recipes_list_item;
		}

		@Override
		public void bindView() {
			mDate = (TextView) findViewById(R.id.item_title);
			mContent = (TextView) findViewById(R.id.item_content);
		}

		@Override
		public void bindData() {
			// Both values are shown exactly as the server sends them, with no formatting.
			mDate.setText(mDetail.getString("dateStr"));
			mContent.setText(mDetail.getString("content"));
		}
	}
}
