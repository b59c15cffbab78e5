/*
 * Hands Command.ID_SetFefundAccount to HandlerReplyAction, reused as is for the refund account
 * reply.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 设置退款账户 应答: what=10124, arg1=doneCode, obj=应答体
 */
public class SetFefundAccountAction extends HandlerReplyAction {

	public SetFefundAccountAction() {
		super(Command.ID_SetFefundAccount);
	}
}
