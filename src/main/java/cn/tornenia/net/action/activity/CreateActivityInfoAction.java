/*
 * Forwards the server's answer to creating a party activity to the Handler attached to the packet,
 * with the return code in arg1.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * <p>创建派对活动应答（10621）</p>
 * <p>
 * arg1标识错误码  0成功
 * obj为返回结果
 * </p>
 */
public class CreateActivityInfoAction extends BaseAction {

	@Override
	public void excute(PacketMessage pMessage) throws Exception {
		Handler hd = (Handler) getAttatchment(pMessage);
		Message msg = hd.obtainMessage(Command.ID_createActivityInfo);
		JSONObject body = getBodyObject(pMessage);
		int doneCode = getReturnCode(body);
		
		msg.arg1 = doneCode;
		// obj is the raw body on every return code, unlike the sibling actions that fill obj only
		// on success, so the receiver parses any fields it needs itself.
		msg.obj = body;
		
		hd.sendMessage(msg);
	}
}
