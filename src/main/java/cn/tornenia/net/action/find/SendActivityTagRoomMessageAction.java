/*
 * Completes a send-message request for an activity tag room. The attachment is an AsynRequest
 * rather than a bare Handler. Its handler receives the return code in arg1.
 */
package cn.tornenia.net.action.find;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SendActivityTagRoomMessageAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject json = getBodyObject(packet);
		int doneCode = this.getReturnCode(json);

		AsynRequest asynRequest = (AsynRequest) this.getAttatchment(packet);
		Handler mHandler = asynRequest.getHandler();
		Message msg = mHandler.obtainMessage(Command.ID_sendActivityTagRoomMessage);
		msg.arg1 = doneCode;
		// obj is the request's own content, not the reply body, so the sender can match the result
		// to the message it sent.
		msg.obj = asynRequest.getContent();
		
		mHandler.sendMessage(msg);
	}

}
