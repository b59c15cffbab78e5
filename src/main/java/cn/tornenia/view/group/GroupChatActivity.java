package cn.tornenia.view.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.entity.group.GroupMessage;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataRmGroup;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.adapter.ChatAdapter;
import cn.tornenia.view.common.redpacket.RedPacketActivity;
import cn.tornenia.view.common.redpacket.RedPacketDetailActivity;
import cn.tornenia.view.common.redpacket.RedPacketSendGroupActivity;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.adapter.ChatToolAdapter;
import cn.tornenia.view.group.helper.GroupMessageHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 群聊界面。extras: groupid, groupname, unreadCount。
 * 消息存于 group_chat，发出为 10516，收到的消息(10517)以 EventDataRmGroup 到达。
 * 状态：3 发送中，4 已发送，5 发送失败。
 */
public class GroupChatActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
	private static final String Tag = "GroupChatActivity";
	private final int INNER_MSG_LOAD_MORE = 100;
	private final int INNER_MSG_SEND_ERROR = 101;
	private final int PAGE_SIZE = 10;
	private final int LimitInputCount = 300;

	private long groupid;
	private String groupname = "";
	private int unreadCount;
	private UserInfo selfInfo;
	private UserGroup userGroup;
	private boolean isClicked = false;
	private int mTipCount = 0;

	private int[] chatToolsDrawable = { R.drawable.chat_redpaket };
	private String[] chatToolsContent = { "红包" };

	private Context mContext;
	private PullToRefreshView refresh;
	private ListView chatListView;
	private EditText contentEditText;
	private GridView chat_tool_grid;
	private ChatAdapter<GroupChatEntity> chatAdapter;
	private List<GroupChatEntity> chatList;
	private GroupMessageAdapter dbGmAdapter;
	private LatestMessageAdapter dbLmAdapter;
	private GroupMessageHelper gmHelper;
	private GroupRequest groupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room);
		mContext = this;
		groupid = getIntent().getLongExtra("groupid", 0);
		groupname = getIntent().getStringExtra("groupname");
		unreadCount = getIntent().getIntExtra("unreadCount", 0);
		LogUtil.info(Tag, "groupid = " + groupid + " groupname = " + groupname);

		dbGmAdapter = new GroupMessageAdapter(this);
		dbLmAdapter = new LatestMessageAdapter(this);
		gmHelper = new GroupMessageHelper();

		UserInfoAdapter userAdapter = new UserInfoAdapter(this);
		userAdapter.open();
		selfInfo = userAdapter.getUserInfoById(SysInfo.getUserid());
		userAdapter.close();
		UserGroupAdapter dbUgAdapter = new UserGroupAdapter(this);
		dbUgAdapter.open();
		userGroup = dbUgAdapter.queryUserGroupById(groupid);
		dbUgAdapter.close();

		aq.id(R.id.tv_header_title).visible().text(groupname);
		aq.id(R.id.iv_raisefund_party).gone();
		// 右上角进入群设置
		aq.id(R.id.tv_header_menu).visible().text(R.string.lb_group_setting).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupDetailSettingActivity.class);
				intent.putExtra("groupid", groupid);
				intent.putExtra("groupName", groupname);
				startActivity(intent);
			}
		});
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteUnreadSeperateLine();
				KeyBoardUtils.closeKeybord(contentEditText, mContext);
				finish();
			}
		});
		aq.id(R.id.btn_chat_tip).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTipCount = 0;
				aq.id(R.id.btn_chat_tip).gone();
				chatListView.setSelection(chatList.size() - 1);
			}
		});
		init();
	}

	private void init() {
		dbLmAdapter.open();
		dbLmAdapter.updateNotifyMessage(groupid, 2);
		dbLmAdapter.close();

		contentEditText = (EditText) findViewById(R.id.et_content);
		contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LimitInputCount) });
		chat_tool_grid = (GridView) findViewById(R.id.add_chat_tool);
		chat_tool_grid.setAdapter(new ChatToolAdapter(this, chatToolsDrawable, chatToolsContent));
		refresh = (PullToRefreshView) aq.id(R.id.group_chat_listwrap).getView();
		refresh.setOnHeaderRefreshListener(this);
		refresh.setHideFooter(true);
		chatListView = (ListView) findViewById(R.id.group_chat_listview);

		chatList = new LinkedList<GroupChatEntity>();
		chatAdapter = new ChatAdapter<GroupChatEntity>(this, chatList, selfInfo.getSex());
		chatAdapter.setRedPacketOnClickListener(redPacketClickListener);
		chatAdapter.setChatCategory(ChatAdapter.ChatCategory.CHAT_GROUP);
		chatListView.setAdapter(chatAdapter);

		// 未读达到 15 条时显示跳转按钮
		if (unreadCount >= 15) {
			aq.id(R.id.btn_groupchat_unread).visible();
			aq.id(R.id.unread_count).text(String.format(getString(R.string.lb_gropchat_unread_count), unreadCount));
		} else {
			aq.id(R.id.btn_groupchat_unread).gone();
			deleteUnreadSeperateLine();
		}
		aq.id(R.id.btn_groupchat_unread).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pageCount = (int) Math.ceil(unreadCount / (double) PAGE_SIZE) * PAGE_SIZE;
				long lTime = chatList.size() > 0 ? chatList.get(0).getLtime() : SysInfo.getCurrentLTime();
				dbGmAdapter.open();
				List<GroupChatEntity> entitys = dbGmAdapter.queryMessageBefore(groupid, lTime, pageCount);
				dbGmAdapter.close();
				chatList.addAll(0, entitys);
				chatAdapter.notifyDataSetChanged();
				chatListView.setSelection(0);
				aq.id(R.id.btn_groupchat_unread).gone();
			}
		});

		dbGmAdapter.open();
		List<GroupChatEntity> firstPage = dbGmAdapter.queryMessageBefore(groupid, SysInfo.getCurrentLTime() + 1, PAGE_SIZE);
		dbGmAdapter.close();
		chatList.addAll(firstPage);
		chatAdapter.notifyDataSetChanged();
		if (chatList.size() > 0) {
			chatListView.setSelection(chatList.size() - 1);
		}

		chat_tool_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				chat_tool_grid.setVisibility(View.GONE);
				if (pos == 0) { // 红包
					Intent intent_red = new Intent(mContext, RedPacketSendGroupActivity.class);
					intent_red.putExtra("groupname", groupname);
					intent_red.putExtra("groupnum", 0);
					intent_red.putExtra("targetid", groupid);
					intent_red.putExtra("msgtype", 2);
					startActivityForResult(intent_red, 1033);
				}
			}
		});

		// 输入框为空时切换工具栏，有内容时发送
		aq.id(R.id.btn_add_menu).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEditText.getText().toString();
				if (content.length() == 0) {
					chat_tool_grid.setVisibility(chat_tool_grid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				} else if (!"".equals(StringUtility.replaceBlank(content))) {
					send(0, content);
					contentEditText.setText("");
				} else {
					contentEditText.setText("");
					UIHelper.showToast(mContext, "请输入内容");
				}
			}
		});
	}

	/**
	 * 保存(状态 3)并显示，再发给服务器
	 */
	private void send(int type, String content) {
		GroupChatEntity chatEntity = gmHelper.createGroupChatEntity(groupid, type, content, 3);
		appendEntity(chatEntity);
		chatListView.setSelection(chatList.size() - 1);

		GroupMessage msg = new GroupMessage();
		msg.setUserInfo(selfInfo);
		msg.setGroupid(groupid);
		msg.setTime(chatEntity.getTime());
		msg.setLtime(chatEntity.getLtime());
		msg.setType(chatEntity.getType());
		if (type == 8 && content.contains("|")) {
			// 红包 "packetid|1|msg"：只转换留言
			String[] split = content.split("\\|");
			content = split[0] + "|" + split[1] + "|" + (split.length > 2 ? UserHelper.UTF2Unicode(split[2]) : "");
		} else {
			content = UserHelper.UTF2Unicode(content);
		}
		msg.setContent(content);
		msg.setAlias(userGroup != null ? userGroup.getAlias() : "");
		msg.setLat(SysInfo.getLastLocation().getLatitude());
		msg.setLng(SysInfo.getLastLocation().getLongitude());
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("entity", chatEntity);
		try {
			groupRequest.sendGroupMessage(chatEntity.getSeq(), msg, new AsynRequest(mHandler, reqMap));
		} catch (NetworkException e) {
			mHandler.sendMessage(mHandler.obtainMessage(INNER_MSG_SEND_ERROR, chatEntity));
		}
	}

	/**
	 * 加到列表末尾：距上一条满 1 分钟或距上次显示的时间满 5 分钟时显示时间
	 */
	private void appendEntity(GroupChatEntity chatEntity) {
		if (chatList.size() > 0) {
			GroupChatEntity preousEntity = chatList.get(chatList.size() - 1);
			chatEntity.setShowTime(preousEntity.getShowTime());
			if ((chatEntity.getLtime() - preousEntity.getLtime()) >= 60000
					|| (chatEntity.getLtime() - preousEntity.getShowTime()) >= 300000) {
				chatEntity.setShowTime(chatEntity.getLtime());
				chatEntity.setShowTime(true);
			} else {
				chatEntity.setShowTime(false);
			}
		} else {
			chatEntity.setShowTime(true);
			chatEntity.setShowTime(chatEntity.getLtime());
		}
		chatList.add(chatEntity);
		chatAdapter.notifyDataSetChanged();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10516) {
				Map reqMap = (Map) msg.obj;
				GroupChatEntity entity = (GroupChatEntity) reqMap.get("entity");
				dbGmAdapter.open();
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					dbGmAdapter.finishSendMessage(entity.getMsgid());
					entity.setStatus(4);
				} else {
					dbGmAdapter.updateMessageStatus(entity.getMsgid(), 5);
					entity.setStatus(5);
				}
				dbGmAdapter.close();
				chatAdapter.notifyDataSetChanged();
			} else if (msg.what == INNER_MSG_SEND_ERROR) {
				GroupChatEntity entity = (GroupChatEntity) msg.obj;
				entity.setStatus(5);
				dbGmAdapter.open();
				dbGmAdapter.updateMessageStatus(entity.getMsgid(), 5);
				dbGmAdapter.close();
				chatAdapter.notifyDataSetChanged();
			} else if (msg.what == INNER_MSG_LOAD_MORE) {
				List<GroupChatEntity> entitys = (List<GroupChatEntity>) msg.obj;
				chatList.addAll(0, entitys);
				chatAdapter.notifyDataSetChanged();
				if (entitys.size() > 0) {
					chatListView.setSelection(entitys.size() - 1);
				} else {
					UIHelper.showToast(mContext, R.string.lb_chat_no_message);
				}
				refresh.onHeaderRefreshComplete();
			} else if (msg.what == 10903) {
				isClicked = false;
				ProgressDialogUtil.closeDefalutProgerss();
				openRedPacket((JSONObject) msg.obj);
			} else if (msg.what == 1011) {
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					ProgressDialogUtil.closeDefalutProgerss();
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
				isClicked = false;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 10903 的结果：109033 只提示；自己发的或已抢过的看详情，否则去抢(群红包 msgtype 2)
	 */
	private void openRedPacket(JSONObject body) {
		int doneCode = JSONHelper.getInt(body, "doneCode");
		if (doneCode == 109033) {
			String doneMsg = JSONHelper.getString(body, "doneMsg", "");
			if (StringUtility.isNotBlank(doneMsg)) {
				UIHelper.showToast(mContext, doneMsg);
			}
			return;
		}
		long userid = JSONHelper.getLong(body, "userid", 0l);
		int type = JSONHelper.getInt(body, "type", 0);
		int money = JSONHelper.getInt(body, "money", 0);
		Intent intent = new Intent();
		intent.putExtra("userid", userid);
		intent.putExtra("content", JSONHelper.getString(body, "content", ""));
		intent.putExtra("shead", JSONHelper.getString(body, "shead", ""));
		intent.putExtra("type", type);
		intent.putExtra("username", JSONHelper.getString(body, "username", ""));
		intent.putExtra("donecode", doneCode);
		intent.putExtra("packetid", JSONHelper.getLong(body, "packetid", 0l));
		intent.putExtra("msgtype", 2);
		intent.putExtra("targetid", groupid);
		if (money != 0 || ((type == 1 || type == 4) && userid == SysInfo.getUserid())) {
			intent.setClass(mContext, RedPacketDetailActivity.class);
		} else {
			intent.setClass(mContext, RedPacketActivity.class);
		}
		startActivity(intent);
	}

	private View.OnClickListener redPacketClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isClicked) {
				isClicked = true;
				ProgressDialogUtil.showDefaultProgerss(mContext, getString(R.string.lb_chat_redpacket_loading));
				GroupChatEntity entity = (GroupChatEntity) v.getTag();
				long packetid = Long.valueOf(entity.getContent().split("\\|")[0]);
				RedPacketRequest redPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
				try {
					redPacketRequest.prepareGetRedPacket(packetid, new AsynRequest(mHandler, packetid));
				} catch (NetworkException e) {
					ProgressDialogUtil.closeDefalutProgerss();
					UIHelper.showToast(mContext, R.string.network_disabled);
					isClicked = false;
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1033 && resultCode == RESULT_OK && intent != null) {
			// 发红包返回 "packetid|1|msg"
			String redpacket = intent.getStringExtra("redpacket");
			if (StringUtility.isNotBlank(redpacket)) {
				send(8, redpacket);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void deleteUnreadSeperateLine() {
		dbGmAdapter.open();
		dbGmAdapter.deleteSeperateLined(groupid);
		dbGmAdapter.close();
	}

	@Override
	protected void onReceiveMessage(EventDataBase dataBase) {
		if (dataBase.getName().equals("EventDataRmGroup")) {
			EventDataRmGroup data = (EventDataRmGroup) dataBase;
			if (data.getGroupid() != groupid) {
				return;
			}
			dbGmAdapter.open();
			GroupChatEntity chatEntity = dbGmAdapter.getChatEntity(data.getMsgid());
			dbGmAdapter.close();
			if (chatEntity == null) {
				return;
			}
			// 自己刚发出并已显示的消息不再重复添加
			for (GroupChatEntity e : chatList) {
				if (e.getMsgid() == chatEntity.getMsgid()) {
					return;
				}
			}
			appendEntity(chatEntity);
			showNewRow();
		}
	}

	/**
	 * 往上翻看时只计数提示，否则滚到最底
	 */
	private void showNewRow() {
		if (chatList.size() - chatListView.getLastVisiblePosition() > 6) {
			mTipCount++;
			aq.id(R.id.btn_chat_tip).visible();
			aq.id(R.id.tv_chat_count).text(String.valueOf(mTipCount));
		} else {
			chatListView.setSelection(chatList.size() - 1);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		long lTime = chatList.size() > 0 ? chatList.get(0).getLtime() : SysInfo.getCurrentLTime() + 1;
		dbGmAdapter.open();
		List<GroupChatEntity> entitys = dbGmAdapter.queryMessageBefore(groupid, lTime, PAGE_SIZE);
		dbGmAdapter.close();
		mHandler.sendMessage(mHandler.obtainMessage(INNER_MSG_LOAD_MORE, entitys));
	}

	@Override
	protected void onResume() {
		super.onResume();
		dbLmAdapter.open();
		dbLmAdapter.clearGroupUnread(groupid);
		dbLmAdapter.close();
		NotificationHelper.cancel(10);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
