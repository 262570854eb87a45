/*
 * Collects the profile of a newly registering user for the role passed in, then hands it to the
 * password-setting step. initFormSettings binds the form keys: the licence image is added only for
 * ORGAN_OWER, and the description for every role except ORGAN_TEACHER. buildFormViewData turns the
 * current FormData values into list cells, and the list is rebuilt after every value change. Taps
 * on cells open the photo picker, a dictionary chooser or a text editor, and their results come
 * back through onActivityResult and ImageAddTask, which both write into the shared FormData post
 * item. Next or Skip adds phone, roleId and skipType to a copy of that item and opens
 * SetPasswordActivity.
 */
package com.zalvoria.app_teacher.pages.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.organ.mine.UserTypePickerActivity;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckAssociateDictActivity;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.MultiContentInputActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

/**
 *@Description:用户完善个人信息的form的类
 */
public class CompleteUserProfileActivity extends KwbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Role of the registering user, read from the "roleId" extra. It is compared with
     * UserIdentitySelectorActivity constants to choose which fields are bound and shown.
     */
    private int mRoleId = 0;
    private Button mNextButton;
    private Button mSkipButton;
    private DataListView mListView;
    private String mPhoneNum;
    /**
     * Puts the phone number and role id into the "phone" and "roleId" extras that onInitParams
     * reads back.
     */
    public static void showCompleteUserProfileActivity(Activity activity, String phone, int roleId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putInt("roleId", roleId);
        intent.putExtras(bundle);
        intent.setClass(activity, CompleteUserProfileActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        mPhoneNum = params.getString("phone");
        mRoleId = params.getInt("roleId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.complete_user_profile_activity);
        // Picked images are limited to at most 512x512, a 1:1 scale and at least 75x75. The picker
        // state is restored from the same bundle that onSaveInstanceState fills.
        mPhotoPicker.setMaxSize(512, 512);
        mPhotoPicker.setScaleSize(1, 1);
        mPhotoPicker.setMinImageSize(75, 75);
        mPhotoPicker.onRestoreInstanceState(savedInstanceState);

        // This reads mRoleId, so it needs onInitParams to have run. It also runs before the form
        // is restored or built, so the bound keys are set before buildFormViewData reads them.
        initFormSettings();

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("完善资料");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNextButton = (Button) findViewById(R.id.complete_profile_next_button);
        mNextButton.setOnClickListener(this);
        mSkipButton = (Button) findViewById(R.id.complete_profile_skip_button);
        mSkipButton.setOnClickListener(this);

        mListView = (DataListView) findViewById(R.id.complete_profile_listview);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnItemClickListener(this);
        mListView.setKeepDataWhenOnRefresh(false);

        // On recreation the saved form values are restored first, so the cells built next show
        // what the user had entered. Otherwise the list is built from the freshly bound form.
        if (savedInstanceState != null) {
            mFormData.onRestoreInstanceState(savedInstanceState);
            mListView.setupData(buildFormViewData());
            topTitleView.getRightButton().setEnabled(true);
        } else {
            mListView.setupData(buildFormViewData());
        }
    }

    private final FormData mFormData = new FormData();
    /**
     * Each bound key is posted. Keys given a string resource carry it as their tip, image and
     * businessImg also get a second name, and sex and providerId are bound with 0. Example: for
     * ORGAN_TEACHER the keys are image, nickName, sex, providerName and providerId; ORGAN_OWER
     * adds businessImg, and any other role adds desc.
     */
    private void initFormSettings() {
        mFormData.bindSaveKey("image", "headImgUrl", R.string.basic_info_form_tips_not_null_photo);
        mFormData.bindSaveKey("nickName", R.string.basic_info_form_tips_not_null_nickname);
        mFormData.bindSaveKey("sex", 0);
        mFormData.bindSaveKey("providerName", R.string.user_advertisement_tips_not_null_name);
        mFormData.bindSaveKey("providerId", 0);
        if(mRoleId == UserIdentitySelectorActivity.ORGAN_OWER){//机构校妈身份
            mFormData.bindSaveKey("businessImg", "businessImageUrl", R.string.user_identity_agency_tips_not_null_business_license_photo);
        }
        if(mRoleId != UserIdentitySelectorActivity.ORGAN_TEACHER) {
            //老师与机构身份需要填写广告简介,校妈身份不需要填写广告简介
            mFormData.bindSaveKey("desc", R.string.user_advertisement_tips_not_null_desc);
        }
    }

    /**
     * Returns a new DataResult on every call, with each cell's value read from mFormData at that
     * moment, which is why every value change is followed by setupData(buildFormViewData()). Cells
     * come in this order: photo, nickname, sex, provider name, then licence photo and description
     * when the role needs them.
     */
    private DataResult buildFormViewData() {
        DataResult dataResult = new DataResult();

        FormItemUtil.with(mFormData)
                .formKey("image")
                .title(R.string.basic_info_form_title_photo)
                .value(mFormData.getFormValue("image"))
                .top10Dp(true)
                .intFlag(R.drawable.mine_mom_square_headpic_default)
                .cellStyle(3)
                .into(dataResult);

        FormItemUtil.with(mFormData)
                .hint(R.string.basic_info_form_hint_input)
                .formKey("nickName")
                .title(R.string.basic_info_form_title_nickname)
                .value(mFormData.getFormValue("nickName"))
                .cellStyle(1)
                .into(dataResult);

        FormItemUtil.with(mFormData)
                .formKey("sex")
                .title(R.string.basic_info_form_title_sex)
                .value(mFormData.getFormValue("sex"))
                .cellStyle(2)
                .into(dataResult);
        // For ORGAN_TEACHER the provider name is a chooser cell with an arrow, which onItemClick
        // opens as dictionary type 5. For other roles it is a plain text input.
        if(mRoleId == UserIdentitySelectorActivity.ORGAN_TEACHER){//校妈
            FormItemUtil.with(mFormData)
                    .formKey("providerName")
                    .hint(R.string.basic_info_form_hint_choose)
                    .title(R.string.user_advertisement_title_name)
                    .value(mFormData.getFormValue("providerName"))
                    .hasArrow(true)
                    .top10Dp(true)
                    .cellStyle(4)
                    .into(dataResult);
        }else {
            FormItemUtil.with(mFormData)
                    .formKey("providerName")
                    .hint(R.string.basic_info_form_hint_input)
                    .title(R.string.user_advertisement_title_name)
                    .value(mFormData.getFormValue("providerName"))
                    .top10Dp(true)
                    .cellStyle(1)
                    .into(dataResult);
        }

        if(mRoleId == UserIdentitySelectorActivity.ORGAN_OWER) {
            //机构身份需要填写营业执照信息
            FormItemUtil.with(mFormData)
                    .formKey("businessImg")
                    .title(R.string.user_identity_agency_title_business_license_photo)
                    .value(mFormData.getFormValue("businessImg"))
                    .desc("请正面拍摄：企业营业执照")
                    .cellStyle(3)
                    .into(dataResult);
        }

        // Uses the same role condition that bound desc in initFormSettings, so the shown cell and
        // the bound key must be kept in step.
        if(mRoleId != UserIdentitySelectorActivity.ORGAN_TEACHER){
            FormItemUtil.with(mFormData)
                    .formKey("desc")
                    .hint(R.string.basic_info_form_hint_input)
                    .title(R.string.user_advertisement_title_desc)
                    .value(mFormData.getFormValue("desc"))
                    .hasArrow(false)
                    .cellStyle(7)
                    .into(dataResult);
        }

        return dataResult;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mFormData.onSaveInstanceState(outState);
        mPhotoPicker.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Every tap first goes through block300ms. Next continues only when hasErrorValue reports
        // no error, while Skip continues without that check.
        ButtonBlockUtil.block300ms(v);
        switch (v.getId()) {
            case R.id.complete_profile_next_button:
                if(!mFormData.hasErrorValue()){
                    nextStepAction(false);
                }
                break;
            case R.id.complete_profile_skip_button:
                nextStepAction(true);
                break;
            default:
                break;
        }
    }

    private void nextStepAction(boolean isSkip) {
        // Works on the item returned by makeCopy of the post item and adds phone, roleId and
        // skipType to it. skipType is the string "1" when the user skipped and "0" otherwise.
        DataItem user = mFormData.getPostItem().makeCopy();
        //用户的手机号与注册的角色ID需要放到用户信息里面去传递
        user.setString("phone", mPhoneNum);
        user.setInt("roleId", mRoleId);
        if(isSkip){
            user.setString("skipType", "1");
        }else{
            user.setString("skipType", "0");
        }
        //用户完善资料后进入设置登陆密码页面
        SetPasswordActivity.showSetPasswordActivity(this, user);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cells are told apart by the ID stored in their data item. The branches below compare it
        // with the same string resources used as cell titles in buildFormViewData.
        DataItem dataItem = mListView.getDataItem(position);
        int formItemId = FormItemUtil.with(dataItem).ID();
        if (formItemId == R.string.basic_info_form_title_photo) {
            //拍照角标
            mPhotoPicker.setPickerTag(PHOTO_PICKER_TYPE_HEADPIC);
            mPhotoPicker.showPickerChoice();
        } else if(formItemId == R.string.user_advertisement_title_name) {
            //广告名称
            if(mRoleId == UserIdentitySelectorActivity.ORGAN_TEACHER) {
                // Only ORGAN_TEACHER opens the dictionary, as type 5, and the choice returns to
                // onActivityResult with checkType 5. For other roles the tap does nothing here,
                // because the cell is a text input.
                CheckAssociateDictActivity.showDict(this, 5, null, null);
            }
        } else if (formItemId == R.string.user_identity_agency_title_business_license_photo) {
            //营业执照的拍照
            mPhotoPicker.setPickerTag(PHOTO_PICKER_TYPE_LICENSE);
            mPhotoPicker.showPickerChoice();
        }else if (formItemId == R.string.basic_info_form_title_usertype) {
            //用户类型角标，进入到身份类型页
            UserTypePickerActivity.showPicker(this, mFormData.getFormValue("userType"));
        } else if (formItemId == R.string.user_advertisement_title_desc) {
            //跳转到广告简介的编写页面
            MultiContentInputActivity.with(this)
                    .setFirstContent(mFormData.getFormValue("desc"))
                    .setHintText("请输入一段文字介绍你的教育机构、办学理念或核心价值，以让家长产生信心；字数要求在1000个中文以内。")
                    .setMaxCnWordsNum(1000)
                    .setTitle("输入宣传文字").show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //与photoPicker相关的action
        if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            String addLocalPath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (addLocalPath != null)
                new ImageAddTask(addLocalPath).execute();
        } else
            //与编辑页面相关的action
            if(resultCode == MultiContentInputActivity.MULTI_CONTENT_INPUT_RESULT_CODE) {
                // An editor result without extras returns early, before the dictionary check
                // below.
                if(data == null || data.getExtras() == null){
                    return;
                }
                Bundle bundle = data.getExtras();
                String desc = bundle.getString("content");
                mFormData.setString("desc", desc);
                mListView.setupData(buildFormViewData());
            }

        // This runs whatever the branch above decided. For checkType 5 the chosen entry's id and
        // value become providerId and providerName, and the list is rebuilt for any checkType.
        if (resultCode == CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT
                && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            int checkType = bundle.getInt("checkType");
            DataItem cache = bundle.getParcelable("selectedDetail");


            if (checkType == 5) {
                mFormData.getPostItem().setString("providerId", cache.getString("id"));
                mFormData.getPostItem().setString("providerName", cache.getString("value"));
            }

            if (mListView != null) {
                mListView.setupData(buildFormViewData());
            }

        }
    }



    //图片库
    private PhotoPicker mPhotoPicker = new PhotoPicker(this);

    private static final int PHOTO_PICKER_TYPE_HEADPIC = 1;//上传头像角标
    private static final int PHOTO_PICKER_TYPE_LICENSE = 2;//上传营业执照角标

    //上传图片的异步任务
    private class ImageAddTask extends ProgressTipsTask {
        private String mAddLocalPath;

        public ImageAddTask(String addLocalPath) {
            mAddLocalPath = addLocalPath;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // Uploads the file at the local path that the picker returned.
            return ApiUpload.getImageUrl(8,
                    mAddLocalPath, false);

        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // On success the returned imgUrl is stored under the key for the picker's current tag
            // and the list is rebuilt. On error only the server message is shown, and the form
            // keeps its previous image.
            if (!result.hasError) {
                if (PHOTO_PICKER_TYPE_LICENSE == mPhotoPicker.getPickerTag()) {
                    //上传营业执照
                    mFormData.getPostItem().setString("businessImg", result.detailinfo.getString("imgUrl"));
                    mListView.setupData(buildFormViewData());
                } else if(PHOTO_PICKER_TYPE_HEADPIC == mPhotoPicker.getPickerTag()){
                    //上传头像
                    mFormData.getPostItem().setString("image", result.detailinfo.getString("imgUrl"));
                    mListView.setupData(buildFormViewData());
                }
            } else {
                Tips.showTips(result.message);
            }
        }
    }

}
