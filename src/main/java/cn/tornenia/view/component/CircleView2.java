/*
 * Replaces CircleView's drawing with a grey full ring and a red arc that starts at the top and
 * sweeps clockwise by angle degrees, both inset inside the padding. setAngle keeps the angle
 * locally for drawing and still passes it on to CircleView.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import cn.tornenia.qiuou.R;

/**
 * CircleView的圆环画在自己的区域内：从顶端顺时针画出angle度的弧（资料完整度）
 */
public class CircleView2 extends CircleView {

	private int angle = 0;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleView2(Context context) {
		this(context, null);
	}

	public CircleView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke is 4dp in pixels, e.g. 12 px at density 3.
		float stroke = 4 * getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(context.getResources().getColor(R.color.color_e94647));
	}

	@Override
	public void setAngle(int angle) {
		this.angle = angle;
		super.setAngle(angle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by half the stroke so the stroke's outer edge stays inside the padded area instead
		// of being cut off.
		float half = arcPaint.getStrokeWidth() / 2;
		oval.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		canvas.drawOval(oval, ringPaint);
		// -90 degrees is 12 o'clock; an angle of 90 ends at 3 o'clock and 360 closes the ring.
		canvas.drawArc(oval, -90, angle, false, arcPaint);
	}
}
