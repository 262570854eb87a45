package com.zalvoria.app_teacher.pages.organ.course;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvoria.app_teacher.util.BaseFragmentActivity;

/** Hosts the course tab as the organisation home does: a BaseFragmentActivity holding CourseHomeFragment. */
public class CourseHomeHost extends BaseFragmentActivity {

	/**
	 * The course tab needs no parameters.
	 */
	@Override
	protected void onInitParams(Bundle bundle) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(this);
		// The fragment transaction needs a container id, so the frame is given a generated one.
		frame.setId(View.generateViewId());
		setContentView(frame);
		getSupportFragmentManager().beginTransaction().add(frame.getId(), new CourseHomeFragment()).commit();
	}
}
