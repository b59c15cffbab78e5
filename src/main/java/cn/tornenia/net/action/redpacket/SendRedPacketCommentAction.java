/*
 * Reports only the result code of a red packet comment to the attached Handler. The reply body is
 * parsed just to read that code.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 红包评论的应答: 附加数据为 Handler, what=10907, arg1=doneCode
 */
public class SendRedPacketCommentAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd != null) {
			// obj is left unset, so receivers can rely only on arg1.
			Message msg = hd.obtainMessage(Command.ID_SendRedPacketComment);
			msg.arg1 = getReturnCode(body);
			hd.sendMessage(msg);
		}
	}
}
