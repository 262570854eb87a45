/*
 * Shows the outcome of a leave-school scan: the scanned text goes to the server, and the reply
 * fills a card with the child's photo, name and class, sign-in and sign-out times, and a list of
 * contacts who can be dialed or messaged. onInitParams reads the code, and setupViews builds the
 * views and starts GetClassOverDataTask. On success, initViewResult stores the reply in static
 * mDetailInfo and messages the handler, which calls setDataInView to fill the views and start the
 * countdown. When the countdown ends the page closes, unless a contact was dialed or messaged
 * first.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiMorncheck;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.CountDownView;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.widget.LoadingTextView;
import com.squareup.picasso.Picasso;

/**
 * 核心功能:放学扫描结果展示
 */

public class ClassOverActivity extends KwbBaseActivity {

    /**
     * 跳转至本页面的方法 -------------------------------------------------- */
    public static void showClassOverActivity(Activity curActivity, String vlaue){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The "qrCode" key must match the one read in onInitParams.
        bundle.putString("qrCode",vlaue);
        intent.putExtras(bundle);
        intent.setClass(curActivity, ClassOverActivity.class);
        curActivity.startActivity(intent);

    }

    /** 本页面来自目标页面(getIntent().getExtras()) --------------------------------------------------
     + [from.ChildSignOutActivity] */
    private String mQrCode;

    /**本页面的参数对象或列表对象和相关控件 ------------------------------------------------------------ */

    private static TextView mNameTextView,mSingInTextView,mOutTextView; // 签到,签出

    /**
     * The view fields are static so the static setDataInView and handler can reach them; each
     * initView call overwrites them with the current page's views.
     */
    private static LinearLayout mAllLinearLayout,mLinearTime;//所有布局

    private static LoadingTextView mLoadingTextView;//文本提示布局

    private static ImageView mHeadImageView; // 头像

    /**
     * A single transformation instance is shared by every head-image load in setDataInView.
     */
    private static MaxInnerCircleTransformation mIconTransformation=new MaxInnerCircleTransformation();

    private static DataListView mAttnListView; //家长与教室列表

    private RelativeLayout mSureLinearLayout; // 确定

    private static CountDownView mCountDownView;//倒计时 默认5秒

    /**
     * Created with the activity, so its messages run on the thread that built the activity.
     */
    private ClassOverDataHandler mHandler = new ClassOverDataHandler();

    /**
     * This is the only message code handleMessage acts on.
     */
    protected static final int CLASS_OVER_DATA = 1;


    /**
     * initViewResult sets this before sending CLASS_OVER_DATA, so setDataInView never runs before
     * it is filled.
     */
    private static DataItem mDetailInfo;//服务器返回数据

    /**
     * Seconds before auto-close; replaced by the server's signOutRuntime when present.
     */
    private int mCountDownTime = 5;//默认倒计时时间

    /**
     * Set by a contact's dial or chat click; checked when the countdown ends.
     */
    private boolean isStop=false;//是否终止倒计时

    /**
     * 页面初始化方法 ----------------------------------------------------------------------
     */
    @Override
    protected void onInitParams(@NonNull Bundle extas){
        mQrCode = extas.getString("qrCode");

    }

    @Override
    protected void setupViews(Bundle savedInstanceState){
        setContentView(R.layout.activity_class_over_out_school); // 配置页面
        TopTitleView mTopTitleView=(TopTitleView)findViewById(R.id.cclass_over_title_view); // 标题
        mTopTitleView.setTitle("放学");
        mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        initView(); // 调用初始化视图方法
        // The request starts only after initView, because onTaskFinished writes into the views it
        // looks up.
        new GetClassOverDataTask().execute();
    }

    /**
     * 初始化视图方法 ---------------------------------------------------------------------- */
    private void initView(){
        mLinearTime=(LinearLayout) findViewById(R.id.linear_time);
        mAllLinearLayout=(LinearLayout)findViewById(R.id.all_linearLayout);
        mLoadingTextView=(LoadingTextView)findViewById(R.id.loading_textview);
        // The loading text stays until setDataInView hides it or an error message replaces it.
        mLoadingTextView.showLoadingText();
        mHeadImageView=(ImageView)findViewById(R.id.head_imageView);//头像
        mNameTextView=(TextView)findViewById(R.id.name_textView);//名称
        mSingInTextView=(TextView)findViewById(R.id.sign_in_textView);//签到
        mOutTextView=(TextView)findViewById(R.id.out_textView);//签出
        mAttnListView=(DataListView)findViewById(R.id.attn_right_ListView);
        mAttnListView.setDataCellClass(ClassOverOutSchoolCell.class);
        mAttnListView.setScrollEnable(true);
        mAttnListView.setSelector(new ColorDrawable(0));
        mCountDownView=(CountDownView)findViewById(R.id.time_down_View);
        // Countdown expiry closes the page automatically unless isStop was set by a contact
        // action.
        mCountDownView.setTimeOverListener(new CountDownView.OnTimeOverListener() {
            @Override
            public void onTimeOver() {
                 // 是否是聊天\拨号,点击则不返回
                if(!isStop){
                    finish();//判断是否有选择过联系人聊天和拨号,如果没有默认返回
                }
            }
        });
        mSureLinearLayout=(RelativeLayout)findViewById(R.id.sure_linearlayout);
        mSureLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * 设置视图数据 */
    private static void setDataInView(){
        // With an empty record nothing is filled: the loading text stays, the content stays hidden
        // and the countdown never starts.
        if(!mDetailInfo.isEmpty()){
            //头像
            if (!TextUtils.isEmpty(mDetailInfo.getString("headImgUrl"))) {
            // Loads the photo with the application context, resizes it to a 110dp square with
            // centerCrop, and uses the default picture both while loading and on error.
            Picasso.with(AppMain.getApp()).load(mDetailInfo.getString("headImgUrl"))
                    .transform(mIconTransformation)
                    .resize(DeviceUtil.dip2px(110), DeviceUtil.dip2px(110)).centerCrop()
                    .placeholder(R.drawable.mine_mom_circle_headpic_default)
                    .error(R.drawable.mine_mom_circle_headpic_default)
                    .into(mHeadImageView);
            } else {
                mHeadImageView.setImageResource(R.drawable.mine_mom_circle_headpic_default);
            }
            //姓名
            String name=mDetailInfo.getString("studentName") + "(" + mDetailInfo.getString("className")+")";
            // The name line appears only when both parts are non-empty, e.g. studentName "A" and
            // className "B" give "A(B)"; otherwise the view is hidden.
            if (TextUtils.isEmpty(mDetailInfo.getString("studentName")) ||
                    TextUtils.isEmpty(mDetailInfo.getString("className"))) {
                mNameTextView.setVisibility(View.GONE);
            } else {
                mNameTextView.setText(name);
            }

            //签到
            String timeSignIn =mDetailInfo.getString("admissionTimeStr");
            if (!TextUtils.isEmpty(timeSignIn)) {
                mSingInTextView.setText("签到:" + timeSignIn);
            } else {
                mSingInTextView.setVisibility(View.GONE);
            }
            //签出
            String timeOut =mDetailInfo.getString("leaveTimeStr");
            if (!TextUtils.isEmpty(timeOut)) {
                mOutTextView.setText("签出:" + timeOut);
            } else {
                mOutTextView.setVisibility(View.GONE);
            }
            //获取联系人列表
            DataItemArray nameParent=mDetailInfo.getDataItemArray("contacts");
            DataResult adImgsResult = new DataResult();
            // With no contacts, adImgsResult stays empty, so the list is cleared.
            if (nameParent!=null && nameParent.size() > 0)
                adImgsResult.append(nameParent);
            //姓名和时间都为空时隐藏该区域
            if(TextUtils.isEmpty(mNameTextView.getText()) &&
                    TextUtils.isEmpty(mSingInTextView.getText())&&
                    TextUtils.isEmpty(mOutTextView.getText())){
                mLinearTime.setVisibility(View.GONE);
            }
            if(adImgsResult!=null){
                // Replaces the full result shown at initViewResult with just the contacts array.
                mAttnListView.setupData(adImgsResult);
            }
            mLoadingTextView.hide();
            mAllLinearLayout.setVisibility(View.VISIBLE);
            // The countdown starts only after the data is shown, using the seconds set in
            // initViewResult.
            mCountDownView.start();
        }
    }

    private class GetClassOverDataTask extends SilentTask
    {
        /**
         * Sends the scanned text to the leave-school API; the DataResult it returns goes to
         * onTaskFinished.
         */
        protected DataResult doInBackground(String... params){
            // 请求并返回数据
            return ApiMorncheck.qrcodeLeaveSchool(mQrCode);
        }
        protected void onTaskFinished(DataResult result){
            // On error the server message takes the loading text's place and the content stays
            // hidden.
            if (result.hasError) {
                mLoadingTextView.showErrorText(result.message);
                mAllLinearLayout.setVisibility(View.GONE);
            }else{
                initViewResult(result);
            }
        }
    }

    /**
     * 放学扫描数据初始化相关视图 */
    private void initViewResult( DataResult result){
        // If signOutRuntime is empty, the default of 5 is kept.
        if(!TextUtils.isEmpty(result.detailinfo.getString("signOutRuntime"))){
            mCountDownTime = result.detailinfo.getInt("signOutRuntime");
        }
        // The countdown gets one more than the runtime, e.g. signOutRuntime 5 sets 6 seconds.
        mCountDownView.setCountDownSeconds(mCountDownTime + 1);
        // This first fills the list with the whole result; setDataInView later swaps in only the
        // contacts.
        mAttnListView.setupData(result);
        mDetailInfo=result.detailinfo;
        // setDataInView is reached through the handler rather than called directly here.
        mHandler.sendEmptyMessage(CLASS_OVER_DATA);

    }
    /**
     * Being a static nested class, it reaches only the activity's static members.
     */
    private static class ClassOverDataHandler extends Handler {

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what) {
                case CLASS_OVER_DATA:

                    setDataInView();
                    break;
            }
        }
    }

    /**
     * 扫描签到中的Cell
     */
    public class ClassOverOutSchoolCell extends DataCell {

        // 家長名稱
        private TextView nameTextView;
        // 撥打電話按鈕\\
        private ImageView phoneImageView;
        // 和家長聊天按鈕\\
        private ImageView messageImageView;

        // 布局文件的ID */
        @Override
        public int getCellViewLayoutID(){
            return R.layout.class_over_out_school;
        }

        // 配置视图响应方法 */
        @Override
        public void bindView(){
            // 家長名稱
            nameTextView=(TextView)findViewById(R.id.item_name);
            // 撥打電話按鈕\\
            phoneImageView=(ImageView)findViewById(R.id.item_phone);
            phoneImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Acts only for contacts with a phone number: it sets isStop so the countdown
                    // won't close the page, opens the dialer pre-filled with the number via
                    // ACTION_DIAL, and hides the countdown.
                    if(!TextUtils.isEmpty(mDetail.getString("phone"))){
                        isStop=true;
                        Intent phoneIntent = new Intent("android.intent.action.DIAL",
                                Uri.parse("tel:" + mDetail.getString("phone")));
                        getContext().startActivity(phoneIntent);
                        mCountDownView.setVisibility(View.GONE);
                    }
                }
            });
            // 和家長聊天按鈕\\
            messageImageView=(ImageView)findViewById(R.id.item_chat);
            messageImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Needs a userId; it opens that user's friend-info page from the adapter's
                    // context cast to Activity, stops auto-close and hides the countdown.
                    if(!TextUtils.isEmpty(mDetail.getString("userId"))){
                        isStop=true;
                        MineFriendInfoActivity.showMineFriendInfoActivity(((Activity)mAdapter.getContext()), mDetail.getString("userId"));
                        mCountDownView.setVisibility(View.GONE);
                    }

                }
            });
        }

        /**
         * 視圖數據綁定方法 */
        @Override
        public void bindData(){
            // Contacts without a name are labeled "联系人".
            if(!TextUtils.isEmpty(mDetail.getString("name"))){
                nameTextView.setText(mDetail.getString("name"));
            }else{
                nameTextView.setText("联系人");
            }
        }
    }

}
