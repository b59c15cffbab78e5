/*
 * Only gives HandlerReplyAction its command id, so the reply body and doneCode reach the sender's
 * Handler under that what.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 上报查看新评论的时间 应答: what=10819, arg1=doneCode, obj=应答体
 */
public class ReportQueryNewDynamicReplyTimeAction extends HandlerReplyAction {

	public ReportQueryNewDynamicReplyTimeAction() {
		super(Command.ID_ReportQueryNewDynamicReplyTime);
	}
}
