/*
 * Lets the user pick a course group as the target of a quick photo message, then hands the message
 * on. The launcher stores the text and image URL in extras, and onInitParams reads them back.
 * setupViews fills a list from ApiRecruit.getCourseList. Tapping a row opens MassMessageActivity
 * with that row's groupId and title plus the stored text and URL. When that activity reports
 * MASS_MESSAGE_SUCCESS_RESULT, this screen relays the reply under QUICK_PHOTO_MESSAGE_RESULT and
 * closes, so it reaches the caller that used SEND_MULTI_PHOTOS_OBJECT_REQUEST.
 */
package com.zalvoria.app_teacher.pages.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiRecruit;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.cell.CommonSingleTextCell;
import com.zalvoria.libsv2.page.sns.MassMessageActivity;
import com.zalvoria.libsv2.page.sns.SendMultiPhotoView;

public class QuickPhotoChooseObjectActivity extends KwbBaseActivity {

    /**
     * Result code built at run time from the class object's hash, so callers must compare against
     * this field and never against a literal.
     */
    public static final int QUICK_PHOTO_MESSAGE_RESULT = QuickPhotoChooseObjectActivity.class.hashCode();

    private DataListView mListView;
    /**
     * Message text and image URL are carried unchanged from the launcher to MassMessageActivity.
     */
    private String mContent;
    private String mImgUrl;

    public static void showQuickPhotoChooseObjectActivity(Activity activity, String content, String imgUrl) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("content", content);
        bundle.putString("imgUrl", imgUrl);

        intent.putExtras(bundle);
        intent.setClass(activity, QuickPhotoChooseObjectActivity.class);

        // The request code belongs to SendMultiPhotoView, so a caller that forwards
        // onActivityResult to that view lets the view recognise this reply.
        activity.startActivityForResult(intent, SendMultiPhotoView.SEND_MULTI_PHOTOS_OBJECT_REQUEST);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mContent = bundle.getString("content");
        mImgUrl = bundle.getString("imgUrl");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.quick_photo_choose_object_activity);

        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("发送给...");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToParentActivity();
            }
        });

        mListView = (DataListView) findViewById(R.id.quick_photo_choose_object_listview);
        mListView.setScrollEnable(true);
        mListView.setDataCellClass(CommonSingleTextCell.class);
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                DataResult result = ApiRecruit.getCourseList();
                if(!result.hasError) {
                    for (int i = 0; i < result.getItemsCount(); i++) {
                        result.getItem(i).setBool("isArrow", true);
                    }
                }
                return result;
            }
        }, true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataItem item = mListView.getDataItem(position);
                MassMessageActivity.showMassMessageActivity(QuickPhotoChooseObjectActivity.this, item.getString("groupId"), item.getString("title"), mContent, mImgUrl);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == MassMessageActivity.MASS_MESSAGE_SUCCESS_RESULT) {
            // If the success reply carries no data, no result is set but the activity still
            // finishes, leaving the caller with the default cancelled result.
            if(data != null) {
                setResult(QUICK_PHOTO_MESSAGE_RESULT, data);
            }
            finish();
        }

    }
}
