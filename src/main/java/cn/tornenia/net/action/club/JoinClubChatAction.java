/*
 * Reply handler for joining a club group chat; it only passes Command.ID_joinClubChat to
 * HandlerReplyAction.
 */
package cn.tornenia.net.action.club;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 加入俱乐部群聊的应答: what=10409, arg1=doneCode, obj=应答体
 */
public class JoinClubChatAction extends HandlerReplyAction {

	public JoinClubChatAction() {
		super(Command.ID_joinClubChat);
	}
}
