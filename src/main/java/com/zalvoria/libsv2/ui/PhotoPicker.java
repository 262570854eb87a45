package com.zalvoria.libsv2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.common.io.ByteStreams;
import com.zalvoria.libsv1.misc.Tips;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks photos through Android's own camera or gallery app, for a result of the host screen.
 * The camera writes into a file under the host's cache; gallery pictures that aren't local files
 * are copied there, so every answer is a local path. A single photo smaller than the minimum size
 * is refused, and one larger than the maximum size is scaled down into a copy.
 */
public class PhotoPicker {

	/**
	 * The host passes these back through its own onActivityResult, so its other request codes must
	 * not use these values.
	 */
	private static final int REQUEST_CAMERA = 0x7101;
	private static final int REQUEST_ALBUM_MULTI = 0x7102;
	private static final int REQUEST_ALBUM = 0x7103;

	private final Activity mActivity;
	private String mPictureSavePath;
	private int mMaxCount = 1;
	private int mPickerTag;
	/**
	 * A zero maximum means no limit on that side; a zero minimum lets any size pass.
	 */
	private int mMaxWidth, mMaxHeight, mMinWidth, mMinHeight;

	public PhotoPicker(Activity activity) {
		mActivity = activity;
	}

	public void setMaxSize(int width, int height) {
		mMaxWidth = width;
		mMaxHeight = height;
	}

	public void setMinImageSize(int width, int height) {
		mMinWidth = width;
		mMinHeight = height;
	}

	/** What the caller will do with the photo, read back when it arrives. */
	public void setPickerTag(int tag) {
		mPickerTag = tag;
	}

	public int getPickerTag() {
		return mPickerTag;
	}

	/**
	 * The host must call this and onRestoreInstanceState: the screen may be recreated while the
	 * camera app runs, and the camera file's path would otherwise be lost.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("PhotoPicker.path", mPictureSavePath);
		outState.putInt("PhotoPicker.maxCount", mMaxCount);
		outState.putInt("PhotoPicker.tag", mPickerTag);
	}

	/** Takes back a pending camera file; a null bundle changes nothing. */
	public void onRestoreInstanceState(Bundle savedState) {
		if (savedState != null) {
			mPictureSavePath = savedState.getString("PhotoPicker.path");
			// Defaults to 1, as the field does.
			mMaxCount = savedState.getInt("PhotoPicker.maxCount", 1);
			mPickerTag = savedState.getInt("PhotoPicker.tag");
		}
	}

	/** Offers 拍照 or 从相册选择, for one photo (see onActivityResult). */
	public void showPickerChoice() {
		new AlertDialog.Builder(mActivity)
				.setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePhoto();
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							mActivity.startActivityForResult(intent, REQUEST_ALBUM);
						}
					}
				})
				.show();
	}

	/** Offers 拍照 (one photo) or 从相册选择 (at most maxCount pictures). */
	public void showPickerChoiceMultiPic(final int maxCount) {
		new AlertDialog.Builder(mActivity)
				.setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePhoto();
						} else {
							// Set only on the gallery path; the camera path keeps the earlier
							// count.
							mMaxCount = maxCount;
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							// The gallery can't be told a count, so onLocalAlbumResult cuts the
							// list to maxCount.
							intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
							mActivity.startActivityForResult(intent, REQUEST_ALBUM_MULTI);
						}
					}
				})
				.show();
	}

	private void takePhoto() {
		// A timestamp name gives each photo a new file.
		File file = new File(pictureDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		// Recorded before the camera starts, so its answer can find the file.
		mPictureSavePath = file.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		mActivity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	private File pictureDir() {
		File dir = new File(mActivity.getCacheDir(), "photo_picker");
		dir.mkdirs();
		return dir;
	}

	/** True for a picker's answer that carries a photo (not a cancel). */
	public boolean isPhotoPickerActivityResult(int requestCode, int resultCode, Intent data) {
		// True for all three codes, though multi-picture gallery answers are read by
		// onLocalAlbumResult; onActivityResult returns null for them.
		return resultCode == Activity.RESULT_OK
				&& (requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM_MULTI || requestCode == REQUEST_ALBUM);
	}

	/**
	 * The camera's photo or the one picture of showPickerChoice's album, sized to the limits; null
	 * when this answer is not one, holds no picture or the picture is too small.
	 */
	public String onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		String path = null;
		// The file must exist: an OK answer alone doesn't show that the camera wrote it.
		if (requestCode == REQUEST_CAMERA && mPictureSavePath != null && new File(mPictureSavePath).isFile()) {
			path = mPictureSavePath;
		} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			path = localPath(data.getData());
		}
		String result = path == null ? null : sized(path);
		if (result != null) {
			// getPictureSavePath then gives the delivered picture, which may be a cut or scaled
			// copy.
			mPictureSavePath = result;
		}
		return result;
	}

	private String sized(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Reads the size only; no pixels are loaded.
		BitmapFactory.decodeFile(path, bounds);
		// A file BitmapFactory can't read leaves a non-positive size.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		if (bounds.outWidth < mMinWidth || bounds.outHeight < mMinHeight) {
			Tips.showTips("图片太小，请选择不小于" + mMinWidth + "x" + mMinHeight + "的图片");
			return null;
		}
		// Shapes are compared by cross-multiplying: 4000x3000 against 4:3 gives 12000 = 12000, so
		// nothing is cut.
		if (mScaleX > 0 && mScaleY > 0 && bounds.outWidth * mScaleY != bounds.outHeight * mScaleX) {
			path = cropped(path);
			if (path == null) {
				return null;
			}
			// Reads the cut copy's size for the scaling below; bounds still decodes the size only.
			BitmapFactory.decodeFile(path, bounds);
		}
		// With a 1000x1000 limit, 4000x3000 scales by 0.25 to 1000x750, and 1000x3000 by 1/3 to
		// 333x1000.
		float scale = 1f;
		if (mMaxWidth > 0 && bounds.outWidth > mMaxWidth) {
			scale = mMaxWidth / (float) bounds.outWidth;
		}
		// Height is tested after the width's factor, so the smaller factor wins.
		if (mMaxHeight > 0 && bounds.outHeight * scale > mMaxHeight) {
			scale = mMaxHeight / (float) bounds.outHeight;
		}
		// Nothing to shrink: the picked path, or the cut copy, is returned as it is.
		if (scale >= 1f) {
			return path;
		}
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null) {
			return null;
		}
		// Math.max keeps each side at least one pixel for extreme shapes.
		Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, (int) (bounds.outWidth * scale)),
				Math.max(1, (int) (bounds.outHeight * scale)), true);
		return save(scaled, "sized_");
	}

	/** The gallery's pictures as local paths (at most the count asked for), or null when this answer is not one. */
	public ArrayList<String> onLocalAlbumResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_ALBUM_MULTI || resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Several picks arrive in ClipData; a single pick may come only through getData.
		ClipData clip = data.getClipData();
		for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
			uris.add(clip.getItemAt(i).getUri());
		}
		if (uris.isEmpty() && data.getData() != null) {
			uris.add(data.getData());
		}
		ArrayList<String> paths = new ArrayList<String>();
		for (Uri uri : uris) {
			String path = localPath(uri);
			// Unreadable URIs are skipped and don't count toward mMaxCount; picks beyond it are
			// dropped.
			if (path != null && paths.size() < mMaxCount) {
				paths.add(path);
			}
		}
		return paths;
	}

	/** A file URI's path, or a copy of the content under the cache; null if it can't be read. */
	private String localPath(Uri uri) {
		// A file URI is used where it lies, without a copy.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// nanoTime keeps copies distinct; the name ends in .jpg whatever the content's type.
		File copy = new File(pictureDir(), "album_" + System.nanoTime() + ".jpg");
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			OutputStream out = new FileOutputStream(copy);
			try {
				ByteStreams.copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			return copy.getPath();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Zero in either leaves pictures uncut (see sized).
	 */
	private int mScaleX, mScaleY;

	/** The shape of the photo (width : height); a picture of another shape is cut to it around its centre. */
	public void setScaleSize(int x, int y) {
		mScaleX = x;
		mScaleY = y;
	}

	/** The last photo that the picker gave (or the camera's file while it is being taken). */
	public String getPictureSavePath() {
		return mPictureSavePath;
	}

	private String cropped(String path) {
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null) {
			return null;
		}
		// 3000x2000 at 1:1 gives 2000x2000 at offset (500, 0); 1000x1000 at 4:3 gives 1000x750 at
		// (0, 125). Integer division rounds down.
		int width = Math.min(source.getWidth(), source.getHeight() * mScaleX / mScaleY);
		int height = width * mScaleY / mScaleX;
		Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
				Math.max(1, width), Math.max(1, height));
		return save(cut, "cut_");
	}

	/** Keeps the picture as a JPEG file in the picture folder; its path, or null when it can't be written. */
	private String save(Bitmap picture, String prefix) {
		File copy = new File(pictureDir(), prefix + System.nanoTime() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(copy);
			try {
				// Quality 90; every saved copy is a JPEG, whatever the picture's first format.
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return copy.getPath();
		} catch (IOException e) {
			return null;
		}
	}
}
