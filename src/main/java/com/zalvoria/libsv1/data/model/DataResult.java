package com.zalvoria.libsv1.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of one server call: its error state and message, the detail record and the list
 * rows. detailinfo and items are never null.
 */
public class DataResult implements Parcelable {

	/**
	 * True for server errors as well as local ones; localError tells them apart.
	 */
	public boolean hasError = false;
	/** The error came from this device (network, parsing), not from the server. */
	public boolean localError = false;
	public String message = "";
	public DataItem detailinfo = new DataItem();
	public DataItemArray items = new DataItemArray();

	public DataResult() {
	}

	public int getItemsCount() {
		return items.size();
	}

	public DataItem getItem(int index) {
		return items.getItem(index);
	}

	public void addItem(DataItem item) {
		items.add(item);
	}

	public void removeByIndex(int index) {
		items.remove(index);
	}

	public void append(DataItemArray array) {
		items.append(array);
	}

	/** Adds the other result's rows and detail values; a null result adds nothing. */
	public void append(DataResult other) {
		if (other != null) {
			items.append(other.items);
			detailinfo.append(other.detailinfo);
		}
	}

	public DataResult clear() {
		items.clear();
		detailinfo.clear();
		return this;
	}

	/** A list that can be shown: no error and at least one row. */
	public boolean isValidListData() {
		return !hasError && getItemsCount() > 0;
	}

	public DataResult makeCopy() {
		DataResult copy = new DataResult();
		copy.hasError = hasError;
		copy.localError = localError;
		copy.message = message;
		// append adds the rows into the copy's own new array through makeCopy, so changing the
		// copy's rows leaves this result's rows alone.
		copy.append(this);
		return copy;
	}

	/** Copies each row's value under fromKey into toKey. */
	public DataResult syncItemsDataFromKey(String fromKey, String toKey) {
		items.syncItemsDataFromKey(fromKey, toKey);
		return this;
	}

	public void setAllItemsToBooleanValue(String key, boolean value) {
		items.setAllItemsToBooleanValue(key, value);
	}

	public void setAllItemsToStringValue(String key, String value) {
		items.setAllItemsToStringValue(key, value);
	}

	public DataItem firstItemMatches(String key, String value) {
		return items.firstItemMatches(key, value);
	}

	/** The first item whose key reads as the boolean, or null. */
	public DataItem firstItemMatches(String key, boolean value) {
		for (int i = 0; i < items.size(); i++) {
			if (items.getItem(i).getBool(key) == value) {
				return items.getItem(i);
			}
		}
		return null;
	}

	/** Reads the server's envelope: {"hasError", "message", "detailinfo", "items"}. */
	public static DataResult fromJSON(JSONObject json) {
		// json must not be null. Missing keys fall back to no error and an empty message, and a
		// missing items array gives an empty list. localError is not read here.
		DataResult result = new DataResult();
		result.hasError = json.optBoolean("hasError", false);
		result.message = json.optString("message", "");
		// optJSONObject yields null when detailinfo is absent or not an object, and
		// DataItem.fromJSON receives that null.
		result.detailinfo = DataItem.fromJSON(json.optJSONObject("detailinfo"));
		result.items = DataItemArray.fromJSON(json.optJSONArray("items"));
		return result;
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("hasError", hasError);
			json.put("localError", localError);
			json.put("message", message);
			json.put("detailinfo", detailinfo.toJSON());
			json.put("items", items.toJSON());
		} catch (JSONException e) {
			// The keys are fixed literals, so a JSONException here is unexpected and becomes
			// unchecked.
			throw new IllegalStateException(e);
		}
		return json;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DataResult)) {
			return false;
		}
		DataResult other = (DataResult) o;
		// String.valueOf lets a null message compare without throwing.
		return hasError == other.hasError && localError == other.localError
				&& String.valueOf(message).equals(String.valueOf(other.message))
				&& detailinfo.equals(other.detailinfo) && items.equals(other.items);
	}

	@Override
	public int hashCode() {
		// Leaves out the flags and message; equal results still hash alike, since they share items
		// and detail.
		return items.hashCode() * 31 + detailinfo.hashCode();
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
		// The whole result, localError included, travels as one JSON string.
		dest.writeString(toJSON().toString());
	}

	public static final Creator<DataResult> CREATOR = new Creator<DataResult>() {
		@Override
		public DataResult createFromParcel(Parcel source) {
			try {
				JSONObject json = new JSONObject(source.readString());
				DataResult result = fromJSON(json);
				// fromJSON does not read localError, so the parcelled value is restored here.
				// Without this a local error would come back as a server one.
				result.localError = json.optBoolean("localError", false);
				return result;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public DataResult[] newArray(int size) {
			return new DataResult[size];
		}
	};
}
