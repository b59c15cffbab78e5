/*
 * Runs a pay-password screen in one of two modes, chosen by the "isset" intent extra. In set mode
 * the user enters a new password twice and it is submitted. In change mode the user first enters
 * the old password, which the server must confirm, and then enters the new one twice.
 * GridPasswordView's onMaxLength callback advances the flow, using the shared state in isCheckPwd,
 * oldPwd and firstPwd. UserRequest replies and the local CLEAR_PSSWORD, SHOW_TIP and SHOW_DIALOG
 * messages all go to mHandler, which updates the tip, input and dialogs. A successful update
 * records the pay password in SysInfo and finishes with RESULT_OK.
 */
package cn.tornenia.view.myview.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.interf.GroupInitable;

import com.example.commonlibrary.pwview.GridPasswordView;

import org.json.JSONObject;

public class PwdModifyActivity extends BaseActivity implements GroupInitable,
		View.OnClickListener {

	/**
	 * Local message codes for mHandler. handleMessage tests Command.ID_updatePayPassword,
	 * CLEAR_PSSWORD, Command.ID_checkPayPassword, SHOW_DIALOG and SHOW_TIP in that order, so each
	 * code must differ from both command IDs to reach its own branch.
	 */
	private final int CLEAR_PSSWORD = 1;
	private final int SHOW_DIALOG = 2;
	private final int SHOW_TIP = 3;
	/**
	 * A blank value means the next full entry is the first of the pair. It is reset to "" on a
	 * mismatch, so entry starts over from the first one.
	 */
	private String firstPwd; // 第一次输入的密码
	/**
	 * Set only in change mode, once the old-password check is sent, so the new password can be
	 * compared against it.
	 */
	private String oldPwd; // 旧密码
	private GridPasswordView passwordView;
	private TextView me_pay_pwd_tip;
	/**
	 * True means a new password is being set. False means an existing one is being changed.
	 */
	private boolean isSet;
	/**
	 * Becomes true only when the server confirms the old password in the ID_checkPayPassword
	 * branch.
	 */
	private boolean isCheckPwd = false; //已检查旧密码
	private UserRequest mUserRequest = (UserRequest) ApplicationContext
			.getBean("userRequest");
	/**
	 * tip3 is loaded only in change mode, the only mode that displays it.
	 */
	private String tip1, tip2, tip3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_pwd_modify);
		initData();
		initView();
		setListener();
	}

	@Override
	public void initData() {
		// A missing extra defaults to false, which opens change mode.
		isSet = getIntent().getBooleanExtra("isset", false);
		tip1 = getString(R.string.redpacket_setpaypwd_tip1);
		tip2 = getString(R.string.redpacket_setpaypwd_tip2);
		if (!isSet) {
			tip3 = getString(R.string.redpacket_setpaypwd_tip3);
		}
	}

	@Override
	public void initView() {
		passwordView = (GridPasswordView) findViewById(R.id.me_pay_pwd_view);
		me_pay_pwd_tip = (TextView) findViewById(R.id.me_pay_pwd_tip);
		me_pay_pwd_tip.setVisibility(View.VISIBLE);
		// The title and the first tip depend on the mode. Set mode starts at tip1, the
		// new-password prompt, and change mode starts at tip3.
		if (isSet) {
			aq.id(R.id.tv_header_title).text(
					getResources().getString(
							R.string.redpacket_setpaypwd_title));
			me_pay_pwd_tip.setText(tip1);
		}else {
			aq.id(R.id.tv_header_title).text(
					getResources().getString(
							R.string.redpacket_changepaypwd_title));
			me_pay_pwd_tip.setText(tip3);
		}
	}

	@Override
	public void setListener() {
		aq.id(R.id.me_pay_pwd_modify).clicked(this);
		aq.id(R.id.me_pay_pwd_forget).clicked(this);
		aq.id(R.id.iv_header_back).clicked(this);
		if (isSet) {
			passwordView
					.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

						@Override
						public void onMaxLength(String psw) {
							// In set mode the first full entry is stored and the tip switches to
							// tip2. The second entry is submitted if it matches. Otherwise a toast
							// is shown and the flow returns to tip1.
							if (StringUtility.isNotBlank(psw)) {
								if (StringUtility.isBlank(firstPwd)) {
									firstPwd = psw;
									Message msg = mHandler
											.obtainMessage(SHOW_TIP);
									msg.obj = tip2;
									mHandler.sendMessage(msg);
									// The clear is posted to the handler rather than called
									// directly, so it runs after this callback returns, behind the
									// tip update.
									mHandler.sendEmptyMessage(CLEAR_PSSWORD);
								} else {
									if (psw.equals(firstPwd)) {
										updatePayPassword(psw);
									} else {
										UIHelper.showToast(PwdModifyActivity.this,"两次密码不一致，请重新设置");
										firstPwd = "";
										Message msg = mHandler
												.obtainMessage(SHOW_TIP);
										msg.obj = tip1;
										mHandler.sendMessage(msg);
										mHandler.sendEmptyMessage(CLEAR_PSSWORD);

									}
								}
							}
						}

						@Override
						public void onChanged(String psw) {
						}
					});
		} else {
			passwordView
					.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
						// 监听修改支付密码,验证旧密码
						@Override
						public void onMaxLength(String psw) {
							
							// In change mode there are three stages: the old-password check, the
							// first new entry and the confirming entry.
							if (StringUtility.isBlank(psw)) {
								return;
							}
							// Until the server confirms, every full entry is sent as the old
							// password. The input is cleared only in the handler's success branch.
							if (!isCheckPwd) {
								oldPwd = psw;
								checkPayPassword(psw);
								return;
							}
							
							if (StringUtility.isBlank(firstPwd)) {
								// A new password equal to the old one only opens a dialog.
								// firstPwd stays blank, and the dialog's OK button clears the
								// input for another try.
								if (oldPwd.equals(psw)) {
									Message msg = mHandler
											.obtainMessage(SHOW_DIALOG);
									msg.obj = getString(R.string.redpacket_changepaypwd_equals);
									mHandler.sendMessage(msg);
								} else {
									firstPwd = psw;
									Message msg = mHandler
											.obtainMessage(SHOW_TIP);
									msg.obj = tip2;
									mHandler.sendMessage(msg);
									mHandler.sendEmptyMessage(CLEAR_PSSWORD);
								}
							} else {
								if (psw.equals(firstPwd)) {
									updatePayPassword(psw);
								} else {
									UIHelper.showToast(PwdModifyActivity.this,
											"两次密码不一致，请重新设置");
									firstPwd = "";
									Message msg = mHandler
											.obtainMessage(SHOW_TIP);
									msg.obj = tip1;
									mHandler.sendMessage(msg);
									mHandler.sendEmptyMessage(CLEAR_PSSWORD);

								}
							}
						}

						@Override
						public void onChanged(String psw) {

						}
					});
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 10126: 更新支付密码的返回
			if (msg.what == Command.ID_updatePayPassword) {
				// arg1 carries the server's done code. On failure, obj is read as a JSONObject,
				// and a missing "doneMsg" yields an empty dialog message.
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// The success dialog's OK button is what finishes the activity.
					SysInfo.setHasPayPasswd(1);
					showTipDialog();
				} else {
					JSONObject jsonObj = (JSONObject) msg.obj;
					String doneMsg = JSONHelper
							.getString(jsonObj, "doneMsg", "");
					showTipDialog(doneMsg);
				}
			} else if (msg.what == CLEAR_PSSWORD) {
				passwordView.clearPassword();
			// 10127: 检查旧支付密码的返回
			} else if (msg.what == Command.ID_checkPayPassword) {
				// On success the input is cleared and tip1 asks for the new password. On failure
				// isCheckPwd stays false, so the next entry is checked again as the old password.
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					passwordView.clearPassword();
					me_pay_pwd_tip.setText(tip1);
					isCheckPwd = true;
				} else {
					JSONObject jsonObj = (JSONObject) msg.obj;
					String doneMsg = JSONHelper
							.getString(jsonObj, "doneMsg", "");
					showTipDialog(doneMsg);
				}
			} else if (msg.what == SHOW_DIALOG) {
				String message = (String) msg.obj;
				showTipDialog(message);
			} else if (msg.what == SHOW_TIP) {
				String message = (String) msg.obj;
				me_pay_pwd_tip.setText(message);
			}
		}
	};

	/**
	 * The dialog cannot be dismissed by back or an outside touch. Only OK closes it, and OK also
	 * clears the input so the user retypes.
	 */
	private void showTipDialog(String message) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.lb_alert).setMessage(message)
				.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						passwordView.clearPassword();
						dialog.cancel();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The success dialog's OK button returns RESULT_OK with an empty Intent and finishes the
	 * activity.
	 */
	private void showTipDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.lb_alert).setMessage("支付密码设置成功")
				.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent data = new Intent();
						setResult(RESULT_OK, data);
						finish();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * On a NetworkException no reply reaches mHandler, so an error dialog is shown instead and the
	 * screen keeps its current tip.
	 */
	private void updatePayPassword(String pwd) {
		try {
			mUserRequest.updatePayPassword(pwd, mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
			Message msg = mHandler.obtainMessage(SHOW_DIALOG);
			msg.obj = "网络异常，请稍后重试";
			mHandler.sendMessage(msg);
		}
	}

	// 检查支付密码
	private void checkPayPassword(String pwd) {
		// If the request throws, isCheckPwd stays false, so the next full entry repeats the check.
		try {
			mUserRequest.checkPayPassword(pwd, mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
			Message msg = mHandler.obtainMessage(SHOW_DIALOG);
			msg.obj = "网络异常，请稍后重试";
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header back button acts. Clicks on the modify and forget views reach the
		// default case and do nothing.
		switch (v.getId()) {
		case R.id.iv_header_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a confirm/cancel dialog in which both buttons only dismiss it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要向支付宝账号内提现吗？");
		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
