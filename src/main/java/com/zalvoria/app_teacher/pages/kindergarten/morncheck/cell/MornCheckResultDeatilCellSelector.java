/*
 * Chooses the row class for the morning-check detail list. getCellClass returns HealthCell for
 * every position. The nested cells all use the same layout and the base binding, then force the
 * reason area visible. DoseCell and AskForLeaveCell also set a fixed reason title.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell;

import android.view.View;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;

public class MornCheckResultDeatilCellSelector extends DataCellSelector {

	@Override
	protected Class<?>[] getCellClasses() {
		return new Class<?>[]{DoseCell.class, HealthCell.class};
	}

	@Override
	public Class<?> getCellClass(DataAdapter adapter, int position) {
		adapter.getDataItem(position);
		return HealthCell.class;
	}
	/**
	 * 健康卡排查
	 */
	private class HealthCell extends MornCheckResultDeatilBaseCell {

		@Override
		public int getCellViewLayoutID() {
			return R.layout.morn_check_detail_health_item;
		}

		/**
		 * Shows the reason area regardless of status, overriding the base rule.
		 */
		@Override
		public void bindData() {
			super.bindData();
			mReasonLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 给药申请
	 */
	private class DoseCell extends MornCheckResultDeatilBaseCell {

		@Override
		public int getCellViewLayoutID() {
			return R.layout.morn_check_detail_health_item;
		}
		
		@Override
		public void bindData() {
			// The fixed title is set after super.bindData, so it replaces the record's reasonTitle
			// text.
			super.bindData();
			mReasonLayout.setVisibility(View.VISIBLE);
			mReasonTitle.setText("给药申请");
			DataItemArray data = mDetail.getDataItemArray("leaveApplication");
			if (data != null && data.size() >= 1) {
				DataResult dataResult = new DataResult();
				dataResult.append(data);
			}
		}
	}
	
	/**
	 * 请假条
	 */
	private class AskForLeaveCell extends MornCheckResultDeatilBaseCell {
		@Override
		public int getCellViewLayoutID() {
			return R.layout.morn_check_detail_health_item;
		}
		
		@Override
		public void bindData() {
			super.bindData();
			mReasonLayout.setVisibility(View.VISIBLE);
			mReasonTitle.setText("请假条");
		}
	}
}
