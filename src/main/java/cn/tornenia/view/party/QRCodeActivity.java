/*
 * Shows one QR code image for a party. The ticket comes from the launching Intent and
 * FileUtility.getFileURL turns it into the image URL. The header back button and the system back
 * key both go through close(), which finishes the page.
 */
package cn.tornenia.view.party;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

/**
 * 显示二维码图片的页面
 */
public class QRCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String ticket = this.getIntent().getStringExtra("ticket");
		
		setContentView(R.layout.activity_qrcode);
		
		aq.id(R.id.tv_header_title).text(getResources().getString(R.string.lb_party_code));
		
		ImageView qrImage = (ImageView) findViewById(R.id.qr_image);
		String qrurl = FileUtility.getFileURL(ticket, 2);
		ImageLoaderUtil.loadImage(qrImage, null, qrurl);
		findViewById(R.id.iv_header_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		finish();
	}

}
