package com.zalvoria.libsv2.page.activities.cell;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.api.ApiDynamics;

/**
 * The class picker of an activity's 发给班级 row: a ClassFilterView over the screen. Given no
 * earlier choice it loads the school's classes from the server.
 */
public class PublishClassPopupWindow extends PopupWindow {

	private final ClassFilterView mFilterView;

	private PublishClassPopupWindow(Activity activity) {
		// A focusable popup (last argument true) that spans the screen width and is as tall as its
		// content.
		super(new ClassFilterView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mFilterView = (ClassFilterView) getContentView();
	}

	public static PublishClassPopupWindow build() {
		// The popup is built on whichever activity AppActivities reports as current.
		return new PublishClassPopupWindow(AppActivities.getCurrentActivity());
	}

	public void setClickBackListener(ClassFilterView.OnClickBackListener listener) {
		mFilterView.setClickBackListener(listener);
	}

	/** Shows the earlier choice, or the server's classes when there is none. */
	public void setupData(DataResult data) {
		if (data != null) {
			mFilterView.setupData(data);
			return;
		}
		new SilentTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				return ApiDynamics.getPublishClassList();
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				// On error the message is shown, but the result is still handed to the view.
				if (result.hasError) {
					Tips.showTips(result.message);
				}
				mFilterView.setupData(result);
			}
		}.execute();
	}

	public void showATopDropDown(View anchor) {
		// Placed at the top edge of the window the anchor belongs to; the anchor's own position is
		// not used.
		showAtLocation(anchor, Gravity.TOP, 0, 0);
	}
}
