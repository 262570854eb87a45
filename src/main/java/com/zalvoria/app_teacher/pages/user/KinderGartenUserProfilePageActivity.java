/*
 * Shows the signed-in user's profile as a form list, lets the user replace the head picture, and
 * saves the edits. On load, the list's loader fetches user info through ApiUser, seeds mFormData
 * with it, and turns the form values into rows through buildFormViewData. Tapping the photo row
 * opens mPhotoPicker. The picked image is uploaded by ImageAddTask, its returned URL is written
 * into the form's post item, and the list is rebuilt. Save sends a copy of the post item through
 * ModifyUserInfoTask. mFormData is the state shared by the loader, both tasks and the row builder.
 */
package com.zalvoria.app_teacher.pages.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.organ.mine.MineHomeFragment;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.user.UserInfo;

/***
 * 用户资料页
 */
public class KinderGartenUserProfilePageActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener{
    /**
     * The picker is created with this activity as its host. Its state goes into the instance-state
     * bundle in onSaveInstanceState and is handed back in setupViews.
     */
    private PhotoPicker mPhotoPicker = new PhotoPicker(this);

    /**
     * Holds the source data fetched from the server and the post item that edits are written into.
     * It is final, so the loader, both tasks and the row builder share one instance.
     */
    private final FormData mFormData = new FormData();
    private DataListView mListView ;

    public static void showKinderGartenUserProfilePageActivity(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity, KinderGartenUserProfilePageActivity.class);
        // The page is started for a result with request code 0, so the caller gets
        // onActivityResult when this page finishes.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.kinder_garten_user_profile_activity);

        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("用户资料");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setRightButtonText("保存");
        titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is sent while mFormData reports an empty value.
                if (!mFormData.hasEmptyValue()) {
                    new ModifyUserInfoTask().execute();
                }
            }
        });

        // Limits for the picked image, as the picker applies them: at most 512 by 512, a 1 to 1
        // scale, and at least 75 by 75.
        mPhotoPicker.setMaxSize(512, 512);
        mPhotoPicker.setScaleSize(1, 1);
        mPhotoPicker.setMinImageSize(75, 75);

        // savedInstanceState is null on a fresh start, and the picker receives it either way.
        mPhotoPicker.onRestoreInstanceState(savedInstanceState);

        // Keys are bound before setDataLoader, so they exist when the first fetch seeds the form
        // and builds the rows.
        initFormSettings();

        mListView = (DataListView) findViewById(R.id.kinder_garten_user_profile_listview);
        mListView.setDataCellSelector(new FormCellSelector());
        // A ColorDrawable of colour 0 is fully transparent, which removes the list's press
        // highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(this);
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // pageAt and pageSize are ignored, because the whole profile comes back as one
                // page. A failed result is returned unchanged so the list receives the error.
                DataResult DataResult = ApiUser.accessUserInfo();
                if (DataResult.hasError) {
                    return DataResult;
                }
                // The form must be seeded before buildFormViewData, because each row's value is
                // read back from mFormData.
                mFormData.initSourceData(DataResult.detailinfo);
                return buildFormViewData();
            }
        }, true);
    }

    private void initFormSettings(){
        // headImgUrl is bound under two key names. Nickname and sex carry not-null tip strings.
        // The last three keys pass 0 instead of a tip resource id.
        mFormData.bindSaveKey("headImgUrl", "headImgUrl", R.string.basic_info_form_tips_not_null_photo);
        mFormData.bindSaveKey("nickName",R.string.basic_info_form_tips_not_null_nickname);
        mFormData.bindSaveKey("sex",R.string.basic_info_form_tips_not_null_sex);
        mFormData.bindSaveKey("roleName", 0);
        mFormData.bindSaveKey("phone", 0);
        mFormData.bindSaveKey("providerName", 0);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mPhotoPicker.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that belong to the picker are handled here, and a null picture path starts
        // no upload.
        if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            String picturePath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (picturePath != null) {
                new ImageAddTask(picturePath).execute();
            }
        }
    }

    /**
     * Builds six rows in display order: nickname, photo, sex, phone, provider name and role.
     * top10Dp is set on nickname and phone. Photo uses cell style 3 and carries the default
     * head-picture drawable as intFlag. The last three rows share style 4.
     */
    private DataResult buildFormViewData(){
        DataResult DataResult = new DataResult();
        FormItemUtil.with(mFormData).formKey("nickName")
                .title(R.string.basic_info_form_title_nickname)
                .value(mFormData.getFormValue("nickName"))
                .top10Dp(true).cellStyle(1)
                .into(DataResult);
        FormItemUtil.with(mFormData).formKey("headImgUrl")
                .title(R.string.basic_info_form_title_photo)
                .value(mFormData.getFormValue("headImgUrl"))
                .intFlag(R.drawable.mine_mom_square_headpic_default)
                .cellStyle(3)
                .into(DataResult);
        FormItemUtil.with(mFormData).formKey("sex")
                .title(R.string.basic_info_form_title_sex)
                .value(mFormData.getFormValue("sex"))
                .cellStyle(2)
                .into(DataResult);
        FormItemUtil.with(mFormData).formKey("phone")
                .title(R.string.basic_info_form_title_phone)
                .value(mFormData.getFormValue("phone"))
                .top10Dp(true).cellStyle(4)
                .into(DataResult);
        FormItemUtil.with(mFormData).formKey("providerName")
                .title(R.string.user_advertisement_title_name)
                .value(mFormData.getFormValue("providerName"))
                .cellStyle(4)
                .into(DataResult);
        FormItemUtil.with(mFormData).formKey("roleName")
                .title(R.string.basic_info_form_title_role)
                .value(mFormData.getFormValue("roleName"))
                .cellStyle(4)
                .into(DataResult);


        return DataResult;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row is identified by its title string resource. Only the photo row opens the picker;
        // taps on other rows do nothing.
        int formID = FormItemUtil.with(mListView.getDataItem(position)).ID();
        if (formID == R.string.basic_info_form_title_photo){
            mPhotoPicker.showPickerChoice();
        }
    }

    private class ModifyUserInfoTask extends ProgressTipsTask{
        @Override
        protected DataResult doInBackground(String... params) {
            // The request is sent with a copy of the post item, not the instance the form keeps
            // editing.
            DataItem postItem = mFormData.getPostItem().makeCopy();
            return ApiUser.modifyUserInfo(postItem);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown whether the request failed or not. The page stays open
            // on failure.
            Tips.showTips(result.message);
            if (!result.hasError) {
                MineHomeFragment.setNeedRefreshData();
                // The head URL is read from the post item, which ImageAddTask updates after a
                // successful upload.
                UserInfo.saveHeadPic(mFormData.getPostItem().makeCopy().getString("headImgUrl"));
                finish();
            }
        }
    }

    private class ImageAddTask extends ProgressTipsTask {
        private String mAddLocalPath;
        public ImageAddTask(String addLocalPath){
            mAddLocalPath = addLocalPath;
        }
        @Override
        protected DataResult doInBackground(String... strings) {
            // Uploads the local file. A successful result carries the remote address under imgUrl
            // in detailinfo.
            return ApiUpload.getImageUrl(8, mAddLocalPath, false);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                // Only the post item gets the new URL. The list is then rebuilt from mFormData. On
                // error the form is left unchanged and the message is shown.
                mFormData.getPostItem().setString("headImgUrl", result.detailinfo.getString("imgUrl"));
                mListView.setupData(buildFormViewData());
            } else {
                Tips.showTips(result.message);
            }
        }
    }



}
