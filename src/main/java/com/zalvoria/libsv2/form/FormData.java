package com.zalvoria.libsv2.form;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.misc.Tips;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of a form. The source data is the record that the form edits; each key bound with
 * bindSaveKey is a value of the post item, filled from the source data (under its own key or a
 * given source key) and changed by the form's cells or by setString. A bound key with a tip string
 * is required: hasErrorValue shows the tip of the first one that is empty.
 */
public class FormData {

	/**
	 * Weak references let a finished form be collected. Entries are never removed here; only their
	 * referents are cleared.
	 */
	private static final Map<String, WeakReference<FormData>> sForms = new HashMap<String, WeakReference<FormData>>();
	private static int sCount = 0;

	private final String mName;
	private final String mToken;
	private DataItem mSource = new DataItem();
	private DataItem mPost = new DataItem();
	private final LinkedHashMap<String, String> mSourceKeys = new LinkedHashMap<String, String>();
	private final Map<String, Integer> mTips = new HashMap<String, Integer>();
	private boolean mChanged = false;

	public FormData() {
		this("FormData");
	}

	/** The name keeps the saved state of several forms of one screen apart. */
	public FormData(String name) {
		mName = name;
		synchronized (sForms) {
			// The token is unique in the process even for forms of one name: the second "FormData"
			// gets "FormData#2".
			mToken = name + "#" + (++sCount);
			sForms.put(mToken, new WeakReference<FormData>(this));
		}
	}

	/** The form that a cell's item belongs to (see FormItemUtil.with(FormData)), or null. */
	static FormData find(String token) {
		synchronized (sForms) {
			WeakReference<FormData> ref = sForms.get(token);
			return ref == null ? null : ref.get();
		}
	}

	String getToken() {
		return mToken;
	}

	/** tipsResId: the string shown when the value is empty, or 0 when the value may be empty. */
	public void bindSaveKey(String key, int tipsResId) {
		bindSaveKey(key, key, tipsResId);
	}

	/** As bindSaveKey(key, tipsResId), the value coming from sourceKey of the source data. */
	public void bindSaveKey(String key, String sourceKey, int tipsResId) {
		// Binding a key again replaces its source key and tip. The LinkedHashMap keeps the first
		// binding's place, so tips are checked in first-bind order.
		mSourceKeys.put(key, sourceKey);
		mTips.put(key, tipsResId);
	}

	/** Starts the form from the record: each bound key takes its source value. */
	public void initSourceData(DataItem source) {
		// A null source starts an empty record. The form then works on source.makeCopy(), not on
		// the caller's item.
		mSource = source == null ? new DataItem() : source.makeCopy();
		for (Map.Entry<String, String> bind : mSourceKeys.entrySet()) {
			// Only keys bound before this call are filled.
			mPost.setString(bind.getKey(), mSource.getString(bind.getValue()));
		}
		mChanged = false;
	}

	public DataItem getSourceData() {
		return mSource;
	}

	public String getSourceString(String key) {
		return mSource.getString(key);
	}

	/** The form's value of the key: the post item's for a bound key, else the source data's. */
	public String getFormValue(String key) {
		return mSourceKeys.containsKey(key) ? mPost.getString(key) : mSource.getString(key);
	}

	/** Sets a value as the user's edit. */
	public void setString(String key, String value) {
		syncString(key, value);
		mChanged = true;
	}

	/** Sets a value without counting it as an edit. */
	public void syncString(String key, String value) {
		// Edits go to the source too, so getSourceString sees them. An unbound key changes only
		// the source.
		mSource.setString(key, value);
		if (mSourceKeys.containsKey(key)) {
			mPost.setString(key, value);
		}
	}

	public boolean dataHasChanged() {
		return mChanged;
	}

	/** The bound values, live: what is set on it stays in the form. */
	public DataItem getPostItem() {
		return mPost;
	}

	/** Shows the tip of the first required value that is empty, and then answers true. */
	public boolean hasEmptyValue() {
		for (String key : mSourceKeys.keySet()) {
			// Every key in mSourceKeys has a tip, because bindSaveKey puts both.
			int tip = mTips.get(key);
			// A value of only spaces counts as empty.
			if (tip != 0 && TextUtils.isEmpty(mPost.getString(key).trim())) {
				Tips.showTips(AppMain.getApp().getString(tip));
				return true;
			}
		}
		return false;
	}

	public boolean hasErrorValue() {
		return hasEmptyValue();
	}

	public void onSaveInstanceState(Bundle outState) {
		// Keys are prefixed by the name, so two forms of one name on a screen overwrite each
		// other's state.
		outState.putParcelable(mName + ".source", mSource);
		outState.putParcelable(mName + ".post", mPost);
		outState.putBoolean(mName + ".changed", mChanged);
	}

	/** Takes back the values saved by onSaveInstanceState; a null or other bundle changes nothing. */
	public void onRestoreInstanceState(Bundle savedState) {
		// The ".post" key marks a bundle that holds this form's state.
		if (savedState == null || !savedState.containsKey(mName + ".post")) {
			return;
		}
		// Bindings and tips are not saved, so they must be bound again before use.
		mSource = savedState.getParcelable(mName + ".source");
		mPost = savedState.getParcelable(mName + ".post");
		mChanged = savedState.getBoolean(mName + ".changed");
	}
}
