/*
 * Lets the user type feedback and submit it with the title bar's right button; the class id given
 * at start goes with the text to ApiUser.addFeedback. Blank input is refused before any request,
 * and the screen closes only when the server reports no error.
 */
package com.zalvoria.libsv2.page.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/** Feedback: the text typed is posted to the server with the user's class. */
public class MineFeedbackActivity extends KwbBaseActivity {

	/**
	 * Class id from the "classId" extra, null when the caller put none; it is sent unchanged with
	 * every submission.
	 */
	private String mClassId;

	public static void showFeedbackActivity(Activity activity, String classId) {
		Intent intent = new Intent(activity, MineFeedbackActivity.class);
		intent.putExtra("classId", classId);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle intentExtras) {
		mClassId = intentExtras.getString("classId");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_mine_feedback_activity);
		mTopTitleView.setTitle("意见反馈");
		mTopTitleView.setRightButtonText("提交");
		final EditText content = (EditText) findViewById(R.id.feedback_content);
		mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so text made only of spaces or line breaks counts as empty and is
				// refused.
				final String text = content.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					Tips.showTips("请输入反馈内容");
					return;
				}
				new ProgressTipsTask() {
					@Override
					protected DataResult doInBackground(String... params) {
						return ApiUser.addFeedback(mClassId, text);
					}

					@Override
					protected void onTaskFinished(DataResult result) {
						// The server's message is shown on success and failure alike; on failure
						// the screen stays open with the typed text for another try.
						Tips.showTips(result.message);
						if (!result.hasError) {
							finish();
						}
					}
				}.execute();
			}
		});
	}
}
