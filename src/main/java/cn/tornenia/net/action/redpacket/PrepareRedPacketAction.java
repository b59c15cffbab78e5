/*
 * Reuses HandlerReplyAction for the reply to preparing to send a red packet, adding only
 * Command.ID_PrepareRedPacket.
 */
package cn.tornenia.net.action.redpacket;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 准备发红包 (doneMsg,orderid,payfee,tradeno,packetid) 应答: what=10901, arg1=doneCode, obj=应答体
 */
public class PrepareRedPacketAction extends HandlerReplyAction {

	public PrepareRedPacketAction() {
		super(Command.ID_PrepareRedPacket);
	}
}
