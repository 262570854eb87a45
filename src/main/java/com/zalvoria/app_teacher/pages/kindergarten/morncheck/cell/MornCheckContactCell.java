/*
 * Renders a contact row for the morning-check detail page: a name with chat and phone icons. The
 * click handlers are set once in bindView and read the bound item when clicked. Chat opens the
 * friend info page for userId, and phone opens the dialer for the phone field. Each handler is
 * skipped when its field is empty.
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

public class MornCheckContactCell extends DataCell {
    private TextView mName;
    private ImageView mChat;
    private ImageView mPhone;
    @Override
    public int getCellViewLayoutID() {
        return R.layout.morn_check_detail_contact_item;
    }

    @Override
    public void bindView() {
        mName = (TextView)findViewById(R.id.item_name);
        mChat = (ImageView)findViewById(R.id.item_chat);

        mChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mDetail.getString("userId"))) {
                    // The cast requires the adapter's context to be an Activity.
                    MineFriendInfoActivity.showMineFriendInfoActivity((Activity) mAdapter.getContext(), mDetail.getString("userId"));
                }
            }
        });

        mPhone = (ImageView)findViewById(R.id.item_phone);
        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !TextUtils.isEmpty(mDetail.getString("phone"))){
                    // Builds the same DIAL intent in separate steps and starts it from the
                    // adapter's context; the dialer is only filled in, and no call is placed.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:" + mDetail.getString("phone")));
                    mAdapter.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void bindData() {
        // The name view is made visible on every bind, whether or not a name is present.
        mName.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(mDetail.getString("name"))){
            mName.setVisibility(View.VISIBLE);
            mName.setText(mDetail.getString("name"));
        }else {
            // Placeholder label ("联系人") shown when the item has no name.
            mName.setText("联系人");
        }
    }
}
