package com.zalvoria.libsv2.form;

import android.content.Context;
import android.util.Base64;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;

/**
 * Builds the rows of a form list, one DataItem a row, for FormCellSelector's cells:
 * with(formData).formKey(..).title(..).value(..).cellStyle(..).into(result). Styles: 1 a line of
 * input, 2 male/female, 3 a photo, 4 a line of text (a picker row when it has an arrow), 6 a grid
 * of images, 7 a text of several lines, 8 an input of several lines. with(item) reads a row back:
 * ID() is the string resource given to title(int), which screens use to tell the rows apart.
 */
public class FormItemUtil {

	private final DataItem mItem;

	private FormItemUtil(DataItem item) {
		mItem = item;
	}

	public static FormItemUtil with(FormData formData) {
		FormItemUtil builder = new FormItemUtil(new DataItem());
		// The row keeps the form's token, not the form itself. formData() gives null once the form
		// is collected.
		builder.mItem.setString("formData", formData.getToken());
		return builder;
	}

	public static FormItemUtil with(DataItem item) {
		// A null item gives an empty row.
		return new FormItemUtil(item == null ? new DataItem() : item);
	}

	// ---- building ----

	public FormItemUtil formKey(String key) {
		mItem.setString("formKey", key);
		return this;
	}

	public FormItemUtil title(String title) {
		mItem.setString("title", title);
		return this;
	}

	/**
	 * On reading, a non-zero titleId wins over title(String).
	 */
	public FormItemUtil title(int resId) {
		mItem.setInt("titleId", resId);
		return this;
	}

	public FormItemUtil value(String value) {
		mItem.setString("value", value);
		return this;
	}

	public FormItemUtil hint(String hint) {
		mItem.setString("hint", hint);
		return this;
	}

	public FormItemUtil hint(int resId) {
		mItem.setInt("hintId", resId);
		return this;
	}

	public FormItemUtil desc(String desc) {
		mItem.setString("desc", desc);
		return this;
	}

	/** A 10dp gap above the row. */
	public FormItemUtil top10Dp(boolean top10Dp) {
		mItem.setBool("top10Dp", top10Dp);
		return this;
	}

	/** Style 1 and 8: the most characters; style 3: the placeholder image. */
	public FormItemUtil intFlag(int flag) {
		mItem.setInt("intFlag", flag);
		return this;
	}

	public FormItemUtil cellStyle(int style) {
		mItem.setInt("cellStyle", style);
		return this;
	}

	public FormItemUtil hasArrow(boolean hasArrow) {
		mItem.setBool("hasArrow", hasArrow);
		return this;
	}

	public FormItemUtil inputTypeText() {
		mItem.setBool("inputNumber", false);
		return this;
	}

	public FormItemUtil inputTypeNumber() {
		mItem.setBool("inputNumber", true);
		return this;
	}

	/** Style 6: the images, each with "thumbnail" (or "url"). */
	public FormItemUtil itemArray(DataItemArray array) {
		mItem.setDataItemArray("itemArray", array);
		return this;
	}

	/** Style 3: the picture itself, shown instead of the value's image; null shows the value. */
	public FormItemUtil imageBytes(byte[] bytes) {
		// The bytes are kept as Base64 text with no line breaks. Null, and also an empty array,
		// store "", which reads back as null.
		mItem.setString("imageBytes", bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP));
		return this;
	}

	public void into(DataResult result) {
		result.addItem(mItem);
	}

	// ---- reading ----

	public int ID() {
		return mItem.getInt("titleId");
	}

	public FormData formData() {
		return FormData.find(mItem.getString("formData"));
	}

	public String formKey() {
		return mItem.getString("formKey");
	}

	public String title(Context context) {
		// 0 means no resource was given.
		return ID() != 0 ? context.getString(ID()) : mItem.getString("title");
	}

	public String value() {
		return mItem.getString("value");
	}

	public String hint(Context context) {
		int id = mItem.getInt("hintId");
		return id != 0 ? context.getString(id) : mItem.getString("hint");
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

	public int cellStyle() {
		return mItem.getInt("cellStyle");
	}

	public boolean hasArrow() {
		return mItem.getBool("hasArrow");
	}

	public boolean inputNumber() {
		return mItem.getBool("inputNumber");
	}

	public DataItemArray itemArray() {
		DataItemArray array = mItem.getDataItemArray("itemArray");
		// A row with no array reads as an empty one.
		return array == null ? new DataItemArray() : array;
	}

	public byte[] imageBytes() {
		String bytes = mItem.getString("imageBytes");
		// Decodes with the same flag it was encoded with.
		return bytes.isEmpty() ? null : Base64.decode(bytes, Base64.NO_WRAP);
	}

	/** Sets the row's value and the form's value of its key, as the user's edit. */
	public void edit(String value) {
		// The row's value changes even when no form is found.
		mItem.setString("value", value);
		FormData form = formData();
		// A collected form, or a row that carries no form token, gets only the row's value.
		if (form != null) {
			form.setString(formKey(), value);
		}
	}
}
