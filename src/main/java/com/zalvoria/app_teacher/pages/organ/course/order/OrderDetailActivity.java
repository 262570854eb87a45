/*
 * Shows one order's details by handing the order id to an OrderDetailView, which draws the page.
 * showDetailActivity passes the id as an extra and onInitParams stores it. setupViews gives the id
 * to the view and wires its callbacks: finishing goes back to the parent, and the course link
 * opens the course detail page.
 */
package com.zalvoria.app_teacher.pages.organ.course.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.organ.course.CourseDetailActivity;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.order.OrderDetailView;

public class OrderDetailActivity extends KwbBaseActivity {
	private OrderDetailView mOrderDetailView;
	private String mOrderId;
	
	public static void showDetailActivity(Activity activity,String orderId ){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		intent.putExtras(bundle);
		intent.setClass(activity, OrderDetailActivity.class);
		// Started for a result so the caller's onActivityResult can react when this page closes.
		activity.startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mOrderId = bundle.getString("orderId");
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.order_detail_activity);
		mOrderDetailView = (OrderDetailView) findViewById(R.id.order_detail_view);
		mOrderDetailView.showOrderDetailView(mOrderId);
		mOrderDetailView.setOnClickDoneListener(new OrderDetailView.OnClickDoneListener() {
			@Override
			public void doneFinish() {
				backToParentActivity();
			}

			@Override
			public void JumpToCourseDetailPage(String id, String title) {
				CourseDetailActivity.showDetailActivity(OrderDetailActivity.this, id, title);
			}
		});
	}
}
