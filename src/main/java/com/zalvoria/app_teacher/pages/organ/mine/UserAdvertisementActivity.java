/*
 * Lets an organisation edit its promotional profile (name, address, a set of pictures, phone and
 * description), shown as form cells in a DataListView. On first launch the data comes from
 * ApiUser.getOrganAdInfo; after recreation it comes from the saved bundle. In both cases mFormData
 * and mImagesData are filled and buildFormViewData rebuilds every cell. Address and description
 * are edited in other activities whose results come back through onActivityResult. Pictures are
 * added, replaced or deleted through server calls, and each successful response replaces the local
 * image list. Save posts the form fields and closes the screen on success.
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
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.form.cells.FormGridImageCell;
import com.zalvoria.libsv2.page.common.CheckAssociateDictActivity;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.MultiContentInputActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.util.UploadMultiPhotoTask;

import java.util.ArrayList;

/**
 * 自我宣传信息
 */
public class UserAdvertisementActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener,
        FormGridImageCell.FormGridImageListener {
    /**
     * Tags set on the picker before it opens, so onActivityResult can tell whether a single
     * returned photo is added or replaces an existing picture.
     */
    private static final int PICKER_TYPE_ADD_IMAGE = 1;
    private static final int PICKER_TYPE_REPLACE_IMAGE = 2;

    /**
     * Holds the field values and the required keys bound in initFormSettings; hasErrorValue is
     * checked against it before saving.
     */
    private final FormData mFormData = new FormData();
    private DataListView mListView;
    private TextView mFormTips;
    private String mImageItemId = "";
    /**
     * Its state is written in onSaveInstanceState and read back in setupViews, so a picker result
     * that arrives after recreation still finds the picker's settings.
     */
    private PhotoPicker mPhotoPicker = new PhotoPicker(this);

    /**
     * No extras are passed, because the screen loads everything itself from the server or from
     * saved state.
     */
    public static void showAdvertisement(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UserAdvertisementActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle savedInstanceState) {
        // empty
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.user_basic_info_activity);

        mPhotoPicker.setMaxSize(2048, 2048);
        mPhotoPicker.setMinImageSize(300, 150);
        // Restored before any result can be delivered, so the tag set before the activity was
        // recreated still chooses between add and replace.
        mPhotoPicker.onRestoreInstanceState(savedInstanceState);

        // Required keys are bound before any data is loaded, so hasErrorValue can check them on
        // the first save.
        initFormSettings();

        final TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("广告宣传");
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
                // The save task starts only when mFormData reports no error value; otherwise
                // nothing is sent.
                if (!mFormData.hasErrorValue()) {
                    new SaveOrganAdInfoTask().execute();
                }

            }
        });
        // Stays disabled until data has been loaded or restored, so an empty form cannot be saved.
        titleView.getRightButton().setEnabled(false);

        mFormTips = (TextView) findViewById(R.id.form_tips);
        // Shown only once a successful load posts the notice text.
        mFormTips.setVisibility(View.GONE);

        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        // A transparent selector keeps tapped form cells from being highlighted.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(this);

        // After recreation the form is rebuilt from the bundle and no network request is made.
        if (savedInstanceState != null) {
            mFormData.onRestoreInstanceState(savedInstanceState);
            mImageItemId = savedInstanceState.getString("imageItemId", "");

            DataItemArray imagesData = savedInstanceState.getParcelable("imagesData");
            // setupImagesDataFromServerData accepts null, so a bundle without "imagesData" gives
            // an empty picture list.
            setupImagesDataFromServerData(imagesData);

            mListView.setupData(buildFormViewData());
            titleView.getRightButton().setEnabled(true);

        } else {
            // The DataLoader performs the request. Changes to the title button and the notice are
            // posted with postDelayed on mFormTips, so they run on that view's thread 100 ms
            // later.
            mListView.setDataLoader(new DataLoader() {

                @Override
                public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                    final DataResult result = ApiUser.getOrganAdInfo();
                    if (!result.hasError) {
                        mFormTips.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                titleView.getRightButton().setEnabled(true);
                                mFormTips.setVisibility(View.VISIBLE);

                                // An empty server message shows the fixed grey notice. Otherwise
                                // the server message is shown, orange when adFlag is above 1:
                                // adFlag 2 gives #FF9933, while 0 or 1 give grey #515151.
                                if (TextUtils.isEmpty(result.message)) {
                                    mFormTips.setTextColor(Color.parseColor("#515151"));
                                    mFormTips
                                            .setText("*注意：自我宣传信息一旦保存，认证通过以后将不能随意修改，如有特殊情况需更改基本信息请联系示例应用客服。");
                                } else {
                                    int adFlag = result.detailinfo.getInt("adFlag");
                                    if (adFlag > 1) {
                                        mFormTips.setTextColor(Color.parseColor("#FF9933"));
                                    } else {
                                        mFormTips.setTextColor(Color.parseColor("#515151"));
                                    }

                                    mFormTips.setText("*注意：" + result.message);
                                }
                            }
                        }, 100L);

                        // On success the loader gets the rebuilt form cells rather than the raw
                        // response.
                        mFormData.initSourceData(result.detailinfo);
                        setupImagesDataFromServerData(result.detailinfo.getDataItemArray("pic"));
                        return buildFormViewData();
                    }

                    // On error the raw result is returned unchanged, and neither the form nor the
                    // notice is touched.
                    return result;
                }
            }, true);
        }
    }

    /**
     * The picture list shown in the image cell. The add, replace, delete and multi-upload paths
     * all refill it from the server's response.
     */
    private final DataItemArray mImagesData = new DataItemArray();

    /**
     * Aligns the server keys thumbnailUrl/thumbnail and imgUrl/url on each item, then copies the
     * items into mImagesData. It also stores the picture count under the required key "images":
     * three pictures give "3", none gives "", so validation fails when there are no pictures.
     */
    private void setupImagesDataFromServerData(DataItemArray imagesArray) {
        if (imagesArray == null) {
            imagesArray = new DataItemArray();
        }
        imagesArray.syncItemsDataFromKey("thumbnailUrl", "thumbnail");
        imagesArray.syncItemsDataFromKey("imgUrl", "url");

        // Clearing and appending keeps the same mImagesData instance, which the image cell
        // receives through itemArray.
        mImagesData.clear().append(imagesArray);
        mFormData.syncString("images", mImagesData.size() > 0 ? String.valueOf(mImagesData.size()) : "");
    }

    /**
     * Each required key is paired with the string resource for the message used when that value is
     * missing.
     */
    private void initFormSettings() {
        mFormData.bindSaveKey("name", R.string.user_advertisement_tips_not_null_name);
        mFormData.bindSaveKey("address", R.string.user_advertisement_tips_not_null_address);
        mFormData.bindSaveKey("images", R.string.user_advertisement_tips_not_null_photo);
        mFormData.bindSaveKey("phone", R.string.user_advertisement_tips_not_null_phone);
        mFormData.bindSaveKey("desc", R.string.user_advertisement_tips_not_null_desc);

    }

    /**
     * Rebuilds all five cells in a fixed order from the current mFormData values and mImagesData.
     * The cellStyle numbers pick the cell kind through the FormCellSelector set on the list. It is
     * called after every change, so the whole list is replaced each time.
     */
    private DataResult buildFormViewData() {
        final DataResult result = new DataResult();

        FormItemUtil.with(mFormData).formKey("name").hint(R.string.basic_info_form_hint_input)
                .title(R.string.user_advertisement_title_name).value(mFormData.getFormValue("name")).top10Dp(true)
                .cellStyle(1).into(result);

        FormItemUtil.with(mFormData).formKey("address").hint(R.string.basic_info_form_hint_input)
                .title(R.string.user_advertisement_title_address).value(mFormData.getFormValue("address"))
                .hasArrow(false).cellStyle(4).into(result);

        FormItemUtil
                .with(mFormData)
                .formKey("images")
                .title(R.string.user_advertisement_title_photo)
                .itemArray(mImagesData)
                .top10Dp(true)
                .desc("宣传图片是一组照片，用来宣传你的教育理念、成果等。\n请选择大图，第一张图将作为封面图").cellStyle(6)
                .into(result);

        FormItemUtil.with(mFormData).formKey("phone").hint(R.string.basic_info_form_hint_input).inputTypeNumber()
                .title(R.string.user_advertisement_title_phone).value(mFormData.getFormValue("phone")).top10Dp(true)
                .hasArrow(false).cellStyle(1).into(result);

        FormItemUtil.with(mFormData).formKey("desc").hint(R.string.basic_info_form_hint_input)
                .title(R.string.user_advertisement_title_desc).value(mFormData.getFormValue("desc")).hasArrow(false)
                .cellStyle(7).into(result);

        return result;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Form values, picker state, the picture list and the pending replace id are saved here;
        // setupViews reads each of them back.
        mFormData.onSaveInstanceState(outState);
        mPhotoPicker.onSaveInstanceState(outState);
        outState.putParcelable("imagesData", mImagesData);
        outState.putString("imageItemId", mImageItemId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A cell's ID is the title resource it was given in buildFormViewData, so taps are matched
        // by title resource.
        final int itemId = FormItemUtil.with(mListView.getDataItem(position)).ID();

        if (itemId == R.string.user_advertisement_title_address) {
            // Dictionary type 4 is the same value onActivityResult checks before accepting a
            // selected address.
            CheckAssociateDictActivity.showDict(this, 4,
                    BDLocationManager.getLastLocation(), mFormData.getFormValue("address"));
        } else if (itemId == R.string.user_advertisement_title_desc) {
            MultiContentInputActivity
                    .with(this)
                    .setFirstContent(mFormData.getFormValue("desc"))
                    .setHintText("请输入一段文字介绍你的教育机构、办学理念或核心价值，以让家长产生信心；字数要求在1000个中文以内。")
                    .setMaxCnWordsNum(1000).setTitle("输入宣传文字").show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are told apart by resultCode rather than requestCode; the picker check below
        // uses both.
        if (resultCode == CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                int checkType = bundle.getInt("checkType");
                DataItem detail = bundle.getParcelable("selectedDetail");

                if (checkType == 4) {
                    mFormData.setString("address", detail.getString("value"));
                    // The list is rebuilt so the address cell shows the newly selected value.
                    mListView.setupData(buildFormViewData());
                }
            }
        } else if (resultCode == MultiContentInputActivity.MULTI_CONTENT_INPUT_RESULT_CODE) {

            if (data != null && data.getExtras() != null) {
                String content = data.getExtras().getString("content");
                // The returned text replaces the description, and the list is rebuilt to show it.
                mFormData.setString("desc", content);
                mListView.setupData(buildFormViewData());
            }
        } else if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            String picturePath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (picturePath != null) {
                // The tag set in onGridImageAdd or onGridImageReplace decides whether the single
                // photo is uploaded as new or replaces mImageItemId.
                if (mPhotoPicker.getPickerTag() == PICKER_TYPE_ADD_IMAGE) {
                    new ImageAddTask(picturePath).execute();
                } else {
                    new ImageReplaceTask(mImageItemId, picturePath).execute();
                }
            }

            // Album multi-select returns a list of paths. They are uploaded as one batch from a
            // posted Runnable, which runs after onActivityResult returns, and a successful
            // response replaces the picture list.
            final ArrayList<String> paths = mPhotoPicker.onLocalAlbumResult(requestCode, resultCode, data);
            if (paths != null) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        new UploadMultiPhotoTask(true, new TaskCallBack() {

                            @Override
                            public void onTaskFinished(DataResult result) {
                                if (!result.hasError) {
                                    setupImagesDataFromServerData(result.items);
                                    mListView.setupData(buildFormViewData());
                                    // Flags the profile screen to reload its data after pictures
                                    // change.
                                    UserProfileActivity.setNeedRefreshData();
                                }
                            }
                        }, null).execute(paths, 0);

                    }
                });
            }

        }
    }

    @Override
    public void onGridImageAdd(DataListView listView, int listPosition, DataGridView gridView) {

        mPhotoPicker.setPickerTag(PICKER_TYPE_ADD_IMAGE);
        // The multi-picker is limited to the free slots out of nine: with six pictures, at most
        // three more can be chosen.
        mPhotoPicker.showPickerChoiceMultiPic(9 - mImagesData.size());
    }

    @Override
    public void onGridImageDelete(DataListView listView, int listPosition, DataGridView gridView, int gridPosition) {
        final DataItem item = gridView.getDataItem(gridPosition);
        // Deletion sends the tapped picture's server id; the grid changes only after the server
        // responds with the new list.
        new ImageDeleteTask(item.getString("id")).execute();
    }

    @Override
    public void onGridImageReplace(DataListView listView, int listPosition, DataGridView gridView, int gridPosition) {
        mPhotoPicker.setPickerTag(PICKER_TYPE_REPLACE_IMAGE);
        // Kept in a field, and in the saved state, because the picker returns through
        // onActivityResult, where ImageReplaceTask needs this id.
        mImageItemId = gridView.getDataItem(gridPosition).getString("id");
        mPhotoPicker.showPickerChoice();
    }

    /**
     * Uploads one photo in place of the picture with the stored id. The server's returned list
     * replaces mImagesData, and the tip shows the server message whether or not the call
     * succeeded.
     */
    private class ImageReplaceTask extends ProgressTipsTask {
        private String mImageId;
        private String mImagePath;

        public ImageReplaceTask(String id, String path) {
            mImageId = id;
            mImagePath = path;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.replaceImage(mImageId, mImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);

            if (!result.hasError) {
                setupImagesDataFromServerData(result.items);
                mListView.setupData(buildFormViewData());
                UserProfileActivity.setNeedRefreshData();
            }

        }

    }

    /**
     * Removes one picture by server id, then applies the server's returned list the same way as
     * the other image tasks.
     */
    private class ImageDeleteTask extends ProgressTipsTask {

        private String mImageId;

        public ImageDeleteTask(String imageId) {
            mImageId = imageId;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.delImage(mImageId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);

            if (!result.hasError) {
                setupImagesDataFromServerData(result.items);
                mListView.setupData(buildFormViewData());
                UserProfileActivity.setNeedRefreshData();
            }

        }

    }

    /**
     * Uploads a single new photo and rebuilds the grid from the image list the server returns.
     */
    private class ImageAddTask extends ProgressTipsTask {

        private String mImagePath;

        public ImageAddTask(String path) {
            mImagePath = path;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.addImage(mImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);

            if (!result.hasError) {
                setupImagesDataFromServerData(result.items);
                mListView.setupData(buildFormViewData());
                UserProfileActivity.setNeedRefreshData();
            }

        }

    }

    /**
     * Saves the text fields only: "images" is dropped from the posted item because it holds just
     * the picture count used for validation, and pictures are stored through their own requests.
     */
    private class SaveOrganAdInfoTask extends ProgressTipsTask {

        @Override
        protected DataResult doInBackground(String... params) {
            DataItem postItem = mFormData.getPostItem().makeCopy();
            postItem.remove("images");
            return ApiUser.saveOrganAdInfo(postItem);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            // On success the profile screen is flagged to reload and this screen closes; on error
            // it stays open with the server message shown.
            if (!result.hasError) {
                UserProfileActivity.setNeedRefreshData();
                finish();
            }
        }

    }
}
