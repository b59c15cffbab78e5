/*
 * Runs phone registration in two steps. Each step does its network call on a new plain thread and
 * posts an int result code back to mHandler on the main thread. The captcha button sends the phone
 * number and, on success, starts CaptchaHoldAsyncTask on the button. The submit button validates
 * the form with checkInput, shows a progress dialog and sends the phone, captcha, password and an
 * attempt counter. checkInput stores the trimmed phone and password in fields that the register
 * thread reads, so it must run before that thread starts.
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
import cn.tornenia.common.util.CaptchaHoldAsyncTask;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.qiuou.R;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号注册：获取验证码（倒计时），填写密码，注册成功后进入完善资料页
 */
public class RegisterActivity extends Activity {
	/**
	 * The message codes for mHandler; arg1 of each message carries the value returned by the
	 * AccountRequest call.
	 */
	private static final int INNER_MSG_REGISTER = 101;
	private static final int INNER_MSG_CHPACHA = 2;
	private AQuery aq = null;
	private String phonenum;
	private String pwd;
	/**
	 * Incremented before each submit and sent with it, so the first attempt sends 1.
	 */
	private int ntry = 0; // 注册提交次数
	private ProgressDialog mpDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_3_0);
		aq = new AQuery(this);
		aq.id(R.id.tv_header_title).text(R.string.lb_register_title);
		// 返回按钮(标题栏)
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			public void onClick(View arg0) {
				RegisterActivity.this.finish();
			}
		});

		aq.id(R.id.tv_register_getcaptcha).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				phonenum = aq.id(R.id.et_register_phone).getText().toString().trim();
				if (StringUtility.isBlank(phonenum)) {
					UIHelper.showToast(RegisterActivity.this, getString(R.string.register_not_enough));
					return;
				}
				// The button stays disabled until the reply arrives, so a second tap cannot start
				// another request. The handler re-enables it for every result code.
				aq.id(R.id.tv_register_getcaptcha).getTextView().setEnabled(false);
				Runnable chpachaTd = new Runnable() {
					@Override
					public void run() {
						AccountRequest accountRequest = (AccountRequest) ApplicationContext.getBean("accountRequest");
						Message message = mHandler.obtainMessage(INNER_MSG_CHPACHA);
						try {
							// 1: 注册验证码
							message.arg1 = accountRequest.getCaptcha(phonenum, 1);
						} catch (NetworkException e) {
							// A network exception goes down the same message path with
							// DONECODE_FAILED_NETWORK, so the button is still re-enabled.
							message.arg1 = Constants.DONECODE_FAILED_NETWORK;
						}
						mHandler.sendMessage(message);
					}
				};
				new Thread(chpachaTd).start();
			}
		});

		aq.id(R.id.btn_register_ok).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				if (!checkInput()) {
					return;
				}
				showProcessDialog();
				final String captcha = aq.id(R.id.et_register_captcha).getText().toString().trim();
				// The counter is copied to a final local so the thread sends the count as it was
				// at this tap.
				final int tries = ++ntry;
				Runnable registerTd = new Runnable() {
					@Override
					public void run() {
						AccountRequest accountRequest = (AccountRequest) ApplicationContext.getBean("accountRequest");
						Message message = mHandler.obtainMessage(INNER_MSG_REGISTER);
						try {
							// 新用户尚无 userid，传 0；成功后会话由 PubLoginHelper 保存（status -2）
							message.arg1 = accountRequest.register(0L, phonenum, captcha, pwd, tries);
						} catch (NetworkException e) {
							Log.e("cn.nightse", "error", e);
							message.arg1 = Constants.DONECODE_FAILED_NETWORK;
						}
						mHandler.sendMessage(message);
					}
				};
				new Thread(registerTd).start();
			}
		});
	}

	private void showProcessDialog() {
		// The dialog is created cancelable, so the user can dismiss it while the thread keeps
		// running; the result still arrives in mHandler.
		mpDialog = ProgressDialog.show(RegisterActivity.this, getString(R.string.lb_alert),
				getString(R.string.lb_sending), true, true);
	}

	private void cancelProcessDialog() {
		if (mpDialog != null) {
			mpDialog.dismiss();
		}
	}

	/**
	 * 手机号、验证码、密码都不能为空；密码 6-20 位字母或数字
	 */
	private boolean checkInput() {
		phonenum = aq.id(R.id.et_register_phone).getText().toString().trim();
		String captcha = aq.id(R.id.et_register_captcha).getText().toString().trim();
		pwd = aq.id(R.id.et_register_pwd).getText().toString().trim();
		if (StringUtility.isBlank(phonenum) || StringUtility.isBlank(captcha) || StringUtility.isBlank(pwd)) {
			UIHelper.showToast(this, getString(R.string.register_not_enough));
			return false;
		}
		if (pwd.length() < 6 || pwd.length() > 20) {
			UIHelper.showToast(this, getString(R.string.password_tooshort));
			return false;
		}
		// The length check comes first. After trimming, a password of 6 to 20 characters with any
		// symbol or inner space then fails this letters-and-digits pattern.
		Pattern p = Pattern.compile("^[A-Za-z0-9]+$");
		Matcher m = p.matcher(pwd);
		if (!m.matches()) {
			UIHelper.showToast(this, R.string.password_fomatter);
			return false;
		}
		return true;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;
			if (msg.what == INNER_MSG_REGISTER) {
				cancelProcessDialog();
				if (doneCode == Constants.DONECODE_SUCCESS) {
					MobclickAgent.onEvent(RegisterActivity.this, "Event_REGISTER_PHONE");
					// 注册成功，继续完善资料
					finish();
					startActivity(new Intent(RegisterActivity.this, RegisterDetailActivity.class));
				} else if (doneCode == 1002) {
					UIHelper.showToast(RegisterActivity.this, R.string.errmsg_register_1002);
				} else if (doneCode == 1003) {
					UIHelper.showToast(RegisterActivity.this, R.string.errmsg_register_1003);
				} else if (doneCode == -1) {
					UIHelper.showToast(RegisterActivity.this, getText(R.string.service_busy));
				} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(RegisterActivity.this, R.string.network_disabled);
				}
			} else if (msg.what == INNER_MSG_CHPACHA) {
				aq.id(R.id.tv_register_getcaptcha).getTextView().setEnabled(true);
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// Starts CaptchaHoldAsyncTask on the button's TextView with 60 as its
					// argument; the button was re-enabled just above, before the task starts.
					CaptchaHoldAsyncTask asyncTask = new CaptchaHoldAsyncTask(RegisterActivity.this,
							aq.id(R.id.tv_register_getcaptcha).getTextView());
					asyncTask.execute(60);
				} else if (doneCode == 1001) {
					UIHelper.showToast(RegisterActivity.this, getText(R.string.errmsg_chptcha_phone_isnot_connect));
				} else if (doneCode == 1002) {
					UIHelper.showToast(RegisterActivity.this, getText(R.string.errmsg_chptcha_limit_threeminutes));
				} else if (doneCode == 1003) {
					UIHelper.showToast(RegisterActivity.this, R.string.errmsg_register_1003);
				} else if (doneCode == 1005) {
					UIHelper.showToast(RegisterActivity.this, getText(R.string.errmsg_chptcha_msg_failed));
				} else if (doneCode == -1) {
					UIHelper.showToast(RegisterActivity.this, getText(R.string.service_busy));
				} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(RegisterActivity.this, R.string.network_disabled);
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page and session tracking here is paired with the calls in onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
}
