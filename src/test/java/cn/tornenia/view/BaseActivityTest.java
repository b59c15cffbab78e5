/*
 * Checks two shared behaviours of BaseActivity and BaseFragment through minimal subclasses that
 * only record the names of events handed to onReceiveMessage. Events posted on the default
 * EventBus must reach a live screen and its page exactly once, and must reach neither after
 * destroy. The add, hide and show helpers must switch which fragment is visible, both in an
 * activity's container and in a page's own container for child pages. TestSupport.idle is called
 * after every post or transaction before asserting, and down clears the bus so registrations do
 * not leak between tests.
 */
package cn.tornenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.tornenia.TestSupport;
import cn.tornenia.event.EventDataBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;

/** BaseActivity/BaseFragment route bus events to onReceiveMessage and switch fragments. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/** A screen as the app's screens are: a BaseActivity with one fragment container. */
	public static class Screen extends BaseActivity {
		final List<String> got = new ArrayList<String>();
		int container;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			// generateViewId returns an id not used by other generated views, so addFrament can
			// target this container.
			container = View.generateViewId();
			root.setId(container);
			setContentView(root);
		}

		@Override
		protected void onReceiveMessage(EventDataBase data) {
			// Only the event name is kept, which is enough to check what arrived and how many
			// times.
			got.add(data.getName());
		}
	}

	/** A tab page: a BaseFragment with its own container for child pages. */
	public static class Page extends BaseFragment {
		final List<String> got = new ArrayList<String>();
		int container;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
			FrameLayout root = new FrameLayout(inflater.getContext());
			container = View.generateViewId();
			root.setId(container);
			return root;
		}

		@Override
		protected void onReceiveMessage(EventDataBase data) {
			got.add(data.getName());
		}
	}

	@After
	public void down() {
		EventBus.getDefault().clear();
	}

	private static Page addPage(Screen screen) {
		Page page = new Page();
		// The page goes into the screen's container, and idle lets the transaction complete so the
		// page has a view before the test goes on.
		screen.addFrament(screen.container, page);
		TestSupport.idle();
		return page;
	}

	@Test
	public void postedEventReachesScreenAndItsPagesOnce() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		Page page = addPage(screen);

		EventBus.getDefault().post(new EventDataBase("EventDataRmPrivate"));
		TestSupport.idle();

		assertEquals(Arrays.asList("EventDataRmPrivate"), screen.got);
		// A single entry in each list shows that the event reached the screen and the page once
		// each, with no duplicate between them.
		assertEquals(Arrays.asList("EventDataRmPrivate"), page.got);
	}

	@Test
	public void nothingArrivesAfterDestroy() {
		ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
		Screen screen = c.get();
		Page page = addPage(screen);
		// The full lifecycle down to destroy runs before the post, after which neither the screen
		// nor the page may receive anything.
		c.pause().stop().destroy();

		EventBus.getDefault().post(new EventDataBase("EventDataRmGroup"));
		TestSupport.idle();

		assertTrue(screen.got.isEmpty());
		assertTrue(page.got.isEmpty());
	}

	@Test
	public void tabSwitchShowsOnePageAtATime() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		Page home = addPage(screen);
		Page msg = addPage(screen);
		// Both pages share one container; hiding the second leaves the first as the visible one.
		screen.hideFragment(msg);
		TestSupport.idle();
		assertVisible(home, msg);

		screen.hideFragment(home);
		screen.showFragment(msg);
		TestSupport.idle();
		assertVisible(msg, home);
	}

	@Test
	public void pageHelpersSwitchItsChildPages() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		Page page = addPage(screen);
		Page a = new Page();
		Page b = new Page();
		// Adding through the page puts the children in the page's own child manager, which the two
		// assertSame checks confirm.
		page.addFrament(page.container, a);
		page.addFrament(page.container, b);
		TestSupport.idle();
		assertSame("child pages live in the page's own manager", page, a.getParentFragment());
		assertSame("the child's view sits in the page's container", page.getView(), a.getView().getParent());

		page.hideFragment(a);
		TestSupport.idle();
		assertVisible(b, a);
		page.showFragment(a);
		page.hideFragment(b);
		TestSupport.idle();
		assertVisible(a, b);
	}

	private static void assertVisible(Fragment shown, Fragment hidden) {
		assertFalse(shown.isHidden());
		// Visibility is checked both as the fragment's hidden state and as its view being GONE.
		assertEquals(View.VISIBLE, shown.getView().getVisibility());
		assertTrue(hidden.isHidden());
		assertEquals(View.GONE, hidden.getView().getVisibility());
	}
}
