/*
 * Shows a fixed detail layout under a titled top bar, and the bar's back button closes the screen.
 */
package com.zalvoria.app_teacher.pages.kindergarten.classcircle;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ClassCircleDetailDataActivity extends KwbBaseActivity{
    /**
     * No launch parameters are read, so the screen needs no extras.
     */
    @Override
    protected void onInitParams(@NonNull Bundle params) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.class_circle_activity_detail_data);
        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("详细资料");
        topTitleView.getGoBackButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClassCircleDetailDataActivity.this.finish();
                    }
                }
        );
    }
}
