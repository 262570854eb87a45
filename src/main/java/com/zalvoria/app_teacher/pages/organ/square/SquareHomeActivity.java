/*
 * Shows the square home screen: it inflates a layout that holds a SquareHomeView, gives that view
 * the location kept by MessageHomeFragment, and passes each activity resume on to it.
 */
package com.zalvoria.app_teacher.pages.organ.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.message.MessageHomeFragment;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.square.SquareHomeView;

/**
 *@Description:广场首页
 */
public class SquareHomeActivity extends KwbBaseActivity {

    /**
     * Starts this screen from the given activity with an explicit intent that carries no extras.
     */
    public static void showSquareHomeActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SquareHomeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {

    }

    private SquareHomeView mSquareHomeView;

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.square_home_activity);
        mSquareHomeView = (SquareHomeView)findViewById(R.id.square_home_view);
        // The location is read once, when the views are set up. It is not passed to the view again
        // on resume.
        mSquareHomeView.setCurrentBDLocation(MessageHomeFragment.getLocation());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSquareHomeView.onResume();
    }
}
