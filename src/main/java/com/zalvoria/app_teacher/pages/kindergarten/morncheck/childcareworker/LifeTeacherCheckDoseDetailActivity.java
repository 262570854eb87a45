/*
 * Shows a student's medicine (dose) details so a teacher can accept or refuse the child. The
 * caller puts the scanned result, a browse flag and an optional medicine result in the extras, and
 * onInitParams reads them back. setupViews binds the views and hides the tips and action bar in
 * browse mode. It then either fills the header and list or, when the result has an error, shows
 * its message in the loading view. Accept and refuse send an UpdateMornByHealthTask and close the
 * screen on success. Apply opens DoseListDetailActivity with the scanned details.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.DoseListDetailActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.util.DbMornCheckUtil;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.util.UpdateMornByHealthTask;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiMorncheck;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.morncheck.cell.DoseDetailCell;
import com.zalvoria.libsv2.page.morncheck.view.StudentDetailView;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.widget.LoadingTextView;

public class LifeTeacherCheckDoseDetailActivity extends KwbBaseActivity implements View.OnClickListener {
    private TextView mTopTips = null;
    private StudentDetailView mStudentDetailView = null;
    private LoadingTextView mLoadingView = null;
    private LinearLayout mViewLayout = null;
    private LinearLayout mBottomActionBar;
    private DataListView mListView;
    private TextView mAccpetButton;
    private TextView mRefuseButton;
    private TextView mDoseApplyButton;
    private String mStudentId;
    private DataResult mResult;
    private String mClassId;
    private boolean mIsBrowse;
    /**
     * Used only in browse mode, as the ready-made data for the medicine list.
     */
    private DataResult mMedicineResult;

    /**
     * When isBrowse is false, medicineResult may be null (the scanner passes null), because the
     * list is then fetched from the server.
     */
    public static void showActivity(Activity activity, DataResult result, boolean isBrowse, DataResult medicineResult) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBrowse", isBrowse);
        bundle.putParcelable("result", result);
        bundle.putParcelable("medicineResult", medicineResult);
        intent.putExtras(bundle);
        intent.setClass(activity, LifeTeacherCheckDoseDetailActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onInitParams(@NonNull Bundle extras) {
        mResult = extras.getParcelable("result");
        mIsBrowse = extras.getBoolean("isBrowse");
        mMedicineResult = extras.getParcelable("medicineResult");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.life_teacher_check_dose_detail_activity);
        mTopTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopTitleView.setTitle("给药详情");

        initView();
        if (mIsBrowse) {
            mTopTips.setVisibility(View.GONE);
            mBottomActionBar.setVisibility(View.GONE);
        } else {
            mTopTips.setVisibility(View.VISIBLE);
            mBottomActionBar.setVisibility(View.VISIBLE);
        }
        // mResult must be in the extras; if it is missing, reading hasError fails.
        if (!mResult.hasError) {
            sutupData(mResult.detailinfo);
            mLoadingView.setVisibility(View.GONE);
            mViewLayout.setVisibility(View.VISIBLE);
            mStudentId = mResult.detailinfo.getString("studentId");
            mClassId = mResult.detailinfo.getString("classId");
            // Without a student id no loader is attached, so the medicine list stays empty.
            if (!TextUtils.isEmpty(mStudentId)) {
                mListView.setDataLoader(new DataLoader() {
                    @Override
                    public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                        if (mIsBrowse) {
                            return mMedicineResult;
                        } else {
                            return ApiMorncheck.getMedicineList(UserInfo.getSchoolId(), mStudentId);
                        }
                    }
                }, true);
            }
        } else {
            mViewLayout.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showErrorText(mResult.message);
        }
    }

    private void initView() {
        mLoadingView = (LoadingTextView) findViewById(R.id.loading_textview);
        mTopTips = (TextView) findViewById(R.id.top_tips_msg);
        mViewLayout = (LinearLayout) findViewById(R.id.view_layout);
        mStudentDetailView = (StudentDetailView) findViewById(R.id.student_detail_view);
        mBottomActionBar = (LinearLayout) findViewById(R.id.bottom_action_bar);
        mAccpetButton = (TextView) findViewById(R.id.dose_detail_list_accept_button);
        mAccpetButton.setOnClickListener(this);
        mRefuseButton = (TextView) findViewById(R.id.dose_detail_list_refuse_retrun_back_button);
        mRefuseButton.setOnClickListener(this);
        mDoseApplyButton = (TextView) findViewById(R.id.dose_detail_list_apply_for_dose_button);
        mDoseApplyButton.setOnClickListener(this);
        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellClass(DoseDetailCell.class);
        mListView.setScrollEnable(false);
        // A ColorDrawable with colour 0 is fully transparent, so pressed rows show no highlight.
        mListView.setSelector(new ColorDrawable(0));

    }

    /**
     * Builds the subtitle from the date and weekday, skipping empty parts. For example, dateStr
     * "A" with weekDay "B" gives "A B", only weekDay gives " B" with a leading space, and neither
     * gives an empty subtitle.
     */
    private void sutupData(DataItem detailInfo) {

        String subTitle = "";
        if (!TextUtils.isEmpty(detailInfo.getString("dateStr")))
            subTitle += detailInfo.getString("dateStr");
        if (!TextUtils.isEmpty(detailInfo.getString("weekDay")))
            subTitle += " " + detailInfo.getString("weekDay");
        mTopTitleView.setSubTitle(subTitle);


        setTopTips();
        mStudentDetailView.setupData(detailInfo);
    }

    private void setTopTips() {
        // The string resource's placeholders must match the order of the four values below: all
        // checks, then the counts for TYPE_BACK, TYPE_CARE and TYPE_PILL read from
        // DbMornCheckUtil.
        String topTips = getString(R.string.morn_check_top_tips);
        topTips = String.format(topTips,
                DbMornCheckUtil.getAllCheckNum(),
                DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_BACK),
                DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_CARE),
                DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_PILL));
        mTopTips.setText(topTips);
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        switch (v.getId()) {
            //接收
            case R.id.dose_detail_list_accept_button:
                // Accept sends status code "2" for this student and class with a null fourth
                // argument. The message is shown whether or not the call fails, but the screen
                // closes only on success, so a failure leaves it open for another try.
                new UpdateMornByHealthTask(mStudentId, "2", mClassId , null, new TaskCallBack() {
                    @Override
                    public void onTaskFinished(DataResult result) {
                        Tips.showTips(result.message);
                        if (!result.hasError) {
                            finish();
                        }
                    }
                }).execute();

                break;
            //拒绝并退回
            case R.id.dose_detail_list_refuse_retrun_back_button:
                // Refuse is the same call with status code "6": it always shows the message and
                // closes only when there is no error.
                new UpdateMornByHealthTask(mStudentId, "6", mClassId, null, new TaskCallBack() {
                    @Override
                    public void onTaskFinished(DataResult result) {
                        Tips.showTips(result.message);
                        if (!result.hasError) {
                            finish();
                        }
                    }
                }).execute();

                break;
            case R.id.dose_detail_list_apply_for_dose_button:
            //给药申请
                DoseListDetailActivity.show(this,mResult.detailinfo);
                break;
        }
    }
}
