/*
 * Builder collects the page's options as intent extras and starts this screen for a result.
 * onInitParams reads them back with defaults, and setupViews fills the input, keeps a live
 * character counter and checks the text when 完成 is tapped. A max of 0, the default, means no
 * length limit.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv2.R;

/**
 * A page to write a longer text: with(activity).setTitle(..).setFirstContent(..).show(). 完成 hands
 * the text back as "content" with MULTI_CONTENT_INPUT_RESULT_CODE when it is not empty (unless
 * allowed) and not longer than the most characters.
 */
public class MultiContentInputActivity extends KwbBaseActivity {

	/**
	 * Taken from the class object's hash code rather than a fixed number, so callers should
	 * compare against this field.
	 */
	public static final int MULTI_CONTENT_INPUT_RESULT_CODE = MultiContentInputActivity.class.hashCode();

	public static class Builder {
		private final Activity mActivity;
		private final Intent mIntent = new Intent();

		/**
		 * Package-private; other callers get a Builder through with().
		 */
		Builder(Activity activity) {
			mActivity = activity;
		}

		public Builder setAllowEmpty(boolean allowEmpty) {
			mIntent.putExtra("allowEmpty", allowEmpty);
			return this;
		}

		public Builder setTitle(String title) {
			mIntent.putExtra("title", title);
			return this;
		}

		public Builder setHintText(String hint) {
			mIntent.putExtra("hint", hint);
			return this;
		}

		public Builder setMaxCnWordsNum(int max) {
			mIntent.putExtra("max", max);
			return this;
		}

		public Builder setFirstContent(String content) {
			mIntent.putExtra("content", content);
			return this;
		}

		/**
		 * Uses request code 0; the result arrives in the starting activity's onActivityResult.
		 */
		public void show() {
			mIntent.setClass(mActivity, MultiContentInputActivity.class);
			mActivity.startActivityForResult(mIntent, 0);
		}
	}

	private boolean mAllowEmpty;
	private int mMax;
	private String mTitle, mHint, mContent;
	private EditText mInput;

	public static Builder with(Activity activity) {
		return new Builder(activity);
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mAllowEmpty = params.getBoolean("allowEmpty", false);
		// Stays 0 when setMaxCnWordsNum was not called, and every check on mMax treats 0 as
		// unlimited.
		mMax = params.getInt("max", 0);
		mTitle = params.getString("title", "");
		mHint = params.getString("hint", "");
		mContent = params.getString("content", "");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_multi_content_input_activity);
		mTopTitleView.setTitle(mTitle);
		mTopTitleView.setRightButtonText("完成");
		mInput = (EditText) findViewById(R.id.content_input);
		final TextView count = (TextView) findViewById(R.id.content_count);
		mInput.setHint(mHint);
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts characters before trimming: 12 characters with a limit of 200 show
				// "12/200", and with no limit just "12".
				count.setText(mMax > 0 ? s.length() + "/" + mMax : String.valueOf(s.length()));
			}
		});
		// Set after the watcher is added, so the counter already shows the length of the first
		// content.
		mInput.setText(mContent);
		mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks run on the trimmed text: with max 5, " abcdef " trims to 6
				// characters and is refused, while text of only spaces counts as empty.
				String content = mInput.getText().toString().trim();
				if (!mAllowEmpty && content.length() == 0) {
					Tips.showTips("请输入内容");
				} else if (mMax > 0 && content.length() > mMax) {
					Tips.showTips("最多输入" + mMax + "字");
				} else {
					Intent data = new Intent();
					data.putExtra("content", content);
					setResult(MULTI_CONTENT_INPUT_RESULT_CODE, data);
					finish();
				}
			}
		});
	}
}
