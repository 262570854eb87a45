/*
 * A popup window that shows a title, a content text and an OK button. Every constructor chains to
 * the four-argument one. That constructor makes the window focusable and dismissable by an outside
 * touch, gives it a transparent background, inflates the layout and then calls setupViews. A tap
 * on the root layout or on OK dismisses the popup. setTitleAndContent fills the texts, and
 * showInView or showAsRightDropDown places the window.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.device.DeviceUtil;

public class MornCheckReasonPopView extends PopupWindow {
    protected TextView mTitle;
    protected TextView mOkButton;
    protected TextView mContent;


    /**
     * Context used to inflate the content layout.
     */
    protected Context mContext;

    /**
     * The default popup fills its window.
     */
    public MornCheckReasonPopView(Context context) {
        // The default popup fills its window.
        this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Uses the default reason layout, which must contain the layout, popup_title, popup_ok and
     * popup_text views that setupViews looks up.
     */
    public MornCheckReasonPopView(Context context, int width, int height) {
        this(context, width, height, R.layout.morn_check_detail_reason_pop_view_layout);
    }

    public MornCheckReasonPopView(Context context, int width, int height, int layoutID) {
        mContext = context;

        // 设置是否可以获得焦点
        this.setFocusable(true);
        // Touchable plus outside-touchable lets a tap outside the content close the popup.
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setWidth(width);
        this.setHeight(height);
        // A transparent background drawable is set; PopupWindow needs a non-null background on
        // older Android versions before outside touches dismiss it.
        this.setBackgroundDrawable(new ColorDrawable(0));
        // Inflating with a null parent ignores the layout's root layout params, so the window size
        // comes from setWidth and setHeight.
        this.setContentView(LayoutInflater.from(this.mContext).inflate(layoutID, null));
        // Must run after setContentView, because it looks up children of the content view.
        setupViews();
    }

    public static MornCheckReasonPopView build() {
        // Builds a full-screen popup on the application context.
        return new MornCheckReasonPopView(AppMain.getApp());
    }

    protected void setupViews() {
        RelativeLayout relativeLayout = (RelativeLayout) getContentView().findViewById(R.id.layout);
        // The background layout is clickable, so a tap anywhere on it closes the popup.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTitle = (TextView) getContentView().findViewById(R.id.popup_title);
        mOkButton = (TextView) getContentView().findViewById(R.id.popup_ok);
        mContent = (TextView) getContentView().findViewById(R.id.popup_text);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    public void setTitleAndContent(String title, String content){
        mTitle.setText(title);
        // Null or empty content shows the placeholder text "空" instead of a blank area.
        if(TextUtils.isEmpty(content)){
            mContent.setText("空");
        }else {
            mContent.setText(content);
        }
    }

    /**
     * 右对齐
     */
    public void showAsRightDropDown(@NonNull View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect();
        anchorRect.set(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        // The popup is placed at x = screen width minus half the popup width, with its top at the
        // anchor's bottom in screen coordinates. For example, a 400 px wide popup on a 1080 px
        // screen gets x = 880.
        this.showAtLocation(anchor, Gravity.NO_GRAVITY, DeviceUtil.getScreenPixelsWidth() - getWidth() / 2, anchorRect.bottom);
    }

    /**
     * These overrides only forward to PopupWindow with unchanged arguments.
     */
    @Override
    public void showAsDropDown(@NonNull View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAsDropDown(@NonNull View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(@NonNull View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(@NonNull View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    public void showInView(View rootView) {
        // Centers the popup in the window that holds rootView.
        this.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }


}
