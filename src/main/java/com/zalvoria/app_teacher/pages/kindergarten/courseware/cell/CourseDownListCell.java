/*
 * Fills one row of the shared courseware list layout from its DataItem without formatting. Each
 * string value goes straight into its TextView, and the star rating is passed to KwbStarView as an
 * int. Visibility is never changed here. bindView caches the views that bindData later fills, so
 * it must run first.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware.cell;

import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class CourseDownListCell extends DataCell  {
    private TextView mTextViewTitle;
    private TextView mTextViewType;
    private TextView mTextViewSchoolName;
    private TextView mTextViewPeople;
    private TextView mTextViewRange;
    private TextView mTextViewZan;
    private TextView mTextViewPing;
    private TextView mTextViewDown;
    private KwbStarView mKwaStar;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.courseware_my_dowm_activity_listview_cell;
    }

    @Override
    public void bindView() {
        mTextViewTitle = (TextView) findViewById(R.id.item_name);
        mTextViewType = (TextView) findViewById(R.id.course_category);
        mTextViewSchoolName = (TextView) findViewById(R.id.school_name);
        mTextViewPeople = (TextView) findViewById(R.id.producer);
        mTextViewRange = (TextView) findViewById(R.id.rangeStr);
        mTextViewZan = (TextView) findViewById(R.id.item_praise_count);
        mTextViewDown = (TextView) findViewById(R.id.item_download);
        mTextViewPing = (TextView) findViewById(R.id.item_comment_count );
        mKwaStar = (KwbStarView)findViewById(R.id.course_star);
    }

    @Override
    public void bindData() {
        // Values are neither trimmed nor capped, so a praise count of 150 shows as "150" rather
        // than "99+".
        mTextViewTitle.setText(mDetail.getString("title"));
        mTextViewType.setText(mDetail.getString("category"));
        mTextViewSchoolName.setText(mDetail.getString("schoolName"));
        mTextViewPeople.setText(mDetail.getString("userName"));
        mTextViewRange.setText(mDetail.getString("rangeStr"));
        mTextViewZan.setText(mDetail.getString("praiseCount"));
        mTextViewDown.setText(mDetail.getString("downloadCount"));
        mTextViewPing.setText(mDetail.getString("commentCount"));
        mKwaStar.showProgress(mDetail.getInt("star"));

    }
}
