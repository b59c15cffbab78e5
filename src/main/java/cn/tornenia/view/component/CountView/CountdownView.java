/*
 * Counts down from a given number of milliseconds with a CountDownTimer, writes the remaining time
 * as hh:mm:ss each second, then shows 00:00:00 and calls the end listener. start cancels any
 * running timer first, and detaching from the window stops it.
 */
package cn.tornenia.view.component.CountView;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时控件，显示 时:分:秒
 */
public class CountdownView extends TextView {

	public interface OnCountdownEndListener {
		void onEnd(CountdownView cv);
	}

	private CountDownTimer timer;
	private OnCountdownEndListener onCountdownEndListener;

	public CountdownView(Context context) {
		super(context);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCountdownEndListener(OnCountdownEndListener listener) {
		onCountdownEndListener = listener;
	}

	/** 从millisecond毫秒开始倒计时 */
	public void start(long millisecond) {
		// Cancel first so two timers never write to the same text.
		stop();
		// Zero or negative shows 00:00:00 without starting a timer or calling the listener.
		if (millisecond <= 0) {
			allShowZero();
			return;
		}
		showTime(millisecond);
		timer = new CountDownTimer(millisecond, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				showTime(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				allShowZero();
				if (onCountdownEndListener != null) {
					onCountdownEndListener.onEnd(CountdownView.this);
				}
			}
		};
		timer.start();
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void allShowZero() {
		showTime(0);
	}

	private void showTime(long ms) {
		// Rounds up to whole seconds: 1500 ms shows 00:00:02 and 3661000 ms shows 01:01:01; hours
		// are not wrapped at 24.
		long seconds = (ms + 999) / 1000;
		setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}
}
