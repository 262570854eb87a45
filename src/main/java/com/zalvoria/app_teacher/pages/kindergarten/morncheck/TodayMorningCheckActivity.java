/*
 * Lists today's morning-check records, lets the teacher pick one student, and after a confirmation
 * opens LifeTeacherMornCheckActivity with that student's record. GetMorningCheckDataTask loads the
 * records, clears every item's "isShow" flag, and stores the result in mDataResult, which the
 * item-click and button handlers share. A tap toggles "isShow" on that item and clears it on all
 * others. The button acts only when the remembered item is flagged and has a QR code; it then
 * fetches the sign-in data by that code, opens the next screen and closes this one.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiMorncheck;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell.CheckMorningTodayCell;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.LifeTeacherMornCheckActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.util.GetSignInByQRInfoTask;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * 活动页面 晨检
 */
public class TodayMorningCheckActivity extends KwbBaseActivity {

    private Button mButton;
    /**
     * Position of the last tapped item; it starts at 0, but loading clears every "isShow" flag, so
     * the button does nothing until a student is tapped.
     */
    private int mSelectStudent;

    private TopTitleView mTitleView;
    private DataGridView mDataGridView;
    /**
     * Set only when the load returns at least one item.
     */
    private DataResult mDataResult = null;

    /**
     * Needs no extras, so onInitParams reads nothing.
     */
    public static void showCheck(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, TodayMorningCheckActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.check_morning_today);
        mTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTitleView.setTitle("今日晨检");
        mTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDataGridView = (DataGridView) findViewById(R.id.morning_check_gridview);
        mDataGridView.setDataCellClass(CheckMorningTodayCell.class);

        mDataGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectStudent = position;
                setItemSelected(mDataResult, position);
            }
        });
        mButton = (Button) findViewById(R.id.sure_button_check);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mDataResult is null until the load succeeds, so the button does nothing before
                // then.
                final DataItem item = mDataResult == null ? null : mDataResult.getItem(mSelectStudent);
                if(item != null) {
                    // The remembered item must still be flagged: tapping the same student twice
                    // clears the flag, and the button then does nothing.
                    Boolean hasSelectedId = item.getBool("isShow");
                    if(hasSelectedId) {
                        // Students without a QR code are ignored, since the code is the key for
                        // fetching their sign-in data.
                        if(!TextUtils.isEmpty(item.getString("qrCode"))) {
                            Tips.showConfirm("学生之前的数据将会被删除，确认进入修改吗？",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the positive button proceeds; cancelling leaves
                                            // the page as it was.
                                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                                new GetSignInByQRInfoTask(item.getString("qrCode"),
                                                        new TaskCallBack() {

                                                            @Override
                                                            public void onTaskFinished(
                                                                    DataResult result) {
                                                                // This page finishes right after handing off, so
                                                                // going back from the next screen does not return
                                                                // here.
                                                                LifeTeacherMornCheckActivity
                                                                        .showActivity(
                                                                                TodayMorningCheckActivity.this,
                                                                                result);
                                                                TodayMorningCheckActivity.this
                                                                        .finish();
                                                            }
                                                        }).execute();
                                            }
                                        }
                                    });

                        }
                    }
                }
            }
        });
        new GetMorningCheckDataTask().execute();
    }

    private class GetMorningCheckDataTask extends SilentTask {

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiMorncheck.getTodayMornInfo();
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if(!result.hasError) {
                // Clears every flag so that no student starts out selected, whatever the server
                // sent.
                result.setAllItemsToBooleanValue("isShow", false);
                DataItem dataItem = result.detailinfo;
                // Subtitle joins the date and weekday from the response's detail item with one
                // space.
                String dateWeek = dataItem.getString("dateStr") + " " + dataItem.getString("weekDay");
                mTitleView.setSubTitle(dateWeek);
                int itemCount = result.getItemsCount();
                if(itemCount > 0) {
                    mDataGridView.setupData(result);
                    mDataResult = result;
                } else {
                    // With no records there is nothing to pick, so dismissing the alert closes the
                    // page.
                    Tips.showAlert("暂无晨检数据", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            } else {
                Tips.showAlert("加载异常", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Single-selection toggle: the tapped item flips "isShow" and every other item is cleared.
     * Example: flags [false, true, false] with a tap on 1 give all false, while a tap on 2 gives
     * [false, false, true]. The grid is then refilled from the same result to redraw.
     */
    private void setItemSelected(DataResult result, int postition) {
        Boolean isSelected = false;
        for(int i = 0; i < result.getItemsCount(); i++) {
            if(i == postition) {
                DataItem item = result.getItem(i);
                isSelected = item.getBool("isShow");
                isSelected = !isSelected;
                item.setBool("isShow", isSelected.booleanValue());
            } else {
                DataItem item = result.getItem(i);
                item.setBool("isShow", false);
            }
        }
        mDataGridView.setupData(result);
        mDataGridView.setDataCellClass(CheckMorningTodayCell.class);
    }

}
