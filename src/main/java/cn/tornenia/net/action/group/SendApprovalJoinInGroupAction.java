/*
 * A HandlerReplyAction bound to Command.ID_sendApprovalJoinInGroup, the reply to approving a join
 * request.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 审批入群申请 应答: what=10507, arg1=doneCode, obj=应答体
 */
public class SendApprovalJoinInGroupAction extends HandlerReplyAction {

	public SendApprovalJoinInGroupAction() {
		super(Command.ID_sendApprovalJoinInGroup);
	}
}
