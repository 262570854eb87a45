/*
 * Wraps an ArrayList of DataItem records with positional edits, key-based search and bulk writes,
 * and converts it to and from a JSON array. Parceling goes through that JSON text: writeToParcel
 * writes toJSON() as one string and CREATOR parses it back with fromJSON, so a DataItem keeps
 * across a parcel only what its own toJSON writes. append and makeCopy store copies made by
 * DataItem.makeCopy, while both add methods store the given reference.
 */
package com.zalvoria.libsv1.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;

/** An ordered list of records, as the server's arrays arrive. */
public class DataItemArray implements Parcelable {

	/**
	 * The only state; every method reads or changes this list in place.
	 */
	private final ArrayList<DataItem> mItems = new ArrayList<DataItem>();

	public DataItemArray() {
	}

	public int size() {
		return mItems.size();
	}

	public DataItem getItem(int index) {
		return mItems.get(index);
	}

	public void add(DataItem item) {
		mItems.add(item);
	}

	/**
	 * The index may be from 0 to size(); later items shift up by one.
	 */
	public void add(DataItem item, int index) {
		mItems.add(index, item);
	}

	public void remove(int index) {
		mItems.remove(index);
	}

	public void removeLastItem() {
		// Does nothing on an empty list, while remove(int) throws IndexOutOfBoundsException for an
		// index outside the list.
		if (!mItems.isEmpty()) {
			mItems.remove(mItems.size() - 1);
		}
	}

	public DataItemArray clear() {
		mItems.clear();
		return this;
	}

	/** Adds copies of the other array's items; a null array adds nothing. */
	public DataItemArray append(DataItemArray other) {
		if (other != null) {
			for (DataItem item : other.mItems) {
				mItems.add(item.makeCopy());
			}
		}
		return this;
	}

	public DataItemArray makeCopy() {
		return new DataItemArray().append(this);
	}

	/** The first item whose key holds the value, or null. */
	public DataItem firstItemMatches(String key, String value) {
		for (DataItem item : mItems) {
			// The comparison runs equals on the item's stored string, so a match is exact and
			// case-sensitive.
			if (item.getString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	public void removeItemsMatches(String key, String value) {
		Iterator<DataItem> it = mItems.iterator();
		while (it.hasNext()) {
			if (it.next().getString(key).equals(value)) {
				// Removal goes through the iterator, since removing from mItems inside a for-each
				// would throw ConcurrentModificationException on the next step.
				it.remove();
			}
		}
	}

	/** Copies each item's value under fromKey into toKey. */
	public DataItemArray syncItemsDataFromKey(String fromKey, String toKey) {
		for (DataItem item : mItems) {
			item.setString(toKey, item.getString(fromKey));
		}
		return this;
	}

	public void setAllItemsToBooleanValue(String key, boolean value) {
		for (DataItem item : mItems) {
			item.setBool(key, value);
		}
	}

	public void setAllItemsToStringValue(String key, String value) {
		for (DataItem item : mItems) {
			item.setString(key, value);
		}
	}

	public static DataItemArray fromJSON(JSONArray json) {
		DataItemArray array = new DataItemArray();
		// A null array gives an empty result through the loop condition; optJSONObject returns
		// null for an entry that is not an object, and that null is handed to DataItem.fromJSON as
		// it is.
		for (int i = 0; json != null && i < json.length(); i++) {
			array.add(DataItem.fromJSON(json.optJSONObject(i)));
		}
		return array;
	}

	public JSONArray toJSON() {
		JSONArray json = new JSONArray();
		for (DataItem item : mItems) {
			json.put(item.toJSON());
		}
		return json;
	}

	@Override
	public boolean equals(Object o) {
		// Equal when both lists hold equal items in the same order; hashCode uses the same list,
		// so equal arrays hash alike.
		return o instanceof DataItemArray && mItems.equals(((DataItemArray) o).mItems);
	}

	@Override
	public int hashCode() {
		return mItems.hashCode();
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
		dest.writeString(toJSON().toString());
	}

	public static final Creator<DataItemArray> CREATOR = new Creator<DataItemArray>() {
		@Override
		public DataItemArray createFromParcel(Parcel source) {
			try {
				// Text that does not parse as a JSON array surfaces as an IllegalStateException.
				return fromJSON(new JSONArray(source.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public DataItemArray[] newArray(int size) {
			return new DataItemArray[size];
		}
	};
}
