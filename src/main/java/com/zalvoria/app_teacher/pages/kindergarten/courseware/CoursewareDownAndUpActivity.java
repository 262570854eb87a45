/*
 * Lists the teacher's own uploaded or downloaded courseware, chosen by the downOrUp extra.
 * onInitParams stores that extra in mDownOrUp, which setupViews reads for the title and
 * GetDownDataTask reads for the request. Tapping a row that carries an id opens its details
 * screen.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiCourseware;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.cell.CourseDownAndUpListCell;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class CoursewareDownAndUpActivity extends KwbBaseActivity
{

    private DataListView mDataListView;

    /**
     * 1 selects uploads; any other value, including the 0 that Bundle.getInt returns for a missing
     * extra, selects downloads.
     */
    private int          mDownOrUp = 0;

    public static void showActivity(Activity activity, int downOrUp)
    {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("downOrUp", downOrUp);
        intent.putExtras(extras);
        intent.setClass(activity, CoursewareDownAndUpActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Only defers to the base class, so returning to this screen does not reload the list.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void setupViews(Bundle bundle)
    {
        setContentView(R.layout.courseware_my_dowm_activity);
        TopTitleView titleView = (TopTitleView) this.findViewById(R.id.top_title_view);

        if (mDownOrUp == 1)
        {
            titleView.setTitle("我的上传");
        }
        else
        {
            titleView.setTitle("我的下载");
        }
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                finish();
            }
        });

        mDataListView = (DataListView) findViewById(R.id.course_down_datalistview);
        // A fully transparent selector, so rows show no press highlight.
        mDataListView.setSelector(new ColorDrawable(0));
        mDataListView.setDataCellClass(CourseDownAndUpListCell.class);
        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                DataItem item = mDataListView.getDataItem(position);
                // Rows with no item or an empty id are ignored rather than opening a details
                // screen without an id.
                if (item != null && !TextUtils.isEmpty(item.getString("id")))
                {
                    CoursewareDetailsActivity.showCoursewareDetailsActivity(
                            CoursewareDownAndUpActivity.this, item.getString("id"));
                }

            }
        });

        // The list is loaded once here, not on resume.
        new GetDownDataTask().execute();
    }

    private class GetDownDataTask extends SilentTask
    {

        @Override
        protected DataResult doInBackground(String... params)
        {
            // Uploads are requested with "1" and every other mode with "2"; the remaining two
            // arguments are the same fixed values in both cases.
            if (mDownOrUp != 1)
            {
                return ApiCourseware.getMyCoursewareList("2", "10", "1");
            }
            else
            {
                return ApiCourseware.getMyCoursewareList("1", "10", "1");
            }
        }

        @Override
        protected void onTaskFinished(DataResult result)
        {
            // On error only the message is shown and the list keeps its previous contents;
            // otherwise the whole result replaces the list data.
            if (result.hasError)
            {
                Tips.showTips(result.message);
            }
            else
            {
                mDataListView.setupData(result);
            }
        }
    }

    @Override
    protected void onInitParams(@NonNull Bundle intentParams)
    {
        mDownOrUp = intentParams.getInt("downOrUp");
    }
}
