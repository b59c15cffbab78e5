/*
 * Parses a raise-fund list reply into RaisefundInfo objects and sends them to the attached
 * Handler, with the return code in arg1. Each object carries a UserInfo built from the same JSON
 * element.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.raisefund.RaisefundInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取集资红包消息列表处理
 * 
 */
public class GetRaiseFundListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_getRaiseFundList);	
		msg.arg1 = doneCode;
		if(doneCode == 0 ) 
		{
			String[] userInfoFileds = {"userid", "username", "shead"};
			// Unlike the single-fund query, this key list leaves out "funded", so that field is
			// not filled from the list reply.
			String[] raiseInfoFileds = {"fundid", "amount","amountrecv" , "num","numrecv","content","expiretime","money","status"};
			
			List<RaisefundInfo> data = new ArrayList<RaisefundInfo>();
			JSONArray array = JSONHelper.getJSONArray(body, "list");
			for(int i=0; i<array.length(); i++)
			{
				JSONObject jsonObject = (JSONObject)JSONHelper.getObject(array, i);
				UserInfo userInfo = JSONHelper.json2Bean(jsonObject, UserInfo.class, userInfoFileds);
				RaisefundInfo raisefundInfo = JSONHelper.json2Bean(jsonObject, RaisefundInfo.class, raiseInfoFileds);
				raisefundInfo.setUserInfo(userInfo);
				data.add(raisefundInfo);
				// obj is assigned inside the loop. An empty array therefore leaves it null, while
				// a non-empty array leaves it pointing at the full list.
				msg.obj = data;
			}
		}
		mHandler.sendMessage(msg);
	}
}
