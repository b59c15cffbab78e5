/*
 * Opens DynamicGalleryViewActivity with two small and two big photo addresses and a start position
 * of 1. It then checks the page labels and the pager's current item, and that tapping a shown
 * PhotoView finishes the screen.
 */
package cn.tornenia.view.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.tornenia.TestSupport;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.ViewPagerFixed;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photoview.PhotoView;

/** The photo viewer opens at the given position among the post's photos, and a tap on the photo closes it. */
@RunWith(RobolectricTestRunner.class)
public class DynamicGalleryViewActivityTest {

	@Test
	public void opensAtPositionAndTapCloses() {
		ArrayList<String> small = new ArrayList<String>(Arrays.asList("http://app.example/res/s1", "http://app.example/res/s2"));
		ArrayList<String> big = new ArrayList<String>(Arrays.asList("http://app.example/res/b1", "http://app.example/res/b2"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DynamicGalleryViewActivity.class)
				.putStringArrayListExtra("photosmalllist", small).putStringArrayListExtra("photobiglist", big).putExtra("position", 1);
		// setup runs the activity up to resume, and idle lets posted work finish before the labels
		// are read.
		DynamicGalleryViewActivity a = Robolectric.buildActivity(DynamicGalleryViewActivity.class, i).setup().get();
		TestSupport.idle();
		// Position 1 is the second photo, so the index label reads "2/" and the count label reads
		// "2".
		assertEquals("2/", ((TextView) a.findViewById(R.id.pageindex)).getText().toString());
		assertEquals("2", ((TextView) a.findViewById(R.id.pagecount)).getText().toString());
		ViewPagerFixed pager = (ViewPagerFixed) a.findViewById(R.id.dynamic_page);
		assertEquals(1, pager.getCurrentItem());

		PhotoView photo = null;
		// Every pager child is checked, and the last one whose image view is a PhotoView is the
		// one tapped.
		for (int k = 0; k < pager.getChildCount(); k++) {
			View page = pager.getChildAt(k);
			if (page instanceof ViewGroup && page.findViewById(R.id.image) instanceof PhotoView) photo = (PhotoView) page.findViewById(R.id.image);
		}
		assertTrue("a photo page is shown", photo != null);
		photo.performClick();
		assertTrue(a.isFinishing());
	}
}
