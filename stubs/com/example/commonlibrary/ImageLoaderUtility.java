// Stand-in for the project's common library module (com.example.commonlibrary.ImageLoaderUtility): image loading through Universal Image Loader.
package com.example.commonlibrary;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows the image at a Universal Image Loader URI ("http://", "file://", "assets://",
 * "drawable://") in the view. The loader is set up with defaults if the app has not done it.
 */
public class ImageLoaderUtility {

	private static final DisplayImageOptions CACHED = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	private static final DisplayImageOptions UNCACHED = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();

	public static void loadImage(ImageView view, String uri) {
		loader(view).displayImage(uri, view, CACHED);
	}

	public static void loadImage(ImageView view, String uri, ImageLoadingListener listener) {
		loader(view).displayImage(uri, view, CACHED, listener);
	}

	/** Loads afresh, keeping no copy in the memory or disk cache. */
	public static void loadImageNoCache(ImageView view, String uri) {
		loader(view).displayImage(uri, view, UNCACHED);
	}

	private static ImageLoader loader(ImageView view) {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (ImageLoaderUtility.class) {
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
			}
		}
		return loader;
	}
}
