/*
 * Reuses HandlerReplyAction for the red packet grab reply with Command.ID_SendGetRedPacket.
 */
package cn.tornenia.net.action.redpacket;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 抢红包 应答: what=10904, arg1=doneCode, obj=应答体
 */
public class SendGetRedPacketAction extends HandlerReplyAction {

	public SendGetRedPacketAction() {
		super(Command.ID_SendGetRedPacket);
	}
}
