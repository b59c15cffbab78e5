/*
 * Binds HandlerReplyAction to Command.ID_RefundAccountBalance for the reply to a balance
 * withdrawal.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 余额提现 应答: what=10125, arg1=doneCode, obj=应答体
 */
public class RefundAccountBalanceAction extends HandlerReplyAction {

	public RefundAccountBalanceAction() {
		super(Command.ID_RefundAccountBalance);
	}
}
