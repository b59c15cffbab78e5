package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 集资红包处理
 * 
 */
public class RaiseFundAction extends BaseAction{
	

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_raiseFund);	
		msg.arg1 = doneCode;
		msg.obj = body;	
		mHandler.sendMessage(msg);
	}
}
