package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;

/**
 * 设置退款账户 应答: what=10124, arg1=doneCode, obj=应答体
 */
public class SetFefundAccountAction extends HandlerReplyAction {

	public SetFefundAccountAction() {
		super(10124);
	}
}
