/*
 * Data list used by the courseware home screen that, before the base class initialises, adds two
 * headers, the banner and entry layout then a filter bar, plus a footer. The getters hand these
 * views to the activity, which wires clicks into them and resizes the footer.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.page.common.CommonFilterBar;

public class CoursewareHomeHeadListView extends DataListView {

    private View mHeadView;
    private View mFootView;
    private CommonFilterBar mListFilterBar;

    public CoursewareHomeHeadListView(Context context) {
        super(context);
    }

    public CoursewareHomeHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoursewareHomeHeadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        // Headers are added before super.init in this order, so the banner layout comes first and
        // the filter bar right after it.
        mHeadView = View.inflate(getContext(), R.layout.courseware_headview, null);
        addHeaderView(mHeadView);

        mListFilterBar = new CommonFilterBar(context);
        addHeaderView(mListFilterBar);

        mFootView = View.inflate(getContext(), R.layout.courseware_footview, null);
        addFooterView(mFootView);

        super.init(context);
    }

    public View getmHeadView() {
        return mHeadView;
    }

    public View getFootView() {
        return mFootView;
    }

    public CommonFilterBar getmCheckTabView() {
        return mListFilterBar;
    }
}
