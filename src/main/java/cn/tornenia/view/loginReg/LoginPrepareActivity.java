/*
 * Entry screen shown before sign-in: it loads a header image from the app's assets and sends taps
 * on its two buttons to LoginActivity or RegisterActivity. onClick never calls finish, so this
 * screen stays on the back stack under whichever screen it opens.
 */
package cn.tornenia.view.loginReg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.qiuou.R;

public class LoginPrepareActivity extends Activity implements View.OnClickListener {

	private final String Tag = "LoginPrepareActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_3_0);

		findViewById(R.id.btn_show_tologin).setOnClickListener(this);
		findViewById(R.id.btn_show_toregister).setOnClickListener(this);

		LogUtil.info(Tag, "packageName = " + getPackageName());

		VideoView vv = (VideoView) findViewById(R.id.vv_video);
		ImageView ivHead = (ImageView) findViewById(R.id.iv_show_bg);
		// 静态图片在assets目录
		try {
			InputStream in = getAssets().open("tornenia_head.jpg");
			ivHead.setImageDrawable(Drawable.createFromStream(in, null));
			in.close();
		} catch (IOException e) {
			LogUtil.info(Tag, "head image not loaded: " + e);
		}
	}

	@Override
	public void onClick(View v) {
		// Any other view id matches neither branch and does nothing.
		if (v.getId() == R.id.btn_show_tologin) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_show_toregister) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		}
	}

}
