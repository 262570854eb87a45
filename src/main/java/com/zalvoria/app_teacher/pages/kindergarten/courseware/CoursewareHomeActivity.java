/*
 * Shows the courseware home screen as one list whose headers hold an ad banner, two entry tiles
 * and an in-list filter bar, with a second filter bar pinned above the list. Filter picks set
 * mSearchType, mId and mRangeId, which the list's data loader passes to
 * ApiCourseware.getCoursewareList on each page fetch before the list reloads. Both filter bars are
 * fed the same selection result so they show the same state. A static flag raised from other
 * screens makes the next onResume reload the list. The loader also sizes the footer so a short
 * result still fills the visible height below the bars.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiCourseware;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.cell.CoursewareCell;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.util.GetCoursewareHomeAdsTask;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.classcircle.util.ClassCircleDb;
import com.zalvoria.libsv2.page.common.CommonFilterBar;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.filter.FilterType;
import com.zalvoria.libsv2.widget.ImageCycleView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 *  课件首页
 */
public class CoursewareHomeActivity extends KwbBaseActivity implements View.OnClickListener {

	/**
	 * Static so it can be raised through setDataNeedRefresh without an instance; onResume consumes
	 * it once.
	 */
	private static boolean mDataNeedRefresh = false;

	private CoursewareHomeHeadListView mListView;

	private TopTitleView mTopView = null;
	private RelativeLayout mBannerLayout;
	private ImageCycleView mImageCycleView;
	private View mElite_school_layout, mGuru_layout;
	private CommonFilterBar mMainFilterBar;
	/**
	 * Starts at 4, the value the rank filter uses, so the first load runs with no id and no range
	 * id.
	 */
	private int mSearchType = 4;
	private String mId = null;
	private String mRangeId = null;
	private CommonFilterBar mListFilterBar;
    // footview
    private View mFootView;
    // 屏幕高度（px）
    private int mScreenHeightPx = DeviceUtil.getScreenPixelsHeight() - 50;

	/**
	 * Starts the home screen with no extras, which is why onInitParams has nothing to read.
	 */
	public static void showActivitesDetailActivity(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, CoursewareHomeActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle extras) {
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (mDataNeedRefresh) {
            // Cleared before the reload so one raised flag causes exactly one refresh.
            mDataNeedRefresh = false;
            mListView.refreshData();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Replaces the startup estimate with the height of the window's visible frame, which the
        // data loader uses to size the footer.
        if (hasFocus) {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            mScreenHeightPx = rect.height();
        }
    }

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.courseware_home_activity);
		// CoursewareResultListActivity opens a detail page only while
		// ClassCircleDb.notOpenCoursewareDeatilActivity() is false.
		ClassCircleDb.setmNotOpenCoursewareDeatilActivity(false);

		// Must run before initUI, which reads the header, filter bar and footer views out of
		// mListView.
		initListView();
		initUI();

		// 筛选
		String[] filterTitles = { "适用范围", "学科", "排行榜" };
		// Titles and filter types pair up by index; both bars are built from the same two arrays.
		FilterType[] filterTypes = { FilterType.COURSEWARE_RANGE, FilterType.COURSEWARE_SUBJECT,
				FilterType.COURSEWARE_RANK };
		mListFilterBar.initData(filterTitles, filterTypes);
		// Only the pinned bar is bound to the popup; its item handler updates the query and both
		// bars.
		mMainFilterBar.initDataBindPopWindow(new CommonFilterBar.CommonFilterViewItemClickListener() {

			@Override
			public void onItemClick(int filterType, String detailID, String name, DataResult simpleInfo) {
				// Range and subject use search type 1 and keep each other's id; rank switches to
				// type 4, reuses mId and drops the range. A range picked after a rank drops the
				// rank's id, which is no subject.
				if (filterType == FilterType.COURSEWARE_RANGE.toInt()) {
					if (mSearchType == 4) {
						mId = null;
					}
					mSearchType = 1;
					mRangeId = detailID;
				}
				if (filterType == FilterType.COURSEWARE_SUBJECT.toInt()) {
					mSearchType = 1;
					mId = detailID;
				}
				if (filterType == FilterType.COURSEWARE_RANK.toInt()) {
					mSearchType = 4;
					mId = detailID;
					mRangeId = null;
				}
				// Reloads with the new query, then after 300 ms jumps to position 1, the filter
				// bar header added right after the banner header.
				mListView.refreshData();
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(1);
					}
				}, 300);

				// Resets the other filters' labels: a rank pick returns range and subject to their
				// default titles, unselected; a range or subject pick resets only rank. For
				// example, a rank chosen after subject "X" makes the subject entry show "学科"
				// again.
				for (int i = 0; i < simpleInfo.getItemsCount(); i++) {
					DataItem data = simpleInfo.getItem(i);
					if (data != null) {
						int type = data.getInt("filterType");
						if (type != filterType) {
							if (filterType == FilterType.COURSEWARE_RANK.toInt()) {
								data.setBool("isSelected", false);
								if (type == FilterType.COURSEWARE_RANGE.toInt()) {
									data.setString("title", "适用范围");
								} else if (type == FilterType.COURSEWARE_SUBJECT.toInt()) {
									data.setString("title", "学科");
								}
							} else if ((filterType == FilterType.COURSEWARE_RANGE.toInt() || filterType == FilterType.COURSEWARE_SUBJECT
									.toInt()) && type == FilterType.COURSEWARE_RANK.toInt()) {
								data.setBool("isSelected", false);
								data.setString("title", "排行榜");
							}
						}
					}
				}
				// Both bars get the same result so the pinned and in-list bars stay in step.
				mMainFilterBar.initData(simpleInfo);
				mListFilterBar.initData(simpleInfo);
			}
		}, filterTitles, filterTypes);
		// Tapping the in-list bar scrolls it to position 1, shows the pinned bar and hands the
		// tapped item to that bar, so the popup opens from the pinned bar.
		mListFilterBar.setCommonFilterBarClickListener( new CommonFilterBar.CommonFilterBarClickListener() {
			
			@Override
			public void onItemClick(View view, DataItem simpleInfo) {
				mListView.setSelection(1);
				mMainFilterBar.setVisibility(View.VISIBLE);
				mMainFilterBar.setBarCilck(simpleInfo);
			}
		});


		// On error initBannerLayout is skipped, leaving the banner at its layout defaults.
		new GetCoursewareHomeAdsTask(new TaskCallBack() {
			@Override
			public void onTaskFinished(DataResult data) {
				if (!data.hasError) {
					initBannerLayout(data);
				}
			}
		}).execute();
	}

	private void initUI() {
        mTopView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopView.setTitle("课件");
        mTopView.setRightImageResource(R.drawable.search);
        // 搜索
        mTopView.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            	CoursewareSearchActivity.showCoursewareSearchActivity(CoursewareHomeActivity.this);
            }
        });
        // 返回
        mTopView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });


		// The banner and entry tiles live in the list's first header, not in the activity layout.
		View mHeadLayout = mListView.getmHeadView();
		mBannerLayout = (RelativeLayout) mHeadLayout.findViewById(R.id.bannerLayout);
		mImageCycleView = (ImageCycleView) mHeadLayout.findViewById(R.id.imageCycleView);
		mElite_school_layout = mHeadLayout.findViewById(R.id.elite_school_layout);
		mGuru_layout = mHeadLayout.findViewById(R.id.guru_layout);

		mElite_school_layout.setOnClickListener(this);
		mGuru_layout.setOnClickListener(this);

		// mMainFilterBar comes from the activity layout and stays pinned; mListFilterBar is the
		// header that scrolls with the list.
		mMainFilterBar = (CommonFilterBar) findViewById(R.id.filter_bar);
		mListFilterBar = mListView.getmCheckTabView();
        mFootView = mListView.getFootView();
	}

	// 初始化listview
	private void initListView() {

		mListView = (CoursewareHomeHeadListView) findViewById(R.id.courseware_listview);
		mListView.setDataCellClass(CoursewareCell.class);
		mListView.setSelector(new ColorDrawable(0));
		// Keeps the current rows while a refresh loads, rather than clearing the list first.
		mListView.setKeepDataWhenOnRefresh(true);
		mListView.setEmptyCellClass(MyEmptyCell.class);

		mListView.setDataLoader(new DataLoader() {

			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				DataResult result = ApiCourseware.getCoursewareList(mSearchType, mId, mRangeId, pageSize, pageAt);
				// An empty, successful, message-less result gets the no-data tip, which
				// MyEmptyCell displays.
				if (!result.hasError && result.getItemsCount() <= 0 && TextUtils.isEmpty(result.message)) {
					result.message = getString(R.string.courseware_no_data_tips);
				}
                // A later page adds the rows already in the list.
                int resultCount = result.getItemsCount() + (pageAt > 1 ? adapter.getDataCount() : 0);
                // Each row is counted as 120 dp.
                int resultHeight = DeviceUtil.dip2px(120f) * resultCount;
                int emptyCellHeight = 0;
                // With no rows, the empty cell's 44 dp is subtracted instead.
                if (resultCount == 0) {
                    emptyCellHeight = DeviceUtil.dip2px(44f);
                }
                int filterBarHeight = mListFilterBar.getHeight();
                int topViewHeight = mTopView.getHeight();
                // Example: visible height 1800 px, filter bar 120 px, title 150 px, three rows at
                // 360 px each (1080): footer = 1800 - 120 - 150 - 1080 = 450 px.
                final int footviewHeight = mScreenHeightPx - filterBarHeight - topViewHeight - resultHeight - emptyCellHeight;
                // View.post runs the resize on the UI thread.
                mListView.post(new Runnable() {
                    @Override public void run() {
                        // A zero or negative height, when rows already fill the screen, leaves the
                        // footer at its last height.
                        if (footviewHeight > 0) {
                            ViewUtil.width(mFootView).setHeight(footviewHeight);
                        }
                    }
                });
				return result;
			}
		}, true);
		mListView.setDataListViewOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The pinned bar appears once the banner header at position 0 has scrolled off and
				// stands in for the in-list bar.
				if (firstVisibleItem >= 1) {
					mMainFilterBar.setVisibility(View.VISIBLE);
				} else {
					mMainFilterBar.setVisibility(View.GONE);
				}
			}

		});
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataItem item = mListView.getDataItem(position);
                // Opens details only for a row with a non-empty id.
                if (item != null && !TextUtils.isEmpty(item.getString("id"))) {
                    CoursewareDetailsActivity.showCoursewareDetailsActivity(CoursewareHomeActivity.this, item.getString("id"));
                }
            }
        });
	}

	private void initBannerLayout(DataResult ads) {
		if (mBannerLayout != null) {
			// Banner height is the screen width divided by 1.618; a 1080 px width gives 667 px.
			mBannerLayout.getLayoutParams().height = (int) (DeviceUtil.getScreenPixelsWidth() / 1.618F);
		}
		if (mBannerLayout != null && ads != null) {

			List<DataItem> mBanner = new ArrayList<DataItem>();
			// Null entries are skipped, so the cycle view only gets real ads.
			for (int j = 0; j < ads.getItemsCount(); j++) {
				DataItem ad = ads.getItem(j);
				if (ad != null) {
					mBanner.add(ad);
				}
			}
			if (mImageCycleView != null) {
				mImageCycleView.setImageResources(mBanner, mAdCycleViewListener,
						new ImageCycleView.PointViewSytleSetListener() {

							@Override
							public void initPointStyle(View pointView) {
								// Keeps the indicator's existing layout params and centres its
								// children.
								RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) pointView
										.getLayoutParams();
								((LinearLayout) pointView).setGravity(Gravity.CENTER);
								pointView.setLayoutParams(viewLayoutParams);
							}
						});
			}
			// With no usable ads the whole banner area is hidden.
			if (mBanner.size() > 0) {
				mBannerLayout.setVisibility(View.VISIBLE);
			} else {
				mBannerLayout.setVisibility(View.GONE);
			}

		}
	}

	// 轮播图片显示与点击事件
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView, DataItem dc) {
			// A banner tap opens the detail page for the ad's id.
			if (dc != null) {
				CoursewareDetailsActivity.showCoursewareDetailsActivity(CoursewareHomeActivity.this, dc.getString("id"));
			}
		}

		@Override
		public void displayImage(DataItem ad, Object viewholder) {
			RelativeLayout v = (RelativeLayout) viewholder;
			ImageView mImageView = (ImageView) v.findViewById(R.id.imageview);
			// Default ads use the bundled image; others load imgUrl into a 320x198 dp centre crop
			// with placeholder and error images; an ad with no URL shows the error image.
			if (ad.getBool("isDefault")) {
				mImageView.setImageBitmap(BitmapUtil.getBitmapForResourceID(R.drawable.homepage_default_image));
			} else if (!TextUtils.isEmpty(ad.getString("imgUrl"))) {
				Picasso.with(getBaseContext()).load(ad.getString("imgUrl")).resize(DeviceUtil.dip2px(320f), DeviceUtil.dip2px(198f)).centerCrop()
						.placeholder(R.drawable.common_image_rectangle_placeholder)
						.error(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
			} else {
				Picasso.with(getBaseContext()).load(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
			}
		}

	};

	// 头部入口点击
	@Override
	public void onClick(View view) {
		// Both entry tiles open CoursewareEliteActivity, told apart by the string "1" or "2".
		if (mElite_school_layout == view) {
			CoursewareEliteActivity.showEliteActivity(this, "1");
		} else if (mGuru_layout == view) {
			CoursewareEliteActivity.showEliteActivity(this, "2");
		}
	}

	/**
	 * Empty-list row showing the message of the adapter's current result.
	 */
	private static class MyEmptyCell extends DataCell {

		private TextView mText;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.courseware_home_empty_item;
		}

		@Override
		public void bindView() {
			mText = (TextView) findViewById(R.id.item_text);
		}

		@Override
		public void bindData() {
			String message = mAdapter.getDataList().message.trim();
			// A blank or whitespace-only message falls back to "数据为空！".
			if (message.length() < 1) {
				message = "数据为空！";
			}
			mText.setText(message);
		}
	}

	/**
	 * Called from CoursewareResultListActivity.onResume after it reloads.
	 */
	public static void setDataNeedRefresh() {
		mDataNeedRefresh = true;
	}
}
