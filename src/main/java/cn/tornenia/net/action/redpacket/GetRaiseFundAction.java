/*
 * Builds one RaisefundInfo from a raise-fund reply and posts it to the attached Handler, with the
 * return code in arg1. On a zero code, the "info" object fills both the user fields and the fund
 * fields, and the "list" value is kept as a single string. If neither key is present, obj stays
 * null.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.raisefund.RaisefundInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 查询单个集资红包处理
 *
 */
public class GetRaiseFundAction extends BaseAction{
	

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_getRaiseFund);	
		msg.arg1 = doneCode;
		if(doneCode == 0) 
		{
			String[] userInfoFileds = {"userid", "username", "shead"};
			String[] raiseInfoFileds = {"fundid", "amount","amountrecv" , "num","numrecv","content","money","expiretime","status","funded"};
			
			UserInfo userInfo = null;
			RaisefundInfo raisefundInfo = null;
			
			if(body.has("info")) {
				// The same info object feeds both beans, and each bean copies only the keys in its
				// own array.
				JSONObject info = (JSONObject)JSONHelper.getObject(body, "info");
				userInfo = JSONHelper.json2Bean(info, UserInfo.class, userInfoFileds);
				raisefundInfo = JSONHelper.json2Bean(info, RaisefundInfo.class, raiseInfoFileds);
				// The content passes through unicode2UTF before the user is attached.
				raisefundInfo.setContent(UserHelper.unicode2UTF(raisefundInfo.getContent()));
				raisefundInfo.setUserInfo(userInfo);
			}
			if(body.has("list")) {
				// A reply with "list" but no "info" still yields an object, and the list is its
				// only field that gets set.
				if(raisefundInfo == null) {
					raisefundInfo = new RaisefundInfo();
				}
				raisefundInfo.setList(JSONHelper.getString(body, "list", ""));
			}
			
			msg.obj = raisefundInfo;			
		}
		mHandler.sendMessage(msg);
	}
}
