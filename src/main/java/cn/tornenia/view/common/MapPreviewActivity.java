/*
 * Previews a location before it is sent, showing the "lng" and "lat" extras, which default to 0
 * when missing, in a formatted string. Cancel returns RESULT_CANCELED; send returns RESULT_OK with
 * no result Intent, so the caller must already hold the coordinates.
 */
package cn.tornenia.view.common;

import android.os.Bundle;
import android.view.View;

import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

/**
 * 发送位置前的预览："lng"、"lat"为位置，发送时以RESULT_OK返回
 */
public class MapPreviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.views_map_preview);
		double lng = getIntent().getDoubleExtra("lng", 0d);
		double lat = getIntent().getDoubleExtra("lat", 0d);
		aq.id(R.id.views_map_position).text(getString(R.string.views_map_position, lng, lat));

		aq.id(R.id.views_map_cancel).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		aq.id(R.id.views_map_send).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
