/*
 * Renders one row of an order list and lets the user cancel or confirm a pending order from it.
 * bindView finds the views and attaches the button listeners, and bindData fills them from
 * mDetail. A confirmed button press runs UpdateOrderStatusTask, which sends the new status to the
 * server. On success it writes the resulting status back into mDetail and the status label and
 * hides the buttons.
 */
package com.zalvoria.app_teacher.pages.organ.course.order;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.api.ApiOrder;

public class OrderListCell extends DataCell {
	private TextView mNickName;
	private TextView mCourseTitle;
	private TextView mCoursePrice;
	private TextView mOrderTime;
	private TextView mOrderStatus;
	private LinearLayout mButtonLayout;
	private TextView mOrderCancel;
	private TextView mOrderConfirm;
	@Override
	public int getCellViewLayoutID() {
		return R.layout.mine_order_list_item;
	}

	@Override
	public void bindView() {
		mNickName = (TextView)findViewById(R.id.item_nickname);
		mCourseTitle = (TextView)findViewById(R.id.item_course_title);
		mCoursePrice = (TextView)findViewById(R.id.item_course_price);
		mOrderStatus = (TextView)findViewById(R.id.item_course_status);
		mOrderTime = (TextView)findViewById(R.id.item_course_order_time);
		mButtonLayout = (LinearLayout)findViewById(R.id.item_order_list_button_layout);
		mOrderCancel = (TextView)findViewById(R.id.item_order_list_cancel_button);
		mOrderCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tips.showConfirm("确定要取消订单吗？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==DialogInterface.BUTTON_POSITIVE){
							// mDetail is read when the user accepts the dialog, so the id sent
							// belongs to the item bound at that moment. The cancel button sends 3
							// and the confirm button sends 2.
							new UpdateOrderStatusTask(mDetail.getString("id"),3).execute();
						}
					}
				});
			}
		});
		mOrderConfirm = (TextView)findViewById(R.id.item_order_list_confirm_button);
		mOrderConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tips.showConfirm("要确定订单吗？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==DialogInterface.BUTTON_POSITIVE){
							new UpdateOrderStatusTask(mDetail.getString("id"),2).execute();
						}
					}
				});
			}
		});
	}

	@Override
	public void bindData() {
		mNickName.setText(mDetail.getString("userNickName"));
		mCourseTitle.setText(mDetail.getString("title"));
		mCoursePrice.setText("订单总价：" + mDetail.getString("priceStr"));
		int status = mDetail.getInt("orderStatus");
		// The cancel and confirm buttons appear only for status 5; every other status hides them.
		if (5 == status) {
			mButtonLayout.setVisibility(View.VISIBLE);
		} else {
			mButtonLayout.setVisibility(View.GONE);
		}
		mOrderStatus.setText(mDetail.getString("orderStatusStr"));
		mOrderTime.setText(mDetail.getString("createDateStr"));
	}
	
	//-----------请求修改订单状态-----------------
	private class UpdateOrderStatusTask extends ProgressTipsTask{
		private String mOrderId;
		private int mUpdateStatus;
		public UpdateOrderStatusTask(String orderId , int updateStatus ){
			super();
			mOrderId = orderId;
			mUpdateStatus = updateStatus;
		}
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiOrder.updateOrderStatus(mOrderId,mUpdateStatus,null);
		}
		@Override
		protected void onTaskFinished(DataResult result) {
			// On error nothing in this row changes, so the buttons stay visible and the user can
			// try again.
			if(!result.hasError){
				// Values returned by the server take priority; the local fallbacks below are used
				// only when the response leaves a field empty.
				if(!TextUtils.isEmpty(result.detailinfo.getString("orderStatus"))){
					mDetail.setInt("orderStatus", result.detailinfo.getInt("orderStatus"));
				}else{
					// Any status other than 3, which means the confirm request, falls back to 2.
					if(mUpdateStatus==3){
						mDetail.setInt("orderStatus", 3); //已取消
					} else {
						mDetail.setInt("orderStatus", 2); //已完成
					}
				}
				
				if(!TextUtils.isEmpty(result.detailinfo.getString("orderStatusStr"))){
					mDetail.setString("orderStatusStr", result.detailinfo.getString("orderStatusStr"));
				}else{
					if(mUpdateStatus==3){
						mDetail.setString("orderStatusStr", "已取消");
					} else {
						mDetail.setString("orderStatusStr", "已完成");
					}
				}
				
				mOrderStatus.setText(mDetail.getString("orderStatusStr"));
				// Writing into mDetail as well as the views means a later bindData of the same
				// item shows the new status and, unless that status is 5, keeps the buttons
				// hidden.
				mButtonLayout.setVisibility(View.GONE);
			}
		}
	}
}
