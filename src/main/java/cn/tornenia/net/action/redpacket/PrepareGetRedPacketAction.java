/*
 * Delivers the reply to preparing to grab a red packet to the Handler held in the request's
 * AsynRequest. It passes the full body, so the receiver reads money, packetid and the other fields
 * itself.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 准备抢红包的应答: 附加数据为 AsynRequest, what=10903, arg1=doneCode, obj=应答体 (content,money,packetid,shead,type,userid,username,doneMsg)
 */
public class PrepareGetRedPacketAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		AsynRequest asynRequest = (AsynRequest) getAttatchment(packet);
		// The AsynRequest and its Handler may each be absent, and either one missing drops the
		// reply.
		if (asynRequest != null && asynRequest.getHandler() != null) {
			Handler hd = asynRequest.getHandler();
			Message msg = hd.obtainMessage(Command.ID_PrepareGetRedPacket);
			msg.arg1 = doneCode;
			msg.obj = body;
			hd.sendMessage(msg);
		}
	}
}
