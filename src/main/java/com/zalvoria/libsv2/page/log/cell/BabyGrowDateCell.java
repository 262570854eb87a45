/*
 * Renders one growth-log entry as either a year heading row or a dated record with text, publisher
 * name and a photo grid. bindView looks up the child views and sends grid taps to the photo
 * browser. bindData reads the current record from mDetail and sets each view's visibility and
 * text. buildGridData turns the record's "pic" array into grid data, and the last bound grid data
 * is kept so an unchanged photo set is not rebound. The date helpers parse "yyyy-MM-dd" strings
 * through one formatter shared by all cells.
 */
package com.zalvoria.libsv2.page.log.cell;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BabyGrowDateCell extends DataCell {
    private TextView mYear;
    private TextView mMonth;
    private TextView mContent;
    private TextView mPublisher;
    private DataGridView mGridView;
    /**
     * Holds the grid data from the last bind, so bindData can compare it with freshly built data.
     */
    protected DataResult mImageGridCacheData; // for reload purpose
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void bindView() {
        mGridView = (DataGridView) findViewById(R.id.item_gridview);
        mContent = (TextView) findViewById(R.id.item_content);
        mPublisher = (TextView) findViewById(R.id.item_publisher);
        mYear = (TextView) findViewById(R.id.item_year);
        mMonth = (TextView) findViewById(R.id.item_month);
        if (mGridView != null) {
            mGridView.setDataCellClass(BabyGrowLogGridViewCell.class);
            // A ColorDrawable of 0 is fully transparent, so tapped thumbnails show no highlight.
            mGridView.setSelector(new ColorDrawable(0));
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DataResult pics = mGridView.getDataList();
                    if (pics != null) {
                        // Works on makeCopy() of the grid's list rather than the list itself, then
                        // passes the tapped position so the browser opens at that photo.
                        DataResult picurls = pics.makeCopy().syncItemsDataFromKey("imgUrl", "url");
                        PhotoBrowseActivity.showPhoto((Activity)getContext(), picurls, position);
                    }
                }
            });
        }
    }

    @Override
    public void bindData() {
        // Heading rows reuse mMonth to show the year title and hide every other view.
        if (this.mDetail.getBool("isTitleYear")) {
            mMonth.setVisibility(View.VISIBLE);
            mMonth.setText(mDetail.getString("titleYear"));
            mYear.setVisibility(View.GONE);
            mContent.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            mPublisher.setVisibility(View.GONE);
        } else {
            // Year and month labels appear only when the record has a non-empty date string.
            if (!TextUtils.isEmpty(this.mDetail.getString("recordDateStr"))) {
                mYear.setVisibility(View.VISIBLE);
                mMonth.setVisibility(View.VISIBLE);
                mYear.setText(getYear(this.mDetail.getString("recordDateStr")));
                mMonth.setText(getMonth(this.mDetail.getString("recordDateStr")));
            } else {
                mYear.setVisibility(View.GONE);
                mMonth.setVisibility(View.GONE);
            }

            mGridView.setVisibility(View.VISIBLE);
            if(mGridView != null){
                DataResult newGridData = buildGridData(mDetail);
                // only rebind the grid when its images changed
                if(mImageGridCacheData == null || !mImageGridCacheData.equals(newGridData)){
                    mImageGridCacheData = newGridData;

                    // A single photo fills the whole row; any other count, including zero, is laid
                    // out three per row.
                    if(newGridData.getItemsCount() == 1){
                        mGridView.setNumColumns(1);
                    }else{
                        mGridView.setNumColumns(3);
                    }
                    mGridView.setupData(newGridData);
                }
            }

            if (!TextUtils.isEmpty(this.mDetail.getString("messageContent"))) {
                mContent.setVisibility(View.VISIBLE);
                mContent.setText(this.mDetail.getString("messageContent"));
            } else {
                mContent.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(this.mDetail.getString("nickName"))) {
                mPublisher.setVisibility(View.VISIBLE);
                mPublisher.setText("by " + this.mDetail.getString("nickName"));
            } else {
                mPublisher.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts from a copy of "pic", or an empty array when it is absent, so trimming never touches
     * the record itself.
     */
    public DataResult buildGridData(DataItem data) {
        DataItemArray pics = data.getDataItemArray("pic");
        if (pics == null) {
            pics = new DataItemArray();
        } else {
            pics = pics.makeCopy();
        }
        // Keeps at most nine photos by dropping from the end; twelve photos lose their last three.
        int picCountLimit = 9;
        while (pics.size() > picCountLimit) {
            pics.removeLastItem();
        }

        DataResult gridData = new DataResult();
        gridData.append(pics);

        // Flags the lone item so the grid cell can lay out a single picture differently.
        if (gridData.getItemsCount() == 1)
            gridData.setAllItemsToBooleanValue("isSinglePic", true);

        return gridData;
    }

    /**
     * Returns null when parsing fails, after printing the stack trace.
     */
    public static String getYear(String dateStr) {
        String result = null;
        try {
            Date d = sdf.parse(dateStr);
            // Date.getYear counts years since 1900, so the year 2000 comes back as 100 and adding
            // 1900 restores it.
            int year = d.getYear() + 1900;
            result = year + "年";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String getMonth(String dateStr) {
        String result = null;
        try {
            Date d = sdf.parse(dateStr);
            // getMonth is zero-based, so January is 0 and is shown as "1月", followed by getDate's
            // day of the month and "日".
            int month = d.getMonth();
            int dayOfMonth = d.getDate();
            result = (month + 1) + "月" + dayOfMonth + "日";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

}
