// Stand-in for the recorder library (com.pub.recorder.VideoPlayer): an inline video player for list rows.
package com.pub.recorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.example.commonlibrary.ImageLoaderUtility;
import com.pub.recorder.listener.PlayListener;

/**
 * Shows the video's cover with a play button. A tap on it tells the PlayListener and plays the
 * video in place; while it loads isLoading() is true. When it ends or fails, the cover is back.
 */
public class VideoPlayer extends FrameLayout {

	private final VideoView videoView;
	private final ImageView coverView;
	private final ImageView playButton;
	private final ProgressBar loadingView;
	private String videoUrl;
	private PlayListener playListener;
	private boolean loading;
	private boolean playOnResume = true;
	/** The list position whose row is now shown, and the one whose video plays. */
	private int currPos = -1;
	private int playPos = -1;

	public VideoPlayer(Context context) {
		this(context, null);
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		coverView = new ImageView(context);
		coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		playButton = new ImageView(context);
		playButton.setImageResource(android.R.drawable.ic_media_play);
		addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		loadingView = new ProgressBar(context);
		loadingView.setVisibility(View.GONE);
		addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		OnClickListener play = new OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		};
		playButton.setOnClickListener(play);
		coverView.setOnClickListener(play);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loading = false;
				loadingView.setVisibility(View.GONE);
				coverView.setVisibility(View.GONE);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				resetView();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				resetView();
				return true;
			}
		});
	}

	public void setVideoUrl(String url) {
		this.videoUrl = url;
	}

	public void setVideoImageUrl(String url) {
		ImageLoaderUtility.loadImage(coverView, url);
	}

	public void setPlayListener(PlayListener listener) {
		this.playListener = listener;
	}

	public void setCurrPos(int pos) {
		this.currPos = pos;
	}

	public void setPlayPos(int pos) {
		this.playPos = pos;
	}

	/** Whether a video paused by the screen going away starts again when it comes back. */
	public void setPlayOnResume(boolean playOnResume) {
		this.playOnResume = playOnResume;
	}

	public void setPaddingRight(int right) {
		setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	public boolean isLoading() {
		return loading;
	}

	public void pause() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		playButton.setVisibility(View.VISIBLE);
	}

	public void stop() {
		videoView.stopPlayback();
		resetView();
	}

	/** Back to the cover with the play button. */
	public void resetView() {
		loading = false;
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		loadingView.setVisibility(View.GONE);
		coverView.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
	}

	public void onDestroy() {
		videoView.stopPlayback();
	}

	private void play() {
		if (videoUrl == null || videoUrl.length() == 0) {
			return;
		}
		if (playListener != null) {
			playListener.onPlay();
		}
		playButton.setVisibility(View.GONE);
		if (coverView.getVisibility() == View.VISIBLE) {
			loading = true;
			loadingView.setVisibility(View.VISIBLE);
			videoView.setVideoURI(Uri.parse(videoUrl));
		}
		videoView.start();
	}
}
