/*
 * Runs the page where a teacher publishes a kindergarten activity: a form list of title, body,
 * image grid, start and end dates, headcount and target classes, plus a "send to teachers" toggle
 * and a publish button. Each picked image is uploaded at once by a background task, and the result
 * is recorded twice: its returned imgUrl goes into mPicPaths, and its whole detail item goes into
 * mImagesData. After every form or image change, buildFormViewData rebuilds the list from the
 * current form values. Submitting validates the fields in a fixed order and sends one item through
 * SaveActivityTask. The images, paths, pending replace target and form values are saved on
 * recreation and read back in setupViews.
 */
package com.zalvoria.app_teacher.pages.kindergarten.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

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
import com.zalvoria.libsv2.page.activities.cell.ClassFilterView;
import com.zalvoria.libsv2.page.activities.cell.PublishClassPopupWindow;
import com.zalvoria.libsv2.page.activities.util.SaveActivityTask;
import com.zalvoria.libsv2.page.common.DatePickerDialog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.UploadMultiPhotoTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityPublishActivity extends KwbBaseActivity implements
		FormGridImageCell.FormGridImageListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private String Tag = ActivityPublishActivity.class.getSimpleName();

	/**
	 * Tag stored on the picker when a pick starts; onActivityResult reads it back to choose
	 * between adding and replacing.
	 */
	private static final int PICKER_TYPE_ADD_IMAGE = 1;// 加图
	private static final int PICKER_TYPE_REPLACE_IMAGE = 2;// 换图

	/**
	 * Created with this activity as its host; its size limits are set in setupViews before any
	 * pick is shown.
	 */
	private final PhotoPicker mPhotoPicker = new PhotoPicker(this);
	/**
	 * Server url of the grid image being replaced; it is handed to ImageReplaceTask and removed
	 * from mPicPaths once the replacement succeeds.
	 */
	private String mReplaceImagePath = ""; // 换图
	/**
	 * Grid index shared by the delete and replace tasks: each task removes the item here, and
	 * replace inserts the new item at the same index.
	 */
	private int mDelImagePosition;

	/**
	 * Upload results shown in the image grid, in grid order; the grid index used for delete and
	 * replace refers to this array.
	 */
	private final DataItemArray mImagesData = new DataItemArray();
	/**
	 * Server imgUrl strings of the uploaded images, joined with commas into imgUrls on submit; it
	 * also caps new picks at 9 in total.
	 */
	private final ArrayList<String> mPicPaths = new ArrayList<String>();
	private DataListView mListView;

	private ImageView mToTeacher = null; // 发给老师
	private Button mPublish = null; // 发布按钮
	/**
	 * Starts true, so the activity goes to teachers unless the icon is tapped; sent as teacherFlag
	 * "1" or "0".
	 */
	private Boolean TO_TEACHER_SELECTED_FLAG = true; // 发给老师是否选中 true选中false未选中

	/**
	 * Starts the page with an empty intent, which is why onInitParams has nothing to read.
	 */
	public static void showPublish(final Activity activity) {
		final Intent intent = new Intent();
		intent.setClass(activity, ActivityPublishActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull final Bundle bundle) {
	}

	@Override
	protected void onSaveInstanceState(@NonNull final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Form values, picker state and image state are all written here so a recreated page comes
		// back with the same draft and the same pending pick.
		mFormData.onSaveInstanceState(outState);
		mPhotoPicker.onSaveInstanceState(outState);
		outState.putString("replaceImagePath", mReplaceImagePath);
		outState.putInt("delImagePosition", mDelImagePosition);
		outState.putStringArrayList("picPaths", mPicPaths);
		outState.putParcelable("imagesData", mImagesData);
	}

	// ===========form start====================
	private final FormData mFormData = new FormData(getClass().getSimpleName());

	@Override
	protected void setupViews(final Bundle savedInstanceState) {
		setContentView(R.layout.campus_dynamics_publish_activity);

		mPhotoPicker.setMaxSize(2048, 2048);
		mPhotoPicker.setMinImageSize(300, 150);
		// Limits are applied before the picker's saved state is restored, so a recreated activity
		// still resumes a pending pick with the same settings, and the pictures and the one being
		// replaced come back with it.
		mPhotoPicker.onRestoreInstanceState(savedInstanceState);
		// Null on a first launch, so the image lists start empty; on recreation both lists are
		// appended to, not replaced.
		if (savedInstanceState != null) {
			mReplaceImagePath = savedInstanceState.getString("replaceImagePath", "");
			mDelImagePosition = savedInstanceState.getInt("delImagePosition");
			mPicPaths.addAll(savedInstanceState.getStringArrayList("picPaths"));
			mImagesData.append((DataItemArray) savedInstanceState.getParcelable("imagesData"));
		}

		final TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
		titleView
				.setTitle(getString(R.string.activity_title_campus_dynamics_publish_activity));
		titleView.getGoBackButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityPublishActivity.this.finish();
					}
				});

		// Keys are bound before the form's saved values are read back, and the list is built only
		// after that, so restored text shows up in the cells.
		initFormSettings();
		mFormData.onRestoreInstanceState(savedInstanceState);

		mListView = (DataListView) findViewById(R.id.list_view);
		mListView.setDataCellSelector(new FormCellSelector());
		// Scrolling and the pressed highlight are turned off; taps still reach onItemClick through
		// the listener set below.
		mListView.setScrollEnable(false);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setupData(buildFormViewData());
		mListView.setOnItemClickListener(this);

		mToTeacher = (ImageView) findViewById(R.id.to_teacher);
		mToTeacher.setOnClickListener(this);

		mPublish = (Button) findViewById(R.id.publish_button);
		mPublish.setOnClickListener(this);
	}

	private void initFormSettings() {
		mFormData.bindSaveKey("title", 1);
		mFormData.bindSaveKey("messageContent", 0);
		mFormData.bindSaveKey("imgUrls", 0);
		mFormData.bindSaveKey("startDateStr", 1);
		mFormData.bindSaveKey("enrollEndDateStr", 1);
		mFormData.bindSaveKey("headCount", 1);
		mFormData.bindSaveKey("classList", 1);
	}

	/**
	 * 编辑项初始化
	 */
	private DataResult buildFormViewData() {
		// Builds every cell again from the current form values, so callers must pass the result to
		// setupData for a change to appear.
		final DataResult dataSource = new DataResult();

		FormItemUtil.with(mFormData).inputTypeText().formKey("title")
				.hint("请输入活动主题").intFlag(20)
				.value(mFormData.getFormValue("title")).title("主题")
				.top10Dp(true).cellStyle(1)
				.into(dataSource);
		FormItemUtil
				.with(mFormData)
				.inputTypeText()
				.formKey("messageContent")
				.hint(R.string.basic_info_form_mutil_edit_hint)
				.value(mFormData.getFormValue("messageContent")).title("正文")
				.intFlag(2000).top10Dp(true).hasArrow(false)
				.cellStyle(8)
				.into(dataSource);
		// The grid cell shows mImagesData directly, so it shows whatever that array holds when
		// this method runs.
		FormItemUtil.with(mFormData).formKey("images")
				.title(R.string.send_mutil_photo_choose_photo)
				.itemArray(mImagesData).top10Dp(true)
				.cellStyle(6).into(dataSource);
		// Stores the image count as text, or "" when there are none; with two images imgUrls
		// becomes "2". submit overwrites it with the joined urls.
		mFormData.setString("imgUrls", mImagesData.size() > 0 ? String
				.valueOf(mImagesData.size()) : "");
		FormItemUtil
				.with(mFormData)
				.formKey("startDateStr")
				.hint("请选择开始时间")
				.title(R.string.form_title_startdate)
				.value(mFormData.getFormValue("startDateStr"))
				.cellStyle(4).hasArrow(true)
				.into(dataSource);
		FormItemUtil
				.with(mFormData)
				.formKey("enrollEndDateStr")
				.hint("请选择结束时间")
				.title(R.string.form_title_enddate)
				.value(mFormData.getFormValue("enrollEndDateStr"))
				.cellStyle(4).hasArrow(true)
				.into(dataSource);
		FormItemUtil.with(mFormData).inputTypeText().formKey("headCount")
				.hint("请输入人数")
				.inputTypeNumber().value(mFormData.getFormValue("headCount"))
				.title("人数").cellStyle(1)
				.into(dataSource);
		FormItemUtil.with(mFormData).formKey("classList").hint("请选择班级")
				.title(R.string.form_title_toclass)
				.value(mFormData.getFormValue("classList"))
				.cellStyle(4).hasArrow(true)
				.into(dataSource);
		return dataSource;
	}

	/**
	 * Called after each successful add, replace or delete. It syncs the thumbnailUrl/thumbnail and
	 * imgUrl/url key pairs on every item, so the url read by delete and replace is filled, then
	 * redraws the form.
	 */
	private void setupImagesDataFromServerData() {
		hideSoftInput(this);
		mImagesData.syncItemsDataFromKey("thumbnailUrl", "thumbnail");
		mImagesData.syncItemsDataFromKey("imgUrl", "url");
		mFormData.syncString("images", mImagesData.size() > 0 ? String
				.valueOf(mImagesData.size()) : "");
		mListView.setupData(buildFormViewData());
	}

	@Override
	public void onGridImageAdd(DataListView listView, int listPosition,
			DataGridView gridView) {
		hideSoftInput(this);
		// Picking is offered only to a logged-in user; otherwise the login page is shown and
		// nothing is picked.
		if (UserInfo.hasLogined())
		{
			mPhotoPicker.setPickerTag(PICKER_TYPE_ADD_IMAGE);
			// Allows at most 9 images in all: with 3 already uploaded, up to 6 more can be chosen.
			mPhotoPicker.showPickerChoiceMultiPic(9 - mPicPaths.size());
		} else {
			UserLoginActivity.showRequiredLogin(this);
		}
	}

	@Override
	public void onGridImageDelete(DataListView listView, int listPosition,
			DataGridView gridView, int gridPosition) {
		hideSoftInput(this);
		// Saved before the task runs because ImageDeleteTask removes the item at this index when
		// the server call returns.
		mDelImagePosition = gridPosition;
		new ImageDeleteTask(gridView.getDataItem(gridPosition).getString("url"))
				.execute();
	}

	@Override
	public void onGridImageReplace(DataListView listView, int listPosition,
			DataGridView gridView, int gridPosition) {
		hideSoftInput(this);
		mPhotoPicker.setPickerTag(PICKER_TYPE_REPLACE_IMAGE);
		mDelImagePosition = gridPosition;
		// The old image is remembered here so that a result arriving after the page is recreated
		// still knows what to replace.
		mReplaceImagePath = gridView.getDataItem(gridPosition).getString("url");
		mPhotoPicker.showPickerChoice();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that the picker did not start are ignored. Both the single-pick and the album
		// results are checked, and each starts its own uploads.
		if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode,
				data)) {
			// 单选逻辑
			final String picturePath = mPhotoPicker.onActivityResult(
					requestCode, resultCode, data);
			if (null != picturePath) {
				// Any tag other than add is treated as a replace of the image recorded in
				// onGridImageReplace.
				if (PICKER_TYPE_ADD_IMAGE == mPhotoPicker.getPickerTag()) {
					new ImageAddTask(picturePath).execute();
				} else {
					new ImageReplaceTask(picturePath, mReplaceImagePath)
							.execute();
				}
			}
			// 多选逻辑
			ArrayList<String> paths = mPhotoPicker.onLocalAlbumResult(
					requestCode, resultCode, data);
			if (null != paths) {
				// Uploading is queued on the list view, not started inside the result callback.
				// Each successful result appends its url and item the same way ImageAddTask does,
				// and each failure shows the server message.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						new UploadMultiPhotoTask(new TaskCallBack() {
							@Override
							public void onTaskFinished(DataResult result) {
								if (!result.hasError) {
									mPicPaths.add(result.detailinfo
											.getString("imgUrl"));
									mImagesData.add(result.detailinfo);
									setupImagesDataFromServerData();
								} else {
									Tips.showTips(result.message);
								}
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
		case R.id.to_teacher:
			// Flips the flag and swaps the icon to match; submit reads the flag when it checks who
			// the activity is sent to.
			if (TO_TEACHER_SELECTED_FLAG) {
				TO_TEACHER_SELECTED_FLAG = false;
				mToTeacher.setImageResource(R.drawable.publish_choose_normal_bg);
			} else {
				TO_TEACHER_SELECTED_FLAG = true;
				mToTeacher
						.setImageResource(R.drawable.publish_choose_selected_bg);
			}

			break;
		case R.id.publish_button:
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * Uploads one local picture and, on success, appends its url and item to the end of the grid;
	 * the message is shown whether or not the upload succeeded.
	 */
	private class ImageAddTask extends ProgressTipsTask {
		private String mAddLocalPath;

		public ImageAddTask(String addLocalPath) {
			super();
			mAddLocalPath = addLocalPath;
		}

		@Override
		protected DataResult doInBackground(final String... params) {
			// The upload parameters come from the constructor, so the task is started with
			// execute() and no arguments.
			return ApiUpload.getImageUrl(5, mAddLocalPath, false);
		}

		@Override
		protected void onTaskFinished(final DataResult result) {
			Tips.showTips(result.message);
			if (!result.hasError) {
				mPicPaths.add(result.detailinfo.getString("imgUrl"));
				mImagesData.add(result.detailinfo);
				setupImagesDataFromServerData();
			}
		}
	}

	/**
	 * Asks the server to swap one image for a new local file; on success the new item takes the
	 * old one's grid index and its url replaces the old one in mPicPaths.
	 */
	private class ImageReplaceTask extends ProgressTipsTask {
		private String mAddLocalPath;
		private String mDelImagePath;

		public ImageReplaceTask(String addLocalPath, String delImagePath) {
			super();
			mAddLocalPath = addLocalPath;
			mDelImagePath = delImagePath;
		}

		@Override
		protected DataResult doInBackground(final String... params) {
			return ApiUpload.replaceImageUrl(5, mAddLocalPath, mDelImagePath);
		}

		@Override
		protected void onTaskFinished(final DataResult result) {
			Tips.showTips(result.message);
			if (!result.hasError) {
				// Removes the first equal string from mPicPaths, not an entry at an index.
				mPicPaths.remove(mDelImagePath);
				mPicPaths.add(result.detailinfo.getString("imgUrl"));
				mImagesData.remove(mDelImagePosition);
				mImagesData.add(result.detailinfo, mDelImagePosition);
				setupImagesDataFromServerData();
			}
		}
	}

	/**
	 * Deletes one uploaded image on the server, then drops its url and the grid item at
	 * mDelImagePosition.
	 */
	private class ImageDeleteTask extends ProgressTipsTask {
		private String mDelImagePath;

		public ImageDeleteTask(String delImagePath) {
			super();
			mDelImagePath = delImagePath;
		}

		@Override
		protected DataResult doInBackground(final String... params) {
			return ApiUpload.delImageUrl(mDelImagePath);
		}

		@Override
		protected void onTaskFinished(final DataResult result) {
			Tips.showTips(result.message);
			if (!result.hasError) {
				mPicPaths.remove(mDelImagePath);
				mImagesData.remove(mDelImagePosition);
				setupImagesDataFromServerData();
			}
		}
	}

	/**
	 * 提交数据
	 */
	private void submit() {
		// Copies the joined image urls into the post item, then checks the fields in order: the
		// first empty or invalid field shows its tip and stops, and only when every check passes
		// is the item saved.
		hideSoftInput(this);
		DataItem itemData = mFormData.getPostItem();
		itemData.setString("imgUrls", setListToStringWithComma(mPicPaths));
		// Images and body text are each optional, but at least one must be filled.
		if (TextUtils.isEmpty(itemData.getString("imgUrls"))
				&& TextUtils.isEmpty(mFormData.getPostItem().getString(
						"messageContent"))) {
			Tips.showTips("图片或正文，至少填一个");
		} else if (TextUtils.isEmpty(itemData.getString("title"))) {
			Tips.showTips("请输入标题");
		} else if (TextUtils.isEmpty(itemData.getString("startDateStr"))) {
			Tips.showTips("请选择开始时间");
		} else if (TextUtils.isEmpty(itemData.getString("enrollEndDateStr"))) {
			Tips.showTips("请选择结束时间");
		} else if (!validateTime(itemData.getString("startDateStr"),
				itemData.getString("enrollEndDateStr"))) {
			Tips.showTips("开始时间必须在结束时间之前,请重新选择");
		}  else if (TextUtils.isEmpty(itemData.getString("headCount"))) {
			Tips.showTips("请输入活动人数");
		} else if (!TO_TEACHER_SELECTED_FLAG
				&& TextUtils.isEmpty(getAllSelectedClassId(mClassData))) {
			Tips.showTips("发给老师或者发给班级，至少选择一个");
		} else {
			// The callback shows the server's message, flags the dynamics and index home lists for
			// a refresh, then closes the page.
			new SaveActivityTask(setSubmitData(), new TaskCallBack() {
				@Override
				public void onTaskFinished(DataResult result) {
					Tips.showTips(result.message);
					DynamicsHomeFragment.setDataNeedRefresh();
					IndexHomeFragment.setDataNeedRefresh();
					ActivityPublishActivity.this.finish();
				}
			}).execute();
		}
	}

	/**
	 * 校验结束时间不早于开始时间
	 */
	private Boolean validateTime(String startDate, String endDate) {
		// Both strings have already been checked for emptiness in submit. An end date that cannot
		// be parsed passes, and equal dates pass too.
		Date startTime = parseDate(startDate);
		Date endTime = parseDate(endDate);
		// Only an end strictly before the start fails, for example an end date one day earlier
		// than the start date.
		if (null != endTime && endTime.getTime() < startTime.getTime()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 传输到服务端的数据
	 */
	private DataItem setSubmitData() {
		// Adds the fixed type, the teacher flag and the checked class ids to the form values.
		// Class ids are read from mClassData, not from the classList form field.
		DataItem itemData = mFormData.getPostItem();
		itemData.setInt("type", 2);
		itemData.setString("teacherFlag",
				TO_TEACHER_SELECTED_FLAG ? "1" : "0");
		itemData.setString("classList", getAllSelectedClassId(mClassData));
		return itemData;
	}

	/**
	 * Last selection returned by the class popup. It is null until the popup reports back, and it
	 * is passed back to the popup so earlier checks stay checked.
	 */
	private DataResult mClassData = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Finds which cell was tapped by matching its form item ID against the title string
		// resources that were used when the cells were built.
		final int formItemID = FormItemUtil.with(mListView.getDataItem(position)).ID();
		if (formItemID == R.string.form_title_startdate) {
			hideSoftInput(this);
			final DatePickerDialog dialog = DatePickerDialog
					.buildDatePicker(this, "选择日期",
							new DatePickerDialog.OnCustomDialogListener() {
								@Override
								public void back(String date) {
									mFormData.setString("startDateStr", date);
									mListView
											.setupData(buildFormViewData());
								}
							});
			// An empty field opens the picker through showPastDay(0); otherwise the picker opens
			// on the stored date. Either way, dates before today are blocked.
			if (TextUtils.isEmpty(mFormData.getFormValue("startDateStr"))) {
				dialog.showPastDay(0);
			} else {
				dialog.showStrDate(mFormData.getFormValue("startDateStr"));
			}
			dialog.setMinDateIsToday();
		} else if (formItemID == R.string.form_title_enddate) {
			hideSoftInput(this);
			final DatePickerDialog dialog = DatePickerDialog
					.buildDatePicker(this, "选择日期",
							new DatePickerDialog.OnCustomDialogListener() {
								@Override
								public void back(String date) {
									mFormData.setString("enrollEndDateStr",
											date);
									mListView
											.setupData(buildFormViewData());
								}
							});
			if (TextUtils.isEmpty(mFormData.getFormValue("enrollEndDateStr"))) {
				dialog.showPastDay(0);
			} else {
				dialog.showStrDate(mFormData.getFormValue("enrollEndDateStr"));
			}
			dialog.setMinDateIsToday();
		} else if (formItemID == R.string.form_title_toclass) {
			hideSoftInput(this);
			// A new popup is built for each tap; choosing a class stores the returned data and
			// closes it, and exiting just closes it.
			mPopupWindow = PublishClassPopupWindow.build();
			mPopupWindow
					.setClickBackListener(new ClassFilterView.OnClickBackListener() {
						@Override
						public void back(final DataResult dataResult) {
							mClassData = dataResult;
							mPopupWindow.dismiss();

						}

						@Override
						public void exit() {
							mPopupWindow.dismiss();
						}
					});
			mPopupWindow.setupData(mClassData);
			mPopupWindow.showATopDropDown(mListView);
		}
	}

	/**
	 * 
	 * 选择指定班级
	 */
	private PublishClassPopupWindow mPopupWindow;

	/**
	 * 
	 * 解析时间
	 */
	public static Date parseDate(final String strDate) {
		// Reads a yyyy-MM-dd string and returns null for an empty string or text that fails to
		// parse, so callers must handle null.
		Date tryDate = null;
		final String simpleDateFormat = "yyyy-MM-dd";
		if (!TextUtils.isEmpty(strDate)) {
			SimpleDateFormat tryDateFormat = new SimpleDateFormat(
					simpleDateFormat);
			try {
				tryDate = tryDateFormat.parse(strDate);
			} catch (ParseException e) {
			}
		}
		return tryDate;
	}

	/**
	 * 
	 * 获取选中班级ID
	 */
	private String getAllSelectedClassId(DataResult data) {
		// Walks each group's "list" array and joins the ids of checked entries with commas, with
		// no leading comma; checked ids 3 and 7 give "3,7", and null data or no checks give "".
		String mIds = "";
		if (data == null) {
			return "";
		}
		for (int i = 0; i < data.getItemsCount(); i++) {
			for (int j = 0; j < data.getItem(i).getDataItemArray("list")
					.size(); j++) {
				DataItem dataItem = data.getItem(i)
						.getDataItemArray("list").getItem(j);
				if (dataItem != null) {
					if (TextUtils.isEmpty(mIds)) {
						if (dataItem.getBool("checked")) {
							mIds += dataItem.getString("id");
						}
					} else {
						if (dataItem.getBool("checked")) {
							mIds += ("," + dataItem.getString("id"));
						}
					}
				}
			}
		}
		return mIds;
	}

	/**
	 * 
	 * 将字符串数组转换为逗号分隔的字符串
	 */
	private String setListToStringWithComma(
			ArrayList<String> array) {
		// Skips empty strings and puts commas only between entries: ["a", "", "b"] gives "a,b",
		// and a null or empty list gives "".
		StringBuffer dest = new StringBuffer("");
		if(null != array){
			for (String cls : array) {
				if (cls.length() >= 1) {
					if (dest.length() > 0) {
						dest.append(",");
					}
					dest.append(cls);
				}
			}
		}
		return dest.toString();
	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftInput(final Activity mActivity) {
		// Posted to the UI thread so task callbacks and listeners can call it. It always hides the
		// keyboard of this activity's window, whatever activity is passed in.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), 0);
				}
			}
		});
	}
}
