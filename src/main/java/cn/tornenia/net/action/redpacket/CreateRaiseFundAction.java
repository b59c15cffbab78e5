/*
 * Forwards a create-raise-fund reply to the Handler attached to the packet. The return code goes
 * into arg1 and the unparsed JSON body into obj, whatever the code is, so all parsing is left to
 * the receiver.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 创建集资红包处理
 * 
 */
public class CreateRaiseFundAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_createRaiseFund);	
		msg.arg1 = doneCode;
		msg.obj = body;		
		mHandler.sendMessage(msg);
	}
}
