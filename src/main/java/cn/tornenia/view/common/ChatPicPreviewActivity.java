/*
 * Previews a local image before it is sent in chat, and returns its path to the caller. The image
 * is decoded at reduced size so that its longest side is at most 1280 pixels. Cancel finishes with
 * RESULT_CANCELED; send finishes with RESULT_OK and puts the unchanged path back under
 * "imagepath".
 */
package cn.tornenia.view.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

/**
 * 发送图片前的预览："path"为图片路径，发送时以RESULT_OK返回"imagepath"
 */
public class ChatPicPreviewActivity extends BaseActivity {

	/**
	 * Returned as is, so the caller receives the original file path and not the scaled bitmap.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.views_chat_pic_preview);
		path = getIntent().getStringExtra("path");

		// A null path or a file that fails to decode leaves the image view empty, but the send
		// button still returns the path.
		Bitmap bitmap = decodeScaled(path, 1280);
		if (bitmap != null) {
			aq.id(R.id.views_picpreview_image).image(bitmap);
		}
		aq.id(R.id.views_picpreview_cancel).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		aq.id(R.id.views_picpreview_send).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("imagepath", path);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/** 按最长边不超过maxSide缩小解码 */
	private static Bitmap decodeScaled(String path, int maxSide) {
		// A null path skips decoding entirely.
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample size doubles until the longest side fits, for example 4000x3000 gives 4000,
		// 2000 and then 1000, so the sample is 4. The result is always a power of two.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		// The second pass decodes the pixels at 1/sample of each dimension.
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
