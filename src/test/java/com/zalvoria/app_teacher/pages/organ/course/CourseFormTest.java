/*
 * Tests the three-step course form against a server signed in as an organisation teacher. The tall
 * screen qualifier lets rows up to position 8 be laid out as children that getChildAt() can reach.
 * Helpers wait for a step to be visible and fully opaque before reading its list, and pick() opens
 * a row's sub-screen, lets a lambda drive it and hands its answer back to the form. Photos come
 * from gallery() or from the camera's EXTRA_OUTPUT file. locate() and unlocate() reset
 * BDLocationManager's static fields by reflection. Tests check what each step writes to the
 * "courses" and "courseImages" tables, the refusal tips, the unsaved-changes prompt and
 * recreation.
 */
package com.zalvoria.app_teacher.pages.organ.course;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.organ.course.courseform.CourseDetailCategoryPickerActivity;
import com.zalvoria.app_teacher.pages.organ.course.courseform.CourseFormActivity;
import com.zalvoria.app_teacher.pages.organ.course.courseform.CourseTimePickerActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.BusinessFilterActivity;
import com.zalvoria.libsv2.page.common.CheckAssociateDictActivity;
import com.zalvoria.libsv2.page.common.MultiContentInputActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.organ.course.CourseKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three-step course form: adding and publishing a course, its photos, editing, and its checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CourseFormTest {

	private StandInServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.ORGAN_TEACHER);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static DataListView list(CourseFormActivity form, int stepId) throws Exception {
		final View step = form.findViewById(stepId);
		// Steps are swapped in with a fade; waiting for full alpha keeps the test from reading a
		// list mid-transition.
		StandIn.idleUntil(() -> step.getVisibility() == View.VISIBLE && step.getAlpha() == 1f);
		return (DataListView) step.findViewById(R.id.list_view);
	}

	private static EditText input(DataListView list, int position) {
		// position is a child index, so it is valid only for rows currently laid out.
		return (EditText) list.getChildAt(position).findViewById(R.id.form_cell_input);
	}

	private static String value(DataListView list, int position) {
		return text(list.getChildAt(position), R.id.form_cell_value);
	}

	private static void tapRow(DataListView list, int position) {
		// Position doubles as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static void submit(CourseFormActivity form, int stepId) {
		form.findViewById(stepId).findViewById(R.id.button_submit).performClick();
	}

	private static void tapRightButton(Activity page) {
		((TopTitleView) page.findViewById(R.id.top_title_view)).getRightButton().performClick();
	}

	/** Opens the row's screen, lets the test use it, and hands its answer back to the form. */
	private static <T extends Activity> void pick(CourseFormActivity form, DataListView list, int row, Class<T> type,
			Use<T> use) throws Exception {
		tapRow(list, row);
		T page = next(form, type);
		use.on(page);
		answer(form, page);
	}

	private interface Use<T> {
		void on(T page) throws Exception;
	}

	private static void typeContent(Activity page, String text) {
		((EditText) page.findViewById(R.id.content_input)).setText(text);
		tapRightButton(page);
	}

	private static void choose(Activity page, int listId, int position) throws Exception {
		final DataListView list = (DataListView) page.findViewById(listId);
		// Waits until the item is both in the data and laid out as a child, because the click
		// needs the child view.
		StandIn.idleUntil(() -> list.getDataList().getItemsCount() > position && list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** A picture file of the given size, as a camera or the gallery leaves it. */
	private static File picture(String name, int width, int height) throws Exception {
		// Written as PNG into the app's files dir; callers pass it on as a file Uri.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Answers the photo picker's gallery request with the files. */
	private static void gallery(CourseFormActivity form, File... files) {
		// Item 1 of the photo dialog is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		Intent answer = new Intent();
		// A single file is answered through setData only when the request did not ask for several;
		// otherwise every file goes into one ClipData in the given order.
		if (files.length == 1 && !request.intent.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE)) {
			answer.setData(Uri.fromFile(files[0]));
		} else {
			answer.setClipData(ClipData.newRawUri("pictures", Uri.fromFile(files[0])));
			for (int i = 1; i < files.length; i++) {
				answer.getClipData().addItem(new ClipData.Item(Uri.fromFile(files[i])));
			}
		}
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, answer);
	}

	private List<JSONObject> images(String courseId) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : server.table("courseImages")) {
			// Rows come back in the table's order, so index 0 is the course's first stored
			// picture.
			if (p.optString("courseId").equals(courseId)) rows.add(p);
		}
		return rows;
	}

	private static DataGridView grid(DataListView list) {
		// The photo grid lives in the first row of step 1; it holds the pictures followed by an
		// add cell.
		return (DataGridView) list.getChildAt(0).findViewById(R.id.form_cell_grid);
	}

	/** The device knows where it is, and the location client has heard it. */
	private static void locate() throws Exception {
		Location place = new Location(LocationManager.GPS_PROVIDER);
		// The stored "lat" after step 2 is expected to be 23.13.
		place.setLatitude(23.13);
		place.setLongitude(113.26);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(place);
		// the manager's client keeps the application of an earlier test: a new one asks this test's device
		Field client = BDLocationManager.class.getDeclaredField("sClient");
		client.setAccessible(true);
		client.set(null, null);
		BDLocationManager.requestLocation();
		// Waits until the last location is known, so that the next step-2 submit can read it.
		StandIn.idleUntil(() -> BDLocationManager.getLastLocation() != null);
	}

	/** The location client has found no place yet. */
	private static void unlocate() throws Exception {
		// With no last location, step 2 saves an empty "lat", as stepTwoSavesWithoutALocation
		// checks.
		Field last = BDLocationManager.class.getDeclaredField("sLastLocation");
		last.setAccessible(true);
		last.set(null, null);
	}

	private static void pickDate(CourseTimePickerActivity picker, int layoutId, int year) {
		picker.findViewById(layoutId).performClick();
		android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// Sets 1 September of the given year, confirms, and idles so the picker's listener runs
		// before the next tap.
		dialog.updateDate(year, Calendar.SEPTEMBER, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aNewCourseIsFilledInThreeStepsPublishedAndListed() throws Exception {
		ActivityController<CourseHomeHost> home = Robolectric.buildActivity(CourseHomeHost.class).setup();
		// Two courses are listed before adding; the new one becomes the third.
		rows(home.get(), R.id.list_view, 2);
		home.get().findViewById(R.id.top_title_right_image).performClick();
		final CourseFormActivity form = next(home.get(), CourseFormActivity.class);
		DataListView step1 = list(form, R.id.course_form_step1);
		String id = form.getCourseId();
		// Opening the add form already creates a course row with status 1; publishing later turns
		// it to 2.
		assertEquals(1, server.find("courses", "id", id).optInt("status"));

		// With no pictures, the add cell is item 0; after one picture the grid has two items, the
		// photo and the add cell.
		grid(step1).performItemClick(null, 0, 0);
		gallery(form, picture("a.png", 400, 300));
		StandIn.idleUntil(() -> grid(step1).getCount() == 2);
		input(step1, 1).setText("星光分店");
		input(step1, 3).setText("少儿游泳");
		// Row 2 opens the business filter, where item 1 is chosen; row 4 opens the two-column
		// category picker.
		pick(form, step1, 2, BusinessFilterActivity.class, page -> choose(page, R.id.list_view, 1));
		pick(form, step1, 4, CourseDetailCategoryPickerActivity.class, page -> {
			choose(page, R.id.left_category, 1);
			choose(page, R.id.right_category, 0);
			tapRightButton(page);
		});
		pick(form, step1, 5, MultiContentInputActivity.class, page -> typeContent(page, "在恒温池里学会游泳。"));
		assertEquals("体育|游泳", value(step1, 2) + "|" + value(step1, 4));
		// Submitting step 1 saves to the server before step 2 shows, which the next check relies
		// on.
		submit(form, R.id.course_form_step1);

		DataListView step2 = list(form, R.id.course_form_step2);
		JSONObject course = server.find("courses", "id", id);
		// Ids d22 and cc21 are stored alongside the chosen business and category names.
		assertEquals("星光分店|d22|体育|cc21|游泳|少儿游泳|在恒温池里学会游泳。", course.optString("branchName") + "|"
				+ course.optString("businessId") + "|" + course.optString("businessName") + "|" + course.optString("categoryId")
				+ "|" + course.optString("categoryName") + "|" + course.optString("title") + "|" + course.optString("courseDesc"));
		input(step2, 0).setText("1800");
		input(step2, 1).setText("30");
		input(step2, 3).setText("02066668888");
		// Rows 2 and 4 open a popup; child 1 of its actions picks the second option each time,
		// stored as tryAudition 1 and enrollType 1.
		tapRow(step2, 2);
		((ViewGroup) CourseManageTest.popup().findViewById(R.id.popup_actions)).getChildAt(1).performClick();
		tapRow(step2, 4);
		((ViewGroup) CourseManageTest.popup().findViewById(R.id.popup_actions)).getChildAt(1).performClick();
		// Row 5 is set to unlimited time, and row 6 gets a date period.
		pick(form, step2, 5, CourseTimePickerActivity.class, page -> {
			page.findViewById(R.id.unlimited_time_layout).performClick();
			tapRightButton(page);
		});
		// Dates are built from next year on the clock, so the expected strings are built from year
		// as well.
		final int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		pick(form, step2, 6, CourseTimePickerActivity.class, page -> {
			tapRightButton(page);
			// Confirming before a start date is picked is refused with a toast and the picker
			// stays open.
			assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
			pickDate(page, R.id.start_date_layout, year);
			pickDate(page, R.id.end_date_layout, year + 1);
			tapRightButton(page);
		});
		pick(form, step2, 7, CheckAssociateDictActivity.class, page -> choose(page, R.id.list_view, 0));
		pick(form, step2, 8, MultiContentInputActivity.class, page -> typeContent(page, "自备泳衣"));
		assertEquals("允许免费试听|学生上门|常年|" + year + "/09/01 - " + (year + 1) + "/09/01", value(step2, 2) + "|"
				+ value(step2, 4) + "|" + value(step2, 5) + "|" + value(step2, 6));
		// Locating before submitting step 2 is what stores "lat" as 23.13.
		locate();
		submit(form, R.id.course_form_step2);

		list(form, R.id.course_form_step3);
		course = server.find("courses", "id", id);
		assertEquals("1800|30|1|02066668888|2|1|" + year + "/09/01|" + (year + 1) + "/09/01|阳光路1号|自备泳衣|23.13",
				course.optString("price") + "|" + course.optString("classHour") + "|" + course.optString("tryAudition") + "|"
				+ course.optString("phone") + "|" + course.optString("type") + "|" + course.optString("enrollType") + "|"
				+ course.optString("periodStartDateStr") + "|" + course.optString("periodEndDateStr") + "|"
				+ course.optString("address") + "|" + course.optString("remark") + "|" + course.optString("lat"));
		// Step 3 shows a preview; waiting for its name to show the title means the saved course
		// has been loaded into it.
		StandIn.idleUntil(() -> text(form.getWindow().getDecorView(), R.id.course_detail_name).equals("少儿游泳"));
		// The add form's last button publishes; on an edited course the same button saves.
		assertEquals("发布", text(form.findViewById(R.id.course_form_step3), R.id.button_submit));
		submit(form, R.id.course_form_step3);
		StandIn.idleUntil(form::isFinishing);
		assertEquals(2, server.find("courses", "id", id).optInt("status"));

		// Pausing and resuming makes the home list reload, and the new course appears third with
		// its in-delivery status.
		home.pause().resume();
		rows(home.get(), R.id.list_view, 3);
		assertEquals("少儿游泳|投放中", text(row(home.get(), R.id.list_view, 2), R.id.item_course_title) + "|"
				+ text(row(home.get(), R.id.list_view, 2), R.id.item_course_status));
	}

	private CourseFormActivity openEdit(Activity opener, String courseId) {
		CourseFormActivity.showModifyForm(opener, courseId);
		// Builds the form from the intent showModifyForm() started on the opener.
		return next(opener, CourseFormActivity.class);
	}

	@Test
	public void photosAreAddedReplacedAndDeletedOnTheServer() throws Exception {
		CourseFormActivity form = openEdit(host, "co1");
		final DataListView step1 = list(form, R.id.course_form_step1);
		assertEquals(2, grid(step1).getCount());
		// co1 starts with one picture, so item 1 is the add cell; choice 0 is the camera.
		grid(step1).performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		// The camera request names an EXTRA_OUTPUT file; the test writes a picture there and
		// answers with no data intent, as camera apps do.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB), "png", new File(photo.getPath()));
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		StandIn.idleUntil(() -> grid(step1).getCount() == 3);
		// The server already holds two pictures, so the camera photo was uploaded as soon as it
		// was taken.
		assertEquals(2, images("co1").size());

		// Item 0 is the existing picture; choice 0 replaces it, which opens the photo dialog
		// answered by gallery().
		grid(step1).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File replacement = picture("r.png", 640, 480);
		gallery(form, replacement);
		// Waits until the first stored picture no longer has its seeded url.
		StandIn.idleUntil(() -> !images("co1").get(0).optString("imgUrl").endsWith("cp1a.png"));
		String url = images("co1").get(0).optString("imgUrl");
		// The server stores exactly the replacement file's bytes under the new url.
		assertArrayEquals(Files.readAllBytes(replacement.toPath()), server.file(url.substring(StandInServer.FILE_URL_PREFIX.length())));
		StandIn.idleUntil(() -> url.equals(grid(step1).getDataItem(0).getString("url")));

		// Item 1 is now the camera photo; choice 1 deletes it on the server too, leaving only ci1.
		grid(step1).performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		StandIn.idleUntil(() -> grid(step1).getCount() == 2);
		assertEquals("ci1", images("co1").get(0).optString("id"));
		assertEquals(1, images("co1").size());
	}

	@Test
	public void anEditedCourseIsSavedStepByStepAndTheListShowsIt() throws Exception {
		ActivityController<CourseHomeHost> home = Robolectric.buildActivity(CourseHomeHost.class).setup();
		rows(home.get(), R.id.list_view, 2);
		CourseFormActivity form = openEdit(home.get(), "co1");
		DataListView step1 = list(form, R.id.course_form_step1);
		// Step 1 opens already filled from co1's stored values.
		assertEquals("少儿美术|艺术|美术", input(step1, 3).getText() + "|" + value(step1, 2) + "|" + value(step1, 4));
		input(step1, 3).setText("少儿水彩画");
		submit(form, R.id.course_form_step1);
		DataListView step2 = list(form, R.id.course_form_step2);
		// Step 2 is likewise filled with co1's phone, choices and period.
		assertEquals("02088886666|允许免费试听|学生上门|常年|2024/03/01 - 2024/06/30", input(step2, 3).getText() + "|"
				+ value(step2, 2) + "|" + value(step2, 4) + "|" + value(step2, 5) + "|" + value(step2, 6));
		locate();
		submit(form, R.id.course_form_step2);
		list(form, R.id.course_form_step3);
		assertEquals("保存", text(form.findViewById(R.id.course_form_step3), R.id.button_submit));
		submit(form, R.id.course_form_step3);
		// Saving an edited course finishes the form straight after the click, with no wait.
		assertTrue(form.isFinishing());
		JSONObject course = server.find("courses", "id", "co1");
		// An edited course keeps status 2 and its stored end date.
		assertEquals("少儿水彩画|2|2024/06/30", course.optString("title") + "|" + course.optInt("status") + "|"
				+ course.optString("periodEndDateStr"));

		home.pause().resume();
		// The resumed home list reloads, and its first row shows the new title.
		StandIn.idleUntil(() -> CourseManageTest.courseTitle(home.get(), 0).equals("少儿水彩画"));
	}

	@Test
	public void stepTwoSavesWithoutALocation() throws Exception {
		CourseFormActivity form = openEdit(host, "co1");
		list(form, R.id.course_form_step1);
		submit(form, R.id.course_form_step1);
		list(form, R.id.course_form_step2);
		// The location is cleared only after step 2 is shown, just before it is submitted.
		unlocate();
		submit(form, R.id.course_form_step2);
		list(form, R.id.course_form_step3);
		// "lat" is stored empty while the phone is saved unchanged.
		assertEquals("|02088886666", server.find("courses", "id", "co1").optString("lat") + "|"
				+ server.find("courses", "id", "co1").optString("phone"));
	}

	@Test
	public void eachStepRefusesAMissingRequiredFieldWithItsTip() throws Exception {
		CourseFormActivity.showAddForm(host);
		CourseFormActivity add = next(host, CourseFormActivity.class);
		list(add, R.id.course_form_step1);
		submit(add, R.id.course_form_step1);
		assertEquals("请添加课程照片", ShadowToast.getTextOfLatestToast());
		// The refused add leaves the new course row with an empty title.
		assertEquals("", server.find("courses", "id", add.getCourseId()).optString("title"));

		CourseFormActivity form = openEdit(host, "co1");
		input(list(form, R.id.course_form_step1), 1).setText("");
		submit(form, R.id.course_form_step1);
		assertEquals("请输入分店名称", ShadowToast.getTextOfLatestToast());
		input(list(form, R.id.course_form_step1), 1).setText("阳光艺术中心");
		submit(form, R.id.course_form_step1);
		DataListView step2 = list(form, R.id.course_form_step2);
		// A phone made only of a space counts as missing.
		input(step2, 3).setText(" ");
		submit(form, R.id.course_form_step2);
		assertEquals("请输入咨询电话", ShadowToast.getTextOfLatestToast());
		// A refused step 2 never reveals step 3 and leaves the stored phone untouched.
		assertEquals(View.GONE, form.findViewById(R.id.course_form_step3).getVisibility());
		assertEquals("02088886666", server.find("courses", "id", "co1").optString("phone"));
	}

	@Test
	public void backWithUnsavedChangesAsksFirst() throws Exception {
		CourseFormActivity form = openEdit(host, "co1");
		DataListView step1 = list(form, R.id.course_form_step1);
		input(step1, 3).setText("少儿国画");
		// A changed title makes back ask first: cancel keeps the form open, OK finishes it without
		// saving.
		form.findViewById(R.id.top_title_back).performClick();
		assertFalse(form.isFinishing());
		CourseManageTest.popup().findViewById(R.id.dialog_cancel).performClick();
		assertFalse(form.isFinishing());
		form.findViewById(R.id.top_title_back).performClick();
		CourseManageTest.popup().findViewById(R.id.dialog_ok).performClick();
		assertTrue(form.isFinishing());
		assertEquals("少儿美术", server.find("courses", "id", "co1").optString("title"));

		// co2 is left unchanged, so back finishes at once without asking.
		CourseFormActivity unchanged = openEdit(host, "co2");
		list(unchanged, R.id.course_form_step1);
		unchanged.findViewById(R.id.top_title_back).performClick();
		assertTrue(unchanged.isFinishing());
	}

	@Test
	public void stepTwoKeepsItsValuesWhenTheScreenIsRecreated() throws Exception {
		CourseFormActivity.showModifyForm(host, "co1");
		ActivityController<CourseFormActivity> form = Robolectric.buildActivity(CourseFormActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		list(form.get(), R.id.course_form_step1);
		// Recreating on step 1 still loads the course, and it can be submitted.
		form.recreate();
		list(form.get(), R.id.course_form_step1);
		submit(form.get(), R.id.course_form_step1);

		DataListView step2 = list(form.get(), R.id.course_form_step2);
		assertEquals("02088886666|学生上门", input(step2, 3).getText() + "|" + value(step2, 4));
		input(step2, 0).setText("2600");
		// After recreation on step 2, the typed price and the loaded phone both survive.
		form.recreate();
		step2 = list(form.get(), R.id.course_form_step2);
		assertEquals("2600|02088886666", input(step2, 0).getText() + "|" + input(step2, 3).getText());
	}

	@Test
	public void aScreenRecreatedWhileTheCourseLoadsLoadsItAgain() throws Exception {
		CourseFormActivity.showModifyForm(host, "co1");
		ActivityController<CourseFormActivity> form;
		// The first screen's load stays pending until recreation, so the recreated screen must
		// load the course again.
		synchronized (server) { // the server answers nothing until the screen is recreated
			form = Robolectric.buildActivity(CourseFormActivity.class, shadowOf(host).getNextStartedActivity()).setup();
			form.recreate();
		}
		DataListView step1 = list(form.get(), R.id.course_form_step1);
		assertEquals("少儿美术|艺术", input(step1, 3).getText() + "|" + value(step1, 2));
	}
}
