package com.zalvoria.libsv2.page.sns;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiChat;
import com.zalvoria.libsv2.user.UserInfo;

/**
 * The messages tab: the user's conversations from the server (system, square, order and group
 * messages, told apart by groupType). A tapped row goes to the JumpToPageListener; with no
 * conversation a button is shown, whose tap goes to the OnNoMessageButtonClick.
 */
public class MessageHomeView extends LinearLayout {

	public interface JumpToPageListener {
		void back(DataItem item);
	}

	public interface OnNoMessageButtonClick {
		/** isHasContact: 1 when the user has a school's contacts, else 0. */
		void click(int isHasContact);
	}

	public interface MessageListRefreshedListener {
		void isRefreshed(boolean isRefresh);
	}

	private static boolean sNeedRefresh = false;

	private final TopTitleView mTitleView;
	private final DataListView mListView;
	private final View mNoMessageView;
	private BDLocation mLocation;
	private JumpToPageListener mJumpToPageListener;
	private OnNoMessageButtonClick mNoMessageButtonClick;
	private MessageListRefreshedListener mRefreshedListener;

	/** Asks every message list to load again when it next resumes (after a new sign-in). */
	public static void setDataNeedRefresh() {
		sNeedRefresh = true;
	}

	public MessageHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.libsv2_message_home_view, this, true);
		mTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		mTitleView.setTitle("消息");
		mTitleView.hideGoBackButton();
		mNoMessageView = findViewById(R.id.message_home_empty);
		findViewById(R.id.message_home_empty_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNoMessageButtonClick != null) {
					mNoMessageButtonClick.click(TextUtils.isEmpty(UserInfo.getSchoolId()) ? 0 : 1);
				}
			}
		});
		mListView = (DataListView) findViewById(R.id.message_home_list);
		mListView.setDataCellClass(MessageCell.class);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataItem item = mListView.getDataItem(position);
				if (item != null && mJumpToPageListener != null) {
					mJumpToPageListener.back(item);
				}
			}
		});
		mListView.setOnRefreshedListener(new OnDataRefreshedListener() {
			@Override
			public void onRefreshed(DataAdapter adapter) {
				boolean empty = adapter.getDataCount() == 0;
				mNoMessageView.setVisibility(empty ? VISIBLE : GONE);
				mListView.setVisibility(empty ? GONE : VISIBLE);
				if (mRefreshedListener != null) {
					mRefreshedListener.isRefreshed(true);
				}
			}
		});
		mListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				return ApiChat.getMessageHomeList(mLocation);
			}
		}, true);
	}

	public TopTitleView getTitleView() {
		return mTitleView;
	}

	/** The place of the device; the square row of the list shows the nearest post to it. */
	public void setCurrentBDLocation(BDLocation location) {
		mLocation = location;
	}

	public void setmJumpToPageListener(JumpToPageListener listener) {
		mJumpToPageListener = listener;
	}

	public void setmNoMessageButtonClick(OnNoMessageButtonClick listener) {
		mNoMessageButtonClick = listener;
	}

	public void setMessageListRefreshed(MessageListRefreshedListener listener) {
		mRefreshedListener = listener;
	}

	/** Loads the list again when a refresh was asked for meanwhile. */
	public void onResume() {
		if (sNeedRefresh) {
			sNeedRefresh = false;
			mListView.refreshData();
		}
	}

	public void onDestroy() {
		mJumpToPageListener = null;
		mNoMessageButtonClick = null;
		mRefreshedListener = null;
	}

	/** A conversation: its name, last message, time and unread count. */
	public static class MessageCell extends DataCell {
		private TextView mName;
		private TextView mContent;
		private TextView mTime;
		private TextView mUnread;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.libsv2_message_home_item;
		}

		@Override
		public void bindView() {
			mName = (TextView) findViewById(R.id.item_title);
			mContent = (TextView) findViewById(R.id.item_content);
			mTime = (TextView) findViewById(R.id.item_time);
			mUnread = (TextView) findViewById(R.id.item_unread);
		}

		@Override
		public void bindData() {
			mName.setText(mDetail.getString("name"));
			mContent.setText(mDetail.getString("content"));
			mTime.setText(mDetail.getString("createDate"));
			int unread = mDetail.getInt("unreadCount");
			mUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			mUnread.setText(String.valueOf(unread));
		}
	}
}
