/*
 * Loads one order with ApiOrder.getOrderInfo and fills seven text rows from it; until the answer
 * arrives the content is hidden behind a loading text, which turns into an error text that reloads
 * when tapped. showOrderDetailView must be called to set the order id before anything loads.
 * Navigation is left to the host through OnClickDoneListener: back and the course row only call
 * it, and do nothing while no listener is set.
 */
package com.zalvoria.libsv2.page.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiOrder;
import com.zalvoria.libsv2.widget.LoadingTextView;

/**
 * One order (ApiOrder.getOrderInfo): its number, buyer, course, price, state and time. The title
 * bar's back calls doneFinish; the course row calls JumpToCourseDetailPage(courseId, title).
 */
public class OrderDetailView extends LinearLayout {

	/**
	 * Callbacks the host implements; JumpToCourseDetailPage gets the loaded order's "courseId" and
	 * "title".
	 */
	public interface OnClickDoneListener {
		void doneFinish();

		void JumpToCourseDetailPage(String id, String title);
	}

	private final LoadingTextView mLoading;
	private final View mContent;
	private OnClickDoneListener mListener;
	private String mOrderId;
	/**
	 * Starts as an empty item so reading it before any load succeeds does not hit null; each
	 * successful load replaces it.
	 */
	private DataItem mOrder = new DataItem();

	public OrderDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.libsv2_order_detail_view, this, true);
		TopTitleView title = (TopTitleView) findViewById(R.id.order_detail_title);
		title.setTitle("订单详情");
		title.getGoBackButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.doneFinish();
				}
			}
		});
		mLoading = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoading.setOnErrorClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries with the order id kept from the last showOrderDetailView call.
				load();
			}
		});
		mContent = findViewById(R.id.order_detail_content);
		findViewById(R.id.order_detail_course).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.JumpToCourseDetailPage(mOrder.getString("courseId"), mOrder.getString("title"));
				}
			}
		});
	}

	public void setOnClickDoneListener(OnClickDoneListener listener) {
		mListener = listener;
	}

	public void showOrderDetailView(String orderId) {
		mOrderId = orderId;
		load();
	}

	private void load() {
		// Content is hidden on every load, retries included, so old values never show beside the
		// loading text.
		mContent.setVisibility(GONE);
		mLoading.showLoadingText();
		new SilentTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				return ApiOrder.getOrderInfo(mOrderId);
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				if (result.hasError) {
					mLoading.showErrorText(result.message);
					return;
				}
				mOrder = result.detailinfo;
				setText(R.id.order_detail_no, mOrder.getString("orderNo"));
				setText(R.id.order_detail_user, mOrder.getString("userNickName"));
				setText(R.id.order_detail_phone, mOrder.getString("phone"));
				setText(R.id.order_detail_course_title, mOrder.getString("title"));
				setText(R.id.order_detail_price, mOrder.getString("priceStr"));
				setText(R.id.order_detail_status, mOrder.getString("orderStatusStr"));
				setText(R.id.order_detail_time, mOrder.getString("createDateStr"));
				// The loading text is hidden only after every row has been set.
				mLoading.hide();
				mContent.setVisibility(VISIBLE);
			}
		}.execute();
	}

	/**
	 * Each id must name a TextView in this view's layout.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
