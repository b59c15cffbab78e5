/*
 * Checks where the splash screen leads, depending on what the preferences and session hold: the
 * guide on first open, then the login screen; otherwise the login screen, the main screen or the
 * profile-detail screen. The splash helper builds SplashActivity, cuts its wait short with a touch
 * and returns the started intent. Tests other than the first-open one set app_first_time_use to 0
 * beforehand so that the guide is skipped.
 */
package cn.tornenia.view.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import cn.tornenia.NightSeApplication;
import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.loginReg.RegisterDetailActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch routes by prefs; the first open goes through the guide to the login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	/** Starts the splash, cuts its wait short with a touch and returns the screen it opens. */
	private Intent splash() {
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// An ACTION_DOWN touch ends the splash wait early, so the next screen starts without the
		// full delay.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = TestSupport.waitForStarted(5000);
		assertNotNull("splash opened nothing", next);
		return next;
	}

	@Test
	public void firstOpenShowsGuideThenLogin() {
		Intent next = splash();
		assertEquals(IntroduceActivity.class.getName(), next.getComponent().getClassName());
		// The default of false means this passes only once the flag has been written.
		assertTrue("/sys/firstopen recorded", TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return SharedPreferencesUtility.getBoolean("nightse_first_open", false); }
		}));

		// swipe past the last guide page
		IntroduceActivity guide = Robolectric.buildActivity(IntroduceActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		// Jumps to page 3 without animation, so that the drag starts from there.
		pager.setCurrentItem(3, false);
		TestSupport.idle();
		drag(pager);
		Intent login = TestSupport.waitForStarted(2000);
		assertNotNull(login);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The default of 1 means a 0 here shows that the guide wrote the value.
		assertEquals(0, SharedPreferencesUtility.getInt("app_first_time_use", 1));
	}

	private static void drag(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at 80% of the width and halfway down, leaving room to move left.
		float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.8f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 10 ms apart, each 20 px further left: 200 px in all.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
		}
		// Lifting at x - 200 after 120 ms completes a leftward swipe past the current page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 200, y, 0));
		TestSupport.idle();
	}

	@Test
	public void noUserGoesToLogin() {
		// Marks the app as used before, so that the guide is skipped.
		SharedPreferencesUtility.putInt("app_first_time_use", 0);
		assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void savedSessionIsRestoredAndGoesToMain() throws Exception {
		SharedPreferencesUtility.putInt("app_first_time_use", 0);
		long uid = TestSupport.newLoggedInUser("启动", 1, "abc123");
		String token = SysInfo.getToken();
		// a new process: nothing in memory, the prefs stay
		SysInfo.setUserid(0);
		SysInfo.setToken(null);
		((NightSeApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals(uid, SysInfo.getUserid());
		assertEquals(token, SysInfo.getToken());

		// The restored session alone must route to the main screen.
		assertEquals(MainActivity_3_0.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void unfinishedProfileGoesToRegisterDetail() throws Exception {
		SharedPreferencesUtility.putInt("app_first_time_use", 0);
		// Registering without completing the profile leaves a session that routes to the detail
		// screen.
		TestSupport.register(TestSupport.newMobile(), "abc123");
		assertEquals(RegisterDetailActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void aLoggedInStatusWithNoRouteGoesToLogin() throws Exception {
		SharedPreferencesUtility.putInt("app_first_time_use", 0);
		long uid = TestSupport.newLoggedInUser("状态", 1, "abc123");
		// The login status is stored per user under "loginStatus" plus the user id.
		SharedPreferencesUtility.putInt("loginStatus" + uid, 2);
		assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void backDuringTheWaitOpensNothing() {
		SharedPreferencesUtility.putInt("app_first_time_use", 0);
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Back is pressed after the touch has ended the wait but before anything starts.
		a.onBackPressed();
		// Nothing may start within 3000.
		assertNull(TestSupport.waitForStarted(3000));
	}
}
