/*
 * Base for replies whose only job is to notify the sender: the subclass fixes what, and the packet
 * supplies doneCode and the body.
 */
package cn.tornenia.net.action.common;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 只把应答交给发送时附带的 Handler 的应答处理: what=命令号, arg1=doneCode, obj=应答体.
 * 子类给出命令号.
 */
public abstract class HandlerReplyAction extends BaseAction {

	private final int what;

	protected HandlerReplyAction(int what) {
		this.what = what;
	}

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		// The attachment must be a Handler; anything else fails this cast.
		Handler hd = (Handler) getAttatchment(packet);
		// A null Handler, as when nothing was stored for the sequence value, means the reply is
		// ignored.
		if (hd != null) {
			Message msg = hd.obtainMessage(what);
			msg.arg1 = doneCode;
			msg.obj = body;
			hd.sendMessage(msg);
		}
	}
}
