/*
 * Shows a user's head image full-screen, loaded from the "url" extra with the large default image
 * as placeholder. Tapping anywhere on the root view closes the screen.
 */
package cn.tornenia.view.common;

import android.os.Bundle;
import android.view.View;

import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

/**
 * 查看大头像："url"为头像地址，点击关闭
 */
public class ChecbigHeadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.views_checbig_head);
		String url = getIntent().getStringExtra("url");
		ImageLoaderUtil.loadImageUseBigDefaultImage(aq.id(R.id.views_bighead_image).getImageView(), null, url);
		aq.id(R.id.views_bighead_root).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
