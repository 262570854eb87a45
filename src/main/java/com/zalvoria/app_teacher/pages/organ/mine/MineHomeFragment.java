/*
 * Builds the teacher's "me" page: a header with name, phone and avatar, and a menu list whose rows
 * depend on whether the user has a school id. GetUserInfoTask fetches the profile in the
 * background, and only the task held in mRefreshDataTask may apply its result to the header. Other
 * screens call setNeedRefreshData to flip a static flag; the next onResume consumes it and starts
 * a fetch if the user is logged in and none is running. Menu clicks are dispatched by the boolean
 * flag each row item carries.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.organ.course.CourseHomeFragment;
import com.zalvoria.app_teacher.pages.user.KinderGartenUserProfilePageActivity;
import com.zalvoria.app_teacher.util.BaseFragment;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiHtml;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.page.integral.IntegralHomeActivity;
import com.zalvoria.libsv2.page.mine.MineAppShareActivity;
import com.zalvoria.libsv2.page.mine.MineFeedbackActivity;
import com.zalvoria.libsv2.page.mine.MineSettingsActivity;
import com.zalvoria.libsv2.page.mine.cells.MineFragmentListCell;
import com.zalvoria.libsv2.page.mine.contact.MineContactsActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.user.UserInfo;
import com.squareup.picasso.Picasso;

/**
 * 老师-我界面
 */
public class MineHomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private DataListView mListView;
    private TextView    mUserName;
    private TextView    mUserPhone;
    private ImageView   mHeadImage;

    /**
     * Holds the in-flight fetch, or null when none is running. It both blocks a second fetch in
     * onResume and identifies which task's result is current.
     */
    private GetUserInfoTask mRefreshDataTask;
    /**
     * Static, so it can be set while no instance of this fragment exists, and it is seen by
     * whichever instance resumes next.
     */
    private static boolean mNeedRefreshData = false;

    public static void setNeedRefreshData() {
        mNeedRefreshData = true;
        // Marking the profile stale also marks the course home page for refresh.
        CourseHomeFragment.setRefreshPage();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the login and running-task checks. A request made while
        // logged out, or while a fetch is already running, is dropped rather than deferred.
        if (mNeedRefreshData) {
            mNeedRefreshData = false;
            if (UserInfo.hasLogined() && (mRefreshDataTask == null)) {
                mRefreshDataTask = new GetUserInfoTask();
                mRefreshDataTask.execute();
            }
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.mine_home_fragment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("我");
        topTitleView.hideGoBackButton();

        mListView = (DataListView) findViewById(R.id.mine_list_view1);
        mListView.setDataCellClass(MineFragmentListCell.class);
        mListView.setScrollEnable(false);
        mListView.setupData(initListView1Data());
        mListView.setOnItemClickListener(this);

        mUserName = (TextView) findViewById(R.id.user_name);
        mUserPhone = (TextView) findViewById(R.id.user_phone);
        mHeadImage = (ImageView) findViewById(R.id.user_head_image);
        ImageView mProfileArrow = (ImageView) findViewById(R.id.user_profile_arrow);
        mUserPhone.setVisibility(View.GONE);
        // Users without a school id open the plain profile screen; users with one open the
        // kindergarten profile page. The arrow is shown in both cases.
        if (TextUtils.isEmpty(UserInfo.getSchoolId())) {
            findViewById(R.id.mine_btn_user_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileActivity.showUserProfile(getActivity());
                }
            });
            mProfileArrow.setVisibility(View.VISIBLE);
        } else {

            mProfileArrow.setVisibility(View.VISIBLE);

            findViewById(R.id.mine_btn_user_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KinderGartenUserProfilePageActivity.showKinderGartenUserProfilePageActivity(mFragmentActivity);
                }
            });
        }
        // initView always starts a fetch and overwrites the reference. A task started earlier
        // would then fail the identity check in onTaskFinished and its result would be discarded.
        mRefreshDataTask = new GetUserInfoTask();
        mRefreshDataTask.execute();
    }

    /**
     * With a school id, four rows come first: contacts, collection, my courseware and points.
     * Share, rate, feedback and settings are always added after them, giving 8 or 4 rows. The
     * marginTop10 and BottomLine flags are layout hints read by MineFragmentListCell.
     */
    private DataResult initListView1Data() {
        DataResult result = new DataResult();
        if (!TextUtils.isEmpty(UserInfo.getSchoolId())) {
            DataItem item0 = new DataItem();
            item0.setBool("contact", true);
            item0.setString("title", "通讯录");
            item0.setInt("resId", R.drawable.mine_icon_addressbook);
            item0.setBool("marginTop10", true);
            item0.setBool("BottomLine", true);
            result.addItem(item0);


            DataItem item1 = new DataItem();
            item1.setBool("collection", true);
            item1.setString("title", "收藏");
            item1.setInt("resId", R.drawable.mine_icon_collection);
            item1.setBool("BottomLine", true);
            result.addItem(item1);

            DataItem item2 = new DataItem();
            item2.setBool("myclasshouse", true);
            item2.setString("title", "我的课件");
            item2.setInt("resId", R.drawable.kejian);
            item2.setBool("BottomLine", true);
            result.addItem(item2);

            DataItem item3 = new DataItem();
            item3.setBool("integral", true);
            item3.setString("title", "我的积分");
            item3.setInt("resId", R.drawable.mine_icon_integral);
            result.addItem(item3);

        }

        // The item variable names are not in display order; the order of the addItem calls decides
        // the row order.
        DataItem item4 = new DataItem();
        item4.setBool("shareapp", true);
        item4.setString("title", "给好友分享课外表");
        item4.setBool("marginTop10", true);
        item4.setBool("BottomLine", true);
        item4.setInt("resId", R.drawable.mine_icon_informattion);
        result.addItem(item4);

        DataItem item6 = new DataItem();
        item6.setBool("openmarketdetail", true);
        item6.setString("title", "喜欢我们？打分鼓励下吧");
        item6.setInt("resId", R.drawable.mine_icon_expression);
        item6.setBool("BottomLine", true);
        result.addItem(item6);

        DataItem item7 = new DataItem();
        item7.setBool("feedback", true);
        item7.setString("title", "意见反馈");
        item7.setInt("resId", R.drawable.mine_icon_notes);
        result.addItem(item7);

        DataItem item5 = new DataItem();
        item5.setBool("settings", true);
        item5.setString("title", "设置");
        item5.setBool("marginTop10", true);
        item5.setInt("resId", R.drawable.mine_icon_setting);
        result.addItem(item5);

        return result;
    }

    /**
     * Opens this app's page in an app store through a market URI built from the package name. If
     * nothing handles the intent, startActivity throws, and the catch shows a tip instead of
     * crashing.
     */
    private void openMarketDetail() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (Throwable ex) {
            Tips.showTips("你的手机看上去没有安装应用市场");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each menu row sets exactly one action flag, so the order of checks here does not change
        // which screen opens. A row with none of these flags does nothing.
        if (parent instanceof DataListView) {
            DataListView dataListView = (DataListView) parent;
            DataItem item = dataListView.getDataItem(position);
            if (item.getBool("shareapp")) {
                MineAppShareActivity.showShareActivity(getActivity());
            } else if (item.getBool("openmarketdetail")) {
                openMarketDetail();
            } else if (item.getBool("settings")) {
                MineSettingsActivity.showSettingsActivity(getActivity());
            } else if (item.getBool("feedback")) {
                MineFeedbackActivity.showFeedbackActivity(getActivity(), UserInfo.getClassId());
            } else if (item.getBool("contact")) {
                MineContactsActivity.showMineContactsActivity(mFragmentActivity);
            } else if (item.getBool("collection")) {
                // The collection row opens a web page with the title "my collection" at the URL
                // from ApiHtml.getHtmlConstructingRulesUrl.
                ShowWebPageActivity.showWebPage(mFragmentActivity, "我的收藏", ApiHtml.getHtmlConstructingRulesUrl());
            } else if (item.getBool("integral")) {
                IntegralHomeActivity.showIntegralHomeActivity(mFragmentActivity);
            } else if (item.getBool("myclasshouse")) {
                MineWareHouseActivity.showWareHouseActivity(getActivity());
            }
        }
    }

    private class GetUserInfoTask extends SilentTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Before the request, the header resets to the default user name with the phone
            // hidden, so stale data is not shown while loading.
            mUserName.setText("课外表用户");
            mUserPhone.setVisibility(View.GONE);
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.getUserInfo();
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // A result from a task that is no longer the current one is ignored entirely. Clearing
            // the reference lets a later onResume start a new fetch.
            if (mRefreshDataTask == this) {
                mRefreshDataTask = null;
                mUserPhone.setVisibility(View.VISIBLE);
                // On error, the header keeps the default name and hidden phone, and the default
                // circular avatar is loaded.
                if (result.hasError) {
                    mUserPhone.setVisibility(View.GONE);
                    mUserName.setText("课外表用户");
                    Picasso.with(mFragmentActivity).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadImage);
                } else {
                    mUserPhone.setVisibility(View.VISIBLE);
                    String phone = result.detailinfo.getString("phone");
                    mUserPhone.setText("手机: " + phone);
                    // When there is no nickname, the phone number is used as the display name.
                    if (TextUtils.isEmpty(result.detailinfo.getString("nickName"))) {
                        // Numbers longer than 10 characters are masked by keeping the first 3
                        // characters and everything from index 7 on. For example, "12345678901"
                        // becomes "123****8901". Shorter values are shown unmasked.
                        if (phone.length() > 10) {
                            String replcephone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
                            mUserName.setText(replcephone);
                        } else {
                            mUserName.setText(phone);
                        }

                    } else {
                        mUserName.setText(result.detailinfo.getString("nickName"));
                    }

                    // A non-empty avatar URL is cropped to a circle, with the default avatar as
                    // placeholder and error image. Otherwise the default avatar is loaded
                    // directly.
                    if (!TextUtils.isEmpty(result.detailinfo.getString("headImgUrl"))) {
                        Picasso.with(mFragmentActivity).load(result.detailinfo.getString("headImgUrl"))
                                .transform(new MaxInnerCircleTransformation())
                                .placeholder(R.drawable.mine_mom_circle_headpic_default)
                                .error(R.drawable.mine_mom_circle_headpic_default)
                                .into(mHeadImage);
                    } else {
                        Picasso.with(mFragmentActivity).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadImage);
                    }
                }
            }
        }
    }

}
