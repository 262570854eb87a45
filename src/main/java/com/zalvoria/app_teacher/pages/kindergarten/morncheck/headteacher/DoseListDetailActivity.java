/*
 * Collects medicine records for one student, each built from photos, and then confirms the
 * medication step. Photos come back from DoseTakePhotoActivity through onActivityResult, and
 * SaveMedRecordByHealth saves them and appends a record to mResult, which backs the list. The
 * delete button in each cell runs deleteMedicineRecord, which removes the record by its "position"
 * and renumbers the rest. Confirm needs at least one record; it runs UpdateMornByHealthTask, marks
 * the pill check locally on success, then opens ChildCareSignInActivity. Leaving while records
 * exist asks first.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.ChildCareSignInActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.util.DbMornCheckUtil;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.util.UpdateMornByHealthTask;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiMorncheck;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.morncheck.DoseTakePhotoActivity;
import com.zalvoria.libsv2.page.morncheck.cell.DoseDetailCell;
import com.zalvoria.libsv2.page.morncheck.view.StudentDetailView;

import java.util.ArrayList;

/**
 * 给药单上传详情
 *
 */
public class DoseListDetailActivity extends KwbBaseActivity implements View.OnClickListener {

    /**
     * 跳转至给药单上传详情的方法 -------------------------------------------------- */
    public static void show(Activity curActivity, DataItem item){
        Intent intent = new Intent();
        Bundle bundle=new Bundle();
        // The "studentDetail" key must match the one read in onInitParams.
        bundle.putParcelable("studentDetail",item);
        intent.putExtras(bundle);
        intent.setClass(curActivity, DoseListDetailActivity.class);
        curActivity.startActivity(intent);
    }

    /**
     * 本页面来自目标页面(getIntent().getExtras()) ------------------------------------------------ */
    private DataItem mStudentDetail;//bean相关数据

    /**
     * 本页面的参数对象或列表对象和相关控件 ---------------------------------------------------------- */
    private StudentDetailView mStudentDetailView=null;//学生信息

    private DataListView mListView;//上传药品列表

    private TextView mAddButton,mConfirmButton;//添加药品和确认上传按钮

    /**
     * Holds the saved medicine records. Each item's "position" equals its index, which
     * deleteMedicineRecord depends on.
     */
    private final DataResult mResult = new DataResult();

    /**
     * Built in setupViews and passed to the photo page; it stays null when no student detail was
     * given.
     */
    private String  mWeekDate;//日期和星期

    @Override
    protected void onInitParams(@NonNull Bundle extas) {
        mStudentDetail=extas.getParcelable("studentDetail");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.dose_list_detail_activity);
        TopTitleView mTitleView=(TopTitleView)findViewById(R.id.top_title_view);
        mTitleView.setTitle("给药");
        mTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               exitPage();
            }
        });
        mStudentDetailView=(StudentDetailView)findViewById(R.id.student_detail_view);
        // Builds the subtitle, e.g. dateStr "X" and weekDay "Y" give "X Y"; with only weekDay it
        // is " Y".
        String weekDate = "";
        if (mStudentDetail != null) {
            if (!TextUtils.isEmpty(mStudentDetail.getString("dateStr"))) {
                weekDate += mStudentDetail.getString("dateStr");
            }
            if (!TextUtils.isEmpty(mStudentDetail.getString("weekDay"))) {
                weekDate += " " + mStudentDetail.getString("weekDay");
            }
            mWeekDate=weekDate;
            mTitleView.setSubTitle(weekDate);
            mStudentDetailView.setupData(mStudentDetail);
        }

        mListView=(DataListView)findViewById(R.id.list_view);
        mListView.setDataCellClass(DoseListDetailCell.class);
        // Scrolling is turned off for this list.
        mListView.setScrollEnable(false);
        mListView.setSelector(new ColorDrawable(0));

        mAddButton=(TextView)findViewById(R.id.dose_detail_list_add_button);
        mAddButton.setOnClickListener(this);
        mConfirmButton=(TextView)findViewById(R.id.dose_detail_list_confirm_button);
        mConfirmButton.setOnClickListener(this);
    }

    /**
     * 页面跳转返回数据操作
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results returned with DOSE_TAKE_PHOTO_RESULT and carrying data are handled.
        if(null == data || resultCode != DoseTakePhotoActivity.DOSE_TAKE_PHOTO_RESULT)
            return;
         Bundle bundle = data.getExtras();
        if (bundle == null)
            return;

        final DataResult result = bundle.getParcelable("result");
        // A photo result with no items adds nothing.
        if (result == null || result.getItemsCount() < 1)
            return;
        // Confirm is disabled while the save runs; SaveMedRecordByHealth.onTaskFinished enables it
        // again.
        mConfirmButton.setEnabled(false);
        final ArrayList imgList = (ArrayList) bundle.getSerializable("imgUrls");
        if (imgList == null)
            return;

        // ArrayList.toString gives "[a, b]", and stripping the brackets leaves "a, b", so the URLs
        // are separated by a comma and a space.
        String urls = imgList.toString();
        urls = urls.replace("[", "").replace("]", "");
        final String imgurls = urls;
        // View.post queues the save on the UI thread to run after onActivityResult returns.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                new SaveMedRecordByHealth(result, mStudentDetail.getString("studentId"),
                        imgurls).execute();
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dose_detail_list_add_button:
                // 跳转到拍照添加药品页面
                DoseTakePhotoActivity.show(this,mWeekDate);
                break;

            case R.id.dose_detail_list_confirm_button:
                // Confirming requires at least one saved record in mResult.
                if (mResult.getItemsCount() <= 0) {
                    Tips.showTips("请先添加药品");
                    return;
                }

                // The callback always shows the server message, records TYPE_PILL for the student
                // only on success, and opens ChildCareSignInActivity either way.
                new UpdateMornByHealthTask(
                        mStudentDetail.getString("studentId"),
                        "2",
                        mStudentDetail.getString("classId"),
                        "",
                        new TaskCallBack() {

                            @Override
                            public void onTaskFinished(DataResult result) {
                                Tips.showTips(result.message);
                                if (!result.hasError) {
                                    DbMornCheckUtil.setStudentCheckStatus(mStudentDetail.getString("studentId"),DbMornCheckUtil.TYPE_PILL);
                                }
                                ChildCareSignInActivity.showActivity(DoseListDetailActivity.this);
                            }
                        }).execute();
                break;
            default:
                break;
        }

    }

    /**
     * 列表样式
     *
     */
    private class DoseListDetailCell extends DoseDetailCell{

        @Override
        public void bindView() {
            super.bindView();
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tips.showConfirm("确定要删除该项药品吗？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Deletes only when the positive button is pressed, passing
                                    // the record's server id and its list position.
                                    new deleteMedicineRecord(mDetail.getString("id"), mDetail.getInt("position")).execute();
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 删除药品提交
     *
     */
    private class deleteMedicineRecord extends ProgressTipsTask {

        private String mMedicineId;
        private int mPosition;

        public deleteMedicineRecord(String medicineId, int position) {
                mMedicineId = medicineId;
                mPosition = position;
        }
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiMorncheck.deleteMedicineRecord(mMedicineId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                // The remaining items are renumbered so "position" matches their index again, e.g.
                // removing position 1 from 0,1,2 leaves positions 0,1.
                mResult.removeByIndex(mPosition);
                if(mResult.getItemsCount() >= 1){
                    for (int i = 0; i < mResult.getItemsCount() ; i++) {
                        mResult.getItem(i).setInt("position", i);
                    }
                }
                mListView.setupData(mResult);
            }
        }
    }

    /**
     * 上传药品到服务器
     *
     */
    private class SaveMedRecordByHealth extends ProgressTipsTask{
        private String mImgUrls;
        private String mStudentId;
        private DataResult mCurrentResult;

        /**
         * The images are sent as one joined string; result.makeCopy() is kept, and its items
         * become the new record's "pic" array.
         */
        public SaveMedRecordByHealth(DataResult result, String studentId, String urls) {
            this.mImgUrls = urls;
            this.mStudentId = studentId;

            mCurrentResult = result.makeCopy();
        }
        @Override
        protected DataResult doInBackground(String... params) {
            // The two trailing arguments are passed as null.
            return ApiMorncheck.saveMedRecordByHealth(mStudentId,mImgUrls,null,null);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            mConfirmButton.setEnabled(true);
            if (!result.hasError) {

                DataItemArray data = mCurrentResult.items;
                DataItem item = new DataItem();
                item.setDataItemArray("pic", data);
                item.setString("id", result.detailinfo.getString("id"));
                // The position is the count before adding, which is the new item's index once it
                // is added.
                item.setInt("position", mResult.getItemsCount());
                item.setBool("isDelete", true);
                mResult.addItem(item);
                mListView.setupData(mResult);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The back key goes through exitPage and is consumed, so unsaved records prompt a
        // confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 离开此页面时提示
     *
     */
    private void exitPage() {
        // Asks before leaving only when at least one record exists; otherwise the page just
        // finishes.
        if (mResult.getItemsCount() >= 1) {
            Tips.showConfirm("页面数据未提交，是否确定离开", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
    }

}
