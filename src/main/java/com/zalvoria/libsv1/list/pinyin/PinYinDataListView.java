package com.zalvoria.libsv1.list.pinyin;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;

/** A DataListView of rows sorted by a PinYinSortDataLoader, which the side bar scrolls by letter. */
public class PinYinDataListView extends DataListView {

	public PinYinDataListView(Context context) {
		super(context);
	}

	public PinYinDataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Scrolls to the first row under the letter; a letter without rows leaves the list as it is. */
	void scrollToLetter(String letter) {
		DataResult data = getDataList();
		// A linear scan from the top. The loader sorts # rows last, so # finds the first of them.
		for (int i = 0; i < data.getItemsCount(); i++) {
			if (letter.equals(data.getItem(i).getString(PinYinSortDataLoader.LETTER_KEY))) {
				// The data index is used as the list position.
				setSelection(i);
				return;
			}
		}
	}
}
