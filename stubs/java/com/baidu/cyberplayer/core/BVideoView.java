/*
 * Stand-in for Baidu cyberplayer's BVideoView (the video player SDK, which can't be had here).
 * A plain view that keeps the video's path, position, duration and playing state, and calls the
 * listeners that the app sets. The playing itself is handed to Android's own MediaPlayer; times
 * are in seconds, as the SDK gives them. It draws no picture.
 */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

public class BVideoView extends View {

    public static final int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    private static String sAccessKey;

    private MediaPlayer mPlayer;
    private String mPath;
    private int mPosition;
    private int mDuration;
    private boolean mPrepared;
    private boolean mPreparing;
    private boolean mStartWhenPrepared;
    private boolean mShowCacheInfo;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    public BVideoView(Context context) {
        super(context);
    }

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In this stub the key is only stored and never read, so playback goes ahead with any key or
     * none, while the real SDK uses it to authorize the player.
     */
    public static void setAK(String accessKey) {
        sAccessKey = accessKey;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void showCacheInfo(boolean show) {
        mShowCacheInfo = show;
    }

    public String getVideoPath() {
        return mPath;
    }

    public void setVideoPath(String path) {
        release();
        mPath = path;
        mPosition = 0;
        mDuration = 0;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mp -> {
            mPreparing = false;
            mPrepared = true;
            mDuration = mp.getDuration() / 1000;
            if (mPosition > 0) {
                mp.seekTo(mPosition * 1000);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
            if (mStartWhenPrepared) {
                mp.start();
            }
        });
        mPlayer.setOnCompletionListener(mp -> {
            mPosition = mDuration;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> fail(what, extra));
        mPlayer.setOnInfoListener((mp, what, extra) -> mOnInfoListener != null && mOnInfoListener.onInfo(what, extra));
        try {
            mPlayer.setDataSource(path);
        } catch (Exception e) {
            fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private boolean fail(int what, int extra) {
        mPrepared = false;
        mPreparing = false;
        return mOnErrorListener != null && mOnErrorListener.onError(what, extra);
    }

    /** Starts playing, once the video is prepared. */
    public void start() {
        if (mPlayer == null) {
            return;
        }
        if (mPrepared) {
            mPlayer.start();
        } else {
            mStartWhenPrepared = true;
            if (!mPreparing) {
                mPreparing = true;
                mPlayer.prepareAsync();
            }
        }
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resume() {
        if (mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    public void stopPlayback() {
        mPosition = getCurrentPosition();
        release();
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPreparing = false;
        mStartWhenPrepared = false;
    }

    /** Seconds. */
    public void seekTo(int position) {
        mPosition = position;
        if (mPrepared) {
            mPlayer.seekTo(position * 1000);
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    /** Seconds. */
    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() / 1000 : mPosition;
    }

    /** Seconds; 0 until the video is prepared. */
    public int getDuration() {
        return mDuration;
    }
}
