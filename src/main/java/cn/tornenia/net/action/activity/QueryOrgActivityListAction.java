/*
 * Converts the server's list of an organization's party activities into ActivityInfo objects for
 * the Handler attached to the packet. The return code goes in arg1, and on success obj holds a
 * List<ActivityInfo>.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>机构派对活动列表应答（10623）</p>
 * <p>
 * arg1标识错误码  0成功
 * obj为返回结果List<ActivityInfo>
 * </p>
 */
public class QueryOrgActivityListAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public void excute(PacketMessage pMessage) throws Exception {
		Handler hd = (Handler) getAttatchment(pMessage);
		Message msg = hd.obtainMessage(Command.ID_queryOrgActivityList);
		JSONObject body = getBodyObject(pMessage);
		int doneCode = getReturnCode(body);
		
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			List<ActivityInfo> activityList = new ArrayList<ActivityInfo>();

			// A success reply that lacks "list" makes getJSONArray throw, so excute ends before
			// sendMessage and the Handler gets nothing.
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				// Besides the basics, this mapping names location, headcount, club, opening and
				// male and female cost keys. That is more than the new-order list maps but far
				// fewer than the detailed activity reply.
				ActivityInfo activityInfo = JSONHelper.json2Bean(list.getJSONObject(i),
						ActivityInfo.class, "activityid","activityname","cover","num","maxnum",
						"starttime","clubname","lng","lat","addr","opening","costmale","costfemale");
				activityList.add(activityInfo);
			}
			msg.obj = activityList;
		}
		
		hd.sendMessage(msg);
	}
}
