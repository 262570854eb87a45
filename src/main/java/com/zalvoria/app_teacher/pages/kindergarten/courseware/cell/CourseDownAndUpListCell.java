/*
 * Renders one row of a courseware list from its DataItem. bindView caches the views of the shared
 * layout, and bindData writes the title, category, school, uploader, range, three counts, star
 * rating and cover image. Each text field and the star view follow the same rule: when the value
 * is non-empty the view becomes VISIBLE, and otherwise it becomes GONE, so missing fields take no
 * space. bindView must run before bindData, which uses the cached views.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.squareup.picasso.Picasso;

public class CourseDownAndUpListCell extends DataCell {

    private TextView mTextViewTitle;
    private TextView mTextViewType;
    private TextView mTextViewSchoolName;
    private TextView mTextViewPeople;
    private TextView mTextViewRange;
    private TextView mTextViewZan;
    private TextView mTextViewPing;
    private TextView mTextViewDown;
    private KwbStarView mKwaStar;
    private ImageView mImageView;



    @Override
    public int getCellViewLayoutID() {
        return R.layout.courseware_my_dowm_activity_listview_cell;
    }

    @Override
    public void bindView() {
        mTextViewTitle = (TextView) findViewById(R.id.item_name);
        mTextViewType = (TextView) findViewById(R.id.course_category);
        mTextViewSchoolName = (TextView) findViewById(R.id.school_name);
        mTextViewPeople = (TextView) findViewById(R.id.producer);
        mTextViewRange = (TextView) findViewById(R.id.rangeStr);
        mTextViewZan = (TextView) findViewById(R.id.item_praise_count);
        mTextViewDown = (TextView) findViewById(R.id.item_download);
        mTextViewPing = (TextView) findViewById(R.id.item_comment_count);
        mKwaStar = (KwbStarView) findViewById(R.id.course_star);
        mImageView = (ImageView)findViewById(R.id.course_img);

    }

    @Override
    public void bindData() {
// 标题  title
        if(!TextUtils.isEmpty(mDetail.getString("title"))) {
            mTextViewTitle.setText(mDetail.getString("title").trim());
            mTextViewTitle.setVisibility(View.VISIBLE);
        }else{
            // GONE removes the view from the layout, so a missing title lets the lines below move
            // up instead of leaving a gap.
            mTextViewTitle.setVisibility(View.GONE);
        }

        // 分类  category
        if(!TextUtils.isEmpty(mDetail.getString("category"))){
            mTextViewType.setText(mDetail.getString("category").trim());
            mTextViewType.setVisibility(View.VISIBLE);
        }else{
            mTextViewType.setVisibility(View.GONE);
        }

        // 学校名  schoolName
        if(!TextUtils.isEmpty(mDetail.getString("schoolName"))){
            mTextViewSchoolName.setText(mDetail.getString("schoolName").trim());
            mTextViewSchoolName.setVisibility(View.VISIBLE);
        }else{
            mTextViewSchoolName.setVisibility(View.GONE);
        }

        // 上传人  userName
        if(!TextUtils.isEmpty(mDetail.getString("userName"))){
            mTextViewPeople.setText(mDetail.getString("userName").trim());
            mTextViewPeople.setVisibility(View.VISIBLE);
        }else{
            mTextViewPeople.setVisibility(View.GONE);
        }
        // rangeStr
        if(!TextUtils.isEmpty(mDetail.getString("rangeStr"))){
            mTextViewRange.setText(mDetail.getString("rangeStr").trim());
            mTextViewRange.setVisibility(View.VISIBLE);
        }else{
            mTextViewRange.setVisibility(View.GONE);
        }
        // 点赞数   praiseCount
        if(!TextUtils.isEmpty(mDetail.getString("praiseCount"))){
            // The count is read as an int only to decide on the cap; below 100, the trimmed
            // original string is shown. For example, "150" shows "99+" and "42" shows "42".
            int i=mDetail.getInt("praiseCount");
            if(i > 99) {
                mTextViewZan.setText("99+");
            }else {
                mTextViewZan.setText(mDetail.getString("praiseCount").trim());
            }
            mTextViewZan.setVisibility(View.VISIBLE);
        }else{
            mTextViewZan.setVisibility(View.GONE);
        }
        // 下载数 downloadCount
        if(!TextUtils.isEmpty(mDetail.getString("downloadCount"))){
            // Downloads use the same cap as praises: "120" shows "99+" and "7" shows "7".
            int i=mDetail.getInt("downloadCount");
            if(i > 99){
                mTextViewDown.setText("99+");
            }else{
                mTextViewDown.setText(mDetail.getString("downloadCount").trim());
            }
            mTextViewDown.setVisibility(View.VISIBLE);
        }else{
            mTextViewDown.setVisibility(View.GONE);
        }
        // 评论数  commentCount
        if(!TextUtils.isEmpty(mDetail.getString("commentCount"))){
            // Comments follow the same rule: above 99 the view shows "99+", otherwise the trimmed
            // string.
            int i=mDetail.getInt("commentCount");
            if(i > 99){
                mTextViewPing.setText("99+");
            }
            else {
                mTextViewPing.setText(mDetail.getString("commentCount").trim());
            }
            mTextViewPing.setVisibility(View.VISIBLE);
        }else{
            mTextViewPing.setVisibility(View.GONE);
        }
        // 添加星级  star
        if(!TextUtils.isEmpty(mDetail.getString("star"))){
            // When "star" is empty the star view is hidden completely, rather than shown with zero
            // stars.
            mKwaStar.showProgress(mDetail.getInt("star"));
            mKwaStar.setVisibility(View.VISIBLE);
        }else{
            mKwaStar.setVisibility(View.GONE);
        }
        // 添加图片
        if(!TextUtils.isEmpty(mDetail.getString("imgUrl"))){
            // This image is not resized. Both a failed load and a missing URL show
            // homepage_default_image.
            Picasso.with(mAdapter.getContext())
                    .load(mDetail.getString("imgUrl"))
                    .placeholder(R.drawable.common_image_rectangle_placeholder)
                    .error(R.drawable.homepage_default_image)
                    .into(mImageView);
        }else {
            Picasso.with(mAdapter.getContext()).load(R.drawable.homepage_default_image).into(mImageView);
        }

    }
}
