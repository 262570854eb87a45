package com.zalvoria.app_teacher.pages.kindergarten.morncheck;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvoria.libsv1.xzing.CaptureActivity;

import com.zalvoria.app_teacher.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the morning check tests share: the stand-in server with a signed-in user and a host screen,
 * camera frames holding a QR code, the next screen, the rows and texts shown.
 */
@RunWith(RobolectricTestRunner.class)
abstract class MornCheckScreens {

	/**
	 * The dial test in StudentFileClassTest expects this same number for the class's childcare
	 * teacher.
	 */
	static final String CHILDCARE_WORKER = "13800000003";

	private final String mPhone;
	StandInServer server;
	Activity host;

	/**
	 * The phone is signed in before each test.
	 */
	MornCheckScreens(String phone) {
		mPhone = phone;
	}

	/**
	 * Each test gets a fresh server and sign-in; host is a blank activity that only starts the
	 * screens under test.
	 */
	@Before
	public void startServer() throws Exception {
		server = StandIn.start();
		StandIn.signIn(mPhone);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Hands the scanner's camera a preview frame (NV21, its luminance first) showing the text as a QR
	 * code, or a blank frame for null.
	 */
	static void scan(CaptureActivity scanner, String text) throws Exception {
		// mCamera is private, so reflection reaches it.
		Field field = CaptureActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds width*height luminance bytes followed by half as many chroma bytes: a 640x480
		// preview gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// An all-white frame leaves only the code's dark modules black.
		java.util.Arrays.fill(frame, (byte) 255);
		// A new BitMatrix is all clear, so a null text yields a blank white frame.
		BitMatrix code = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// This centres the 200x200 code and needs a preview at least 200 wide and high, or the
		// offsets go negative.
		int left = (size.width - 200) / 2;
		int top = (size.height - 200) / 2;
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				if (code.get(x, y)) {
					// Only the luminance plane is written, row-major with width bytes per row.
					frame[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** The screen that the activity started last, created and resumed. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each call sees the following
		// start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but started " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The row as the list or grid draws it. */
	static View row(AdapterView<?> list, int position) {
		// Passing a null convertView makes the adapter build a fresh row, whether or not it is on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View parent, int id) {
		// A missing parent or view gives null rather than throwing.
		View view = parent == null ? null : parent.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}
}
