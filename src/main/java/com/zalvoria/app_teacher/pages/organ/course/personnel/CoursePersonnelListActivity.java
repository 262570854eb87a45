/*
 * Shows the students, parents and teachers of one course as three lists on one screen, with a tab
 * bar that shows one list at a time. The activity starts with a course id, a course name and a
 * starting tab. The id drives every list loader and the add and detail screens, and the name
 * becomes the page title. Tab clicks and the starting type both go through selectListView, which
 * records the current type that the add button later reads. Other screens can call setRefreshPage
 * so that the next onResume reloads all three lists.
 */
package com.zalvoria.app_teacher.pages.organ.course.personnel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiProvider;
import com.zalvoria.app_teacher.pages.organ.course.cells.CoursePersonnelListParentCell;
import com.zalvoria.app_teacher.pages.organ.course.cells.CoursePersonnelListStudentCell;
import com.zalvoria.app_teacher.pages.organ.course.cells.CoursePersonnelListTeacherCell;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.BaseTabBar;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class CoursePersonnelListActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {


    /**
     * Type codes double as tab indices: the tabs are added in student, parent, teacher order, so
     * tab positions 0, 1 and 2 match these values in the tab click switch.
     */
    public static final int STUDENT = 0;
    public static final int PARENT = 1;
    public static final int TEACHER = 2;
    /**
     * Static, so every instance shares the flag and it can be set without a reference to the
     * activity; onResume clears it before reloading, so one call to setRefreshPage causes one
     * reload.
     */
    private static boolean mIsRefresh = false;
    private String mCourseId;
    private String mCourseName;
    /**
     * Tracks which list is showing; the add button reads it to choose the student, parent or
     * teacher form.
     */
    private int mCurrentType = STUDENT;
    private DataListView mStudentList;
    private DataListView mParentList;
    private DataListView mTeacherList;
    private BaseTabBar mTabBar;

    /**
     * Packs the arguments under the keys courseId, type and courseName that onInitParams reads
     * back; a type other than the three constants matches no case in setFirstDisplayType, so no
     * list is selected by it.
     */
    public static void showMineCoursePersonnelActivity(Activity currentActivity, String courseId,String courseName, int type) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        bundle.putInt("type", type);
        bundle.putString("courseName", courseName);
        intent.putExtras(bundle);
        intent.setClass(currentActivity, CoursePersonnelListActivity.class);
        currentActivity.startActivity(intent);
    }

    public String getCourseId() {
        return mCourseId;
    }

    public String getCourseName() {
        return mCourseName;
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        // Missing keys fall back to an empty id, an empty name and the student tab.
        mCourseId = bundle.getString("courseId", "");
        mCourseName = bundle.getString("courseName", "");
        mCurrentType = bundle.getInt("type", STUDENT);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The order matters: initView assigns mTabBar and initListView assigns the list fields,
        // and setFirstDisplayType uses both.
        initView();
        initListView();
        setFirstDisplayType(mCurrentType);
    }

    public static void setRefreshPage() {
        mIsRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover a resume that comes before initListView has assigned the lists.
        if (mIsRefresh) {
            mIsRefresh = false;
            if (mStudentList != null) {
                mStudentList.refreshData();
            }
            if (mTeacherList != null) {
                mTeacherList.refreshData();
            }
            if (mParentList != null) {
                mParentList.refreshData();
            }
        }
    }

    private void initView() {
        setContentView(R.layout.mine_course_personnel_acticity);
        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle(mCourseName);
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoursePersonnelListActivity.this.finish();
            }
        });

        // The add button opens the form for the current tab; any type other than STUDENT or PARENT
        // falls through to the teacher form, which gets only the course id.
        topView.setRightImageResource(R.drawable.libsv2_icon_title_add);
        topView.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentType == STUDENT) {
                    StudentFormActivity.showAddForm(CoursePersonnelListActivity.this, mCourseId, mCourseName);
                } else if (PARENT == mCurrentType) {
                    ParentsFormActivity.showAddForm(CoursePersonnelListActivity.this, mCourseId, mCourseName);
                } else {
                    TeacherFormActivity.showAddForm(CoursePersonnelListActivity.this, mCourseId);
                }
            }
        });

        mTabBar = (BaseTabBar) findViewById(R.id.tab_bar);

        // setSelectedIndex uses mCurrentType directly as a tab index, which relies on the tab
        // order matching the type constants.
        BaseTabBar.with(this)
                .addTab("学生")
                .addTab("家长")
                .addTab("老师")
                .setSelectedIndex(mCurrentType)
                .setOnItemClickListener(new BaseTabBar.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseTabBar tabBar, BaseTabBar.BaseTabBarItem item, int position) {
                        switch (position) {
                            case STUDENT:
                                selectListView(mStudentList);
                                break;
                            case PARENT:
                                selectListView(mParentList);
                                break;
                            case TEACHER:
                                selectListView(mTeacherList);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .into(mTabBar);
    }

    private void initListView() {
        mStudentList = (DataListView) findViewById(R.id.mine_course_student);
        mStudentList.setDataCellClass(CoursePersonnelListStudentCell.class);
        mStudentList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mStudentList.setScrollEnable(true);
        mStudentList.setOnItemClickListener(this);
        // Each loader ignores pageAt and pageSize and fetches the whole list for mCourseId on
        // every load.
        mStudentList.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                DataResult result = ApiProvider.getChildrenList(mCourseId);
                // When the API result carries no message, a default hint is filled in that points
                // to the add button in the title bar; a non-empty message from the API is kept as
                // it is.
                if (TextUtils.isEmpty(result.message)) {
                    result.message = "还没有学生加入哦，点击右上角添加您的学生。";
                }
                return result;
            }
        }, true);

        mParentList = (DataListView) findViewById(R.id.mine_course_parent);
        mParentList.setDataCellClass(CoursePersonnelListParentCell.class);
        mParentList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mParentList.setScrollEnable(true);
        mParentList.setOnItemClickListener(this);
        mParentList.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                DataResult result= ApiProvider.getRelativeList(mCourseId);
                if (TextUtils.isEmpty(result.message)) {
                    result.message = "还没有家长加入哦，点击右上角添加家长。";
                }
                return result;
            }
        }, true);

        mTeacherList = (DataListView) findViewById(R.id.mine_course_teacher);
        mTeacherList.setDataCellClass(CoursePersonnelListTeacherCell.class);
        mTeacherList.setScrollEnable(true);
        mTeacherList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mTeacherList.setOnItemClickListener(this);
        mTeacherList.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                DataResult result = ApiProvider.getTeacherList(mCourseId);
                if (TextUtils.isEmpty(result.message)) {
                    result.message = "还没有老师加入哦，点击右上角添加老师。";
                }
                return result;
            }
        }, true);
    }

    /**
     * Sets both the tab highlight and the visible list for the starting type; a value outside the
     * three constants does nothing and leaves mCurrentType as read from the bundle.
     */
    public void setFirstDisplayType(int type) {
        switch (type) {
            case STUDENT:
                mTabBar.setTabSelected(STUDENT);
                selectListView(mStudentList);
                break;
            case PARENT:
                mTabBar.setTabSelected(PARENT);
                selectListView(mParentList);
                break;
            case TEACHER:
                mTabBar.setTabSelected(TEACHER);
                selectListView(mTeacherList);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the type by comparing references with the three fields, and treats any list that is
     * not the student or parent list as the teacher list. It then hides the other two lists with
     * GONE, so they take no layout space, and shows the chosen one.
     */
    public void selectListView(DataListView listView) {
        if (mStudentList == listView) {
            mCurrentType = STUDENT;
        } else if (mParentList == listView) {
            mCurrentType = PARENT;
        } else {
            mCurrentType = TEACHER;
        }

        setViewInVisibile(mStudentList, listView);
        setViewInVisibile(mParentList, listView);
        setViewInVisibile(mTeacherList, listView);
        listView.setVisibility(View.VISIBLE);
    }

    private void setViewInVisibile(View view, View visibileView) {
        // Compares references; the chosen list is skipped here, and the caller makes it visible.
        if (view != visibileView) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The AdapterView passed in is compared by reference to tell which list was tapped; each
        // branch reads the row's id field and opens the matching detail screen with the course id
        // and name.
        if (parent == mStudentList) {
            final DataItem item = mStudentList.getDataItem(position);
            CoursePersonnelDetailActivity.showStudentDetail(this, this.mCourseId, this.mCourseName, item.getString("id"));
        } else if (parent == mParentList) {
            final DataItem item = mParentList.getDataItem(position);
            CoursePersonnelDetailActivity.showParentsDetail(this, this.mCourseId, this.mCourseName, item.getString("id"));

        } else if(parent == mTeacherList) {
            final DataItem item  = mTeacherList.getDataItem(position);
            CoursePersonnelDetailActivity.showTeacherDetail(this, this.mCourseId, this.mCourseName, item.getString("id"));
        }
    }
}
