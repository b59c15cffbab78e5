package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 发布动态 应答: what=10804, arg1=doneCode, obj=应答体
 */
public class CreateDynamicInfoAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd != null) {
			Message msg = hd.obtainMessage(10804);
			msg.arg1 = doneCode;
			msg.obj = body;
			hd.sendMessage(msg);
		}
	}
}
