/*
 * Delivers a reply to the Handler held in an AsynRequest. It sends the request's own content
 * rather than the reply body, so the receiver gets back what it sent along with the doneCode.
 */
package cn.tornenia.net.action.common;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 附加数据为 AsynRequest 的应答处理: 交给它的 Handler, what=命令号, arg1=doneCode,
 * obj=AsynRequest 的内容. 子类给出命令号.
 */
public abstract class AsynReplyAction extends BaseAction {

	private final int what;

	protected AsynReplyAction(int what) {
		this.what = what;
	}

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		AsynRequest asynRequest = (AsynRequest) getAttatchment(packet);
		// Both the request and its Handler must be present; if either is null, the reply is
		// dropped without error.
		if (asynRequest != null && asynRequest.getHandler() != null) {
			Handler hd = asynRequest.getHandler();
			Message msg = hd.obtainMessage(what);
			msg.arg1 = doneCode;
			msg.obj = asynRequest.getContent();
			hd.sendMessage(msg);
		}
	}
}
