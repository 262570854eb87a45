/*
 * Message home tab that hosts a MessageHomeView and routes taps on its items to system web pages,
 * the square, orders or a group chat. It also keeps a static last-known location. initView
 * registers a location broadcast receiver once and requests a location, and onDestroy unregisters
 * it. The receiver and getLocation share the static mLocation, which the view is given at setup.
 */
package com.zalvoria.app_teacher.pages.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDLocation;
import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.organ.course.order.CourseOrdersActivity;
import com.zalvoria.app_teacher.pages.organ.global.AppHomeActivity;
import com.zalvoria.app_teacher.pages.organ.square.SquareHomeActivity;
import com.zalvoria.app_teacher.util.BaseFragment;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.page.mine.contact.CreateGroupActivity;
import com.zalvoria.libsv2.page.sns.MessageHomeView;
import com.zalvoria.libsv2.user.UserInfo;

/**
 * 消息主界面
 */

public class MessageHomeFragment extends BaseFragment {

	private MessageHomeView mMessageHomeView;

	// 系统消息
	private final int SYSTEM = -100;
	// 广场消息
	private final int SQUARE = -200;
	// 订单消息
	private final int ORDER = -300;

	/**
	 * Static, so the location is shared across instances and read by getLocation. The receiver
	 * overwrites it with each non-null location broadcast.
	 */
	public static BDLocation mLocation = null;

	@Override
	public int getLayoutID() {
		return R.layout.index_home_fragment;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// 初始化百度定位
		if (mReceiverFilter == null) {
			// mReceiverFilter marks registration. Registration and all the view setup below run
			// only while it is null, and onDestroy resets it after unregistering.
			mReceiverFilter = new IntentFilter();
			mReceiverFilter.addAction(BDLocationManager.BD_BROADCAST_ACTION);
			AppMain.getApp().registerReceiver(mReceiver, mReceiverFilter);
			// When requestLocation returns false, an offline location request is made instead.
			if (!BDLocationManager.requestLocation()) {
				BDLocationManager.requestOfflineLocation();
			}

			mMessageHomeView = (MessageHomeView) mLayout.findViewById(R.id.message_home_view);
			mMessageHomeView.setCurrentBDLocation(getLocation());
			// The add-group button appears only for users with a non-empty school id.
			if (!TextUtils.isEmpty(UserInfo.getSchoolId())) {
				mMessageHomeView.getTitleView().setRightImageResource(R.drawable.libsv2_icon_title_add);
				mMessageHomeView.getTitleView().getRightImageButton().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 创建群 group
						CreateGroupActivity.showCreateGroupActivity(mFragmentActivity);
					}
				});
			}
			mMessageHomeView.setmJumpToPageListener(new MessageHomeView.JumpToPageListener() {

				@Override
				public void back(DataItem item) {
					// groupType selects the target. -100 opens the link in an in-app web page when
					// inApp is true, or through systemShowWebPage otherwise. -200 opens the
					// square, and -300 opens orders for the item id. Any other value opens a group
					// chat with the item's id and name.
					if (SYSTEM == item.getInt("groupType")) {
						// 系统消息跳转
						if (item.getBool("inApp")) {
							ShowWebPageActivity.showWebPage(mFragmentActivity, "系统消息", item.getString("linkUrl"));
						} else {
							ShowWebPageActivity.systemShowWebPage(mFragmentActivity, item.getString("linkUrl"));
						}
					} else if (SQUARE == item.getInt("groupType")) {
						// 广场消息跳转
						SquareHomeActivity.showSquareHomeActivity(mFragmentActivity);
					} else if (ORDER == item.getInt("groupType")) {
						// 订单消息跳转
						String id = item.getString("id");
						CourseOrdersActivity.showMyOrdersActivity(mFragmentActivity, id);
					} else {
						// 详情跳转
						ChatAvtivity.showChatActivity(mFragmentActivity, item.getString("id"), item.getString("name"),
								true);
					}
				}
			});
			mMessageHomeView.setmNoMessageButtonClick(new MessageHomeView.OnNoMessageButtonClick() {
				@Override
				public void click(int isHasContact) {
					// The isHasContact argument is not read. The tap switches to the course tab
					// only when the fragment is hosted by AppHomeActivity.
					if (mFragmentActivity instanceof AppHomeActivity) {
						AppHomeActivity appHomeActivity = (AppHomeActivity) mFragmentActivity;
						// 首页课程按钮 点击
						appHomeActivity.goToCourseTab();
					}
				}
			});
			mMessageHomeView.setMessageListRefreshed(new MessageHomeView.MessageListRefreshedListener() {

				@Override
				public void isRefreshed(boolean isRefresh) {
					// Only a true refresh clears the message pop indicator on the home activity.
					if (isRefresh) {
						if (mFragmentActivity instanceof AppHomeActivity) {
							((AppHomeActivity) mFragmentActivity).setMessagePop(false);
						}
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMessageHomeView != null) {
			mMessageHomeView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMessageHomeView.onDestroy();
		if (mReceiverFilter != null) {
			AppMain.getApp().unregisterReceiver(mReceiver);
			mReceiverFilter = null;
		}
	}

	/**
	 * 获得定位信息
	 */
	public static BDLocation getLocation() {
		// Falls back to the manager's last location only when nothing is cached, so a cached value
		// is returned without a new lookup.
		if (mLocation == null) {
			mLocation = BDLocationManager.getLastLocation();
		}
		return mLocation;

	}

	private Receiver mReceiver = new Receiver();
	private IntentFilter mReceiverFilter;

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BDLocation location = intent.getParcelableExtra("location");
			if (location != null) {
				mLocation = location;
			}
		}
	}
}
