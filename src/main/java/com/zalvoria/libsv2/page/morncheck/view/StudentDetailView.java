/*
 * A compound view that inflates its own layout and shows one child's head picture, name, class and
 * day from the DataItem given to setupData; it keeps none of that data between calls.
 */
package com.zalvoria.libsv2.page.morncheck.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;

/** The child at the top of the morning check screens: photo, name, class and the day. */
public class StudentDetailView extends LinearLayout {

	private final ImageView mHeadPic;
	private final TextView mName;
	private final TextView mClassName;
	private final TextView mDate;

	public StudentDetailView(Context context) {
		// Instances made in code go through the attribute constructor with no attributes.
		this(context, null);
	}

	public StudentDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.libsv2_student_detail_view, this);
		mHeadPic = (ImageView) findViewById(R.id.student_detail_headpic);
		mName = (TextView) findViewById(R.id.student_detail_name);
		mClassName = (TextView) findViewById(R.id.student_detail_class);
		mDate = (TextView) findViewById(R.id.student_detail_date);
	}

	/** Shows headImgUrl, studentName, className, dateStr and weekDay of the item. */
	public void setupData(DataItem item) {
		// Only a non-empty URL is loaded, with the default head picture while loading and on
		// failure; otherwise the default is set directly so an earlier picture does not stay.
		if (!TextUtils.isEmpty(item.getString("headImgUrl"))) {
			Picasso.with(getContext()).load(item.getString("headImgUrl"))
					.transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.morn_check_result_detail_headpic)
					.error(R.drawable.morn_check_result_detail_headpic)
					.into(mHeadPic);
		} else {
			mHeadPic.setImageResource(R.drawable.morn_check_result_detail_headpic);
		}
		mName.setText(item.getString("studentName"));
		mClassName.setText(item.getString("className"));
		// Trimmed so an empty week day leaves no trailing space after the date.
		mDate.setText((item.getString("dateStr") + " " + item.getString("weekDay")).trim());
	}
}
