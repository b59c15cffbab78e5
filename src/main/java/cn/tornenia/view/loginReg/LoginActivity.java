/*
 * Signs a user in, either with an account and password or through WeChat authorization, and then
 * loads the account's data before leaving the screen. login() or pubLogin() runs the account
 * request on a worker thread; on success it hands mHandler to appConnect. From then on each reply
 * arriving in mHandler starts the next request: appConnect, user info, friend list, attention
 * list, group list, notification config. The last reply stores the notification settings and opens
 * either the main screen or registration detail. A failure at any step shows a toast and dismisses
 * the shared progress dialog. The dialog, loginType and isThirdComplete are shared between the
 * click handlers, the SDK callbacks and mHandler.
 */
package cn.tornenia.view.loginReg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.AlarmHelper;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.wx.WxUserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.push.PushHelper;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;

import com.androidquery.AQuery;
import com.pub.recorder.FileUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen that owns the progress dialog and the request objects used throughout the sign-in
 * chain.
 */
public class LoginActivity extends Activity {
	private AQuery aq;
	/**
	 * Used as msg.what when the password login fails; a successful login continues through
	 * appConnect and never posts this message.
	 */
	private final int INNER_MSG_LOGIN = 1;
	/**
	 * Same role as INNER_MSG_LOGIN, for the WeChat public-account login started by pubLogin.
	 */
	private final int INNER_PUB_LOGIN = 2;
	private final String Tag = "LoginActivity";
	// 微信handler登陆
	private UMWXHandler wxHandler;
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	private ProgressDialog prgDialog;

	private IMRequest imRequest;
	private UserRequest userReq;
	private AccountRequest accountRequest;
	private WSRequest wsReq;
	private RecommAndDynamicRequest recAndDynReq;
	/**
	 * Also set from the "relogin_type" intent extra and forwarded to the main screen by gotoMain;
	 * onResume reads it to detect an unfinished WeChat authorization.
	 */
	private int loginType = 0; // 登录类型,0普通，1微信
	/**
	 * Set to true only in the authorization onComplete callback, and no code here sets it back to
	 * false.
	 */
	private boolean isThirdComplete = false; // 第三方登录是否完成
	/**
	 * Both relogin values come from intent extras in onCreate; relogin() uses them only when both
	 * are present.
	 */
	private long relogin_uid = 0L;
	private String relogin_pswd = null;

	/**
	 * Looks the request objects up by bean name, so ApplicationContext must have them registered
	 * before this activity is created.
	 */
	public LoginActivity() {

		imRequest = (IMRequest) ApplicationContext.getBean("imRequest");
		userReq = (UserRequest) ApplicationContext.getBean("userRequest");
		accountRequest = (AccountRequest) ApplicationContext
				.getBean("accountRequest");
		wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
		recAndDynReq = (RecommAndDynamicRequest) ApplicationContext
				.getBean("reommAndDynaRequest");
	}

	/**
	 * Shared fallback for every request that throws NetworkException: closes any open dialog and
	 * shows the network-disabled toast.
	 */
	private void processNetworkDisable() {
		cancleProgressDialog();
		UIHelper.showToast(this, R.string.network_disabled);
	}

	private void gotoMain() {
		finish();
		Intent intent = new Intent(this, MainActivity_3_0.class);
		// NEW_TASK together with CLEAR_TASK empties the task, so pressing back on the main screen
		// does not return to login.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("loginType", loginType);
		startActivity(intent);
	}

	/**
	 * Sends an analytics event, then replaces this screen with the registration detail screen for
	 * accounts whose profile is not complete.
	 */
	private void gotoRegisterDetail() {
		MobclickAgent.onEvent(LoginActivity.this, "Event_REGISTER_LOGIN");
		finish();
		Intent intent = new Intent(LoginActivity.this,
				RegisterDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * Created on the thread that builds the activity, so replies posted from worker threads and
	 * request callbacks are handled on the UI thread. msg.what selects the step in the login
	 * chain, and arg1 carries its done code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int doneCode = Integer.valueOf(msg.arg1);
			// After appConnect succeeds, both club preference flags are set to 1, app constants
			// and alarms are initialised, and user info is requested as the next step.
			if (msg.what == Command.ID_appConnect) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					SharedPreferencesUtility.putInt(
							Constants.PREFERENCES_ITEM_CLUB_MATCH, 1);
					SharedPreferencesUtility.putInt(
							Constants.PREFERENCES_ITEM_CLUB_CHAT, 1);
					getAppConstants();
					AlarmHelper.init(NightSeApplication.getAppContext());

					getUserInfo();
				} else if (doneCode == 100011) {
					UIHelper.showToast(LoginActivity.this,
							getString(R.string.lb_login_msgerro_100011));
					cancleProgressDialog();
				} else if (doneCode == 100012) {
					UIHelper.showToast(LoginActivity.this,
							getString(R.string.lb_login_msgerro_100012));
					cancleProgressDialog();
				} else if (doneCode == 100013) {
					UIHelper.showToast(LoginActivity.this,
							getString(R.string.lb_login_msgerro_100013));
					cancleProgressDialog();
				} else if (doneCode == 100014) {
					UIHelper.showToast(LoginActivity.this,
							getString(R.string.lb_login_msgerro_100014));
					cancleProgressDialog();
				} else if (doneCode == -1) {
					UIHelper.showToast(LoginActivity.this,
							getText(R.string.service_busy));
					cancleProgressDialog();
				}
			} else if (msg.what == Command.ID_getUserInfo) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// 操作成功
					prgDialog
							.setMessage(getString(R.string.lb_login_loading));

					// From this point the session counts as logged in, and push is bound to the
					// user id as its alias before any further data is loaded.
					SysInfo.setLogined(true);
					UserInfo _userInfo = (UserInfo) msg.obj;
					PushHelper.startPush();
					PushHelper.bindAlias(
							NightSeApplication.getAppContext(),
							String.valueOf(_userInfo.getUserid()));
					// Every difference from the locally stored fan count is added to the new-fan
					// counter, whichever way it goes. Example: server 12, local 9 and 2 pending
					// gives 2 + |12 - 9| = 5. Server 7 against local 9 also adds 2. The keys carry
					// the user id, so each account keeps its own counts.
					int nfans = _userInfo.getNfans();
					int localFans = SharedPreferencesUtility
							.getInt(Constants.PREFERENCES_LOCAL_FANS_COUNT
									+ SysInfo.getUserid(), 0);
					if (nfans != localFans) {
						int localNewFans = SharedPreferencesUtility
								.getInt(Constants.PREFERENCES_NEW_FANS_COUNT
										+ SysInfo.getUserid(), 0);
						SharedPreferencesUtility
								.putInt(Constants.PREFERENCES_NEW_FANS_COUNT
										+ SysInfo.getUserid(), localNewFans
										+ (Math.abs(nfans - localFans)));
					}
					queryFriendList();
				} else if (doneCode == 101011) {
					UIHelper.showToast(LoginActivity.this,
							getString(R.string.lb_getUserInfo_msgerro_101011));
					cancleProgressDialog();
				} else if (doneCode == 101012) {
					UIHelper.showToast(LoginActivity.this,
							getString(R.string.lb_getUserInfo_msgerro_101012));
					cancleProgressDialog();
				} else if (doneCode == -1) {
					UIHelper.showToast(LoginActivity.this,
							getText(R.string.service_busy));
					cancleProgressDialog();
				}
			} else if (msg.what == Command.ID_queryFriendList) {

				if (doneCode == Constants.DONECODE_SUCCESS) {

					querySelfAttentionList();

				} else if (doneCode == -1) {
					UIHelper.showToast(LoginActivity.this,
							getText(R.string.service_busy));
					cancleProgressDialog();
				}

			} else if (msg.what == Command.ID_querySelfAttentionList) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					queryUserGroupList();
				} else if (doneCode == -1) {
					UIHelper.showToast(LoginActivity.this,
							getText(R.string.service_busy));
					cancleProgressDialog();
				}
			} else if (msg.what == Command.ID_queryUserGroupList) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					getNotificationConfig();
				} else if (doneCode == -1) {
					UIHelper.showToast(LoginActivity.this,
							getText(R.string.service_busy));
					cancleProgressDialog();
				}
			} else if (msg.what == Command.ID_getUserNotificationConfig) {

				// A failed reply or a missing body ends the chain with the dialog closed and no
				// navigation.
				JSONObject body = (JSONObject) msg.obj;
				if (doneCode != Constants.DONECODE_SUCCESS || body == null) {
					cancleProgressDialog();

					if (doneCode == -1) {
						UIHelper.showToast(LoginActivity.this,
								getText(R.string.service_busy));
						cancleProgressDialog();
						return;
					}
					return;
				}
				boolean mreciev_newmsg_flag, mshow_msgcotent_flag, minvite_friend_flag, mdynamic_dynamic_flag;
				boolean mvoice_flag, mviber_flag;
				String mperiod_excuse_flag;
				int iflag = 0;
				// Each int field becomes true only when it equals 1, so 0 or any other value means
				// off. A missing field throws JSONException, which closes the dialog without
				// leaving the screen.
				try {
					// 1 表示开启

					iflag = body.getInt("open");
					if (iflag == 1) {
						mreciev_newmsg_flag = true;
					} else {
						mreciev_newmsg_flag = false;
					}
					iflag = body.getInt("show");
					if (iflag == 1) {
						mshow_msgcotent_flag = true;
					} else {
						mshow_msgcotent_flag = false;
					}
					iflag = body.getInt("invite");
					if (iflag == 1) {
						minvite_friend_flag = true;
					} else {
						minvite_friend_flag = false;
					}

					iflag = body.getInt("dynamic");
					if (iflag == 1) {
						mdynamic_dynamic_flag = true;
					} else {
						mdynamic_dynamic_flag = false;
					}
					if (body.getString("period") == null) {
						mperiod_excuse_flag = "";
					} else {
						mperiod_excuse_flag = body.getString("period");
					}

					iflag = body.getInt("sound");
					if (iflag == 1) {
						mvoice_flag = true;
					} else {
						mvoice_flag = false;
					}
					iflag = body.getInt("vibrate");
					if (iflag == 1) {
						mviber_flag = true;
					} else {
						mviber_flag = false;
					}

					// The values are stored again under the client's own key names as a single
					// JSON string in preferences.
					JSONObject msgNotify = new JSONObject();
					msgNotify.put("open_recive_msg",
							mreciev_newmsg_flag);
					msgNotify.put("show_msg",
							mshow_msgcotent_flag);
					msgNotify.put("show_viber", mviber_flag);
					msgNotify.put("show_voice", mvoice_flag);

					msgNotify.put("show_friend",
							minvite_friend_flag);
					msgNotify.put("show_dynamic",
							mdynamic_dynamic_flag);
					msgNotify.put("excuse_time",
							mperiod_excuse_flag);
					SharedPreferencesUtility.putString(
							Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT,
							msgNotify.toString());

					cancleProgressDialog();
					// Routing by stored login type and status. For type 0, status 0 or 1 opens
					// main and -2 opens registration detail. For type 1, only status 1 opens main,
					// while 0 or -2 opens registration detail. Any other combination keeps the
					// user here with the dialog closed.
					int login_status = SharedPreferencesUtility.getInt(
							"loginStatus" + SysInfo.getUserid(), 0);
					int login_tpye = Integer.parseInt(SharedPreferencesUtility
							.getString("logtype", String.valueOf(0)));
					LogUtil.info(Tag, "login_status = " + login_status);

					if (login_tpye == 0) {
						if (login_status == 0 || login_status == 1) {
							gotoMain();
						} else if (login_status == -2) {
							gotoRegisterDetail();
						}
					} else if (login_tpye == 1) {
						if (login_status == 1) {
							gotoMain();
						} else if (login_status == -2 || login_status == 0) {
							gotoRegisterDetail();
						}
					}

				} catch (JSONException e1) {
					cancleProgressDialog();
				}
			} else if (msg.what == INNER_MSG_LOGIN) {
				if (doneCode != Constants.DONECODE_SUCCESS) {
					cancleProgressDialog();

					if (doneCode == 1001) {
						UIHelper.showToast(LoginActivity.this,
								getText(R.string.errmsg_user_not_exists));
					} else if (doneCode == 1002) {
						UIHelper.showToast(LoginActivity.this,
								getText(R.string.errmsg_password_wrong));
					} else if (doneCode == 1003) {
						UIHelper.showToast(LoginActivity.this,
								getText(R.string.errmsg_userid_forbiden));
					} else if (doneCode == 1004) {
						UIHelper.showToast(LoginActivity.this,
								getText(R.string.errmsg_userid_login_invaild));
					} else if (doneCode == -1) {
						UIHelper.showToast(LoginActivity.this,
								getText(R.string.service_busy));
					} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
						UIHelper.showToast(LoginActivity.this,
								R.string.network_disabled);
					}
				}
			} else if (msg.what == INNER_PUB_LOGIN) {

				// For the public login, code 1001 is shown as the forbidden-account message rather
				// than the user-not-exists message used above.
				if (doneCode != Constants.DONECODE_SUCCESS) {
					cancleProgressDialog();
					if (doneCode == 1001) {
						UIHelper.showToast(LoginActivity.this,
								getText(R.string.errmsg_userid_forbiden));
					} else if (doneCode == -1) {
						UIHelper.showToast(LoginActivity.this,
								getText(R.string.service_busy));
					} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
						// 网络错误
						UIHelper.showToast(LoginActivity.this,
								R.string.network_disabled);
					}
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					processNetworkDisable();
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Passes a null handler, so no reply reaches this screen; a NetworkException is ignored so the
	 * chain continues with getUserInfo.
	 */
	private void getAppConstants() {

		try {
			accountRequest.getAppConstants(null);
		} catch (NetworkException e) {

		}
	}

	/**
	 * Reads the relogin extras, where "relogin_type" is parsed with Integer.valueOf and a
	 * non-numeric value throws. It pre-fills the saved username and wires the buttons. WeChat
	 * setup needs aq to exist first, and relogin runs last once views and the handler are ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_login_3_0);
		Intent intent = getIntent();
		relogin_uid = intent.getLongExtra("relogin_uid", 0);
		if (intent.getStringExtra("relogin_type") != null)
			loginType = Integer.valueOf(intent.getStringExtra("relogin_type"));
		if (intent.getStringExtra("relogin_pswd") != null)
			relogin_pswd = intent.getStringExtra("relogin_pswd");

		aq = new AQuery(this);
		String phone = SharedPreferencesUtility.getString("username", "");
		aq.id(R.id.et_login_account).text(phone);

		aq.id(R.id.btn_login_login).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(LoginActivity.this, "Event_Normal_Login");
				loginType = 0;
				// The network check and the empty-field check both come before any dialog is
				// shown, so an early return leaves nothing to dismiss.
				if (!NetworkHelper.checkPhoneNetWork(LoginActivity.this)) {
					processNetworkDisable();
					return;
				}
				String username = ((EditText) findViewById(R.id.et_login_account))
						.getText().toString();
				String password = ((EditText) findViewById(R.id.et_login_pwd))
						.getText().toString();

				if ((username.length() == 0) || (password.length() == 0)) {
					UIHelper.showToast(LoginActivity.this, R.string.register_not_enough);
					aq.id(R.id.et_login_account).getEditText().requestFocus();
					return;
				}
				// Hides the soft keyboard before the blocking progress dialog appears.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				login(username, password, loginType);
				// The password is stored in SysInfo right after the worker thread starts, so it is
				// saved whatever the login result.
				SysInfo.setPassword(password);
			}
		});

		aq.id(R.id.tv_login_toregister).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				LoginActivity.this.startActivity(intent);

			}
		});
		
		aq.id(R.id.tv_login_forgetpwd).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, PasswordForgetActivity.class);
				LoginActivity.this.startActivity(intent);

			}
		});

		initWeiXinLogin();
		
		relogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.info(Tag, "onResume");
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		// 微信授权未完成时取消进度条
		if (loginType == 1 && !isThirdComplete) {
			cancleProgressDialog();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Automatic login for a password relogin only: the uid is sent as the username string, and it
	 * runs only when the uid is non-zero, a password was given, and the type is 0.
	 */
	private void relogin() {
		if ((relogin_uid != 0L) && (relogin_pswd != null)
				&& (loginType == 0)) {
			login(String.valueOf(relogin_uid), relogin_pswd, loginType);
		}
	}

	// 初始化微信相关
	private void initWeiXinLogin() {
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		// 添加微信平台
		wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		wxHandler.setRefreshTokenAvailable(false);
		aq.id(R.id.iv_login_wxlogin).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type is set before the checks, so the login type stays 1 even when the click
				// stops early.
				loginType = 1;

				// Checks that the WeChat client is installed before the network check, so a
				// missing client is reported first.
				boolean isInstalledWx = mController.getConfig()
						.getSsoHandler(10086).isClientInstalled();
				if (!isInstalledWx) {
					UIHelper.showToast(getApplicationContext(), "请安装微信");
					return;
				}
				if (!NetworkHelper.checkPhoneNetWork(LoginActivity.this)) {
					processNetworkDisable();
					return;
				}
				// 开始授权第三方登陆
				mController.doOauthVerify(LoginActivity.this,
						SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

							@Override
							public void onStart(SHARE_MEDIA platform) {
								Toast.makeText(LoginActivity.this, "授权开始",
										Toast.LENGTH_SHORT).show();
								showProgressDialog("正在打开微信");
							}

							@Override
							public void onError(SocializeException e,
									SHARE_MEDIA platform) {
								Toast.makeText(LoginActivity.this, "授权错误",
										Toast.LENGTH_SHORT).show();
								cancleProgressDialog();
							}

							@Override
							public void onComplete(Bundle value,
									SHARE_MEDIA platform) {
								cancleProgressDialog();
								isThirdComplete = true;
								if (value != null
										&& !StringUtil.isEmpty(value
												.getString("uid"))) {
									// 授权成功
									showProgressDialog(getString(R.string.lb_login_director));
									Toast.makeText(LoginActivity.this, "授权成功.",
											Toast.LENGTH_SHORT).show();

									// 获取用户信息
									getWxUserInfo();

								} else {
									Toast.makeText(LoginActivity.this, "授权失败",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onCancel(SHARE_MEDIA platform) {
								cancleProgressDialog();
							}
						});

			}
		});
	}

	/**
	 * Fetches the WeChat profile and, when the status is 200 with a non-null map, copies it into a
	 * WxUserInfo for pubLogin. Each value goes through String.valueOf, so a missing key becomes
	 * the text "null". An empty sex defaults to 2, and non-numeric sex text throws
	 * NumberFormatException.
	 */
	public void getWxUserInfo() {
		mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
						Toast.makeText(LoginActivity.this,
								"getPlatformInfo onStart", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if (status == 200 && info != null) {
							String unionid = String.valueOf(info
									.get("unionid"));// 该用户在微信系统的唯一id
							String nickName = String.valueOf(info
									.get("nickname"));// 微信名称
							String sex = String.valueOf(info.get("sex"));
							String headimgurl = String.valueOf(info
									.get("headimgurl"));
							String province = String.valueOf(info
									.get("province"));
							String city = String.valueOf(info.get("city"));
							WxUserInfo wxUserInfo = new WxUserInfo();
							wxUserInfo.setUnionid(unionid);
							wxUserInfo.setNickName(nickName);
							wxUserInfo
									.setSex(StringUtil.isNullOrEmpty(sex) ? 2
											: Integer.valueOf(sex));
							wxUserInfo.setHeadimgurl(headimgurl);
							wxUserInfo.setProvince(province);
							wxUserInfo.setCity(city);
							pubLogin(wxUserInfo, loginType);
						} else {
							Log.d("LoginActivity", "weixin getuserinfo error =："
									+ status);
						}
					}
				});
	}

	/**
	 * The dialog is shown on the calling thread, and the blocking request runs on a new thread. On
	 * success, appConnect is started with mHandler and nothing is posted. Otherwise
	 * INNER_MSG_LOGIN is sent with the server code, or with DONECODE_FAILED_NETWORK on exception.
	 */
	private void login(final String username, final String passwd,
			final int loginType) {

		showProgressDialog(getString(R.string.lb_logining));
		Runnable loginTd = new Runnable() {
			@Override
			public void run() {
				AccountRequest accountRequest = (AccountRequest) ApplicationContext
						.getBean("accountRequest");
				// The message is obtained before the try block so that both failure paths fill and
				// send the same message.
				Message message = mHandler.obtainMessage(INNER_MSG_LOGIN);
				try {
					int donecode = accountRequest.login(username, passwd,
							loginType);
					if (donecode == Constants.DONECODE_SUCCESS) {
						BusiRequest busiRequest = (BusiRequest) ApplicationContext
								.getBean("busiRequest");
						busiRequest.appConnect(mHandler);
						return;
					} else {
						message.arg1 = donecode;
					}
				} catch (NetworkException e) {
					message.arg1 = Constants.DONECODE_FAILED_NETWORK;
				}
				mHandler.sendMessage(message);
			}
		};
		new Thread(loginTd).start();
	}

	// 公共账号登录
	private void pubLogin(final WxUserInfo wxUserInfo, final int LoginType) {
		Runnable loginTd = new Runnable() {
			@Override
			public void run() {
				AccountRequest accountRequest = (AccountRequest) ApplicationContext
						.getBean("accountRequest");

				Message msg = mHandler.obtainMessage(INNER_PUB_LOGIN);
				try {
					int doneCode = accountRequest.publicLogin(wxUserInfo,
							LoginType);
					if (doneCode == Constants.DONECODE_SUCCESS) {
						BusiRequest busiRequest = (BusiRequest) ApplicationContext
								.getBean("busiRequest");
						busiRequest.appConnect(mHandler);
						return;
					} else {
						msg.arg1 = doneCode;
					}
				} catch (NetworkException e) {
					msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
				}

				mHandler.sendMessage(msg);
			}
		};
		new Thread(loginTd).start();
	}

	/**
	 * On a worker thread, copies the bundled head image into the user image directory and zips it
	 * twice. It uploads the zip with src "2", then creates a type-12 dynamic from the first two
	 * returned uuids, sized "640|640". Example: uuids "a|b" give resource "a|b". Fewer than two
	 * uuids throws inside the try block, and every exception is only printed.
	 */
	private void createDynamicWithHead() {

		Runnable dynamicHeadRb = new Runnable() {

			@Override
			public void run() {
				try {
					String copyPath = FileUtility.getLocalUserImagePath()
							.getAbsolutePath()
							+ File.separator
							+ "tornenia_head.jpg";
					File copyFile = new File(copyPath);
					FileUtil.copyFileFromAssert(LoginActivity.this,
							"tornenia_head.jpg", copyFile);
					if (copyFile == null || copyFile == null) {
						return;
					}
					File[] files = { copyFile, copyFile };
					HashMap<String, String> headerParams = new HashMap<String, String>();
					String res = copyFile.getName() + "|" + copyFile.getName();
					headerParams.put("res", res);
					headerParams.put("src", "2");
					InputStream bs = FileUtility.getZipInputStream(files);
					JSONObject ret = wsReq.uploadMultifiles(bs, headerParams);
					System.out.println("Ret = " + ret);
					String uids = ret.getString("uuids");
					// The pipe is a regex metacharacter, so it must be escaped for split.
					String[] uids_starts = uids.split("\\|");
					int doneCode = ret.getInt("doneCode");
					if (doneCode == Constants.DONECODE_SUCCESS) {
						DynamicInfo dynInfo = new DynamicInfo();
						// Latitude, longitude and city code all come from the last known location,
						// which must be set before this runs.
						dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
						dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
						UserLocation userLocation = UserHelper
								.getUserLocation(SysInfo.getLastLocation());
						String citycode = userLocation.getCitycode();
						dynInfo.setCitycode(citycode);
						String res1 = uids_starts[0] + "|" + uids_starts[1];
						dynInfo.setContent("TorneNia! 玩个痛快");
						dynInfo.setResource(res1);
						String resize = "640|640";
						dynInfo.setRessize(resize);
						dynInfo.setType(12);
						recAndDynReq.createDynamicInfo(dynInfo, mHandler);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(dynamicHeadRb).start();
	}

	/**
	 * Sends the locally stored friend-list version, or 0 when none is saved; the reply arrives as
	 * Command.ID_queryFriendList.
	 */
	private void queryFriendList() {
		try {
			JSONObject body = new JSONObject();
			JSONHelper.putInt(body, "version",
					SharedPreferencesUtility.getInt(
							Constants.PREFERENCES_LOCAL_FRIEND_VERSION, 0));
			wsReq.excute(new HttpCMParameter(
					"/service/excute",
					Command.ID_queryFriendList, mHandler, HttpMethod.POST,
					body));
		} catch (NetworkException e) {
			processNetworkDisable();
		}
	}

	/**
	 * Sends a freshly constructed UserInfo to the register-info update, with mHandler as the reply
	 * target.
	 */
	private void updateUserInfo() {
		try {
			userReq.updateUserRegisterInfo(new UserInfo(), mHandler);
		} catch (NetworkException e) {
			processNetworkDisable();
		}
	}

	/**
	 * Requests the profile of the current SysInfo user id; the reply arrives as
	 * Command.ID_getUserInfo and carries a UserInfo in msg.obj.
	 */
	private void getUserInfo() {
		try {
			JSONObject body = new JSONObject();
			JSONHelper.putLong(body, "tuserid", SysInfo.getUserid());
			wsReq.excute(new HttpCMParameter(
					"/service/excute",
					Command.ID_getUserInfo, mHandler, HttpMethod.POST, body));
		} catch (NetworkException e) {
			processNetworkDisable();
		}
	}

	/**
	 * Sends an empty body; the reply's JSON body arrives in msg.obj and is parsed by the
	 * notification-config branch of mHandler.
	 */
	private void getNotificationConfig() {
		try {
			JSONObject body = new JSONObject();
			wsReq.excute(new HttpCMParameter(
					"/service/excute",
					Command.ID_getUserNotificationConfig, mHandler,
					HttpMethod.POST, body));
		} catch (NetworkException e) {
			processNetworkDisable();
		}
	}

	/**
	 * Sends the stored attention-list version, defaulting to 0; success moves on to the group
	 * list.
	 */
	private void querySelfAttentionList() {
		try {
			JSONObject body = new JSONObject();
			int oldVersion = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_USER_ATTENTION_VERSION, 0);
			JSONHelper.putInt(body, "version", oldVersion);
			wsReq.excute(new HttpCMParameter(
					"/service/excute",
					Command.ID_querySelfAttentionList, mHandler, HttpMethod.POST,
					body));
		} catch (NetworkException e) {
			processNetworkDisable();
		}
	}

	private void queryUserGroupList() {
		try {
			JSONObject body = new JSONObject();
			// The int version from preferences is widened to long by putLong.
			JSONHelper.putLong(
					body,
					"version",
					SharedPreferencesUtility.getInt(
							Constants.PREFERENCES_LOCAL_GROUP_VERSION, 0));
			wsReq.excute(new HttpCMParameter(
					"/service/excute",
					Command.ID_queryUserGroupList, mHandler,
					HttpMethod.POST, body));
		} catch (NetworkException e) {
			processNetworkDisable();
		}
	}

	/**
	 * Indeterminate and not cancelable, so only cancleProgressDialog closes it; the new dialog
	 * replaces the reference held in prgDialog.
	 */
	private void showProgressDialog(String tipname) {
		prgDialog = ProgressDialog.show(this, null, tipname, true, false);
	}

	/**
	 * Does nothing when no dialog is showing, so the repeated calls on error paths are harmless;
	 * clearing the field lets the next show create a fresh dialog.
	 */
	private void cancleProgressDialog() {
		if (prgDialog != null && prgDialog.isShowing()) {
			prgDialog.dismiss();
			prgDialog = null;
		}
	}

}
