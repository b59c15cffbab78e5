/*
 * Has no logic of its own: it reuses HandlerReplyAction unchanged for the group report reply,
 * supplying only Command.ID_complainGroup.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 举报聚组 应答: what=10518, arg1=doneCode, obj=应答体
 */
public class ComplainGroupAction extends HandlerReplyAction {

	public ComplainGroupAction() {
		super(Command.ID_complainGroup);
	}
}
