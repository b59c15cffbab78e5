/*
 * Exercises app widgets under Robolectric through their public methods, touch events and dialogs,
 * then asserts the geometry or state that results. Tags are plain Views with a minimum size laid
 * out in a FlowLayout_3_0 at a fixed width. Wheels get a parent and an ArrayWheelAdapter from the
 * wheel helper and are scrolled by drag, which sends a down, a move and an up event. The city
 * picker and the date dialog are shown on a started Activity. Drag distances are given in rows,
 * one row being twice 18sp converted to pixels with the current display metrics.
 */
package cn.tornenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import cn.tornenia.TestSupport;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CircleProgressBar;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.component.LimitedRangeDatePickerDialog;
import cn.tornenia.view.component.wheel.widget.OnWheelScrollListener;
import cn.tornenia.view.component.wheel.widget.WheelView;
import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tag flow wrapping, the wheel's range, the city picker, the date picker's limits and the spinner. */
@RunWith(RobolectricTestRunner.class)
public class ComponentRulesTest {

	private static View tag(Context c, int w) {
		// The test relies on the minimum width and height as the tag's measured size; height 20
		// plus margins of 5 and 5 gives the 30 px line.
		View v = new View(c);
		v.setMinimumWidth(w);
		v.setMinimumHeight(20);
		return v;
	}

	@Test
	public void flowLayoutStartsANewLineWhenTheWidthRunsOut() {
		Context c = RuntimeEnvironment.getApplication();
		FlowLayout_3_0 flow = new FlowLayout_3_0(c);
		flow.setPadding(10, 10, 10, 10);
		flow.setChildMargin(5, 5, 5, 5); // each 40 px tag takes 50 x 30, the line is 100 wide
		View wide = tag(c, 150), a = tag(c, 40), b = tag(c, 40), d = tag(c, 40);
		flow.addView(wide);
		flow.addView(a);
		flow.addView(b);
		flow.addView(d);

		flow.measure(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());

		// Worked: top padding 10, plus three lines of 30, plus bottom padding 10, gives 110.
		assertEquals("three lines of 30 plus padding", 110, flow.getMeasuredHeight());
		// a tag wider than the line stays alone on the first line (no empty line before it)
		assertPos(wide, 15, 15);
		// two tags fill the second line exactly, the next one wraps
		assertPos(a, 15, 45);
		// b's left is padding 10 + a's 50 + margin 5 = 65; a and b use the full 100 px line, so d
		// wraps to the third line at top 10 + 60 + 5 = 75.
		assertPos(b, 65, 45);
		assertPos(d, 15, 75);
	}

	private static void assertPos(View v, int left, int top) {
		assertEquals(left, v.getLeft());
		assertEquals(top, v.getTop());
	}

	private static WheelView wheel(String... items) {
		Context c = RuntimeEnvironment.getApplication();
		WheelView w = new WheelView(c);
		new FrameLayout(c).addView(w);
		w.setViewAdapter(new ArrayWheelAdapter<String>(c, items));
		return w;
	}

	@Test
	public void wheelCurrentItemStaysInTheAdapterRange() {
		WheelView w = wheel("不限", "以下", "150", "160", "以上");
		// Out-of-range indexes are clamped: 9 on five items gives 4, and -3 gives 0.
		w.setCurrentItem(9);
		assertEquals(4, w.getCurrentItem());
		w.setCurrentItem(-3);
		assertEquals(0, w.getCurrentItem());

		// a shorter list pulls the current item onto its last entry; no list leaves item 0
		w.setCurrentItem(4);
		w.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(), new String[] { "151", "152" }));
		// Item 4 on a two-item list drops to the last index, 1.
		assertEquals(1, w.getCurrentItem());
		w.setViewAdapter(null);
		assertEquals(0, w.getCurrentItem());
	}

	@Test
	public void wheelDragMovesByRowsAndStopsAtTheEnds() {
		WheelView w = wheel("a", "b", "c", "d", "e");
		final List<Integer> finished = new ArrayList<Integer>();
		w.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				finished.add(wheel.getCurrentItem());
			}
		});
		// One row is two 18sp units in pixels; sp scales with the display's font scaling, so at 1x
		// density and 1x font scale a row is 36 px.
		float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());

		drag(w, -row);        // up by one row: next item
		drag(w, -row * 100);  // far up: the last item
		drag(w, row * 2);     // down by two rows
		drag(w, row * 100);   // far down: the first item
		// Trace: from 0, one row up gives 1; a hundred rows up clamps at 4; two rows down gives 2;
		// a hundred rows down clamps at 0. The test expects one finish callback per drag.
		assertEquals(java.util.Arrays.asList(1, 4, 2, 0), finished);
	}

	private static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = 500;
		// All three events share down time t and are 10 ms apart, starting at y 500; the move and
		// the up both sit at y + dy, so the gesture ends where it moved.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	@Test
	public void cityPickerAfterACancelledOneReportsTheRowsItShows() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String[] prov = { "北京", "广东" };
		String[][] cities = { { "北京" }, { "广州", "深圳" } };
		final List<String> picked = new ArrayList<String>();
		CustomAlert.OnAlertWheelSelectedId pick = new CustomAlert.OnAlertWheelSelectedId() {
			public void onSelected(int provId, int cityId) {
				picked.add(provId + "-" + cityId);
			}
		};
		float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());

		// scroll to 广东-深圳, then cancel; the next picker is confirmed unscrolled on its first rows
		Dialog first = CustomAlert.showAlertWheel(a, prov, cities, pick);
		// One row up on each wheel would select the second province and its second city before the
		// cancel.
		drag(first.findViewById(R.id.country), -row);
		drag(first.findViewById(R.id.city), -row);
		first.findViewById(R.id.btn_select_cancle).performClick();
		CustomAlert.showAlertWheel(a, prov, cities, pick).findViewById(R.id.btn_select_city).performClick();
		// Only the confirm on the second, unscrolled picker reports, and it gives 0-0: the
		// cancelled picker reports nothing, and its scrolled rows do not carry over.
		assertEquals(java.util.Arrays.asList("0-0"), picked);
	}

	@Test
	public void datePickerKeepsTheDateWithinItsLimits() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] set = new int[3];
		Calendar min = Calendar.getInstance();
		// Calendar months are zero-based, so min is 1 January 1900, max is 15 June 2000, and the
		// initial 1980, 3, 3 is 3 April 1980.
		min.set(1900, 0, 1);
		Calendar max = Calendar.getInstance();
		max.set(2000, 5, 15);
		LimitedRangeDatePickerDialog dialog = new LimitedRangeDatePickerDialog(a, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				set[0] = year;
				set[1] = month;
				set[2] = day;
			}
		}, 1980, 3, 3, min, max);
		dialog.show();
		DatePicker picker = dialog.getDatePicker();

		picker.updateDate(2010, 0, 1);
		// A date after max or before min snaps to that limit; a date inside the range is kept as
		// given.
		assertDate(picker, 2000, 5, 15);
		picker.updateDate(1899, 11, 31);
		assertDate(picker, 1900, 0, 1);
		picker.updateDate(1990, 7, 8);
		assertDate(picker, 1990, 7, 8);

		picker.updateDate(2000, 5, 16);
		// 16 June 2000 is requested just before confirming, yet the listener receives the clamped
		// 15 June.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(2000, set[0]);
		assertEquals(5, set[1]);
		assertEquals(15, set[2]);
	}

	private static void assertDate(DatePicker p, int y, int m, int d) {
		assertEquals(y + "-" + m + "-" + d, p.getYear() + "-" + p.getMonth() + "-" + p.getDayOfMonth());
	}

	@Test
	public void aStoppedSpinnerTurnsAgainWhenStarted() {
		CircleProgressBar bar = new CircleProgressBar(RuntimeEnvironment.getApplication());
		bar.start();
		// The first animation is kept so it can be checked as ended after stop; the second start
		// must then leave an animation that has not ended.
		Animation turn = bar.getAnimation();
		// getTransformation at the current animation time starts the animation running, so stop
		// has a running turn to end.
		turn.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		bar.stop();
		assertTrue(turn.hasEnded());
		bar.start();
		assertFalse("the turn runs again", bar.getAnimation().hasEnded());
	}
}
