/*
 * Plays one audio URL in a popup at the bottom of an activity's window. show replaces any popup
 * already showing, whose dismiss releases its player. The player prepares asynchronously and
 * starts in onPrepared, and the play/pause button stays disabled until then. Errors from
 * setDataSource or from the player show an error status and leave the button disabled.
 */
package com.zalvoria.libsv2.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv2.R;

/**
 * A popup at the bottom of the screen that plays one audio URL with Android's MediaPlayer: it
 * starts once prepared, its button pauses and plays on, and closing it stops and releases the
 * player. One plays at a time.
 */
public class MusicPlayerPopView extends PopupWindow {

	/**
	 * The popup now showing, or null; lets show close the previous one first.
	 */
	private static MusicPlayerPopView sShowing;

	private final MediaPlayer mPlayer = new MediaPlayer();
	private final TextView mStatus;
	private final TextView mButton;

	public static void show(Activity activity, String url) {
		if (sShowing != null) {
			sShowing.dismiss();
		}
		sShowing = new MusicPlayerPopView(activity, url);
		sShowing.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private MusicPlayerPopView(Activity activity, String url) {
		// The last argument makes the popup focusable.
		super(LayoutInflater.from(activity).inflate(R.layout.music_player_pop_view, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(0));
		View content = getContentView();
		mStatus = (TextView) content.findViewById(R.id.music_player_status);
		mButton = (TextView) content.findViewById(R.id.music_player_button);
		mStatus.setText(R.string.libsv2_loading_text);
		// Disabled until onPrepared, since calling MediaPlayer.start before preparation is an
		// invalid state.
		mButton.setEnabled(false);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					showState(false);
				} else {
					// After completion, start plays again from the beginning.
					mPlayer.start();
					showState(true);
				}
			}
		});
		content.findViewById(R.id.music_player_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mButton.setEnabled(true);
				mp.start();
				showState(true);
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				showState(false);
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mStatus.setText(R.string.libsv2_music_error);
				mButton.setEnabled(false);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			mPlayer.setDataSource(url);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			mStatus.setText(R.string.libsv2_music_error);
			Tips.showTips(activity.getString(R.string.libsv2_music_error));
		}
	}

	private void showState(boolean playing) {
		mStatus.setText(playing ? R.string.libsv2_music_playing : R.string.libsv2_music_paused);
		mButton.setText(playing ? R.string.libsv2_music_pause : R.string.libsv2_music_play);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Released after the window closes; the player cannot be used again, and show builds a new
		// popup each time.
		mPlayer.release();
		// Clears the slot only if this popup still holds it, so a popup closed after a newer one
		// was shown leaves the newer one in place.
		if (sShowing == this) {
			sShowing = null;
		}
	}
}
