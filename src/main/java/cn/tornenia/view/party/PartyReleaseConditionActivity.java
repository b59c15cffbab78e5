/*
 * Lets the user pick one opening condition for a party, either a participant count or a money
 * amount, and returns it as an activity result. onCreate reads the partynum and moneynum limits
 * from the launching Intent and routes the header buttons and both radio buttons to the single
 * onClick handler. onClick switches which input field is enabled. On confirm it checks the entry
 * against the matching limit and either returns condition 1 (count) or 2 (amount) with num and
 * RESULT_OK, or shows a toast and keeps the page open.
 */
package cn.tornenia.view.party;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

/**
 * 发布聚会的开局条件页面
 */
public class PartyReleaseConditionActivity extends BaseActivity implements View.OnClickListener{

	/** 调试信息标记 */
	private final String Tag = "PartyReleaseConditionActivity";
	
	/**
	 * onClick sets both buttons on every selection, so only one of them ends up checked.
	 */
	private RadioButton rbPerson = null;
	private RadioButton rbSalary = null;
	
	// 活动人数
	private int partynum = 0;
	
	//活动金额
	private int moneynum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_release_condition);
		// Both limits default to 0 when the caller passes no extra. With 0, no entry can pass,
		// because num must be above 0 and also no more than the limit.
		partynum = this.getIntent().getIntExtra("partynum", 0);
		moneynum = this.getIntent().getIntExtra("moneynum", 0);
		LogUtil.info(Tag, "partynum = " + partynum);
		LogUtil.info(Tag, "moneynum = " + moneynum);
		rbPerson = (RadioButton) aq.id(R.id.rb_person).getView();
		rbSalary = (RadioButton) aq.id(R.id.rb_salary).getView();
		aq.id(R.id.tv_header_title).text("开局条件");
		aq.id(R.id.tv_header_menu).text(R.string.lb_OK).visible().getView().setOnClickListener(this);
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		rbPerson.setOnClickListener(this);
		rbSalary.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rb_person) {
			rbSalary.setChecked(false);
			rbPerson.setChecked(true);
			aq.id(R.id.et_person_count).getEditText().requestFocus();
			aq.id(R.id.et_person_count).getView().setEnabled(true);
			aq.id(R.id.et_salary_count).getView().setEnabled(false);
		} else if(v.getId() == R.id.rb_salary) {
			rbSalary.setChecked(true);
			rbPerson.setChecked(false);
			aq.id(R.id.et_salary_count).getEditText().requestFocus();
			aq.id(R.id.et_person_count).getView().setEnabled(false);
			aq.id(R.id.et_salary_count).getView().setEnabled(true);
		} else if(v.getId() == R.id.iv_header_back) {
			// Hides the soft keyboard of whichever field holds focus before the page closes.
			if(aq.id(R.id.et_salary_count).getEditText().isFocused()) {
				KeyBoardUtils.closeKeybord(aq.id(R.id.et_salary_count).getEditText(), PartyReleaseConditionActivity.this);
			}
			if(aq.id(R.id.et_person_count).getEditText().isFocused()) {
				KeyBoardUtils.closeKeybord(aq.id(R.id.et_person_count).getEditText(), PartyReleaseConditionActivity.this);
			}
			finish();
		} else if(v.getId() == R.id.tv_header_menu) {
			// conditon stays 0 unless the checked option passes its check, and 0 means no result
			// is sent and the page stays open.
			int conditon = 0;
			int num = 0;
			if(rbPerson.isChecked()) {
				String personNum = aq.id(R.id.et_person_count).getEditText().getText().toString();
				if(StringUtility.isNotBlank(personNum)) {
					// A blank field leaves num at 0. Text that is not a valid int, including values
					// beyond int range, also leaves num at 0.
					try {
						num = Integer.valueOf(personNum);
					} catch (NumberFormatException e) {
						num = 0;
					}
				}
				// Example: with partynum 10, an entry of 10 passes and 11 is rejected.
				if(num <= 0 || num > partynum) {
					UIHelper.showToast(PartyReleaseConditionActivity.this, "开局人数必须大于0,小于当前聚会人数");
				} else {
					conditon = 1;
				}
			}
			if(rbSalary.isChecked()) {
				String salaryNum = aq.id(R.id.et_salary_count).getEditText().getText().toString();
				if(StringUtility.isNotBlank(salaryNum)) {
					try {
						num = Integer.valueOf(salaryNum);
					} catch (NumberFormatException e) {
						num = 0;
					}
				}
				// The entry is multiplied by 100 before it is compared with moneynum, and the
				// multiplication is done in long so a large entry cannot overflow int. With
				// moneynum 5000, 50 passes and 51 fails.
				if(num <= 0 || (long) num * 100 > moneynum) {
					UIHelper.showToast(PartyReleaseConditionActivity.this, "开局金额必须大于0，小于当前开局金额");
				} else {
					conditon = 2;
				}
			}
			if(conditon > 0) {
				if(aq.id(R.id.et_salary_count).getEditText().isFocused()) {
					KeyBoardUtils.closeKeybord(aq.id(R.id.et_salary_count).getEditText(), PartyReleaseConditionActivity.this);
				}
				if(aq.id(R.id.et_person_count).getEditText().isFocused()) {
					KeyBoardUtils.closeKeybord(aq.id(R.id.et_person_count).getEditText(), PartyReleaseConditionActivity.this);
				}
				Intent intent = new Intent();
				// The caller receives the entry as typed in num, not the value multiplied by 100.
				intent.putExtra("condition", conditon);
				intent.putExtra("num", num);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	} 
}
