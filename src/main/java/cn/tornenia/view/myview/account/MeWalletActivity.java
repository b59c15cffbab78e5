/*
 * Shows the user's wallet balance and bound Alipay account. It lets the user bind or change that
 * account in SetRefundAccountActivity, and withdraw the balance after a confirm dialog. Server
 * calls go through UserRequest with mHandler as the reply target. The handler writes each reply
 * into the balance and account fields and redraws through updateUI. After a successful withdrawal
 * initData runs again, so the balance shown is re-read from the server rather than adjusted
 * locally.
 */
package cn.tornenia.view.myview.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.myview.SetRefundAccountActivity;

import org.json.JSONObject;

/**
 * 约局钱包：余额 (10123), 绑定支付宝 (SetRefundAccountActivity), 余额提现到支付宝 (10125)
 */
public class MeWalletActivity extends BaseActivity implements GroupInitable, View.OnClickListener {
	private static final int REQUEST_ALIPAY = 1;

	private String alipayAccount = "";
	private String alipayName = "";
	/**
	 * Kept in hundredths of the display unit; updateUI divides it by 100.
	 */
	private int balance;

	private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply without a JSON body leaves body null, and each branch checks for that before
			// reading fields.
			JSONObject body = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			if (msg.what == Command.ID_getUserAccount) {
				// When the account query fails, the old values stay on screen and no message is
				// shown.
				if (msg.arg1 == Constants.DONECODE_SUCCESS && body != null) {
					balance = JSONHelper.getInt(body, "balance", 0);
					alipayAccount = JSONHelper.getString(body, "alipayaccount", "");
					alipayName = JSONHelper.getString(body, "alipayname", "");
					updateUI();
				}
			} else if (msg.what == Command.ID_RefundAccountBalance) {
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					UIHelper.showToast(MeWalletActivity.this, R.string.lb_wallet_withdraw_success);
					initData();
				} else {
					// Uses the server's doneMsg and falls back to the generic failure text when it
					// is absent or empty.
					String doneMsg = body == null ? "" : JSONHelper.getString(body, "doneMsg", "");
					UIHelper.showToast(MeWalletActivity.this,
							StringUtil.isNullOrEmpty(doneMsg) ? getString(R.string.lb_wallet_withdraw_fail) : doneMsg);
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				UIHelper.showToast(MeWalletActivity.this, R.string.network_disabled);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_wallet_balance);
		initView();
		setListener();
		initData();
	}

	@Override
	public void initView() {
		aq.id(R.id.tv_header_title).text(R.string.account_party_wallet);
		// This runs before any reply arrives, so the screen first shows a balance of 0 and the
		// add-account label.
		updateUI();
	}

	@Override
	public void setListener() {
		aq.id(R.id.iv_header_back).clicked(this);
		aq.id(R.id.rl_wallet_alipay).clicked(this);
		aq.id(R.id.btn_wallet_withdraw).clicked(this);
	}

	@Override
	public void initData() {
		try {
			userReq.getUserAccount(SysInfo.getUserid(), mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private void updateUI() {
		// For example, a balance of 12345 becomes 123.45 before formatting.
		aq.id(R.id.tv_wallet_balance).text(UIHelper.changeToDecimal2(balance / 100.0));
		aq.id(R.id.tv_wallet_alipay).text(StringUtil.isNullOrEmpty(alipayAccount)
				? getString(R.string.account_alipay_add) : alipayAccount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			finish();
			break;
		case R.id.rl_wallet_alipay:
			// Both the account row and the withdraw button with no bound account use
			// REQUEST_ALIPAY, so either path updates the account the same way on return.
			startActivityForResult(new Intent(this, SetRefundAccountActivity.class), REQUEST_ALIPAY);
			break;
		case R.id.btn_wallet_withdraw:
			// 没有绑定支付宝时先去绑定
			if (StringUtil.isNullOrEmpty(alipayAccount)) {
				startActivityForResult(new Intent(this, SetRefundAccountActivity.class), REQUEST_ALIPAY);
				break;
			}
			// The withdrawal request is sent only when the user presses OK; Cancel just closes the
			// dialog.
			new AlertDialog.Builder(this).setMessage(R.string.lb_wallet_withdraw_confirm)
					.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								userReq.refundAccountBalance(mHandler);
							} catch (NetworkException e) {
								UIHelper.showToast(MeWalletActivity.this, R.string.network_disabled);
							}
						}
					}).setNegativeButton(R.string.lb_CANCEL, null).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALIPAY && resultCode == RESULT_OK && data != null) {
			// The new account is taken directly from the binding screen's result, without asking
			// the server again.
			alipayAccount = data.getStringExtra("alipayAccount");
			alipayName = data.getStringExtra("alipayName");
			updateUI();
		}
	}
}
