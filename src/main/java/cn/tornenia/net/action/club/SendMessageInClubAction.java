package cn.tornenia.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 发送俱乐部消息的应答: 附加数据为 AsynRequest, what=10410, arg1=doneCode, obj=AsynRequest 的内容 (含 entity 的 Map)
 */
public class SendMessageInClubAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		AsynRequest asynRequest = (AsynRequest) getAttatchment(packet);
		if (asynRequest != null && asynRequest.getHandler() != null) {
			Handler hd = asynRequest.getHandler();
			Message msg = hd.obtainMessage(10410);
			msg.arg1 = doneCode;
			msg.obj = asynRequest.getContent();
			hd.sendMessage(msg);
		}
	}
}
