/*
 * Reuses HandlerReplyAction for the payment password update reply, adding only
 * Command.ID_updatePayPassword.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 更新支付密码 应答: what=10126, arg1=doneCode, obj=应答体
 */
public class UpdatePayPasswordAction extends HandlerReplyAction {

	public UpdatePayPasswordAction() {
		super(Command.ID_updatePayPassword);
	}
}
