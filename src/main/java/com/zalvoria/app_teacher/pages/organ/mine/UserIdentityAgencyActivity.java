/*
 * Edits an agency's qualification data: organization name, business licence code and photo, and
 * organization code and photo. The two photo rows share one PhotoPicker, and a picker tag records
 * which row started the pick. PhotoPickerProcessTask reads the picked file into bytes and stores
 * them in the field and form key that match that tag. Loading works as on the basic-info page: a
 * server fetch on a fresh start, or the Bundle after recreation. Save is gated on mFormData having
 * no error values and posts a copy of the form with both byte arrays.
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
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;

public class UserIdentityAgencyActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

  private DataListView mListView;
  private final FormData mFormData = new FormData();
  private PhotoPicker mPhotoPicker = new PhotoPicker(this);
  private TextView mFormTips;

  public static void showIdentityAgency(Activity activity) {
    Intent intent = new Intent();
    intent.setClass(activity, UserIdentityAgencyActivity.class);
    activity.startActivity(intent);
  }

  @Override protected void onInitParams(@NonNull Bundle savedInstanceState) {
  }

  @Override protected void setupViews(Bundle savedInstanceState) {
    setContentView(R.layout.user_basic_info_activity);
    // These photos allow larger images than the head photo (up to 2048 × 2048, at least 640 ×
    // 640), and no scale ratio is set.
    mPhotoPicker.setMaxSize(2048, 2048);
    mPhotoPicker.setMinImageSize(640, 640);
    mPhotoPicker.onRestoreInstanceState(savedInstanceState);
    // Save keys are bound before any restore or load, so validation and posting use them.
    initFormSettings();

    final TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
    titleView.setTitle("机构资质认证");
    titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    titleView.setRightButtonText("保存");
    titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!mFormData.hasErrorValue()) {
          new UpdateUserIdentityInfo().execute();
        }
      }
    });
    titleView.getRightButton().setEnabled(false);
    mFormTips = (TextView) findViewById(R.id.form_tips);
    mFormTips.setVisibility(View.GONE);
    mListView = (DataListView) findViewById(R.id.list_view);
    mListView.setDataCellSelector(new FormCellSelector());
    mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    mListView.setOnItemClickListener(this);
    if (savedInstanceState != null) {
      mFormData.onRestoreInstanceState(savedInstanceState);
      mListView.setupData(buildFormViewData());
      titleView.getRightButton().setEnabled(true);
      // The byte arrays are not in the Bundle. This task reloads only the picture at the picker's
      // save path, into whichever row the restored tag names.
      new PhotoPickerProcessTask().execute();
    } else {
      mListView.setDataLoader(new DataLoader() {
        @Override public DataResult fetchData(DataAdapter dataAdapter, int jumpPageAt, int pageSize) {
          DataResult r = ApiUser.getUserIdentityInfo(UserIdentityType.AGENCY);
          if (!r.hasError) {
            final DataResult infoResult = r;
            mFormTips.postDelayed(new Runnable() {
              @Override public void run() {
                titleView.getRightButton().setEnabled(true);
                mFormTips.setVisibility(View.VISIBLE);
                // An empty message shows the default notice in grey. Otherwise the server text is
                // shown with a "*注意：" prefix, in orange when organFlag is above 1 and in grey for
                // 0 or 1.
                if (TextUtils.isEmpty(infoResult.message)) {
                  mFormTips.setTextColor(Color.parseColor("#515151"));
                  mFormTips.setText("*注意：机构认证信息一旦保存，认证通过以后将不能随意修改，如有特殊情况需更改基本信息请联系课外表客服。");
                } else {
                  int organFlag = infoResult.detailinfo.getInt("organFlag");
                  if (organFlag > 1) {
                    mFormTips.setTextColor(Color.parseColor("#FF9933"));
                  } else {
                    mFormTips.setTextColor(Color.parseColor("#515151"));
                  }
                  mFormTips.setText("*注意：" + infoResult.message);
                }
              }
            }, 100);
            // On error the server result is returned as is, so the loader shows the error and save
            // stays disabled.
            mFormData.initSourceData(r.detailinfo);
            r = buildFormViewData();
          }
          return r;
        }
      }, true);
    }
  }

  /**
   * Each key is tied to its missing-value message. The two photo keys also carry the second names
   * "businessImageUrl" and "organImageUrl".
   */
  private void initFormSettings() {
    mFormData.bindSaveKey("organName", R.string.user_identity_agency_tips_not_null_name);
    mFormData.bindSaveKey("businessCode", R.string.user_identity_agency_tips_not_null_business_license_code);
    mFormData.bindSaveKey("busImg", "businessImageUrl", R.string.user_identity_agency_tips_not_null_business_license_photo);
    mFormData.bindSaveKey("organCode", R.string.user_identity_agency_tips_not_null_organization_code);
    mFormData.bindSaveKey("organImg", "organImageUrl", R.string.user_identity_agency_tips_not_null_organization_photo);
  }

  @Override protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    mFormData.onSaveInstanceState(outState);
    mPhotoPicker.onSaveInstanceState(outState);
  }

  /**
   * Bytes of each picked photo, null until that photo has been loaded. Both arrays are sent on
   * save, organization bytes first.
   */
  private byte[] mOrganImageBytes;
  private byte[] mBusinessImageBytes;

  /**
   * Title resources double as row IDs for onItemClick. The photo rows show the picked path and
   * bytes, along with a one-line shooting hint.
   */
  private DataResult buildFormViewData() {
    DataResult r = new DataResult();
    FormItemUtil.with(mFormData).formKey("organName").hint(R.string.basic_info_form_hint_input).title(R.string.user_identity_agency_title_name).value(mFormData.getFormValue("organName")).top10Dp(true).cellStyle(1).into(r);
    FormItemUtil.with(mFormData).formKey("businessCode").hint(R.string.basic_info_form_hint_input).title(R.string.user_identity_agency_title_business_license_code).value(mFormData.getSourceString("businessCode")).cellStyle(1).into(r);
    FormItemUtil.with(mFormData).formKey("busImg").title(R.string.user_identity_agency_title_business_license_photo).value(mFormData.getFormValue("busImg")).desc("请正面拍摄：企业营业执照").imageBytes(mBusinessImageBytes).cellStyle(3).into(r);
    FormItemUtil.with(mFormData).formKey("organCode").hint(R.string.basic_info_form_hint_input).title(R.string.user_identity_agency_title_organization_code).value(mFormData.getFormValue("organCode")).cellStyle(1).into(r);
    FormItemUtil.with(mFormData).formKey("organImg").title(R.string.user_identity_agency_title_organization_photo).value(mFormData.getFormValue("organImg")).desc("请正面拍摄：组织机构证").imageBytes(mOrganImageBytes).cellStyle(3).into(r);
    return r;
  }

  @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    int cellId = FormItemUtil.with(mListView.getDataItem(i)).ID();
    // The tag is set before the picker opens, so the result can later be routed to the row that
    // asked for it.
    if (cellId == R.string.user_identity_agency_title_business_license_photo) {
      mPhotoPicker.setPickerTag(PHOTO_PICKER_TYPE_LICENSE);
      mPhotoPicker.showPickerChoice();
    } else if (cellId == R.string.user_identity_agency_title_organization_photo) {
      mPhotoPicker.setPickerTag(PHOTO_PICKER_TYPE_ORGANIZATION);
      mPhotoPicker.showPickerChoice();
    }
  }

  //图片选择标记
  private static final int PHOTO_PICKER_TYPE_ORGANIZATION = 1;
  private static final int PHOTO_PICKER_TYPE_LICENSE = 2;

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
      // The path is only checked here. The task reads the picker's save path again itself, and
      // loads the bytes outside this callback.
      String picPath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
      if (picPath != null) {
        new PhotoPickerProcessTask().execute();
      }
    }
  }

  /**
   * The path is captured in the constructor, when the task is created. doInBackground loads the
   * bytes with the same 2,097,152-byte argument used elsewhere and always returns null, so the
   * result is stored in onTaskFinished from the task's own fields.
   */
  private class PhotoPickerProcessTask extends ProgressTipsTask {

    private String mImagePath;
    private byte[] mImageBytes;

    public PhotoPickerProcessTask() {
      mImagePath = mPhotoPicker.getPictureSavePath();
    }

    @Override protected DataResult doInBackground(String... strings) {
      if (mImagePath != null) {
        mImageBytes = BitmapUtil.getBitmapBytesForPath(mImagePath, -1, -1, 1024 * 1024 * 2, -1);
      }
      return null;
    }

    @Override protected void onTaskFinished(DataResult detailResult) {
      // When loading fails, the bytes are null, so the previous photo and path stay unchanged. A
      // tag that matches neither constant also changes nothing.
      if (mImageBytes != null && mImagePath != null) {
        if (PHOTO_PICKER_TYPE_LICENSE == mPhotoPicker.getPickerTag()) {
          mBusinessImageBytes = mImageBytes;
          mFormData.setString("busImg", mImagePath);
          mListView.setupData(buildFormViewData());
        } else if (PHOTO_PICKER_TYPE_ORGANIZATION == mPhotoPicker.getPickerTag()) {
          mOrganImageBytes = mImageBytes;
          mFormData.setString("organImg", mImagePath);
          mListView.setupData(buildFormViewData());
        }
      }
    }
  }

  /**
   * The server message is shown in every case. Only on success is the identity home page flagged
   * for a refresh and this page closed.
   */
  private class UpdateUserIdentityInfo extends ProgressTipsTask {
    @Override protected DataResult doInBackground(String... strings) {
      DataItem postItem = mFormData.getPostItem().makeCopy();
      return ApiUser.saveUserIdentityInfo(UserIdentityType.AGENCY, postItem, mOrganImageBytes, mBusinessImageBytes);
    }

    @Override protected void onTaskFinished(DataResult detailResult) {
      Tips.showTips(detailResult.message);
      if (!detailResult.hasError) {
        UserIdentityHomeActivity.setNeedRefreshData();
        UserIdentityAgencyActivity.this.finish();
      }
    }
  }
}
