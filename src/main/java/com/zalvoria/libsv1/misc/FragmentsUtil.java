package com.zalvoria.libsv1.misc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows one fragment at a time in a container of a FragmentActivity: the creator makes the
 * fragment of a position the first time it is shown (tagged by position, so a recreated activity
 * finds it again); the others are hidden.
 */
public class FragmentsUtil {

	public interface FragmentCreator {
		Fragment createFragment(FragmentsUtil util, int id);
	}

	private final FragmentActivity mActivity;
	private final int mContainerId;
	private FragmentCreator mCreator;
	private int mCurrentPosition = -1;

	private FragmentsUtil(FragmentActivity activity, int containerId) {
		mActivity = activity;
		mContainerId = containerId;
	}

	public static FragmentsUtil with(FragmentActivity activity, int containerId) {
		return new FragmentsUtil(activity, containerId);
	}

	public void setFragmentCreator(FragmentCreator creator) {
		mCreator = creator;
	}

	private static String tag(int position) {
		return "FragmentsUtil_" + position;
	}

	public void activeFragment(int position) {
		FragmentManager manager = mActivity.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (manager.getFragments() != null) {
			for (Fragment fragment : manager.getFragments()) {
				if (fragment != null && fragment.getId() == mContainerId && !tag(position).equals(fragment.getTag())) {
					transaction.hide(fragment);
				}
			}
		}
		Fragment fragment = manager.findFragmentByTag(tag(position));
		if (fragment == null) {
			transaction.add(mContainerId, mCreator.createFragment(this, position), tag(position));
		} else {
			transaction.show(fragment);
		}
		transaction.commitAllowingStateLoss();
		manager.executePendingTransactions();
		mCurrentPosition = position;
	}

	public int getCurrentFragmentPosition() {
		return mCurrentPosition;
	}
}
