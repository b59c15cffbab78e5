/*
 * One class serves several sign-up commands by using the packet's own command id as the Message
 * what.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 派对报名 应答(10605 免费、10606 现场支付、10607 在线支付下单、10608 在线支付结果): what=命令号, arg1=doneCode, obj=应答体
 */
public class TakePartInActivityAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd != null) {
			// Taking what from the packet instead of a fixed field lets the receiver tell which of
			// the commands replied.
			Message msg = hd.obtainMessage(packet.getCommandId());
			msg.arg1 = doneCode;
			msg.obj = body;
			hd.sendMessage(msg);
		}
	}
}
