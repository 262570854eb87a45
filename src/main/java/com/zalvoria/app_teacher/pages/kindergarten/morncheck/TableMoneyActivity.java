/*
 * Shows a class's students in three grids, one per meal (early snack, lunch, late snack), on a
 * meal-fee screen, and sends only the meal flags the teacher changed. GetMornExaminaInfoTask loads
 * the class, keeps the response in mSourceResult as the baseline, and fills each grid from a
 * makeCopy() of it with that meal's tag moved into "selected". On confirm, commitResult checks
 * each grid against the baseline through getChangedResult and getChangedResultByStringKey. It
 * turns the changed students into comma-joined eat and no-eat id lists and starts one
 * UpdateMornInfoTagTask per changed meal. Each successful update reloads the class, which resets
 * the grids and the baseline together.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiMorncheck;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell.MornCheckNameDataCell;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.BaseTabBar;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;

import java.util.ArrayList;

public class TableMoneyActivity extends KwbBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Class id from the launching Intent; passed unchanged to every load.
     */
    private String mClassId;
    private TextView mConfirmButton;

    private LoadingTextView mLoadingText;
    /**
     * mSourceResult is the last loaded response and is the baseline getChangedResult compares
     * against; mPageResult only serves as the source of the three grid copies.
     */
    private DataResult mPageResult, mSourceResult;

    private DataGridView mBreakfastList, mLaunchList, mDinnerList;
    /**
     * Meal codes; they double as the tag string sent to updateFoodTag, so LAUNCH is sent as "4".
     */
    private final int BREAKFAST = 3, LAUNCH = 4, DINNER = 5;
    /**
     * Remembered so that a reload after an update shows the tab the teacher was on again instead
     * of jumping back to breakfast.
     */
    private int mCurrentTag = BREAKFAST;

    /**
     * Entry point; the "classId" extra stored here is read back under the same key in
     * onInitParams.
     */
    public static void show(Activity activity, String classId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        intent.putExtras(bundle);
        intent.setClass(activity, TableMoneyActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mClassId = bundle.getString("classId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.table_money_activity);
        
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("餐费账单");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mConfirmButton = (TextView) findViewById(R.id.confirm_button);
        // Stays disabled until a load returns at least one student.
        mConfirmButton.setEnabled(false);
        mConfirmButton.setOnClickListener(this);
        mLoadingText = (LoadingTextView) findViewById(R.id.loading_textview);
        mLoadingText.setVisibility(View.VISIBLE);
        // Tapping the error text retries the same load that initListView starts.
        mLoadingText.setOnErrorClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new GetMornExaminaInfoTask().execute();
            }
        });

        BaseTabBar mTabBar = (BaseTabBar) findViewById(R.id.tab_bar);
        // Tab positions 0, 1 and 2 map to meal codes 3, 4 and 5; positions outside that range do
        // nothing.
        BaseTabBar.with(this).addTab("早点心").addTab("午餐").addTab("晚点心").setOnItemClickListener(new BaseTabBar.OnItemClickListener() {

            @Override
            public void onItemClick(BaseTabBar tabBar, BaseTabBar.BaseTabBarItem item, int position) {
                switch(position) {
                    case 0:
                        selectListView(BREAKFAST);
                        break;
                        
                    case 1:
                        selectListView(LAUNCH);
                        break;
                        
                    case 2:
                        selectListView(DINNER);
                        break;
                }
            }
        }).into(mTabBar);
        
        // Must run here: it assigns the three grids that selectListView and the load task use,
        // then starts the first load.
        initListView();
    }

    /**
     * Hides all three grids and shows the one for tag; a tag other than the three codes leaves all
     * hidden, though mCurrentTag still takes it.
     */
    public void selectListView(int tag) {
        mBreakfastList.setVisibility(View.GONE);
        mLaunchList.setVisibility(View.GONE);
        mDinnerList.setVisibility(View.GONE);
        mCurrentTag = tag;
        if(tag == BREAKFAST) {
            mBreakfastList.setVisibility(View.VISIBLE);
        } else if(tag == LAUNCH) {
            mLaunchList.setVisibility(View.VISIBLE);
            
        } else if(tag == DINNER) {
            mDinnerList.setVisibility(View.VISIBLE);
        }
    }

    private void initListView() {
        mBreakfastList = (DataGridView) findViewById(R.id.student_list_breakfast);
        mBreakfastList.setDataCellClass(MornCheckNameDataCell.class);
        mBreakfastList.setSelector(R.color.transparent);
        mBreakfastList.setScrollEnable(false);
        mBreakfastList.setOnItemClickListener(this);
        mLaunchList = (DataGridView) findViewById(R.id.student_list_lunch);
        mLaunchList.setDataCellClass(MornCheckNameDataCell.class);
        mLaunchList.setScrollEnable(false);
        mLaunchList.setSelector(R.color.transparent);
        mLaunchList.setOnItemClickListener(this);
        mDinnerList = (DataGridView) findViewById(R.id.student_list_dinner);
        mDinnerList.setDataCellClass(MornCheckNameDataCell.class);
        mDinnerList.setScrollEnable(false);
        mDinnerList.setSelector(R.color.transparent);
        mDinnerList.setOnItemClickListener(this);

        new GetMornExaminaInfoTask().execute();
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.confirm_button:
                Tips.showTips("确认");
                commitResult();
                break;

            default:
                break;
        }
    }

    /**
     * Each meal is committed separately: a meal whose grid matches the baseline yields null and
     * sends nothing, so one confirm starts zero to three requests, and each success triggers its
     * own reload.
     */
    private void commitResult() {
        DataItem breakFastItem = buildCommitData(BREAKFAST);
        DataItem launchItem = buildCommitData(LAUNCH);
        DataItem dinnerItem = buildCommitData(DINNER);
        if(breakFastItem != null) {
            new UpdateMornInfoTagTask(breakFastItem.getString("noeat"), breakFastItem.getString("eat"),
                    String.valueOf(BREAKFAST)).execute();
        }
        if(launchItem != null) {
            new UpdateMornInfoTagTask(launchItem.getString("noeat"), launchItem.getString("eat"),
                    String.valueOf(LAUNCH)).execute();
        }
        if(dinnerItem != null) {
            new UpdateMornInfoTagTask(dinnerItem.getString("noeat"), dinnerItem.getString("eat"),
                    String.valueOf(DINNER)).execute();
        }
    }

    /**
     * Returns null when getChangedResult finds no change; otherwise only the changed students are
     * sorted, selected ones into "eat" and the rest into "noeat".
     */
    private DataItem buildCommitData(int currentTag) {
        DataItem item = new DataItem();
        DataResult lastResult = getChangedResult(currentTag);
        if(lastResult == null) {
            item = null;
        } else {
            ArrayList<String> noEatlist = new ArrayList<String>();
            ArrayList<String> eatlist = new ArrayList<String>();
            for(int i = 0; i < lastResult.getItemsCount(); i++) {
                DataItem lastitem = lastResult.getItem(i);
                if(lastitem.getBool("selected")) {
                    eatlist.add(lastitem.getString("studentId"));
                } else {
                    noEatlist.add(lastitem.getString("studentId"));
                }
            }
            // ArrayList.toString gives "[7, 12]"; stripping the brackets and spaces leaves "7,12",
            // and an empty list becomes an empty string.
            item.setString("eat",
                    eatlist.toString().replace("[", "").replace("]", "").replace(" ", ""));
            item.setString("noeat",
                    noEatlist.toString().replace("[", "").replace("]", "").replace(" ", ""));
        }
        return item;
    }
    
    /**
     * Rebuilds the grid's starting state from mSourceResult with the same syncItemsDataFromKey
     * step used when that grid was filled, then compares it on "selected" with the grid's current
     * adapter list. Any tag other than BREAKFAST or LAUNCH takes the dinner branch.
     */
    private DataResult getChangedResult(int currentTag) {
        DataResult result = null;
        DataResult changedResult;
        // Null before the first successful load, so nothing is committed.
        if(mSourceResult==null){
            result = null;
        }else{
            if(currentTag == BREAKFAST) {
                changedResult = mBreakfastList.getDataAdapter().getDataList();
                result = getChangedResultByStringKey(mSourceResult.makeCopy().syncItemsDataFromKey(
                        "breakfastTag", "selected"), changedResult, "selected");
            } else if(currentTag == LAUNCH) {
                changedResult = mLaunchList.getDataAdapter().getDataList();
                result = getChangedResultByStringKey(mSourceResult.makeCopy()
                        .syncItemsDataFromKey("lunchTag", "selected"), changedResult, "selected");
            } else {
                changedResult = mDinnerList.getDataAdapter().getDataList();
                result = getChangedResultByStringKey(mSourceResult.makeCopy()
                        .syncItemsDataFromKey("dinnerTag", "selected"), changedResult, "selected");
            }
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private class GetMornExaminaInfoTask extends SilentTask {
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiMorncheck.getMornExaminaInfo(mClassId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // A response with zero students shows a message and leaves the confirm button in
            // whatever state it already had.
            if(!result.hasError) {
                if(result.getItemsCount() <= 0) {
                    mLoadingText.showErrorText("没有学生数据");
                } else {
                    mLoadingText.setVisibility(View.GONE);
                    // Stored before the grids are filled, so later commits compare against exactly
                    // this response.
                    mSourceResult = result;
                    mPageResult = mSourceResult.makeCopy();
                    DataResult targetResult = mPageResult.makeCopy().syncItemsDataFromKey(
                            "breakfastTag", "selected");
                    mBreakfastList.setupData(targetResult);
                    mLaunchList.setupData(mPageResult.makeCopy().syncItemsDataFromKey("lunchTag",
                            "selected"));
                    mDinnerList.setupData(mPageResult.makeCopy().syncItemsDataFromKey("dinnerTag",
                            "selected"));
                    // Shows the previously chosen tab again, since all three grids were just
                    // refilled.
                    selectListView(mCurrentTag);
                    mConfirmButton.setEnabled(true);
                }
            } else {
                // Disabled on failure so the teacher cannot commit while the shown data failed to
                // reload.
                mConfirmButton.setEnabled(false);
                mLoadingText.showErrorText(result.message);
            }
        }
    }

    private class UpdateMornInfoTagTask extends ProgressTipsTask {
        /**
         * Comma-joined student id lists from buildCommitData, plus the meal code as a string.
         */
        private String mNoEatStudentIds, mEatStudentIds, mTag;

        public UpdateMornInfoTagTask(String noEatStudentIds, String eatStudentIds, String tag) {
            mNoEatStudentIds = noEatStudentIds;
            mEatStudentIds = eatStudentIds;
            mTag = tag;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiMorncheck.updateFoodTag(mNoEatStudentIds, mEatStudentIds, mTag);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            // Reloading only on success refreshes the baseline, so the same changes are not sent
            // again on the next confirm.
            if(!result.hasError) {
                new GetMornExaminaInfoTask().execute();
            }
        }
    }

    /**
     * Compares two lists position by position on a boolean key and returns the items of
     * changedResult whose value differs. Returns null when either list is null, their sizes
     * differ, they are empty, or nothing differs. Example: source selected [true, false, true] and
     * changed [true, true, false] give the items at positions 1 and 2.
     */
    private DataResult getChangedResultByStringKey(DataResult sourceResult,
            DataResult changedResult, String key) {
        DataResult result = new DataResult();
        if(sourceResult == null) {
            result = null;
        } else if(changedResult == null) {
            result = null;
        } else if(sourceResult.getItemsCount() != changedResult.getItemsCount()) {
            result = null;
        } else if(sourceResult.getItemsCount() <= 0) {
            result = null;
        } else {
            for(int i = 0; i < sourceResult.getItemsCount(); i++) {
                DataItem sourceItem = sourceResult.getItem(i);
                DataItem changedItem = changedResult.getItem(i);
                if(sourceItem.getBool(key) != changedItem.getBool(key)) {
                    result.addItem(changedItem);
                }
            }
            if(result.getItemsCount() <= 0) {
                result = null;
            }
        }
        return result;
    }
}
