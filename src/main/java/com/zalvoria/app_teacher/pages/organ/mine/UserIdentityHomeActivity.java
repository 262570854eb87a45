/*
 * Shows four identity-verification rows (identity card, teacher certificate, professional
 * qualification, agency), each with a status label, and opens the matching verification screen
 * when a row is tapped. The list loader makes one ApiUser.getUserIdentityStatus call and turns its
 * detail item into the four rows, storing each status in the row's intFlag. After a successful
 * save, the verification screens call setNeedRefreshData. The static flag this sets is checked in
 * onResume, so the list reloads once when the user comes back.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.form.ListItemUtil;
import com.zalvoria.libsv2.form.cells.ListBasicCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * define some attributes of the DataItem used in the ListView
 *   1.intFlag 1:未认证,2:认证中,3:已认证
 *   2.desc
 */
public class UserIdentityHomeActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

    private DataListView mListView;
    /**
     * Static so other activities can set it without a reference to this instance; onResume clears
     * it before reloading, so one save causes one refresh.
     */
    private static boolean mNeedRefreshData = false;

    public static void showIdentityHome(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UserIdentityHomeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.user_identity_home_activity);

        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("身份认证");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellClass(UserIdentityHomeCell.class);
        mListView.setOnItemClickListener(this);
        // pageAt and pageSize are ignored because the status call returns everything at once; an
        // error response is returned unchanged instead of being converted into rows.
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter dataAdapter, int pageAt, int pageSize) {
                DataResult response = ApiUser.getUserIdentityStatus();
                if (!response.hasError) {
                    response = initListViewData(response.detailinfo);
                }
                return response;
            }
        }, true);
    }

    /**
     * Builds the rows in a fixed order. onItemClick identifies a row by comparing its ID() with
     * these same title resource ids. Each status value becomes intFlag, which
     * UserIdentityHomeCell.bindData reads. Only the identity row gets a desc.
     */
    private DataResult initListViewData(DataItem detail) {
        DataResult listItems = new DataResult();
        ListItemUtil.build().title(R.string.user_identity_home_title_identity).desc("(必填项)")
                .intFlag(detail.getInt("idFlag")).into(listItems);
        ListItemUtil.build().title(R.string.user_identity_home_title_teacher)
                .intFlag(detail.getInt("teaImgFlag")).into(listItems);
        ListItemUtil.build().title(R.string.user_identity_home_title_professional)
                .intFlag(detail.getInt("proImgFlg")).into(listItems);
        ListItemUtil.build().title(R.string.user_identity_home_title_agency)
                .intFlag(detail.getInt("organFlag")).into(listItems);
        return listItems;
    }

    /**
     * Also flags UserProfileActivity, so one successful save marks both this list and the profile
     * screen for refresh.
     */
    public static void setNeedRefreshData() {
        mNeedRefreshData = true;
        UserProfileActivity.setNeedRefreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNeedRefreshData) {
            // Cleared before the refresh so that later resumes do not reload again unless another
            // save sets the flag.
            mNeedRefreshData = false;
            mListView.refreshData();    //从认证页面返回后刷新列表状态
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row that does not match the first three titles falls through to the agency screen,
        // so the fourth row needs no explicit check.
        int itemId = ListItemUtil.with(mListView.getDataItem(position)).ID();
        if (itemId == R.string.user_identity_home_title_identity) {
            UserIdentityIdActivity.showIdentityId(this);
        } else if (itemId == R.string.user_identity_home_title_teacher) {
            UserIdentityProActivity.showIdentityTeacher(this);
        } else if (itemId == R.string.user_identity_home_title_professional) {
            UserIdentityProActivity.showIdentityProfessional(this);
        } else {
            UserIdentityAgencyActivity.showIdentityAgency(this);
        }
    }

    /**
     * Row cell that adds a status label to ListBasicCell; the status view is looked up in
     * bindView, which must run before bindData uses it.
     */
    private static class UserIdentityHomeCell extends ListBasicCell {
        private TextView mStatusTextView;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.user_identity_home_list_item;
        }

        @Override
        public void bindView() {
            super.bindView();
            mStatusTextView = (TextView) findViewById(R.id.item_status);
        }

        @Override
        public void bindData() {
            super.bindData();
            mStatusTextView.setText(mListItem.desc());
            // Status 3 shows the verified label and 2 shows the in-progress label. Any other
            // value, such as 1, shows not verified in gray. Example: intFlag 2 gives "认证中" in the
            // inherited mValue view.
            int status = mListItem.intFlag();
            if (status == 3) {
                mValue.setTextColor(Color.parseColor("#006600"));
                mValue.setText("已认证");
            } else if (status == 2) {
                mValue.setTextColor(Color.parseColor("#FF9933"));
                mValue.setText("认证中");
            } else {
                mValue.setTextColor(Color.parseColor("#797979"));
                mValue.setText("未认证");
            }
        }
    }
}
