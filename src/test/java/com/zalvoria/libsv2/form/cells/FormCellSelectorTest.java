/*
 * Builds one form row per cell style with FormItemUtil, lists the rows through FormCellSelector,
 * and checks which cell class each style gets and how each cell is set up from its row. The list
 * sits inside Host, a FrameLayout that implements FormGridImageListener. The image grid's add,
 * delete and replace calls are therefore recorded in host.calls, in the order they arrive.
 */
package com.zalvoria.libsv2.form.cells;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormCellSelectorTest {

	/** A view around the form list that hears the image grid, as a form page view does. */
	private static class Host extends FrameLayout implements FormGridImageCell.FormGridImageListener {
		final StringBuilder calls = new StringBuilder();

		Host(Context context) {
			super(context);
		}

		@Override
		public void onGridImageAdd(DataListView listView, int listPosition, DataGridView gridView) {
			calls.append("add ").append(listPosition).append(listView != null).append(';');
		}

		@Override
		public void onGridImageDelete(DataListView listView, int listPosition, DataGridView gridView, int gridPosition) {
			calls.append("delete ").append(gridView.getDataItem(gridPosition).getString("url")).append(';');
		}

		@Override
		public void onGridImageReplace(DataListView listView, int listPosition, DataGridView gridView, int gridPosition) {
			calls.append("replace ").append(gridPosition).append(';');
		}
	}

	@Test
	public void eachStyleGetsItsCellAndTheImageGridCallsTheViewAroundIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Host host = new Host(activity);
		DataListView list = new DataListView(activity);
		// The rows are read as list children 0 to 5 after idleMainLooper, so all six must already
		// be laid out.
		list.setScrollEnable(false);
		host.addView(list);
		activity.setContentView(host);

		FormData form = new FormData();
		// remark is the only bound key, so it is the one value a cell writes into the post item.
		form.bindSaveKey("remark", 0);
		form.initSourceData(new DataItem());
		DataItemArray images = new DataItemArray();
		DataItem image = new DataItem();
		image.setString("url", "http://api.schoolapp.example/files/a.png");
		images.add(image);
		DataResult rows = new DataResult();
		// Styles 1, 3, 4, 6, 7 and 8 get FormInputCell, FormImageCell, FormTextCell,
		// FormGridImageCell, FormMultiTextCell and FormMultiInputCell, in that order.
		FormItemUtil.with(form).formKey("phone").title("电话").inputTypeNumber().cellStyle(1).into(rows);
		FormItemUtil.with(form).formKey("photo").title("照片").cellStyle(3).into(rows);
		FormItemUtil.with(form).formKey("city").title("城市").hint("请选择").hasArrow(true).cellStyle(4).into(rows);
		FormItemUtil.with(form).formKey("images").title("图片").itemArray(images).top10Dp(true).cellStyle(6).into(rows);
		FormItemUtil.with(form).formKey("desc").title(R.string.student_file_detail_title).value("一段话").cellStyle(7).into(rows);
		FormItemUtil.with(form).formKey("remark").title("备注").intFlag(5).cellStyle(8).into(rows);
		list.setDataCellSelector(new FormCellSelector());
		list.setupData(rows);
		ShadowLooper.idleMainLooper();

		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			cells.append(list.getChildAt(i).getTag().getClass().getSimpleName()).append(' ');
		}
		assertEquals("FormInputCell FormImageCell FormTextCell FormGridImageCell FormMultiTextCell FormMultiInputCell ", cells.toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) list.getChildAt(0).findViewById(R.id.form_cell_input)).getInputType());
		// hasArrow(true) makes row 2's arrow visible, while the style 7 row keeps its arrow
		// INVISIBLE.
		assertEquals("请选择", ((TextView) list.getChildAt(2).findViewById(R.id.form_cell_value)).getHint().toString());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.form_cell_arrow).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(4).findViewById(R.id.form_cell_arrow).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.form_cell_top).getVisibility());
		// A title given as a string id is shown as its text, and ID() reads the id back from the
		// row's item.
		assertEquals("学生档案", ((TextView) list.getChildAt(4).findViewById(R.id.form_cell_title)).getText().toString());
		assertEquals(R.string.student_file_detail_title, FormItemUtil.with(list.getDataItem(4)).ID());

		((EditText) list.getChildAt(5).findViewById(R.id.form_cell_input)).setText("一二三四五六七");
		// The intFlag(5) row keeps five characters: seven typed characters reach the post item as
		// the first five.
		assertEquals("一二三四五", form.getPostItem().getString("remark"));

		DataGridView grid = (DataGridView) list.getChildAt(3).findViewById(R.id.form_cell_grid);
		// The grid holds the one image at position 0 and one more cell after it at position 1.
		assertEquals(2, grid.getDataList().getItemsCount());
		// Clicking position 1 calls onGridImageAdd with the row's list position 3. Clicking the
		// image opens a dialog: item 1 reports a delete with the image's URL, and item 0 reports a
		// replace of grid position 0.
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		grid.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("add 3true;delete http://api.schoolapp.example/files/a.png;replace 0;", host.calls.toString());
	}
}
