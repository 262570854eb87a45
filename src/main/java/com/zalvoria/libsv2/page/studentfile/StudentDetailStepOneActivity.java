/*
 * Shows the teacher an editable form of one child's record and saves it. The list's loader fetches
 * the record, loads it into mFormData with initSourceData, and turns it into form rows with
 * buildFormViewData; the cells then edit mFormData. The save button checks mFormData and runs
 * SaveTask, which posts the edited values with the student id and, on success, hands the result to
 * StudentFileCompletedEvents.
 */
package com.zalvoria.libsv2.page.studentfile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvoria.app_teacher.api.ApiStudentInfo;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * A child's file: the fields of the child's record, which the teacher completes and saves. After a
 * save the screen that opened it (see StudentFileCompletedEvents) gets STUDENT_FILE_STEP_ONE_STEP_RESULT.
 */
public class StudentDetailStepOneActivity extends KwbBaseActivity {

	/**
	 * Used both as the request code that starts this screen and as the code passed on after a
	 * save.
	 */
	public static final int STUDENT_FILE_STEP_ONE_STEP_RESULT = 101;

	private final FormData mFormData = new FormData();
	private String mStudentId;

	public static void showStudentDetailStepOneActivity(Activity activity, String studentId) {
		Intent intent = new Intent(activity, StudentDetailStepOneActivity.class);
		intent.putExtra("studentId", studentId);
		// Request code 101, the same value as STUDENT_FILE_STEP_ONE_STEP_RESULT.
		activity.startActivityForResult(intent, STUDENT_FILE_STEP_ONE_STEP_RESULT);
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mStudentId = params.getString("studentId");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.student_detail_step_one_activity);
		mTopTitleView.setTitle(getString(R.string.student_file_detail_title));
		mTopTitleView.setRightButtonText(getString(R.string.student_file_detail_save));
		mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent while mFormData reports an invalid value.
				if (!mFormData.hasErrorValue()) {
					new SaveTask().execute();
				}
			}
		});

		// Only childName is bound with a message resource; the other five keys pass 0.
		mFormData.bindSaveKey("childName", R.string.student_file_tips_not_null_name);
		mFormData.bindSaveKey("sex", 0);
		mFormData.bindSaveKey("birthdayStr", 0);
		mFormData.bindSaveKey("keeperMobile", 0);
		mFormData.bindSaveKey("othKeeperMobile", 0);
		mFormData.bindSaveKey("address", 0);

		DataListView listView = (DataListView) findViewById(R.id.student_detail_step_one_listview);
		listView.setDataCellSelector(new FormCellSelector());
		listView.setSelector(new ColorDrawable(0));
		listView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				DataResult result = ApiStudentInfo.getStudentInfo(mStudentId);
				// A failed fetch goes to the list as it is, and mFormData is left without source
				// data.
				if (result.hasError) {
					return result;
				}
				// Must come before buildFormViewData, because every row reads its starting value
				// through getFormValue.
				mFormData.initSourceData(result.detailinfo);
				return buildFormViewData();
			}
		}, true);
	}

	private DataResult buildFormViewData() {
		DataResult result = new DataResult();
		FormItemUtil.with(mFormData).formKey("childName").title("姓名").hint(R.string.basic_info_form_hint_input)
				.value(mFormData.getFormValue("childName")).top10Dp(true).cellStyle(1).into(result);
		FormItemUtil.with(mFormData).formKey("sex").title("性别").value(mFormData.getFormValue("sex"))
				.cellStyle(2).into(result);
		FormItemUtil.with(mFormData).formKey("birthdayStr").title("生日").hint("例如 2019-05-01")
				.value(mFormData.getFormValue("birthdayStr")).cellStyle(1).into(result);
		FormItemUtil.with(mFormData).formKey("keeperMobile").title("家长电话1").hint(R.string.basic_info_form_hint_input)
				.inputTypeNumber().value(mFormData.getFormValue("keeperMobile")).top10Dp(true).cellStyle(1).into(result);
		FormItemUtil.with(mFormData).formKey("othKeeperMobile").title("家长电话2").hint(R.string.basic_info_form_hint_input)
				.inputTypeNumber().value(mFormData.getFormValue("othKeeperMobile")).cellStyle(1).into(result);
		FormItemUtil.with(mFormData).formKey("address").title("住址").hint(R.string.basic_info_form_hint_input)
				.value(mFormData.getFormValue("address")).cellStyle(1).into(result);
		return result;
	}

	private class SaveTask extends ProgressTipsTask {
		@Override
		protected DataResult doInBackground(String... params) {
			// The id is added to the item returned by makeCopy rather than to the post item
			// itself, and only then sent.
			DataItem post = mFormData.getPostItem().makeCopy();
			post.setString("id", mStudentId);
			return ApiStudentInfo.updateStudentInfo(post);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// The server's message is shown whether the save failed or succeeded.
			Tips.showTips(result.message);
			if (!result.hasError) {
				// Only after a successful save does the opening screen hear of it; on failure this
				// screen stays open for another try.
				StudentFileCompletedEvents.onCompleted(StudentDetailStepOneActivity.this, STUDENT_FILE_STEP_ONE_STEP_RESULT);
			}
		}
	}
}
