package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;

/**
 * The screens' base: onCreate hands the intent's extras (or an empty bundle) to onInitParams, then
 * calls setupViews. After setContentView, mTopTitleView is the layout's top_title_view, whose back
 * button calls backToParentActivity.
 */
public abstract class KwbBaseActivity extends Activity {

	protected TopTitleView mTopTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Subclasses always get a bundle; an absent extra reads as its default.
		onInitParams(extras != null ? extras : new Bundle());
		// Parameters are read first, so setupViews can use them.
		setupViews(savedInstanceState);
	}

	protected abstract void onInitParams(@NonNull Bundle intentExtras);

	protected abstract void setupViews(Bundle savedInstanceState);

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Both overloads look up the title bar after the layout is in place. Before that, or in a
		// layout without top_title_view, mTopTitleView is null.
		findTopTitleView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		findTopTitleView();
	}

	private void findTopTitleView() {
		mTopTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		if (mTopTitleView != null) {
			mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backToParentActivity();
				}
			});
		}
	}

	/**
	 * Subclasses override this to do more than close the screen on back.
	 */
	protected void backToParentActivity() {
		finish();
	}
}
