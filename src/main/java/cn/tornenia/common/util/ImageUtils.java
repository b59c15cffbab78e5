/*
 * Decodes images with power-of-two sampling to limit memory, scales them and saves them as JPEG in
 * the chat image folder, turns camera photos upright in place, and draws small bitmaps: circular
 * crops, sex glyphs and red unread badges. Decoding follows two passes: read the bounds only, pick
 * inSampleSize, then decode the pixels. The drawn icons come back as BitmapDrawables with their
 * bounds already set.
 */
package cn.tornenia.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import cn.tornenia.NightSeApplication;

/**
 * 图片处理: 缩放存盘、旋转、圆形头像、性别和未读数图标
 */
public class ImageUtils {
	private final static String Tag = "ImageUtils";

	/**
	 * 取缩放倍数，使长边不超过 size
	 */
	private static int computeSampleSize(int width, int height, int size) {
		// Doubles the sample while another halving still leaves the long side at least size. For
		// example, 4000 px with size 1000 goes to 2, then to 4 because 1000 >= 1000, and stops
		// before 8 because 500 < 1000, giving 4.
		int sample = 1;
		int longer = Math.max(width, height);
		while (longer / (sample * 2) >= size) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * 读取图片并缩放到长边不超过 size (不放大)，读不到时为 null
	 */
	public static Bitmap generateScalaInBitmap(String path, int size) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Non-image or unreadable files leave outWidth and outHeight at zero or below.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = computeSampleSize(opts.outWidth, opts.outHeight, size);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Sampling alone can leave the long side up to twice size. For example, 3000 px at size
		// 1000 is sampled by 2 to 1500, then scaled by 0.667 down to 1000.
		if (longer > size) {
			float scale = (float) size / longer;
			// Clamped to 1 so that an extreme aspect ratio cannot ask for a zero-size bitmap.
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			// createScaledBitmap can return the same object when the size is unchanged, so the
			// original is recycled only when it is a different object.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * 把图片缩放到长边不超过 size 后以 JPEG 存入聊天图片目录 (FileUtility.getLocalMsgImagePath)
	 * 
	 * @return 生成的文件名 (uuid)，失败时为 null
	 */
	public static String generateScaleImageToSD(String path, int size) {
		Bitmap bitmap = generateScalaInBitmap(path, size);
		if (bitmap == null) {
			LogUtil.error(Tag, "generateScaleImageToSD: cannot read " + path);
			return null;
		}
		// The name is 32 hex characters with no extension, and it is also the file name in the
		// image folder.
		String name = UUID.randomUUID().toString().replaceAll("-", "");
		File target = new File(FileUtility.getLocalMsgImagePath(), name);
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			// Saved as JPEG at quality 85.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			return name;
		} catch (IOException e) {
			LogUtil.error(Tag, "generateScaleImageToSD: " + e.getMessage());
			return null;
		} finally {
			// Recycled only after compress has run, on both the success path and the failure path.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 按相机写入的 EXIF 方向把图片转正并覆盖原文件
	 */
	public static void rotateImage(String path, Context context) {
		if (path == null || !new File(path).exists()) {
			return;
		}
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag counts as normal, so images without EXIF data are left alone.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			LogUtil.error(Tag, "rotateImage: " + e.getMessage());
			return;
		}
		// Mirrored orientations and all others also end here and are left unchanged.
		if (degree == 0) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The rotated copy swaps width and height for 90 and 270 degrees.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Overwrites the original as JPEG at quality 90. Bitmap.compress writes no EXIF
			// orientation, so a later call sees a normal image and does not rotate it again.
			rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			LogUtil.error(Tag, "rotateImage: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 从 Uri 读取图片，按 width/height 缩小采样
	 */
	public static Bitmap getPathBitmap(Uri uri, int width, int height, Context context) throws FileNotFoundException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		// This pass uses up the stream, which is why it is opened a second time for the real
		// decode.
		BitmapFactory.decodeStream(in, null, opts);
		closeQuietly(in);
		int sample = 1;
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			// Unlike computeSampleSize, both sides must stay at least the target size. For
			// example, 4000x3000 into 1000x1000 gives 2, because 3000/4 = 750 < 1000.
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		closeQuietly(in);
		return bitmap;
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 图片宽高，格式 "宽|高"，读不到时为 "0|0"
	 */
	public static String getImageViewWH(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		if (path != null) {
			BitmapFactory.decodeFile(path, opts);
		}
		// BitmapFactory leaves -1 here when decoding fails, so the value is clamped to 0.
		int w = Math.max(0, opts.outWidth);
		int h = Math.max(0, opts.outHeight);
		return w + "|" + h;
	}

	/**
	 * 把位图按高度 dp 等比缩放 (输入框中的表情)
	 */
	public static Bitmap getScaleBitMap(Context context, Bitmap bitmap, int dp) {
		if (bitmap == null) {
			return null;
		}
		int h = UIHelper.dip2px(context, dp);
		// The width keeps the aspect ratio, so a 100x50 bitmap at a target height of 40 px becomes
		// 80x40; the divisor is clamped to 1.
		int w = Math.max(1, Math.round((float) bitmap.getWidth() * h / Math.max(1, bitmap.getHeight())));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 剪成圆形 (取中间的正方形)
	 */
	public static Bitmap convertToRoundWithCircle(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The crop square takes the shorter side and is centred, so 300x200 gives size 200, left
		// 50 and top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the source only where the circle was drawn, so everything outside it is
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new RectF(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 性别图标 (白色 ♀ / ♂)，大小 width x height dp，已设好 bounds
	 * 
	 * @param sex 0 女, 其它 男
	 */
	public static Drawable generatorSexIcon(int sex, int width, int height) {
		Context context = NightSeApplication.getAppContext();
		int w = Math.max(1, UIHelper.dip2px(context, width));
		int h = Math.max(1, UIHelper.dip2px(context, height));
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// The text size equals the icon height so the glyph fills it.
		paint.setTextSize(h);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so this centres the glyph vertically around h/2.
		float baseline = h / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(sex == 0 ? "\u2640" : "\u2642", w / 2f, baseline, paint);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		// The bounds are already set, so the drawable can be used without being measured.
		drawable.setBounds(0, 0, w, h);
		return drawable;
	}

	/**
	 * 未读数图标: 红色圆底白字，超过 99 显示 "99+"
	 * 
	 * @param count 数量
	 * @param width 宽 (像素)
	 * @param height 高 (像素)
	 * @param textScale 字高相对半径的比例
	 */
	public static Drawable generatorCountIcon1(int count, int width, int height, double textScale) {
		Context context = NightSeApplication.getAppContext();
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The circle fits the shorter side and is centred.
		float radius = Math.min(w, h) / 2f;
		Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
		bg.setColor(Color.RED);
		canvas.drawCircle(w / 2f, h / 2f, radius, bg);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.WHITE);
		text.setTextAlign(Paint.Align.CENTER);
		// Above 99 the text is always the three characters "99+".
		String str = count > 99 ? "99+" : String.valueOf(count);
		// Dividing by max(1, length - 0.5) shrinks longer text. For example, radius 20 and
		// textScale 1.2 give 24 for one digit, 16 for two digits and 9.6 for "99+".
		text.setTextSize((float) (radius * textScale / Math.max(1, str.length() - 0.5)));
		Paint.FontMetrics fm = text.getFontMetrics();
		float baseline = h / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(str, w / 2f, baseline, text);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setBounds(0, 0, w, h);
		return drawable;
	}
}
