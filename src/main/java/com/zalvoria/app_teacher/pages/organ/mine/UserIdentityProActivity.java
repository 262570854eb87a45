/*
 * Uploads a photo for teacher-certificate or professional-qualification verification, chosen by
 * the identityType extra. The type sets the title, the tip text and which image URL from the
 * server is shown. On start FetchUserIdentityInfo loads the current record into mResponseData,
 * which provides the earlier image and any notice. A photo picked with PhotoPicker is decoded in
 * the background into mPhotoBytes. Those bytes take priority over the server image and enable
 * submit. UpdateUserIdentityInfo posts an empty detail item with the bytes and, on success, flags
 * the home list for refresh and closes.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 教师证、专业资质认证页面都使用此
 */
public class UserIdentityProActivity extends KwbBaseActivity {

    /**
     * Defaults to TEACHER both here and when the extra is missing; every check below treats any
     * value other than TEACHER as professional qualification.
     */
    private int mIdentityType = UserIdentityType.TEACHER; // 1:身份，2:教师，3:专业资质

    /**
     * Null until a photo is picked or restored and decodes successfully; whether it is null
     * decides local versus server image and whether submit gets enabled.
     */
    private byte[] mPhotoBytes;
    private PhotoPicker mPhotoPicker = new PhotoPicker(this);
    /**
     * Empty means no local photo; saved under "photoPath" so that a recreated activity can decode
     * it again.
     */
    private String mPhotoPath = "";
    private TextView mFormTips;
    private ImageView mPhotoView;
    private Button mSubmitButton;

    /**
     * Reused across fetches: cleared and refilled each time, and read by updateLocalPhotoView for
     * the server image URL.
     */
    private final DataItem mResponseData = new DataItem();

    public static void showIdentityTeacher(Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("identityType", UserIdentityType.TEACHER); // 1:身份，2:教师，3:专业资质
        intent.setClass(activity, UserIdentityProActivity.class);
        activity.startActivity(intent);
    }

    public static void showIdentityProfessional(Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("identityType", UserIdentityType.PROFESSIONAL); // 1:身份，2:教师，3:专业资质
        intent.setClass(activity, UserIdentityProActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        mIdentityType = params.getInt("identityType", UserIdentityType.TEACHER);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.user_identity_pro_activity);
        mPhotoPicker.setMaxSize(2048, 2048);
        mPhotoPicker.setMinImageSize(640 ,640);
        mPhotoPicker.onRestoreInstanceState(savedInstanceState);

        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        if (mIdentityType == UserIdentityType.TEACHER) {
            titleView.setTitle("教师证认证");
        } else {
            titleView.setTitle("专业资质认证");
        }
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFormTips = (TextView) findViewById(R.id.form_tips);
        mFormTips.setVisibility(View.GONE);

        TextView topTips = (TextView) findViewById(R.id.top_tips_msg);
        if (mIdentityType == UserIdentityType.TEACHER) {
            topTips.setText("请提交在有效期内的教师证的照片，需保证头像及文字清晰可见。");
        } else {
            topTips.setText("请提交在有效期内的专业资质认证的照片，需保证头像及文字清晰可见。");
        }

        findViewById(R.id.identity_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoPicker.showPickerChoice();
            }
        });

        mPhotoView = (ImageView) findViewById(R.id.identity_upload_image);

        mSubmitButton = (Button) findViewById(R.id.submit_button);
        // Starts disabled; only the local-photo branch of updateLocalPhotoView enables it, so
        // nothing can be submitted before a photo has been decoded.
        mSubmitButton.setEnabled(false);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateUserIdentityInfo().execute();
            }
        });

        // If decoding the restored path fails, mPhotoBytes stays null and the view falls back to
        // the server image path.
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString("photoPath", "");
            if (!TextUtils.isEmpty(mPhotoPath)) {
                mPhotoBytes = BitmapUtil.getBitmapBytesForPath(mPhotoPath, -1, -1, 2048 * 1024,  -1);
                updateLocalPhotoView();
            }
        }
        // Runs on every setupViews, including after recreation; its completion calls
        // updateLocalPhotoView again, which keeps a restored local photo ahead of the server
        // image.
        new FetchUserIdentityInfo().execute();
    }

    /**
     * Priority: decoded local bytes, then the server URL for the current type, then a transparent
     * image. Example: type PROFESSIONAL, no pick, professionImageUrl present: the image loads from
     * that URL and submit is left as it is.
     */
    private void updateLocalPhotoView() {
        if (mPhotoBytes != null) {
            // The view is loaded from the file path; the bytes only select this branch and are
            // what gets submitted.
            Picasso.with(this).load(new File(mPhotoPath))
                    .placeholder(R.drawable.transparent_image).error(R.drawable.transparent_image)
                    .into(mPhotoView);
            mSubmitButton.setEnabled(true);
        } else {
            String photoPath;
            if (mIdentityType == UserIdentityType.TEACHER) {
                photoPath = mResponseData.getString("teacherImageUrl");
            } else {
                photoPath = mResponseData.getString("professionImageUrl");
            }
            if (!TextUtils.isEmpty(photoPath)) {
                Picasso.with(this).load(photoPath)
                        .placeholder(R.drawable.transparent_image).error(R.drawable.transparent_image)
                        .into(mPhotoView);
            } else {
                mPhotoView.setImageResource(R.drawable.transparent_image);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", mPhotoPath);
        mPhotoPicker.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            final String picturePath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (picturePath != null) {
                new ProgressTipsTask() {
                    private byte[] mImageBytes;

                    @Override
                    protected DataResult doInBackground(String... strings) {
                        // The photo is decoded off the main thread. mPhotoBytes and mPhotoPath change
                        // only when decoding succeeds, so a failed pick leaves the earlier photo in place.
                        mImageBytes = BitmapUtil.getBitmapBytesForPath(picturePath, -1, -1, 2048 * 1024, -1);
                        return null;
                    }

                    @Override
                    protected void onTaskFinished(DataResult result) {
                        if (mImageBytes != null) {
                            mPhotoBytes = mImageBytes;
                            mPhotoPath = picturePath;
                            updateLocalPhotoView();
                        }
                    }
                }.execute();
            }
        }
    }

    private class FetchUserIdentityInfo extends SilentTask {

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.getUserIdentityInfo(mIdentityType);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                // Cleared before appending so fields from an earlier response do not remain.
                mResponseData.clear().append(result.detailinfo);
                updateLocalPhotoView();
                // The notice is shown only when the server sends a message and is hidden
                // otherwise; on error the message appears as a tip instead.
                if (!TextUtils.isEmpty(result.message)) {
                    mFormTips.setVisibility(View.VISIBLE);
                    mFormTips.setText("*注意：" + result.message);
                } else {
                    mFormTips.setVisibility(View.GONE);
                }
            } else {
                Tips.showTips(result.message);
            }
        }
    }

    private class UpdateUserIdentityInfo extends ProgressTipsTask {

        @Override
        protected DataResult doInBackground(String... params) {
            // The request has no form fields: detail stays empty, and the identity type and photo
            // bytes carry the data.
            DataItem detail = new DataItem();
            return ApiUser.saveUserIdentityInfo(mIdentityType, detail, mPhotoBytes);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                UserIdentityHomeActivity.setNeedRefreshData();
                finish();
            }
        }
    }
}
