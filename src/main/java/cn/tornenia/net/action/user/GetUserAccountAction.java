/*
 * Reuses HandlerReplyAction for the account balance reply, adding only Command.ID_getUserAccount.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 获取账户余额 应答: what=10123, arg1=doneCode, obj=应答体
 */
public class GetUserAccountAction extends HandlerReplyAction {

	public GetUserAccountAction() {
		super(Command.ID_getUserAccount);
	}
}
