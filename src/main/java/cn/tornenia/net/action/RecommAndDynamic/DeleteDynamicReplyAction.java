/*
 * Only the command id is defined here; HandlerReplyAction forwards doneCode and body to the
 * Handler attached at send time.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 删除评论 应答: what=10808, arg1=doneCode, obj=应答体
 */
public class DeleteDynamicReplyAction extends HandlerReplyAction {

	public DeleteDynamicReplyAction() {
		super(Command.ID_deleteDynamicReply);
	}
}
