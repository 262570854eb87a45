/*
 * Renders one contact row: a name, a phone icon and a chat icon. bindView sets the click handlers
 * once. Each handler reads the bound item when it is clicked, so a reused row acts on the item it
 * currently shows. Tapping phone opens the dialer for the phone field, tapping chat opens the
 * friend info page for userId, and either one does nothing when its field is empty.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity;

public class ClassOverOutSchoolCell extends DataCell {
    private TextView nameTextView;
    private ImageView messageImageView;
    private ImageView phoneImageView;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.class_over_out_school;
    }

    @Override
    public void bindView() {
        nameTextView = (TextView) findViewById(R.id.item_name);
        phoneImageView = (ImageView) findViewById(R.id.item_phone);
        phoneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mDetail.getString("phone"))) {
                    // The DIAL action only puts the number into the dialer; it does not place the
                    // call.
                    Intent phoneIntent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + mDetail.getString("phone")));
                    getContext().startActivity(phoneIntent);
                }
            }
        });
        messageImageView = (ImageView) findViewById(R.id.item_chat);
        messageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mDetail.getString("userId"))) {
                    // The cast requires the adapter's context to be an Activity.
                    MineFriendInfoActivity.showMineFriendInfoActivity((Activity) mAdapter.getContext(),mDetail.getString("userId"));
                }
            }
        });
    }

    @Override
    public void bindData() {
        if (!TextUtils.isEmpty(mDetail.getString("name"))) {
            nameTextView.setText(mDetail.getString("name"));
        } else {
            // Placeholder label ("联系人") shown when the item has no name.
            nameTextView.setText("联系人");
        }
    }
}
