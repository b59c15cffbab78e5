/*
 * Settings for one group: a notification switch, reporting the group, and leaving it. The switch
 * only changes receiveMsg in memory; the server and the local group table are updated when back is
 * pressed, and the screen closes once mHandler sees the config succeed. Reporting builds an HTML
 * export of the locally stored chat on a worker thread, uploads it, and then sends the returned
 * uuid with the chosen reason. Leaving sends a quit request, and on success removes the local
 * group row and returns RESULT_OK.
 */
package cn.tornenia.view.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.StreamUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.SwitchButton.SwitchButton;


import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailSettingActivity extends BaseActivity
{

	private Context mContext;

	private GroupMessageAdapter groupMessageAdapter;

	private UserGroupAdapter userGroupAdapter;

	private long groupid;

	private SwitchButton receiveMsgBtn;

	/**
	 * 1 means notifications on, 0 means off; preReceiveMsg keeps the stored value so back can tell
	 * whether the user changed it.
	 */
	private int receiveMsg = 1;

	private int preReceiveMsg = 1;

	private String groupName;

	private GroupRequest mGroupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");
	
	private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail_setting);
		mContext = this;

		// groupName is used both in the quit request and in the success toast.
		groupid = getIntent().getExtras().getLong("groupid");
		groupName = getIntent().getExtras().getString("groupName");
		userGroupAdapter = new UserGroupAdapter(mContext);
		groupMessageAdapter = new GroupMessageAdapter(mContext);

		// The handler method is passed by name, so settingClick must stay public, keep this name
		// and take a View.
		aq.id(R.id.group_detail_setting_report_rl).clicked(this, "settingClick");
		aq.id(R.id.group_detail_setting_quitgroup_btn).clicked(this, "settingClick");
		aq.id(R.id.view_head_back).clicked(this, "settingClick");

		receiveMsgBtn = (SwitchButton) aq.id(R.id.btn_group_detail_setting_msg_notify).getView();

		userGroupAdapter.open();
		// Reads the stored notification config once; the adapter is opened just for this query.
		receiveMsg = userGroupAdapter.queryUserGroupById(groupid).getConfig();
		preReceiveMsg = receiveMsg;
		userGroupAdapter.close();

		receiveMsgBtn.setSwitchState(receiveMsg == 1 ? true : false);
		receiveMsgBtn.setOnSwitchListener(new SwitchButton.OnSwitchListener()
		{
			@Override
			public void onSwitched(boolean isSwitchOn)
			{
				// Only the in-memory value changes here; nothing is sent until back is pressed.
				receiveMsg = isSwitchOn ? 1 : 0;
			}
		});

	}

	public void settingClick(View view)
	{
		switch (view.getId())
		{
			case R.id.view_head_back:
				// A changed setting is sent only when the phone has a network. Back is disabled so
				// it cannot be sent twice, and mHandler closes the screen on success. Otherwise
				// the screen closes at once, so a change made while offline is not saved.
				if (preReceiveMsg != receiveMsg && NetworkHelper.checkPhoneNetWork(mContext))
				{
					aq.id(R.id.view_head_back).getImageView().setEnabled(false);
					configGroupChat();
				}
				else
				{
					finish();
				}

				break;

			case R.id.group_detail_setting_report_rl:
				String[] items = this.getResources().getStringArray(R.array.array_group_reporter);

				CustomAlert.showAlert(mContext, mContext.getString(R.string.lb_alert_title), items, null,
						new CustomAlert.OnAlertSelectId()
						{
							@Override
							public void onClick(int whichButton)
							{
								// Only items 0 to 4 file a report, sent as 1 to 5; e.g. the third
								// item, index 2, sends type 3. Any other id does nothing.
								if (whichButton >= 0 && whichButton <= 4)
								{
									complainGroup(whichButton + 1);
								}
							}
						}, null);

				break;

			case R.id.group_detail_setting_quitgroup_btn:
				Dialog builder = new AlertDialog.Builder(this)
						.setMessage(getResources().getString(R.string.group_detail_setting_quit_tips))
						.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								sendQuitGroup();
							}
						})
						.setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).create();
				builder.show();
				break;

			default:
				break;
		}

	}

	private void sendQuitGroup()
	{
		// The user's own name for the quit request comes from the local user table.
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(mContext);
		dbUserInfoAdapter.open();
		UserInfo selfInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		try
		{
			mGroupRequest.sendQuitGroup(groupid, groupName, selfInfo.getUsername(), mHandler);
		}
		catch (NetworkException e)
		{
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	private void configGroupChat()
	{
		try
		{
			mGroupRequest.configGroupChat(SysInfo.getUserid(), groupid, receiveMsg, mHandler);
		}
		catch (NetworkException e)
		{
			UIHelper.showToast(mContext, e.getMessage());
			// Back is enabled again so the user can retry.
			aq.id(R.id.view_head_back).getImageView().setEnabled(true);
		}
	}

	/**
	 * Export, upload (restype "4", src "51") and the report request run in order on one worker
	 * thread, and the report result returns as Command.ID_complainGroup. If the upload fails or
	 * throws, the exception is only printed and the user sees nothing.
	 */
	private void complainGroup(final int type)
	{
		Runnable reportRun = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					InputObject bs = getReportContent();

					HashMap<String, String> headerParams = new HashMap<String, String>();
					headerParams.put("restype","4");
					headerParams.put("src", "51");
					JSONObject ret = wsReq.uploadSinglefile(bs,headerParams);
					int donecode = ret.getInt("doneCode");
					System.out.println("ret = " + ret);
					if (donecode == Constants.DONECODE_SUCCESS)
					{
						String uuid = ret.getString("uuid");
						// 把uuid发送给服务器
						mGroupRequest.complainGroup(type, uuid, mHandler); 
					}
				} catch (NetworkException e)
				{
					e.printStackTrace();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		};

		new Thread(reportRun).start();
	}

	/**
	 * Builds one HTML page with a div for each type-0 message stored before now. Names are
	 * converted with unicode2UTF and escaped, the time is the raw number, and the content is
	 * escaped. The page is written through StreamUtil and read back as the upload stream.
	 */
	private InputObject getReportContent()
	{
		StringBuffer htmlBuffer = new StringBuffer();
		String htmlstart = "<head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'></head> <body>";
		String htmlend = "</body>";

		htmlBuffer.append(htmlstart);
		String div = "<div class='log-div'><ul><li><div class='log-time'><span class='fl'>%s</span><span class='fr fs13'> %s</span><div class='cl'></div></div><div class='log-info'><p><font >%s</font></p></div></li></ul></div>";
		groupMessageAdapter.open();
		List<GroupChatEntity> chatList = groupMessageAdapter.queryMessageBefore(groupid, SysInfo.getCurrentLTime(), -1L);
		groupMessageAdapter.close();

		for (int i = 0; i < chatList.size(); i++)
		{
			// 只导出类型为 0 的消息
			if(chatList.get(i).getType()==0)
			{
				// The placeholders are filled in this order: sender name, time, content.
				String formatDiv = String.format(div, escapeHtml(UserHelper.unicode2UTF(chatList.get(i).getUsername())),
						String.valueOf(chatList.get(i).getLtime()), escapeHtml(chatList.get(i).getContent()));
				htmlBuffer.append(formatDiv);
			}
		}

		htmlBuffer.append(htmlend);
		StreamUtil.writeStrToHtml(htmlBuffer.toString());

		return StreamUtil.readHtmlToInputStream();
	}

	// 转义 HTML 特殊字符，null 原样返回
	private String escapeHtml(String text)
	{
		return text == null ? null : TextUtils.htmlEncode(text);
	}
	
	/**
	 * Quit success removes the local membership row before finishing with RESULT_OK. Config
	 * success stores the new value locally and closes the screen, while config failure enables
	 * back again. A failed quit or report shows nothing.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int doneCode = msg.arg1;
			if (msg.what == Command.ID_sendQuitGroup)
			{
				if (doneCode == Constants.DONECODE_SUCCESS)
				{
					UIHelper.showToast(mContext, getResources().getString(R.string.group_detail_quit_success) + groupName);

					userGroupAdapter.open();
					userGroupAdapter.removeUserGroup(SysInfo.getUserid(), groupid);
					userGroupAdapter.close();
					setResult(RESULT_OK);
					finish();
				}
			}
			else if (msg.what == Command.ID_configGroupChat)
			{

				if (doneCode == Constants.DONECODE_SUCCESS)
				{
					userGroupAdapter.open();
					userGroupAdapter.updateGroupChatConfig(SysInfo.getUserid(), groupid, receiveMsg);
					userGroupAdapter.close();

					finish();
				}
				else
				{
					aq.id(R.id.view_head_back).getImageView().setEnabled(true);
				}
			}
			else if (msg.what == Command.ID_complainGroup)
			{
				if (doneCode == Constants.DONECODE_SUCCESS)
				{
					UIHelper.showToast(mContext, getResources().getString(R.string.group_detail_setting_report_success));
				}
			}
		}
	};

}
