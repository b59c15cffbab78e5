/*
 * Shows the capture layout. The back control closes the screen with RESULT_CANCELED, so the
 * caller's onActivityResult sees a cancellation.
 */
package cn.tornenia.view.component.zxing.activity;

import android.os.Bundle;
import android.view.View;

import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

/**
 * 扫描二维码。扫到时以RESULT_OK返回，"result"为二维码内容；
 * 没有相机解码时不返回结果，返回键以RESULT_CANCELED关闭
 */
public class CaptureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.views_capture);
		aq.id(R.id.views_capture_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
