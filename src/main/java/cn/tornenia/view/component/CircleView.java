/*
 * Draws a ring, a faint filled disc inside it, and a small ball on the ring at an angle set by
 * setAngle. The centre comes from the whole screen's display metrics, half the width across and a
 * third of the height down, not from the view's own size. Both radii are converted from dp when
 * the paints are built. setAngle stores the angle and invalidates, and onDraw then calls
 * getNewLocation to turn the angle into the ball's coordinates.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.qiuou.R;

public class CircleView extends View {

	public double newY;
	public double newX;
	public int R1 = 270;//大环的半径
	public int R2 = 30;//小环的半径
	private Paint mPaint;
	private Paint mPaint2;
	private Paint mPaint3;
	private Paint mPaint4;
	private float height;
	private float width;
	private int initAngle = 180;// 设置初始的角度
	private boolean flag = false;
	private int newAngle;
	private Context mContext;
	
	public CircleView(Context context) {
        this(context, null);  
    }  
  
    public CircleView(Context context, AttributeSet attrs) {  
        super(context, attrs);   
        mContext = context;
        initPaint();  
    }

	private void initPaint() {
		R1 = UIHelper.dip2px(mContext, 160);//大环的半径
		R2 = UIHelper.dip2px(mContext, 15);//小环的半径
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5f);// 设置圆环的宽度
		mPaint.setColor(mContext.getResources().getColor(R.color.color_e94647));// 设置圆环的颜色
		mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);// 配置小圆的画笔
		mPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint2.setColor(Color.BLUE);
		
		mPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);// 配置文字的画笔
		mPaint3.setStrokeWidth(3f);
		mPaint3.setTextSize(55f);
		mPaint3.setColor(Color.WHITE);// 设置文字的颜色
		mPaint3.setTextAlign(Align.CENTER);// 设置文字的居中

		mPaint4 = new Paint(Paint.ANTI_ALIAS_FLAG);// 配置阴影的画笔
		mPaint4.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint4.setColor(Color.WHITE);
		mPaint4.setAlpha(10);// 设置阴影的透明度

		// 获得屏幕的尺寸
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) NightSeApplication.getAppContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);

		// The integer division happens before the float conversion, so an odd width such as 1081
		// pixels gives 540.
		width = metric.widthPixels / 2;// 圆心横坐标：屏幕宽的一半
		height = metric.heightPixels / 3;// 圆心纵坐标：屏幕高的三分之一
		System.out.println(width + "---" + height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 绘制大环及阴影
		canvas.drawCircle(width, height, R1, mPaint);
		canvas.drawCircle(width, height, R1 - 5, mPaint4);
		getNewLocation();
		// The ball's paint colour is reset to the ring colour on every draw, so the blue set in
		// initPaint never shows.
		mPaint2.setColor(mContext
				.getResources().getColor(R.color.color_e94647));
		canvas.drawCircle((float) newX, (float) newY, R2, mPaint2); // 绘制小圆球
	}
	
	/**
	 * Angles run clockwise from the top of the ring, because screen y grows downward: 0 is the
	 * top, 90 the right, 180 the bottom and 270 the left. At 30 degrees the ball sits at x =
	 * centre + R1·sin 30° = centre + 0.5·R1 and y = centre − R1·cos 30° ≈ centre − 0.87·R1.
	 */
	public void getNewLocation() {
		// 起始点为圆环的顶端，X=X0;Y=Y0-r
		if (initAngle > 360) {
			initAngle -= 360;
		}
		if (initAngle == 0) {
			newX = width;
			newY = height - R1;
		} else if (initAngle == 90) {
			newX = width + R1;
			newY = height;
		} else if (initAngle == 180) {
			newX = width;
			newY = height + R1;
		} else if (initAngle == 270) {
			newX = width - R1;
			newY = height;
		} else if (initAngle == 360) {
			newX = width;
			newY = height - R1;
		} else if (initAngle > 360) {
			initAngle = 360;
			newX = width;
			newY = height - R1;
		} else if (initAngle > 0 && initAngle < 90) {
			newX = width + R1
					* Math.sin(Math.PI * initAngle / 180);
			newY = height - R1
					* Math.cos(Math.PI * initAngle / 180);
		} else if (initAngle > 90 && initAngle < 180) {
			newAngle = 180 - initAngle;
			newX = width + R1
					* Math.sin(Math.PI * newAngle / 180);
			newY = height + R1
					* Math.cos(Math.PI * newAngle / 180);
		} else if (initAngle > 180 && initAngle < 270) {
			newAngle = 270 - initAngle;
			newX = width - R1
					* Math.cos(Math.PI * newAngle / 180);
			newY = height + R1
					* Math.sin(Math.PI * newAngle / 180);
		} else if (initAngle > 270 && initAngle < 360) {
			newAngle = 360 - initAngle;
			newX = width - R1
					* Math.sin(Math.PI * newAngle / 180);
			newY = height - R1
					* Math.cos(Math.PI * newAngle / 180);
		}
	}

	public void setAngle(int angle) {
		this.initAngle = angle;
		invalidate();
	}
}
