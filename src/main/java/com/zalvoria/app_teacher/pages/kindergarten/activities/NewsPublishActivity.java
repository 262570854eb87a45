/*
 * Lets a logged-in user write a news post with a title, body text and pictures, then save it to
 * the server. Each picture is uploaded as soon as it is picked, and ImageAddTask,
 * ImageReplaceTask, ImageDeleteTask and the album upload callback each update two shared lists on
 * success: mPicPaths, the server URLs sent with the post, and mImagesData, the items shown in the
 * photo grid. After each such change the whole form list is rebuilt from mFormData and
 * mImagesData. Form values, picker state and both lists are written to the saved-instance bundle
 * and read back in setupViews, so uploads already done survive recreation. The publish button runs
 * submit(), which validates the form and then hands the post item to SaveActivityTask.
 */
package com.zalvoria.app_teacher.pages.kindergarten.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.index.IndexHomeFragment;
import com.zalvoria.app_teacher.pages.user.UserLoginActivity;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.form.cells.FormGridImageCell;
import com.zalvoria.libsv2.page.activities.util.SaveActivityTask;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.UploadMultiPhotoTask;

import java.util.ArrayList;

public class NewsPublishActivity extends KwbBaseActivity implements FormGridImageCell.FormGridImageListener, View.OnClickListener {

    /**
     * Tags stored on the picker so onActivityResult can tell an add from a replace; any tag other
     * than the add tag is handled as a replace.
     */
    private static final int PICKER_TYPE_ADD_IMAGE = 1;
    private static final int PICKER_TYPE_REPLACE_IMAGE = 2;

    private DataListView mListView;
    private final PhotoPicker mPhotoPicker = new PhotoPicker(this);
    /**
     * Grid position of the image being deleted or replaced. It is set when the action starts and
     * read when the task finishes, so it is also kept in the saved bundle.
     */
    private int mDelImagePosition;
    /**
     * Server URL of the image being replaced, handed to ImageReplaceTask so the server can drop
     * it.
     */
    private String mReplaceImagePath = "";
    /**
     * Grid items built from upload responses; its size is also written into the "images" form
     * value.
     */
    private final DataItemArray mImagesData = new DataItemArray();
    /**
     * Uploaded image URLs, joined with commas into "imgUrls" on submit.
     */
    private final ArrayList<String> mPicPaths = new ArrayList<String>();
    private Button mPublish = null;
    private final FormData mFormData = new FormData(getClass().getSimpleName());
    private DataResult mClassData = null;

    /**
     * Starts the screen with no extras, which is why onInitParams reads nothing.
     */
    public static void showPublish(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, NewsPublishActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle keys written here must match the ones read back in setupViews.
        mFormData.onSaveInstanceState(outState);
        mPhotoPicker.onSaveInstanceState(outState);
        outState.putString("replaceImagePath", mReplaceImagePath);
        outState.putInt("delImagePosition", mDelImagePosition);
        outState.putStringArrayList("picPaths", mPicPaths);
        outState.putParcelable("imagesData", mImagesData);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.campus_news_publish_activity);
        mPhotoPicker.setMaxSize(2048, 2048);
        mPhotoPicker.setMinImageSize(300, 150);
        // The picker's state is restored before any result can arrive, so a result delivered after
        // recreation still knows whether it was an add or a replace, with the image it replaces.
        mPhotoPicker.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mReplaceImagePath = savedInstanceState.getString("replaceImagePath", "");
            mDelImagePosition = savedInstanceState.getInt("delImagePosition");
            // These lists are final and start empty, so restored entries are appended rather than
            // assigned.
            mPicPaths.addAll(savedInstanceState.getStringArrayList("picPaths"));
            mImagesData.append((DataItemArray) savedInstanceState.getParcelable("imagesData"));
        }

        //标题区域
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle(getString(R.string.activity_title_campus_dynamics_publish_news));
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Save keys are bound before the saved form state is restored, and both happen before
        // buildFormViewData reads the field values into the cells.
        initFormSettings();
        //读取上次数据
        mFormData.onRestoreInstanceState(savedInstanceState);
        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setScrollEnable(false);
        mListView.setSelector(new ColorDrawable(0));
        mListView.setupData(buildFormViewData());

        mPublish = (Button) findViewById(R.id.publish_button);
        mPublish.setOnClickListener(this);
    }

    private void initFormSettings() {
        mFormData.bindSaveKey("title", 1);
        mFormData.bindSaveKey("messageContent", 0);
        mFormData.bindSaveKey("images", 0);
    }

    /**
     * Builds the three cells (title, body, photo grid) from the current form values. It then
     * writes the image count into "images" as text, or an empty string when there are none; for
     * example, three images give "3".
     */
    private DataResult buildFormViewData() {
        DataResult data = new DataResult();

        FormItemUtil.with(mFormData).inputTypeText().formKey("title").hint("请输入新闻主题")
                .value(mFormData.getFormValue("title")).title("主题").top10Dp(true)
                .cellStyle(1).into(data);

        FormItemUtil.with(mFormData).inputTypeText().formKey("messageContent")
                .hint(R.string.basic_info_form_mutil_edit_hint)
                .value(mFormData.getFormValue("messageContent")).title("正文")
                .intFlag(2000)
                .top10Dp(true).hasArrow(false)
                .cellStyle(8).into(data);

        //只用于显示相册
        FormItemUtil.with(mFormData).formKey("images").title(R.string.send_mutil_photo_choose_photo)
                .itemArray(mImagesData)
                .top10Dp(true)
                .cellStyle(6)
                .into(data);
        //普通数据验证
        mFormData.setString("images", mImagesData.size() > 0 ? String.valueOf(mImagesData.size()) : "");
        return data;
    }

    /**
     * Aligns each grid item's thumbnailUrl/thumbnail and imgUrl/url keys from the server response.
     * The delete and replace handlers read "url" from these items. It then updates the "images"
     * count and rebuilds the whole list, so it must run after every change to mImagesData.
     */
    private void setupImagesDataFromServerData() {
        mImagesData.syncItemsDataFromKey("thumbnailUrl", "thumbnail");
        mImagesData.syncItemsDataFromKey("imgUrl", "url");
        mFormData.syncString("images", mImagesData.size() > 0 ? String.valueOf(mImagesData.size()) : "");
        mListView.setupData(buildFormViewData());
    }

    @Override
    public void onGridImageAdd(DataListView listView, int listPosition, DataGridView gridView) {
        // The picker asks for nine minus the images already uploaded; with 4 uploaded, up to 5
        // more can be chosen. Without a login it goes to the login screen instead.
        if (UserInfo.hasLogined()) {
            mPhotoPicker.setPickerTag(PICKER_TYPE_ADD_IMAGE);
            mPhotoPicker.showPickerChoiceMultiPic(9 - mPicPaths.size());
        } else {
            UserLoginActivity.showRequiredLogin(this);
        }
    }

    @Override
    public void onGridImageDelete(DataListView listView, int listPosition, DataGridView gridView, int gridPosition) {
        // The grid item's "url" is sent to the server for deletion, and both lists change only if
        // the call succeeds.
        mDelImagePosition = gridPosition;
        new ImageDeleteTask(gridView.getDataItem(gridPosition).getString("url")).execute();
    }

    @Override
    public void onGridImageReplace(DataListView listView, int listPosition, DataGridView gridView, int gridPosition) {
        // The tag and target are set before the picker opens, because the result arrives later in
        // onActivityResult.
        mPhotoPicker.setPickerTag(PICKER_TYPE_REPLACE_IMAGE);
        mDelImagePosition = gridPosition;
        mReplaceImagePath = gridView.getDataItem(gridPosition).getString("url");
        mPhotoPicker.showPickerChoice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A single picked photo and a multi-select album result are both checked on the same
        // result. Each is handled only when the picker returns a non-null value for it.
        if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            String localPath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (localPath != null) {
                if (mPhotoPicker.getPickerTag() == PICKER_TYPE_ADD_IMAGE) {
                    new ImageAddTask(localPath).execute();
                } else {
                    new ImageReplaceTask(localPath, mReplaceImagePath).execute();
                }
            }
            // Album selections are uploaded through a task posted to the list view. Each
            // successful callback appends one response to both lists and rebuilds the form, just
            // as ImageAddTask does.
            final ArrayList<String> paths = mPhotoPicker.onLocalAlbumResult(requestCode, resultCode, data);
            if (paths != null) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        new UploadMultiPhotoTask(new TaskCallBack() {
                            @Override
                            public void onTaskFinished(DataResult data) {
                                // A failed upload shows the server message, as the
                                // single-image tasks do.
                                if (data.hasError) {
                                    Tips.showTips(data.message);
                                    return;
                                }
                                mPicPaths.add(data.detailinfo.getString("imgUrl"));
                                mImagesData.add(data.detailinfo);
                                setupImagesDataFromServerData();
                            }
                        }, null).execute(paths, 5);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_button:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // getPostItem gives the item holding the form values; "imgUrls" is added to it before
        // validation.
        final DataItem item = mFormData.getPostItem();
        String exportImgUrls = setListToStringWithComma(mPicPaths);
        item.setString("imgUrls", exportImgUrls);//图片url
        // A title is required, and then at least one of the images or the body text must be
        // present. Otherwise a tip is shown and nothing is sent.
        if (TextUtils.isEmpty(item.getString("title"))) {
            Tips.showTips("请输入标题");
        } else if (!TextUtils.isEmpty(exportImgUrls) || !TextUtils.isEmpty(item.getString("messageContent"))) {
            // setSubmitData adds to the same live post item (FormData.getPostItem), so the imgUrls
            // set on item above is part of what is saved.
            final SaveActivityTask task = new SaveActivityTask(setSubmitData(), new TaskCallBack() {
                @Override
                public void onTaskFinished(DataResult data) {
                    // On finish the callback shows the server message, marks both home fragments
                    // for refresh and closes this screen.
                    Tips.showTips(data.message);
                    DynamicsHomeFragment.setDataNeedRefresh();
                    IndexHomeFragment.setDataNeedRefresh();
                    NewsPublishActivity.this.finish();
                }
            });
            task.execute();
        } else {
            Tips.showTips("图片或正文，至少填一个");
        }
    }

    /**
     * Joins non-empty URLs with commas and skips empty entries; for example ["a", "", "b"] gives
     * "a,b", and a null or empty list gives "".
     */
    private String setListToStringWithComma(ArrayList<String> urls) {
        StringBuffer sb = new StringBuffer();
        if (urls != null) {
            for (String url : urls) {
                if (url.length() < 1)
                    continue;
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(url);
            }
        }
        return sb.toString();
    }

    /**
     * Walks every item's "list" array and collects the ids of entries whose "checked" is true. A
     * comma is added only once mIds is non-empty; for example, checked ids 3 and 7 give "3,7", and
     * null data gives "".
     */
    private String getAllSelectedClassId(DataResult data) {
        String mIds = "";
        if (data == null)
            return mIds;
        for (int i = 0; i < data.getItemsCount(); i++) {
            for (int j = 0; j < data.getItem(i).getDataItemArray("list").size(); j++) {
                DataItem item = data.getItem(i).getDataItemArray("list").getItem(j);
                if (item == null)
                    continue;
                if (TextUtils.isEmpty(mIds)) {
                    if (item.getBool("checked")) {
                        mIds += item.getString("id");
                    }
                } else {
                    if (item.getBool("checked")) {
                        mIds += "," + item.getString("id");
                    }
                }
            }
        }
        return mIds;
    }

    /**
     * Adds the fixed "type" and the joined class ids to the same post item that submit() filled.
     */
    private DataItem setSubmitData() {
        final DataItem item = mFormData.getPostItem();
        item.setInt("type", 1);
        item.setString("classList", getAllSelectedClassId(mClassData));
        return item;
    }

    /**
     * Uploads one local file in the background. On success its URL goes into mPicPaths and the
     * response item into the grid.
     */
    private class ImageAddTask extends ProgressTipsTask {

        private String mAddLocalPath;

        public ImageAddTask(String addLocalPath) {
            mAddLocalPath = addLocalPath;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // The varargs params are unused; the path comes from the constructor.
            return ApiUpload.getImageUrl(5, mAddLocalPath, false);
        }

        @Override
        protected void onTaskFinished(DataResult data) {
            Tips.showTips(data.message);
            if (!data.hasError) {
                mPicPaths.add(data.detailinfo.getString("imgUrl"));
                mImagesData.add(data.detailinfo);
                setupImagesDataFromServerData();
            }
        }
    }

    /**
     * Uploads a new file in place of an existing server image. The grid keeps the position, but
     * mPicPaths moves the new URL to the end. For example, replacing b in [a, b, c] gives grid [a,
     * d, c] and URLs [a, c, d].
     */
    private class ImageReplaceTask extends ProgressTipsTask {

        private String mAddLocalPath;
        private String mDelImagePath;

        public ImageReplaceTask(String addLocalPath, String delImagePath) {
            mAddLocalPath = addLocalPath;
            mDelImagePath = delImagePath;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUpload.replaceImageUrl(5, mAddLocalPath, mDelImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult data) {
            Tips.showTips(data.message);
            if (!data.hasError) {
                mPicPaths.remove(mDelImagePath);
                mPicPaths.add(data.detailinfo.getString("imgUrl"));
                // The old grid item is removed first, so inserting at the same index puts the new
                // item where the old one was.
                mImagesData.remove(mDelImagePosition);
                mImagesData.add(data.detailinfo, mDelImagePosition);
                setupImagesDataFromServerData();
            }
        }
    }

    /**
     * Deletes one uploaded image on the server. Only on success does it drop the URL and the grid
     * item at mDelImagePosition and rebuild the form.
     */
    private class ImageDeleteTask extends ProgressTipsTask {

        private String mDelImagePath;

        public ImageDeleteTask(String delImagePath) {
            mDelImagePath = delImagePath;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUpload.delImageUrl(mDelImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult data) {
            Tips.showTips(data.message);
            if (!data.hasError) {
                mPicPaths.remove(mDelImagePath);
                mImagesData.remove(mDelImagePosition);
                setupImagesDataFromServerData();
            }
        }
    }
}
