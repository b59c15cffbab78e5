/*
 * Extracts the content strings of a red-packet show list reply and sends them to the attached
 * Handler, with the return code in arg1. obj holds a List of String only when the code is zero and
 * the list has entries; otherwise it stays null.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红包秀列表获取处理
 * 
 */
public class GetRedPacketShowListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_getRedPacketShowList);	
		msg.arg1 = doneCode;
		if(doneCode == 0) 
		{			
			JSONArray array = JSONHelper.getJSONArray(body, "list");
			// An empty array leaves obj null rather than setting it to an empty list.
			if(array.length() > 0)
			{
				List<String> data = new ArrayList<String>();
				for(int i=0; i<array.length(); i++)
				{
					JSONObject jsonObj = (JSONObject)JSONHelper.getObject(array, i);
					String content = JSONHelper.getString(jsonObj, "content", "");//红包内容
					long createtime = JSONHelper.getLong(jsonObj, "createtime", 0L);// 创建时间
					DateUtility.formatLongDate((1000L * createtime), "yyyy-MM-dd EEE HH:mm");
					// Each entry's content is run through unicode2UTF, and an entry without
					// content adds an empty string.
					data.add(UserHelper.unicode2UTF(content));
				}
				msg.obj = data;
			}
		}
		mHandler.sendMessage(msg);
	}
}
