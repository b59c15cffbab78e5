/*
 * Full-screen menu that slides six image buttons up from below the bottom edge into two rows of
 * three, then slides them off the top and fades the whole layout when the back image is tapped.
 * The screen size read in onCreate fixes the column and row positions. The seven animators are
 * built once and reused, and each run only swaps in new values, duration, delay and interpolator
 * through setAnimation. The fade's end listener is what closes the activity.
 */
package cn.tornenia.view.publish;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.tornenia.qiuou.R;

@SuppressLint("NewApi")
public class PublishActivity extends Activity {
	private ImageView bt_back;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView image4;
	private ImageView image5;
	private ImageView image6;
	private ValueAnimator ani_1;
	private ValueAnimator ani_2;
	private ValueAnimator ani_3;
	private ValueAnimator ani_4;
	private ValueAnimator ani_5;
	private ValueAnimator ani_6;
	private ValueAnimator ani_7;
	/**
	 * Screen width and height in pixels, read once in onCreate; the columns sit at w/5, w/2 and
	 * 4w/5.
	 */
	private int w, h;
	/**
	 * startY is the screen height, so images start just below the visible area; middY is half of
	 * it, e.g. 960 on a 1920-pixel-high screen.
	 */
	private int startY, middY;
	private int endY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before setContentView, otherwise Android throws when the window feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.publish_father);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		w = metric.widthPixels; // 宽度
		h = metric.heightPixels; // 高度
		startY = h;
		endY = 0;
		middY = startY / 2;

		image1 = (ImageView) findViewById(R.id.image_recent);
		image2 = (ImageView) findViewById(R.id.image_club);
		image3 = (ImageView) findViewById(R.id.image_partygirl);
		image4 = (ImageView) findViewById(R.id.image_next_2);
		image5 = (ImageView) findViewById(R.id.image_next_3);
		image6 = (ImageView) findViewById(R.id.image_next_4);

		int imageWith = image1.getDrawable().getBounds().width();

		bt_back = (ImageView) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				leaveAnimation();
			}
		});

		System.out.println("w = " + w);
		System.out.println("h = " + h);
		System.out.println("startY = " + startY);
		System.out.println("middY = " + middY);
		System.out.println("imageWith = " + imageWith);

		// These from/to values are replaced by setFloatValues before every start; startAngle is
		// used as the end value of the pair.
		ani_1 = createAnimator(image1, "translationY", startY, startY / 2);
		ani_2 = createAnimator(image2, "translationY", startY, startY / 2);
		ani_3 = createAnimator(image3, "translationY", startY, startY / 2);
		ani_4 = createAnimator(image4, "translationY", startY, startY / 2);
		ani_5 = createAnimator(image5, "translationY", startY, startY / 2);
		ani_6 = createAnimator(image6, "translationY", startY, startY / 2);
		// Fades the root layout rather than a single image; its end listener is the only place
		// this activity calls finish.
		ani_7 = createAnimator(layout, "alpha", 1f, 0f);
		ani_7.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				PublishActivity.this.finish();
				// Called right after finish so the exit uses the fade and hold animations instead
				// of the default transition.
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so coming back to the screen replays the
		// entrance from the bottom.
		enterAnimation();
	}

	private void enterAnimation() {
		initPostion();
		// Top row (images 1–3) stops at middY - 300 and bottom row (4–6) at middY - 200, with
		// staggered delays; on a 1920-pixel screen that is translationY 660 and 760.
		setAnimation(ani_1, startY, middY - 300, 350, 0,
				new AccelerateInterpolator());
		setAnimation(ani_2, startY, middY - 300, 350, 100,
				new AccelerateInterpolator());
		setAnimation(ani_3, startY, middY - 300, 350, 120,
				new AccelerateInterpolator());
		setAnimation(ani_4, startY, middY - 200, 450, 50,
				new AccelerateInterpolator());
		setAnimation(ani_5, startY, middY - 200, 450, 150,
				new AccelerateInterpolator());
		setAnimation(ani_6, startY, middY - 200, 450, 120,
				new AccelerateInterpolator());
	}

	private void leaveAnimation() {
		initPostion();
		// Each image starts from the row position the entrance left it at and ends at -300, above
		// the top edge.
		setAnimation(ani_1, (middY - 300), -300, 350, 0,
				new AccelerateInterpolator());
		setAnimation(ani_2, (middY - 300), -300, 350, 100,
				new AccelerateInterpolator());
		setAnimation(ani_3, (middY - 300), -300, 350, 120,
				new AccelerateInterpolator());
		setAnimation(ani_4, (middY - 200), -300, 450, 50,
				new AccelerateInterpolator());
		setAnimation(ani_5, (middY - 200), -300, 450, 150,
				new AccelerateInterpolator());
		setAnimation(ani_6, (middY - 200), -300, 450, 120,
				new AccelerateInterpolator());
		// The fade lasts 450 ms with no delay, so finish runs then, while ani_5 is set to end at
		// 600 ms (150 ms delay plus 450 ms).
		setAnimation(ani_7, 1f, 0f, 450, 0, new AccelerateInterpolator());
	}

	private void initPostion() {
		image1.setX(w / 5);
		image2.setX(w / 2);
		image3.setX(w / 5 * 4);
		image4.setX(w / 5);
		image5.setX(w / 2);
		image6.setX(w / 5 * 4);
		image1.setY(startY);
		image2.setY(startY);
		image3.setY(startY);
		image4.setY(startY);
		image5.setY(startY);
		image6.setY(startY);
	}

	private void setAnimation(ValueAnimator animator, float startFloat,
			float endFloat, long duration, long startDelay,
			TimeInterpolator timeInterpolator) {
		animator.setFloatValues(startFloat, endFloat);
		// Zero duration, zero delay and a null interpolator keep what the reused animator already
		// has, so a delay cannot be reset to 0 through this method.
		if (duration != 0) {
			animator.setDuration(duration);
		}
		if (startDelay != 0) {
			animator.setStartDelay(startDelay);
		}
		if (timeInterpolator != null) {
			animator.setInterpolator(timeInterpolator);
		}
		animator.start();
	}

	private ValueAnimator createAnimator(Object target, String propertName,
			float startFloat, float startAngle) {
		ValueAnimator temp = ObjectAnimator.ofFloat(target, propertName,
				new float[] { startFloat, startAngle });
		return temp;
	}
}
