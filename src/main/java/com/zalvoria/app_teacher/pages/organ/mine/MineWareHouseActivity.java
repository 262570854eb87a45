/*
 * Shows the "my courseware" screen, a fixed two-row menu for downloaded and uploaded courseware.
 * showWareHouseActivity launches it. setupViews inflates the layout and builds the list in
 * initView, and a click opens CoursewareDownAndUpActivity with mode 2 for downloaded and 1 for
 * uploaded. Each row item carries the flags MyClassWareHouseCell reads: imageView picks the icon
 * and end hides the divider.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareDownAndUpActivity;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListMeasuredView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class MineWareHouseActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener{
    private DataListMeasuredView listWareHouse;
    /**
     * Starts this screen with an explicit intent that carries no extras, which matches
     * onInitParams reading nothing.
     */
    public static void showWareHouseActivity(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity,MineWareHouseActivity.class);
        activity.startActivity(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onInitParams(@NonNull Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.mine_myclasswarehouse_activity);
        initView();
    }

    private void initView() {
        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("我的课件");
        // The back button only finishes this activity.
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listWareHouse = (DataListMeasuredView) findViewById(R.id.listView_warehouse);
        listWareHouse.setDataCellClass(MyClassWareHouseCell.class);
        listWareHouse.setupData(initListView1Data());
        listWareHouse.setOnItemClickListener(this);
    }
    /**
     * Builds the two rows. imageView 1 and 2 select the download and upload icons in the cell, and
     * end is true only on the last row so it has no divider below.
     */
    private DataResult initListView1Data() {
        DataResult result = new DataResult();
        DataItem item = new DataItem();
        item.setBool("down", true);
        item.setString("title", "我下载过的");
        item.setBool("end", false);
        item.setInt("imageView",1);
        result.addItem(item);
        DataItem item1 = new DataItem();
        item1.setBool("up", true);
        item1.setString("title", "我上传的");
        item1.setBool("end", true);
        item1.setInt("imageView",2);
        result.addItem(item1);
        return result;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof DataListView) {
            DataListView dataListView = (DataListView) parent;
            DataItem item = dataListView.getDataItem(position);
            // The down row passes 2 and the up row passes 1 to
            // CoursewareDownAndUpActivity.showActivity.
            if (item.getBool("down")) {
              CoursewareDownAndUpActivity.showActivity(this,2);
            } else if (item.getBool("up")) {
                CoursewareDownAndUpActivity.showActivity(this,1);
            }
        }
    }
}
