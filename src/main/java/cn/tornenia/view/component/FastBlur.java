/*
 * Blurs bitmaps with a box blur run along every row and then every column, which averages a square
 * around each pixel. doBlur copies the bitmap unless reuse is allowed and it is mutable; applyBlur
 * turns an ImageView's drawable into a bitmap, blurs it with radius 20 and sets it as another
 * view's background.
 */
package cn.tornenia.view.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片模糊（横竖两遍均值模糊）
 */
public class FastBlur {

	/**
	 * @param sentBitmap 原图
	 * @param radius 模糊半径
	 * @param canReuseInBitmap 为true且原图可改时直接在原图上模糊
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// 横向
		for (int y = 0; y < h; y++) {
			// Row pass reads pix into tmp; the column pass below reads tmp back into pix, starting
			// at x and stepping by w, one full row.
			blurLine(pix, tmp, y * w, 1, w, radius);
		}
		// 纵向
		for (int x = 0; x < w; x++) {
			blurLine(tmp, pix, x, w, h, radius);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 一行（或一列）像素的滑动窗口均值 */
	private static void blurLine(int[] in, int[] out, int start, int step, int len, int radius) {
		long a = 0, r = 0, g = 0, b = 0;
		int count = 0;
		// Seed the window for output 0: indices 0..radius, clipped to the line.
		for (int i = -radius; i <= radius; i++) {
			if (i >= 0 && i < len) {
				int c = in[start + i * step];
				a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
				count++;
			}
		}
		// After writing out[i], drop in[i-radius] and add in[i+radius+1] to get the window for
		// i+1. With len 5 and radius 1 the windows are 0..1, 0..2, 1..3, 2..4, 3..4, so edge
		// pixels average fewer neighbours and count never reaches 0.
		for (int i = 0; i < len; i++) {
			out[start + i * step] = (int) ((a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count));
			int outIdx = i - radius;
			if (outIdx >= 0) {
				int c = in[start + outIdx * step];
				a -= c >>> 24; r -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
				count--;
			}
			int inIdx = i + radius + 1;
			if (inIdx < len) {
				int c = in[start + inIdx * step];
				a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
				count++;
			}
		}
	}

	/** 把src显示的图模糊后作为target的背景 */
	public static void applyBlur(ImageView src, View target) {
		Drawable drawable = src.getDrawable();
		if (drawable == null) {
			return;
		}
		Bitmap bitmap;
		// A BitmapDrawable's own bitmap is used directly; doBlur is called without reuse, so that
		// bitmap is copied, not changed. Other drawables are drawn at their intrinsic size, or the
		// view's size, at least 1x1.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int w = Math.max(1, drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : src.getWidth());
			int h = Math.max(1, drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : src.getHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		Bitmap blurred = doBlur(bitmap, 20, false);
		target.setBackgroundDrawable(new BitmapDrawable(target.getResources(), blurred));
	}
}
