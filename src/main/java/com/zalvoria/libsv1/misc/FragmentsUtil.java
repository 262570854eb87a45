package com.zalvoria.libsv1.misc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * The tabs of a home: one fragment a position in a container, made by the FragmentCreator the
 * first time its position is activated, then shown and hidden (kept, with its state).
 */
public class FragmentsUtil {

	/**
	 * Called only when no fragment carries the position's tag yet; id is the position that was
	 * activated.
	 */
	public interface FragmentCreator {
		Fragment createFragment(FragmentsUtil fragmentsUtil, int id);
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

	/** Shows the fragment of the position (making it when new) and hides the one shown before. */
	public void activeFragment(int position) {
		FragmentManager manager = mActivity.getSupportFragmentManager();
		Fragment target = manager.findFragmentByTag(tag(position));
		if (target == null) {
			// Made only the first time; later calls find this fragment again by its tag.
			target = mCreator.createFragment(this, position);
			// A creator that returns null leaves the shown fragment and the current position as
			// they were.
			if (target == null) {
				return;
			}
		}
		FragmentTransaction transaction = manager.beginTransaction();
		// With -1 nothing has been shown yet, so there is nothing to hide.
		Fragment current = mCurrentPosition >= 0 ? manager.findFragmentByTag(tag(mCurrentPosition)) : null;
		if (current != null && current != target) {
			transaction.hide(current);
		}
		if (target.isAdded()) {
			transaction.show(target);
		} else {
			// Added under the position's tag, which is how later calls find it instead of making
			// another.
			transaction.add(mContainerId, target, tag(position));
		}
		// Allowing state loss lets a tab switch after the state was saved; such a switch can be
		// lost if the activity is restored.
		transaction.commitAllowingStateLoss();
		// Runs the transaction now, so the next findFragmentByTag already sees the added fragment.
		manager.executePendingTransactions();
		mCurrentPosition = position;
	}

	public int getCurrentFragmentPosition() {
		return mCurrentPosition;
	}

	private static String tag(int position) {
		return "FragmentsUtil." + position;
	}
}
