/*
 * Collects the male and female head counts for a new party and returns them as a "male:female"
 * string result. onCreate loads the cap, puts it into the notification text, and attaches one
 * TextWatcher to both count fields so that non-numeric text is cleared. onClick switches between
 * the select option, which enables both fields, and the any option, which disables them. On
 * confirm it checks that the total is between 2 and maxNum and then returns RESULT_OK.
 */
package cn.tornenia.view.party;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;

import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

/**
 * 发布聚会，配置聚会人数的页面
 *
 */
public class PartyReleaseNumActivity extends BaseActivity implements View.OnClickListener {
	
	private int maxNum = 0;
	private RadioButton rbSelect = null;
	private RadioButton rbAny = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_release_option);
		// This is read from preferences with 50 as the fallback. It fills the notification
		// text and caps the total count.
		maxNum = SharedPreferencesUtility.getInt("activitymaxnum", 50);
		rbSelect = (RadioButton) aq.id(R.id.rb_select).getView();
		rbAny = (RadioButton) aq.id(R.id.rb_any).getView();
		aq.id(R.id.tv_header_title).text("聚会人数");
		aq.id(R.id.tv_header_menu).text(R.string.lb_OK).visible().getView().setOnClickListener(this);
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		rbSelect.setOnClickListener(this);
		rbAny.setOnClickListener(this);
		aq.id(R.id.et_female_count).getEditText().addTextChangedListener(textWatcher);
		aq.id(R.id.et_male_count).getEditText().addTextChangedListener(textWatcher);
		String notification = String.format(getString(R.string.lb_partynum_notification), maxNum);
		aq.id(R.id.tv_notification).text(notification);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rb_select) {
			rbAny.setChecked(false);
			rbSelect.setChecked(true);
			// Disabling a field keeps its text, and the confirm branch reads both fields whichever
			// option is checked.
			aq.id(R.id.et_female_count).getEditText().setEnabled(true);
			aq.id(R.id.et_male_count).getEditText().setEnabled(true);
		} else if(v.getId() == R.id.rb_any) {
			rbAny.setChecked(true);
			rbSelect.setChecked(false);
			aq.id(R.id.et_female_count).getEditText().setEnabled(false);
			aq.id(R.id.et_male_count).getEditText().setEnabled(false);
		} else if(v.getId() == R.id.iv_header_back) {
			// finish() only schedules the close, so the keyboard checks after it still run on live
			// views.
			finish();
			if(aq.id(R.id.et_female_count).getEditText().isFocused()) {
				KeyBoardUtils.closeKeybord(aq.id(R.id.et_female_count).getEditText(), PartyReleaseNumActivity.this);
			}
			if(aq.id(R.id.et_male_count).getEditText().isFocused()) {
				KeyBoardUtils.closeKeybord(aq.id(R.id.et_male_count).getEditText(), PartyReleaseNumActivity.this);
			}
		} else if(v.getId() == R.id.tv_header_menu) {
			String femaleCount = aq.id(R.id.et_female_count).getEditText().getText().toString();
			String maleCount = aq.id(R.id.et_male_count).getEditText().getText().toString();
			int maleNum = 0;
			int femaleNum = 0;
			// Blank fields count as 0. Digits beyond int range count as more than maxNum.
			try {
				if(StringUtility.isNotBlank(femaleCount)) {
					femaleNum = Integer.valueOf(femaleCount);
				}
				if(StringUtility.isNotBlank(maleCount)) {
					maleNum = Integer.valueOf(maleCount);
				}
			} catch (NumberFormatException e) {
				// If either field fails to parse, forcing female to maxNum + 1 and male to 0 makes
				// the range check below reject the entry, even when the other field parsed.
				femaleNum = maxNum + 1;
				maleNum = 0;
			}
			// This rejects a total below 2 or above maxNum. For example, 1 male and 0
			// female fails.
			if(maleNum + femaleNum < 2 || maleNum + femaleNum > maxNum) {
				UIHelper.showToast(PartyReleaseNumActivity.this, "人数至少2人,至多" + maxNum + "人");
			} else {
				if(aq.id(R.id.et_female_count).getEditText().isFocused()) {
					KeyBoardUtils.closeKeybord(aq.id(R.id.et_female_count).getEditText(), PartyReleaseNumActivity.this);
				}
				if(aq.id(R.id.et_male_count).getEditText().isFocused()) {
					KeyBoardUtils.closeKeybord(aq.id(R.id.et_male_count).getEditText(), PartyReleaseNumActivity.this);
				}
				Intent intent = new Intent();
				// Example: 3 male and 4 female returns "3:4". The caller must split on the colon,
				// with the male count first.
				intent.putExtra("partynum", maleNum + ":" + femaleNum);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * Both count fields share this watcher, and only afterTextChanged does any work.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// If the text fails UserHelper.checkIsDigital, the whole field is cleared and a toast
			// is shown. Clearing the Editable calls this watcher again with the emptied text.
			if( ! UserHelper.checkIsDigital(s.toString())) {
				UIHelper.showToast(PartyReleaseNumActivity.this, "请填写数字");
				s.clear();
				return;
			}
			
		}
	};
}
