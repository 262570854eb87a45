/*
 * A base scanner screen: onResume opens the camera and onPause releases it, while the surface
 * callbacks supply or drop the holder. startPreview runs from both onResume and surfaceCreated,
 * since either may come last, and does nothing until both camera and holder exist. Each preview
 * frame is decoded on the camera's callback; the first success removes the callback and calls
 * onScanSuccess, so a resume yields at most one result. Subclasses implement onScanSuccess and may
 * override onBackAction, and tab taps go to the listener with their index.
 */
package com.zalvoria.libsv1.xzing;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.view.TopTitleView;

/**
 * The QR scanner screen: a title bar, the camera preview (android.hardware.Camera), a status line
 * and three tabs (0 scan, 1 mTodayCheck, 2 mViewDetailLayout; the last two hidden until a screen
 * shows them). Each preview frame is decoded with zxing; the first code found goes to
 * onScanSuccess, and frames are decoded again once the screen is resumed.
 */
public abstract class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public interface OnTabClickListener {
		void onTabClick(int index, View view);
	}

	protected TopTitleView mTitleView;
	protected TextView mStatusView;
	protected View mTodayCheck;
	protected View mViewDetailLayout;

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private OnTabClickListener mTabListener;
	/**
	 * One reader serves every frame; decode resets it after each try.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();

	protected abstract void onScanSuccess(Result rawResult);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libsv1_capture_activity);
		mTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		mTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackAction();
			}
		});
		mStatusView = (TextView) findViewById(R.id.capture_status);
		mTodayCheck = findViewById(R.id.capture_tab_today);
		mViewDetailLayout = findViewById(R.id.capture_tab_detail);
		// The array order fixes the index each tab reports: 0, 1, 2.
		int[] tabs = {R.id.capture_tab_scan, R.id.capture_tab_today, R.id.capture_tab_detail};
		for (int i = 0; i < tabs.length; i++) {
			// Copied to a final local so each listener keeps its own index.
			final int index = i;
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTabListener != null) {
						mTabListener.onTabClick(index, v);
					}
				}
			});
		}
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	public void setOnTabListener(OnTabClickListener listener) {
		mTabListener = listener;
	}

	/**
	 * Both the title's back button and the hardware back key end here; the default closes the
	 * screen.
	 */
	protected void onBackAction() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackAction();
			// Returning true consumes the key, so the Activity's default back handling does not
			// also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only API 23 and up need the runtime check; while the permission is missing, each resume
		// asks again and opens no camera.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// the screen resumes again once the user has answered
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
			return;
		}
		try {
			// Opens the first back-facing camera; it throws if the camera is busy or unavailable.
			// Opened on the main thread, its preview callbacks, and so onScanSuccess, run there
			// too.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
			mStatusView.setText(R.string.libsv1_capture_no_camera);
			mStatusView.setVisibility(View.VISIBLE);
			return;
		}
		// Registered on every resume, which re-arms scanning after a success removed the callback.
		mCamera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The callback is cleared before stopping and release, so no frame arrives for a
			// released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		// Starts only when both the camera and the surface exist, whichever came last.
		if (mCamera != null && mHolder != null) {
			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (Exception e) {
				mStatusView.setText(R.string.libsv1_capture_no_camera);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so a later startPreview cannot use a destroyed surface.
		mHolder = null;
	}

	/** Decodes the frame's luminance (the Y plane that every preview format starts with). */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frame size is read per frame from the camera's current parameters.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result = decode(data, size.width, size.height);
		if (result != null) {
			// Removed before onScanSuccess, so no further frame is decoded until the next resume.
			camera.setPreviewCallback(null);
			onScanSuccess(result);
		}
	}

	private Result decode(byte[] data, int width, int height) {
		// Uses the whole frame as the crop (0, 0, width, height) without mirroring; only the first
		// width*height bytes are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// A frame with no readable code gives null and scanning goes on with the next frame.
			return null;
		} finally {
			// Runs on both success and failure, so no state carries into the next frame.
			mReader.reset();
		}
	}
}
