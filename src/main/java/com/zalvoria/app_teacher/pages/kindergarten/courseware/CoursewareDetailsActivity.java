/*
 * Shows the detail screen for one courseware item, fetched by id, and plays its video attachment
 * in an embedded player. showCoursewareDetailsActivity puts the id in the intent and onInitParams
 * reads it. setupViews then calls loadQuan, which starts GetDownDataTask; on success the task
 * stores the result in mCourseWareDetail and calls initView, which binds and fills every view. All
 * view fields stay null until that first successful load, so any path that touches them must come
 * after it. Playback runs through mHandler messages: a play tap posts EVENT_INIT_PLAY, onPrepared
 * starts a Timer posting EVENT_PLAY each second, and onConfigurationChanged switches between the
 * portrait page and the landscape full-screen video.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.core.BVideoView.OnCompletionListener;
import com.baidu.cyberplayer.core.BVideoView.OnErrorListener;
import com.baidu.cyberplayer.core.BVideoView.OnInfoListener;
import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiCourseware;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.cell.CourseDetailListCell;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.cell.CourseWareDetailsCell;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.cell.KwbStarView;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.util.CoursewareDownPopupWindow;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListMeasuredView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.EventScrollView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.page.video.util.ClickPraiseTask;
import com.zalvoria.libsv2.page.video.util.VideoUtil;
import com.zalvoria.libsv2.widget.LoadingTextView;
import com.zalvoria.libsv2.widget.MarkManagerViewGroup;
import com.zalvoria.libsv2.widget.MusicPlayerPopView;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the single click listener for its views and as the player's info, error and
 * completion listener.
 */
public class CoursewareDetailsActivity extends KwbBaseActivity implements OnClickListener, OnInfoListener, OnErrorListener, OnCompletionListener {
    /**
     * This annotation attaches to the field below, mCourseWareId, which is read in onInitParams
     * and sent with the fetch, praise, download and comment actions.
     */
    @SuppressLint("HandlerLeak")

    private String mCourseWareId;
    /**
     * This is static, so each instance sets it again from its intent in onResume and the value of
     * the screen in front applies. When it is true, tag clicks do nothing.
     */
    public static Boolean mIsFromClassCircle = false;
    /**
     * Shows the error message and a retry click when a fetch fails; it is hidden once a fetch
     * succeeds.
     */
    private LoadingTextView mLoadingView;
    private LinearLayout mCourseWareDetails;
    /**
     * Static, so setDataNeedRefresh can set it from elsewhere; the next onResume of any instance
     * clears it and reloads.
     */
    private static boolean mDataNeedRefresh = false;
    /**
     * Starts as an empty result, so initView's detailinfo check skips the fill until a fetch
     * result replaces it.
     */
    private DataResult mCourseWareDetail = new DataResult();
    private TextView mTextViewTitle, mTextViewSchoolName, mTextViewPro, mTextViewRange, mTextViewFileName,mTextViewIntegral;
    private TextView mTextViewZan, mTextViewDown, mTextViewComment,mTextViewAbout;
    private LinearLayout mPraiseLinearLayout, mDownLoadLayout,mLinearAbout;
    private LinearLayout mLinearLayoutHot, mLinearLayoutText, mLinearLayoutVideo;
    private ImageView mTopImageView, mPraise,mImageViewDown;
    /**
     * The first list shows the attachments and the second shows the related courseware items.
     */
    private DataListMeasuredView mDataListView,mDataListViewCourseWare;
    //videoView
    private BVideoView mVideoView = null;
    private SeekBar mSeekBar;
    private TextView mPlayTime;
    private ImageButton mPlaybtn = null;
    private ImageView mStartVedio;
    private ImageView mFullScreen = null;
    /**
     * Set only in onConfigurationChanged; it decides the full_screen toggle and stops the focus
     * and scroll handlers from recording values while in landscape.
     */
    private Boolean mIsFullScreen = false;
    private LinearLayout mController = null;
    private MarkManagerViewGroup mMarkManagerViewGroup;
    private KwbStarView mKwbStarView;
    /**
     * IDLE means not started, finished or failed; PREPARED is set by onPrepared and by onPause
     * when the video was playing.
     */
    private enum PLAYER_STATUS {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED
    }
    /**
     * Chooses start() or resume() on a play tap, tells onResume whether playback needs restoring,
     * and is written into the saved instance state.
     */
    private PLAYER_STATUS mPlayStatus = PLAYER_STATUS.PLAYER_IDLE;
    /**
     * Milliseconds the control bar stays visible before EVENT_HIDE_CONTROLER hides it.
     */
    private final static long HIDE_TIME = 5000;
    /**
     * Message codes handled by mHandler; the three values are consecutive so each is distinct.
     */
    private final int EVENT_INIT_PLAY = 0x120;
    private final int EVENT_HIDE_CONTROLER = EVENT_INIT_PLAY + 1;
    private final int EVENT_PLAY = EVENT_INIT_PLAY + 2;
    //mp3
    private LinearLayout mLinearLayoutMusic;
    private TextView mTextViewTextMusicLeft, mTextViewTextMusicRight;
    private ImageView mImageViewMusicLeft, mImageViewMusicRight;
    private ImageView mImageViewTextLeft, mImageViewTextRight;
    //txt
    private TextView mTextViewTextNameLeft, mTextViewTextNameRight;
    /**
     * mVideoLayout is the player area; a tap on it toggles the control bar.
     */
    private RelativeLayout mTextRelativeLeft, mTextRelativeRight, mVideoLayout = null;
    private RelativeLayout mVedioRelativeLeft, mVedioRelativeRight;
    /**
     * isPlayVedio turns true on the first tap of either play button, which loads the video path;
     * later taps only pause or resume.
     */
    private boolean isPlayVedio = false, mp3LeftIsPlay = false, mp3RightIsPlay = false;

    /**
     * Filled by initView from the attachments: mVedioUrl from fileType 2, the text URLs and names
     * from fileType 1, and mUrlVedioOne and mUrlVedioTwo from fileType 3, which the audio slots
     * hand to MusicPlayerPopView.
     */
    private String mTextUrlOne, mTextNameOne, mTextUrlTwo, mTextNameTwo, mVedioUrl, mUrlVedioOne, mUrlVedioTwo;
    /**
     * Position saved by onPause; playVideo seeks to it when it is above zero.
     */
    private int mLastPos = 0;
    /**
     * True between buffering start and end info events; while true the progress refresh does not
     * move the seek bar.
     */
    private Boolean mIsCaching = false;
    /**
     * Set by onPause; onResume resumes the video only when it is true.
     */
    private Boolean mVideoBeforeLeaveIsPlaying = false;
    private Boolean mMusicLeftBeforeLeaveIsPlaying = false;//第一个
    /**
     * These sections are hidden in landscape and shown again in portrait.
     */
    private LinearLayout mTitleLinearLayout, mVedioLinearLayoutHeight,mCoursepreview;
    /**
     * Mirrors the control bar's visibility so a tap on the video area can flip it.
     */
    private boolean barShow = true;
    /**
     * Created in onPrepared and cancelled in onDestroy or when the next prepare replaces it.
     */
    private Timer mTimer;
    private EventScrollView mScrollView = null;
    /**
     * Last scroll offset recorded in portrait, restored when the screen returns to portrait.
     */
    private int mScrollToY = 0;
    /**
     * mScreenHeight is measured in onWindowFocusChanged and becomes the video height in landscape.
     */
    private float mScreenWidth,mScreenHeight;
    /**
     * Measures the video height used by onConfigurationChanged when landscape starts.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured only when focus is gained outside full screen, so the value taken in portrait
        // is the one used when landscape begins.
        if (hasFocus && !mIsFullScreen)
        {
            // The value is the visible frame's width less the part of the screen height outside
            // the frame, e.g. a 1080x1776 frame on a 1920 pixel tall screen gives 1080 - 144 =
            // 936.
            Rect rect = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);	//获取rect最大边界的大小。
            //获取屏幕的宽度，用最大边界的宽度减去状态栏的高度
            mScreenHeight = rect.width() - (DeviceUtil.getScreenPixelsHeight() - rect.height());
        }
    }

    /**
     * Set after a successful download; while true, download taps do nothing for this instance.
     */
    private boolean isDownSucceed = false;

    /**
     * Puts only the id in the intent, with no "classcircle" extra, so onResume reads false for
     * screens opened this way, including those opened from the related list.
     */
    final static public void showCoursewareDetailsActivity(Activity fromWhichActivity, String acoursewareId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("coursewareId", acoursewareId);
        intent.putExtras(bundle);
        intent.setClass(fromWhichActivity, CoursewareDetailsActivity.class);
        fromWhichActivity.startActivity(intent);
    }

    /**
     * Reads the class circle flag again because the field is static and shared; runs the pending
     * reload if one was flagged, then restores playback state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsFromClassCircle = getIntent().getBooleanExtra("classcircle", false);
        if (mDataNeedRefresh) {
            mDataNeedRefresh = false;
            setRefresh();
        }
        // IDLE means nothing was started or playback ended or failed, so there is nothing to
        // resume or redraw.
        if (mPlayStatus != PLAYER_STATUS.PLAYER_IDLE) {
            if (mVideoView != null && mVideoBeforeLeaveIsPlaying) {
                setmPlayStatus(false);
                mVideoView.resume();
            }
            // Posted whether or not the video was resumed, so the time label and seek bar match
            // the current position.
            mHandler.sendEmptyMessage(EVENT_PLAY);
        }

    }

    /**
     * Created on the activity's thread, so messages posted by the Timer thread are handled there
     * and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_INIT_PLAY:
                    playVideo();
                    break;
                case EVENT_HIDE_CONTROLER:
                    updateControlBar(false);
                    break;
                case EVENT_PLAY: {
                    // Both values are treated as seconds by the formatter; position 61 and
                    // duration 125 give "01:01/02:05", and the seek bar's maximum follows the
                    // duration.
                    int currPosition = mVideoView.getCurrentPosition();
                    int duration = mVideoView.getDuration();
                    updateTextViewWithTimeFormat(mPlayTime, currPosition, duration);
                    mSeekBar.setMax(duration);
                    // The thumb moves only while playing with a known duration and no buffering,
                    // so a pause or a buffering stall leaves it where it is.
                    if (mVideoView.isPlaying()
                            && !mIsCaching && mVideoView.getDuration() > 0) {
                        mSeekBar.setProgress(currPosition);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reads the id and the class circle flag from the bundle before any view is set up.
     */
    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mCourseWareId = bundle.getString("coursewareId");
        mIsFromClassCircle = bundle.getBoolean("classcircle");
    }

    /**
     * initView is not called here; loadQuan starts the fetch and the view fields are bound only
     * after it succeeds.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.courseware_details_activity);
        loadQuan();
    }

    /**
     * Runs after every successful fetch, so listeners are registered again and the fill is
     * repeated on each reload.
     */
    private void initView() {
        mTextViewIntegral = (TextView) findViewById(R.id.textview_integral);
        mLinearAbout = (LinearLayout) findViewById(R.id.detailinfo_about_courseware);
        mTextViewAbout = (TextView) findViewById(R.id.course_about_textview);
        mImageViewDown = (ImageView) findViewById(R.id.courseware_download);
        mTopImageView = (ImageView) findViewById(R.id.course_detail_imageview);
        mTitleLinearLayout = (LinearLayout) findViewById(R.id.detailinfo_top_layout);
        mCourseWareDetails = (LinearLayout) findViewById(R.id.detailinfo_contain_layout);
        mCoursepreview = (LinearLayout) findViewById(R.id.detailinfo_preview);
        mVedioLinearLayoutHeight = (LinearLayout) findViewById(R.id.linear_vedio_height);
        mStartVedio = (ImageView) findViewById(R.id.play_btn);
        mStartVedio.setOnClickListener(this);
        mTextViewTitle = (TextView) findViewById(R.id.text_courseware_title);
        mKwbStarView = (KwbStarView) findViewById(R.id.couseware_star);
        mTextViewSchoolName = (TextView) findViewById(R.id.textview_kindergarten);
        mTextViewPro = (TextView) findViewById(R.id.textview_producer);
        mTextViewRange = (TextView) findViewById(R.id.textview_range);
        mMarkManagerViewGroup = (MarkManagerViewGroup) findViewById(R.id.marked_viewgroup);

        mPraise = (ImageView) findViewById(R.id.courseware_share);
        mTextViewZan = (TextView)findViewById(R.id.textview_praise_count);
        mTextViewDown = (TextView) findViewById(R.id.textview_download);
        mTextViewComment = (TextView) findViewById(R.id.textview_comment_count);
        mDataListView = (DataListMeasuredView) findViewById(R.id.datalistview_detail);
        mTextViewFileName = (TextView) findViewById(R.id.text_screen);
        mLinearLayoutVideo = (LinearLayout) findViewById(R.id.LinearLayout_video);
        mLinearLayoutText = (LinearLayout) findViewById(R.id.LinearLayout_text);
        mLinearLayoutMusic = (LinearLayout) findViewById(R.id.LinearLayout_music);
        mTextViewTextNameLeft = (TextView) findViewById(R.id.linearlayout_textview_text_left);
        mTextViewTextNameRight = (TextView) findViewById(R.id.linearlayout_textview_text_right);
        mTextViewTextMusicLeft = (TextView) findViewById(R.id.textview_music_left);
        mTextViewTextMusicRight = (TextView) findViewById(R.id.textview_music_right);
        mImageViewTextLeft = (ImageView) findViewById(R.id.text_imageview_left);
        mImageViewTextRight = (ImageView) findViewById(R.id.text_imageview_right);
        mImageViewMusicLeft = (ImageView) findViewById(R.id.voice_left);
        mImageViewMusicRight = (ImageView) findViewById(R.id.voice_right);
        mDataListViewCourseWare = (DataListMeasuredView) findViewById(R.id.course_datalist);
        mTextRelativeLeft = (RelativeLayout) findViewById(R.id.relativelayout_text_one);
        mTextRelativeLeft.setOnClickListener(this);
        mTextRelativeRight = (RelativeLayout) findViewById(R.id.relativelayout_text_two);
        mTextRelativeRight.setOnClickListener(this);

        mVedioRelativeLeft = (RelativeLayout) findViewById(R.id.relative_video_left);
        mVedioRelativeLeft.setOnClickListener(this);
        mVedioRelativeRight = (RelativeLayout) findViewById(R.id.relative_video_right);
        mVedioRelativeRight.setOnClickListener(this);
        mPraiseLinearLayout = (LinearLayout) findViewById(R.id.linear_btn_praise_layout);
        mPraiseLinearLayout.setOnClickListener(this);
        mLinearLayoutHot = (LinearLayout) findViewById(R.id.linear_btn_comment_layout);
        mLinearLayoutHot.setOnClickListener(this);
        mController = (LinearLayout) findViewById(R.id.controlbar);
        mFullScreen = (ImageView) findViewById(R.id.full_screen);
        mFullScreen.setOnClickListener(this);
        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mVideoLayout.setOnClickListener(this);
        mPlaybtn = (ImageButton) findViewById(R.id.pause_btn);
        mPlaybtn.setOnClickListener(this);
        mSeekBar = (SeekBar) findViewById(R.id.media_progress);
        // The seek value is in the same units as getDuration, since the bar's maximum is set from
        // it.
        OnSeekBarChangeListener osbc1 = new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Drops progress refreshes already queued when a drag starts.
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeMessages(EVENT_PLAY);
            }

            // On release the player seeks to the thumb position and one refresh is posted to
            // redraw the time label.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int iseekPos = seekBar.getProgress();
                mVideoView.seekTo(iseekPos);
                mHandler.sendEmptyMessage(EVENT_PLAY);
            }
        };
        mSeekBar.setOnSeekBarChangeListener(osbc1);
        mPlayTime = (TextView) findViewById(R.id.time_current);
        mVideoView = (BVideoView) findViewById(R.id.video_view);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        // Every prepare starts a Timer in place of the previous one; it posts a progress refresh
        // every second on its own thread until the screen is destroyed.
        mVideoView.setOnPreparedListener(new BVideoView.OnPreparedListener() {
            public void onPrepared() {
                // Marks the player prepared so later play taps use resume() and onResume restores
                // it.
                mPlayStatus = PLAYER_STATUS.PLAYER_PREPARED;
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(EVENT_PLAY);
                    }
                }, 0, 1000);
            }
        });
        // The player's access key is set on the class before any path is given to the view.
        BVideoView.setAK(VideoUtil.BVideoKey);
        mDownLoadLayout = (LinearLayout) findViewById(R.id.linear_btn_download_layout);
        mDownLoadLayout.setOnClickListener(this);


        // The fill needs the detail only; a courseware without related items is filled too.
        if (mCourseWareDetail.detailinfo != null) {
            if (mCourseWareDetail.detailinfo != null) {
                DataItem detailInfo = mCourseWareDetail.detailinfo;
                if (detailInfo != null) {

                    // Each field below is written only when present, so a missing value leaves the
                    // layout's own text.
                    if (!TextUtils.isEmpty(detailInfo.getString("point"))) {
                        mTextViewIntegral.setText(detailInfo.getString("point"));
                    }
                    if(!TextUtils.isEmpty(detailInfo.getString("description"))){
                        mTextViewAbout.setText(detailInfo.getString("description"));
                        mLinearAbout.setVisibility(View.VISIBLE);
                    }else {
                        mLinearAbout.setVisibility(View.GONE);
                    }
                    // A praiseStatus of 1 disables the praise button and shows the selected icon;
                    // any other value keeps it enabled.
                    int praiseStatusInt = detailInfo.getInt("praiseStatus");
                    if (praiseStatusInt == 1) {
                        mPraiseLinearLayout.setEnabled(false);
                        mPraise.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_collect_selected));
                    } else {
                        mPraiseLinearLayout.setEnabled(true);
                    }
                    String title = detailInfo.getString("title");
                    if (!TextUtils.isEmpty(title)) {
                        mTextViewTitle.setText(title);
                    }
                    // The star field is tested as a string and then read as an int for the star
                    // view.
                    if (!TextUtils.isEmpty(detailInfo.getString("star"))) {
                        mKwbStarView.showProgress(detailInfo.getInt("star"));
                    }
                    String schoolName = detailInfo.getString("schoolName");
                    if (!TextUtils.isEmpty(schoolName)) {
                        mTextViewSchoolName.setText(schoolName);
                    }
                    String people = detailInfo.getString("userName");
                    if (!TextUtils.isEmpty(people)) {
                        mTextViewPro.setText(people);
                    }
                    String rangeStr = detailInfo.getString("rangeStr");
                    if (!TextUtils.isEmpty(rangeStr)) {
                        mTextViewRange.setText(rangeStr);
                    }
                    // Tags are rebuilt from tagList; removing the old views first keeps a reload
                    // from adding them twice.
                    DataItemArray mDataItemArray = detailInfo.getDataItemArray("tagList");
                    if (mDataItemArray != null) {
                        mMarkManagerViewGroup.removeAllViews();
                        for (int i = 0; i < mDataItemArray.size(); i++) {
                            final DataItem mDataItem = mDataItemArray.getItem(i);
                            if (mDataItem != null) {
                                if (!TextUtils.isEmpty(mDataItem.getString("value"))) {
                                    LayoutInflater inflater = LayoutInflater.from(getBaseContext());
                                    View view = inflater.inflate(R.layout.courseware_elite_school_textview, null);
                                    TextView textView = (TextView) view.findViewById(R.id.mark_tv);
                                    final String biaoqianStr = mDataItem.getString("value");
                                    final String mId = mDataItem.getString("id");
                                    // A tag without both a value and an id gets no view at all.
                                    if (!TextUtils.isEmpty(biaoqianStr) && !TextUtils.isEmpty(mId)) {
                                        textView.setText(mDataItem.getString("value"));
                                        mMarkManagerViewGroup.addView(view);
                                        textView.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The static flag is read at click time, so a tag
                                                // tap does nothing while the screen in front was
                                                // opened from the class circle.
                                                if (!mIsFromClassCircle) {
                                                    CoursewareResultListActivity.showActivity(CoursewareDetailsActivity.this, 2, mId, biaoqianStr);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }


                    int praiseCount = detailInfo.getInt("praiseCount");
                    // Counts above 99 show "99+", otherwise the raw string, e.g. 42 shows "42" and
                    // 150 shows "99+".
                    if (praiseCount > 99) {
                        mTextViewZan.setText("99+");
                    } else {
                        mTextViewZan.setText(detailInfo.getString("praiseCount"));
                    }
                    // The download count is shown as given, or "0" when it is missing or empty.
                    String downStr = detailInfo.getString("downloadCountPlus");
                    if(!TextUtils.isEmpty(downStr)){
                        mTextViewDown.setText(downStr);
                    }else {
                        mTextViewDown.setText("0");
                    }

                    int commentCount = detailInfo.getInt("commentCount");
                    if (commentCount > 99) {
                        mTextViewComment.setText("99+");
                    } else {
                        mTextViewComment.setText(detailInfo.getString("commentCount"));
                    }
                    // A missing attachment array is treated as empty, so neither the slots nor the
                    // attachment list are set up.
                    DataItemArray attachsDataItemArray = detailInfo.getDataItemArray("attachs");
                    if (attachsDataItemArray == null) {
                        attachsDataItemArray = new DataItemArray();
                    }
                    DataResult result = new DataResult();
                    for (int i = 0; i < attachsDataItemArray.size(); i++) {
                        DataItem dataItem = attachsDataItemArray.getItem(i);
                        if (dataItem != null) {
                            // Each attachment's "pos" label comes from its index, so the third
                            // entry gets "3、" even when the second entry is null and skipped.
                            dataItem.setString("pos", (i + 1) + "、");
                            result.addItem(dataItem);
                        }
                    }
                    // fileType 2 is video, 1 is text and 3 is audio. There are only two slots each
                    // for text and audio, and later items beyond two are ignored for names and
                    // URLs. A later video replaces the earlier one. A reload fills the slots afresh.
                    mTextViewTextNameLeft.setText("");
                    // The left slot tests below rely on these fields starting empty for this fill.
                    mTextViewTextNameRight.setText("");
                    mTextViewTextMusicLeft.setText("");
                    mTextViewTextMusicRight.setText("");
                    mImageViewTextLeft.setImageDrawable(null);
                    mImageViewMusicLeft.setImageDrawable(null);
                    mUrlVedioOne = null;
                    if (attachsDataItemArray.size() > 0) {
                        for (int i = 0; i < attachsDataItemArray.size(); i++) {
                            DataItem attacheDataItem = attachsDataItemArray.getItem(i);
                            if (attacheDataItem != null) {
                                String textName = attacheDataItem.getString("fileName");
                                // fileType picks the section below; other values add the item only
                                // to the attachment list.
                                int textType = attacheDataItem.getInt("fileType");
                                if (textType == 2) {//视频
                                    // The video section is shown only when a video attachment
                                    // exists; its name goes to the player caption.
                                    mLinearLayoutVideo.setVisibility(View.VISIBLE);
                                    mTextViewFileName.setText(textName);
                                    mVedioUrl = attacheDataItem.getString("fileUrl");
                                }
                                if (textType == 1) {//文本
                                    mLinearLayoutText.setVisibility(View.VISIBLE);
                                    // A slot counts as taken when its TextView text is non-empty.
                                    if (mTextViewTextNameLeft.getText().toString().isEmpty()) {
                                        mTextViewTextNameLeft.setText(textName);
                                        mTextUrlOne = attacheDataItem.getString("fileUrl");
                                        mTextNameOne = attacheDataItem.getString("fileName");
                                    } else if (mTextViewTextNameRight.getText().toString().isEmpty()) {
                                        mTextViewTextNameRight.setText(textName);
                                        mTextUrlTwo = attacheDataItem.getString("fileUrl");
                                        mTextNameTwo = attacheDataItem.getString("fileName");
                                    }
                                    // The first text item sets the left icon and each later text
                                    // item sets the right icon.
                                    if (mImageViewTextLeft.getDrawable() == null) {
                                        mImageViewTextLeft.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_txt));
                                    } else {
                                        mImageViewTextRight.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_txt));
                                    }
                                }
                                if (textType == 3) {//音频
                                    // The first audio URL goes to slot one and each later audio
                                    // URL to slot two.
                                    if (TextUtils.isEmpty(mUrlVedioOne)) {
                                        mUrlVedioOne = attacheDataItem.getString("fileUrl");
                                    } else {
                                        mUrlVedioTwo = attacheDataItem.getString("fileUrl");
                                    }

                                    mLinearLayoutMusic.setVisibility(View.VISIBLE);
                                    if (mTextViewTextMusicLeft.getText().toString().isEmpty()) {
                                        mTextViewTextMusicLeft.setText(textName);
                                    } else if (mTextViewTextMusicRight.getText().toString().isEmpty()) {
                                        mTextViewTextMusicRight.setText(textName);
                                    }
                                    if (mImageViewMusicLeft.getDrawable() == null) {
                                        mImageViewMusicLeft.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_music));
                                    } else {
                                        mImageViewMusicRight.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_music));
                                    }
                                }
                            }
                        }
                        // The attachment list is set up only when there is at least one
                        // attachment.
                        mDataListView.setDataCellClass(CourseWareDetailsCell.class);
                        mDataListView.setSelector(new ColorDrawable(0));
                        mDataListView.setupData(result);
                    }


                        // The related items are copied into a fresh result so the list gets its
                        // own data set.
                        DataResult planResult = new DataResult();
                        DataItemArray dataItemArray = mCourseWareDetail.items;
                        // The related courseware list, with or without attachments, shows
                        // mCourseWareDetail.items unchanged. A tap opens a new detail screen for
                        // that item's id.
                        for (int i = 0; i < dataItemArray.size(); i++) {
                            DataItem dataItem = dataItemArray.getItem(i);
                            planResult.addItem(dataItem);
                        }
                        mDataListViewCourseWare.setDataCellClass(CourseDetailListCell.class);
                        mDataListViewCourseWare.setSelector(new ColorDrawable(0));
                        mDataListViewCourseWare.setupData(planResult);
                        mDataListViewCourseWare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The parent check ties the handler to this list only.
                                if (mDataListViewCourseWare == parent) {
                                    DataItem itemPos = mDataListViewCourseWare.getDataItem(position);
                                    if (itemPos != null) {
                                        // Opens a new detail screen on top of this one, so back
                                        // returns here.
                                        CoursewareDetailsActivity.showCoursewareDetailsActivity(CoursewareDetailsActivity.this, itemPos.getString("id"));
                                    }
                                }
                            }
                        });
                    // The cover is resized to the screen width by 250dp and center cropped, with a
                    // placeholder while loading and the error image on failure; with no URL the
                    // error image is shown directly.
                    if(!TextUtils.isEmpty(detailInfo.getString("imgUrl"))){
                        Picasso.with(this).load(detailInfo.getString("imgUrl"))
                                .resize(DeviceUtil.getScreenPixelsWidth(),DeviceUtil.dip2px(250))
                                .centerCrop()
                                .placeholder(R.drawable.common_image_rectangle_placeholder)
                                .error(R.drawable.common_image_rectangle_placeholder_error)
                                .into(mTopImageView);
                    }else {
                        Picasso.with(this).load(R.drawable.common_image_rectangle_placeholder_error).into(mTopImageView);
                    }
                }
            }
            // With no right text item the slot becomes INVISIBLE, which keeps its space so the
            // left slot stays in place.
            if (mImageViewTextRight.getDrawable() == null && mTextViewTextNameRight.getText().toString().isEmpty()) {
                mTextRelativeRight.setVisibility(View.INVISIBLE);
            } else {
                mImageViewTextRight.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_txt));
            }
            // The same rule hides the right audio slot when it holds no item.
            if (mImageViewMusicRight.getDrawable() == null && mTextViewTextMusicRight.getText().toString().isEmpty()) {
                mVedioRelativeRight.setVisibility(View.INVISIBLE);
            } else {
                mImageViewMusicRight.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_music));
            }
        }
    }

    /**
     * Requests the orientation only when it differs; the layout switch happens in
     * onConfigurationChanged.
     */
    private void setScreenOrientation(int arg) {
        if (this.getRequestedOrientation() != arg) {
            this.setRequestedOrientation(arg);
        }
    }


    // 返回键
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back first returns to portrait when the requested orientation is anything other than
        // SCREEN_ORIENTATION_PORTRAIT, and finishes the screen only when it already is; both cases
        // consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tracks buffering start and end so the progress refresh can hold the seek bar still; every
     * info event is reported as handled.
     */
    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
            case BVideoView.MEDIA_INFO_BUFFERING_START:
                mIsCaching = true;
                break;
            case BVideoView.MEDIA_INFO_BUFFERING_END:
                mIsCaching = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Resets to IDLE so the next play tap calls start() rather than resume(), shows the play icon
     * and a tip, and marks the error handled.
     */
    @Override
    public boolean onError(int what, int extra) {
        mPlayStatus = PLAYER_STATUS.PLAYER_IDLE;
        setmPlayStatus(true);
        Tips.showTips("当前播放出错，请稍后再试");
        return true;
    }

    /**
     * Resets to IDLE and the play icon; the view changes run through runOnUiThread.
     */
    @Override
    public void onCompletion() {
        mPlayStatus = PLAYER_STATUS.PLAYER_IDLE;
        setmPlayStatus(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateControlBar(true);
                // The formatter never writes zero values, so the label is reset here by hand.
                mPlayTime.setText("00:00/00:00");
            }
        });
    }

    /**
     * When the video is playing, saves its position, pauses it and marks it prepared so onResume
     * will resume it; queued progress refreshes are dropped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mVideoView != null && mVideoView.isPlaying()) {
            mPlayStatus = PLAYER_STATUS.PLAYER_PREPARED;
            mLastPos = mVideoView.getCurrentPosition();
            mVideoView.pause();
            setmPlayStatus(true);
            mVideoBeforeLeaveIsPlaying = true;
            mHandler.removeMessages(EVENT_PLAY);
        } else {
            mVideoBeforeLeaveIsPlaying = false;
        }
    }

    /**
     * Stores whether the player was prepared under "playStatus".
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (mPlayStatus == PLAYER_STATUS.PLAYER_PREPARED) {
                outState.putBoolean("playStatus", true);
            } else {
                outState.putBoolean("playStatus", false);
            }
        }
    }


    /**
     * Releases the player when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped, playing or paused, and the progress timer from onPrepared with it.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // A null token removes every pending message and callback, including delayed bar hides and
        // progress refreshes.
        mHandler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        // Requests a garbage collection after the player is stopped.
        System.gc();
    }

    /**
     * Handles all clicks registered in initView by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Flips the control bar between shown and hidden.
            case R.id.video_layout:
                updateControlBar(barShow ? false : true);
                break;
            // Sends the praise with the courseware id; the callback writes the returned count as
            // given, without the 99+ cap used in initView, and disables the button when
            // praiseStatus is 1.
            case R.id.linear_btn_praise_layout:
                if (!TextUtils.isEmpty(mCourseWareId)) {
                    ClickPraiseTask mClickPraiseTask = new ClickPraiseTask(mCourseWareId, "7", new TaskCallBack() {
                        @Override
                        public void onTaskFinished(DataResult result) {
                            String count = result.detailinfo.getString("praiseCount");
                            int countStatus = result.detailinfo.getInt("praiseStatus");
                            if (!TextUtils.isEmpty(count)) {
                                mTextViewZan.setText(count);
                            }
                            if (countStatus == 1) {
                                mPraiseLinearLayout.setEnabled(false);
                                mPraise.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_collect_selected));
                            }
                        }
                    });
                    mClickPraiseTask.execute();
                }
                break;
            // Downloads are offered only until one succeeds on this screen.
            case R.id.linear_btn_download_layout:
                if (!isDownSucceed) {
                    if (!TextUtils.isEmpty(mCourseWareId)) {
                        // On success the popup swaps in the selected icon, reloads the details and
                        // blocks further downloads; on failure it only closes.
                        final CoursewareDownPopupWindow popupWindow = new CoursewareDownPopupWindow(this, mCourseWareId);
                        popupWindow.setmClickBackListener(new CoursewareDownPopupWindow.OnClickBackListener() {
                            @Override
                            public void exit(Boolean isSuccess) {
                                if (isSuccess) {
                                    mImageViewDown.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_download_selected));
                                    popupWindow.dismiss();
                                    setRefresh();
                                    isDownSucceed = true;
                                } else {
                                    popupWindow.dismiss();
                                    isDownSucceed = false;
                                }
                            }
                        });
                        // Shown at the bottom center of the window through the related list view.
                        popupWindow.showAtLocation((View) this.findViewById(R.id.course_datalist), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
                break;
            // Opens the comment screen for this courseware id.
            case R.id.linear_btn_comment_layout:
                CourseHotCommmemtsActivity.showHotCommmemtsActivity(this, mCourseWareId);
                break;
            // The large overlay button shows the control bar, then loads, pauses or resumes the
            // video, and hides itself.
            case R.id.play_btn:
                mController.setVisibility(View.VISIBLE);
                // The first tap only posts EVENT_INIT_PLAY when a video URL exists; without one,
                // later taps still reach the pause and resume branches.
                if (!isPlayVedio) {
                    isPlayVedio = true;
                    if (!TextUtils.isEmpty(mVedioUrl)) {
                        mHandler.sendEmptyMessage(EVENT_INIT_PLAY);
                    }
                } else if (mVideoView.isPlaying()) {
                    mPlaybtn.setImageResource(R.drawable.play_btn_style);
                    mVideoView.pause();
                } else {
                    // After completion or an error the status is IDLE, so start() plays again;
                    // after a pause it is PREPARED, so resume() continues.
                    if (mPlayStatus == PLAYER_STATUS.PLAYER_IDLE) {
                        mVideoView.start();
                    } else {
                        mVideoView.resume();
                    }
                    mPlaybtn.setImageResource(R.drawable.pause_btn_style);
                }
                mStartVedio.setVisibility(View.GONE);
                break;
            // The bar's own button follows the same rules as the overlay but leaves the overlay
            // and the bar's visibility unchanged.
            case R.id.pause_btn:
                if (!isPlayVedio) {
                    isPlayVedio = true;
                    if (!TextUtils.isEmpty(mVedioUrl)) {
                        mHandler.sendEmptyMessage(EVENT_INIT_PLAY);
                    }
                } else if (mVideoView.isPlaying()) {
                    mPlaybtn.setImageResource(R.drawable.play_btn_style);
                    mVideoView.pause();
                } else {
                    if (mPlayStatus == PLAYER_STATUS.PLAYER_IDLE) {
                        mVideoView.start();
                    } else {
                        mVideoView.resume();
                    }
                    mPlaybtn.setImageResource(R.drawable.pause_btn_style);
                }
                break;
            // Asks for landscape or portrait based on the current full-screen flag.
            case R.id.full_screen:
                if (mIsFullScreen) {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            // The text slots open their URL as a web page only when both its name and URL are set.
            case R.id.relativelayout_text_one:
                if (!TextUtils.isEmpty(mTextNameOne) && !TextUtils.isEmpty(mTextUrlOne)) {
                    ShowWebPageActivity.systemShowWebPage(this, mTextUrlOne);
                }
                break;
            case R.id.relativelayout_text_two:
                if (!TextUtils.isEmpty(mTextNameTwo) && !TextUtils.isEmpty(mTextUrlTwo)) {
                    ShowWebPageActivity.systemShowWebPage(this, mTextUrlTwo);
                }
                break;
            // The audio slots open the popup player with their URL when one is set.
            case R.id.relative_video_left:
                mp3RightIsPlay = false;
                if (!TextUtils.isEmpty(mUrlVedioOne)) {
                    MusicPlayerPopView.show(this, mUrlVedioOne);
                }
                break;
            case R.id.relative_video_right:
                mp3LeftIsPlay = false;
                if (!TextUtils.isEmpty(mUrlVedioTwo)) {
                    MusicPlayerPopView.show(this, mUrlVedioTwo);
                }
                break;
        }
    }


    /**
     * Loads mVedioUrl into the player and starts it, then schedules the control bar to hide after
     * HIDE_TIME.
     */
    private void playVideo() {
        mVideoView.setVideoPath(mVedioUrl);
        // mLastPos is above zero only after onPause saved a position.
        if (mLastPos > 0) {
            mVideoView.seekTo(mLastPos);
            mSeekBar.setProgress(mVideoView.getCurrentPosition());
        }
        mVideoView.showCacheInfo(true);
        mVideoView.start();
        setmPlayStatus(false);
        mHandler.sendEmptyMessageDelayed(EVENT_HIDE_CONTROLER, HIDE_TIME);
    }


    /**
     * true shows the play icon, for a paused or stopped player; false shows the pause icon. It
     * runs on the UI thread so player callbacks may call it.
     */
    private void setmPlayStatus(final boolean isPlay) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlay && CoursewareDetailsActivity.this.mPlaybtn != null) {
                    mPlaybtn.setImageResource(R.drawable.play_btn_style);
                } else {
                    mPlaybtn.setImageResource(R.drawable.pause_btn_style);
                }
            }
        });
    }

    /**
     * Showing restarts the hide countdown; hiding uses INVISIBLE so the bar keeps its space.
     */
    private void updateControlBar(boolean show) {
        if (show) {
            mController.setVisibility(View.VISIBLE);
            // Removing the old hide message first means only the newest countdown hides the bar.
            mHandler.removeMessages(EVENT_HIDE_CONTROLER);
            mHandler.sendEmptyMessageDelayed(EVENT_HIDE_CONTROLER, HIDE_TIME);
        } else {
            mController.setVisibility(View.INVISIBLE);
        }
        barShow = show;
    }

    /**
     * Formats both values as seconds, with hours only when they are non-zero, e.g. 3725 gives
     * "01:02:05" and 61 gives "01:01".
     */
    private void updateTextViewWithTimeFormat(TextView view, int playtime, int duration) {
        int hh = playtime / 3600;
        int mm = (playtime % 3600) / 60;
        int ss = playtime % 60;

        int hhDuration = duration / 3600;
        int mmDuration = (duration % 3600) / 60;
        int ssDuration = duration % 60;
        String strTemp;
        if (0 != hh) {
            strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
        } else {
            strTemp = String.format("%02d:%02d", mm, ss);
        }
        String strDurationTemp;
        if (0 != hhDuration) {
            strDurationTemp = String.format("%02d:%02d:%02d", hhDuration, mmDuration, ssDuration);
        } else {
            strDurationTemp = String.format("%02d:%02d", mmDuration, ssDuration);
        }
        // Writes nothing when either value is zero or the position is past the duration, so the
        // label keeps its previous text.
        if (playtime > 0 && duration > 0) {
            if (playtime < duration || playtime == duration) {
                view.setText(strTemp + "/" + strDurationTemp);
            }
        }
    }


    /**
     * Switches between the full-screen video in landscape and the full page in portrait, based on
     * the current resource configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTopTitleView.setVisibility(View.GONE);
            int i = mLinearAbout.getHeight() + mTopImageView.getHeight()+mCoursepreview.getHeight()+mCourseWareDetails.getHeight()
                    +mTitleLinearLayout.getHeight()+mVedioLinearLayoutHeight.getHeight()+52+mVedioLinearLayoutHeight.getHeight();

            // The height comes from the value measured in onWindowFocusChanged while in portrait.
            ViewUtil.width(mVideoLayout).setHeight((int) mScreenHeight);
            //关于
            mLinearAbout.setVisibility(View.GONE);
            //封面图片
            mTopImageView.setVisibility(View.GONE);
            //预览
            mCoursepreview.setVisibility(View.GONE);
            mCourseWareDetails.setVisibility(View.GONE);
            mTitleLinearLayout.setVisibility(View.GONE);
            mVedioLinearLayoutHeight.setVisibility(View.GONE);
            mScrollView.scrollTo(0,0);
            mIsFullScreen = true;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTopTitleView.setVisibility(View.VISIBLE);
            ViewUtil.width(mVideoLayout).setHeight(DeviceUtil.dip2px(210));
            mIsFullScreen = false;
            //关于
            mLinearAbout.setVisibility(TextUtils.isEmpty(mCourseWareDetail.detailinfo.getString("description")) ? View.GONE : View.VISIBLE);
            //封面图片
            mTopImageView.setVisibility(View.VISIBLE);
            //预览
            mCoursepreview.setVisibility(View.VISIBLE);
            mCourseWareDetails.setVisibility(View.VISIBLE);
            mTitleLinearLayout.setVisibility(View.VISIBLE);
            mVedioLinearLayoutHeight.setVisibility(View.VISIBLE);
            mScrollView.scrollTo(0,mScrollToY);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the title, back button, retry click and scroll tracking, then starts the first fetch.
     */
    private void loadQuan() {
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("课件详情");
        titleView.getGoBackButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLoadingView = (LoadingTextView) findViewById(R.id.loading_textview);
        mLoadingView.setOnErrorClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetDownDataTask().execute();
            }
        });
        mScrollView = (EventScrollView) findViewById(R.id.scrollView);
        // Scroll offsets are recorded only outside full screen, so the landscape jump to the top
        // does not overwrite the portrait offset.
        mScrollView.setOnScrollListener(new EventScrollView.OnScrollListener() {
            @Override
            public void onScroll(EventScrollView scrollView, int scrollY) {
                if(!mIsFullScreen){
                    mScrollToY = scrollY;
                }
            }
        });
        // First fetch; initView runs when it succeeds.
        new GetDownDataTask().execute();
    }

    /**
     * Fetches the courseware details by id in the background and applies them on completion; each
     * call starts a new task.
     */
    private class GetDownDataTask extends SilentTask {
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiCourseware.getCoursewareInfo(mCourseWareId);
        }

        /**
         * A failure shows the message in the loading view and as a tip; a success stores the
         * result, shows the scroll view and fills it through initView.
         */
        @Override
        protected void onTaskFinished(DataResult result) {
            if (result.hasError) {
                mLoadingView.showErrorText(result.message);
                mLoadingView.setVisibility(View.VISIBLE);
                Tips.showTips(result.message);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mCourseWareDetail = result;
                mScrollView.setVisibility(View.VISIBLE);
                initView();
            }
        }
    }

    /**
     * Flags a reload that the next resuming instance carries out.
     */
    public static void setDataNeedRefresh() {
        mDataNeedRefresh = true;
    }

    /**
     * Starts a fresh fetch; called by onResume for a flagged reload and after a successful
     * download.
     */
    public void setRefresh() {
        new GetDownDataTask().execute();
    }
}
