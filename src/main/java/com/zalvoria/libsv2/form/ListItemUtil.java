package com.zalvoria.libsv2.form;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;

/**
 * Builds the rows of a plain list (ListBasicCell): build().title(..).value(..).desc(..).intFlag(..)
 * .into(result). with(item) reads a row back; ID() is the string resource given to title(int),
 * kept under the same key as FormItemUtil's.
 */
public class ListItemUtil {

	/**
	 * The keys match FormItemUtil's ("titleId", "value", "desc", "top10Dp", "intFlag"), so either
	 * class reads the other's rows for these.
	 */
	private final DataItem mItem;

	private ListItemUtil(DataItem item) {
		mItem = item;
	}

	public static ListItemUtil build() {
		return new ListItemUtil(new DataItem());
	}

	public static ListItemUtil with(DataItem item) {
		// A null item gives an empty row.
		return new ListItemUtil(item == null ? new DataItem() : item);
	}

	public ListItemUtil title(int resId) {
		mItem.setInt("titleId", resId);
		return this;
	}

	public ListItemUtil value(String value) {
		mItem.setString("value", value);
		return this;
	}

	public ListItemUtil desc(String desc) {
		mItem.setString("desc", desc);
		return this;
	}

	public ListItemUtil top10Dp(boolean top10Dp) {
		mItem.setBool("top10Dp", top10Dp);
		return this;
	}

	public ListItemUtil intFlag(int flag) {
		mItem.setInt("intFlag", flag);
		return this;
	}

	public void into(DataResult result) {
		result.addItem(mItem);
	}

	/**
	 * Gives 0 when title(int) was never called.
	 */
	public int ID() {
		return mItem.getInt("titleId");
	}

	public String value() {
		return mItem.getString("value");
	}

	public String desc() {
		return mItem.getString("desc");
	}

	public boolean top10Dp() {
		return mItem.getBool("top10Dp");
	}

	public int intFlag() {
		return mItem.getInt("intFlag");
	}
}
