/*
 * An image view that spins around its own centre as a busy indicator. start builds a linear,
 * endlessly repeating one-second rotation on first use and restarts it on later calls. stop
 * cancels the rotation.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class CircleProgressBar extends ImageView {
	private Animation mRotAnimation;

	public CircleProgressBar(Context context) {
		super(context);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void start(){
		// The animation is built and attached on the first call. Later calls start it again,
		// after a stop() has cancelled it.
		if (mRotAnimation == null) {
			mRotAnimation = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			mRotAnimation.setRepeatCount(Animation.INFINITE);
			mRotAnimation.setDuration(1000);
			mRotAnimation.setRepeatMode(Animation.INFINITE);
			mRotAnimation.setInterpolator(new LinearInterpolator());
			// setAttachment-style scheduling: setAnimation attaches the animation to run as the
			// view draws, rather than starting it at once as the else branch does.
			setAnimation(mRotAnimation);
		} else {
			startAnimation(mRotAnimation);
		}
	}
	
	public void stop(){
		if (mRotAnimation != null) {
			mRotAnimation.cancel();
		}
	}

}
