/*
 * Fills one line of a courseware's file list. It shows a fixed Chinese type label chosen from the
 * integer "fileType", followed by the trimmed "fileName" and "pos" strings. bindView caches the
 * three views before bindData writes them.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware.cell;

import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class CourseWareDetailsCell extends DataCell {
    private TextView mTextViewMessage;
    private TextView mTextViewVideo;
    private TextView mTextViewId;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.courseware_details_activity_listview_cell;
    }

    @Override
    public void bindView() {
        mTextViewMessage =(TextView)findViewById(R.id.textView_message);
        mTextViewVideo =(TextView)findViewById(R.id.textView_video);
        mTextViewId =(TextView)findViewById(R.id.textview_id);

    }

    @Override
    public void bindData() {

        // fileType maps 1 to text, 2 to video, 3 to audio, 4 to story and 5 to lecture. Any other
        // value clears the label.
        if(mDetail.getInt("fileType") == 1){
            mTextViewMessage.setText("文本");
        }else if (mDetail.getInt("fileType") == 2){
            mTextViewMessage.setText("视频");
        }else if (mDetail.getInt("fileType") == 3){
            mTextViewMessage.setText("音频");
        }else if (mDetail.getInt("fileType") == 4){
            mTextViewMessage.setText("故事");
        }else if (mDetail.getInt("fileType") == 5){
            mTextViewMessage.setText("讲座");
        }else {
            mTextViewMessage.setText("");
        }

        // The position text comes from the item's "pos" string, trimmed; it is not computed from
        // where the row sits in the list.
        mTextViewVideo.setText(mDetail.getString("fileName").trim());
        mTextViewId.setText(mDetail.getString("pos").trim());
    }
}
