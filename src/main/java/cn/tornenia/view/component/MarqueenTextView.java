/*
 * Shows one message at a time from a list, sliding the single-line text up into place, holding it,
 * then sliding it out above and swapping in the next message. setMarqueenData copies the list and
 * shows its first entry. It calls startScroll only when the shared AnimatorSet is not already
 * running. The set's end listener then advances marqueeIndex, sets the new text and restarts the
 * same set, so the cycle keeps repeating.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.tornenia.common.util.UIHelper;
import cn.tornenia.view.component.Interpolator.DecelerateInterpolator2;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑马灯样式的textView.可用于显示广播之类的内容
 */
public class MarqueenTextView extends TextView {

	private final String TAG="MarqueenTextView";
	/**
	 * Y轴移动动画集合
	 */
	private AnimatorSet set=new AnimatorSet();
	/**
	 * Y轴移动的目的地
	 */
	private int toY=0;
	/**
	 * Y轴向上或者向下移动的距离
	 */
	private int distance=0;
	/**
	 * 传递过来的信息,需要展示的消息
	 */
	private List<String> data=null;

	/**
	 * 当前跑马灯显示的字符串
	 */
	private String marqueeText="";

	/**
	 * 当前跑马灯显示的字符串位置
	 */
	private int marqueeIndex=0;
	public MarqueenTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine();
		setEllipsize(null);
		// The text enters at y=distance, stops at toY and leaves at -distance. Both values come
		// from UIHelper.dip2px with 6 and 50.
		toY=UIHelper.dip2px(context, 6);
		distance=UIHelper.dip2px(context, 50);
		data=new ArrayList<String>();
	}
	public MarqueenTextView(Context context) {
		this(context, null);
	}
	public MarqueenTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public void setMarqueenData(List<String> targetData){
		// Null or empty lists are ignored, so data is never empty once scrolling starts, which
		// keeps the modulo in the end listener from dividing by zero.
		if(targetData!=null&&targetData.size()>0){
			data.clear();
			data.addAll(targetData);
			marqueeIndex=0;
			marqueeText=data.get(marqueeIndex);
			setText(marqueeText);
			// A running set already loops and picks up the new list at its next end, so scrolling
			// is started only once.
			if(!set.isRunning())
				startScroll();
		}
	}


	private void startScroll(){

		ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(MarqueenTextView.this, "y",distance,toY );
		rotationAnimator.setDuration(800);
		ObjectAnimator aplhaAnimator = ObjectAnimator.ofFloat(MarqueenTextView.this, "y", toY,-distance );
		aplhaAnimator.setDuration(800);
		rotationAnimator.setInterpolator(new DecelerateInterpolator2());
		// Played in sequence: an 800 ms slide in, a 900 ms hold from this start delay, then an 800
		// ms slide out, about 2.5 s per message.
		aplhaAnimator.setStartDelay(900);
		set.playSequentially(rotationAnimator,aplhaAnimator);
		set.start();
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 显示下一条消息后循环播放
				marqueeIndex=(marqueeIndex+1)%data.size();
				marqueeText=data.get(marqueeIndex);
				setText(marqueeText);
				set.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
}
