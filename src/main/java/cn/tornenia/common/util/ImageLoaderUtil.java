/*
 * Wraps the shared ImageLoader singleton with preset display options from NightSeApplication.
 * Loads with several URLs go through display, which calls itself on failure to try the next
 * address in the list. Round avatars get their options by cloning the default options and swapping
 * the placeholder images and the displayer. The progress-bar load shows or hides a ProgressBar
 * from the loader's callbacks.
 */
package cn.tornenia.common.util;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import cn.tornenia.NightSeApplication;
import cn.tornenia.qiuou.R;

/**
 * 网络图片加载 (universal-image-loader，默认选项取自 NightSeApplication)。
 * 带 String... urls 的方法依次尝试各地址，前一个失败时加载下一个；options 为 null 时用默认选项。
 */
public class ImageLoaderUtil {

	public static void loadImage(ImageView imageView, String url, ImageLoadingListener listener) {
		// Loads a single URL with the default options only, and the caller's listener sees every
		// load event.
		ImageLoader.getInstance().displayImage(url, imageView, NightSeApplication.getDisplayImageOptions(), listener);
	}

	public static void loadImage(ImageView imageView, DisplayImageOptions options, String... urls) {
		display(imageView, options != null ? options : NightSeApplication.getDisplayImageOptions(), urls, 0);
	}

	/**
	 * 占位图、失败图用大图默认选项 (圆角)
	 */
	public static void loadImageUseBigDefaultImage(ImageView imageView, DisplayImageOptions options, String... urls) {
		display(imageView, options != null ? options : NightSeApplication.getBigDefaultImageOptions(), urls, 0);
	}

	/**
	 * 圆形头像，占位图按性别
	 * 
	 * @param sex 0 女, 1 男, 其它 (-1, 2) 通用
	 */
	public static void loadImageWithRound(ImageView imageView, int sex, String... urls) {
		display(imageView, buildRoundOptions(sex, false), urls, 0);
	}

	/**
	 * 圆角图片
	 * 
	 * @param radius 圆角半径 (像素)
	 */
	public static void loadImageWithRound(ImageView imageView, DisplayImageOptions options, int radius, String url) {
		DisplayImageOptions base = options != null ? options : NightSeApplication.getDisplayImageOptions();
		// The builder copies the base options, so the shared default object is left unchanged and
		// only the displayer differs.
		DisplayImageOptions rounded = new DisplayImageOptions.Builder().cloneFrom(base)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
		display(imageView, rounded, new String[] { url }, 0);
	}

	/**
	 * 圆形头像，图片拉伸铺满控件 (匹配弹窗中的头像)
	 */
	public static void loadImageWithRoundForMatch(ImageView imageView, int sex, String url) {
		display(imageView, buildRoundOptions(sex, true), new String[] { url }, 0);
	}

	/**
	 * 加载期间显示进度条，完成或失败后隐藏
	 */
	public static void loadImageWithProgressbar(ImageView imageView, final ProgressBar progressBar, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, NightSeApplication.getDisplayImageOptions(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// A null ProgressBar is allowed; each callback checks for it.
						if (progressBar != null) {
							progressBar.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Failure, completion and cancellation all hide the bar, so it does not
						// stay visible after a load ends.
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * 图片在磁盘缓存中的文件，未缓存时为 null
	 */
	public static Uri getDiskCacheImageUri(String url, Context context) {
		if (url == null) {
			return null;
		}
		// Looks up the file that the disk cache keeps for this URL; the result is null if there is
		// none or it has since been deleted.
		File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
		return file != null && file.exists() ? Uri.fromFile(file) : null;
	}

	public static void clearMemoryCache() {
		// Skips clearing when the loader has never been initialised.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	private static DisplayImageOptions buildRoundOptions(int sex, boolean stretch) {
		int defaultRes;
		// The same drawable is used for loading, an empty URL and failure, so the placeholder does
		// not change during a load.
		if (sex == 0) {
			defaultRes = R.drawable.head_female;
		} else if (sex == 1) {
			defaultRes = R.drawable.head_male;
		} else {
			defaultRes = R.drawable.mypic;
		}
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cloneFrom(NightSeApplication.getDisplayImageOptions())
				.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
				.displayer(new CircleBitmapDisplayer());
		if (stretch) {
			// Scales the decoded image to exactly the target size, ignoring its aspect ratio,
			// before the circle is drawn.
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		}
		return builder.build();
	}

	/**
	 * 显示 urls[index]，失败时接着试下一个地址
	 */
	private static void display(final ImageView imageView, final DisplayImageOptions options, final String[] urls,
			final int index) {
		// A null list or an index past the end gives a null URL, which shows the empty-URI image.
		String url = urls != null && index < urls.length ? urls[index] : null;
		// The last address, or a missing list, is shown without a listener, which ends the chain.
		// For example, with urls {a, b}, a loads with a fallback listener and b loads plainly only
		// after a fails.
		if (urls == null || index >= urls.length - 1) {
			ImageLoader.getInstance().displayImage(url, imageView, options);
			return;
		}
		ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Retries with the same view and options; only a failure moves on to the next
				// address, while a cancelled load does not.
				display(imageView, options, urls, index + 1);
			}
		});
	}
}
