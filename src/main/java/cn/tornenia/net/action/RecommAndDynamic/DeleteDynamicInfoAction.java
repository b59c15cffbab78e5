/*
 * Passes its command id to HandlerReplyAction, which does all the work of forwarding doneCode and
 * body to the Handler.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 删除动态 应答: what=10805, arg1=doneCode, obj=应答体
 */
public class DeleteDynamicInfoAction extends HandlerReplyAction {

	public DeleteDynamicInfoAction() {
		super(Command.ID_deleteDynamicInfo);
	}
}
