/*
 * Lets the user tick one or more courses and returns the chosen list to the calling screen. The
 * course the screen was opened for (mCourseId) always counts as selected and cannot be unticked,
 * and clicks on it are ignored. The list loader fetches the other courses and adds any
 * already-selected course the server did not return, so every current choice stays visible. Ticks
 * are kept in mSelectedCourses, toggled on click, and redrawn by the data cell through
 * isSelectCourse. "Done" returns the list under "selectedCourses" with RESULT_CODE, and refuses
 * when nothing is chosen.
 */
package com.zalvoria.app_teacher.pages.organ.course.personnel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiProvider;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.form.cells.ListBasicCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

public class StudentChooseCoursesActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Used as the result code; callers compare against this same constant rather than a request
     * code.
     */
    public static final int RESULT_CODE = StudentChooseCoursesActivity.class.hashCode();
    private final DataItemArray mSelectedCourses = new DataItemArray();
    private String mCourseId = "", mCourseName = "";
    private DataListView mListView;

    public static void showChooseCourses(Activity context, String courseId, String courseName, DataItemArray selectedCourses) {
        Intent tmpIntent = new Intent();
        tmpIntent.putExtra("courseId", courseId);
        tmpIntent.putExtra("courseName", courseName);
        tmpIntent.putExtra("selectedCourses", selectedCourses);
        tmpIntent.setClass(context, StudentChooseCoursesActivity.class);
        // Request code 0 is passed; the reply is identified by RESULT_CODE instead.
        context.startActivityForResult(tmpIntent, 0);
    }

    @Override
    protected void onInitParams(@NonNull Bundle data) {
        mCourseId = data.getString("courseId", "");
        mCourseName = data.getString("courseName", "");
        mSelectedCourses.clear();
        mSelectedCourses.append((DataItemArray) data.getParcelable("selectedCourses"));

        // When no selection was passed in and both the course id and name are known, the current
        // course is picked by default as an item with "id" and "title".
        if (mSelectedCourses.size() < 1
            && !TextUtils.isEmpty(mCourseName)
            && !TextUtils.isEmpty(mCourseId)) {
            DataItem tmpItem = new DataItem();
            tmpItem.setString("id", mCourseId);
            tmpItem.setString("title", mCourseName);
            mSelectedCourses.add(tmpItem);
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.student_choose_courses_activity);

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("选择所学课程");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToParentActivity();
            }
        });
        topTitleView.setRightButtonText("完成");
        topTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection is refused with a tip and the screen stays open.
                if (mSelectedCourses.size() < 1) {
                    Tips.showTips("请选择所学课程");
                } else {
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    data.putParcelable("selectedCourses", mSelectedCourses);
                    intent.putExtras(data);
                    setResult(RESULT_CODE, intent);
                    finish();
                }
            }
        });

        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellClass(StudentChooseCoursesDataCell.class);
        mListView.setOnItemClickListener(this);
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter dataAdapter, int pageAt, int pageSize) {
                // Only a failed fetch skips the merge; the result is returned either way.
                DataResult dataResult = ApiProvider.getOtherCourseList(mCourseId);

                if (!dataResult.hasError) {
                    // 确保已选择列表一定会被添加到结果集中！
                    for (int i = 0; i < mSelectedCourses.size(); ++i) {
                        DataItem tmpItem = mSelectedCourses.getItem(i);
                        String itemId = tmpItem.getString("id");
                        // A selected course is appended only when no returned item has the same
                        // id, so none shows twice.
                        if (dataResult.firstItemMatches("id", itemId) == null) {
                            dataResult.addItem(tmpItem);
                        }
                    }
                }

                return dataResult;
            }
        }, true);
    }

    /**
     * Removes every selected item with the clicked id, or adds the clicked item if none matched.
     */
    private void toggleSelectCourse(DataItem dataItem) {
        String itemId = dataItem.getString("id");
        DataItem itemInList = mSelectedCourses.firstItemMatches("id", itemId);

        if (itemInList != null) {
            mSelectedCourses.removeItemsMatches("id", itemId);
        } else {
            mSelectedCourses.add(dataItem);
        }
    }

    private boolean isSelectCourse(DataItem dataItem) {
        String itemId = dataItem.getString("id");
        // The current course counts as selected even when it is absent from mSelectedCourses; for
        // example, with mCourseId "5", item "5" is selected and item "8" is selected only if it
        // was picked.
        boolean isSelected = itemId.equals(mCourseId);

        if (!isSelected) {
            isSelected = mSelectedCourses.firstItemMatches("id", itemId) != null;
        }

        return isSelected;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ButtonBlockUtil.block300ms(mListView);
        DataItem clickItem = mListView.getDataItem(position);

        String clickItemId = clickItem.getString("id");
        // Because isSelectCourse is always true for the current course, this branch is taken for
        // every click on it, so it can never be removed.
        if (clickItemId.equals(mCourseId) && isSelectCourse(clickItem)) {
            // 初始课程为选择状态，并且被点击了，因为逻辑上不能被移除，所以也不用处理任何东西。
        } else {
            toggleSelectCourse(clickItem);
            // Redraws the cells so bindData re-reads the selection and updates each checkbox.
            mListView.notifySyncDataSet(false);
        }
    }

    /**
     * Draws each course row with a checkbox image and title, both of which are read from the
     * enclosing activity's selection state.
     */
    private class StudentChooseCoursesDataCell extends ListBasicCell {
        private ImageView mImageView;
        private TextView mTextView;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.student_choose_courses_list_item;
        }

        @Override
        public void bindView() {
            mImageView = (ImageView) findViewById(R.id.item_image);
            mTextView = (TextView) findViewById(R.id.item_title);
        }

        @Override
        public void bindData() {
            String itemId = mDetail.getString("id");

            if (isSelectCourse(mDetail)) {
                mImageView.setImageResource(R.drawable.common_checkbox_style_checked);
            } else {
                mImageView.setImageResource(R.drawable.common_checkbox_style_unchecked);
            }

            mTextView.setText(mDetail.getString("title"));

            // 初始课程为选择状态，因为逻辑上不能被移除，所以要做一个状态。
            if (itemId.equals(mCourseId) && isSelectCourse(mDetail)) {
                mImageView.setAlpha(0.5f);
                mTextView.setAlpha(0.5f);
            } else {
                mImageView.setAlpha(1f);
                mTextView.setAlpha(1f);
            }
        }
    }
}
