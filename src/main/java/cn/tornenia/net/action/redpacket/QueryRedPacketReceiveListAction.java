/*
 * Hands Command.ID_QueryRedPacketReceiveList to HandlerReplyAction, which handles the received red
 * packets list reply unchanged.
 */
package cn.tornenia.net.action.redpacket;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 我收到的红包列表 应答: what=10909, arg1=doneCode, obj=应答体
 */
public class QueryRedPacketReceiveListAction extends HandlerReplyAction {

	public QueryRedPacketReceiveListAction() {
		super(Command.ID_QueryRedPacketReceiveList);
	}
}
