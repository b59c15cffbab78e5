/*
 * Hands Command.ID_complainUser to HandlerReplyAction, reused unchanged for the user report reply.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 举报用户 应答: what=10108, arg1=doneCode, obj=应答体
 */
public class ComplainUserAction extends HandlerReplyAction {

	public ComplainUserAction() {
		super(Command.ID_complainUser);
	}
}
