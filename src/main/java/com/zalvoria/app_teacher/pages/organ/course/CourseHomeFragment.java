/*
 * Lists the organisation's courses under the title "课程管理", with rows drawn by CourseHomeListCell
 * and loaded through a DataLoader that calls ApiRecruit.getCourseList. The add button in the title
 * bar opens the empty course form. Tapping a row opens the control panel with that row's data
 * item. Other pages ask for a reload by calling the static setRefreshPage, which raises a flag
 * shared by every instance. The next onResume clears the flag, reloads the list and scrolls back
 * to the top.
 */
package com.zalvoria.app_teacher.pages.organ.course;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiRecruit;
import com.zalvoria.app_teacher.pages.organ.course.cells.CourseHomeListCell;
import com.zalvoria.app_teacher.pages.organ.course.courseform.CourseFormActivity;
import com.zalvoria.app_teacher.util.BaseFragment;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;

/**
 * 课程基本管理信息
 * <p/>
 */
public class CourseHomeFragment extends BaseFragment {
    private TopTitleView mTitleView;
    private DataListView mListView;
    /**
     * This is static, so it lives outside any one fragment instance and a request made while this
     * page is hidden still applies on the next resume. Only setRefreshPage sets it and only
     * onResume clears it.
     */
    private static boolean mIsRefresh = false;

    @Override
    public int getLayoutID() {
        return R.layout.course_home_fragment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // 头部
        mTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTitleView.setTitle("课程管理");
        mTitleView.hideGoBackButton();
        // 添加课程
        mTitleView.setRightImageResource(R.drawable.libsv2_icon_title_add);
        mTitleView.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseFormActivity.showAddForm(getActivity());
            }
        });

        // 列表
        mListView = (DataListView) findViewById(R.id.list_view);

        mListView.setDataCellClass(CourseHomeListCell.class);
        mListView.setDivider(null);
        // 数据加载器
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt,
                                        int pageSize) {
                // pageAt and pageSize are ignored, so every fetch, including any later page
                // request, returns the whole course list.
                return ApiRecruit.getCourseList();
            }
        }, true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position from the click is used directly as the index into the list's data
                // items.
                DataItem dataItem = mListView.getDataItem(position);
                CourseControlPanelActivity.showCourseControlPanelActivity(mFragmentActivity, dataItem);
            }
        });
    }

    public static void setRefreshPage() {
        mIsRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsRefresh) {
            // The flag is cleared before the null check. If onResume runs before initView has
            // assigned mListView, the request is used up without any reload.
            mIsRefresh = false;
            if (mListView != null) {
                mListView.refreshData();
                // After the reload the list scrolls back to the first row, so the page does not
                // keep the old scroll position.
                mListView.setSelection(0);
            }
        }
    }
}
