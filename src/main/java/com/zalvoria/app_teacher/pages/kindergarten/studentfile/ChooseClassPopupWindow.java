/*
 * Popup that loads a school's classes into a list and reports the class the user taps. showInView
 * starts GetClassListTask and then shows the window centered. The task's result fills the list and
 * hides the loading text. A tap passes the row's id and name to OnClickBackListener, then swaps
 * the list for a submitting message. setSuccessLayoutVislble later replaces that message with the
 * success layout.
 */
package com.zalvoria.app_teacher.pages.kindergarten.studentfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiStudentInfo;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.widget.LoadingTextView;

/**
 * 选择班级
 */
public class ChooseClassPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    protected Context mContext;
    protected OnClickBackListener mClickBackListener;
    private DataListView mListView;
    /**
     * Shared by both phases: shown while classes load, then reused for the submitting text after a
     * tap.
     */
    LoadingTextView mLoadingTextView;
    private LinearLayout mSuccessLayout;
    public interface OnClickBackListener {
        void back(String classId, String className);
    }

    public void setClickBackListener(OnClickBackListener listener) {
        mClickBackListener = listener;
    }

    public ChooseClassPopupWindow(Context context) {
        this(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public ChooseClassPopupWindow(Context context, int width, int height) {
        this(context, width, height, R.layout.student_file_choose_class_layout);
    }

    /**
     * The other constructors end here, with full-screen size and the default layout unless given.
     */
    public ChooseClassPopupWindow(Context context, int width, int height, int layout) {
        mContext = context;

        // Focusable and outside-touchable, so the popup takes key input and a touch outside it can
        // dismiss it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // 设置弹窗外形
        setWidth(width);
        setHeight(height);
        // Half-transparent black (alpha 0x80) fills the window behind the content.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        // 设置指定布局文件
        final View view = LayoutInflater.from(mContext).inflate(layout, null);
        // setupViews looks its views up in this content view, so it must run after setContentView.
        setContentView(view);

        setupViews();

    }

    public static ChooseClassPopupWindow build() {
        return new ChooseClassPopupWindow(AppMain.getApp());
    }

    /**
     * Ends the submitting state: hides the loading text and shows the success layout, which starts
     * out GONE.
     */
    public void setSuccessLayoutVislble() {
        mLoadingTextView.hide();
        mSuccessLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化视图
     */
    protected void setupViews() {

        mSuccessLayout = (LinearLayout) getContentView().findViewById(R.id.change_class_success_layout);
        // Both status views start hidden; only the list is visible until loading begins.
        mSuccessLayout.setVisibility(View.GONE);

        mLoadingTextView = (LoadingTextView) getContentView().findViewById(R.id.loading_textview);
        mLoadingTextView.setVisibility(View.GONE);

        mListView = (DataListView) getContentView().findViewById(R.id.choose_class_listview);
        mListView.setSelector(R.color.transparent);
        mListView.setDataCellClass(ChooseClassCell.class);
        mListView.setOnItemClickListener(this);

    }

    /**
     * Loading starts before the window appears, so the loading text is already visible when it
     * opens.
     */
    public void showInView(View root, String schoolId) {
        populateActions(schoolId);
        showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    public void populateActions(String schoolId) {
        mLoadingTextView.setVisibility(View.VISIBLE);
        GetClassListTask task = new GetClassListTask(schoolId);
        task.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from the class list result; their id and name fields are what the listener
        // receives.
        DataItem item = mListView.getDataItem(position);
        if(mClickBackListener != null) {
            mClickBackListener.back(item.getString("id"), item.getString("name"));
        }
        // Hiding the list stops further picks while the choice is submitted.
        mListView.setVisibility(View.GONE);
        mLoadingTextView.showLoadingText("数据正在提交");
    }

    private class GetClassListTask extends SilentTask {
        private String mSchoolId;

        public GetClassListTask(String schoolId) {
            mSchoolId = schoolId;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiStudentInfo.getClassList(mSchoolId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The result goes to the list whether or not it reports an error, and the loading text
            // is hidden either way.
            mListView.setupData(result);
            mLoadingTextView.setVisibility(View.GONE);
        }
    }

    private static class ChooseClassCell extends DataCell {
        private TextView mClassText;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.choose_class_list_item;
        }

        @Override
        public void bindView() {
            mClassText = (TextView) findViewById(R.id.item_class);
        }


        @Override
        public void bindData() {
            // Shows the class name from the row's item.
            mClassText.setText(mDetail.getString("name"));
        }
    }
}
