package cn.tornenia.net.action.busi;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.SysInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 重连应答: 成功时记下长连接已建立; what=10002, arg1=doneCode, obj=应答体
 */
public class AppReconnectAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		if (doneCode == 0) {
			// 长连接已建立
			SysInfo.setBusiConnectionState(1);
		}
		Handler hd = (Handler) getAttatchment(packet);
		if (hd != null) {
			Message msg = hd.obtainMessage(10002);
			msg.arg1 = doneCode;
			msg.obj = body;
			hd.sendMessage(msg);
		}
	}
}
