/*
 * Shows a three-row status list for the user's profile sections and routes each row to its editor
 * screen. A DataLoader calls ApiUser.getUserInfoStatus and, on success, rebuilds the result into
 * rows through initListViewData, each row holding a title string resource, a hint, a status text
 * and an int flag. A tap matches the row's title resource ID to choose which screen to open. A
 * static flag set through setNeedRefreshData makes the next onResume reload the list once.
 * UserProfileListCell shows the status text in parentheses, colored by the row's flag.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.ListItemUtil;
import com.zalvoria.libsv2.form.cells.ListBasicCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * 资料修改首页
 */
public class UserProfileActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Assigned in setupViews; onResume dereferences it whenever the refresh flag is set.
     */
    private DataListView mListView;
    /**
     * Static, so other screens can request a reload without holding this activity; it is shared by
     * every instance and consumed by the next onResume.
     */
    private static boolean mNeedRefreshData;

    /* Public Static Util Methods
    ======================================================================================================================== */

    public static void showUserProfile(Activity activity) {
        // Carries no extras, which is why onInitParams has nothing to read.
        Intent intent = new Intent();
        intent.setClass(activity, UserProfileActivity.class);
        activity.startActivity(intent);
    }

    /* Life Cycle Methods
     ======================================================================================================================== */

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.user_profile_activity);

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("用户资料");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellClass(UserProfileListCell.class);
        mListView.setOnItemClickListener(this);
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // Runs inside the list's loader; on an error the API result is returned as is,
                // otherwise it is replaced by a new result built only from its detailinfo item.
                DataResult result = ApiUser.getUserInfoStatus();
                if (!result.hasError) {
                    result = initListViewData(result.detailinfo);
                }
                return result;
            }
        }, true);
    }

    /**
     * 设置下次回到前台时需要刷新本页面链表数据
     */
    public static void setNeedRefreshData() {
        // Also marks MineHomeFragment, so one call schedules a reload of both screens.
        mNeedRefreshData = true;
        MineHomeFragment.setNeedRefreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNeedRefreshData) {
            // Cleared before reloading so a single request causes only one reload, even if
            // onResume runs again.
            mNeedRefreshData = false;
            mListView.refreshData();
        }
    }

    /* Private UserProfileActivity Methods
    ======================================================================================================================== */

    /**
     *  设置列表数据
     */
    private DataResult initListViewData(DataItem detail) {

        // Rows are appended in display order: basic info, identity, advertisement; only the first
        // gets the extra top spacing.
        DataResult result = new DataResult();

        ListItemUtil
            .build()
            .title(R.string.user_profile_title_basicinfo)
            .value("完善个人基本信息，有助于你招生")
            .desc(detail.getString("basicFlagStr"))
            .top10Dp(true)
            .intFlag(detail.getInt("basicFlag"))
            .into(result);

        ListItemUtil
            .build()
            .title(R.string.user_profile_title_identity)
            .value("填写完个人基本信息之后，可进行身份认证")
            .desc(detail.getString("identityFlagStr"))
            .intFlag(detail.getInt("identityFlag"))
            .into(result);

        ListItemUtil
            .build()
            .title(R.string.user_profile_title_ad)
            .value("如果你是机构Owner或独立老师，你可以在这里填写你的广告标语")
            .desc(detail.getString("adFlagStr"))
            .intFlag(detail.getInt("adFlag"))
            .into(result);

        return result;
    }


    /* User Interact Action Methods
    ======================================================================================================================== */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are told apart by the title resource ID stored through ListItemUtil.title; an ID
        // matching none of the three branches does nothing.
        int titleId = FormItemUtil.with(mListView.getDataItem(position)).ID();
        if (titleId == R.string.user_profile_title_basicinfo){
            // go to 基本信息
            UserBasicInfoActivity.showBasicInfo(this);
        }  else if (titleId == R.string.user_profile_title_identity){
            // go to 身份认证
            UserIdentityHomeActivity.showIdentityHome(this);
        }  else if (titleId == R.string.user_profile_title_ad){
            // go to 广告填写
            UserAdvertisementActivity.showAdvertisement(this);
        }
    }

    /* Static Nested Classes
    ======================================================================================================================== */

    private static class UserProfileListCell extends ListBasicCell {

        /**
         * Looked up once in bindView and rewritten on every bindData, since a reused cell may
         * still hold the previous row's text and color.
         */
        private TextView mStatusTextView;

        @Override public int getCellViewLayoutID() {
            return R.layout.user_profile_list_item;
        }

        @Override public void bindView() {
            super.bindView();
            mStatusTextView = (TextView) findViewById(R.id.item_status);
        }

        @Override public void bindData() {
            super.bindData();
            int intFlag = mListItem.intFlag();
            String desc = mListItem.desc();
            if (TextUtils.isEmpty(desc)) {
                // Cells are reused by the list, so the visible branch below shows the label again.
                mStatusTextView.setVisibility(View.GONE);
            } else {
                // Needed because a reused cell may have been hidden by a row with an empty status
                // text.
                mStatusTextView.setVisibility(View.VISIBLE);
                mStatusTextView.setText("(" + desc + ")");
                // For example a flag of 1 gives the green color, while 0 or -1 gives gray.
                if (intFlag > 0) { // 状态为正时深绿色，否则灰色
                    mStatusTextView.setTextColor(Color.parseColor("#006600"));
                } else {
                    mStatusTextView.setTextColor(Color.parseColor("#B5B5B5"));
                }
            }

        }
    }
}
