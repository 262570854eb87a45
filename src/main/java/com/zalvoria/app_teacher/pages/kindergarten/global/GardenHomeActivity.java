/*
 * Hosts the teacher's kindergarten home screen. Four tab fragments share one container through
 * FragmentsUtil, which creates each fragment on demand from an integer position mapped by
 * HomeFragmentType. Tab clicks translate view ids into those positions, and the current position
 * is saved and restored under the key lastFragmentIndex. setupViews registers a broadcast receiver
 * and starts a periodic timer, and onDestroy undoes both. onActivityResult forwards every result
 * to an optional listener and opens login when settings report a logout.
 */
package com.zalvoria.app_teacher.pages.kindergarten.global;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.activities.DynamicsHomeFragment;
import com.zalvoria.app_teacher.pages.kindergarten.index.IndexHomeFragment;
import com.zalvoria.app_teacher.pages.message.MessageHomeFragment;
import com.zalvoria.app_teacher.pages.organ.mine.MineHomeFragment;
import com.zalvoria.app_teacher.pages.user.UserLoginActivity;
import com.zalvoria.app_teacher.util.BaseFragment;
import com.zalvoria.app_teacher.util.BaseFragmentActivity;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.FragmentsUtil;
import com.zalvoria.libsv2.page.global.GardenHomeTabViewTeacher;
import com.zalvoria.libsv2.page.mine.MineSettingsActivity;

import java.util.Timer;
import java.util.TimerTask;

public class GardenHomeActivity extends BaseFragmentActivity {
	@Override
	protected void onInitParams(Bundle params) {
	}

	// fragment id
	private enum HomeFragmentType {
		/**
		 * Each constant's value is the FragmentsUtil position used for both creating and
		 * activating its fragment.
		 */
		IndexHome(0), Activities(1), Message(2), Mine(3);

		private int mValue = 0;

		private HomeFragmentType(int val) {
			this.mValue = val;
		}

		/**
		 * Overloads the enum's built-in name-based valueOf. Positions outside 0 to 3 give null.
		 */
		public static HomeFragmentType valueOf(final int val) {
			switch (val) {
			case 0:
				return IndexHome;
			case 1:
				return Activities;
			case 2:
				return Message;
			case 3:
				return Mine;
			default:
				return null;
			}
		}

		public int toInt() {
			return mValue;
		}
	}

	private MessageHomeBroadCastReciever mReceiver = new MessageHomeBroadCastReciever();
	private IntentFilter mReceiverFilter;
	private FragmentsUtil mFragmentsUtil;
	public GardenHomeTabViewTeacher mHomeTabView = null;

	private OnActivityResultListener mOnActivityResultListener;
	private Timer mTimer;

	/**
	 * Starts this screen with an empty extras bundle and does not finish the calling activity.
	 */
	public static void showGardenHomeActivity(Activity activity) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(activity, GardenHomeActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		this.setContentView(R.layout.garden_home_activity_teacher);
		mFragmentsUtil = FragmentsUtil.with(this, R.id.fragment_content);
		mFragmentsUtil.setFragmentCreator(new FragmentsUtil.FragmentCreator() {
			@Override
			public Fragment createFragment(FragmentsUtil fragmentsUtil, int id) {
				BaseFragment fragment = null;
				HomeFragmentType fragmentType = HomeFragmentType.valueOf(id);
				// An unknown position yields no fragment rather than a default one.
				if (fragmentType == null) {
					return null;
				}
				switch (fragmentType) {
				case IndexHome:
					fragment = new IndexHomeFragment();
					break;
				case Activities:
					fragment = new DynamicsHomeFragment();
					break;
				case Message:
					fragment = new MessageHomeFragment();
					break;
				case Mine:
					fragment = new MineHomeFragment();
					break;
				default:
					fragment = new MineHomeFragment();
					break;
				}
				return fragment;
			}
		});
		// The receiver is registered on the application object with this filter. That keeps this
		// activity's inner receiver alive until onDestroy unregisters it.
		mReceiverFilter = new IntentFilter();
		mReceiverFilter.addAction("action.refresh.message_homepage");
		// 注册接收器
		AppMain.getApp().registerReceiver(mReceiver, mReceiverFilter);
		mHomeTabView = (GardenHomeTabViewTeacher) findViewById(R.id.home_tab);
		homeTabClickListener();
		int position = 0;
		// Without saved state, or if the key is absent, position stays 0 and the index tab opens
		// first.
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("lastFragmentIndex");
		}
		mFragmentsUtil.activeFragment(position);
		// Marks the index data stale every 10 minutes (600000 ms). The timer is cancelled in
		// onDestroy.
		mTimer = new Timer();
		// run executes on the Timer's own background thread, not the UI thread.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				IndexHomeFragment.setDataNeedRefresh();
			};
		};
		mTimer.schedule(task, 600000, 600000);
	}

	// 消息接收器
	private class MessageHomeBroadCastReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the refresh action calls setMessagePop(true). Nothing in this
			// class passes false.
			if (intent != null)
				setMessagePop(true);
		}
	}

	public void setMessagePop(boolean isNew) {
		mHomeTabView.setMessagePop(isNew);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that setupViews reads back.
		outState.putInt("lastFragmentIndex",
				mFragmentsUtil.getCurrentFragmentPosition());
	}

	public void homeTabClickListener() {
		mHomeTabView.setOnHomeTabClickListener(new GardenHomeTabViewTeacher.onHomeTabClickListener() {
			@Override
			public void onHomeTabClick(int viewID) {
				// View ids that match no case are ignored, and the current tab stays showing.
				switch (viewID) {
				case R.id.garden_home_tabhost_indexhome:
					mFragmentsUtil.activeFragment(HomeFragmentType.IndexHome
							.toInt());
					break;
				case R.id.garden_home_tabhost_activities:
					mFragmentsUtil.activeFragment(HomeFragmentType.Activities
							.toInt());
					break;
				case R.id.garden_home_tabhost_message:
					mFragmentsUtil.activeFragment(HomeFragmentType.Message
							.toInt());
					break;
				// The tab with this id opens the Mine fragment.
				case R.id.garden_home_tabhost_log:
					mFragmentsUtil
							.activeFragment(HomeFragmentType.Mine.toInt());
					break;
				}
			}
		});
	}

	// 摧毁
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销接收器
		AppMain.getApp().unregisterReceiver(mReceiver);
		mReceiverFilter = null;
		// Cancelling stops further runs, so IndexHomeFragment.setDataNeedRefresh is not called
		// after this screen is gone.
		mTimer.cancel();
	}

	/**
	 * @description 添加返回监听 
	 */
	public static interface OnActivityResultListener {
		public void back(int requestCode, int resultCode, Intent data);
	}

	/**
	 * A null argument is ignored, so a listener that is set cannot be cleared this way. A new
	 * non-null listener replaces the old one.
	 */
	public void setOnActivityResultListener(OnActivityResultListener activityResultListener) {
		if (activityResultListener != null) {
			mOnActivityResultListener = activityResultListener;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The listener sees every result before the logout check below.
		if (mOnActivityResultListener != null) {
			mOnActivityResultListener.back(requestCode, resultCode, data);
		}

		// Finishing right after starting login removes this screen from the back stack, so
		// pressing back from login does not return to it.
		if (resultCode == MineSettingsActivity.LOGOUT_RESULT_CODE) {
			UserLoginActivity.showLoginActivity(this);
			finish();
		}

	}

}
