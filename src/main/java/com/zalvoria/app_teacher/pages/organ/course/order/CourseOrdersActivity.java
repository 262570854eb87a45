/*
 * Shows the orders of one course in a list and opens an order's detail page when a row is tapped.
 * The course id arrives through showMyOrdersActivity, is stored by onInitParams and is the only
 * input to the data loader. Rows are drawn by OrderListCell. When the detail page returns with the
 * expected result code, the list is fetched again.
 */
package com.zalvoria.app_teacher.pages.organ.course.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiOrder;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class CourseOrdersActivity  extends KwbBaseActivity {
	private DataListView mListview;
	private String mCourseId;
	
	public static void showMyOrdersActivity(Activity activity, String courseId ){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("courseId", courseId);
		intent.putExtras(bundle);
		intent.setClass(activity, CourseOrdersActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mCourseId = bundle.getString("courseId");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.mine_my_orders_activity);
		
		TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
		topView.setTitle("课程订单");
		topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToParentActivity();
			}
		});

		mListview = (DataListView) findViewById(R.id.order_listview);
		// A ColorDrawable of 0 is fully transparent, so tapped rows show no highlight.
		mListview.setSelector(new ColorDrawable(0));
		mListview.setDivider(null);
		mListview.setDataCellClass(OrderListCell.class);
		mListview.setDataLoader(new DataLoader() {
			
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				// The page position and page size are ignored; every fetch asks for the whole
				// order list of mCourseId.
				return ApiOrder.getOrderList(mCourseId);
			}
		},true);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's "id" field is the order id handed to the detail page.
				DataItem item = mListview.getDataItem(position);
				OrderDetailActivity.showDetailActivity(CourseOrdersActivity.this, item.getString("id"));
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail page is started for a result, so its result code arrives here. Only 52011
		// triggers a reload, and the null check skips the reload if the list view was never set
		// up.
		if(resultCode==52011&&mListview!=null){
			mListview.refreshData();
		}
	}
}
