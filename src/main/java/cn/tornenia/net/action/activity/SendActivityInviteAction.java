/*
 * Reply handler for the party-invite command; it only passes Command.ID_sendActivityInvite to
 * HandlerReplyAction.
 */
package cn.tornenia.net.action.activity;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 派对邀请 应答: what=10611, arg1=doneCode, obj=应答体
 */
public class SendActivityInviteAction extends HandlerReplyAction {

	public SendActivityInviteAction() {
		super(Command.ID_sendActivityInvite);
	}
}
