/*
 * Holds one record as an insertion-ordered map whose values are strings, nested DataItems or
 * DataItemArrays. fromJSON builds it from a JSONObject and toJSON turns it back; the same JSON
 * text carries it through a Parcel. append and makeCopy copy nested values through their own
 * makeCopy instead of sharing them. toUriBytes and toFormFields flatten the record into a
 * URL-encoded form body for posting.
 */
package com.zalvoria.libsv1.data.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record: string keys with string values, nested records and arrays. Numbers and booleans are
 * kept as their text, so the typed getters also read values that came as strings ("1", "true").
 */
public class DataItem implements Parcelable {

	/**
	 * LinkedHashMap keeps keys in insertion order, which fixes the order of the form fields.
	 */
	private final LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

	public DataItem() {
	}

	/** A missing key reads as "". */
	public String getString(String key) {
		Object value = mValues.get(key);
		return value == null ? "" : value.toString();
	}

	public int getInt(String key) {
		try {
			// Parses as a double and then truncates, so "3.9" gives 3 and "-2.5" gives -2. Values
			// beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE. A missing key reads
			// "", which fails to parse and gives 0, as does any non-number.
			return (int) Double.parseDouble(getString(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean getBool(String key) {
		String value = getString(key).trim();
		// Only "true" in any case or exactly "1" count as true; "yes", "2" and a missing key are
		// all false.
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	/** Null when the key holds no array. */
	public DataItemArray getDataItemArray(String key) {
		Object value = mValues.get(key);
		return value instanceof DataItemArray ? (DataItemArray) value : null;
	}

	public void setString(String key, String value) {
		// A null value still stores the key. getString then reads it as "", and toFormFields
		// leaves it out.
		mValues.put(key, value);
	}

	public void setInt(String key, int value) {
		// Stored as text so that getInt, getBool and getString all read the same value back.
		mValues.put(key, String.valueOf(value));
	}

	public void setBool(String key, boolean value) {
		mValues.put(key, String.valueOf(value));
	}

	public void setDouble(String key, double value) {
		mValues.put(key, String.valueOf(value));
	}

	public void setDataItemArray(String key, DataItemArray value) {
		mValues.put(key, value);
	}

	public void remove(String key) {
		mValues.remove(key);
	}

	public boolean isEmpty() {
		return mValues.isEmpty();
	}

	public int size() {
		return mValues.size();
	}

	public DataItem clear() {
		mValues.clear();
		return this;
	}

	/** Copies every value of the other item over this one; a null item adds nothing. */
	public DataItem append(DataItem other) {
		if (other != null) {
			for (Map.Entry<String, Object> entry : other.mValues.entrySet()) {
				// Keys already present are overwritten by the other item's values, and nested
				// items and arrays are copied, not shared.
				mValues.put(entry.getKey(), copyValue(entry.getValue()));
			}
		}
		return this;
	}

	public DataItem makeCopy() {
		return new DataItem().append(this);
	}

	/** The form body of a POST: each value URL-encoded, nested values as their JSON text. */
	public byte[] toUriBytes() {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : toFormFields().entrySet()) {
			// The separator goes before every field but the first: a=1 and b="x y" give
			// a=1&b=x%20y.
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(Uri.encode(field.getKey())).append('=').append(Uri.encode(field.getValue()));
		}
		// Uri.encode leaves only ASCII characters, so the UTF-8 bytes match the text one to one.
		return body.toString().getBytes(Charset.forName("UTF-8"));
	}

	/** Each non-null value as form text; nested values as their JSON text. */
	public Map<String, String> toFormFields() {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> entry : mValues.entrySet()) {
			if (entry.getValue() != null) {
				fields.put(entry.getKey(), toFormValue(entry.getValue()));
			}
		}
		return fields;
	}

	/**
	 * value is never null here, because toFormFields skips null values before calling this.
	 */
	private static String toFormValue(Object value) {
		if (value instanceof DataItem) {
			return ((DataItem) value).toJSON().toString();
		} else if (value instanceof DataItemArray) {
			return ((DataItemArray) value).toJSON().toString();
		}
		return value.toString();
	}

	private static Object copyValue(Object value) {
		if (value instanceof DataItem) {
			return ((DataItem) value).makeCopy();
		} else if (value instanceof DataItemArray) {
			return ((DataItemArray) value).makeCopy();
		}
		return value;
	}

	public static DataItem fromJSON(JSONObject json) {
		DataItem item = new DataItem();
		if (json == null) {
			return item;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt returns the raw JSON value. Numbers and booleans are kept through toString, so 5
			// becomes "5" and true becomes "true".
			Object value = json.opt(key);
			if (value instanceof JSONObject) {
				item.mValues.put(key, fromJSON((JSONObject) value));
			} else if (value instanceof JSONArray) {
				item.mValues.put(key, DataItemArray.fromJSON((JSONArray) value));
			} else if (value != null && value != JSONObject.NULL) {
				item.mValues.put(key, value.toString());
			}
		}
		return item;
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : mValues.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof DataItem) {
					value = ((DataItem) value).toJSON();
				} else if (value instanceof DataItemArray) {
					value = ((DataItemArray) value).toJSON();
				}
				// Leaf values go in as the stored strings, so numbers read from JSON come back out
				// as JSON strings.
				json.put(entry.getKey(), value);
			}
		} catch (JSONException e) {
			// JSONException is rethrown unchecked; put throws it for a null key.
			throw new IllegalStateException(e);
		}
		return json;
	}

	@Override
	public boolean equals(Object o) {
		// Compares the two maps entry by entry, and nested DataItems go through this same equals.
		return o instanceof DataItem && mValues.equals(((DataItem) o).mValues);
	}

	@Override
	public int hashCode() {
		return mValues.hashCode();
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The record is written as JSON text and CREATOR parses it back, so leaf values come back
		// as the strings they were stored as.
		dest.writeString(toJSON().toString());
	}

	public static final Creator<DataItem> CREATOR = new Creator<DataItem>() {
		@Override
		public DataItem createFromParcel(Parcel source) {
			try {
				return fromJSON(new JSONObject(source.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public DataItem[] newArray(int size) {
			return new DataItem[size];
		}
	};
}
