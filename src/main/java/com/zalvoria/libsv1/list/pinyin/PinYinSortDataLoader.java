package com.zalvoria.libsv1.list.pinyin;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Loads a list through fetchOriginalData and sorts its rows by the pinyin of the sort key; each
 * row gets its initial letter (A-Z, or # for anything else) under LETTER_KEY for the side bar.
 */
public abstract class PinYinSortDataLoader implements DataLoader {

	public static final String LETTER_KEY = "pinyinLetter";
	private static final String PINYIN_KEY = "pinyin";

	private final String mSortKey;

	public PinYinSortDataLoader(String sortKey) {
		mSortKey = sortKey;
	}

	public abstract DataResult fetchOriginalData(DataAdapter adapter, int pageIndex, int pageSize);

	@Override
	public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
		DataResult result = fetchOriginalData(adapter, pageAt, pageSize);
		// A null or error result is passed on unsorted.
		if (result == null || result.hasError) {
			return result;
		}
		ArrayList<DataItem> rows = new ArrayList<DataItem>();
		for (int i = 0; i < result.getItemsCount(); i++) {
			DataItem item = result.getItem(i);
			String pinyin = toPinYin(item.getString(mSortKey));
			// An empty key gives #, as does a first character outside A-Z: "3D" becomes "3d" and
			// so #.
			char first = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
			// Rows are changed in place: both keys are written into the result's own items.
			item.setString(PINYIN_KEY, pinyin);
			item.setString(LETTER_KEY, first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
			rows.add(item);
		}
		// # rows go last, and the rest sort by the char codes of the pinyin string. The sort is
		// stable, so equal pinyin keeps the fetched order. Only this call's rows are sorted, not
		// rows across pages.
		Collections.sort(rows, new Comparator<DataItem>() {
			@Override
			public int compare(DataItem a, DataItem b) {
				boolean aOther = a.getString(LETTER_KEY).equals("#");
				boolean bOther = b.getString(LETTER_KEY).equals("#");
				if (aOther != bOther) {
					return aOther ? 1 : -1;
				}
				return a.getString(PINYIN_KEY).compareTo(b.getString(PINYIN_KEY));
			}
		});
		result.items.clear();
		for (DataItem row : rows) {
			result.items.add(row);
		}
		return result;
	}

	/** Each Chinese character as its first reading without tone, anything else in lower case. */
	private static String toPinYin(String text) {
		StringBuilder pinyin = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
			if (readings != null && readings.length > 0) {
				// pinyin4j gives readings with a tone digit, as in zhong1, and the digits are
				// stripped. A character with several readings takes the first.
				pinyin.append(readings[0].replaceAll("[0-9]", ""));
			} else {
				pinyin.append(Character.toLowerCase(c));
			}
		}
		return pinyin.toString();
	}
}
