/*
 * Hosts a SendMultiPhotoView and picks one of its three set-ups from the launch extras. Either
 * launcher packs its arguments into a bundle, and onInitParams reads all four keys back.
 * setupViews then branches on the send type: text only, an image with a picture path, or sending
 * to a named group. The view's done callback closes the screen, its quick-send callback opens
 * QuickPhotoChooseObjectActivity, and every activity result is passed back to the view.
 */
package com.zalvoria.app_teacher.pages.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.sns.SendMultiPhotoView;

public class SendMultiPhotoActivity extends KwbBaseActivity {

    /**
     * Send types read from the sendType extra; any other value, including the 0 that Bundle.getInt
     * returns when the key is absent, selects the group branch in setupViews.
     */
    public static final int ONLY_SEND_TEXT = 1;
    public static final int SENDIMAGE = 2;

    private SendMultiPhotoView mSendMutilPhotoView;
    private String mGroupId;
    private String mSendObjectName;
    private int mCurrentType = SENDIMAGE;
    private String mPicPath;

    /**
     * Group launch: it sets no sendType, so onInitParams stores 0 into mCurrentType and setupViews
     * takes the groupId/groupName branch.
     */
    public static void showSendMultiPhotoActivity(Activity activity, String groupId, String groupName) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("groupId", groupId);
        bundle.putString("groupName", groupName);
        intent.putExtras(bundle);
        intent.setClass(activity, SendMultiPhotoActivity.class);

        activity.startActivityForResult(intent, 0);
    }

	public static void showSendMultiPhotoActivity(Activity activity, int sendType, String picPath) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		bundle.putInt("sendType", sendType);
		bundle.putString("picPath", picPath);
		intent.putExtras(bundle);
		intent.setClass(activity, SendMultiPhotoActivity.class);
		
		activity.startActivityForResult(intent, 0);
	}

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {

        mGroupId = bundle.getString("groupId");
        mSendObjectName = bundle.getString("groupName");
        // Replaces the SENDIMAGE field default with the extra; with no sendType extra present the
        // value becomes 0.
        mCurrentType = bundle.getInt("sendType");
        mPicPath = bundle.getString("picPath");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.send_multi_photos_activity);

        mSendMutilPhotoView = (SendMultiPhotoView) findViewById(R.id.send_multi_photo_view);
        if(mCurrentType == ONLY_SEND_TEXT) {
            mSendMutilPhotoView.showSendMultiPhotoView(savedInstanceState, true, null);
        } else if(mCurrentType == SENDIMAGE) {
        	mSendMutilPhotoView.showSendMultiPhotoView(savedInstanceState, false, mPicPath);
        } else {
            mSendMutilPhotoView.showSendMultiPhotoView(savedInstanceState, mGroupId, mSendObjectName);
        }
        mSendMutilPhotoView.setOnClickDoneListener(new SendMultiPhotoView.OnClickDoneListener() {
            @Override
            public void finishDone() {
                backToParentActivity();
            }

            @Override
            public void quickSendMessageChooseObject(String content, String imgUrl) {
                QuickPhotoChooseObjectActivity.showQuickPhotoChooseObjectActivity(SendMultiPhotoActivity.this, content, imgUrl);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results, including QuickPhotoChooseObjectActivity's reply to
        // SEND_MULTI_PHOTOS_OBJECT_REQUEST, go to the view; the null check skips forwarding if
        // setupViews has not yet found the view.
        if(mSendMutilPhotoView != null) {
            mSendMutilPhotoView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
