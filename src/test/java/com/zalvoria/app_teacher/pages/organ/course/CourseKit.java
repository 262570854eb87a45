package com.zalvoria.app_teacher.pages.organ.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.list.DataListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the course screens as the screen before them does, and answers their requests. */
final class CourseKit {

	/** Starts the screen of the opener's last started intent (for a result or not). */
	static <T extends Activity> T next(Activity opener, Class<T> type) {
		Intent intent = shadowOf(opener).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The finished screen's answer goes back to the screen that opened it. */
	static void answer(Activity opener, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(opener).receiveResult(new Intent(opener, finished.getClass()), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	static void rows(Activity page, int listId, int count) throws Exception {
		final DataListView list = (DataListView) page.findViewById(listId);
		StandIn.idleUntil(() -> list.getCount() == count && list.getChildCount() == count && list.getDataItem(count - 1) != null);
	}

	static View row(Activity page, int listId, int position) {
		return ((DataListView) page.findViewById(listId)).getChildAt(position);
	}

	static void tap(Activity page, int listId, int position) {
		DataListView list = (DataListView) page.findViewById(listId);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static ShadowActivity.IntentForResult request(Activity page) {
		return shadowOf(page).peekNextStartedActivityForResult();
	}
}
