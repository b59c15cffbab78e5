/*
 * Reuses HandlerReplyAction for the remove friend reply and passes only
 * Command.ID_sendRemoveFriend.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 删除好友 应答: what=10207, arg1=doneCode, obj=应答体
 */
public class SendRemoveFriendAction extends HandlerReplyAction {

	public SendRemoveFriendAction() {
		super(Command.ID_sendRemoveFriend);
	}
}
