/*
 * Forwards an online-payment-result reply to the attached Handler as
 * ID_getRaiseFundOnlinePayResult. It puts the return code in arg1 and the unparsed JSON body in
 * obj for every code.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 在线支付结果获取处理
 * 
 */
public class GetRaiseFundOnlinePayResultAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_getRaiseFundOnlinePayResult);	
		msg.arg1 = doneCode;
		msg.obj = body;		
		mHandler.sendMessage(msg);
	}
}
