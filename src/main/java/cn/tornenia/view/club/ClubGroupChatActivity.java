/*
 * Adapts the shared multi-person chat screen to club chat, with the local club_chat table as the
 * message store and the club request as the transport. On opening, it makes sure a club_info row
 * exists for the club and joins the club chat on the server. It then supplies the hooks the base
 * class calls: history paging, saving send results as status 4 or 5, filtering club events down to
 * this club, and creating outgoing messages through ClubMessageHelper. The last few methods map
 * ChatEntity fields onto the base class's generic accessors.
 */
package cn.tornenia.view.club;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataRmClub;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.view.club.helper.ClubMessageHelper;
import cn.tornenia.view.common.MultiChatActivity;
import cn.tornenia.view.common.adapter.ChatAdapter;

import java.util.List;

/**
 * 俱乐部群聊界面。extras: clubid, clubname, unreadCount。
 * 消息存于 club_chat，发出为 10410，新消息以 EventDataRmClub 到达。
 * 没有设置页和未读分隔行；俱乐部红包 msgtype 4。
 */
public class ClubGroupChatActivity extends MultiChatActivity<ChatEntity> {
	/**
	 * Opened and closed around each individual query or update, never held open between calls.
	 */
	private ClubChatAdapter dbCcAdapter;
	private ClubMessageHelper cmHelper;
	/**
	 * Fetched from the ApplicationContext registry when the activity instance is constructed.
	 */
	private ClubRequest clubRequest = (ClubRequest) ApplicationContext.getBean("clubRequest");

	public ClubGroupChatActivity() {
		// Passes the id and name extra keys, the club chat category, the send command whose reply
		// arrives as the handler's what, and 4 as the red-packet msgtype.
		super("ClubGroupChatActivity", "clubid", "clubname", ChatAdapter.ChatCategory.CHAT_CLUB, Command.ID_sendMessageInClub, 4);
	}

	@Override
	protected void openTarget() {
		// The base onCreate sets targetid and targetname before it calls this method, so both are
		// usable here.
		dbCcAdapter = new ClubChatAdapter(this);
		cmHelper = new ClubMessageHelper();
		// 会话行的俱乐部名取自 club_info: 记下打开的俱乐部
		ClubInfoAdapter dbClubInfoAdapter = new ClubInfoAdapter(this);
		dbClubInfoAdapter.open();
		// A row is written only when none exists and a name was passed.
		// ClubMessageHelper.saveClubMsg reads the club name from this table for the latest-message
		// row and falls back to "" when the row is missing.
		if (dbClubInfoAdapter.queryById(targetid, ClubInfo.class) == null && targetname != null) {
			ClubInfo clubInfo = new ClubInfo();
			clubInfo.setClubid(targetid);
			clubInfo.setClubname(targetname);
			dbClubInfoAdapter.insert(clubInfo);
		}
		dbClubInfoAdapter.close();
		// 加入群聊, 才收得到别人的消息(10411)
		try {
			// A failure is only logged. The screen still opens and shows local history, but
			// messages from others may not arrive.
			clubRequest.joinClubChat(targetid, 1);
		} catch (NetworkException e) {
			LogUtil.error("ClubGroupChatActivity", e.toString());
		}
	}

	@Override
	protected List<ChatEntity> queryMessageBefore(long lTime, int count) {
		// Returns at most count messages of this club stamped before lTime, taken from club_chat.
		dbCcAdapter.open();
		List<ChatEntity> entitys = dbCcAdapter.queryMessageBefore(targetid, lTime, count);
		dbCcAdapter.close();
		return entitys;
	}

	@Override
	protected void saveSendResult(ChatEntity entity, boolean sent) {
		dbCcAdapter.open();
		if (sent) {
			// The row is looked up by the database id that saveClubMsg gave the entity. Setting
			// the status on the entity as well lets the list redraw without a reload.
			dbCcAdapter.finishSendMessage(entity.getId());
			entity.setStatus(4);
		} else {
			dbCcAdapter.updateMessageStatus(entity.getId(), 5);
			entity.setStatus(5);
		}
		dbCcAdapter.close();
	}

	@Override
	protected ChatEntity receivedEntity(EventDataBase dataBase) {
		// The name check runs first, so the cast is reached only for EventDataRmClub events;
		// events for other clubs give null, and the base class ignores null.
		if (!dataBase.getName().equals("EventDataRmClub") || ((EventDataRmClub) dataBase).getClubid() != targetid) {
			return null;
		}
		dbCcAdapter.open();
		// The event carries the id of a row already stored in club_chat; the entity is read back
		// from there.
		ChatEntity chatEntity = dbCcAdapter.getChatEntity(((EventDataRmClub) dataBase).getId());
		dbCcAdapter.close();
		return chatEntity;
	}

	@Override
	protected ChatEntity createEntity(int type, String content) {
		// Status 3 means sending, and false marks the message as outgoing. The helper stores the
		// message and updates the latest-message row before returning it.
		return cmHelper.createClubMsg(targetid, content, type, 3, false);
	}

	@Override
	protected void sendMessage(ChatEntity chatEntity, int type, String content, AsynRequest asynRequest) throws NetworkException {
		// The payload comes from selfInfo and the already converted content, not from the entity.
		// The timestamp is taken again at send time.
		clubRequest.sendMessageInClub(targetid, selfInfo.getUsername(), selfInfo.getShead(), selfInfo.getSex(), content,
				type, SysInfo.getCurrentTime(), asynRequest);
	}

	@Override
	protected void clearUnread(LatestMessageAdapter dbLmAdapter) {
		// Called by the base class on every onResume.
		dbLmAdapter.clearClubUnread(targetid);
	}

	@Override
	protected long msgidOf(ChatEntity entity) {
		// The club_chat row id; the base class compares it to drop a received copy of a message
		// already in the list.
		return entity.getId();
	}

	@Override
	protected String contentOf(ChatEntity entity) {
		return entity.getContent();
	}

	@Override
	protected long ltimeOf(ChatEntity entity) {
		return entity.getLtime();
	}

	@Override
	protected long showTimeOf(ChatEntity entity) {
		return entity.getShowTime();
	}

	@Override
	protected void setShowTime(ChatEntity entity, long showTime, boolean isShowTime) {
		// ChatEntity has two setShowTime overloads, one for the time value and one for the flag,
		// and both are needed.
		entity.setShowTime(showTime);
		entity.setShowTime(isShowTime);
	}
}
