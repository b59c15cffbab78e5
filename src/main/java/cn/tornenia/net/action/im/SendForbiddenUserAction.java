/*
 * Binds HandlerReplyAction to Command.ID_sendForbiddenUser for the reply to blocking a user.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 拉黑用户 应答: what=10209, arg1=doneCode, obj=应答体
 */
public class SendForbiddenUserAction extends HandlerReplyAction {

	public SendForbiddenUserAction() {
		super(Command.ID_sendForbiddenUser);
	}
}
