/*
 * Reuses HandlerReplyAction for the red packet online payment result reply, supplying only
 * Command.ID_GetRedPacketOnlinePayResult.
 */
package cn.tornenia.net.action.redpacket;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 红包在线支付结果 (packetid) 应答: what=10902, arg1=doneCode, obj=应答体
 */
public class GetRedPacketOnlinePayResultAction extends HandlerReplyAction {

	public GetRedPacketOnlinePayResultAction() {
		super(Command.ID_GetRedPacketOnlinePayResult);
	}
}
