/*
 * Forwards a publish-status reply to the attached Handler as message ID_getFivespotPublishStatus.
 * arg1 holds the return code and obj holds the whole JSON body, set for every code, so the
 * receiver does all the parsing.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 红包开放状态获取处理
 * 
 */
public class GetFivespotPublishStatusAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_getFivespotPublishStatus);	
		msg.arg1 = doneCode;
		msg.obj = body;		
		mHandler.sendMessage(msg);
	}
}
