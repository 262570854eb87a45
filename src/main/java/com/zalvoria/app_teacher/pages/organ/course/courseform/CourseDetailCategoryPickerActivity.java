/*
 * Presents a two-column category picker after the category list loads in the background. The left
 * column lists top-level categories, and the right column lists the sub-entries of whichever left
 * entry is checked. Clicking a left entry checks it and rebuilds the right list from its "list"
 * array. Clicking a right entry makes it the only checked entry there. The title's right button is
 * enabled only after a successful load and returns the checked right entry to the caller as the
 * "selectedDetail" parcelable under RESULT_CODE, while a failed or empty load shows an error text
 * that retries when tapped.
 */
package com.zalvoria.app_teacher.pages.organ.course.courseform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;

public class CourseDetailCategoryPickerActivity extends KwbBaseActivity {
    /**
     * Result code sent back with the chosen entry. It is derived from the class's hash code, so
     * callers must compare against this constant rather than a literal.
     */
    public static final int RESULT_CODE = CourseDetailCategoryPickerActivity.class.hashCode();

    /**
     * Starts the picker for a result with request code 0. The caller receives the choice in its
     * onActivityResult, with resultCode equal to RESULT_CODE.
     */
    public static void showDetailCategory(Activity fromActivity) {
        Intent intent = new Intent();
        intent.setClass(fromActivity, CourseDetailCategoryPickerActivity.class);
        fromActivity.startActivityForResult(intent, 0);
    }

    private TopTitleView mTitleView;
    private LoadingTextView mLoadingView;
    private View mListLayout;
    private DataListView mLeftListView;
    private DataListView mRightListView;

    /**
     * Backs the left list with the loaded top-level categories. It is cleared and refilled on each
     * successful load, so a retry does not duplicate entries.
     */
    private final DataResult mDetailCategoryList = new DataResult();

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.course_detail_category_picker_activity);

        mTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTitleView.setTitle("选择兴趣");
        mTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleView.setRightButtonText("完成");
        mTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a checked right entry counts; a checked left entry alone is not enough to
                // finish.
                DataItem selectedDetail = getSelectedItem();
                if (null == selectedDetail) {
                    Tips.showTips("请先勾选一个小分类");
                } else {
                    Intent intent = new Intent();
                    Bundle dataBundle = new Bundle();
                    dataBundle.putParcelable("selectedDetail", selectedDetail);
                    intent.putExtras(dataBundle);
                    // The result code is RESULT_CODE rather than RESULT_OK, so the caller must
                    // check for this value.
                    setResult(RESULT_CODE, intent);
                    finish();
                }
            }
        });
        // Stays disabled until the category list has loaded, because before that the right list
        // has nothing to pick from.
        mTitleView.getRightButton().setEnabled(false);

        mLoadingView = (LoadingTextView) findViewById(R.id.loading_textview);
        mLoadingView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoadingData();
            }
        });
        // The loading text shows while the list layout stays hidden until the load succeeds.
        mLoadingView.showLoadingText();

        mListLayout = findViewById(R.id.list_layout);
        mListLayout.setVisibility(View.GONE);

        mLeftListView = (DataListView) findViewById(R.id.left_category);
        mLeftListView.setDataCellClass(CategoryLeftCell.class);
        mRightListView = (DataListView) findViewById(R.id.right_category);
        mRightListView.setDataCellClass(CategoryRightCell.class);

        mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing another left entry replaces the right list and scrolls it back to the
                // top.
                DataItem item = mLeftListView.getDataItem(position);
                mRightListView.setupData(buildRightListData(item));
                mRightListView.setSelection(0);
            }
        });

        mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataItem item = mRightListView.getDataItem(position);
                // Clearing every "checked" flag before setting the clicked one keeps at most one
                // right entry checked. For example, clicking the third entry after the first
                // leaves only the third checked.
                mRightListView.getDataList().setAllItemsToBooleanValue("checked", false);
                item.setBool("checked", true);
                mRightListView.notifySyncDataSet(false);
            }
        });

        //load data
        startLoadingData();
    }

    /**
     * Returns the first right entry whose "checked" flag is true, or null when none is checked,
     * which makes the done button show a tip instead of finishing.
     */
    private DataItem getSelectedItem() {
        DataItem item = mRightListView.getDataList().firstItemMatches("checked", true);
        if (null == item) {
            return null;
        }
        return item;
    }

    /**
     * Makes the given left entry the only checked one and redraws the left list so its background
     * changes. It then builds a new result from that entry's "list" array; an entry without that
     * array gives an empty right list.
     */
    private DataResult buildRightListData(DataItem ofLeftItem) {
        mLeftListView.getDataList().setAllItemsToBooleanValue("checked", false);
        ofLeftItem.setBool("checked", true);
        mLeftListView.notifySyncDataSet(false);

        DataResult detailValueList = new DataResult();
        DataItemArray detailValues = ofLeftItem.getDataItemArray("list");
        if (null != detailValues) {
            detailValueList.append(detailValues.makeCopy());
        }
        return detailValueList;
    }

    private void startLoadingData() {
        // Fetches the category list off the UI thread; the result is handled back on the UI
        // thread.
        new SilentTask() {
            @Override
            protected DataResult doInBackground(String... params) {
                return ApiDict.getCategoryList();
            }

            @Override
            protected void onTaskFinished(DataResult result) {
                //UI更新必须在这里执行，这个方法在UI线程中运行。doInBackground()在另一个线程中运行
                if (result.hasError) {
                    mLoadingView.showErrorText(result.message);
                } else if (result.getItemsCount() < 1) {
                    mLoadingView.showErrorText("服务器小弟不给力，请点击重试！");
                } else {
                    mDetailCategoryList.clear().append(result);
                    mLeftListView.setupData(mDetailCategoryList);
                    // The count check above guarantees that item 0 exists. The first left entry
                    // therefore starts checked, and its sub-entries fill the right list.
                    mRightListView.setupData(buildRightListData(mLeftListView.getDataList().getItem(0)));
                    mTitleView.getRightButton().setEnabled(true);

                    mListLayout.setVisibility(View.VISIBLE);
                    mLoadingView.hide();
                }
            }
        }.execute();
    }

    /**
     * Left column cell: a checked entry gets a white background and the others a transparent one,
     * with the entry's "value" as its text.
     */
    private class CategoryLeftCell extends DataCell {
        private TextView mTextView;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.course_detail_category_picker_left_item;
        }

        @Override
        public void bindView() {
            mTextView = (TextView) findViewById(R.id.item_title);
        }

        @Override
        public void bindData() {
            if (mDetail.getBool("checked")) {
                getCellView().setBackgroundColor(Color.WHITE);
            } else {
                getCellView().setBackgroundColor(Color.TRANSPARENT);
            }
            mTextView.setText(mDetail.getString("value"));
        }
    }

    /**
     * Right column cell: shows a checked or unchecked checkbox image, chosen by the entry's
     * "checked" flag, beside the entry's "value" text.
     */
    private class CategoryRightCell extends DataCell {
        private ImageView mImageView;
        private TextView mTextView;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.course_detail_category_picker_right_item;
        }

        @Override
        public void bindView() {
            mImageView = (ImageView) findViewById(R.id.item_image);
            mTextView = (TextView) findViewById(R.id.item_title);
        }

        @Override
        public void bindData() {
            if (mDetail.getBool("checked")) {
                mImageView.setImageResource(R.drawable.common_checkbox_style_checked);
            } else {
                mImageView.setImageResource(R.drawable.common_checkbox_style_unchecked);
            }
            mTextView.setText(mDetail.getString("value"));
        }
    }
}
