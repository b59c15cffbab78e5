/*
 * Tests the photo post screen PublishDynamicActivity and its preview
 * PublishDynamicGalleryViewActivity. photo writes a one-colour JPEG into the app cache and returns
 * its path, which is passed in the "photopath" or "photolist" extra. One test publishes two photos
 * with text, then reads another user's feed through call 10801 to find the stored post. The other
 * two delete photos in the preview and check the list it returns. The last also feeds that result
 * back into the publish screen's grid.
 */
package cn.tornenia.view.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.qiuou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picked photos and text are uploaded and published (10804); the post shows in another user's feed. */
@RunWith(RobolectricTestRunner.class)
public class PublishDynamicActivityTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		TestSupport.logout();
	}

	private static String photo(String name, int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		// A 300 by 200 bitmap filled with the colour is saved at JPEG quality 90, giving a real
		// image file that the screens can load.
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getAbsolutePath();
	}

	@Test
	public void photosAndTextArePublished() throws Exception {
		final long me = TestSupport.newLoggedInUser("小明" + System.nanoTime() % 100000, 1, "abc123");
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(photo("a.jpg", Color.RED));
		photos.add(photo("b.jpg", Color.BLUE));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishDynamicActivity.class).putStringArrayListExtra("photopath", photos);
		final PublishDynamicActivity a = Robolectric.buildActivity(PublishDynamicActivity.class, i).setup().get();
		assertEquals(2, ((GridView) a.findViewById(R.id.gv_publish_dynamic_photos)).getAdapter().getCount());
		((EditText) a.findViewById(R.id.et_publish_dynamic_content)).setText("two photos");
		// The header menu button publishes, and the screen finishing is taken as the sign that
		// upload and publish are done.
		a.findViewById(R.id.tv_header_menu).performClick();
		assertTrue("published and closed", TestSupport.waitUntil(15000, new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));

		TestSupport.Client her = TestSupport.client("小红" + System.nanoTime() % 100000, 0);
		// The other user asks with sex 1, the value the app user was created with, for page 1 with
		// up to 20 posts.
		JSONArray feed = her.call(10801, new JSONObject().put("sex", 1).put("page", 1).put("count", 20)).getJSONArray("list");
		JSONObject post = null;
		for (int k = 0; k < feed.length(); k++)
			if (feed.getJSONObject(k).getLong("userid") == me) post = feed.getJSONObject(k);
		assertNotNull(post);
		// The photos make this a type 2 post, like the picture posts in the feed tests.
		assertEquals(2, post.getInt("type"));
		assertEquals("two photos", post.getString("content"));
		// The resource must hold two "word|word" pairs split by ';', one per photo, in the same
		// shape as "p1|p1;p2|p2".
		assertTrue(post.getString("resource"), post.getString("resource").matches("\\w+\\|\\w+;\\w+\\|\\w+"));
	}

	@Test
	public void previewDeletesAPhoto() throws Exception {
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(photo("c.jpg", Color.GREEN));
		photos.add(photo("d.jpg", Color.YELLOW));
		// Index 1 opens on the second photo, and canDelete allows the delete used below.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishDynamicGalleryViewActivity.class)
				.putStringArrayListExtra("photolist", photos).putExtra("index", 1).putExtra("canDelete", true);
		PublishDynamicGalleryViewActivity g = Robolectric.buildActivity(PublishDynamicGalleryViewActivity.class, i).setup().get();
		g.findViewById(R.id.btn_delete).performClick();
		// The delete tap is followed by a confirm tap before the screen closes with its result.
		g.findViewById(R.id.btn_confirm).performClick();
		assertTrue(g.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
		ArrayList<String> left = shadowOf(g).getResultIntent().getStringArrayListExtra("photolist");
		assertEquals(1, left.size());
		// Deleting index 1 leaves only the first photo: c.jpg stays and d.jpg goes.
		assertEquals(photos.get(0), left.get(0));
	}

	@Test
	public void previewDeletingEveryPhotoEmptiesTheGrid() throws Exception {
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(photo("e.jpg", Color.CYAN));
		photos.add(photo("f.jpg", Color.MAGENTA));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishDynamicActivity.class).putStringArrayListExtra("photopath", photos);
		PublishDynamicActivity a = Robolectric.buildActivity(PublishDynamicActivity.class, i).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gv_publish_dynamic_photos);
		// Tapping grid position 1 opens the preview for a result, and that intent is reused to
		// build the preview screen.
		grid.performItemClick(null, 1, 1);
		Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
		PublishDynamicGalleryViewActivity g = Robolectric.buildActivity(PublishDynamicGalleryViewActivity.class, preview).setup().get();
		g.findViewById(R.id.btn_delete).performClick();
		// After one delete, the count label reads one photo left.
		assertEquals("1", ((TextView) g.findViewById(R.id.pagecount)).getText().toString());
		// a quick second tap, before the pager lays out again, deletes the last: the viewer closes with nothing left
		g.findViewById(R.id.btn_delete).performClick();
		// Idles so the close triggered by the last delete has run before the checks.
		TestSupport.idle();
		assertTrue(g.isFinishing());
		assertTrue(shadowOf(g).getResultIntent().getStringArrayListExtra("photolist").isEmpty());
		// The preview's result is handed to the publish screen with the same request intent, as if
		// the preview had returned normally.
		shadowOf(a).receiveResult(preview, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		// An empty returned list must empty the grid instead of keeping the old photos.
		assertEquals(0, grid.getAdapter().getCount());
	}
}
