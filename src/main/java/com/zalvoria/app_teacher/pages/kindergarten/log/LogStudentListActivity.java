/*
 * Lists the students of one class and opens a student's growth log when a row is tapped. A static
 * launcher stores the class id in the intent extras, onInitParams reads it back, and setupViews
 * builds the title bar and the list. The list's loader fetches the whole class through the student
 * info API. StudentListCell renders each returned item as a head picture and a child name.
 */
package com.zalvoria.app_teacher.pages.kindergarten.log;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiStudentInfo;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.log.BabyGrowLogActivity;
import com.squareup.picasso.Picasso;

public class LogStudentListActivity extends KwbBaseActivity {
    private String mClassId;
    private DataListView mListView;

    /**
     * Puts the class id under the "classId" key, which onInitParams reads, so both must use the
     * same key.
     */
    public static void showLogStudentListActivity(Activity from,String classId){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        intent.putExtras(bundle);
        intent.setClass(from, LogStudentListActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        // The class id can be null if the extra is absent, and it is passed unchanged to the class
        // info request.
        this.mClassId = bundle.getString("classId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.growth_student_list_activity);
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("选择学生");
        titleView.getGoBackButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        mListView = (DataListView) findViewById(R.id.student_file_school_listview);
        mListView.setDataCellClass(StudentListCell.class);
        // A ColorDrawable with color 0 is fully transparent, so pressed rows show no highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setScrollEnable(true);
        // The page index and size are ignored, so every fetch asks for the whole class.
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt,
                                        int pageSize) {
                return ApiStudentInfo.getClassInfo(mClassId);
            }
        }, true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's "id" field is the student id; a row with an empty id does nothing on
                // tap.
                DataItem item = mListView.getDataItem(position);
                String studentId = item.getString("id");
                if (!TextUtils.isEmpty(studentId)) {
                    BabyGrowLogActivity.showBabyGrowLogActivity(LogStudentListActivity.this,studentId);
                }
            }
        });
    }

    /**
     * Static, so it holds no reference to the activity; the adapter supplies the context for image
     * loading.
     */
    private static class StudentListCell extends DataCell {

        private ImageView mHeadImg;
        private TextView mName;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.growth_log_student_list_item;
        }

        @Override
        public void bindView() {
            mHeadImg = (ImageView) findViewById(R.id.item_headimg);
            mName = (TextView) findViewById(R.id.item_name);
        }

        @Override
        public void bindData() {
            // With a non-empty URL, the picture is resized to a 48dp square and center-cropped,
            // and the default head picture is shown while it loads and on error. Without a URL,
            // the default picture is loaded directly.
            if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
                Picasso.with(mAdapter.getContext())
                        .load(mDetail.getString("headImgUrl"))
                        .resize(DeviceUtil.dip2px(48), DeviceUtil.dip2px(48))
                        .centerCrop()
                        .placeholder(R.drawable.mine_baby_square_headpic_default)
                        .error(R.drawable.mine_baby_square_headpic_default)
                        .into(mHeadImg);
            } else {
                Picasso.with(mAdapter.getContext())
                        .load(R.drawable.mine_baby_square_headpic_default)
                        .into(mHeadImg);
            }
            mName.setText(mDetail.getString("childName"));
        }
    }

}
