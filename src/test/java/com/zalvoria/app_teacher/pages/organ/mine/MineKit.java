package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.list.DataListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the mine tab's screens as the screen before them does, and answers their requests. */
public final class MineKit {

	/** Starts the screen of the opener's last started intent. */
	public static <T extends Activity> T next(Activity opener, Class<T> type) {
		// next() is the same as open() for callers that do not need the controller.
		return open(opener, type).get();
	}

	/** Starts the screen of the opener's last started intent, keeping its controller (to pause and resume it). */
	public static <T extends Activity> org.robolectric.android.controller.ActivityController<T> open(Activity opener, Class<T> type) {
		// Each call removes the intent it returns, so each start can be used only once. If nothing
		// was started, the null intent ends the test with a NullPointerException.
		Intent intent = shadowOf(opener).getNextStartedActivity();
		// Fails if the opener started a different screen than the test expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs the screen through create, start and resume, as a real start would.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Opens the home after sign-in as the login screen does, then the mine tab's header: the user's profile page. */
	public static <T extends Activity> org.robolectric.android.controller.ActivityController<T> fromMineHeader(Class<T> type) {
		Activity login = Robolectric.buildActivity(Activity.class).setup().get();
		com.zalvoria.app_teacher.pages.organ.global.AppHomeActivity.showHomeActivity(login);
		// The mine tab and its header button must be clicked in this order. The header button
		// exists only once the mine tab is shown.
		Activity home = next(login, com.zalvoria.app_teacher.pages.organ.global.AppHomeActivity.class);
		home.findViewById(com.zalvoria.app_teacher.R.id.app_home_tab_mine).performClick();
		home.findViewById(com.zalvoria.app_teacher.R.id.mine_btn_user_info).performClick();
		return open(home, type);
	}

	/** The screen's view, the page that the helpers below take. */
	public static View view(Activity page) {
		return page.getWindow().getDecorView();
	}

	/** Types into the input of a form row. */
	public static void type(View page, int listId, int position, String text) {
		((android.widget.EditText) ((DataListView) page.findViewById(listId)).getChildAt(position)
				.findViewById(com.zalvoria.app_teacher.R.id.form_cell_input)).setText(text);
	}

	/** The finished screen's answer goes back to the screen that opened it. */
	public static void answer(Activity opener, Activity finished) {
		// Only a finished screen has an answer to give.
		assertTrue(finished.isFinishing());
		// Screens built here never deliver results to each other, so the finished screen's code
		// and data are posted to the opener by hand.
		shadowOf(opener).receiveResult(new Intent(opener, finished.getClass()), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	public static DataListView rows(View page, int listId, int count) throws Exception {
		final DataListView list = (DataListView) page.findViewById(listId);
		// Waits until the adapter holds exactly count rows and at least one row is laid out.
		// Before layout, getChildAt returns null, and it only covers rows that are on screen.
		StandIn.idleUntil(() -> list.getCount() == count && list.getChildCount() > 0);
		return list;
	}

	public static View tap(View page, int listId, int position) {
		DataListView list = (DataListView) page.findViewById(listId);
		// The position is passed as the row id as well.
		list.performItemClick(list.getChildAt(position), position, position);
		return list.getChildAt(position);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Picks 从相册选择 in the picker's dialog and answers the gallery's request with a new w x h picture. */
	public static File pickFromAlbum(Activity page, int w, int h) throws Exception {
		// Item 1 of the picker dialog is the album choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
		// The gallery is asked for content, so the answer carries a file URI.
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		File file = picture(page, w, h);
		shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return file;
	}

	/** A new w x h picture in the screen's cache folder, as the gallery hands back. */
	public static File picture(Activity page, int w, int h) throws Exception {
		// nanoTime keeps file names distinct when one test picks several pictures.
		File file = new File(page.getCacheDir(), "album" + System.nanoTime() + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		// A solid blue JPEG at quality 80 gives the upload a small but real image.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return file;
	}
}
