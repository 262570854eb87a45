/*
 * Lets the user tick students of a course, starting from a set the caller passes in, and returns
 * the final selection. The list loads the course's students, and the selection lives in
 * mSelectedStudents, where items are matched by their id field. A row tap toggles the item in that
 * set and redraws the list, and each cell reads the set to draw a checked or unchecked box. The
 * done button returns the set under selectedStudents with RESULT_CODE, but only when at least one
 * student is chosen.
 */
package com.zalvoria.app_teacher.pages.organ.course.personnel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class ParentsChooseStudentsActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * A caller recognises a finished selection by this result code rather than by RESULT_OK.
     */
    public static final int RESULT_CODE = ParentsChooseStudentsActivity.class.hashCode();

    private String mCourseId = "";
    private String mCourseName = "";
    private final DataItemArray mSelectedStudents = new DataItemArray();
    private DataListView mListView;

    public static void showChooseStudents(Activity activity, String courseId,String courseName, DataItemArray selectedStudentArray) {
        Intent intent = new Intent();
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("selectedStudents", selectedStudentArray);
        intent.setClass(activity, ParentsChooseStudentsActivity.class);
        // Started with request code 0, so the result goes back to the calling activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mCourseId  = bundle.getString("courseId", "");
        mCourseName = bundle.getString("courseName", "");
        // Cleared first so the set holds only the caller's selection and nothing left from before.
        mSelectedStudents.clear();
        mSelectedStudents.append((DataItemArray)bundle.getParcelable("selectedStudents"));
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.parents_choose_students_activity);
        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle("选择学生");
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToParentActivity();
            }
        });

        topView.setRightButtonText("完成");
        topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection is refused with a tip, and the screen stays open.
                if (mSelectedStudents.size() < 1) {
                    Tips.showTips("请选择学生后再点完成");
                } else {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("selectedStudents", mSelectedStudents);
                    data.putExtras(bundle);
                    setResult(RESULT_CODE, data);
                    finish();
                }
            }
        });

        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellClass(ParentsChooseStudentsDataCell.class);
        mListView.setOnItemClickListener(this);
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                DataResult result = ApiProvider.getChildrenList(mCourseId);
                // Only on success, each preselected student whose id is missing from the server
                // list is appended, so it still shows and can be unticked. Example: the server
                // returns ids A and B and the selection holds A and C, so C is appended and the
                // list shows A, B and C.
                if (!result.hasError) {
                    for (int i = 0; i < mSelectedStudents.size(); i ++) {
                        DataItem item = mSelectedStudents.getItem(i);
                        String id = item.getString("id");
                        if (null == result.firstItemMatches("id" , id)) {
                            result.addItem(item);
                        }
                    }
                }
                return result;
            }
        }, true);
    }

    /**
     * Matches by id, so a row item and a stored item with the same id count as one; removing drops
     * every entry with that id.
     */
    private void toggleSelectCourse(final DataItem item) {
        final String id = item.getString("id");
        DataItem detail = mSelectedStudents.firstItemMatches("id", id);
        if (null != detail) {
            mSelectedStudents.removeItemsMatches("id", id);
        } else {
            mSelectedStudents.add(item);
        }
    }

    private boolean isSelectCourse(final DataItem item) {
        return (null != mSelectedStudents.firstItemMatches("id", item.getString("id")));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ButtonBlockUtil.block300ms(mListView);
        this.toggleSelectCourse(mListView.getDataItem(position));
        // Redraws the rows so each cell's bindData reads the selection again and updates its
        // checkbox.
        mListView.notifySyncDataSet(false);
    }

    /**
     * An inner, non-static class, so bindData can call the activity's isSelectCourse; mDetail,
     * inherited from ListBasicCell, holds the row's item.
     */
    private class ParentsChooseStudentsDataCell extends ListBasicCell {
        private ImageView mImageView;
        private TextView mTextView;

        public int getCellViewLayoutID() {
            return R.layout.parents_choose_students_list_item;
        }

        public void bindView() {
            mImageView = (ImageView) this.findViewById(R.id.item_image);
            mTextView = (TextView) this.findViewById(R.id.item_title);
        }

        public void bindData() {
            if (isSelectCourse(mDetail)) {
                mImageView.setImageResource(R.drawable.common_checkbox_style_checked);
            } else {
                mImageView.setImageResource(R.drawable.common_checkbox_style_unchecked);
            }

            // Shows the realName field of the row's item.
            mTextView.setText(mDetail.getString("realName"));
        }
    }
}
