/*
 * Handles its reply the way HandlerReplyAction does, but also puts the reply id in arg2 so the
 * caller need not parse the body for it.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 评论/赞动态 应答: what=10806, arg1=doneCode, arg2=replyid, obj=应答体
 */
public class SendDynamicReplyAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd != null) {
			Message msg = hd.obtainMessage(Command.ID_sendDynamicReply);
			msg.arg1 = doneCode;
			// optInt gives 0 when replyid is missing or not numeric, so a failed reply without it
			// still reaches the Handler, with arg2 set to 0.
			msg.arg2 = body.optInt("replyid");
			msg.obj = body;
			hd.sendMessage(msg);
		}
	}
}
