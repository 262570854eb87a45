/*
 * Hosts three tab fragments in one container through FragmentsUtil, whose creator makes a fragment
 * for a tab index. setupViews wires each tab view to showTab. It opens the tab index saved in
 * onSaveInstanceState, or the courses tab on a fresh start. showTab activates the fragment and
 * marks only the matching tab view as selected. goToCourseTab and setMessagePop are public for
 * other code to call. A logout result from the settings screen opens the login screen and closes
 * this one.
 */
package com.zalvoria.app_teacher.pages.organ.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.message.MessageHomeFragment;
import com.zalvoria.app_teacher.pages.organ.course.CourseHomeFragment;
import com.zalvoria.app_teacher.pages.organ.mine.MineHomeFragment;
import com.zalvoria.app_teacher.pages.user.UserLoginActivity;
import com.zalvoria.app_teacher.util.BaseFragmentActivity;
import com.zalvoria.libsv1.misc.FragmentsUtil;
import com.zalvoria.libsv2.page.mine.MineSettingsActivity;

/**
 * The training-organisation teacher's home: tabs for courses, messages (with a badge for new
 * messages) and mine. Signing out in the settings closes it.
 */
public class AppHomeActivity extends BaseFragmentActivity {

	/**
	 * Tab positions serve both as fragment ids for the creator and as indexes into TAB_IDS, so the
	 * constants and the array must stay in the same order.
	 */
	private static final int TAB_COURSE = 0;
	private static final int TAB_MESSAGE = 1;
	private static final int TAB_MINE = 2;
	private static final int[] TAB_IDS = {R.id.app_home_tab_course, R.id.app_home_tab_message, R.id.app_home_tab_mine};

	private FragmentsUtil mFragmentsUtil;
	private View mMessagePop;

	public static void showHomeActivity(Activity activity) {
		Intent intent = new Intent(activity, AppHomeActivity.class);
		// CLEAR_TOP closes the activities above an existing home instance in the task instead of
		// stacking a second home on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.app_home_activity);
		mMessagePop = findViewById(R.id.app_home_message_pop);
		mFragmentsUtil = FragmentsUtil.with(this, R.id.fragment_content);
		mFragmentsUtil.setFragmentCreator(new FragmentsUtil.FragmentCreator() {
			@Override
			public Fragment createFragment(FragmentsUtil fragmentsUtil, int id) {
				// Any id other than 0 or 1 gets the mine fragment, so TAB_MINE works as the
				// fallthrough case.
				if (id == TAB_COURSE) {
					return new CourseHomeFragment();
				} else if (id == TAB_MESSAGE) {
					return new MessageHomeFragment();
				}
				return new MineHomeFragment();
			}
		});
		for (int i = 0; i < TAB_IDS.length; i++) {
			// The anonymous listener needs a final copy of i; each tab view calls showTab with its
			// own position.
			final int position = i;
			findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(position);
				}
			});
		}
		// A restored bundle without the key gives getInt's default of 0, which is the courses tab.
		showTab(savedInstanceState != null ? savedInstanceState.getInt("lastFragmentIndex") : TAB_COURSE);
	}

	private void showTab(int position) {
		mFragmentsUtil.activeFragment(position);
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == position);
		}
	}

	/** The courses tab, from the messages tab's no-message button. */
	public void goToCourseTab() {
		showTab(TAB_COURSE);
	}

	/** Shows or hides the messages tab's badge. */
	public void setMessagePop(boolean isNew) {
		mMessagePop.setVisibility(isNew ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This index is read back in setupViews when the activity is recreated.
		outState.putInt("lastFragmentIndex", mFragmentsUtil.getCurrentFragmentPosition());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child screen that returns the logout code sends
		// the user to login.
		if (resultCode == MineSettingsActivity.LOGOUT_RESULT_CODE) {
			UserLoginActivity.showLoginActivity(this);
			finish();
		}
	}
}
