/*
 * Shows a paged courseware list for one of two categories, picked by the type extra that
 * showEliteActivity passes in. onInitParams stores the extra in mType, which both the title choice
 * and the list loader read.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiCourseware;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.cell.EliteListCell;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class CoursewareEliteActivity extends KwbBaseActivity
{

    /**
     * Defaults to "1", but onInitParams overwrites it with getString's result, which is null when
     * the extra is missing.
     */
    private String mType = "1";

    private DataListView mListView;

    public static void showEliteActivity(Activity act, String type)
    {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("type", type);
        intent.putExtras(extras);
        intent.setClass(act, CoursewareEliteActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle intentParams)
    {
        mType = intentParams.getString("type");
    }

    protected void setupViews(Bundle bundle)
    {
        setContentView(R.layout.elite_activity);
        TopTitleView titleView = (TopTitleView) this.findViewById(R.id.top_title_view);
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                finish();
            }
        });

        // A null type leaves the title unset; "1" selects the courseware_home_elite_school title
        // and any other value the courseware_home_expert title.
        if (mType != null)
        {
            if (mType.equals("1"))
            {
                titleView.setTitle(getString(R.string.courseware_home_elite_school));
            }
            else
            {
                titleView.setTitle(getString(R.string.courseware_home_expert));
            }
        }

        mListView = (DataListView) findViewById(R.id.elite_mark_datalist);
        mListView.setDataCellClass(EliteListCell.class);
        mListView.setDivider(null);
        // The list supplies page index and count; they are passed on count first, then page index,
        // together with mType as read at fetch time.
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageIndex, int sumCount)
            {
                return ApiCourseware.getCoursewareFamousList(mType, sumCount, pageIndex);
            }
        }, true);

    }
}
