/*
 * Renders one student's morning-check tile: an avatar, the name, the class name and a status label
 * on a matching background colour. bindView looks up the child views once, and bindData fills them
 * from the bound item's headImgUrl, studentName, status, className and isShow fields. The status
 * code picks both the label text and the colour of the item layout. The isShow flag toggles a
 * separate marker view, and when it is false the status colour is applied a second time.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class CheckMorningTodayCell extends DataCell {

    /**
     * Status code of the item being bound, kept in a field because both switch blocks in bindData
     * read it.
     */
    private String mStatus;
    /**
     * Status codes are compared as strings, "0" to "5". A code outside this set matches no case,
     * so the text and background keep whatever an earlier bind left on this view.
     */
    private static final String STATUS_LATE = "0";
    private static final String STATUS_HEALTH = "1";
    private static final String STATUS_MEDICINE = "2";
    private static final String STATUS_OBSERVE = "3";
    private static final String STATUS_ADVISE = "4";
    private static final String STATUS_LEAVE = "5";


    private ImageView mHeadPic;
    private TextView mTextViewName;
    private TextView mTextViewResult;
    /**
     * Copy of the item's isShow flag; false hides the show_view marker.
     */
    private boolean mIsShow = false;
    private View view;
    private TextView mTextViewBanji;
    private LinearLayout mLinearLayout;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.index_morning_check_item;
    }

    /**
     * One transformation instance, created with the cell and passed to Picasso for every avatar
     * request it makes.
     */
    private MaxInnerCircleTransformation mIconTransformation = new MaxInnerCircleTransformation();

    @Override
    public void bindView() {
        view = findViewById(R.id.show_view);
        mHeadPic = (ImageView)findViewById(R.id.morning_check_gridview_imageview);
        mTextViewName = (TextView)findViewById(R.id.morning_check_gridview_textview_name);
        mTextViewResult = (TextView)findViewById(R.id.morning_check_gridview_textview_result);
        mTextViewBanji = (TextView)findViewById(R.id.banji_textView);
        mLinearLayout = (LinearLayout) findViewById(R.id.item_layout);
    }

    @Override
    public void bindData(){
        if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
            // The avatar is resized to an 80dp square in pixels and center-cropped before the
            // transformation runs. For example, if dip2px(80) returns 240, Picasso loads a 240x240
            // px bitmap. The placeholder shows while loading and the error drawable shows on
            // failure.
            Picasso.with(getContext()).load(mDetail.getString("headImgUrl")).resize(DeviceUtil.dip2px(80), DeviceUtil.dip2px(80)).centerCrop()
                    .transform(mIconTransformation)
                    .placeholder(R.drawable.common_image_circle_placeholder)
                    .error(R.drawable.common_image_circle_placeholder_error)
                    .into(mHeadPic);
        } else {
            // With no URL, a bundled default picture is loaded through Picasso as well, which
            // replaces any request still pending for this ImageView.
            Picasso.with(mAdapter.getContext()).load(R.drawable.morn_check_result_detail_headpic).into(mHeadPic);
        }
        String name = mDetail.getString("studentName");
        // An empty name clears the text, so a reused cell shows no stale name.
        if (!TextUtils.isEmpty(name)) {
            mTextViewName.setText(name);
        } else {
            mTextViewName.setText("");
        }
        mStatus = mDetail.getString("status");
        // An empty or missing status skips the switch, leaving the result text and background
        // unchanged.
        if(!TextUtils.isEmpty(mStatus)){
            switch (mStatus) {
            // "0" shows the not-arrived label ("未到") with the non-arrival colour; each following
            // case pairs one label with its own colour resource.
            case STATUS_LATE:
                mTextViewResult.setText("未到");
                mLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morn_check_button_color_non_arrival));
                break;

            case STATUS_HEALTH:
                mTextViewResult.setText("健康");
                mLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morn_check_color_health));
                break;
            case STATUS_MEDICINE:
                mTextViewResult.setText("给药");
                mLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morn_check_color_dose));
                break;
            case STATUS_OBSERVE:
                mTextViewResult.setText("观察");
                mLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morn_check_color_observe));
                break;
            case STATUS_ADVISE:
                mTextViewResult.setText("劝回");
                mLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morn_check_color_advise));
                break;
            case STATUS_LEAVE:
                mTextViewResult.setText("请假");
                mLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morn_check_color_vacate));
                break;
            }
        }
        String className = mDetail.getString("className");
        // An empty class name clears the text, so a reused cell does not show the previous class.
        if (!TextUtils.isEmpty(className)) {
            mTextViewBanji.setText(mDetail.getString("className"));
        } else {
            mTextViewBanji.setText("");
        }
        mIsShow = mDetail.getBool("isShow");
        if(mIsShow){
            view.setVisibility(View.VISIBLE);
        }else {
            // With the marker hidden, this switch sets the same per-status colours as the one
            // above and leaves the label text alone.
            view.setVisibility(View.GONE);
            switch (mStatus) {
                case STATUS_LATE:
                    mLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morn_check_button_color_non_arrival));
                    break;

                case STATUS_HEALTH:
                    mLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morn_check_color_health));
                    break;
                case STATUS_MEDICINE:

                    mLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morn_check_color_dose));
                    break;
                case STATUS_OBSERVE:

                    mLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morn_check_color_observe));
                    break;
                case STATUS_ADVISE:
                    mLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morn_check_color_advise));
                    break;
                case STATUS_LEAVE:

                    mLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.morn_check_color_vacate));
                    break;
            }
        }
    }
}
