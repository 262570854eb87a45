package com.zalvoria.app_teacher.util;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

/**
 * The base of the screens that host BaseFragments: onCreate hands the intent's extras (or an empty
 * bundle) to onInitParams, then calls setupViews, as KwbBaseActivity does.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // onInitParams never gets null: a start without extras gets an empty bundle.
        onInitParams(extras != null ? extras : new Bundle());
        // Params are read first, so setupViews can use the fields they set.
        setupViews(savedInstanceState);
    }

    protected abstract void onInitParams(@NonNull Bundle bundle);

    protected abstract void setupViews(Bundle savedInstanceState);
}
