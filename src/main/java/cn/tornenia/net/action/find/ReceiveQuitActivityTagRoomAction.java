/*
 * Passes a pushed quit notice for an activity tag room to the Handler attached to the packet. arg1
 * gets the body's return code and obj the whole body, unparsed.
 */
package cn.tornenia.net.action.find;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class ReceiveQuitActivityTagRoomAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject json = getBodyObject(packet);
		int doneCode = this.getReturnCode(json);

		Handler mHandler = (Handler) this.getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_receiveQuitActivityTagRoom);
		msg.arg1 = doneCode;
		msg.obj = json;
		
		mHandler.sendMessage(msg);
	}

}
