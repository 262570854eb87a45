/*
 * Turns the row's itemArray into the grid's data, appending one add cell while there are fewer
 * than MAX_IMAGES images, and remembers how many images came first so a tapped position can be
 * told apart from the add cell. The cell handles its own clicks; the listener and the enclosing
 * DataListView are looked up at click time, and each callback gets the list, this row's mPosition
 * and the grid, so the screen can change its data and rebind the row.
 */
package com.zalvoria.libsv2.form.cells;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

/**
 * Style 6: a grid of the row's images (up to 9) and an add cell. Tapping add, or tapping an image
 * and picking replace or delete, calls the FormGridImageListener: the first view around the list
 * that is one, else the screen.
 */
public class FormGridImageCell extends FormBaseCell implements AdapterView.OnItemClickListener {

	public static final int MAX_IMAGES = 9;

	public interface FormGridImageListener {
		void onGridImageAdd(DataListView listView, int listPosition, DataGridView gridView);

		void onGridImageDelete(DataListView listView, int listPosition, DataGridView gridView, int gridPosition);

		void onGridImageReplace(DataListView listView, int listPosition, DataGridView gridView, int gridPosition);
	}

	private DataGridView mGrid;
	/**
	 * The count of real images last bound; positions from it on are the add cell. Example: 3
	 * images make positions 0 to 2 images and 3 the add cell.
	 */
	private int mImageCount;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.form_grid_image_cell;
	}

	@Override
	public void bindView() {
		super.bindView();
		mGrid = (DataGridView) findViewById(R.id.form_cell_grid);
		mGrid.setDataCellClass(ImageCell.class);
		mGrid.setScrollEnable(false);
		mGrid.setOnItemClickListener(this);
	}

	@Override
	public void bindData() {
		super.bindData();
		DataItemArray images = mForm.itemArray();
		mImageCount = images.size();
		DataResult cells = new DataResult();
		cells.append(images);
		// At 9 images no add cell is appended, so no position reaches mImageCount and only replace
		// or delete are offered.
		if (mImageCount < MAX_IMAGES) {
			DataItem add = new DataItem();
			add.setBool("isAdd", true);
			cells.addItem(add);
		}
		mGrid.setupData(cells);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final FormGridImageListener listener = findListener();
		final DataListView list = findList();
		// With no listener the tap is ignored; list may still be null and reaches the callbacks as
		// null when the grid isn't inside a DataListView.
		if (listener == null) {
			return;
		}
		// Only the trailing add cell has a position at or past mImageCount.
		if (position >= mImageCount) {
			listener.onGridImageAdd(list, mPosition, mGrid);
			return;
		}
		Context context = getContext();
		String[] actions = {context.getString(R.string.form_grid_image_replace), context.getString(R.string.form_grid_image_delete)};
		// Index 0 of actions is replace and 1 is delete; position is final so the dialog's later
		// click still names the tapped image.
		new AlertDialog.Builder(context).setItems(actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					listener.onGridImageReplace(list, mPosition, mGrid, position);
				} else {
					listener.onGridImageDelete(list, mPosition, mGrid, position);
				}
			}
		}).show();
	}

	private FormGridImageListener findListener() {
		// Walks up from the grid, so the nearest enclosing listener wins over one further out; the
		// Context, when it implements the interface, is the fallback.
		for (ViewParent p = mGrid.getParent(); p != null; p = p.getParent()) {
			if (p instanceof FormGridImageListener) {
				return (FormGridImageListener) p;
			}
		}
		return getContext() instanceof FormGridImageListener ? (FormGridImageListener) getContext() : null;
	}

	private DataListView findList() {
		for (ViewParent p = mGrid.getParent(); p != null; p = p.getParent()) {
			if (p instanceof DataListView) {
				return (DataListView) p;
			}
		}
		return null;
	}

	/** An image of the grid ("thumbnail", else "url"), or the add cell. */
	static class ImageCell extends DataCell {
		private ImageView mImage;
		private View mAdd;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.form_grid_image_item;
		}

		@Override
		public void bindView() {
			mImage = (ImageView) findViewById(R.id.form_cell_grid_image);
			mAdd = findViewById(R.id.form_cell_grid_add);
		}

		@Override
		public void bindData() {
			boolean isAdd = mDetail.getBool("isAdd");
			mAdd.setVisibility(isAdd ? View.VISIBLE : View.GONE);
			// The thumbnail is used when non-empty, else url, which may be empty too.
			String url = mDetail.getString("thumbnail").isEmpty() ? mDetail.getString("url") : mDetail.getString("thumbnail");
			if (isAdd) {
				mImage.setImageResource(R.drawable.form_grid_image_add);
			} else if (url.startsWith("http")) {
				Picasso.with(getContext()).load(url).placeholder(R.drawable.form_image_placeholder)
						.error(R.drawable.form_image_placeholder).into(mImage);
			} else {
				mImage.setImageResource(R.drawable.form_image_placeholder);
			}
		}
	}
}
