/*
 * Renders one row of the courseware menu: an icon chosen by the item's imageView number, the
 * title, and a divider that is hidden on the item flagged end.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class MyClassWareHouseCell extends DataCell {
    private ImageView imageWare;
    private TextView textWare;
    private View viewWare;
    @Override
    public int getCellViewLayoutID() {
        return R.layout.mine_myclasswarehouse_cell;
    }

    @Override
    public void bindView() {
        imageWare = (ImageView) findViewById(R.id.image_ware);
        textWare = (TextView) findViewById(R.id.textview_ware);
        viewWare = findViewById(R.id.view_ware);
    }

    @Override
    public void bindData() {
        // Only 1 (download icon) and 2 (upload icon) set a background. Any other value leaves the
        // image view with whatever background it already had.
        if (mDetail.getInt("imageView") ==1 ){
            imageWare.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.my_icon_download));
        }else
        if(mDetail.getInt("imageView") == 2){
            imageWare.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.my_icon_upload));
        }
        textWare.setText(mDetail.getString("title"));
        // INVISIBLE hides the divider but keeps its space, so the last row stays the same height
        // as the others.
        if (mDetail.getBool("end")){
            viewWare.setVisibility(View.INVISIBLE);
        }else {
            viewWare.setVisibility(View.VISIBLE);
        }
    }
}
