/*
 * Loads one image synchronously off the main thread through the universal image loader. Back on
 * the main thread, it sets the banner view's layout height so the view matches the image's aspect
 * ratio at its current width.
 */
package cn.tornenia.view.homeview.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.tornenia.common.util.LogUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页banner图加载: 后台取得banner图片，按图片宽高比调整banner的高度 (宽度为控件宽度，未布局时为屏幕宽度)
 */
public class HomePartyGirlBannerLoad extends AsyncTask<String, Integer, Bitmap> {
	private final String Tag = "HomePartyGirlBannerLoad";
	private Context mContext;
	private ImageView mBannerImg;

	public HomePartyGirlBannerLoad(Context context, ImageView bannerImg) {
		mContext = context;
		mBannerImg = bannerImg;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// If ImageLoader is not initialised, no load is attempted and the result is null.
		if (!ImageLoader.getInstance().isInited()) {
			return null;
		}
		try {
			return ImageLoader.getInstance().loadImageSync(urls[0]);
		} catch (RuntimeException e) {
			LogUtil.error(Tag, "banner加载失败: " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A zero image width would divide by zero in the height formula below.
		if (bitmap == null || bitmap.getWidth() == 0) {
			return;
		}
		int width = mBannerImg.getWidth();
		if (width == 0) {
			width = mContext.getResources().getDisplayMetrics().widthPixels;
		}
		ViewGroup.LayoutParams params = mBannerImg.getLayoutParams();
		if (params != null) {
			// This is integer math: a 1080-pixel-wide view and a 750x300 image give 1080*300/750 =
			// 432 pixels.
			params.height = width * bitmap.getHeight() / bitmap.getWidth();
			mBannerImg.setLayoutParams(params);
		}
	}
}
