/*
 * Collects a total amount, a packet count and an optional message for a group red packet, checks
 * them in send(), and then hands them to RedPacketPwdActivity for payment. Checking stops at the
 * first failure, which is shown in the error tip or a dialog, or which opens the mobile-binding or
 * password-setting screen instead. When payment returns RESULT_OK, onActivityResult() builds the
 * result string from the returned packetid and the message still in the edit box, then finishes.
 */
package cn.tornenia.view.common.redpacket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.myview.account.BindingMobileActivity;
import cn.tornenia.view.myview.account.PwdModifyActivity;

/**
 * 群红包 (群聊、活动、俱乐部、聊天室): 填写总金额、个数和留言, 经支付密码界面付款后
 * 以 "redpacket" = "packetid|1|留言" 返回给聊天界面 (作为类型 8 发出).
 * 与单人红包 RedPacketSendActivity 的规则相同, 另加个数; 红包类型为 2 (群红包).
 */
public class RedPacketSendGroupActivity extends BaseActivity {
	private Context mContext;
	private EditText amount_et;
	private EditText num_et;
	private EditText message_et;
	/** 单个红包的上限 (元) */
	private double maxAmountSingle = 500d;
	/**
	 * Upper bound given to UserHelper.calculateLength; a longer message is rejected with a dialog.
	 */
	private int messageLimit = 30;
	private String groupname;
	/**
	 * 0 means the member count is unknown, which hides the count and removes the upper limit on
	 * the packet count.
	 */
	private int groupnum;
	private long targetid;
	/**
	 * Set to -1 when not supplied; passed unchanged to the payment screen together with targetid.
	 */
	private int msgtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket_send_group);
		mContext = RedPacketSendGroupActivity.this;
		groupname = getIntent().getStringExtra("groupname");
		groupnum = getIntent().getIntExtra("groupnum", 0);
		targetid = getIntent().getLongExtra("targetid", 0);
		msgtype = getIntent().getIntExtra("msgtype", -1);

		aq.id(R.id.tv_header_title).text(getString(R.string.redpacket_send_group_title));
		aq.id(R.id.redpacket_send_groupname).text(groupname == null ? "" : groupname);
		// 人数未知 (0) 时不显示
		if (groupnum > 0) {
			aq.id(R.id.redpacket_send_groupnum).text(String.format(getString(R.string.redpacket_send_group_num_show), groupnum));
		} else {
			aq.id(R.id.redpacket_send_groupnum).gone();
		}
		amount_et = (EditText) findViewById(R.id.redpacket_send_amount_et);
		num_et = (EditText) findViewById(R.id.redpacket_send_num_et);
		message_et = (EditText) findViewById(R.id.redpacket_send_message_et);
		aq.id(R.id.redpacket_send_amount_show).text(
				String.format(getString(R.string.redpacket_send_amount_show), UIHelper.changeToDecimal2(0)));

		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aq.id(R.id.redpacket_send_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		aq.id(R.id.redpacket_send_errortip).gone();
		String amountStr = amount_et.getText().toString().trim();
		String numStr = num_et.getText().toString().trim();
		String message = message_et.getText().toString().trim();
		double amount = 0;
		int num = 0;
		// If either number fails to parse, amount ends up 0 and the amount error is shown first.
		// When amountStr is bad, num is never parsed.
		try {
			amount = Double.parseDouble(amountStr);
			num = Integer.parseInt(numStr);
		} catch (NumberFormatException e) {
			amount = 0;
		}
		// Passed through changeToDecimal2 and parsed back before any check, so every limit applies
		// to the amount actually sent.
		amount = Double.parseDouble(UIHelper.changeToDecimal2(amount));
		if (amount <= 0) {
			showError(getString(R.string.redpacket_send_amount_error));
			return;
		}
		// With groupnum 10, a count of 11 is rejected; with groupnum 0, any count of at least 1
		// passes.
		if (num < 1 || (groupnum > 0 && num > groupnum)) {
			showError(getString(R.string.redpacket_send_num_error));
			return;
		}
		// 每个至少 0.01 元, 平均不超过单个上限
		if (amount * 100 < num) {
			showError(getString(R.string.redpacket_send_amount_less));
			return;
		}
		// Checks the average per packet; for example, 1200 over 2 packets is 600 each and fails
		// the 500 limit.
		if (amount / num > maxAmountSingle) {
			showError(String.format(getString(R.string.redpacket_send_amountsingle_error), (int) maxAmountSingle));
			return;
		}
		if (UserHelper.calculateLength(message, messageLimit) > messageLimit) {
			showTipDialog(getString(R.string.redpacket_send_message_limit));
			return;
		}
		// Stored as a string. Login type 1 without a mobile number opens the binding screen
		// instead of paying.
		int login_tpye = Integer.parseInt(SharedPreferencesUtility.getString("logtype", String.valueOf(0)));
		if (login_tpye == 1 && StringUtility.isBlank(SysInfo.getMobile())) {
			startActivity(new Intent(mContext, BindingMobileActivity.class));
			return;
		}
		// Any value other than 1 means no pay password is set, so the user is offered the password
		// screen.
		if (SysInfo.getHasPayPasswd() != 1) {
			showPwdTipDialog();
			return;
		}
		if (StringUtility.isBlank(message)) {
			message = getString(R.string.redpacket_send_message_default);
		}
		// The summary shows the amount only after every check has passed.
		aq.id(R.id.redpacket_send_amount_show).text(
				String.format(getString(R.string.redpacket_send_amount_show), UIHelper.changeToDecimal2(amount)));
		Intent intent = new Intent(mContext, RedPacketPwdActivity.class);
		intent.putExtra("sendamount", amount);
		intent.putExtra("type", 2);
		intent.putExtra("num", num);
		intent.putExtra("content", message);
		intent.putExtra("targetid", targetid);
		intent.putExtra("msgtype", msgtype);
		startActivityForResult(intent, Constants.REQUEST_REDPACKET_SEND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the send and the pay-type request codes close the screen the same way; any other
		// result leaves it open.
		if ((requestCode == Constants.REQUEST_REDPACKET_SEND || requestCode == Constants.REQUEST_REDPACKET_PAYTYPE) && resultCode == Activity.RESULT_OK) {
			long packetid = data.getLongExtra("packetid", -1);
			// The message is read again from the edit box and given the same default as in send(),
			// so it matches what was paid for unless the box changed in the meantime.
			String message = message_et.getText().toString().trim();
			if (StringUtility.isBlank(message)) {
				message = getString(R.string.redpacket_send_message_default);
			}
			Intent intent = new Intent();
			// For example, packetid 345 and the message "hi" give "345|1|hi".
			intent.putExtra("redpacket", packetid + "|1|" + message);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void showError(String message) {
		aq.id(R.id.redpacket_send_errortip).visible();
		aq.id(R.id.redpacket_send_errortip).text(message);
	}

	private void showPwdTipDialog() {
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert)
				.setMessage(R.string.redpacket_send_pwd_noset)
				.setPositiveButton(R.string.redpacket_send_tosetpwd, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent(mContext, PwdModifyActivity.class);
						intent.putExtra("isset", true);
						startActivityForResult(intent, Constants.REQUEST_REDPACKET_PWD_SET);
					}
				}).setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		// Not cancelable, so only its buttons close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showTipDialog(String message) {
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert).setMessage(message)
				.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
}
