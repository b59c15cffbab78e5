/*
 * Reports the outcome of a quit request for an activity tag room to the requesting Handler. arg1
 * is the return code and obj the unparsed reply body, for any code.
 */
package cn.tornenia.net.action.find;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SendQuitActivityTagRoomAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject json = getBodyObject(packet);
		int doneCode = this.getReturnCode(json);

		Handler mHandler = (Handler) this.getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_sendQuitActivityTagRoom);
		msg.arg1 = doneCode;
		msg.obj = json;
		mHandler.sendMessage(msg);
	}

}
