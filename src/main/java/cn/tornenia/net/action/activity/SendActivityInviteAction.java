package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 派对邀请 应答: what=10611, arg1=doneCode, obj=应答体
 */
public class SendActivityInviteAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd != null) {
			Message msg = hd.obtainMessage(10611);
			msg.arg1 = doneCode;
			msg.obj = body;
			hd.sendMessage(msg);
		}
	}
}
