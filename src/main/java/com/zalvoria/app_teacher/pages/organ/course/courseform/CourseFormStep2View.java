/*
 * Runs the second step of a three-step course form, where the teacher sets price, class hours,
 * free trial, phone, visit type, enrolment and class periods, address and a remark. A FormData
 * holds every value. After each change, buildFormViewData rebuilds the whole list from it. Choices
 * made in popups are written straight into FormData. Choices made in other activities come back
 * through onActivityResult, which the host CourseFormActivity has to forward. activeData fills the
 * form once, from saved state or from the activity's shared course data. Submit validates, saves
 * the course in the background, merges the values back into the shared data and moves to step
 * three.
 */
package com.zalvoria.app_teacher.pages.organ.course.courseform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiRecruit;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv2.form.DialogPopupWindow;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.FormPopupPicker;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckAssociateDictActivity;
import com.zalvoria.libsv2.page.common.MultiContentInputActivity;
import com.zalvoria.libsv2.widget.TopGuideView;

/**
 * A view inflated inside CourseFormActivity that acts as both the button click handler and the
 * list row click handler for this step.
 */
public class CourseFormStep2View extends LinearLayout implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created in a field initializer, so it already exists when initView calls initFormSettings
     * during construction.
     */
    private final FormData mFormData = new FormData(getClass().getSimpleName());
    private CourseFormActivity mActivity;

    private Button mButtonPrev;
    private Button mButtonSubmit;
    private DataListView mListView;
    private TopGuideView mTopView;

    /**
     * Set on the first activeData call. It keeps the form from being reloaded on later
     * activations. It also keeps onSaveInstanceState from writing an empty form before the page
     * was ever shown.
     */
    private boolean mHasActived = false;

    public CourseFormStep2View(Context context) {
        super(context);
        initView(context);
    }

    public CourseFormStep2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CourseFormStep2View(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The context must be a CourseFormActivity. Any other context throws ClassCastException
        // while the view is being built.
        mActivity = (CourseFormActivity) context;
        // Keys are bound here, before any value is loaded, read or saved.
        initFormSettings();
        View layout = LayoutInflater.from(context).inflate(
                R.layout.course_form_step2_view, this, true);
        mTopView = (TopGuideView) layout.findViewById(R.id.top_guide_view);
        // The three step labels mean basic info, time/place/price, and preview/publish. This page
        // highlights the second one.
        mTopView.setStepText("基本信息", "时间、地点、价格", "预览、发布");
        mTopView.activeStep2();
        mButtonPrev = (Button) layout.findViewById(R.id.button_prev);
        mButtonPrev.setOnClickListener(this);
        mButtonSubmit = (Button) layout.findViewById(R.id.button_submit);
        mButtonSubmit.setOnClickListener(this);
        mListView = (DataListView) layout.findViewById(R.id.list_view);
        // The selector chooses each row's cell layout from the cellStyle given in
        // buildFormViewData.
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setOnItemClickListener(this);
    }

    /**
     * If the form has unsaved changes, this shows a confirm dialog and returns false so the caller
     * stays put. Choosing yes finishes the activity directly. With no changes it returns true and
     * the caller may go back.
     */
    public boolean allowBackToParentActivity() {
        if (mFormData.dataHasChanged()) {
            DialogPopupWindow popup = new DialogPopupWindow();
            popup.title("提示");
            popup.message("课程内容有改动，还没有点击下一步，依然要退出？");
            popup.ok("是");
            popup.cancel("否");
            popup.onOK(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
            popup.cancelButton().setTextColor(
                    ViewUtil.buildPressedListColor("#000000", "#797979"));
            popup.okButton().setTextColor(
                    ViewUtil.buildPressedListColor("#e5e5e5", "#ff0000"));
            popup.showInView(mActivity.getWindow().getDecorView());
            return false;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Rows are told apart by comparing this ID with the same title string resources that
        // buildFormViewData passes to title().
        int itemId = FormItemUtil.with(mListView.getDataItem(position)).ID();
        if (itemId == R.string.course_form_step2_title_address) {
            // The dictionary picker is opened with check type 4 and the last known location, which
            // may be null. onActivityResult accepts a result only when it carries the same check
            // type 4, and then writes it into address.
            CheckAssociateDictActivity.showDict(mActivity,
                    4,
                    BDLocationManager.getLastLocation(),
                    mFormData.getFormValue("address"));
        } else if (itemId == R.string.course_form_step2_title_enroll) {
            // Opens the enrolment range picker with the current dates. The flag is true only when
            // enrollType is "1", the year-round setting. The result returns tagged PICKER_TYPE_01.
            CourseTimePickerActivity.showTimePicker(mActivity,
                    CourseTimePickerActivity.PICKER_TYPE_01,
                    mFormData.getFormValue("enrollStartDateStr"),
                    mFormData.getFormValue("enrollEndDateStr"),
                    mFormData.getFormValue("enrollType").equals("1"));
        } else if (itemId == R.string.course_form_step2_title_period) {
            // Same as the enrolment picker, but for the class period fields. Its result returns
            // tagged PICKER_TYPE_02.
            CourseTimePickerActivity.showTimePicker(mActivity,
                    CourseTimePickerActivity.PICKER_TYPE_02,
                    mFormData.getFormValue("periodStartDateStr"),
                    mFormData.getFormValue("periodEndDateStr"),
                    mFormData.getFormValue("periodType").equals("1"));
        } else if (itemId == R.string.course_form_step2_title_tryaudition) {
            // Popup order sets the stored value. Position 0 (no free trial) stores "0" and
            // position 1 (allow free trial) stores "1". buildTryAuditionStr maps these back to the
            // labels.
            DataPopupWindow popup = FormPopupPicker.build();
            popup.addAction("不允许免费试听");
            popup.addAction("允许免费试听");
            popup.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(DataPopupWindow popupWindow,
                        DataPopupWindow.DataPopupItem item, int position) {
                    mFormData.setString("tryAudition", position == 0 ? "0"
                            : "1");
                    // The list is rebuilt so the row shows the label for the new value.
                    mListView.setupData(buildFormViewData());
                }
            });
            popup.showInView(mActivity.getWindow().getDecorView());
        } else if (itemId == R.string.course_form_step2_title_type) {
            DataPopupWindow popup = FormPopupPicker.build();
            popup.addAction("老师上门");
            popup.addAction("学生上门");
            popup.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(DataPopupWindow popupWindow,
                        DataPopupWindow.DataPopupItem item, int position) {
                    // Position 0 (teacher visits) stores "1" and position 1 (student visits)
                    // stores "2". buildTypeStr reverses this mapping.
                    mFormData.setString("type", position == 0 ? "1" : "2");
                    mListView.setupData(buildFormViewData());
                }
            });
            popup.showInView(mActivity.getWindow().getDecorView());
        } else if (itemId == R.string.course_form_step2_title_remark) {
            // The remark editor is limited to 1000 Chinese words and does not allow an empty
            // value. Its text comes back under MULTI_CONTENT_INPUT_RESULT_CODE.
            MultiContentInputActivity
                    .with(mActivity)
                    .setFirstContent(mFormData.getFormValue("remark"))
                    .setMaxCnWordsNum(1000)
                    .setHintText(
                            "请输入购买课程的一些基本要求，比如说上课的周期、时间段、学生的接送方式，是否提供餐饮住宿，是否要电话确认细节等。")
                    .setTitle("输入购买须知").setAllowEmpty(false).show();
        }
    }

    /**
     * Results are told apart by resultCode alone; requestCode is ignored. Each branch writes into
     * FormData and then rebuilds the list. A null intent or one without extras changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                int checkType = bundle.getInt("checkType");
                DataItem detail = bundle.getParcelable("selectedDetail");
                // Only check type 4 is handled, which is the value the address row sends.
                if (checkType == 4) {
                    mFormData.setString("address", detail.getString("value"));
                    mListView.setupData(buildFormViewData());
                }
            }
        } else if (resultCode == CourseTimePickerActivity.RESULT_CODE) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                String startDate = bundle.getString("startDate", "");
                String endDate = bundle.getString("endDate", "");
                Boolean isAnnual = bundle.getBoolean("isAnnual", false);
                int pickerType = bundle.getInt("pickerType", 0);
                // The returned pickerType picks which group of fields to fill. A value that
                // matches neither constant writes nothing.
                if (pickerType == CourseTimePickerActivity.PICKER_TYPE_01) {
                    mFormData.setString("enrollStartDateStr", startDate);
                    mFormData.setString("enrollEndDateStr", endDate);
                    mFormData.setString("enrollType", isAnnual ? "1" : "0");
                    // The display string is built after the three raw fields are set, because
                    // buildEnrollTypeStr reads them. Building it earlier would show the old range.
                    mFormData.setString("enrollTypeStr", buildEnrollTypeStr());
                    mListView.setupData(buildFormViewData());
                } else if (pickerType == CourseTimePickerActivity.PICKER_TYPE_02) {
                    mFormData.setString("periodStartDateStr", startDate);
                    mFormData.setString("periodEndDateStr", endDate);
                    mFormData.setString("periodType", isAnnual ? "1" : "0");
                    // The period type string is rebuilt from the new values, in the same order as
                    // for enrolment.
                    mFormData.setString("periodTypeStr", buildPeriodTypeStr());
                    mListView.setupData(buildFormViewData());
                }
            }
        } else if (resultCode == MultiContentInputActivity.MULTI_CONTENT_INPUT_RESULT_CODE) {
            if (data != null && data.getExtras() != null) {
                String content = data.getExtras().getString("content");
                mFormData.setString("remark", content);
                mListView.setupData(buildFormViewData());
            }
        }
    }

    /**
     * Saves only after activation. The flag it writes tells activeData to restore this state
     * instead of reloading from the activity's course data.
     */
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (mHasActived) {
            mFormData.onSaveInstanceState(outState);
            outState.putBoolean("courseFormStep2HasActived", true);
        }
    }

    /**
     * A non-zero second argument is a string resource named as that field's not-null tip, and 0
     * gives none. enrollTypeStr and periodTypeStr are not bound because they are derived display
     * values.
     */
    private void initFormSettings() {
        mFormData.bindSaveKey("price", 0);
        mFormData.bindSaveKey("classHour", 0);
        mFormData.bindSaveKey("tryAudition",
                R.string.course_form_step2_tips_not_null_tryaudition);
        mFormData.bindSaveKey("phone",
                R.string.course_form_step2_tips_not_null_phone);
        mFormData
                .bindSaveKey("type", R.string.course_form_step2_tips_not_null_type);
        mFormData.bindSaveKey("addressId", 0);
        mFormData.bindSaveKey("address",
                R.string.course_form_step2_tips_not_null_address);
        mFormData.bindSaveKey("remark",
                R.string.course_form_step2_tips_not_null_remark);
        mFormData.bindSaveKey("enrollType", 0);
        mFormData.bindSaveKey("enrollStartDateStr", 0);
        mFormData.bindSaveKey("enrollEndDateStr", 0);
        mFormData.bindSaveKey("periodType", 0);
        mFormData.bindSaveKey("periodStartDateStr", 0);
        mFormData.bindSaveKey("periodEndDateStr", 0);
    }

    /**
     * Each activation scrolls the list to the top. Data is loaded only on the first call.
     */
    protected void activeData(Bundle savedInstanceState) {
        mListView.setSelection(0);
        if (!mHasActived) {
            mHasActived = true;
            // A restored bundle already holds the derived type strings. The fresh path below has
            // to compute them from the loaded source data.
            if (savedInstanceState != null && savedInstanceState.getBoolean("courseFormStep2HasActived")) {
                mFormData.onRestoreInstanceState(savedInstanceState);
                mListView.setupData(buildFormViewData());
            } else {
                mFormData.initSourceData(mActivity.getCourseData());
                mFormData.syncString("enrollTypeStr", buildEnrollTypeStr());
                mFormData.syncString("periodTypeStr", buildPeriodTypeStr());
                mListView.setupData(buildFormViewData());
            }
        }
    }

    /**
     * When periodType is "1" this returns the year-round label. Otherwise both dates are needed:
     * start S and end E give "S - E". If either date is empty it returns "", so the row shows its
     * hint.
     */
    private String buildPeriodTypeStr() {
        if (mFormData.getFormValue("periodType").equals("1")) {
            return "常年";
        }
        String startDateStr = mFormData.getFormValue("periodStartDateStr");
        String endDateStr = mFormData.getFormValue("periodEndDateStr");
        if (!TextUtils.isEmpty(startDateStr) && !TextUtils.isEmpty(endDateStr)) {
            return startDateStr + " - " + endDateStr;
        } else {
            return "";
        }
    }


    /**
     * Same rules as buildPeriodTypeStr, applied to the enrolment fields.
     */
    private String buildEnrollTypeStr() {
        if (mFormData.getFormValue("enrollType").equals("1")) {
            return "常年";
        }
        String startDateStr = mFormData.getFormValue("enrollStartDateStr");
        String endDateStr = mFormData.getFormValue("enrollEndDateStr");
        if (!TextUtils.isEmpty(startDateStr) && !TextUtils.isEmpty(endDateStr)) {
            return startDateStr + " - " + endDateStr;
        } else {
            return "";
        }
    }

    /**
     * This has a side effect: any value other than "1", including an empty one, is written back as
     * "0". Every list rebuild therefore normalises tryAudition, so the saved course gets "0" when
     * nothing was chosen.
     */
    private String buildTryAuditionStr() {
        if (mFormData.getFormValue("tryAudition").equals("1")) {
            return "允许免费试听";
        } else {
            mFormData.setString("tryAudition", "0");
        }
        return "不允许免费试听";
    }

    /**
     * Maps "1" to teacher visits and "2" to student visits. Any other value gives "", so the row
     * shows its choose hint.
     */
    private String buildTypeStr() {
        return mFormData.getFormValue("type").equals("1") ? "老师上门" : mFormData
                .getFormValue("type").equals("2") ? "学生上门" : "";
    }

    /**
     * Rebuilds every row in display order from the current FormData. Style 1 is a numeric input,
     * style 4 is a row opened by tapping, and style 7 is the remark. top10Dp starts the price,
     * phone and enrolment groups.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();
        // price
        FormItemUtil.with(mFormData).formKey("price")
                .hint(R.string.basic_info_form_hint_input)
                .inputTypeNumber().title(R.string.course_form_step2_title_pricestr)
                .top10Dp(true)
                .value(mFormData.getFormValue("price"))
                .cellStyle(1).into(result);
        // classHour
        FormItemUtil.with(mFormData).formKey("classHour")
                .hint(R.string.basic_info_form_hint_input)
                .inputTypeNumber().title(R.string.course_form_step2_title_classhour)
                .value(mFormData.getFormValue("classHour"))
                .cellStyle(1).into(result);
        // tryAudition - 免费试听
        FormItemUtil.with(mFormData).formKey("tryAudition")
                .hint(R.string.basic_info_form_hint_choose)
                .title(R.string.course_form_step2_title_tryaudition)
                .value(buildTryAuditionStr()).hasArrow(true)
                .cellStyle(4).into(result);
        // phone
        FormItemUtil.with(mFormData).formKey("phone")
                .hint(R.string.basic_info_form_hint_input)
                .inputTypeNumber().title(R.string.course_form_step2_title_phone)
                .top10Dp(true)
                .value(mFormData.getFormValue("phone"))
                .cellStyle(1).into(result);
        // type - 上门方式
        FormItemUtil.with(mFormData).formKey("type")
                .hint(R.string.basic_info_form_hint_choose)
                .title(R.string.course_form_step2_title_type)
                .value(buildTypeStr()).hasArrow(true)
                .cellStyle(4).into(result);
        // enroll - 招生时间
        FormItemUtil.with(mFormData).formKey("enrollTypeStr")
                .hint(R.string.basic_info_form_hint_choose)
                .title(R.string.course_form_step2_title_enroll)
                .value(mFormData.getFormValue("enrollTypeStr")).hasArrow(true)
                .top10Dp(true).cellStyle(4).into(result);
        // period - 上课周期
        FormItemUtil.with(mFormData).formKey("periodTypeStr")
                .hint(R.string.basic_info_form_hint_choose)
                .title(R.string.course_form_step2_title_period)
                .value(mFormData.getFormValue("periodTypeStr")).hasArrow(true)
                .cellStyle(4).into(result);
        // address
        FormItemUtil.with(mFormData).formKey("address")
                .hint(R.string.basic_info_form_hint_input)
                .title(R.string.course_form_step2_title_address)
                .value(mFormData.getFormValue("address"))
                .cellStyle(4).into(result);
        // remark
        FormItemUtil.with(mFormData).formKey("remark")
                .hint(R.string.basic_info_form_hint_input)
                .title(R.string.course_form_step2_title_remark)
                .value(mFormData.getFormValue("remark"))
                .cellStyle(7).into(result);
        return result;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.button_prev) {
            // Going back merges the current values into the activity's shared course data before
            // step one is shown, so edits made here are kept.
            mActivity.getCourseData().append(mFormData.getSourceData());
            mActivity.activeStep1();
        } else if (viewId == R.id.button_submit) {
            // Stops silently when a value is invalid. Any message comes from FormData.
            if (mFormData.hasErrorValue()) {
                return;
            }
            new UpdateCourseTask().execute();
        }
    }

    /**
     * Saves this step's values for the current course id and then moves on to step three.
     */
    private class UpdateCourseTask extends ProgressTipsTask {

        @Override
        protected DataResult doInBackground(String... params) {
            // The last known location is sent when there is one; with no location obtained yet the
            // course is saved without lat and lng.
            BDLocation location = BDLocationManager.getLastLocation();
            DataItem postItem = mFormData.getPostItem().makeCopy();
            postItem.setString("id", mActivity.getCourseId());
            if (location != null) {
                postItem.setDouble("lat", location.getLatitude());
                postItem.setDouble("lng", location.getLongitude());
            }
            // The derived display strings are removed, so the request carries only the raw type
            // and date fields.
            postItem.remove("enrollTypeStr");
            postItem.remove("periodTypeStr");
            postItem.setString("fromType", "2");
            return ApiRecruit.saveOrUpdateCourse(postItem);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown whether the save worked or not. Only a success merges
            // the values and moves to step three; on failure the page stays on step two.
            Tips.showTips(result.message);
            if (!result.hasError) {
                mActivity.getCourseData().append(mFormData.getSourceData());
                mActivity.activeStep3();
            }
        }

    }

}
