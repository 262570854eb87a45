/*
 * Shows a courseware's hot comments and lets the teacher post a new comment with three star
 * ratings and free text. The courseware id arrives as an intent extra in onInitParams and is
 * shared by the comment list's loader and the posting task. setupViews wires all three star views
 * to one listener that labels each rating, attaches a paged comment list, and starts GetMarkTask.
 * That task's tags are built by addMark and, when tapped, append their text to the comment box
 * through addText. Posting runs AddCommentTask, which on success clears the box and reloads the
 * list.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.cell.HotCommentsListCell;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.cell.KwbStarView;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiCommon;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.widget.MarkManagerViewGroup;

public class CourseHotCommmemtsActivity extends KwbBaseActivity implements View.OnClickListener
{

    private DataListView mCommentListView;

    /**
     * Set from the "coursewareId" extra in onInitParams; it stays null if the extra was absent,
     * and both the list loader and AddCommentTask read it at request time.
     */
    private String mCoursewareId = null;

    private KwbStarView mStar1;

    private KwbStarView mStar2;

    private KwbStarView mStar3;

    /**
     * One listener shared by all three star views; it tells them apart by view id and updates the
     * matching label.
     */
    private KwbStarView.StarLevelListener     mStarLevelListener;

    /**
     * Rating labels for star1, star2 and star3 in that order; each is filled and made visible by
     * the shared star listener.
     */
    private TextView                          mTextViewSY;

    private TextView                          mTextViewWZ;

    private TextView                          mTextViewXY;

    private EditText                             mCommentTxt;
    
    private TextView                          mCreateComment;

    /**
     * Container that receives one tag view per non-empty dictionary item from addMark.
     */
    private MarkManagerViewGroup              mMarkManagerViewGroup;

    /**
     * Starts this screen for one courseware; the id is stored under "coursewareId", the same key
     * onInitParams reads back.
     */
    public static void showHotCommmemtsActivity(Activity act, String coursewareId)
    {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("coursewareId", coursewareId);
        intent.putExtras(extras);
        intent.setClass(act, CourseHotCommmemtsActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle intentParams)
    {
        mCoursewareId = intentParams.getString("coursewareId");
    }

    @Override
    protected void setupViews(Bundle bundle)
    {
        setContentView(R.layout.activity_hot_comments);
        TopTitleView titleView = (TopTitleView) this.findViewById(R.id.top_title_view);
        titleView.setTitle("热评");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                finish();
            }
        });

        mStar1 = (KwbStarView) findViewById(R.id.star1);
        mStar1.setmIsClikable(true);
        mStar1.setStarSize(22, 16);
        mStar1.setStarMargin(20);

        mStar2 = (KwbStarView) findViewById(R.id.star2);
        mStar2.setmIsClikable(true);
        mStar2.setStarSize(22, 16);
        mStar2.setStarMargin(20);

        mStar3 = (KwbStarView) findViewById(R.id.star3);
        mStar3.setmIsClikable(true);
        mStar3.setStarSize(22, 16);
        mStar3.setStarMargin(20);

        mTextViewSY = (TextView) findViewById(R.id.textView_shiyong);
        mTextViewWZ = (TextView) findViewById(R.id.textView_wanzheng);
        mTextViewXY = (TextView) findViewById(R.id.textView_xinying);

        mCommentTxt = (EditText) findViewById(R.id.comment_txt);

        mCreateComment = (TextView) findViewById(R.id.create_comment);
        mCreateComment.setOnClickListener(this);

        mMarkManagerViewGroup = (MarkManagerViewGroup) findViewById(R.id.mark_manager_view);
        mCommentListView = (DataListView) findViewById(R.id.comment_datalist);
        mCommentListView.setDataCellClass(HotCommentsListCell.class);
        mCommentListView.setDivider(null);
        mCommentListView.setScrollEnable(false);
        // The list calls this loader with its own page index and count; each page is requested
        // with the fixed value "7" and the current mCoursewareId.
        mCommentListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageIndex, int sumCount)
            {
                return ApiCommon.getCommentList("7", mCoursewareId, pageIndex, sumCount);
            }
        }, true);

        // Reads the progress from the star view itself rather than the value argument and maps 1
        // to 5 onto five labels, from 极差 at 1 to 惊喜 at 5. A progress outside 1 to 5 keeps the
        // label's previous text but still makes it visible. Example: if star2 reports progress 4,
        // mTextViewWZ shows 满意.
        mStarLevelListener = new KwbStarView.StarLevelListener() {

            @Override
            public void show(View view, int value)
            {
                if (view.getId() == R.id.star1)
                {

                    if (mStar1.getmProgress() == 1)
                    {
                        mTextViewSY.setText("极差");
                    }
                    else if (mStar1.getmProgress() == 2)
                    {
                        mTextViewSY.setText("失望");
                    }
                    else if (mStar1.getmProgress() == 3)
                    {
                        mTextViewSY.setText("一般");
                    }
                    else if (mStar1.getmProgress() == 4)
                    {
                        mTextViewSY.setText("满意");
                    }
                    else if (mStar1.getmProgress() == 5)
                    {
                        mTextViewSY.setText("惊喜");
                    }

                    mTextViewSY.setVisibility(View.VISIBLE);
                }
                if (view.getId() == R.id.star2)
                {

                    if (mStar2.getmProgress() == 1)
                    {
                        mTextViewWZ.setText("极差");
                    }
                    else if (mStar2.getmProgress() == 2)
                    {
                        mTextViewWZ.setText("失望");
                    }
                    else if (mStar2.getmProgress() == 3)
                    {
                        mTextViewWZ.setText("一般");
                    }
                    else if (mStar2.getmProgress() == 4)
                    {
                        mTextViewWZ.setText("满意");
                    }
                    else if (mStar2.getmProgress() == 5)
                    {
                        mTextViewWZ.setText("惊喜");
                    }

                    mTextViewWZ.setVisibility(View.VISIBLE);
                }
                if (view.getId() == R.id.star3)
                {

                    if (mStar3.getmProgress() == 1)
                    {
                        mTextViewXY.setText("极差");
                    }
                    else if (mStar3.getmProgress() == 2)
                    {
                        mTextViewXY.setText("失望");
                    }
                    else if (mStar3.getmProgress() == 3)
                    {
                        mTextViewXY.setText("一般");
                    }
                    else if (mStar3.getmProgress() == 4)
                    {
                        mTextViewXY.setText("满意");
                    }
                    else if (mStar3.getmProgress() == 5)
                    {
                        mTextViewXY.setText("惊喜");
                    }

                    mTextViewXY.setVisibility(View.VISIBLE);
                }

            }
        };
        // Each rating is set to 3 stars before the shared listener is attached to the three views.
        mStar1.showProgress(3.0F);
        mStar2.showProgress(3.0F);
        mStar3.showProgress(3.0F);
        mStar1.setmStarListener(mStarLevelListener);
        mStar2.setmStarListener(mStarLevelListener);
        mStar3.setmStarListener(mStarLevelListener);
        // Loads the tag dictionary in the background; addMark builds the tag views once it returns
        // without error.
        new GetMarkTask().execute();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.create_comment:
                // Only non-empty text is posted; the progress of each star view is read here, so
                // star changes made after the tap do not affect this request.
                if (!TextUtils.isEmpty(mCommentTxt.getText().toString()))
                {
                    new AddCommentTask(mCommentTxt.getText().toString(), mStar1.getmProgress(), mStar2.getmProgress(),
                            mStar3.getmProgress()).execute();
                }
                else
                {
                    // Empty text sends nothing and only shows a hint.
                    Tips.showTips(getString(R.string.courseware_comments_tips));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts one comment using the text and star values captured when the task was created, not the
     * current view state.
     */
    private class AddCommentTask extends ProgressTipsTask
    {

        private String mContent = null;

        private int starProgress1;

        private int starProgress2;

        private int starProgress3;

        public AddCommentTask(String mContent, int starProgress1, int starProgress2, int starProgress3)
        {
            super();
            this.mContent = mContent;
            this.starProgress1 = starProgress1;
            this.starProgress2 = starProgress2;
            this.starProgress3 = starProgress3;
        }

        @Override
        protected DataResult doInBackground(String... params)
        {
            // The star values are passed third star first and first star last.
            return ApiCommon.addComment("7", mCoursewareId, mContent, starProgress3, starProgress2, starProgress1);
        }

        @Override
        protected void onTaskFinished(DataResult result)
        {
            // The server message is shown for success and failure alike.
            Tips.showTips(result.message);
            if (!result.hasError)
            {
                // On success, flags the details screen for refresh, empties the input and reloads
                // the list so the new comment can appear.
                CoursewareDetailsActivity.setDataNeedRefresh();
                mCommentTxt.setText("");
                mCommentListView.refreshData();
            }
        }
    }

    /**
     * Fetches dictionary 23 silently; on error only the message is shown and no tags are added.
     */
    private class GetMarkTask extends SilentTask
    {

        @Override
        protected DataResult doInBackground(String... params)
        {
            return ApiDict.getDict(23);
        }

        @Override
        protected void onTaskFinished(DataResult result)
        {
            if (result.hasError)
            {
                Tips.showTips(result.message);
            }
            else
            {
                addMark(result);
            }
        }
    }

    /**
     * Builds one clickable tag per item whose "value" is non-empty; other items are skipped and an
     * empty result adds nothing. Each tag is appended to mMarkManagerViewGroup, so the group keeps
     * whatever tags it already holds.
     */
    private void addMark(DataResult result)
    {
        if (result.getItemsCount() > 0)
        {
            for (int i = 0; i < result.getItemsCount(); ++i)
            {
                DataItem item = result.getItem(i);
                if (!TextUtils.isEmpty(item.getString("value")))
                {

                    // Kept in a final local so the click listener appends exactly this item's
                    // text.
                    final String value = item.getString("value");
                    View view = LayoutInflater.from(getBaseContext()).inflate(
                            R.layout.courseware_hot_comment_textview, null);
                    TextView markTv = (TextView) view.findViewById(R.id.mark_tv);
                    markTv.setText(item.getString("value"));
                    mMarkManagerViewGroup.addView(view);

                    markTv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v)
                        {
                            addText(value);
                        }
                    });
                }
            }
        }
    }

    /**
     * Appends the tag text plus one trailing space to what is already typed, then moves the cursor
     * to the end. Example: with "clear " typed, tapping tag "fun" gives "clear fun ", ready for
     * the next tag.
     */
    private void addText(String str)
    {
        String mStr = mCommentTxt.getText().toString() + str+" ";
        mCommentTxt.setText(mStr);
        mCommentTxt.setSelection(mCommentTxt.getText().length());
    }
}
