/*
 * Parses the detailed reply for one party activity into an ActivityInfo and passes it to the
 * Handler attached to the packet. arg1 holds the return code. obj holds the ActivityInfo only when
 * that code equals Constants.DONECODE_SUCCESS; otherwise it stays null.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * <p>派对活动详细信息应答（10603）</p>
 * <p>
 * arg1标识错误码  0成功
 * obj为返回结果
 * </p>
 */
public class GetActivityInfoAction extends BaseAction {

	@Override
	public void excute(PacketMessage pMessage) throws Exception {
		Handler hd = (Handler) getAttatchment(pMessage);
		Message msg = hd.obtainMessage(Command.ID_getActivityInfo);
		JSONObject body = getBodyObject(pMessage);
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		
		if (doneCode == Constants.DONECODE_SUCCESS) {
			// Fields come from the top level of the body rather than from a nested object, and
			// each one is named in the key list given to JSONHelper.json2Bean. Nested values such
			// as "list", "pics" and "grouplist" are named in that list the same way as plain ones.
			ActivityInfo activityInfo = JSONHelper.json2Bean(body,
					ActivityInfo.class, "activityid", "activityname", "blogo",
					"num", "maxnum", "theme", "starttime", "costfemale",
					"costmale", "payonspot","clubname", "addr", "lng", "lat", 
					"intro", "status", "cover", "orderid", "list","opentype","inviteslogan",
					"usecoupons","nummale","numfemale","maxnummale","maxnumfemale",
					"ratefemale","ratemale","review","preview","ratedesc","chat","sharerebates",
					"tagid","viewcount","pics","opening","openingincome","income","openingnum",
					"orgtype","orgid","orglogo","orgname","grouplist","lastordertime",
					"endtime","mobile","userid","shead","username");
			msg.obj = activityInfo;
		}
		
		hd.sendMessage(msg);
	}
}
