/*
 * Runs two independent checks on home pages opened directly by intent, each after starting the
 * server and logging in a new user. The banner test passes a URL without a scheme and reads the
 * WebView shadow's last loaded URL. It then clicks the header's more button and inspects the
 * newest popup window. The marker test passes coordinates and a destination name, then checks that
 * the activity stays open and shows its header title.
 */
package cn.tornenia.view.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import cn.tornenia.TestSupport;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0Test;
import cn.tornenia.view.homeview.overlay.MarkerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The banner page loads its (completed) URL and offers the share board; the marker page shows the destination on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeBannerAndMarkerTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		MainActivity_3_0Test.loadOwnProfile(TestSupport.newLoggedInUser("看页" + System.nanoTime() % 100000, 1, "abc123"));
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void bannerPageLoadsUrlAndShares() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeBannerActivity.class).putExtra("webUrl", "app.example/web/banner.html");
		HomeBannerActivity a = Robolectric.buildActivity(HomeBannerActivity.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.homebanner_webview);
		assertEquals("http://app.example/web/banner.html", shadowOf(web).getLastLoadedUrl());

		a.findViewById(R.id.view_head_more).performClick();
		// The newest popup is taken to be the share board opened by the click above.
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(board);
		assertTrue(board.isShowing());
	}

	@Test
	public void markerShowsDestination() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MarkerActivity.class).putExtra("lat", 39.91).putExtra("lng", 116.40)
				.putExtra("destination", "天安门");
		MarkerActivity a = Robolectric.buildActivity(MarkerActivity.class, i).setup().get();
		TestSupport.idle();
		// The activity must not finish itself on these extras (lat 39.91, lng 116.40).
		assertTrue(!a.isFinishing());
		// The title is compared with the string resource, not with the destination extra.
		assertEquals(a.getString(R.string.map_destination), ((android.widget.TextView) a.findViewById(R.id.tv_header_title)).getText().toString());
	}
}
