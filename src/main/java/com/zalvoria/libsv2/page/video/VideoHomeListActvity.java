/*
 * Shows the school's videos as a paged list, loaded from the server through ApiDynamics, with each
 * row drawn by VideoCell as a title and a date. The list and the player share this screen: tapping
 * a row stops whatever is playing, shows the row's title and plays its videoUrl in the one
 * BVideoView above the list. onDestroy stops playback before the screen is torn down.
 */
package com.zalvoria.libsv2.page.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiDynamics;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.video.util.VideoUtil;

/** The school's videos; a tapped row plays in the player above the list. */
public class VideoHomeListActvity extends KwbBaseActivity {

	public static void showActivity(Activity activity) {
		activity.startActivity(new Intent(activity, VideoHomeListActvity.class));
	}

	private BVideoView mVideoView;
	private TextView mPlayingTitle;

	@Override
	protected void onInitParams(@NonNull Bundle params) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_video_home_activity);
		mTopTitleView.setTitle("视频");
		// Hands the player SDK its access key before the video view is looked up, so it is in
		// place before any row can start playback.
		BVideoView.setAK(VideoUtil.BVideoKey);
		mVideoView = (BVideoView) findViewById(R.id.video_view);
		mPlayingTitle = (TextView) findViewById(R.id.video_playing_title);
		final DataListView listView = (DataListView) findViewById(R.id.video_list_view);
		listView.setDataCellClass(VideoCell.class);
		listView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageIndex, int pageSize) {
				// Called for each page the list needs; the server's answer becomes that page's
				// rows.
				return ApiDynamics.getVideoList(pageSize, pageIndex);
			}
		}, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataItem item = listView.getDataItem(position);
				// A position that gives no data item is ignored, so the player and title stay as
				// they were.
				if (item != null) {
					// Stops the current video before the path changes, so only one video plays at
					// a time.
					mVideoView.stopPlayback();
					mPlayingTitle.setText(item.getString("title"));
					mVideoView.setVideoPath(item.getString("videoUrl"));
					mVideoView.start();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the player before the activity goes, so playback does not outlive the screen.
		mVideoView.stopPlayback();
		super.onDestroy();
	}

	/** One video: its title and date. */
	public static class VideoCell extends DataCell {
		private TextView mTitle;
		private TextView mDate;

		@Override
		public int getCellViewLayoutID() {
			// Reuses the recipes list row layout; its item_content text shows the video's date.
			return R.layout.libsv2_recipes_list_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_title);
			mDate = (TextView) findViewById(R.id.item_content);
		}

		@Override
		public void bindData() {
			// mDetail is this row's data item, which bindData reads after bindView has found the
			// views.
			mTitle.setText(mDetail.getString("title"));
			mDate.setText(mDetail.getString("createDateStr"));
		}
	}
}
