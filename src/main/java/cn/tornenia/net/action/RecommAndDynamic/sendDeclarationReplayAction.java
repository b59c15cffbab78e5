/*
 * Relays the server's answer to a posted comment or review to the waiting Handler, with the return
 * code in arg1 and, on success, the new reply's id in arg2.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 点评或评论返回消息（10825）
 */
public class sendDeclarationReplayAction extends BaseAction {

	@Override
	public void excute(PacketMessage pMessage) throws Exception {
		Handler hd = (Handler) getAttatchment(pMessage);
		JSONObject body = getBodyObject(pMessage);
		int doneCode = getReturnCode(body);
		Message msg = hd.obtainMessage(Command.ID_sendDeclarationReply);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			// getInt throws when "replyid" is missing, and the exception leaves excute before
			// sendMessage, so the Handler gets no message at all.
			int replyid = body.getInt("replyid");
			msg.arg2 = replyid;
		}
		hd.sendMessage(msg);
	}
}
