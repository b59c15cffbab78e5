/*
 * Shows the licence screen without a title bar, wires the header back arrow to finish, and fills
 * the body with the txt_lisence string.
 */
package cn.tornenia.view.loginReg;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;

import cn.tornenia.qiuou.R;

import com.androidquery.AQuery;

public class LisenceActivity extends Activity {

	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lisence);
		aq = new AQuery(this);
		// 返回按钮(标题栏)
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				LisenceActivity.this.finish();
			}
		});
		aq.id(R.id.tv_header_title).visible().text(R.string.txt_lisence_title);
		// Html.fromHtml turns the resource's markup into styled text, so the string may contain
		// HTML tags.
		aq.id(R.id.txt_lisence_content).text(
				Html.fromHtml(getString(R.string.txt_lisence)));

	}
}
