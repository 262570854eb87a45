package com.zalvoria.libsv2.page.log;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGrowLog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.log.cell.BabyGrowDateCell;

/**
 * A child's growth log: its records, newest first, each year's records under a title row with
 * the year.
 */
public class BabyGrowLogActivity extends KwbBaseActivity {
    private String mStudentId;
    private DataListView mListView;
    /** The year of the last record loaded, so the next page adds no second title for it. */
    private String mLastYear;

    public static void showBabyGrowLogActivity(Activity from, String studentId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("studentId", studentId);
        intent.putExtras(bundle);
        intent.setClass(from, BabyGrowLogActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        this.mStudentId = bundle.getString("studentId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.baby_grow_log_activity);
        mTopTitleView.setTitle("成长档案");

        mListView = (DataListView) findViewById(R.id.baby_grow_log_listview);
        mListView.setDataCellClass(BabyGrowLogDateCell.class);
        // A transparent selector, so a tapped row is not highlighted.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // This API takes the page first and the size second.
                DataResult result = ApiGrowLog.getBabyGrowLogList(mStudentId, pageAt, pageSize);
                if (!result.hasError) {
                    // Page 1 starts with no previous year, so its first dated record always gets a
                    // title. Later pages carry on from the year the previous page ended with.
                    // Failed pages leave mLastYear unchanged.
                    mLastYear = addYearTitles(result, pageAt == 1 ? null : mLastYear);
                }
                return result;
            }
        }, true);
    }

    /**
     * Puts a title row ("isTitleYear", "titleYear") before each record whose year differs from
     * the year of the record before it, lastYear for the first one. Returns the last year seen.
     */
    static String addYearTitles(DataResult result, String lastYear) {
        // Replaces the items with records plus title rows. A title row counts in the item count
        // but is not a record.
        DataItemArray rows = new DataItemArray();
        for (int i = 0; i < result.getItemsCount(); i++) {
            DataItem record = result.getItem(i);
            String year = BabyGrowDateCell.getYear(record.getString("recordDateStr"));
            // Records of years A, A, B after lastYear null become: title A, record, record, title
            // B, record; "B" is returned. A record without a year gets no title and leaves
            // lastYear as it was.
            if (year != null && !year.equals(lastYear)) {
                DataItem title = new DataItem();
                title.setBool("isTitleYear", true);
                title.setString("titleYear", year);
                rows.add(title);
                lastYear = year;
            }
            rows.add(record);
        }
        result.items = rows;
        return lastYear;
    }

    /** A record or year title row; the grid takes the height of all its rows of pictures. */
    private static class BabyGrowLogDateCell extends BabyGrowDateCell {

        @Override
        public int getCellViewLayoutID() {
            return R.layout.baby_grow_log_list_item;
        }

        @Override
        public void bindView() {
            // The grid does not scroll itself, so the outer list takes the scrolling.
            super.bindView();
            ((DataGridView) findViewById(R.id.item_gridview)).setScrollEnable(false);
        }
    }
}
