/*
 * Single-choice picker over the identity dictionary returned by ApiDict.getUserIdentity. The
 * caller passes the currently chosen type id; the loader clears every item's "checked" flag, then
 * checks the first item whose "id" matches and copies it into mPickedType. A tap moves the check
 * to the tapped item and copies it in the same way. The "完成" button sends mPickedType back under
 * "selectedDetail" with result code PICKER_USER_TYPE_DICT_RESULT, or shows a tip when nothing has
 * been picked. Each cell draws a checked or unchecked checkbox image from the item's "checked"
 * flag.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.form.cells.ListBasicCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * 从业类型/个体类型选择
 */
public class UserTypePickerActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Derived from the class's hashCode, so its value depends on the runtime; callers must compare
     * the result code against this constant, not against a literal.
     */
    public static final int PICKER_USER_TYPE_DICT_RESULT = UserTypePickerActivity.class.hashCode();
    /**
     * Updated on every tap as well, so a later reload through the loader checks the same item
     * again.
     */
    private String mPickedTypeId = "";
    private DataListView mListView;
    /**
     * One final instance reused for the whole screen: clear().append() copies an item's fields
     * into it, and an empty item means nothing is picked yet.
     */
    private final DataItem mPickedType = new DataItem();

    /* Public Static Util Methods
    ======================================================================================================================== */

    public static void showPicker(Activity activity, String pickedTypeId) {
        Intent intent = new Intent();
        intent.putExtra("pickedTypeId", pickedTypeId);
        intent.setClass(activity, UserTypePickerActivity.class);
        // Uses request code 0; the caller tells this picker's answer apart by the custom result
        // code instead.
        activity.startActivityForResult(intent, 0);
    }

    /* Life Cycle Methods
     ======================================================================================================================== */

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        // Falls back to an empty id when the caller did not put the extra.
        mPickedTypeId = bundle.getString("pickedTypeId", "");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.user_type_picker_activity);

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("选择身份");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topTitleView.setRightButtonText("完成");
        topTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item with no fields means neither the loader nor a tap has picked anything.
                if(mPickedType.size() < 1){
                    Tips.showTips("请先选择身份再点完成");
                    return;
                }
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("selectedDetail", mPickedType);
                data.putExtras(bundle);
                // Uses the custom result code instead of RESULT_OK, so the caller's result handler
                // must check for this value.
                setResult(PICKER_USER_TYPE_DICT_RESULT, data);
                finish();
            }
        });

        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellClass(UserTypePickerCell.class);
        mListView.setOnItemClickListener(this);
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                DataResult result = ApiDict.getUserIdentity();
                // Every item is unchecked first, so at most one item, the first match, ends up
                // checked.
                result.setAllItemsToBooleanValue("checked", false);
                DataItem item = result.firstItemMatches("id", mPickedTypeId);
                if(item != null){
                    mPickedType.clear().append(item);
                    item.setBool("checked", true);
                }
                return result;
            }
        }, true);

    }

    /* User Interact Action Methods
    ======================================================================================================================== */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataItem item = mListView.getDataItem(position);
        // Clears the checks on the list's current data so only the tapped item stays checked.
        mListView.getDataList().setAllItemsToBooleanValue("checked", false);
        mPickedType.clear().append(item);
        // The picked item is copied into mPickedType before being checked, so both the list and
        // the returned data point at the same choice.
        mPickedTypeId = item.getString("id"); // a reload keeps the tapped item picked
        item.setBool("checked", true);
        mListView.notifySyncDataSet(false);
    }

    /* Static Nested Classes
    ======================================================================================================================== */

    private static class UserTypePickerCell extends ListBasicCell {

        private ImageView mImageView;

        @Override public int getCellViewLayoutID() {
            return R.layout.user_type_picker_list_item;
        }

        @Override public void bindView() {
            super.bindView();
            mImageView = (ImageView) findViewById(R.id.item_checkbox_left);
            mTitle.setTextColor(ViewUtil.buildPressedListColor(Color.parseColor("#000C54"), Color.parseColor("#000000")));
            mValue.setTextColor(ViewUtil.buildPressedListColor(Color.parseColor("#123123"), Color.parseColor("#797979")));
        }

        @Override public void bindData() {
            super.bindData();
            // The flag comes from the loader's match or from the last tap, and both paths keep
            // only one item checked.
            if(mDetail.getBool("checked")){
                mImageView.setImageResource(R.drawable.common_checkbox_style_checked);
            }else{
                mImageView.setImageResource(R.drawable.common_checkbox_style_unchecked);
            }
            // The title shows the item's "value" field and the subtitle its "desc" field,
            // overwriting whatever the base cell bound.
            mTitle.setText(mDetail.getString("value"));
            mValue.setText(mDetail.getString("desc"));
        }
    }

}
