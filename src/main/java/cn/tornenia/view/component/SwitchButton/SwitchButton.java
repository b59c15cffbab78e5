/*
 * Draws a rounded on/off switch and flips its state on each click. A click toggles isSwitchOn,
 * redraws and notifies the listener. setSwitchState changes the state and redraws without
 * notifying, which suits restoring a saved value.
 */
package cn.tornenia.view.component.SwitchButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关并回调
 */
public class SwitchButton extends View implements View.OnClickListener {

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private boolean isSwitchOn = false;
	private OnSwitchListener onSwitchListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		super(context);
		// The view listens to its own clicks. Setting another click listener would replace this
		// one and stop the toggling.
		setOnClickListener(this);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setSwitchState(boolean switchOn) {
		isSwitchOn = switchOn;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	public void onClick(View v) {
		isSwitchOn = !isSwitchOn;
		invalidate();
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 50x30dp, which resolveSize lets the parent's spec override. At density 2 that
		// is 100x60px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// The radius is half the height, so the track's ends are semicircles and the knob touches
		// the top and bottom.
		float r = h / 2;
		paint.setColor(isSwitchOn ? Color.parseColor("#4cd964") : Color.parseColor("#dddddd"));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob's centre sits one radius in from the right when on, and from the left when off.
		// r - 2 leaves a 2px ring of track colour around it.
		float cx = isSwitchOn ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, paint);
	}
}
