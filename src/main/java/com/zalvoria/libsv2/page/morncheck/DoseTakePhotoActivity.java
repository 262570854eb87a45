/*
 * Collects medicine photos: each one comes from the camera app's thumbnail or a gallery pick, is
 * written to a uniquely named JPEG in the cache folder and uploaded through
 * AppMainForBoth.mediaService. Every finished upload adds an item to mResult, adds its URL to
 * mImgUrls and shows it in the preview. The confirm button returns both to the caller and is
 * refused until at least one upload has finished; the optional "weekDate" extra only sets the
 * subtitle.
 */
package com.zalvoria.libsv2.page.morncheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.google.common.io.ByteStreams;
import com.squareup.picasso.Picasso;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.AppMainForBoth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Takes (camera app) or picks (gallery) photos of a child's medicine and uploads each through the
 * media service. 确定 returns DOSE_TAKE_PHOTO_RESULT with "result" (items {imgUrl, thumbnailUrl})
 * and "imgUrls" (the uploaded URLs).
 */
public class DoseTakePhotoActivity extends KwbBaseActivity implements View.OnClickListener {

	/**
	 * Returned as the result code in place of RESULT_OK, so the caller must test resultCode
	 * against this value; it equals REQUEST_DOSE_TAKE_PHOTO, which the caller sees as the request
	 * code.
	 */
	public static final int DOSE_TAKE_PHOTO_RESULT = 0x2001;
	public static final int REQUEST_DOSE_TAKE_PHOTO = 0x2001;
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	/**
	 * mResult and mImgUrls grow together, one entry each per finished upload, and nothing here
	 * ever removes an entry.
	 */
	private final DataResult mResult = new DataResult();
	private final ArrayList<String> mImgUrls = new ArrayList<String>();
	private String mWeekDate;
	private ImageView mPreview;

	public static void show(Activity activity, String weekDate) {
		Intent intent = new Intent(activity, DoseTakePhotoActivity.class);
		intent.putExtra("weekDate", weekDate);
		activity.startActivityForResult(intent, REQUEST_DOSE_TAKE_PHOTO);
	}

	@Override
	protected void onInitParams(@NonNull Bundle extras) {
		mWeekDate = extras.getString("weekDate");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_dose_take_photo_activity);
		mTopTitleView.setTitle(getString(R.string.libsv2_dose_take_photo_title));
		// The subtitle is set only when the caller gave a week date.
		if (mWeekDate != null) {
			mTopTitleView.setSubTitle(mWeekDate);
		}
		mPreview = (ImageView) findViewById(R.id.dose_take_photo_preview);
		findViewById(R.id.dose_take_photo_camera).setOnClickListener(this);
		findViewById(R.id.dose_take_photo_album).setOnClickListener(this);
		findViewById(R.id.dose_take_photo_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dose_take_photo_camera) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} else if (id == R.id.dose_take_photo_album) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM);
		} else if (id == R.id.dose_take_photo_confirm) {
			// Counts finished uploads, not picks: a photo still uploading, or one whose upload
			// failed, does not allow confirming.
			if (mImgUrls.isEmpty()) {
				Tips.showTips(getString(R.string.libsv2_dose_take_photo_none));
				return;
			}
			Intent data = new Intent();
			data.putExtra("result", mResult);
			data.putExtra("imgUrls", mImgUrls);
			setResult(DOSE_TAKE_PHOTO_RESULT, data);
			finish();
		}
	}

	/** The camera app answers a thumbnail bitmap ("data"), the gallery a content Uri. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery, or an answer without data, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// A random UUID in the name gives every photo its own file, so a later pick never
		// overwrites an earlier one.
		File photo = new File(getCacheDir(), "dose_" + UUID.randomUUID() + ".jpg");
		try {
			// Without EXTRA_OUTPUT the camera app returns only a small bitmap in the "data" extra,
			// which is saved here as JPEG at quality 90.
			if (requestCode == REQUEST_CAMERA && data.getParcelableExtra("data") != null) {
				Bitmap bitmap = data.getParcelableExtra("data");
				try (OutputStream out = new FileOutputStream(photo)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			} else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
				copy(data.getData(), photo);
			} else {
				// A request code or answer this screen does not handle uploads nothing.
				return;
			}
		} catch (IOException e) {
			Tips.showTips(getString(R.string.libsv2_dose_take_photo_failed));
			return;
		}
		upload(photo);
	}

	private void copy(Uri uri, File to) throws IOException {
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(to)) {
			// openInputStream can return null; this is treated like a read failure, so
			// onActivityResult shows the failure tip.
			if (in == null) {
				throw new IOException("no data: " + uri);
			}
			ByteStreams.copy(in, out);
		}
	}

	private void upload(File photo) {
		// The upload is aliased by the local file name, which is unique per photo.
		UploadOptions options = new UploadOptions.Builder().aliases(photo.getName()).build();
		AppMainForBoth.mediaService.upload(photo, "kwbandroid", options, new UploadListener() {
			@Override
			public void onUploading(UploadTask task) {
				Tips.showWaitingTips(getString(R.string.libsv2_dose_take_photo_uploading));
			}

			@Override
			public void onUploadFailed(UploadTask task, FailReason reason) {
				Tips.hiddenWaitingTips();
				Tips.showTips(getString(R.string.libsv2_dose_take_photo_failed));
			}

			@Override
			public void onUploadComplete(UploadTask task) {
				Tips.hiddenWaitingTips();
				// The same URL serves as both full image and thumbnail in the returned item.
				String url = task.getResult().url;
				DataItem item = new DataItem();
				item.setString("imgUrl", url);
				item.setString("thumbnailUrl", url);
				mResult.addItem(item);
				mImgUrls.add(url);
				// The preview always shows the most recently finished upload.
				Picasso.with(DoseTakePhotoActivity.this).load(url).into(mPreview);
			}

			@Override
			public void onUploadCancelled(UploadTask task) {
				// Cancelling only hides the waiting tip; nothing is added.
				Tips.hiddenWaitingTips();
			}
		});
	}
}
