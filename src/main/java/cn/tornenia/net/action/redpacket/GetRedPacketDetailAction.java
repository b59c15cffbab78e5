package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 红包详情列表的应答: 附加数据为 Handler, what=10906, arg1=doneCode, obj=应答体 (红包信息及领取列表 list)
 */
public class GetRedPacketDetailAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd != null) {
			Message msg = hd.obtainMessage(10906);
			msg.arg1 = getReturnCode(body);
			msg.obj = body;
			hd.sendMessage(msg);
		}
	}
}
