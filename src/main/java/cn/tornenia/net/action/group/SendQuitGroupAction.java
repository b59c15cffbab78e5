/*
 * Reuses HandlerReplyAction for the quit group reply and contributes only
 * Command.ID_sendQuitGroup.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 退出聚组 应答: what=10509, arg1=doneCode, obj=应答体
 */
public class SendQuitGroupAction extends HandlerReplyAction {

	public SendQuitGroupAction() {
		super(Command.ID_sendQuitGroup);
	}
}
