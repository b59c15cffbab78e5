/*
 * Binds HandlerReplyAction to Command.ID_checkPayPassword for the reply to a payment password
 * check.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 检查支付密码 应答: what=10127, arg1=doneCode, obj=应答体
 */
public class CheckPayPasswordAction extends HandlerReplyAction {

	public CheckPayPasswordAction() {
		super(Command.ID_checkPayPassword);
	}
}
