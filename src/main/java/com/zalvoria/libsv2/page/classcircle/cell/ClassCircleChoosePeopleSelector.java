/*
 * Supplies one row type for a people picker: each row shows a name and a tick box, plus a letter
 * heading when its letter differs from the row above. The box's state comes from the item on each
 * bind, and a tap only reports the new state with the item to the OnCheckListener.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.list.pinyin.PinYinSortDataLoader;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.R;

/**
 * Rows of the class friend picker: the friend's nickName with a check box, under its pinyin letter
 * when it is the first row of that letter. Ticking the box is reported to the OnCheckListener.
 */
public class ClassCircleChoosePeopleSelector extends DataCellSelector {

	public interface OnCheckListener {
		void check(boolean isCheck, DataItem dataItem);
	}

	private OnCheckListener mOnCheckListener;

	public void setmOnCheckListener(OnCheckListener onCheckListener) {
		mOnCheckListener = onCheckListener;
	}

	@Override
	protected Class<?>[] getCellClasses() {
		return new Class<?>[]{ChoosePeopleCell.class};
	}

	/**
	 * Every position uses the same row class, matching the single entry of getCellClasses.
	 */
	@Override
	public Class<?> getCellClass(DataAdapter adapter, int position) {
		return ChoosePeopleCell.class;
	}

	class ChoosePeopleCell extends DataCell {
		private TextView mLetter;
		private TextView mName;
		private CheckBox mCheckBox;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.class_circle_choose_people_cell;
		}

		@Override
		public void bindView() {
			mLetter = (TextView) findViewById(R.id.choose_people_letter);
			mName = (TextView) findViewById(R.id.choose_people_name);
			mCheckBox = (CheckBox) findViewById(R.id.choose_people_check);
			mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isChecked is read after the click has toggled the box, so it is the new
					// state. The cell does not change the item itself, so the next bind shows
					// whatever "isChecked" the item then holds.
					mOnCheckListener.check(mCheckBox.isChecked(), mDetail);
				}
			});
		}

		@Override
		public void bindData() {
			String letter = mDetail.getString(PinYinSortDataLoader.LETTER_KEY);
			// The row before decides the heading: with letters A, A, B the first and third rows
			// show it and the second hides it; a null previous item counts as a new letter.
			DataItem previous = mAdapter.getDataItem(mPosition - 1);
			if (previous == null || !letter.equals(previous.getString(PinYinSortDataLoader.LETTER_KEY))) {
				mLetter.setText(letter);
				mLetter.setVisibility(View.VISIBLE);
			} else {
				mLetter.setVisibility(View.GONE);
			}
			mName.setText(mDetail.getString("nickName"));
			mCheckBox.setChecked(mDetail.getBool("isChecked"));
		}
	}
}
