/*
 * Runs the first step of a three-step course form as a vertical layout. It shows a list of form
 * cells for photos, branch name, business, title, category and description, backed by a FormData
 * object. The host CourseFormActivity has to call activeData, onActivityResult and
 * onSaveInstanceState, because the view does not receive those callbacks itself. Results from
 * picker and input activities write into the FormData and rebuild the whole list through
 * buildFormViewData. Adding, replacing and deleting images go to the server at once through
 * background tasks, and the image list each one returns replaces the local copy. The submit button
 * saves the other fields and moves the activity to step 2.
 */
package com.zalvoria.app_teacher.pages.organ.course.courseform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiRecruit;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.form.DialogPopupWindow;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.form.cells.FormGridImageCell;
import com.zalvoria.libsv2.page.common.BusinessFilterActivity;
import com.zalvoria.libsv2.page.common.MultiContentInputActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.util.UploadMultiPhotoTask;
import com.zalvoria.libsv2.widget.TopGuideView;

import java.util.ArrayList;

public class CourseFormStep1View extends LinearLayout implements View.OnClickListener,
        FormGridImageCell.FormGridImageListener, AdapterView.OnItemClickListener {

    /**
     * Tags set on the photo picker before it opens, so onActivityResult can tell whether the
     * picked path adds a new image or replaces mReplaceImageId.
     */
    private static final int PICKER_TYPE_ADD_IMAGE = 1;
    private static final int PICKER_TYPE_REPLACE_IMAGE = 2;

    /**
     * Holds the editable values and the source course data; dataHasChanged, hasErrorValue and
     * getPostItem all read from it.
     */
    private final FormData mFormData = new FormData(getClass().getSimpleName());
    private DataListView mListView;

    private CourseFormActivity mActivity;
    private PhotoPicker mPhotoPicker;
    /**
     * Local copy of the server's image list that the photo grid cell draws, replaced in full by
     * setupImagesDataFromServerData and saved in instance state.
     */
    private final DataItemArray mImagesData = new DataItemArray();

    /**
     * Makes activeData load data only on its first call; later calls just scroll the list to the
     * top.
     */
    private boolean mHasActived = false;

    /**
     * Id of the grid image chosen for replacement, set in onGridImageReplace and read when the
     * picker returns with any tag other than PICKER_TYPE_ADD_IMAGE.
     */
    private String mReplaceImageId = "";

    public CourseFormStep1View(Context context) {
        super(context);
        initView(context);
    }

    public CourseFormStep1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CourseFormStep1View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // All three constructors end here, so the context must be a CourseFormActivity or this
        // cast throws ClassCastException.
        mActivity = (CourseFormActivity) context;
        mPhotoPicker = new PhotoPicker(mActivity);
        mPhotoPicker.setMaxSize(2048, 2048);
        mPhotoPicker.setMinImageSize(300, 150);

        // Registers the form keys before the layout and list exist, so the rules are in place
        // before activeData fills in any values.
        initFormSettings();

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.course_form_step1_view, this, true);

        TopGuideView topView = (TopGuideView) layout.findViewById(R.id.top_guide_view);
        // Labels for the three steps of the guide; this view highlights the first one.
        topView.setStepText("基本信息", "时间、地点、价格", "预览、发布");
        topView.activeStep1();

        Button buttonSubmit = (Button) layout.findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(this);

        mListView = (DataListView) layout.findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setOnItemClickListener(this);
    }

    /**
     * Returns true when the caller may leave at once. If the form has changed, it shows a
     * confirmation popup and returns false, and only the popup's OK button finishes the activity.
     */
    public boolean allowBackToParentActivity() {
        if (mFormData.dataHasChanged()) {
            DialogPopupWindow popup = new DialogPopupWindow();
            popup.title("提示");
            popup.message("课程内容有改动，还没有点击下一步，依然要退出？");
            popup.ok("是");
            popup.cancel("否");
            popup.onOK(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
            popup.cancelButton().setTextColor(ViewUtil.buildPressedListColor("#000000", "#797979"));
            popup.okButton().setTextColor(ViewUtil.buildPressedListColor("#e5e5e5", "#ff0000"));
            popup.showInView(mActivity.getWindow().getDecorView());
            return false;
        }
        return true;
    }


    /**
     * Handles photo picker results first. All other results are told apart only by resultCode, and
     * requestCode is not checked, so each launched activity needs a distinct result code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            String picturePath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (picturePath != null) {
                // Any tag other than add counts as a replace, which sends mReplaceImageId together
                // with the new path.
                if (mPhotoPicker.getPickerTag() == PICKER_TYPE_ADD_IMAGE) {
                    new ImageAddTask(picturePath).execute();
                } else {
                    new ImageReplaceTask(mReplaceImageId, picturePath).execute();
                }
            }
            // A multi-photo album result is checked in the same branch as the single path; either
            // one may be null, and then that step is skipped.
            ArrayList<String> paths = mPhotoPicker.onLocalAlbumResult(requestCode, resultCode, data);
            if (paths != null) {
                // Posting to the list view starts the multi-photo upload on a later pass of the
                // main thread's queue, not inside this callback.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the server's image list replaces mImagesData and the list is
                        // rebuilt; on error the grid stays as it was.
                        new UploadMultiPhotoTask(true, mActivity.getCourseId(), new TaskCallBack() {
                            public void onTaskFinished(DataResult result) {
                                if(!result.hasError) {
                                    setupImagesDataFromServerData(result.items);
                                    mListView.setupData(buildFormViewData());
                                }
                            }
                        }, null).execute(paths, 0);
                    }
                });
            }
        } else if (resultCode == CourseDetailCategoryPickerActivity.RESULT_CODE) {
            if (data != null && data.getExtras() != null) {
                // The category picker returns a DataItem whose "id" and "value" become categoryId
                // and categoryName; a missing item leaves the form unchanged.
                DataItem selectedDetail = data.getExtras().getParcelable("selectedDetail");
                if (selectedDetail != null) {
                    mFormData.setString("categoryId", selectedDetail.getString("id"));
                    mFormData.setString("categoryName", selectedDetail.getString("value"));
                    mListView.setupData(buildFormViewData());
                }
            }
        } else if (resultCode == MultiContentInputActivity.MULTI_CONTENT_INPUT_RESULT_CODE) {
            if (data != null && data.getExtras() != null) {
                String content = data.getExtras().getString("content");
                // The returned content is stored as it is, even when the extra is missing and
                // content is null.
                mFormData.setString("courseDesc", content);
                mListView.setupData(buildFormViewData());
            }
        } else if (resultCode == BusinessFilterActivity.BUSINESS_FILTER_ACTIVITY_RESULT) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                // The business filter returns plain "id" and "value" extras, which fill businessId
                // and businessName.
                String businessId = bundle.getString("id");
                String businessName = bundle.getString("value");
                mFormData.setString("businessId", businessId);
                mFormData.setString("businessName", businessName);
                mListView.setupData(buildFormViewData());
            }
        }
    }

    /**
     * Saves the form, the picker state and the image array under "imagesData"; activeData reads
     * these back on first activation after a restore.
     */
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        mFormData.onSaveInstanceState(outState);
        mPhotoPicker.onSaveInstanceState(outState);

        outState.putParcelable("imagesData", mImagesData);
    }

    /**
     * Binds each saved key to a message resource. The id and name keys of business share one
     * resource, and so do those of category. "images" holds an image count, not the images
     * themselves.
     */
    private void initFormSettings() {
        mFormData.bindSaveKey("images", R.string.course_form_step1_tips_not_null_photo);
        mFormData.bindSaveKey("branchName", R.string.course_form_step1_tips_not_null_branchName);
        mFormData.bindSaveKey("businessId", R.string.course_form_step1_tips_not_null_business);
        mFormData.bindSaveKey("businessName", R.string.course_form_step1_tips_not_null_business);
        mFormData.bindSaveKey("categoryId", R.string.course_form_step1_tips_not_null_category);
        mFormData.bindSaveKey("categoryName", R.string.course_form_step1_tips_not_null_category);
        mFormData.bindSaveKey("title", R.string.course_form_step1_tips_not_null_title);
        mFormData.bindSaveKey("courseDesc", R.string.course_form_step1_tips_not_null_desc);
    }

    protected void activeData(Bundle savedInstanceState) {
        // Runs on every activation, so returning to this step always shows the top of the list.
        mListView.setSelection(0);

        if (!mHasActived) {
            mHasActived = true;

            if (savedInstanceState != null) {
                mPhotoPicker.onRestoreInstanceState(savedInstanceState);
                mFormData.onRestoreInstanceState(savedInstanceState);

                // Restores the image array saved under the same "imagesData" key in
                // onSaveInstanceState.
                mImagesData.clear().append((DataItemArray) savedInstanceState.getParcelable("imagesData"));

                mListView.setupData(buildFormViewData());
            } else {
                // On a fresh start the course data from the activity becomes the form's source
                // data, and its "pic" array fills the image grid.
                mFormData.initSourceData(mActivity.getCourseData());

                setupImagesDataFromServerData(mActivity.getCourseData().getDataItemArray("pic"));
                mListView.setupData(buildFormViewData());
            }
        }
    }

    // 将服务器返回的图片数组数据，同步到供界面绘制用的数组数据中。
    private void setupImagesDataFromServerData(DataItemArray imagesArray) {
        // A null list becomes empty, which clears the grid and sets the "images" value to an empty
        // string.
        if (imagesArray == null) {
            imagesArray = new DataItemArray();
        }
        imagesArray.syncItemsDataFromKey("thumbnailUrl", "thumbnail");
        imagesArray.syncItemsDataFromKey("imgUrl", "url");

        mImagesData.clear().append(imagesArray);
        // The "images" value is the image count as text. For example, 3 images give "3" and 0
        // images give "", so an empty grid leaves that key empty.
        mFormData.syncString("images", mImagesData.size() > 0 ? String.valueOf(mImagesData.size()) : "");
    }

    /**
     * Builds all six cells from the current FormData and mImagesData; every change calls it and
     * resets the whole list. The order here is the order on screen, and cellStyle picks the cell
     * layout through FormCellSelector.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();

        FormItemUtil.with(mFormData).formKey("images").title(R.string.course_form_step1_title_photo)
                .desc("请选择大图，第一张图将作为封面图").top10Dp(true)
                .itemArray(mImagesData).cellStyle(6).into(result);

        FormItemUtil.with(mFormData).formKey("branchName").hint("请输入分店名称")
                .title(R.string.course_form_step1_title_branchName).top10Dp(true)
                .value(mFormData.getFormValue("branchName"))
                .cellStyle(1).into(result);

        // Cells with an arrow are not edited in place; onItemClick opens a separate activity for
        // them.
        FormItemUtil.with(mFormData).formKey("businessName")
                .hint(R.string.basic_info_form_hint_choose).title(R.string.course_form_step1_title_business)
                .value(mFormData.getFormValue("businessName"))
                .hasArrow(true).cellStyle(4).into(result);

        FormItemUtil.with(mFormData).formKey("title").hint("请输入，最多25个字").title(R.string.course_form_step1_title_title)
                .value(mFormData.getFormValue("title"))
                .cellStyle(1).into(result);

        FormItemUtil.with(mFormData).formKey("categoryName")
                .hint(R.string.basic_info_form_hint_choose).title(R.string.course_form_step1_title_category)
                .value(mFormData.getFormValue("categoryName"))
                .hasArrow(true).cellStyle(4).into(result);

        FormItemUtil.with(mFormData).formKey("courseDesc").hint(R.string.basic_info_form_hint_input)
                .title(R.string.course_form_step1_title_desc)
                .value(mFormData.getFormValue("courseDesc"))
                .cellStyle(7).into(result);

        return result;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                // The save task runs only when hasErrorValue reports no problem; otherwise the
                // click does nothing more here.
                if (!mFormData.hasErrorValue()) {
                    new SaveCourseTask().execute();
                }
                break;
        }
    }

    public void onGridImageAdd(DataListView listView, int listPosition, DataGridView gridView) {
        mPhotoPicker.setPickerTag(PICKER_TYPE_ADD_IMAGE);
        // Caps the grid at 9 images. For example, with 4 already present the picker allows up to 5
        // more.
        mPhotoPicker.showPickerChoiceMultiPic(9 - mImagesData.size());
    }

    public void onGridImageDelete(DataListView listView, int listPosition, DataGridView gridView, int gridPosition) {
        // Deletes at once on the server using the grid item's "id", with no confirmation step.
        new ImageDeleteTask(gridView.getDataItem(gridPosition).getString("id")).execute();
    }

    public void onGridImageReplace(DataListView listView, int listPosition, DataGridView gridView, int gridPosition) {
        mPhotoPicker.setPickerTag(PICKER_TYPE_REPLACE_IMAGE);
        mReplaceImageId = gridView.getDataItem(gridPosition).getString("id");
        mPhotoPicker.showPickerChoice();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A cell's ID is its title string resource, so clicks are matched against those resource
        // ids; clicks on other cells do nothing here.
        int itemId = FormItemUtil.with(mListView.getDataItem(position)).ID();
        if(itemId == R.string.course_form_step1_title_category) {
            CourseDetailCategoryPickerActivity.showDetailCategory(mActivity);
        } else if(itemId == R.string.course_form_step1_title_desc) {
            // Opens a description editor that rejects empty input, limits it to 1000 Chinese
            // characters and prefills the current courseDesc.
            MultiContentInputActivity.with(mActivity).setAllowEmpty(false).setTitle("输入课程介绍")
                            .setHintText("请输入课程介绍；字数要求在1000个中文以内。")
                            .setMaxCnWordsNum(1000).setFirstContent(mFormData.getFormValue("courseDesc")).show();
        } else if(itemId == R.string.course_form_step1_title_business) {
            // 选择经营分类
            BusinessFilterActivity.showBusinessFilterActivity(mActivity);
        }
    }

    /**
     * Deletes one image on the server. Like the add and replace tasks, it shows the server's
     * message and on success rebuilds the grid from the image list returned.
     */
    private class ImageDeleteTask extends ProgressTipsTask {

        private String mImageId;

        public ImageDeleteTask(String imageId) {
            mImageId = imageId;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUpload.delImage(mImageId, mActivity.getCourseId(), 2);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if(!result.hasError) {
                setupImagesDataFromServerData(result.items);
                mListView.setupData(buildFormViewData());
            }
        }
    }

    /**
     * Uploads one picked image for the current course; the server's returned list, not the local
     * one, decides what the grid shows.
     */
    private class ImageAddTask extends ProgressTipsTask {

        private String mImagePath;

        public ImageAddTask(String imagePath) {
            mImagePath = imagePath;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUpload.addImage(mActivity.getCourseId(), 2, mImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if(!result.hasError) {
                setupImagesDataFromServerData(result.items);
                mListView.setupData(buildFormViewData());
            }
        }
    }

    /**
     * Replaces the image with the given id with a new local file, then rebuilds the grid from the
     * server's list.
     */
    private class ImageReplaceTask extends ProgressTipsTask {

        private String mImageId;
        private String mImagePath;

        public ImageReplaceTask(String imageId, String imagePath) {
            mImageId = imageId;
            mImagePath = imagePath;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUpload.replaceImage(mImageId, mActivity.getCourseId(), 2, mImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if(!result.hasError) {
                setupImagesDataFromServerData(result.items);
                mListView.setupData(buildFormViewData());
            }
        }
    }

    /**
     * Saves the step's fields on a background thread and, on success, hands over to step 2.
     */
    private class SaveCourseTask extends ProgressTipsTask {

        @Override
        protected DataResult doInBackground(String... params) {
            // Adds the course id and fromType to the copied post item and drops "images", because
            // that key holds only a count and the images are already saved by the image tasks.
            DataItem postItem = mFormData.getPostItem().makeCopy();

            postItem.setString("id", mActivity.getCourseId());
            postItem.setString("fromType", "1");
            postItem.remove("images");  // 提交前删除images字段

            return ApiRecruit.saveOrUpdateCourse(postItem);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if(!result.hasError) {
                // Appends the form's source data onto the activity's course data before switching,
                // so later steps work from the course data with these values included.
                mActivity.getCourseData().append(mFormData.getSourceData());
                mActivity.activeStep2();
            }
        }
    }
}
