/*
 * Plays a GIF resource through Movie by redrawing itself while not paused and choosing the frame
 * from the time since movieStart. A movieStart of 0 means the clock starts at the next draw; a
 * positive playTimes stops on the last frame after that many loops and calls the listener once.
 * Resources Movie cannot decode fall back to ordinary ImageView drawing.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放gif资源的ImageView：可指定播放次数、停在某一时刻
 */
public class GifView2 extends ImageView {

	public interface OnGifCompletionListener {
		void onCompletion();
	}

	private Movie movie;
	private long movieStart = 0;
	private int currentAnimationTime = 0;
	private boolean paused = false;
	// 播放次数，0为循环播放
	private int playTimes = 0;
	private OnGifCompletionListener completionListener;

	public GifView2(Context context) {
		super(context);
	}

	public GifView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int movieResId) {
		InputStream is = getResources().openRawResource(movieResId);
		try {
			movie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
		if (movie == null) {
			// 不是gif时按普通图片显示
			setImageResource(movieResId);
		}
		movieStart = 0;
		currentAnimationTime = 0;
		paused = false;
		requestLayout();
		invalidate();
	}

	public Movie getMovie() {
		return movie;
	}

	/** 播放times遍后停在最后一帧并回调 */
	public void setPlayTime(int times, OnGifCompletionListener listener) {
		playTimes = times;
		completionListener = listener;
		movieStart = 0;
		paused = false;
		invalidate();
	}

	/**
	 * Only visible while paused; otherwise the next draw overwrites it from the clock.
	 */
	public void setMovieTime(int time) {
		currentAnimationTime = time;
		invalidate();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			// Rebase the clock so playback resumes at the shown frame: paused at 300 ms gives
			// movieStart = now - 300.
			movieStart = SystemClock.uptimeMillis() - currentAnimationTime;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		if (!paused) {
			updateAnimationTime();
		}
		movie.setTime(currentAnimationTime);
		int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = 1f;
		if (movie.width() > 0 && movie.height() > 0 && contentW > 0 && contentH > 0) {
			// Fit-centre: a 200x100 content area and a 100x100 movie give scale 1 and a 50 px left
			// offset.
			scale = Math.min((float) contentW / movie.width(), (float) contentH / movie.height());
		}
		canvas.save();
		canvas.translate(getPaddingLeft() + (contentW - movie.width() * scale) / 2,
				getPaddingTop() + (contentH - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (!paused) {
			invalidate();
		}
	}

	private void updateAnimationTime() {
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// A duration of 0 would make the modulo below divide by zero, so 1000 ms is used instead.
		if (duration == 0) {
			duration = 1000;
		}
		long elapsed = now - movieStart;
		// Duration 800 and playTimes 2: at 1000 ms frame 200 shows; from 1600 ms it freezes on
		// 800. playTimes goes back to 0, so resuming later loops without end.
		if (playTimes > 0 && elapsed >= (long) duration * playTimes) {
			currentAnimationTime = duration;
			playTimes = 0;
			paused = true;
			if (completionListener != null) {
				completionListener.onCompletion();
			}
		} else {
			currentAnimationTime = (int) (elapsed % duration);
		}
	}
}
