/*
 * Shows the coupon rules text in the group intro layout, setting its title and a back button that
 * closes the screen.
 */
package cn.tornenia.view.party;

import android.os.Bundle;
import android.view.View;

import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

import com.androidquery.AQuery;

public class PartyCouponRulesActivity extends BaseActivity {
	AQuery rules_aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_intro);
		// A separate AQuery bound to this activity drives the header and the text view.
		rules_aq = new AQuery(this);
		rules_aq.id(R.id.tv_header_title).text(
				getResources().getString(R.string.lb_party1_coupon_rules_title));
		rules_aq.id(R.id.iv_header_back).clicked(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PartyCouponRulesActivity.this.finish();
				
			}
		});
		rules_aq.id(R.id.group_intro_tv).text(R.string.party_coupon_rules);
	}
}
