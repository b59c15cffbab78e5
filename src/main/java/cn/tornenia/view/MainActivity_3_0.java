package cn.tornenia.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.dynamic.DynamicFragment;
import cn.tornenia.view.homeview.HomeFragment_3_0;
import cn.tornenia.view.latestmessage.MessageFrament_3_0;
import cn.tornenia.view.myview.MySpaceFragment_3_0;
import cn.tornenia.view.myview.account.BindingMobileActivity;
import cn.tornenia.view.publish.PublishChat5Activity;
import cn.tornenia.view.publish.PublishChat5ConditionActivity;

import org.json.JSONObject;

public class MainActivity_3_0 extends BaseActivity implements View.OnClickListener, MainTabFragment.OnTabClickListener {

	private final String Tag="MainActivity_3_0";
	private MainTabFragment mainTabFragment;
	//各个Fragment界面,用于切换Fragment显示
	private Fragment homeFragment=null;
	private MessageFrament_3_0 msgFragment=null;
	private Fragment publishChat5Fragment=null;
	private DynamicFragment dynamicFragment=null;
	private MySpaceFragment_3_0 myspaceFragment=null;	
	private Fragment mCurrentFragment = null;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_appReconnect) {
				// 通知重连结果（成功或失败）
				int donecode = msg.arg1;
				if (donecode == Constants.DONECODE_SUCCESS) {

				} else if (donecode == Constants.DONECODE_FAILED_NETWORK) {
					// 网络异常，重连失败
					appReconnect();
				}
			}else if(msg.what == Command.ID_getFivespotPublishStatus){
				if(msg.arg1 == 0){
					int status = JSONHelper.getInt((JSONObject)msg.obj, "status", 2);
					if(status == 0){
						Intent intent = new Intent(MainActivity_3_0.this,PublishChat5Activity.class);
						startActivity(intent);
					}else if(status == 1){
						UIHelper.showToast(MainActivity_3_0.this, R.string.lb_chat5_publish_tip);
					}
				}
			}else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// 通知服务器操作结果
				int donecode = msg.arg1;
				if (donecode == Constants.DONECODE_FAILED_NETWORK && msg.arg2 != Command.ID_getFivespotPublishStatus && msg.arg2 == Command.ID_appReconnect) {
					appReconnect();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_3_0);
		
		//设置默认的Fragment
		mainTabFragment=(MainTabFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_bottom_menu);
		mainTabFragment.setOnTabClickListener(this);
		mainTabFragment.setMessageNum();
		if(homeFragment == null){
			homeFragment = new HomeFragment_3_0();
			mCurrentFragment = homeFragment;
		}	
		addFrament(R.id.tabcontent,homeFragment);
		// 调用方以 "tab" 指定打开的页签: "ME" 为个人空间, 其余 (如 "HOME") 为主页
		if ("ME".equals(getIntent().getStringExtra("tab"))) {
			mainTabFragment.getView().findViewById(R.id.ll_myspace).performClick();
		}
		
		getLatestVersion();
		
		//判断是否绑定手机
		checkBindMobile();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 检查连接，如果未连接，进行重连
		appReconnect();
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onTabClick(MainTabFragment.TabAction action) {
		
		switch(action){
		case HOME:	//转到主页
			if (homeFragment == null) {
				homeFragment = new HomeFragment_3_0();
				addFrament(R.id.tabcontent,homeFragment);
				
			}
			if( mCurrentFragment !=homeFragment) {
				hideFragment(mCurrentFragment);				
				showFragment(homeFragment);
				mCurrentFragment = homeFragment;
			}
			break;
		case DYNAMIC:	//转到动态
        	if(dynamicFragment == null){
        		dynamicFragment = new DynamicFragment();
        		addFrament(R.id.tabcontent,dynamicFragment);
        	}
        	if(mCurrentFragment!=dynamicFragment){
        		hideFragment(mCurrentFragment);
        		showFragment(dynamicFragment);
        		mCurrentFragment = dynamicFragment;
        	}        	
            break;
		case DISCOVER:
			
    		if(getDataProgress() < 80){
    			//跳转到数据完整界面
    			Intent intent = new Intent(this,PublishChat5ConditionActivity.class);
    			startActivity(intent);
    		}else{
	    		RedPacketRequest redPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
	    		try {
					redPacketRequest.getFivespotPublishStatus(handler);
				} catch (NetworkException e) {
				}
    		}
        	
            break;
            
		case MESSAGE:	//转到消息界面
        	if(msgFragment == null){
        		msgFragment = new MessageFrament_3_0();
        		addFrament(R.id.tabcontent,msgFragment);
        	}
        	if(mCurrentFragment!=msgFragment){
        		hideFragment(mCurrentFragment);
        		showFragment(msgFragment);	
        		mCurrentFragment = msgFragment;
        		//如果界面已加载  刷新消息列表
        		if(msgFragment.isAdded()){
        			msgFragment.doLoadChatFromDB();
        		}
        	}        	
            break;
		case MYSPACE:
        	if(myspaceFragment == null){
        		myspaceFragment = new MySpaceFragment_3_0();
        		addFrament(R.id.tabcontent,myspaceFragment);
        	}
        	if(mCurrentFragment!=myspaceFragment){
        		hideFragment(mCurrentFragment);
        		showFragment(myspaceFragment);
        		mCurrentFragment = myspaceFragment;
        	}
            break;
           
		default:
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
	
	@Override
	protected void onReceiveMessage(EventDataBase data) {
		super.onReceiveMessage(data);
		/******************************进行消息提醒*******************************/
		if (data.getName().equals("EventDataRmPrivate") || data.getName().equals("EventDataRmActivityInvite")
				|| data.getName().equals("EventDataRmGroup") || data.getName().equals("EventDataReceiveApplyJoinInGroup")
				|| data.getName().equals("EventDataRmActivity")
				|| data.getName().equals("EventDatarRceiveTakeupFivespot")|| data.getName().equals("EventDataReceiveAcceptFivespot")
				|| data.getName().equals("EventDataRmChatRoom")) {
			mainTabFragment.setMessageNum();
			if(msgFragment != null)
				msgFragment.doLoadChatFromDB();
		} else if (data.getName().equals("EventDataReceiveInvite")
				|| data.getName().equals("EventDataReceiveInviteAccept")
				|| data.getName().equals("EventDataReceiveRemoveFriend")
				|| data.getName().equals("EventDataReceiveAttention")) {
		} else if (data.getName().equals("EventDataReceiveDynamicReply")) {
			mainTabFragment.setDynamicNum();
			if (dynamicFragment != null && dynamicFragment.isAdded())
				dynamicFragment.showUnreadDynmicInfo();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogUtil.info(Tag, "onActivityResult ,");
		if(requestCode == Constants.REQUEST_DYNAMIC_COUNT){
			mainTabFragment.setDynamicNum();
			dynamicFragment.showUnreadDynmicInfo();
		}
		else if(requestCode == Constants.REQUEST_MSG_NUM){
			//处理消息页对应消息界面返回
			msgFragment.doLoadChatFromDB();
			mainTabFragment.setMessageNum();
		}
	}

	private void appReconnect() {
		try {
			if (!NetworkHelper.isConnected()) {
				NetworkHelper.connect(handler);
			}
		} catch (NetworkException e) {
		}
	}

	private void checkBindMobile() {
    	String mobile = SharedPreferencesUtility.getString("hasmobile", "");
    	if (StringUtility.isBlank(mobile)) {
    		Intent intent = new Intent(this,BindingMobileActivity.class);
    		startActivity(intent);
    	}
	}

	/**
	 * 获取当前用户资料完整度
	 */
	private int getDataProgress() {
		UserInfoAdapter dbInfoAdapter = new UserInfoAdapter(this);
		dbInfoAdapter.open();
		UserInfo myInfo = dbInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbInfoAdapter.close();
		return myInfo.getInfoperc();
	}
	
	private void getLatestVersion(){
		new AsyncTask<Integer,Integer,JSONObject>(){
			@Override
			protected JSONObject doInBackground(Integer... params) {
				JSONObject jsonObject = null;
				AccountRequest accountRequest = (AccountRequest) ApplicationContext.getBean("accountRequest");
				try {
					jsonObject = accountRequest.getLatestVersion();
				} catch (NetworkException e) {
				}
				return jsonObject;
			}
			@Override
			protected void onPostExecute(JSONObject result) {
				if(result != null){
					int doneCode = JSONHelper.getInt(result, "doneCode",-1);
					if(result.has("newver")){
						JSONObject newver =(JSONObject) JSONHelper.getObject(result, "newver");
						final String url = JSONHelper.getString(newver,"url");
						String remark="";
						if(newver.has("remark"))
							remark = JSONHelper.getString(newver,"remark");
						String newRemark="";
						//分割字符串 
						if (remark.contains("|")) {  
							String[] splietRemark = remark.split("\\|");
							for (int i = 0;i < splietRemark.length;i++) {
								newRemark += splietRemark[i] + "\n";
							}
							remark = newRemark;
						}
						TextView remarkTv = new TextView(MainActivity_3_0.this);
						remarkTv.setText(remark);
						remarkTv.setTextColor(UIHelper.getColorStateList(MainActivity_3_0.this, R.color.black));
						remarkTv.setTextSize(18);
						int ismust = JSONHelper.getInt(newver, "ismust");
						if(ismust == 1){
							Dialog dialog =new AlertDialog.Builder(MainActivity_3_0.this)
							.setTitle(R.string.lb_version)
							.setView(remarkTv)
							.setPositiveButton(R.string.lb_OK,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setData(Uri.parse(url));
									intent.setAction(Intent.ACTION_VIEW);
									startActivity(intent);
								}
							})
							.create();
						    dialog.setCancelable(false);
						    dialog.show();
						}else{
							Dialog dialog =new AlertDialog.Builder(MainActivity_3_0.this)
							.setTitle(R.string.lb_version)
							.setView(remarkTv)
							.setPositiveButton(R.string.lb_OK,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setData(Uri.parse(url));
									intent.setAction(Intent.ACTION_VIEW);
									startActivity(intent);
								}
							})
							.setNegativeButton(R.string.lb_CANCEL,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create();
						    dialog.setCancelable(false);
						    dialog.show();
						}
					}
				}
				super.onPostExecute(result);
			}
		}.execute(0);
	}
}
