package cn.tornenia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import cn.tornenia.view.welcome.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): not a test. It starts the stand-in server, lets Robolectric
 * bring up NightSeApplication, starts the launcher activity and follows the app's own navigation,
 * printing each screen reached and saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
	private int shot;

	@Test
	public void start() throws Exception {
		server.AppServer.start();
		dir.mkdirs();
		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int step = 0; step < 12 && current != null; step++) {
			settle();
			show(current);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) break;
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(cls, next).setup().get();
		}
		server.AppServer.stop();
	}

	/** Lets the app's HTTP and socket threads answer and runs what they posted, with delays due. */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(150);
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		}
	}

	private void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		String name = String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName());
		System.out.println("screen: " + a.getClass().getName() + " -> " + new File(dir, name));
		if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
