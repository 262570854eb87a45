/*
 * Shows the user's basic profile (real name, nickname, sex, head photo and user type) as an
 * editable form list and posts the edits together with the chosen photo's bytes. On a fresh start
 * a DataLoader fetches the current info, seeds mFormData with it and turns it into rows through
 * buildFormViewData. After recreation the form is read back from the Bundle instead and the photo
 * bytes are reloaded from the saved path. Row taps open the photo picker or
 * UserTypePickerActivity, and onActivityResult writes their results into mFormData and rebuilds
 * the list. Save stays disabled until the form has data, and it only runs UpdateUserInfo when
 * mFormData reports no error values.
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

public class UserBasicInfoActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

  private DataListView mListView;
  private final FormData mFormData = new FormData();
  private PhotoPicker mPhotoPicker = new PhotoPicker(this);
  private TextView mFormTips;
  /**
   * Bytes of the head photo that are sent with the update. The field is null until a photo is
   * picked or reloaded, and buildFormViewData hands it to the photo row for display.
   */
  private byte[] mHeadImgByte;

  /**
   * No extras are put on the intent, so the page always loads or restores its own data.
   */
  public static void showBasicInfo(Activity activity) {
    Intent intent = new Intent();
    intent.setClass(activity, UserBasicInfoActivity.class);
    activity.startActivity(intent);
  }

  @Override protected void onInitParams(@NonNull Bundle savedInstanceState) {
  }

  @Override protected void setupViews(Bundle savedInstanceState) {
    setContentView(R.layout.user_basic_info_activity);
    mPhotoPicker.setMaxSize(512, 512);
    mPhotoPicker.setScaleSize(1, 1);
    mPhotoPicker.setMinImageSize(75, 75);
    mPhotoPicker.onRestoreInstanceState(savedInstanceState);
    // Save keys are bound before any data is restored or loaded, so mFormData knows which fields
    // to check and post.
    initFormSettings();

    final TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
    titleView.setTitle("个人基本信息");
    titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    titleView.setRightButtonText("保存");
    titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // A form with any error value sends nothing.
        if (!mFormData.hasErrorValue()) {
          new UpdateUserInfo().execute();
        }
      }
    });
    // The button is enabled again only by the restore branch or by a successful fetch, so a save
    // cannot go out before the form holds data.
    titleView.getRightButton().setEnabled(false);
    mFormTips = (TextView) findViewById(R.id.form_tips);
    mFormTips.setVisibility(View.GONE);
    mListView = (DataListView) findViewById(R.id.list_view);
    mListView.setDataCellSelector(new FormCellSelector());
    mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    mListView.setOnItemClickListener(this);
    // After recreation the rows are rebuilt from the restored form without fetching from the
    // server again.
    if (savedInstanceState != null) {
      mFormData.onRestoreInstanceState(savedInstanceState);
      // The byte array is not kept in the Bundle, so it is reloaded from the path stored under
      // "image". The size argument is 1024 * 1024 * 2 = 2,097,152 bytes.
      mHeadImgByte = BitmapUtil.getBitmapBytesForPath(mFormData.getFormValue("image"), -1, -1, 1024 * 1024 * 2, -1);
      mListView.setupData(buildFormViewData());
      titleView.getRightButton().setEnabled(true);
    } else {
      mListView.setDataLoader(new DataLoader() {
        @Override public DataResult fetchData(DataAdapter dataAdapter, int jumpPageAt, int pageSize) {
          DataResult r = ApiUser.getUserInfo();
          if (!r.hasError) {
            final DataResult infoResult = r;
            // The tips view is changed through postDelayed, so the update runs on that view's
            // thread 100 ms later rather than inside fetchData.
            mFormTips.postDelayed(new Runnable() {
              @Override public void run() {
                titleView.getRightButton().setEnabled(true);
                mFormTips.setVisibility(View.VISIBLE);
                // An empty server message shows the default notice in grey. Otherwise the server
                // text is shown, in orange when basicFlag is above 1 (for example 2) and in grey
                // for 0 or 1.
                if (TextUtils.isEmpty(infoResult.message)) {
                  mFormTips.setTextColor(Color.parseColor("#515151"));
                  mFormTips.setText("*注意：基本信息一旦保存，认证通过以后将不能随意修改，如有特殊情况需更改基本信息请联系课外表客服。");
                } else {
                  int basicFlag = infoResult.detailinfo.getInt("basicFlag");
                  if (basicFlag > 1) {
                    mFormTips.setTextColor(Color.parseColor("#FF9933"));
                  } else {
                    mFormTips.setTextColor(Color.parseColor("#515151"));
                  }
                  mFormTips.setText(infoResult.message);
                }
              }
            }, 100);
            // On success the form is seeded and the result is replaced by the form rows. On error
            // the server result is returned unchanged and the save button stays disabled.
            mFormData.initSourceData(r.detailinfo);
            r = buildFormViewData();
          }
          return r;
        }
      }, true);
    }
  }

  /**
   * Each key is tied to the message resource used when that field is missing. The "image" key also
   * carries the second name "headImgUrl".
   */
  private void initFormSettings() {
    mFormData.bindSaveKey("realName", R.string.basic_info_form_tips_not_null_realname);
    mFormData.bindSaveKey("nickName", R.string.basic_info_form_tips_not_null_nickname);
    mFormData.bindSaveKey("sex", R.string.basic_info_form_tips_not_null_sex);
    mFormData.bindSaveKey("image", "headImgUrl", R.string.basic_info_form_tips_not_null_photo);
    mFormData.bindSaveKey("userType", R.string.basic_info_form_tips_not_null_usertype);
  }

  /**
   * Form values and picker state are saved, but mHeadImgByte is not, which is why setupViews
   * reloads it from the path.
   */
  @Override protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    mFormData.onSaveInstanceState(outState);
    mPhotoPicker.onSaveInstanceState(outState);
  }

  /**
   * The title resource of each row also serves as its ID in onItemClick. The user-type row shows
   * the stored "userTypeStr" label, while "userType" holds the id.
   */
  private DataResult buildFormViewData() {
    DataResult r = new DataResult();
    FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("realName").title(R.string.basic_info_form_title_realname).value(mFormData.getFormValue("realName")).top10Dp(true).cellStyle(1).into(r);
    FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("nickName").title(R.string.basic_info_form_title_nickname).value(mFormData.getFormValue("nickName")).cellStyle(1).into(r);
    FormItemUtil.with(mFormData).formKey("sex").title(R.string.basic_info_form_title_sex).value(mFormData.getFormValue("sex")).cellStyle(2).into(r);
    FormItemUtil.with(mFormData).formKey("image").title(R.string.basic_info_form_title_photo).value(mFormData.getFormValue("image")).intFlag(R.drawable.mine_mom_square_headpic_default).cellStyle(3).imageBytes(mHeadImgByte).into(r);
    FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("userType").title(R.string.basic_info_form_title_usertype).value(mFormData.getSourceString("userTypeStr")).hasArrow(true).cellStyle(4).into(r);
    return r;
  }

  /**
   * Only the photo row and the user-type row react to taps. Other rows are edited in place by
   * their cells.
   */
  @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    int cellId = FormItemUtil.with(mListView.getDataItem(i)).ID();
    if (cellId == R.string.basic_info_form_title_photo) {
      mPhotoPicker.showPickerChoice();
    } else if (cellId == R.string.basic_info_form_title_usertype) {
      UserTypePickerActivity.showPicker(this, mFormData.getFormValue("userType"));
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The user-type result is recognised by its result code, not by its request code. The id goes
    // into "userType" and the label into "userTypeStr", which is the text the row displays.
    if (resultCode == UserTypePickerActivity.PICKER_USER_TYPE_DICT_RESULT) {
      if (data != null && data.getExtras() != null) {
        DataItem selectedDetail = data.getExtras().getParcelable("selectedDetail");
        mFormData.setString("userType", selectedDetail.getString("id"));
        mFormData.setString("userTypeStr", selectedDetail.getString("value"));
        if (mListView != null) {
          mListView.setupData(buildFormViewData());
        }
      }
    } else if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
      String picPath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
      if (picPath != null) {
        // The bytes and path are stored only after the bytes load, so "image" never points at a
        // picture that will not be uploaded, and a failed pick keeps the earlier photo.
        byte[] bytes = BitmapUtil.getBitmapBytesForPath(picPath, -1, -1, 1024 * 1024 * 2, -1);
        if (bytes != null) {
          mHeadImgByte = bytes;
          mFormData.setString("image", picPath);
          mListView.setupData(buildFormViewData());
        }
      }
    }
  }

  /**
   * Posts a copy of the form's post item along with the head photo bytes. The server message is
   * shown either way, and only on success does the page return to its parent and flag the profile
   * page for a refresh.
   */
  private class UpdateUserInfo extends ProgressTipsTask {
    @Override protected DataResult doInBackground(String... strings) {
      DataItem postItem = mFormData.getPostItem().makeCopy();
      return ApiUser.updateUserInfo(postItem, mHeadImgByte);
    }

    @Override protected void onTaskFinished(DataResult detailResult) {
      Tips.showTips(detailResult.message);
      if (!detailResult.hasError) {
        UserBasicInfoActivity.this.backToParentActivity();
        UserProfileActivity.setNeedRefreshData();
      }
    }
  }
}
