/*
 * Lets the user attach an optional message to a fixed-price red packet and send it to a chat
 * target. Tapping the send button first checks the message length. It then sends third-party
 * logins with no bound mobile to binding, and users without a pay password to a setup dialog.
 * Everyone else goes to RedPacketPwdActivity with the amount, type 3, count 1, message, target and
 * message type. When a payment request returns OK, the packet id and message are packed into a
 * "redpacket" extra and handed back to the caller.
 */
package cn.tornenia.view.common.redpacket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.myview.account.BindingMobileActivity;
import cn.tornenia.view.myview.account.PwdModifyActivity;

import com.androidquery.AQuery;

public class RedPacketSendFiveActivity extends BaseActivity {

	private Context mContext;
	/**
	 * Sent to the payment screen as "sendamount".
	 */
	private final double amount = 5.00;//吉祥码定价
	/**
	 * Measured with UserHelper.calculateLength, both while typing and on send.
	 */
	private int messageLimit = 30;//消息内容长度限制
	private EditText redpacket_sendfive_message_et;
	/**
	 * Re-read from SysInfo on every send tap, so a password set in the meantime is picked up.
	 */
	private boolean isHasPayPassword = false;
	private long targetid;
	private int msgtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket_sendfive);

		initData();
		
		initView();
		
		setListeners();

	}

	private void initData() {
		mContext = this;
		// Falls back to 0 and -1 when the extras are absent; both are forwarded unchanged to the
		// payment screen.
		targetid = getIntent().getLongExtra("targetid", 0L);
		msgtype = getIntent().getIntExtra("msgtype", -1);

	}

	private void initView() {
		aq.id(R.id.tv_header_title).text(R.string.lb_chat5_title);
		redpacket_sendfive_message_et = (EditText) findViewById(R.id.redpacket_sendfive_message_et);
		redpacket_sendfive_message_et.addTextChangedListener(textWatcher);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Both OK payment results end in resultToChat; any other result code leaves the screen
			// open.
			case Constants.REQUEST_REDPACKET_SEND:// 返回密码界面
				if (resultCode == Activity.RESULT_OK) {
					// 支付成功,跳回聊天界面
					long packetid = data.getLongExtra("packetid", -1);
					resultToChat(packetid);
				}
				break;
	
			// Nothing happens on return; the user taps send again, which re-checks SysInfo for the
			// new password.
			case Constants.REQUEST_REDPACKET_PWD_SET://返回设置支付密码界面
				break;
				
			case Constants.REQUEST_REDPACKET_PAYTYPE:
				if (resultCode == Activity.RESULT_OK) {
					// 将红包信息发送到聊天界面
					long packetid = data.getLongExtra("packetid", -1);
					resultToChat(packetid);
				}
				break;
	
			default:
				break;
			}
	}

	private void resultToChat(long packetid) {
		// 支付成功,将红包信息发送到聊天界面
		String message = redpacket_sendfive_message_et.getText().toString().trim();
		if (StringUtility.isBlank(message)) {
			message = getString(R.string.redpacket_send_message_default);
		}
		// Packs id, count and message with "|" separators; packetid 42 and message "hi" give
		// "42|1|hi", and a missing id gives "-1|1|hi".
		String content = "".concat(String.valueOf(packetid)).concat("|").concat("1").concat("|").concat(message);// 红包先固定赠送一个
		Intent intent = new Intent();
		intent.putExtra("redpacket", content);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void setListeners() {
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		aq.id(R.id.redpacket_sendfive_btn).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message = redpacket_sendfive_message_et.getText().toString().trim();
				
				// Checks the trimmed text, which can differ from what the watcher allowed.
				if (UserHelper.calculateLength(message, messageLimit) > messageLimit) {
					showTipDialog(getString(R.string.redpacket_send_message_limit));
				} else {
					int login_tpye = Integer.parseInt(SharedPreferencesUtility.getString("logtype", String.valueOf(0)));
					// No result is awaited from binding, so the user must tap send again
					// afterwards.
					if (login_tpye == 1 && StringUtility.isBlank(SysInfo.getMobile())) {// 第三方登录且绑定手机号为空的
						Intent intent = new Intent(mContext, BindingMobileActivity.class);
						startActivity(intent);
					} else {
						// 如果支付密码为空,提示设置
						isHasPayPassword = SysInfo.getHasPayPasswd() == 1 ? true : false;
						if (!isHasPayPassword) {// 未设置支付密码
							showPwdTipDialog();
						} else {
							// 进入支付流程
							if (StringUtility.isBlank(message)) {
								message = getString(R.string.redpacket_send_message_default);
							}
							Intent intent = new Intent(mContext, RedPacketPwdActivity.class);
							intent.putExtra("sendamount", amount);
							intent.putExtra("type", 3);// 吉祥码红包
							intent.putExtra("num", 1);// 吉祥码红包数量默认1
							intent.putExtra("content", message);
							intent.putExtra("targetid", targetid);
							intent.putExtra("msgtype", msgtype);
							// The result comes back to the REQUEST_REDPACKET_SEND case in
							// onActivityResult.
							startActivityForResult(intent, Constants.REQUEST_REDPACKET_SEND);
						}
					}
				}
			}
		});
	}
	
	//监听字消息内容的改变
	private TextWatcher textWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			/** 得到光标开始和结束位置 ,超过最大数后记录刪除 **/
			editStart = redpacket_sendfive_message_et.getSelectionStart();
			editEnd = redpacket_sendfive_message_et.getSelectionEnd();
			// Detached so that the deletions below do not fire afterTextChanged again; it is
			// reattached after trimming.
			redpacket_sendfive_message_et.removeTextChangedListener(textWatcher);
			// Each pass deletes the character before the cursor and moves the cursor back one.
			// With a limit of 30 and 31 units after typing at the end, the cursor is at 31, so the
			// range 30–31 is removed and the cursor becomes 30.
			while (UserHelper.calculateLength(s.toString(), messageLimit) > messageLimit) {// 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// Puts the cursor where the last deletion ended.
			redpacket_sendfive_message_et.setSelection(editStart);
			redpacket_sendfive_message_et.addTextChangedListener(textWatcher);
		}
	};

	private void showPwdTipDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert)
				.setMessage(R.string.redpacket_send_pwd_noset).setPositiveButton(R.string.redpacket_send_tosetpwd, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// 跳转到修改密码的界面
						Intent intent = new Intent(mContext, PwdModifyActivity.class);
						intent.putExtra("isset", true);
						// The result arrives at the REQUEST_REDPACKET_PWD_SET case, which takes no
						// action.
						startActivityForResult(intent, Constants.REQUEST_REDPACKET_PWD_SET);
					}
				}).setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		// The back key and outside taps cannot dismiss it, so the user must choose a button.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	private void showTipDialog(String showText) {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert).setMessage(showText).setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		}).create();
		// Like the password dialog, it closes only through its button.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

}
