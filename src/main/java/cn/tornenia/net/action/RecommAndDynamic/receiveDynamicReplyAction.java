/*
 * Handles a pushed notice that someone replied to a dynamic post by adding one to the stored
 * unread-dynamic counter and posting an EventBus event so listeners can react.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import cn.tornenia.annotation.Autowired;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

import org.simple.eventbus.EventBus;

/**
 * 接收动态的评论
 */
public class receiveDynamicReplyAction extends BaseAction {
	@Autowired
	private RecommAndDynamicRequest reommAndDynaRequest;

	/**
	 * 读取评论内容和发送者，未读动态消息数加一 (动态页的未读按钮)，发出 EventDataReceiveDynamicReply 事件；评论本身在打开新评论页时取 (10809)
	 */
	@Override
	public void excute(PacketMessage pMessage) throws Exception {
		JSONObject body = getBodyObject(pMessage);
		String content = JSONHelper.getString(body, "content", "");
		long userid = JSONHelper.getLong(body, "userid", 0);
		// This is a read-then-write that starts from 0 when the preference is unset, so a stored 3
		// becomes 4 and a first notice stores 1.
		SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0) + 1);
		// The event carries only this name string and none of the reply's content or sender.
		EventBus.getDefault().post(new EventDataBase("EventDataReceiveDynamicReply"));
	}
}
