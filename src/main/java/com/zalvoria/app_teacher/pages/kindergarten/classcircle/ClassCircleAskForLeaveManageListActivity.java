/*
 * Shows the paged list of leave requests. The loader asks the API for each page by index and size,
 * and each row is drawn by ClassCircleAskForLeaveListCell. The back button in the title bar closes
 * the screen.
 */
package com.zalvoria.app_teacher.pages.kindergarten.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.classcircle.cell.ClassCircleAskForLeaveListCell;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ClassCircleAskForLeaveManageListActivity extends KwbBaseActivity {
    private DataListView mDataListView;

    /**
     * Launches the screen with no extras, since onInitParams reads nothing.
     */
    public static void showClassAskForLeaveManageActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ClassCircleAskForLeaveManageListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {}

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ask_for_leave);
        initView();
    }

    private void initView() {
        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("请假管理");
        topTitleView.getGoBackButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        mDataListView = (DataListView) findViewById(R.id.ask_for_leave_datalist);
        mDataListView.setDataCellClass(ClassCircleAskForLeaveListCell.class);
        // The transparent selector means tapped rows show no highlight.
        mDataListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mDataListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter observer, int pageIndex, int pageSize) {
                DataResult dataResult = ApiClassGroup.getLeaveList(pageIndex, pageSize);
                // An error result is returned as null rather than as the result, so its message is
                // not handed to the list.
                if (dataResult.hasError) {
                    dataResult = null;
                }
                return dataResult;
            }
        }, true);
    }

}
