/*
 * Supplies Command.ID_removeBlacklist to HandlerReplyAction, whose reply handling it reuses
 * unchanged.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 移出黑名单 应答: what=10210, arg1=doneCode, obj=应答体
 */
public class RemoveBlacklistAction extends HandlerReplyAction {

	public RemoveBlacklistAction() {
		super(Command.ID_removeBlacklist);
	}
}
