/*
 * Binds one record to a list row that shows a name, a cropped picture, a description with its
 * whitespace removed, and clickable tag labels under an optional heading. bindView looks up the
 * child views and wires the "more" button, and bindData fills them from mDetail, so it depends on
 * those lookups having run. The tag container is emptied on every bind so a reused row keeps no
 * earlier labels. The button and each tag both open CoursewareResultListActivity: the button
 * passes mode 3 with the record's id and name, and a tag passes mode 2 with the tag's id and text.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware.cell;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareResultListActivity;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.widget.MarkManagerViewGroup;
import com.zalvoria.libsv2.widget.SurroundTextLayout;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EliteListCell extends DataCell {

	private TextView mSchoolName;
	private ImageView mSchoolImg;
	private SurroundTextLayout mSchoolIntroduction;
	private TextView mTitleName;
	private MarkManagerViewGroup mMarkManagerViewGroup;
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.elite_list_item;
	}

	@Override
	public void bindView() {
		
		mSchoolName = (TextView) findViewById(R.id.school_name);
		mSchoolImg = (ImageView) findViewById(R.id.school_img);
		mSchoolIntroduction = (SurroundTextLayout) findViewById(R.id.mixtureTextView_school);
		mTitleName = (TextView) findViewById(R.id.new_title_name);
		
		mMarkManagerViewGroup = (MarkManagerViewGroup) findViewById(R.id.new_mark_manager_view);
		
		findViewById(R.id.new_more_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an id above zero opens the result list; with an id of zero or less the tap
				// does nothing.
				if(mDetail.getInt("id")>0)
				{
					CoursewareResultListActivity.showActivity((Activity)getContext(), 3, mDetail.getString("id"),mDetail.getString("name"));
				}
			}
		});
	}

	@Override
	public void bindData() {
	 	
		mSchoolName.setText(mDetail.getString("name"));	  
		// When the description is empty the introduction is cleared.
		if (!TextUtils.isEmpty(mDetail.getString("description"))) {
			String textStr = mDetail.getString("description").trim();
			textStr = replaceBlank(textStr);
			mSchoolIntroduction.setText(textStr);
		} else {
			mSchoolIntroduction.setText("");
		}
		if(!TextUtils.isEmpty(mDetail.getString("imgUrl"))){
			// The size is 174 x 133 dp converted to pixels, and center-crop fills that box without
			// stretching; a failed load shows the error drawable.
			Picasso.with(mAdapter.getContext()).load(mDetail.getString("imgUrl")).resize(DeviceUtil.dip2px(174), DeviceUtil.dip2px(133)).centerCrop().placeholder(R.drawable.common_image_rectangle_placeholder).error(R.drawable.common_image_rectangle_placeholder_error).into(mSchoolImg);
		}
		else {
			Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_rectangle_placeholder_error).into(mSchoolImg);
		}
		
		// Cleared first because this row's views may be reused for another record, and the labels
		// below are only ever added.
		mMarkManagerViewGroup.removeAllViews();
		// The title stays hidden unless an item below sets it.
		mTitleName.setVisibility(View.GONE);
		DataItemArray mDataItemArray =  mDetail.getDataItemArray("list");
		if(mDataItemArray!=null){		
			for (int i = 0;i<mDataItemArray.size();i++) {
				DataItem itemArrlist=mDataItemArray.getItem(i);
				// Items without a tagList string are skipped entirely, so they also leave the
				// title as it was.
				if(itemArrlist ==null||TextUtils.isEmpty(itemArrlist.getString("tagList")))
				{
					continue;
				}
				try {
					// tagList is JSON text for an array of objects with "value" and "id". A parse
					// error or a missing key throws; the catch below ends work on that item,
					// skipping its remaining tags and its title, while labels added before the
					// error stay.
					final JSONArray jsonTagArray = new JSONArray(itemArrlist.getString("tagList"));
					if (jsonTagArray.length() > 0) {
						for (int j = 0; j < jsonTagArray.length(); j++) {
							JSONObject object = jsonTagArray.getJSONObject(j);
							final String str = object.getString("value").trim();
							final String id = object.getString("id").trim();
							// Blank values add no label, and the trimmed id and text are captured
							// for the tap handler.
							if (!TextUtils.isEmpty(str)) {
								View view = LayoutInflater.from(getContext()).inflate(R.layout.courseware_elite_school_textview, null);
								TextView markTv = (TextView) view.findViewById(R.id.mark_tv);
								markTv.setText(str);
								mMarkManagerViewGroup.addView(view);
								markTv.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										CoursewareResultListActivity.showActivity((Activity)getContext(), 2, id,str);
									}
								});
							}
						}
					}
					// Every item that reaches this point overwrites the heading, so the last one
					// decides it: a later item with an empty title hides a heading set by an
					// earlier one.
					if (!TextUtils.isEmpty(itemArrlist.getString("title"))) {
						mTitleName.setText(itemArrlist.getString("title").trim());
						mTitleName.setVisibility(View.VISIBLE);
					}
					else {
						mTitleName.setVisibility(View.GONE);
					}
				} catch (Throwable e) {
					AppUtil.print(e);
				}
			}
		}
	}
	
	/**
	 * Removes every whitespace character, not only at the ends; for example "a b\nc" becomes
	 * "abc". A null input yields an empty string.
	 */
	private String replaceBlank(String str) {  
        String dest = "";  
        if (str!=null) {  
             Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
             Matcher m = p.matcher(str);  
             dest = m.replaceAll("");  
        }  
        return dest;  
   }  
}
