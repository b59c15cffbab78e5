package cn.tornenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.latestmessage.ChatFixture;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.loginReg.RegisterActivity;
import cn.tornenia.view.loginReg.RegisterDetailActivity;
import cn.tornenia.view.loginReg.VideoLoveActivity;
import cn.tornenia.view.welcome.IntroduceActivity;
import cn.tornenia.view.welcome.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): not a test, it checks nothing. It starts the stand-in
 * server and walks the app once as a person would: first open, guide, login screen, register,
 * profile, the five main tabs, a private chat with a second user, then a second start that
 * restores the session. Each screen reached is printed and saved as target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {
	private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
	private final List<ActivityController<? extends Activity>> open = new ArrayList<ActivityController<? extends Activity>>();
	private int shot;

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		dir.mkdirs();
		for (File old : dir.listFiles()) if (old.getName().matches("\\d\\d-.*\\.png")) old.delete();
		ChatFixture.foreground();

		// first open: splash, guide, login screen
		start(new Intent(app(), SplashActivity.class));
		IntroduceActivity guide = (IntroduceActivity) next(IntroduceActivity.class, 8000);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		for (int page = 0; page < 4; page++) swipeLeft(pager);
		LoginActivity login = (LoginActivity) next(LoginActivity.class, 3000);

		// register a new user: mobile, captcha (the stand-in's SMS), password
		login.findViewById(R.id.tv_login_toregister).performClick();
		RegisterActivity reg = (RegisterActivity) next(RegisterActivity.class, 3000);
		final String mobile = TestSupport.newMobile();
		type(reg, R.id.et_register_phone, mobile);
		reg.findViewById(R.id.tv_register_getcaptcha).performClick();
		TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() { return TestSupport.captcha(mobile) != null; }
		});
		type(reg, R.id.et_register_captcha, TestSupport.captcha(mobile));
		type(reg, R.id.et_register_pwd, "abc123");
		show(reg, "RegisterActivity-filled");
		reg.findViewById(R.id.btn_register_ok).performClick();

		// complete the profile: head picture from the camera, name, height, income, one tag
		RegisterDetailActivity detail = (RegisterDetailActivity) next(RegisterDetailActivity.class, 10000);
		ShadowActivity sd = shadowOf(detail);
		detail.findViewById(R.id.iv_register_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		camera(sd);
		camera(sd); // the crop app answers the same way
		type(detail, R.id.et_register_username, "新人" + (System.currentTimeMillis() % 1000));
		detail.findViewById(R.id.tv_register_height).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_singlewheel_ok).performClick();
		detail.findViewById(R.id.tv_register_income).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_singlewheel_ok).performClick();
		FlowLayout_3_0 tags = (FlowLayout_3_0) detail.findViewById(R.id.fl_register_tag);
		if (tags.getChildCount() > 0) ((CheckBox) tags.getChildAt(0)).setChecked(true);
		show(detail, "RegisterDetailActivity-filled");
		detail.findViewById(R.id.btn_register_login).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// video love declaration: skip, on to the main screen
		VideoLoveActivity love = (VideoLoveActivity) next(VideoLoveActivity.class, 20000);
		love.findViewById(R.id.tv_videolove_skip).performClick();
		MainActivity_3_0 main = (MainActivity_3_0) next(MainActivity_3_0.class, 3000);
		tabs(main);

		// a private chat: a second user writes, the message tab shows it, the chat answers
		TestSupport.Client peer = TestSupport.client("小红" + (System.currentTimeMillis() % 1000), 0);
		peer.connect();
		// friends on the server (a non-friend without VIP may send only what the free quota allows)
		ChatFixture.befriend(peer);
		main.findViewById(R.id.ll_message).performClick();
		ChatFixture.say(peer, "你好，在吗？");
		final ListView list = (ListView) main.findViewById(R.id.msg_list);
		TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() > 0; }
		});
		show(main, "MessageFrament_3_0-received");
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		ChatActivity chat = (ChatActivity) next(ChatActivity.class, 3000);
		type(chat, R.id.et_content, "在的，你好！");
		chat.findViewById(R.id.btn_add_menu).performClick();
		JSONObject got = peer.waitPacket(10212, 8000);
		System.out.println("chat: " + peer.username + " received " + (got == null ? "nothing" : UserHelper.unicode2UTF(got.optString("content")))
				+ "; rows in the chat: " + ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount());
		show(chat, "ChatActivity-sent");
		peer.close();

		// second start: the process ends, the saved session brings the app straight to the main screen
		for (int i = open.size() - 1; i >= 0; i--) {
			try {
				open.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		open.clear();
		SysInfo.getSocketHandler().destroy();
		SysInfo.setUserid(0);
		SysInfo.setToken(null);
		SysInfo.setLogined(false);
		((NightSeApplication) app()).onCreate();
		System.out.println("-- second start, session of user " + SysInfo.getUserid());
		start(new Intent(app(), SplashActivity.class));
		next(MainActivity_3_0.class, 8000);
		TestSupport.server("stop");
	}

	/** The five tabs of the main screen, each clicked as a person would. */
	private void tabs(MainActivity_3_0 main) throws Exception {
		main.findViewById(R.id.ll_home).performClick();
		shown(main, "HomeFragment_3_0");
		main.findViewById(R.id.ll_dynamic).performClick();
		shown(main, "DynamicFragment");
		main.findViewById(R.id.ll_discover).performClick();
		Intent found = TestSupport.waitForStarted(3000); // discover opens a screen of its own
		if (found != null && found.getComponent() != null) {
			Activity a = start(found);
			a.finish();
		}
		main.findViewById(R.id.ll_message).performClick();
		shown(main, "MessageFrament_3_0");
		main.findViewById(R.id.ll_myspace).performClick();
		shown(main, "MySpaceFragment_3_0");
	}

	private void shown(FragmentActivity a, String name) throws Exception {
		TestSupport.settle(1500);
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.getClass().getSimpleName().equals(name) && !f.isHidden()) {
				show(a, name);
				return;
			}
		}
		System.out.println("screen: " + name + " not shown");
	}

	/** Waits for the app to start cls (showing any other screen it opens first) and brings it up. */
	private Activity next(Class<? extends Activity> cls, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Intent i = TestSupport.waitForStarted(Math.max(1, end - System.currentTimeMillis()));
			if (i == null || i.getComponent() == null) continue;
			Activity a = start(i);
			if (cls.getName().equals(i.getComponent().getClassName())) return a;
			a.finish(); // a screen on the way (e.g. binding a mobile): seen, then left with back
		}
		System.out.println("screen: " + cls.getName() + " not reached");
		throw new IllegalStateException(cls.getSimpleName() + " not reached");
	}

	private Activity start(Intent i) throws Exception {
		Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
		open.add(c);
		TestSupport.settle(1500);
		show(c.get(), cls.getSimpleName());
		return c.get();
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** What a camera (or crop) app does: writes a picture where it was asked and answers OK. */
	private static void camera(ShadowActivity sa) throws Exception {
		ShadowActivity.IntentForResult req = sa.getNextStartedActivityForResult();
		if (req == null) return;
		Uri out = (Uri) req.intent.getParcelableExtra("output");
		File f = new File(out.getPath());
		f.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(0xC0, 0x20, 0x80));
		FileOutputStream os = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		sa.receiveResult(req.intent, Activity.RESULT_OK, new Intent());
		TestSupport.idle();
	}

	/** A finger drawn from right to left across the pager; lets the page settle. */
	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.8f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 200, y, 0));
		// the page settles as frames are drawn (ViewPager scrolls in computeScroll, called from draw)
		View root = pager.getRootView();
		Canvas scratch = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			root.draw(scratch);
		}
		TestSupport.idle();
	}

	/** Prints the screen and saves its window (laid out at the display's size) as NN-name.png. */
	private void show(Activity a, String name) throws Exception {
		TestSupport.idle();
		View root = a.getWindow().getDecorView();
		android.util.DisplayMetrics dm = a.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
		System.out.println("screen: " + a.getClass().getName() + (name.equals(a.getClass().getSimpleName()) ? "" : " / " + name) + " -> " + file);
		Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		root.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
