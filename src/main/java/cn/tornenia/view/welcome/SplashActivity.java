/*
 * Shows the launch screen, then routes to the guide, login, profile-completion or main screen.
 * onCreate reads an optional tab extra, starts analytics, requests app constants and the
 * first-open report, and then calls directorTo. directorTo turns stored preferences into
 * directorFlag and calls startSplashScreen. That method starts a thread that waits up to three
 * seconds, or less after a touch or onDestroy, and then posts INNER_MSG_SPLASH to mHandler, which
 * picks the next screen from directorFlag on the main thread. The same handler swaps in a cached
 * splash image after one second and takes version results from getLatestVersion, whose dialog
 * either blocks or hands back to directorTo.
 */
package cn.tornenia.view.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.loginReg.RegisterDetailActivity;

import com.pub.recorder.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

/**
 * 功能：
 * 应用启动欢迎页
 * network 通讯，读取应用级别的常量等信息
 */
public class SplashActivity extends Activity {
	
	private final String Tag = "SplashActivity";
	/**
	 * Cleared by a touch or by onDestroy; the wait loop in startSplashScreen checks it on each
	 * tick and stops early once it is false.
	 */
	protected boolean _active = true;
	/**
	 * In milliseconds; the loop counts in 1000 ms steps, so 3000 gives three ticks.
	 */
	protected int _splashTime = 3000;
	
	private final int INNER_MSG_SPLASH = 0x70;
	private final int INNER_MSG_RECONNECT_WS = 0x71;
	private final int INNER_MSG_RECONNECT_CM = 0x72;
	private final int INNER_MSG_CHECK_VERSION = 0x73;
	private final int INNER_MAS_BUSINESS  = 0x74;
	private Dialog dialog;
	private ImageView splash_image;
	
	private int directorFlag = 0; //0 首次使用；1 未登录；2 未完善资料；3 正常登陆；
	/**
	 * Replaced by the launching intent's "tab" extra when present, and passed on to the main and
	 * login screens.
	 */
	private String Tab = "HOME";
	private AccountRequest accountRequest = (AccountRequest) ApplicationContext.getBean("accountRequest");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		splash_image = (ImageView) findViewById(R.id.splash_image);
		if(getIntent().hasExtra("tab")) Tab = getIntent().getStringExtra("tab");
		youmengAnalysisStart();
		getAppConstants();
		appFirstOpen();//记录是否是第一启动
		directorTo();
	}
	
	/**
	 * Copies the bundled video asset into the constants directory only when the target file is
	 * missing; the copy runs on a new thread so the UI thread is not held up.
	 */
	private void copyMp4ToSD(){
		File mp4Fils = new File(FileUtility.getSystemContantsPath(), "welcome.mp4");
		if (!FileUtility.isFileExist(mp4Fils.getAbsolutePath())) {
			Runnable rb = new Runnable() {

				@Override
				public void run() {
					String copyPath = FileUtility.getSystemContantsPath();
					File targetFile = new File(copyPath, "welcome.mp4");
					FileUtil.copyFileFromAssert(SplashActivity.this, "oppo.mp4", targetFile);
				}
			};
			new Thread(rb).start();
		}
	}
	
	private void youmengAnalysisStart() {
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Ends the wait loop at its next tick, so its thread lets the closed screen go.
		_active = false;
		super.onDestroy();
	}
	
	private void checkAppVersion(final JSONObject result) {
		// Without a newver object there is no dialog, and routing goes on at once.
		if (result.has("newver")) {
			JSONObject newver = (JSONObject)JSONHelper.getObject(result, "newver");
			final String url = JSONHelper.getString(newver, "url");
			String remark = "";
			if(newver.has("remark")){
				remark = JSONHelper.getString(newver, "remark");
				String newRemark="";
				// Split takes a regex, hence the escaped bar; "Fix A|Fix B" becomes "Fix A\nFix
				// B\n", one line per item in the dialog.
				if(remark.contains("|")){
					String[] splietRemark = remark.split("\\|");
					for(int i=0;i<splietRemark.length;i++){
						newRemark+=splietRemark[i]+"\n";
					}
					remark = newRemark;
				}
			}
			TextView remarkTv = new TextView(SplashActivity.this);
			remarkTv.setText(remark);
			remarkTv.setTextColor(UIHelper.getColorStateList(SplashActivity.this,R.color.white)); 
			remarkTv.setTextSize(18);
			
			// With ismust equal to 1 the dialog has only the download button and cannot be
			// cancelled, so the user cannot continue past it; otherwise the cancel button resumes
			// routing through directorTo.
			if (JSONHelper.getInt(newver, "ismust") == 1) {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.lb_version)
				        .setView(remarkTv)
						.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent();
								intent.setData(Uri.parse(url));
								intent.setAction(Intent.ACTION_VIEW);
								startActivity(intent);
							}
						})
						.create();
				dialog.setCancelable(false);
				dialog.show();
			} else {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.lb_version)
						.setView(remarkTv)
						.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent();
								intent.setData(Uri.parse(url));
								intent.setAction(Intent.ACTION_VIEW);
								startActivity(intent);
							}
						})
						.setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								directorTo();
							}
						})
						.create();
				dialog.setCancelable(false);
				dialog.show();	
			}
		} else {
			directorTo();
		}
	}
	
	//根据用户使用的状态确定进入 欢迎页/登录页/主页面
	private void directorTo() {
		//第一次使用
		int isFirst = SharedPreferencesUtility.getInt("app_first_time_use", 1);
		// With nothing stored, the default 1 means a first launch, so the guide is chosen until
		// IntroduceActivity writes 0.
		if(isFirst==1) {
			directorFlag = 0;
			startSplashScreen();
		}else {
			// A stored user id of 0, or none at all, counts as not logged in.
			long user_id = SharedPreferencesUtility.getLong("userid", 0);
			//没有登录
			if(user_id == 0){  
				directorFlag = 1;
				startSplashScreen();
			}else{
				// Keys are per user, e.g. loginState42 for id 42. Trace: logtype "0" with state 1
				// and status 0 or 1 gives flag 3 (main), and status -2 gives flag 2. Logtype "1"
				// needs status 1 for flag 3, while status 0 or -2 gives flag 2 (profile
				// completion). A state other than 1 gives flag 1 (login).
				int login_state = SharedPreferencesUtility.getInt("loginState"+user_id, 0);
				int login_status = SharedPreferencesUtility.getInt("loginStatus"+user_id, 0);
				int login_tpye = Integer.parseInt(SharedPreferencesUtility.getString("logtype", String.valueOf(0)));
				// A logged-in status not matched below goes to the login screen, which shows no
				// other screen for it either.
				if(login_state == 1){//已经登陆
					if(login_tpye == 0){
						if(login_status == 0 || login_status == 1) {
							directorFlag = 3;
							SysInfo.setBusiConnectionState(1);
							startSplashScreen();
						} else if(login_status == -2) {
							//补充信息
							directorFlag = 2;
							startSplashScreen();
						} else {
							directorFlag = 1;
							startSplashScreen();
						}
					}else if(login_tpye == 1){
						if(login_status == 1) {
							directorFlag = 3;
							SysInfo.setBusiConnectionState(1);
							startSplashScreen();
						}else if(login_status == -2 || login_status == 0) { //登录未完成，继续完成信息
							directorFlag = 2;
							startSplashScreen();
						} else {
							directorFlag = 1;
							startSplashScreen();
						}
					}
				}else{ //未登录
					directorFlag = 1;
					startSplashScreen();
				}
			}
		}
	}
	
	private void connectNetFailed() {
		dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.network_disabled)
			.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					dialog.dismiss();
					dialog = null;
					gotoLogin();
				}
			})
			.create();
		// A touch outside does not close it; the OK button dismisses it and goes to login.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void gotoMain() {
		// Finishing the splash before starting the next screen keeps it off the back stack, so
		// back from the next screen does not return here.
		finish();
		Intent intent = new Intent(this, MainActivity_3_0.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		String logtype = SharedPreferencesUtility.getString("logtype", "0");
		intent.putExtra("tab", Tab);
		// The stored logtype string is forwarded as is, "0" when none is stored.
		intent.putExtra("logtype", logtype);
		startActivity(intent);
	}
	
	private void gotoIntroduce() {
		finish();
		new Intent(this, IntroduceActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(new Intent(this, IntroduceActivity.class));
	}

	private void gotoRegisterDetail() {
		finish();
		Intent intent = new Intent(this, RegisterDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	private void gotoLogin() {
		finish();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("tab", Tab);
		startActivity(intent);
	}
	
	/*
	 * 获取常量信息
	 */
	private void getAppConstants() {
		try {
			// A NetworkException is dropped so startup carries on without the constants.
			accountRequest.getAppConstants(null);
		} catch (NetworkException e) {
		}
	}
	
	/*
	 * 获取最新的apk版本
	 */
	private void getLatestVersion() {
		Runnable tagTd = new Runnable() {

			@Override
			public void run() {
				// The message is taken before the request so both branches can send it. arg1
				// carries doneCode, or -1 when that field is absent, or the network-failure code
				// when the request throws.
				Message msg = mHandler.obtainMessage(INNER_MSG_CHECK_VERSION);
				try {
					JSONObject result = accountRequest.getLatestVersion();
					msg.obj = result;
					int doneCode = JSONHelper.getInt(result, "doneCode", -1);
					msg.arg1 = doneCode;
				} catch (NetworkException e) {
					msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
				}
				mHandler.sendMessage(msg);
			}
		};
		new Thread(tagTd).start();
	}
	private void appFirstOpen(){
		// The first-open report is sent whenever this stored flag is not true.
		boolean isFirstOpen = SharedPreferencesUtility.getBoolean("nightse_first_open", false);
		if(!isFirstOpen){
			accountRequest.firstOpen();
		}
	}
	
	
	/**
	 * Built as a field while the activity is created on the main thread, so messages sent from the
	 * worker threads below are handled there, where dialogs and screen changes must run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A splash screen already closed, as by back, goes to no next screen.
			if (msg.what == INNER_MSG_SPLASH && !isFinishing()) {
				Log.i(Tag, "INNER_MSG_SPLASH");
				switch (directorFlag) {
					case 0: gotoIntroduce();break;
		            case 1: gotoLogin(); break;
		            case 2: gotoRegisterDetail();break; //注册未完成
		            case 3: gotoMain();break;
		        }
			}else if(msg.what == INNER_MSG_CHECK_VERSION){
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					JSONObject result = (JSONObject)msg.obj;
					checkAppVersion(result);
				} else if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					directorTo();
				}
			}else if(msg.what == INNER_MAS_BUSINESS){
				// Reached one second into the splash; the splash image is replaced by the cached
				// file only when that file exists.
				File businessFile = FileUtility.getTempCropedFile("tempBusinessImAGE1.jpg");
				if(businessFile.exists()){
					splash_image.setImageURI(FileUtility.getTempCropedUri("tempBusinessImAGE1.jpg"));
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	private void startSplashScreen() {
		// Queues the image-swap message one second after the splash starts.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(INNER_MAS_BUSINESS);
				mHandler.sendMessage(msg);
			}}, 1000);

		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Trace with _splashTime 3000: waited becomes 1000, 2000, 3000 over three
					// one-second sleeps, so the screen holds for about three seconds. Clearing
					// _active ends the loop after the sleep in progress.
					while (_active && (waited < _splashTime)) {
						if (_active) {
							waited += 1000;
						}
						sleep(1000);
						Log.i(Tag, new StringBuilder(String.valueOf(waited)).toString());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Sent from finally so routing still happens if the sleep is interrupted; the
					// handler then skips routing when the activity is already finishing.
					Message msg = mHandler.obtainMessage(INNER_MSG_SPLASH);
					mHandler.sendMessage(msg);
				}
			}
		};
		splashThread.start();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A tap cuts the wait short; returning true consumes the gesture.
			_active = false;
		}
		return true;
	}
}
