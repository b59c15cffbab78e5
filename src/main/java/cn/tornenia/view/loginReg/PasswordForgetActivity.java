/*
 * Lets a user reset a password by phone number: one button requests a captcha for the number, and
 * another submits the phone, captcha and new password. Each request runs on a new Thread that puts
 * the server's done code in arg1 and posts it to mHandler. mHandler maps that code to a toast, to
 * CaptchaHoldAsyncTask, or to finishing the screen. The submit path shows a progress dialog before
 * starting its thread, and mHandler dismisses it when the result arrives. A NetworkException on
 * either path becomes Constants.DONECODE_FAILED_NETWORK.
 */
package cn.tornenia.view.loginReg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.CaptchaHoldAsyncTask;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordForgetActivity extends Activity {
	/**
	 * These are the what codes for mHandler: INNER_MSG_UPDATEPSWD marks the password update result
	 * and INNER_MSG_CHPACHA the captcha result. Both carry the done code in arg1.
	 */
	private static final int INNER_MSG_UPDATEPSWD = 101;
	private static final int INNER_MSG_CHPACHA = 2;
	private AQuery aq = null;
	/**
	 * phonenum is written both by the captcha click and by checkInput. The captcha thread reads
	 * this field at the moment it runs, not a copy taken at click time.
	 */
	private String phonenum;
	private String pwd;
	private String confirmPwd;
	private ProgressDialog mpDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgetpwd_3_0);
		aq = new AQuery(this);
		aq.id(R.id.tv_header_title).text(R.string.lb_find_password);
		// 返回按钮(标题栏)
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			public void onClick(View arg0) {
				PasswordForgetActivity.this.finish();
			}
		});

		aq.id(R.id.tv_forgetpwd_getcaptcha).clicked(
				new View.OnClickListener() {
					public void onClick(View v) {

						phonenum = aq.id(R.id.et_forgetpwd_phone).getText()
								.toString();
						// A blank number only shows a toast. The button stays enabled and no
						// request is made.
						if (StringUtility.isBlank(phonenum)) {
							UIHelper.showToast(PasswordForgetActivity.this,
									aq.getContext().getString(
											R.string.register_not_enough));
						} else {
							// The captcha button is disabled before the thread starts, and only
							// the INNER_MSG_CHPACHA branch of mHandler enables it again. Repeated
							// taps therefore cannot start a second request until the result comes
							// back.
							aq.id(R.id.tv_forgetpwd_getcaptcha)
									.getTextView().setEnabled(false);
							Runnable chpachaTd = new Runnable() {

								@Override
								public void run() {
									AccountRequest accountRequest = (AccountRequest) ApplicationContext
											.getBean("accountRequest");
									// The Message is obtained before the request call, so every
									// outcome, whether a done code or a network failure, gets
									// posted.
									Message message = PasswordForgetActivity.this.mHandler
											.obtainMessage(INNER_MSG_CHPACHA);

									try {
										// 2: captcha for password update
										int donecode = accountRequest
												.getCaptcha(phonenum, 2);
										message.arg1 = donecode;
									} catch (NetworkException e) {
										message.arg1 = message.arg1 = Constants.DONECODE_FAILED_NETWORK;
									}
									PasswordForgetActivity.this.mHandler
											.sendMessage(message);

								}
							};
							(new Thread(chpachaTd)).start();
						}
					}
				});
		aq.id(R.id.btn_forgetpwd_ok).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				// checkInput shows its own toast when it fails, so nothing else happens here when
				// it returns false.
				if (checkInput()) {

					showProcessDialog();

					final String phoneString = aq
							.id(R.id.et_forgetpwd_phone).getText()
							.toString();
					final String captchaString = aq
							.id(R.id.et_forgetpwd_captcha)
							.getText().toString();
					// Only the password is trimmed. The phone and captcha are sent exactly as
					// typed.
					final String pswdString = aq
							.id(R.id.et_forgetpwd_pwd).getText()
							.toString().trim();
					aq.id(R.id.et_forgetpwd_confirmpwd)
							.getText().toString();

					Runnable registerTd = new Runnable() {

						@Override
						public void run() {
							AccountRequest accountRequest = (AccountRequest) ApplicationContext
									.getBean("accountRequest");
							Message message = PasswordForgetActivity.this.mHandler
									.obtainMessage(INNER_MSG_UPDATEPSWD);

							try {
								int donecode = accountRequest.updatePassword(
										phoneString, captchaString, pswdString);
								message.arg1 = donecode;
							} catch (NetworkException e) {
								Log.e("cn.nightse", "error", e);
								message.arg1 = Constants.DONECODE_FAILED_NETWORK;
							}
							PasswordForgetActivity.this.mHandler
									.sendMessage(message);
						}
					};
					(new Thread(registerTd)).start();
				}

			}
		});

	}

	/**
	 * The dialog is indeterminate and cancelable, so Back can close it while the request thread
	 * keeps running. The result still reaches mHandler.
	 */
	private void showProcessDialog() {
		mpDialog = ProgressDialog.show(PasswordForgetActivity.this,
				getString(R.string.lb_alert), getString(R.string.lb_sending),
				true, true);
	}

	/**
	 * Requires showProcessDialog to have run first; before that, mpDialog is null.
	 */
	private void cancelProcessDialog() {
		mpDialog.dismiss();
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: phone blank, captcha blank,
	 * either password blank, password length, match with the confirmation, then letters and digits
	 * only. Along the way it stores phonenum, pwd and confirmPwd in the fields.
	 */
	private boolean checkInput() {
		phonenum = aq.id(R.id.et_forgetpwd_phone).getText().toString();
		if (StringUtility.isBlank(phonenum.toString())) {
			UIHelper.showToast(this,
					aq.getContext().getString(R.string.register_not_enough));
			return false;
		}

		CharSequence repeatPwd = aq.id(R.id.et_forgetpwd_captcha).getText();
		if (StringUtility.isBlank(repeatPwd.toString())) {
			UIHelper.showToast(this,
					aq.getContext().getString(R.string.register_not_enough));
			return false;
		}

		pwd = aq.id(R.id.et_forgetpwd_pwd).getText().toString().trim();
		confirmPwd = aq.id(R.id.et_forgetpwd_confirmpwd).getText().toString()
				.trim();
		if (StringUtility.isBlank(pwd.toString())
				|| StringUtility.isBlank(confirmPwd.toString())) {
			UIHelper.showToast(this,
					aq.getContext().getString(R.string.register_not_enough));
			return false;
		}
		// The bound is 6 to 20 characters inclusive, measured on the trimmed text. "abc12" (5
		// characters) is rejected as too short, while "abc12!" (6) passes here and is rejected by
		// the pattern below.
		if (pwd.length() < 6 || pwd.length() > 20) {
			UIHelper.showToast(this,
					aq.getContext().getString(R.string.password_tooshort));
			return false;
		}
		if (!pwd.equals(confirmPwd)) {
			UIHelper.showToast(this,
					aq.getContext().getString(R.string.password_not_same));
			return false;
		}
		// Allows ASCII letters and digits only, at least one of them. "abc 123" fails, because
		// trim only strips spaces at the ends.
		Pattern p = Pattern.compile("^[A-Za-z0-9]+$");// 正则表达式
		Matcher m = p.matcher(pwd);
		boolean b = m.matches();
		if (b == false) {
			UIHelper.showToast(this,R.string.password_fomatter);
			return false;
		}

		return true;
	}

	private Handler mHandler = new Handler() {// 用户在主线程中处理消息
		public void handleMessage(Message msg) {

			if (msg.what == INNER_MSG_UPDATEPSWD) {
				cancelProcessDialog();
				// DONECODE_SUCCESS shows a toast and finishes the screen. Codes 1001 to 1003 each
				// have their own error string, -1 shows "service busy", and a network failure has
				// its own toast. Any other code only closes the dialog.
				int doneCode = Integer.valueOf(msg.arg1);
				if (doneCode == Constants.DONECODE_SUCCESS) {
					UIHelper.showToast(PasswordForgetActivity.this,
							PasswordForgetActivity.this
									.getText(R.string.msg_update_password_success));
					PasswordForgetActivity.this.finish();
				} else if (doneCode == 1001) {
					UIHelper.showToast(
							PasswordForgetActivity.this,
							PasswordForgetActivity.this
									.getText(R.string.errmsg_update_password_1001));
				} else if (doneCode == 1002) {
					UIHelper.showToast(
							PasswordForgetActivity.this,
							PasswordForgetActivity.this
									.getText(R.string.errmsg_update_password_1002));
				} else if (doneCode == 1003) {
					UIHelper.showToast(
							PasswordForgetActivity.this,
							PasswordForgetActivity.this
									.getText(R.string.errmsg_update_password_1003));
				} else if (doneCode == -1) {
					UIHelper.showToast(PasswordForgetActivity.this,
							PasswordForgetActivity.this
									.getText(R.string.service_busy));
				} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(PasswordForgetActivity.this,
							R.string.network_disabled);
				}

			} else if (msg.what == INNER_MSG_CHPACHA) {
				// The button is enabled again for every outcome, before the code is examined.
				aq.id(R.id.tv_forgetpwd_getcaptcha).getTextView()
						.setEnabled(true);
				int doneCode = Integer.valueOf(msg.arg1);
				System.out.println("INNER_MSG_CHPACHA , doneCode = " + doneCode);
				if (doneCode == Constants.DONECODE_SUCCESS) {
					CaptchaHoldAsyncTask asyncTask = new CaptchaHoldAsyncTask(
							PasswordForgetActivity.this,
							aq.id(R.id.tv_forgetpwd_getcaptcha).getTextView());
					// On success, CaptchaHoldAsyncTask receives the captcha TextView and the value
					// 60. Code 1002 shows nothing.
					asyncTask.execute(60);
				} else if (doneCode == 1001) {
					UIHelper.showToast(
							PasswordForgetActivity.this,
							PasswordForgetActivity.this
									.getText(R.string.errmsg_chptcha_phone_isnot_connect));
				} else if (doneCode == 1002) {

				} else if (doneCode == 1003) {
					UIHelper.showToast(
							PasswordForgetActivity.this,
							PasswordForgetActivity.this
									.getText(R.string.errmsg_chptcha_phone_not_exits));
				} else if (doneCode == 1004) {
					UIHelper.showToast(
							PasswordForgetActivity.this,
							PasswordForgetActivity.this
									.getText(R.string.errmsg_chptcha_phone_not_exits_1));
				} else if (doneCode == 1005) {
					UIHelper.showToast(
							PasswordForgetActivity.this,
							PasswordForgetActivity.this
									.getText(R.string.errmsg_chptcha_msg_failed));
				} else if (doneCode == -1) {
					UIHelper.showToast(PasswordForgetActivity.this,
							PasswordForgetActivity.this
									.getText(R.string.service_busy));
				} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(PasswordForgetActivity.this,
							R.string.network_disabled);
				}
			}else if(msg.what == Command.ID_appConnect){
				// On success, a UserInfo row holding only the user id, with the login name as
				// mobile, is inserted locally. The screen then closes and MainActivity_3_0 opens
				// on tab index 0. Any other code closes the dialog and shows a fixed error toast.
				int donecode = Integer.valueOf(msg.arg1);
				if (donecode == Constants.DONECODE_SUCCESS) {
					UserInfo user = new UserInfo();
					user.setUserid(SysInfo.getUserid());
					user.setMobile(SysInfo.getLoginUsername());

					UserInfoAdapter dbAdapter = new UserInfoAdapter(
							PasswordForgetActivity.this);
					dbAdapter.open();
					dbAdapter.insert(user);
					dbAdapter.close();
					
					cancelProcessDialog();
					// finish() only schedules this activity to close, so starting the next
					// activity right after it still works.
					PasswordForgetActivity.this.finish();
					Intent intent = new Intent();
					intent.putExtra("targetTabIndex", 0);
					intent.setClass(PasswordForgetActivity.this,
							MainActivity_3_0.class);
					PasswordForgetActivity.this.startActivity(intent);
				}else{
					cancelProcessDialog();
					UIHelper.showToast(PasswordForgetActivity.this,"error connecting");
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, both keyed by the class's simple name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName()); // 保证 onPageEnd 在 onPause
																	// 之前调用,因为 onPause
																	// 中会保存信息
		MobclickAgent.onPause(this);
	}
}
