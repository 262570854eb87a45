/*
 * Lets a teacher pick parents from the class friend list and adds them to the shared permission
 * list of ClassCircleGivePowerManagerListActivity. setupViews wires a pinyin-sorted list. Its cell
 * selector records checked friends in two parallel lists, one of ids and one of nicknames. The
 * loader fetches the class friends and shows or hides the side bar. On confirm, friends already
 * present in the shared list are dropped and the rest are added with all four flags set to 1. The
 * other screen is then marked for refresh and this one closes, so that screen's onResume shows the
 * new rows.
 */
package com.zalvoria.app_teacher.pages.kindergarten.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.pinyin.PinYinDataListView;
import com.zalvoria.libsv1.list.pinyin.PinYinPopupWindow;
import com.zalvoria.libsv1.list.pinyin.PinYinSideBar;
import com.zalvoria.libsv1.list.pinyin.PinYinSortDataLoader;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.cell.ClassCircleChoosePeopleSelector;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.user.UserInfo;

import java.util.ArrayList;

public class ClassCircleAddPowerPeopleActivity extends KwbBaseActivity {
    private PinYinDataListView mListViewFriends;
    private Button mBtn;
    /**
     * mFriendIds and mFriendNickNames are parallel lists: entry i of each belongs to the same
     * friend, in the order the friends were checked, and every add or remove touches both.
     */
    private ArrayList<String> mFriendIds = new ArrayList<String>();
    private ArrayList<String> mFriendNickNames = new ArrayList<String>();
    private PinYinSideBar mPinYinSideBar;

    /**
     * Starts the screen with no extras, and onInitParams has nothing to read.
     */
    public static void showClassCircleAddPowerPeopleActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ClassCircleAddPowerPeopleActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {}

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.class_circle_activity_choose_people_give_power);
        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("通讯录");
        topTitleView.getGoBackButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        mListViewFriends = (PinYinDataListView) findViewById(R.id.add_group_user_list_view);
        ClassCircleChoosePeopleSelector cellSelector = new ClassCircleChoosePeopleSelector();
        // Runs on each check toggle and also stores the state in the row's "isChecked" field, so
        // the row keeps its checked state.
        cellSelector.setmOnCheckListener(new ClassCircleChoosePeopleSelector.OnCheckListener() {
            @Override
            public void check(boolean isCheck, DataItem dataItem) {
                // Checking appends the id and the nickname to the end of both lists; for example,
                // checking A and then B gives ids [A, B] and names [nameA, nameB].
                if (isCheck) {
                    dataItem.setBool("isChecked", true);
                    mFriendIds.add(dataItem.getString("friendUserId"));
                    mFriendNickNames.add(dataItem.getString("nickName"));
                } else {
                    dataItem.setBool("isChecked", false);
                    // Both lists drop the entry at the friend's id index, so two friends sharing a
                    // nickname keep the two lists in step.
                    int index = mFriendIds.indexOf(dataItem.getString("friendUserId"));
                    mFriendIds.remove(index);
                    mFriendNickNames.remove(index);
                }
            }
        });
        mListViewFriends.setDataCellSelector(cellSelector);
        // Assigned before setDataLoader: the loader starts at once and hides or shows the side bar.
        mPinYinSideBar = (PinYinSideBar) findViewById(R.id.list_sidebar);
        // Rows are sorted by the "nickName" field; pageIndex and pageSize are not passed on, so
        // the whole class friend list comes from one call.
        mListViewFriends.setDataLoader(new PinYinSortDataLoader("nickName") {
            @Override
            public DataResult fetchOriginalData(DataAdapter adapter, int pageIndex,
                    int pageSize) {
                DataResult dataResult = ApiClassGroup.getClassFriend(UserInfo.getClassId());
                if (!dataResult.hasError) {
                    // A successful but empty result gets a message and hides the side bar; on an
                    // error the returned message stands and the side bar is left as it was.
                    if (dataResult.getItemsCount() <= 0) {
                        dataResult.message = "您当前还没有好友。";
                        mPinYinSideBar.setVisibility(View.GONE);
                    } else
                        mPinYinSideBar.setVisibility(View.VISIBLE);
                }
                return dataResult;
            }
        }, true);
        // The letter popup is shown over main_layout, and the side bar scrolls mFriendsListView...
        mPinYinSideBar.setPopupWindow(
                PinYinPopupWindow.with(this)
                        .setParentView(findViewById(R.id.main_layout)));
        mPinYinSideBar.setListView(mListViewFriends);

        mBtn = (Button) findViewById(R.id.button_sure);
        mBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (mFriendIds.size() > 0) {
                    // Drop selected friends who already have a permission entry
                    for (int i = 0; i < ClassCircleGivePowerManagerListActivity.dataResult
                            .getItemsCount(); i++) {
                        // Each selected id is compared with the "parentUserId" of every row in the
                        // shared list, which holds the parents that already have permissions.
                        for (int j = 0; j < mFriendIds.size(); j++) {
                            if (mFriendIds.get(j).equals(
                                    ClassCircleGivePowerManagerListActivity.dataResult.getItem(i)
                                            .getString("parentUserId"))) {
                                mFriendIds.remove(j);
                                mFriendNickNames.remove(j);
                            }
                        }
                    }
                    // Each remaining friend becomes a new row with newsFlag, activityFlag,
                    // noticeFlag and taskFlag all set to 1, the same fields that userList later
                    // sends to the server.
                    for (int i = 0; i < mFriendIds.size(); i++) {
                        DataItem dataItem = new DataItem();
                        dataItem.setInt("newsFlag", 1);
                        dataItem.setInt("activityFlag", 1);
                        dataItem.setInt("noticeFlag", 1);
                        dataItem.setInt("taskFlag", 1);
                        dataItem.setString("nickName", mFriendNickNames.get(i));
                        dataItem.setString("parentUserId", mFriendIds.get(i));
                        ClassCircleGivePowerManagerListActivity.dataResult.addItem(dataItem);
                    }
                    // The flag makes the manager screen rebind its list to the shared result in
                    // onResume, and finish returns the user to that screen.
                    ClassCircleGivePowerManagerListActivity.setDataNeedRefresh();
                    finish();
                } else {
                    // With nothing checked, only an alert is shown and the screen stays open.
                    Tips.showAlert("请选择给予权限的家长!");
                }
            }
        });
    }
}
