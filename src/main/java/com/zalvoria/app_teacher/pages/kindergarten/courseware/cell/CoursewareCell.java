/*
 * Renders one courseware card from the bound DataItem: title, school name, star rating, praise,
 * comment and download counts, cover image, range and uploader name. bindView caches the views,
 * and it looks up the three counters inside the view with id include; it must run before bindData
 * fills them. The separator mView is made visible at the start of every bind. Either a missing
 * school name or a missing uploader then hides it, so its final state depends on both checks.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.squareup.picasso.Picasso;

public class CoursewareCell extends DataCell {
    private KwbStarView mStartView = null;
    private TextView mTitle = null;
    private TextView mContent = null;
    private ImageView mLogo = null;
    private TextView mPraiseNum = null;
    private TextView mDownLoadNum = null;
    private TextView mCommentNum = null;
    private TextView mRange = null;
    private TextView mName = null;
    private View mView = null;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.courseware_list_cell;
    }

    @Override
    public void bindView() {
        mStartView = (KwbStarView)findViewById(R.id.courseware_star);
        mTitle = (TextView)findViewById(R.id.item_title);
        mContent = (TextView)findViewById(R.id.item_content);
        mLogo = (ImageView)findViewById(R.id.item_image);
        View include = findViewById(R.id.include);
        mPraiseNum = (TextView)include.findViewById(R.id.item_praise_count);
        mDownLoadNum = (TextView)include.findViewById(R.id.item_download);
        mCommentNum = (TextView)include.findViewById(R.id.item_comment_count);
        mRange = (TextView)findViewById(R.id.item_range);
        mName = (TextView)findViewById(R.id.text_name);
        mView = findViewById(R.id.view_linear);

    }
    @Override
    public void bindData() {
        //标题
        if(!TextUtils.isEmpty(mDetail.getString("title"))) {
            mTitle.setText(mDetail.getString("title").trim());
            mTitle.setVisibility(View.VISIBLE);
        }else{
            mTitle.setVisibility(View.GONE);
        }
        // The separator starts each bind visible. The school-name check and the uploader check
        // below can each hide it, and neither shows it again.
        mView.setVisibility(View.VISIBLE);
        //副标题
        if(!TextUtils.isEmpty(mDetail.getString("schoolName"))){
            mContent.setText(mDetail.getString("schoolName").trim());
            mContent.setVisibility(View.VISIBLE);
        }else{
            mContent.setVisibility(View.GONE);
            // The separator is shown again at the top of each bind.
            mView.setVisibility(View.GONE);
        }
        //星级
        if (mDetail.getInt("star") > 0 && mDetail.getInt("star") <= 5) {
            // Only ratings from 1 to 5 are passed through; 0, negative values or 7 all show as 0
            // stars.
            mStartView.showProgress(mDetail.getInt("star"));
        } else {
            mStartView.showProgress(0);
        }
        //点赞数(int)
        if(!TextUtils.isEmpty(mDetail.getString("praiseCount"))){
            // Below 100 the trimmed string is shown, and above 99 the text "99+": "250" gives
            // "99+" and "12" gives "12". Comments and downloads follow the same rule.
            int i=mDetail.getInt("praiseCount");
            if(i > 99) {
                mPraiseNum.setText("99+");
            }else {
                mPraiseNum.setText(mDetail.getString("praiseCount").trim());
            }
            mPraiseNum.setVisibility(View.VISIBLE);
        }else{
            mPraiseNum.setVisibility(View.GONE);
        }
        //评论量(int)
        if(!TextUtils.isEmpty(mDetail.getString("commentCount"))){

            int i=mDetail.getInt("commentCount");
            if(i > 99){
                mCommentNum.setText("99+");
            }else{
                mCommentNum.setText(mDetail.getString("commentCount").trim());
            }
            mCommentNum.setVisibility(View.VISIBLE);
        }else{
            mCommentNum.setVisibility(View.GONE);
        }
        //下载量(int)
        if(!TextUtils.isEmpty(mDetail.getString("downloadCount"))){
            int i=mDetail.getInt("downloadCount");
            if(i > 99){
                mDownLoadNum.setText("99+");
            }else {
                mDownLoadNum.setText(mDetail.getString("downloadCount").trim());
            }
            mDownLoadNum.setVisibility(View.VISIBLE);
        }else{
            mDownLoadNum.setVisibility(View.GONE);
        }
        //设置图片
        if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
            // The cover is resized to a 100 by 100 dp square, converted to pixels, and
            // centre-cropped. With no URL, the error drawable is loaded instead of leaving the
            // view as it was.
            Picasso.with(getContext())
                    .load(mDetail.getString("imgUrl"))
                    .resize(DeviceUtil.dip2px(100), DeviceUtil.dip2px(100)).centerCrop()
                    .placeholder(R.drawable.common_image_rectangle_placeholder)
                    .error(R.drawable.common_image_rectangle_placeholder_error)
                    .into(mLogo);
        } else {
            //没有图片时
            Picasso.with(getContext()).load(R.drawable.common_image_rectangle_placeholder_error).into(mLogo);
        }
        //Range
        if(!TextUtils.isEmpty(mDetail.getString("rangeStr"))){
            // Range and uploader name are shown untrimmed, unlike the fields above.
            mRange.setText(mDetail.getString("rangeStr"));
            mRange.setVisibility(View.VISIBLE);
        }else{
            mRange.setVisibility(View.GONE);
        }
        //上传人姓名
        if(!TextUtils.isEmpty(mDetail.getString("userName"))){
            mName.setText(mDetail.getString("userName"));
            mName.setVisibility(View.VISIBLE);
        }else{
            // A missing uploader is hidden with INVISIBLE, so it keeps its space. It also hides
            // the separator, even when a school name is present.
            mName.setVisibility(View.INVISIBLE);
            mView.setVisibility(View.GONE);
        }

    }

}
