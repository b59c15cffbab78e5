/*
 * Passes the join application's reply code and its doneMsg string to the Handler attached to the
 * request. Without a Handler nothing is sent.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 申请加入聚组 应答: what=10505, arg1=doneCode, obj=应答的 doneMsg(GroupApplyActivity 按字符串读)
 */
public class SendApplyJoinInGroupAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd != null) {
			Message msg = hd.obtainMessage(Command.ID_sendApplyJoinInGroup);
			msg.arg1 = doneCode;
			// optString keeps obj a String, which is empty when doneMsg is absent.
			msg.obj = body.optString("doneMsg", "");
			hd.sendMessage(msg);
		}
	}
}
