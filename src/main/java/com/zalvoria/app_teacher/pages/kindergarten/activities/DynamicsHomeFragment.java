/*
 * Shows a teacher's campus dynamics screen as two paged lists, news and activities, each inside
 * its own pull-to-refresh layout, with a tab bar that shows one list and hides the other. initView
 * must look up the list views and swipe layouts before the swipe setup, because that setup
 * attaches scroll and refresh listeners to them. mPostion records the selected tab so that a pull
 * reloads only that tab's list. The static flag set by setDataNeedRefresh is read and cleared in
 * onResume, which then reloads both lists. The title bar's right button opens a picker that starts
 * either the news or the activity publish screen.
 */
package com.zalvoria.app_teacher.pages.kindergarten.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.activities.cell.ActivitiesListViewCell;
import com.zalvoria.app_teacher.pages.kindergarten.activities.cell.NewsListViewCell;
import com.zalvoria.app_teacher.util.BaseFragment;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.view.BaseTabBar;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiDynamics;
import com.zalvoria.libsv2.form.FormPopupPicker;

public class DynamicsHomeFragment extends BaseFragment {
    private DataListView mNewsListView = null;
    private DataListView mActivitiesListView =null;

    private SwipeRefreshLayout mNewsSwipeLayout;
    private SwipeRefreshLayout mAcitivitiesSwipeLayout;

    /**
     * Static, so every instance shares the flag and it can be set through setDataNeedRefresh
     * without holding a fragment instance.
     */
    private static boolean mDataNeedRefresh = false;

    /**
     * Type codes passed as the first argument of ApiDynamics.getActivityList to choose which list
     * a page is fetched for.
     */
    private static final String DYNAMICS= "1";//新闻
    private static final String ACTIVITIES="2";// 活动

    /**
     * Index of the selected tab: 0 for news, 1 for activities. It starts at 0, so setRefresh
     * reloads the news list until a tab click changes it.
     */
    private int mPostion = 0;

    @Override
    public int getLayoutID() {
        return R.layout.dynamics_home_layout;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        TopTitleView titleView = (TopTitleView) mLayout.findViewById(R.id.top_title_view);
        titleView.setTitle(getString(R.string.activity_title_campus_dynamics));
        titleView.getGoBackButton().setVisibility(View.GONE);
        titleView.setRightButtonText(getString(R.string.common_basicinfo_publish));
        titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPublishPicker();
            }
        });

        // These lookups must come before the two swipe init calls below, which call methods on
        // these fields and would fail on null.
        mNewsListView = (DataListView) mLayout.findViewById(R.id.news_list_view);
        mActivitiesListView = (DataListView) mLayout.findViewById(R.id.activities_list_view);

        mNewsSwipeLayout = (SwipeRefreshLayout)mLayout.findViewById(R.id.news_swipe_container);
        mAcitivitiesSwipeLayout = (SwipeRefreshLayout)mLayout.findViewById(R.id.activities_swipe_container);

        initNewsSwipeRefreshLayout();
        initActivitiesSwipeRefreshLayout();

        initListView();

        BaseTabBar mTabBar = (BaseTabBar) mLayout.findViewById(R.id.tab_bar);

        // The tab bar is built with two tabs and bound to the BaseTabBar found in the layout. The
        // click position decides which swipe layout stays visible.
        BaseTabBar.with(getActivity())
                .addTab("新闻")
                .addTab("活动")
                .setOnItemClickListener(new BaseTabBar.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseTabBar tabBar, BaseTabBar.BaseTabBarItem item, int position) {
                        switch (position){
                            case 0:
                                mPostion = 0;
                                selectListView(mNewsSwipeLayout);
                                // The indicator on the layout being hidden is stopped, so it is
                                // not still spinning when that tab is shown again.
                                if(mAcitivitiesSwipeLayout != null){
                                    mAcitivitiesSwipeLayout.setRefreshing(false);
                                }
                                break;
                            case 1:
                                mPostion = 1;
                                selectListView(mAcitivitiesSwipeLayout);
                                if(mNewsSwipeLayout != null){
                                    mNewsSwipeLayout.setRefreshing(false);
                                }
                                break;
                            // Only two tabs are added, so other positions are ignored.
                            default:
                                break;
                        }
                    }
                })
                .into(mTabBar);


    }

    @Override
    public void onResume(){
        super.onResume();
        // The flag is cleared before refreshing, so one request produces exactly one reload of
        // each list: a publish may have added to the tab that is not shown.
        if(DynamicsHomeFragment.mDataNeedRefresh){
            DynamicsHomeFragment.mDataNeedRefresh = false;
            mNewsListView.refreshData();
            mActivitiesListView.refreshData();
        }
    }

    /**
     * Looks up both list views again by the same ids. Each list then gets a cell class, a paging
     * loader and a click handler.
     */
    private void initListView(){
        mNewsListView = (DataListView) mLayout.findViewById(R.id.news_list_view);
        mNewsListView.setDataCellClass(NewsListViewCell.class);
        mNewsListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter dataAdapter, int pageIndex, int pageSize) {
                DataResult dataResult = ApiDynamics.getActivityList(DYNAMICS, pageSize, pageIndex);
                // A successful call with no items and no message gets the "no news" text, so the
                // empty list shows something. For example, hasError false, 0 items and an empty
                // message gets the text. An error result, a result with items, or one that already
                // has a message is returned unchanged.
                if (!dataResult.hasError && (dataResult.getItemsCount() <= 0 && TextUtils.isEmpty(dataResult.message))) {
                    dataResult.message = DynamicsHomeFragment.this.getString(R.string.activity_campus_dynamics_messages_nonews);
                }
                return dataResult;
            }
        }, true);

        mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataItem dataItem = mNewsListView.getDataItem(position);
                // Passes the tapped item's "id" field to the news detail screen, with false as the
                // last argument.
                NewsDetailActivity.showNewsDetailActivity(getActivity(), dataItem.getString("id"), false);
            }
        });

        mActivitiesListView = (DataListView) mLayout.findViewById(R.id.activities_list_view);
        mActivitiesListView.setDataCellClass(ActivitiesListViewCell.class);
        mActivitiesListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter dataAdapter, int pageIndex, int pageSize) {
                DataResult dataResult = ApiDynamics.getActivityList(ACTIVITIES, pageSize, pageIndex);
                // The activities list uses the same "no news" string for an empty successful
                // result.
                if (!dataResult.hasError && (dataResult.getItemsCount() <= 0 && TextUtils.isEmpty(dataResult.message))) {
                    dataResult.message = DynamicsHomeFragment.this.getString(R.string.activity_campus_dynamics_messages_nonews);
                }
                return dataResult;
            }
        }, true);

        mActivitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataItem dataItem = mActivitiesListView.getDataItem(position);
                // Taps on positions that have no data item are ignored.
                if (dataItem != null) {
                    ActivitiesDetailActivity.showActivitesDetailActivity(getActivity(), dataItem.getString("id"), false);
                }
            }
        });
    }

    private void initNewsSwipeRefreshLayout(){
        // The progress indicator cycles through these four colors while refreshing.
        mNewsSwipeLayout.setColorScheme(android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);

        mNewsSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull on either layout goes through setRefresh, which reloads the list that
                // mPostion marks as selected.
                setRefresh();
            }
        });

        // Pull-to-refresh is only enabled while the list is scrolled to its top
        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With firstVisibleItem 0, getChildAt returns the first child on screen. Refresh
                // is enabled only when that child's top is at 0, or when there is no child because
                // the list is empty. For example, first item 0 with a top of -20 disables it, and
                // first item 3 disables it too. An upward drag then scrolls the list instead of
                // starting a refresh.
                View firstview = view.getChildAt(firstVisibleItem);
                if(firstVisibleItem==0){
                    if(firstview==null||firstview.getTop() == 0){
                        mNewsSwipeLayout.setEnabled(true);
                    }else {
                        mNewsSwipeLayout.setEnabled(false);
                    }
                }else {
                    mNewsSwipeLayout.setEnabled(false);
                }

            }
        };

        OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {
            @Override
            public void onRefreshed(DataAdapter adapter) {
                // Stops the spinner once the list has reloaded, whether the reload came from a
                // pull or from onResume.
                mNewsSwipeLayout.setRefreshing(false);
            }
        };

        mNewsListView.setDataListViewOnScrollListener(mOnScrollListener);
        mNewsListView.setOnRefreshedListener(onDataRefreshedListener);
    }

    private void initActivitiesSwipeRefreshLayout(){
        mAcitivitiesSwipeLayout.setColorScheme(android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);

        mAcitivitiesSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }
        });

        // Pull-to-refresh is only enabled while the list is scrolled to its top
        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same top-of-list check as the news list, applied to the activities layout.
                View firstview = view.getChildAt(firstVisibleItem);
                if(firstVisibleItem==0){
                    if(firstview==null||firstview.getTop() == 0){
                        mAcitivitiesSwipeLayout.setEnabled(true);
                    }else {
                        mAcitivitiesSwipeLayout.setEnabled(false);
                    }
                }else {
                    mAcitivitiesSwipeLayout.setEnabled(false);
                }

            }
        };

        OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {
            @Override
            public void onRefreshed(DataAdapter adapter) {
                // Stops the activities spinner once that list has reloaded.
                mAcitivitiesSwipeLayout.setRefreshing(false);
            }
        };

        mActivitiesListView.setDataListViewOnScrollListener(mOnScrollListener);
        mActivitiesListView.setOnRefreshedListener(onDataRefreshedListener);
    }

    /**
     * Hides whichever of the two layouts is not the one passed in, then makes the passed one
     * visible. For example, passing mNewsSwipeLayout hides the activities layout and shows the
     * news layout.
     */
    public void selectListView(SwipeRefreshLayout swipeRefreshLayout) {
        setViewInVisibile(mNewsSwipeLayout, swipeRefreshLayout);
        setViewInVisibile(mAcitivitiesSwipeLayout, swipeRefreshLayout);

        swipeRefreshLayout.setVisibility(View.VISIBLE);

    }

    private void setViewInVisibile(View view, View visibileView) {
        // Compares references, so only the exact view passed as visibileView is left untouched.
        if (view != visibileView) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only sets the flag. Nothing reloads until the next onResume of an instance.
     */
    public static void setDataNeedRefresh(){
        DynamicsHomeFragment.mDataNeedRefresh = true;
    }

    public void setRefresh(){
        // Any position other than 0 or 1 does nothing. The null checks cover a call made before
        // initListView has run.
        if(mPostion==0){
            if(mNewsListView != null){
                mNewsListView.refreshData();
            }
        }else if(mPostion ==1){
            if(mActivitiesListView != null){
                mActivitiesListView.refreshData();
            }
        }
    }

    private void initPublishPicker() {
        DataPopupWindow popup = FormPopupPicker.build();
        // Action 0 is publish news and action 1 is publish activity. The click handler below maps
        // positions in that same order.
        popup.addAction(getString(R.string.activity_campus_dynamics_publish_news)).addAction(getString(R.string.activity_campus_dynamics_publish_activity));
        popup.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(DataPopupWindow popup, DataPopupWindow.DataPopupItem item, int position) {
                if(position==0){
                    NewsPublishActivity.showPublish(getActivity());
                }else if(1==position){
                    ActivityPublishActivity.showPublish(getActivity());
                }
            }
        });

        // Anchors the popup on the host activity's window decor view, so getActivity() must not be
        // null when the picker opens.
        popup.showInView(getActivity().getWindow().getDecorView());
    }

}
