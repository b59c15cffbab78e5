/*
 * Lets the user turn message reception for one activity's chat on or off. The switch starts from
 * the config stored in the local UserActivity table, where 1 means on and a missing row also means
 * on. Each change is delayed through mHandler, sent to the server by configActivityChat, and
 * written to the local table only after the server reports success. preConfig holds the last
 * loaded or sent value, and a switch position equal to it schedules nothing.
 */
package cn.tornenia.view.party;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.SwitchButton.SwitchButton;

public class PartyChatSettingActivity extends BaseActivity {
	private long activityid;
	/**
	 * Value most recently sent; on success this field, not anything from the reply, is written to
	 * the local table.
	 */
	private int config;
	private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext
			.getBean("activityRequest");
	private UserActivityAdapter mUserGroupAdapter=new  UserActivityAdapter(this);
	/**
	 * 1 for on and 0 for off; stays 0 until onCreate finds a stored row.
	 */
	private int preConfig = 0;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed for every message, including the delayed toggle
			// message.
			ProgressDialogUtil.closeDefalutProgerss();
			int doneCode = Integer.valueOf(msg.arg1);
			switch (msg.what) {
			case Command.ID_configActivityChat:
				if (doneCode == Constants.DONECODE_SUCCESS) {
					 mUserGroupAdapter.open();
					 mUserGroupAdapter.updateActivityChatConfig(SysInfo.getUserid(), activityid, config);
					 mUserGroupAdapter.close();
					UIHelper.showToast(PartyChatSettingActivity.this, "设置成功");
				}

				break;
			// Delayed toggle message: arg1 holds the new config, not a done code, and preConfig is
			// updated right after the request is issued.
			case 11:
				config = msg.arg1;
				configActivityChat(config);
				preConfig = config;

				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_party_chat_setting);
		// Requires the launching intent to carry extras with a long "activityid"; the id keys both
		// the local row and the server request.
		activityid = getIntent().getExtras().getLong("activityid");
		aq.id(R.id.tv_header_title).text(
				getResources().getString(R.string.party_msg_setting));
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SwitchButton receiveMsgBtn=(SwitchButton) aq.id(R.id.party_chat_setting).getView();
		mUserGroupAdapter.open();
		UserActivity userActivity= mUserGroupAdapter.queryUserActivityById(activityid);
		mUserGroupAdapter.close();
		// This local config shadows the field and defaults to on when no row exists for the
		// activity.
		boolean config=true;
		if (userActivity!=null) {
		preConfig=userActivity.getConfig();
		if (preConfig==1) {
			config=true;
		}else {
			config=false;
		}
		}
		receiveMsgBtn.setSwitchState(config);
		receiveMsgBtn
				.setOnSwitchListener(new SwitchButton.OnSwitchListener() {

					@Override
					public void onSwitched(boolean isSwitchOn) {
						int config;
						if (isSwitchOn) {
							config = 1;
						} else {
							config = 0;
						}
						if(preConfig != config){
							// debounce quick toggles before sending the request
							Message msg=new Message();
							msg.arg1=config;
							msg.what=11;
							// A toggle that differs from preConfig replaces any still-pending one,
							// so only the latest such position is sent after 200 ms.
							if(mHandler.hasMessages(11)){
								
								mHandler.removeMessages(11);
							}
							mHandler.sendMessageDelayed(msg, 200L);
						}

					}
 
				});
	};

	private void configActivityChat(int config) {
		ProgressDialogUtil.showStyle2Progerss(this);
		try {
			activityRequest.configActivityChat(activityid, config, mHandler);
		} catch (NetworkException e) {
			ProgressDialogUtil.closeDefalutProgerss();
			// On a synchronous failure the field and the switch are reset to preConfig and no
			// request is left in flight.
			this.config = preConfig;
			((SwitchButton) aq.id(R.id.party_chat_setting).getView()).setSwitchState(preConfig == 1);
			UIHelper.showToast(PartyChatSettingActivity.this, "设置失败");
		}
	}
}
