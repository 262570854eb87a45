package com.zalvoria.libsv2.page.square;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiChat;

/** The square: the posts of people near the place given (newest first while it is unknown), page by page. */
public class SquareHomeView extends LinearLayout {

	/**
	 * Static and shared by all instances; the first one to resume clears it.
	 */
	private static boolean sNeedRefresh = false;

	private final DataListView mListView;
	private BDLocation mLocation;

	/** Asks the square to load again when it next resumes (after a new sign-in). */
	public static void setDataNeedRefresh() {
		sNeedRefresh = true;
	}

	public SquareHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.libsv2_square_home_view, this, true);
		((TopTitleView) findViewById(R.id.top_title_view)).setTitle("广场");
		mListView = (DataListView) findViewById(R.id.square_home_list);
		mListView.setDataCellClass(SquareCell.class);
	}

	/** Sets the place and loads the posts around it. */
	public void setCurrentBDLocation(BDLocation location) {
		mLocation = location;
		// The loader is set only here, anew on each location. The list is paged by pageAt and
		// pageSize, and a null location is passed as it is.
		mListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				return ApiChat.getSquareList(mLocation, pageAt, pageSize);
			}
		}, true);
	}

	public void onResume() {
		if (sNeedRefresh) {
			sNeedRefresh = false;
			mListView.refreshData();
		}
	}

	/** A post: who wrote it, what, and how far away. */
	public static class SquareCell extends DataCell {
		private TextView mName;
		private TextView mContent;
		private TextView mDistance;

		@Override
		public int getCellViewLayoutID() {
			// Shares the message row layout, so the time field shows the distance.
			return R.layout.libsv2_message_home_item;
		}

		@Override
		public void bindView() {
			mName = (TextView) findViewById(R.id.item_title);
			mContent = (TextView) findViewById(R.id.item_content);
			mDistance = (TextView) findViewById(R.id.item_time);
		}

		@Override
		public void bindData() {
			mName.setText(mDetail.getString("nickName"));
			mContent.setText(mDetail.getString("content"));
			mDistance.setText(mDetail.getString("distanceStr"));
		}
	}
}
