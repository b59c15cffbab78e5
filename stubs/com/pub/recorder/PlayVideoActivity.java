// Stand-in for the recorder library (com.pub.recorder.PlayVideoActivity): plays one video full screen.
package com.pub.recorder;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Plays the "videoUrl" extra full screen from "playTime" (ms); this player has no seek bar, so
 * "progress" is not read. A tap pauses or goes on; the screen closes when the video ends or
 * cannot be played.
 */
public class PlayVideoActivity extends Activity {

	private FullScreenVideoView videoView;
	private int playTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String videoUrl = getIntent().getStringExtra("videoUrl");
		playTime = getIntent().getIntExtra("playTime", 0);
		if (videoUrl == null || videoUrl.length() == 0) {
			finish();
			return;
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xff000000);
		videoView = new FullScreenVideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(root);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (playTime > 0) {
					videoView.seekTo(playTime);
				}
				videoView.start();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				return true;
			}
		});
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					videoView.pause();
				} else {
					videoView.start();
				}
			}
		});
		videoView.setVideoURI(Uri.parse(videoUrl));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) {
			playTime = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}
}
