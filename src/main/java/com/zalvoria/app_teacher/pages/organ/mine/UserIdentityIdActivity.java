/*
 * Edits and submits identity-card verification data: real name, ID type, ID number and a photo of
 * the card. Form values are kept in mFormData. On first start they are filled from
 * ApiUser.getUserIdentityInfo; after recreation they are restored from the saved Bundle.
 * buildFormViewData rebuilds the list rows whenever a value changes. Tapping the ID type row opens
 * CheckDictActivity, whose result comes back through onActivityResult. Tapping the photo row opens
 * PhotoPicker, and the chosen file is decoded in the background. Save stays disabled until data is
 * loaded or restored; it then posts the form with the photo bytes and, on success, flags the home
 * list for refresh and closes.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckDictActivity;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;

public class UserIdentityIdActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds both the source data loaded from the server and the edited values; initFormSettings
     * runs before any data is loaded so the save keys are bound first.
     */
    private final FormData mFormData = new FormData();

    private DataListView mListView;
    private TextView mFormTips;
    private PhotoPicker mPhotoPicker = new PhotoPicker(this);
    /**
     * Photo bytes sent with the save request; null until a photo is restored or picked and
     * successfully decoded.
     */
    private byte[] mHeadImgByte;

    public static void showIdentityId(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UserIdentityIdActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.user_basic_info_activity);
        // Picked images are limited to 2048x2048 at most and 640x640 at least; picker state is
        // then restored from the Bundle, which is null on a first start.
        mPhotoPicker.setMaxSize(2048, 2048);
        mPhotoPicker.setMinImageSize(640, 640);
        mPhotoPicker.onRestoreInstanceState(savedInstanceState);

        initFormSettings();
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("身份证认证");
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
                // Submits only when mFormData reports no invalid value; otherwise nothing is sent.
                if (!mFormData.hasErrorValue()) {
                    new UpdateUserIdentityIdInfo().execute();
                }
            }
        });
        // Disabled until form data exists: it is enabled once the server data arrives, or
        // immediately when state is restored.
        titleView.getRightButton().setEnabled(false);

        mFormTips = (TextView) findViewById(R.id.form_tips);
        mFormTips.setVisibility(View.GONE);

        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(this);
        // On recreation the form comes from the Bundle instead of the server, and the photo bytes
        // are decoded again from the stored image path using the same arguments as after a pick.
        if (savedInstanceState != null) {
            mFormData.onRestoreInstanceState(savedInstanceState);
            mHeadImgByte = BitmapUtil.getBitmapBytesForPath(mFormData.getFormValue("image"), -1, -1, 2048 * 1024, -1);
            mListView.setupData(buildFormViewData());
            titleView.getRightButton().setEnabled(true);
        } else {
            mListView.setDataLoader(new DataLoader() {
                @Override
                public DataResult fetchData(DataAdapter dataAdapter, int pageAt, int pageSize) {
                    DataResult response = ApiUser.getUserIdentityInfo(UserIdentityType.ID);
                    if (!response.hasError) {
                        final DataResult identityResult = response;
                        // Posted through a view so the button and notice updates run on the UI
                        // thread rather than inside fetchData.
                        mFormTips.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                titleView.getRightButton().setEnabled(true);
                                mFormTips.setVisibility(View.VISIBLE);
                                // With no server message, a fixed notice is shown. Otherwise the
                                // message is shown, colored by basicFlag: a value above 1 (e.g. 2)
                                // uses the highlight color, while 0 or 1 uses the same neutral
                                // color as the fixed notice.
                                if (TextUtils.isEmpty(identityResult.message)) {
                                    mFormTips.setTextColor(Color.parseColor("#515151"));
                                    mFormTips.setText("*注意：身份认证信息一旦保存，认证通过以后将不能随意修改，如有特殊情况需更改基本信息请联系示例应用客服。");
                                } else {
                                    int flag = identityResult.detailinfo.getInt("basicFlag");
                                    if (flag > 1) {
                                        mFormTips.setTextColor(Color.parseColor("#FF9933"));
                                    } else {
                                        mFormTips.setTextColor(Color.parseColor("#515151"));
                                    }
                                    mFormTips.setText("*注意：" + identityResult.message);
                                }
                            }
                        }, 100);
                        // Must run before buildFormViewData, which reads its row values from
                        // mFormData.
                        mFormData.initSourceData(response.detailinfo);
                        response = buildFormViewData();
                    }
                    return response;
                }
            }, true);
        }
    }

    /**
     * Registers the keys posted on save, each paired with a message resource for when it is empty;
     * the image key is registered together with idImageUrl.
     */
    private void initFormSettings() {
        mFormData.bindSaveKey("idName", R.string.user_identity_id_tips_not_null_realname);
        mFormData.bindSaveKey("idType", R.string.user_identity_id_tips_not_null_idtype);
        mFormData.bindSaveKey("idCard", R.string.user_identity_id_tips_not_null_idno);
        mFormData.bindSaveKey("image","idImageUrl", R.string.user_identity_id_tips_not_null_photo);
    }

    /**
     * Rebuilt after every change. The ID type row displays idTypeStr, while the posted key idType
     * holds the dictionary id; onActivityResult sets both together. The photo row carries
     * mHeadImgByte for display.
     */
    private DataResult buildFormViewData() {
        DataResult listItems = new DataResult();
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("idName")
                .title(R.string.user_identity_id_title_realname).value(mFormData.getFormValue("idName"))
                .top10Dp(true).cellStyle(1).into(listItems);
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("idType")
                .title(R.string.user_identity_id_title_idtype).value(mFormData.getSourceString("idTypeStr"))
                .hasArrow(true).cellStyle(4).into(listItems);
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("idCard")
                .title(R.string.user_identity_id_title_idno).value(mFormData.getFormValue("idCard"))
                .cellStyle(1).into(listItems);
        FormItemUtil.with(mFormData).formKey("image")
                .title(R.string.user_identity_id_title_photo)
                .value(mFormData.getFormValue("image")).desc("请正面拍摄：上面所输入的证件原件")
                .cellStyle(3).imageBytes(mHeadImgByte)
                .into(listItems);
        return listItems;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mFormData.onSaveInstanceState(outState);
        mPhotoPicker.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are matched by title resource id; the name and ID number rows have no click action
        // here.
        int itemId = FormItemUtil.with(mListView.getDataItem(position)).ID();
        if (itemId == R.string.user_identity_id_title_photo) {
            mPhotoPicker.showPickerChoice();
        } else if (itemId == R.string.user_identity_id_title_idtype) {
            // Requests dictionary type 2, the type that onActivityResult writes into idType.
            CheckDictActivity.showDict(this, 2, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dictionary results are recognized by resultCode, not requestCode. A result without
        // extras is ignored, and a checkType other than 2 only rebuilds the list.
        if (resultCode == CheckDictActivity.CHECK_DICT_RESULT) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                int type = bundle.getInt("checkType");
                DataItem detail = bundle.getParcelable("selectedDetail");
                if (type == 2) {
                    mFormData.setString("idType", detail.getString("id"));
                    mFormData.setString("idTypeStr", detail.getString("value"));
                }
                if (mListView != null) {
                    mListView.setupData(buildFormViewData());
                }
            }
        } else if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            String picturePath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            // A null path means the pick produced no file, so no decoding is started.
            if (picturePath != null) {
                new ProgressTipsTask() {
                    private byte[] mImageBytes;

                    @Override
                    protected DataResult doInBackground(String... strings) {
                        // Decoding runs in the background; the bytes and path are stored only if
                        // decoding produced bytes, so a failed pick leaves the earlier photo in place.
                        mImageBytes = BitmapUtil.getBitmapBytesForPath(picturePath, -1, -1, 2048 * 1024, -1);
                        return null;
                    }

                    @Override
                    protected void onTaskFinished(DataResult result) {
                        if (mImageBytes != null) {
                            mHeadImgByte = mImageBytes;
                            mFormData.setString("image", picturePath);
                            mListView.setupData(buildFormViewData());
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Posts a copy of the form's post item together with the photo bytes. The server message is
     * shown either way. Only on success is the home list flagged and the screen closed; on failure
     * the user stays on the form.
     */
    private class UpdateUserIdentityIdInfo extends ProgressTipsTask {

        @Override
        protected DataResult doInBackground(String... params) {
            DataItem detail = mFormData.getPostItem().makeCopy();
            return ApiUser.saveUserIdentityInfo(UserIdentityType.ID, detail, mHeadImgByte);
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
