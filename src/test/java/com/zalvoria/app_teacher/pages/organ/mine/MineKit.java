package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.list.DataListView;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the mine tab's screens as the screen before them does, and answers their requests. */
public final class MineKit {

	/** Starts the screen of the opener's last started intent. */
	public static <T extends Activity> T next(Activity opener, Class<T> type) {
		Intent intent = shadowOf(opener).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The finished screen's answer goes back to the screen that opened it. */
	public static void answer(Activity opener, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(opener).receiveResult(new Intent(opener, finished.getClass()), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	public static DataListView rows(View page, int listId, int count) throws Exception {
		final DataListView list = (DataListView) page.findViewById(listId);
		StandIn.idleUntil(() -> list.getCount() == count && list.getChildCount() == count);
		return list;
	}

	public static View tap(View page, int listId, int position) {
		DataListView list = (DataListView) page.findViewById(listId);
		list.performItemClick(list.getChildAt(position), position, position);
		return list.getChildAt(position);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
