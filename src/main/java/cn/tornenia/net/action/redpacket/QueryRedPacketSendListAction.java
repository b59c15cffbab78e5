/*
 * Binds HandlerReplyAction to Command.ID_QueryRedPacketSendList for the reply listing the red
 * packets this user sent.
 */
package cn.tornenia.net.action.redpacket;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 我发出的红包列表 应答: what=10908, arg1=doneCode, obj=应答体
 */
public class QueryRedPacketSendListAction extends HandlerReplyAction {

	public QueryRedPacketSendListAction() {
		super(Command.ID_QueryRedPacketSendList);
	}
}
