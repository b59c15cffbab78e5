/*
 * Only supplies its command id; HandlerReplyAction then posts the reply body and doneCode to the
 * sender's Handler.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 举报动态 应答: what=10815, arg1=doneCode, obj=应答体
 */
public class ComplainDynamicInfoAction extends HandlerReplyAction {

	public ComplainDynamicInfoAction() {
		super(Command.ID_complainDynamicInfo);
	}
}
