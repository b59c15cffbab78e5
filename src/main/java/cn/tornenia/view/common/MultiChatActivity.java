/*
 * Runs the chat screen shared by group, party and club chats, and leaves storage, sending and
 * entity field access to subclass hooks. onCreate reads the extras and calls openTarget, then
 * loads the user's own profile and builds the list from the newest page of local history. Outgoing
 * text and red packets go through send: the entity is stored and shown with status 3, then sent,
 * and the reply reaches mHandler, which records 4 or 5 through saveSendResult. Incoming messages
 * arrive through onReceiveMessage, are checked for duplicates by msgid, and are appended with the
 * same time-label rule. Pulling down prepends older pages, and red-packet taps ask the server
 * before opening the right screen.
 */
package cn.tornenia.view.common;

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
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.adapter.ChatAdapter;
import cn.tornenia.view.common.redpacket.RedPacketActivity;
import cn.tornenia.view.common.redpacket.RedPacketDetailActivity;
import cn.tornenia.view.common.redpacket.RedPacketSendGroupActivity;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.adapter.ChatToolAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 多人聊天界面(群聊、派对群聊、俱乐部群聊)共用的部分，布局 activity_chat_room。
 * extras: 会话 id、名字(键名由子类给出)、unreadCount。
 * 状态：3 发送中，4 已发送，5 发送失败。
 * 消息实体没有共同的类型：存取、发送和实体上用到的字段由子类实现。
 */
public abstract class MultiChatActivity<T extends BaseEntity> extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Private whats posted to mHandler by this class itself; they must not clash with sendCommand
	 * or the other command numbers the handler checks.
	 */
	private final int INNER_MSG_LOAD_MORE = 100;
	private final int INNER_MSG_SEND_ERROR = 101;
	/**
	 * Messages per page for the first load and for each pull-to-refresh.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Maximum number of characters the input box accepts, enforced by a LengthFilter.
	 */
	private final int LimitInputCount = 300;

	private final String Tag;
	private final String idExtra;
	private final String nameExtra;
	private final ChatAdapter.ChatCategory chatCategory;
	/** 发消息的命令号，回复以此为 what 到达 */
	private final int sendCommand;
	/** 红包的 msgtype：2 群，3 派对，4 俱乐部 */
	private final int redPacketMsgtype;

	/**
	 * Set from the extras in onCreate before openTarget runs, so subclasses can use both fields in
	 * that hook.
	 */
	protected long targetid;
	protected String targetname = "";
	/**
	 * The count at opening: 15 or more shows the jump button, which then loads that many rounded
	 * up to whole pages.
	 */
	private int unreadCount;
	protected UserInfo selfInfo;
	/**
	 * Blocks a second red-packet tap while a request is pending. It is cleared on the reply, on a
	 * timeout and on an immediate send failure.
	 */
	private boolean isClicked = false;
	/**
	 * Number of messages that arrived while the user was scrolled up, shown on the tip button and
	 * reset when it is tapped.
	 */
	private int mTipCount = 0;

	/**
	 * Drawables and labels of the tool grid, matched by index; position 0 is the red packet.
	 */
	private int[] chatToolsDrawable = { R.drawable.chat_redpaket };
	private String[] chatToolsContent = { "红包" };

	protected Context mContext;
	private PullToRefreshView refresh;
	private ListView chatListView;
	private EditText contentEditText;
	private GridView chat_tool_grid;
	private ChatAdapter<T> chatAdapter;
	/**
	 * Ordered oldest first. Older pages are inserted at index 0 and new messages are appended, so
	 * the first element's ltime is the cursor for paging.
	 */
	private List<T> chatList;
	private LatestMessageAdapter dbLmAdapter;

	/**
	 * The id and name extra keys, the chat category, the command whose reply marks a send done,
	 * and the red-packet msgtype all differ between chat kinds, so each subclass passes them here.
	 */
	protected MultiChatActivity(String tag, String idExtra, String nameExtra, ChatAdapter.ChatCategory chatCategory,
			int sendCommand, int redPacketMsgtype) {
		this.Tag = tag;
		this.idExtra = idExtra;
		this.nameExtra = nameExtra;
		this.chatCategory = chatCategory;
		this.sendCommand = sendCommand;
		this.redPacketMsgtype = redPacketMsgtype;
	}

	/** 打开本地库、记下会话的其他信息；在读自己的资料之前调用 */
	protected abstract void openTarget();

	/** 右上角的设置页；null 时不显示 */
	protected Intent settingIntent() {
		return null;
	}

	/** 离开或未读不足 15 条时删掉未读分隔行；没有分隔行的会话不用覆盖 */
	protected void deleteUnreadSeperateLine() {
	}

	/** 本地库里 lTime 之前的 count 条 */
	protected abstract List<T> queryMessageBefore(long lTime, int count);

	/** 发送结果存入本地库并设到实体上：成功 4，失败 5 */
	protected abstract void saveSendResult(T entity, boolean sent);

	/** 事件总线上属于本会话的新消息(已存入本地库)，不是时为 null */
	protected abstract T receivedEntity(EventDataBase dataBase);

	/** 建一条自己发出的消息(状态 3)并存入本地库 */
	protected abstract T createEntity(int type, String content);

	/** 发给服务器；content 已转成发送的格式 */
	protected abstract void sendMessage(T chatEntity, int type, String content, AsynRequest asynRequest) throws NetworkException;

	/** 清掉最近消息里本会话的未读 */
	protected abstract void clearUnread(LatestMessageAdapter dbLmAdapter);

	/**
	 * Compared in onReceiveMessage to drop an incoming copy of a message already shown.
	 */
	protected abstract long msgidOf(T entity);

	protected abstract String contentOf(T entity);

	protected abstract long ltimeOf(T entity);

	/**
	 * The time label the entity inherits or sets itself; appendEntity reads it from the last entry
	 * to decide on a new label.
	 */
	protected abstract long showTimeOf(T entity);

	protected abstract void setShowTime(T entity, long showTime, boolean isShowTime);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room);
		mContext = this;
		// Both keys come from the subclass; a missing id extra gives 0.
		targetid = getIntent().getLongExtra(idExtra, 0);
		targetname = getIntent().getStringExtra(nameExtra);
		unreadCount = getIntent().getIntExtra("unreadCount", 0);
		LogUtil.info(Tag, idExtra + " = " + targetid + " " + nameExtra + " = " + targetname);

		dbLmAdapter = new LatestMessageAdapter(this);
		// Called before the profile is read, as the hook's contract states; dbLmAdapter already
		// exists here but is not open.
		openTarget();

		UserInfoAdapter userAdapter = new UserInfoAdapter(this);
		userAdapter.open();
		// init needs selfInfo (its sex is passed to ChatAdapter), so this read must come before
		// init.
		selfInfo = userAdapter.getUserInfoById(SysInfo.getUserid());
		userAdapter.close();

		aq.id(R.id.tv_header_title).visible().text(targetname);
		aq.id(R.id.iv_raisefund_party).gone();
		// A null Intent from the subclass hides the menu entry; otherwise the same Intent is
		// started on every tap.
		final Intent setting = settingIntent();
		if (setting == null) {
			aq.id(R.id.tv_header_menu).gone();
		} else {
			// 右上角进入设置
			aq.id(R.id.tv_header_menu).visible().text(R.string.lb_group_setting).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(setting);
				}
			});
		}
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the unread separator before finishing keeps it from staying in local
				// history.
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
				// Jumps to the newest message and clears the count of messages that arrived while
				// the user was scrolled up.
				chatListView.setSelection(chatList.size() - 1);
			}
		});
		init();
	}

	private void init() {
		dbLmAdapter.open();
		// Marks this conversation's notification state in the latest-message table.
		dbLmAdapter.updateNotifyMessage(targetid, 2);
		dbLmAdapter.close();

		contentEditText = (EditText) findViewById(R.id.et_content);
		contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LimitInputCount) });
		chat_tool_grid = (GridView) findViewById(R.id.add_chat_tool);
		chat_tool_grid.setAdapter(new ChatToolAdapter(this, chatToolsDrawable, chatToolsContent));
		refresh = (PullToRefreshView) aq.id(R.id.group_chat_listwrap).getView();
		refresh.setOnHeaderRefreshListener(this);
		refresh.setHideFooter(true);
		chatListView = (ListView) findViewById(R.id.group_chat_listview);

		// A LinkedList, since older pages are repeatedly inserted at the front.
		chatList = new LinkedList<T>();
		chatAdapter = new ChatAdapter<T>(this, chatList, selfInfo.getSex());
		chatAdapter.setRedPacketOnClickListener(redPacketClickListener);
		chatAdapter.setChatCategory(chatCategory);
		chatListView.setAdapter(chatAdapter);

		// 未读达到 15 条时显示跳转按钮
		if (unreadCount >= 15) {
			// The label shows the unread count as it arrived in the extras.
			aq.id(R.id.btn_groupchat_unread).visible();
			aq.id(R.id.unread_count).text(String.format(getString(R.string.lb_gropchat_unread_count), unreadCount));
		} else {
			aq.id(R.id.btn_groupchat_unread).gone();
			deleteUnreadSeperateLine();
		}
		aq.id(R.id.btn_groupchat_unread).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The unread count is rounded up to whole pages, for example 23 gives ceil(2.3) =
				// 3, so 30 messages are loaded.
				int pageCount = (int) Math.ceil(unreadCount / (double) PAGE_SIZE) * PAGE_SIZE;
				// Loads messages older than the oldest one shown; with an empty list it starts
				// from the current time.
				long lTime = chatList.size() > 0 ? ltimeOf(chatList.get(0)) : SysInfo.getCurrentLTime();
				// Prepending keeps the list oldest first; selection 0 then shows the oldest loaded
				// message.
				chatList.addAll(0, queryMessageBefore(lTime, pageCount));
				chatAdapter.notifyDataSetChanged();
				chatListView.setSelection(0);
				aq.id(R.id.btn_groupchat_unread).gone();
			}
		});

		// The first page starts one past the current time, the same cursor onHeaderRefresh uses
		// for an empty list.
		chatList.addAll(queryMessageBefore(SysInfo.getCurrentLTime() + 1, PAGE_SIZE));
		chatAdapter.notifyDataSetChanged();
		// Scrolls to the newest message only when there is one, since -1 is not a valid position.
		if (chatList.size() > 0) {
			chatListView.setSelection(chatList.size() - 1);
		}

		chat_tool_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				chat_tool_grid.setVisibility(View.GONE);
				// Only position 0, the red packet, has an action; the grid is hidden first for any
				// tap.
				if (pos == 0) { // 红包
					Intent intent_red = new Intent(mContext, RedPacketSendGroupActivity.class);
					intent_red.putExtra("groupname", targetname);
					// The group count is passed as 0 here.
					intent_red.putExtra("groupnum", 0);
					intent_red.putExtra("targetid", targetid);
					intent_red.putExtra("msgtype", redPacketMsgtype);
					// The result comes back in onActivityResult as the red-packet content string.
					startActivityForResult(intent_red, Constants.REQUEST_CHAT_REDPACKET);
				}
			}
		});

		// 输入框为空时切换工具栏，有内容时发送
		aq.id(R.id.btn_add_menu).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEditText.getText().toString();
				// Empty input toggles the tool grid instead of sending.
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
		// The entity is stored and shown with the original UTF text; only the content sent to the
		// server is converted below.
		T chatEntity = createEntity(type, content);
		appendEntity(chatEntity);
		chatListView.setSelection(chatList.size() - 1);

		// Type 8 is a red packet, whose content has the form "packetid|1|msg".
		if (type == 8 && content.contains("|")) {
			// 红包 "packetid|1|msg"：只转换留言
			String[] split = content.split("\\|");
			// Only the message part is converted. For "123|1|hi" this gives "123|1|" plus the
			// converted "hi". For "123|1|" Java's split drops the trailing empty string, leaving
			// two parts and an empty message.
			content = split[0] + "|" + split[1] + "|" + (split.length > 2 ? UserHelper.UTF2Unicode(split[2]) : "");
		} else {
			content = UserHelper.UTF2Unicode(content);
		}
		// The reply returns this map as msg.obj, and the handler reads "entity" from it to update
		// the right message.
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("entity", chatEntity);
		try {
			sendMessage(chatEntity, type, content, new AsynRequest(mHandler, reqMap));
		} catch (NetworkException e) {
			// A send that throws is reported through the same handler, so status 5 is set on the
			// main thread like any other result.
			mHandler.sendMessage(mHandler.obtainMessage(INNER_MSG_SEND_ERROR, chatEntity));
		}
	}

	/**
	 * 加到列表末尾：距上一条满 1 分钟或距上次显示的时间满 5 分钟时显示时间
	 */
	private void appendEntity(T chatEntity) {
		// By default the message shows its own time; it inherits the previous label only when both
		// gaps below are short.
		long showTime = ltimeOf(chatEntity);
		boolean isShowTime = true;
		if (chatList.size() > 0) {
			T preousEntity = chatList.get(chatList.size() - 1);
			// A label is shown when the gap from the previous message is at least 60000 ms or the
			// gap from the last shown label is at least 300000 ms. For example, with the previous
			// message at 1000000 and its label at 900000, a new message at 1030000 has gaps of
			// 30000 and 130000, so it inherits 900000 and shows no label.
			if (!((ltimeOf(chatEntity) - ltimeOf(preousEntity)) >= 60000
					|| (ltimeOf(chatEntity) - showTimeOf(preousEntity)) >= 300000)) {
				showTime = showTimeOf(preousEntity);
				isShowTime = false;
			}
		}
		// The first message in an empty list always shows its time.
		setShowTime(chatEntity, showTime, isShowTime);
		chatList.add(chatEntity);
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity. It receives send replies, internal errors, loaded pages and red-packet
	 * replies.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// sendCommand is the subclass's send command, so each chat kind only reacts to replies
			// for its own command.
			if (msg.what == sendCommand) {
				Map reqMap = (Map) msg.obj;
				// Any done code other than DONECODE_SUCCESS is recorded as failed, status 5.
				saveSendResult((T) reqMap.get("entity"), msg.arg1 == Constants.DONECODE_SUCCESS);
				chatAdapter.notifyDataSetChanged();
			} else if (msg.what == INNER_MSG_SEND_ERROR) {
				saveSendResult((T) msg.obj, false);
				chatAdapter.notifyDataSetChanged();
			} else if (msg.what == INNER_MSG_LOAD_MORE) {
				// Posted by onHeaderRefresh, with obj holding the older page.
				List<T> entitys = (List<T>) msg.obj;
				chatList.addAll(0, entitys);
				chatAdapter.notifyDataSetChanged();
				// Selecting the last inserted row keeps the previously top message just below it;
				// an empty page shows a "no more messages" prompt instead.
				if (entitys.size() > 0) {
					chatListView.setSelection(entitys.size() - 1);
				} else {
					UIHelper.showToast(mContext, R.string.lb_chat_no_message);
				}
				// Always called, so the pull-down header is released even when nothing was loaded.
				refresh.onHeaderRefreshComplete();
			} else if (msg.what == Command.ID_PrepareGetRedPacket) {
				isClicked = false;
				ProgressDialogUtil.closeDefalutProgerss();
				openRedPacket((JSONObject) msg.obj);
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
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
	 * 10903 的结果：109033 只提示；自己发的或已抢过的看详情，否则去抢
	 */
	private void openRedPacket(JSONObject body) {
		// 109033 only shows doneMsg, if it isn't blank, and opens no screen.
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
		intent.putExtra("msgtype", redPacketMsgtype);
		intent.putExtra("targetid", targetid);
		// A non-zero money value, or a packet of type 1 or 4 sent by the current user, opens the
		// detail screen; anything else opens the grab screen. For example, money 0, type 1 and
		// another sender leads to RedPacketActivity.
		if (money != 0 || ((type == 1 || type == 4) && userid == SysInfo.getUserid())) {
			intent.setClass(mContext, RedPacketDetailActivity.class);
		} else {
			intent.setClass(mContext, RedPacketActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * Set on ChatAdapter for red-packet rows; each such view has its entity as tag.
	 */
	private View.OnClickListener redPacketClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps while a request is pending are ignored.
			if (!isClicked) {
				isClicked = true;
				ProgressDialogUtil.showDefaultProgerss(mContext, getString(R.string.lb_chat_redpacket_loading));
				T entity = (T) v.getTag();
				// The packet id is the first "|" field of the content, as in "packetid|1|msg".
				long packetid = Long.valueOf(contentOf(entity).split("\\|")[0]);
				RedPacketRequest redPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
				try {
					// The reply arrives at mHandler as Command.ID_PrepareGetRedPacket.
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
		// Only a RESULT_OK from the red-packet screen with a result Intent is handled; other
		// request codes pass straight to the superclass.
		if (requestCode == Constants.REQUEST_CHAT_REDPACKET && resultCode == RESULT_OK && intent != null) {
			// 发红包返回 "packetid|1|msg"
			String redpacket = intent.getStringExtra("redpacket");
			if (StringUtility.isNotBlank(redpacket)) {
				// Sent as type 8, so send converts only the message part of the content.
				send(8, redpacket);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onReceiveMessage(EventDataBase dataBase) {
		// The subclass filters the event to this conversation and loads the stored entity; null
		// means the event is ignored.
		T chatEntity = receivedEntity(dataBase);
		if (chatEntity == null) {
			return;
		}
		// 自己刚发出并已显示的消息不再重复添加
		for (T e : chatList) {
			// Linear scan over the whole list; a message this screen already added, found by the
			// same id, is not added twice.
			if (msgidOf(e) == msgidOf(chatEntity)) {
				return;
			}
		}
		// The time-label rule applies to incoming messages as well.
		appendEntity(chatEntity);
		showNewRow();
	}

	/**
	 * 往上翻看时只计数提示，否则滚到最底
	 */
	private void showNewRow() {
		// Counts how far the newest row is below the visible area, measured after appending. For
		// example, with 40 entries and the last visible position at 30, the gap of 10 is over 6,
		// so the tip count rises instead of scrolling.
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
		// Pages backwards from the oldest message shown, or from one past the current time when
		// the list is empty.
		long lTime = chatList.size() > 0 ? ltimeOf(chatList.get(0)) : SysInfo.getCurrentLTime() + 1;
		List<T> entitys = queryMessageBefore(lTime, PAGE_SIZE);
		// The query runs here; the result is posted so the list is changed and the header released
		// in handleMessage.
		mHandler.sendMessage(mHandler.obtainMessage(INNER_MSG_LOAD_MORE, entitys));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unread is cleared on every return to the foreground, not only on the first open.
		dbLmAdapter.open();
		clearUnread(dbLmAdapter);
		dbLmAdapter.close();
	}

	@Override
	protected void onDestroy() {
		// Drops pending replies and posted pages so the handler does not touch views after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
