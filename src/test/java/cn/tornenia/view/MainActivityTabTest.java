/*
 * Checks that the "tab" extra on the intent opening MainActivity_3_0 decides which bottom-menu tab
 * starts selected, with a test server and a logged-in user set up before each test and a logout
 * after it.
 */
package cn.tornenia.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.tornenia.TestSupport;
import cn.tornenia.qiuou.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Callers of the old MainActivity now open MainActivity_3_0; its "tab" extra picks the tab ("ME" = my space). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTabTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		TestSupport.newLoggedInUser("页签", 1, "abc123");
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	/**
	 * A tab counts as selected when the first child of its layout in the bottom-menu fragment is
	 * disabled; the cast expects each tab id to name a LinearLayout with at least one child.
	 */
	private static boolean selected(MainActivity_3_0 a, int id) {
		View bar = a.getSupportFragmentManager().findFragmentById(R.id.fragment_bottom_menu).getView();
		return !((LinearLayout) bar.findViewById(id)).getChildAt(0).isEnabled();
	}

	@Test
	public void tabExtraOpensMySpace() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity_3_0.class).putExtra("tab", "ME");
		// setup() takes the activity through create, start and resume, so the extra has been read
		// before the tabs are checked.
		MainActivity_3_0 a = Robolectric.buildActivity(MainActivity_3_0.class, i).setup().get();
		TestSupport.idle();
		assertTrue(selected(a, R.id.ll_myspace));
		assertFalse(selected(a, R.id.ll_home));

		// A second, fresh activity opened with "HOME" shows the selection follows the extra, so
		// the my-space result above cannot come from a fixed default.
		i = new Intent(RuntimeEnvironment.getApplication(), MainActivity_3_0.class).putExtra("tab", "HOME");
		a = Robolectric.buildActivity(MainActivity_3_0.class, i).setup().get();
		assertTrue(selected(a, R.id.ll_home));
	}
}
