package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动列表: what=10601, arg1=doneCode, obj=ArrayList<ActivityInfo> (失败时为应答体)
 */
public class QueryActivityListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd == null) {
			return;
		}
		Message msg = hd.obtainMessage(10601);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			ArrayList<ActivityInfo> list = new ArrayList<ActivityInfo>();
			if (body.has("list")) {
				JSONArray array = body.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					ActivityInfo info = JSONHelper.json2Bean(item, ActivityInfo.class,
							"activityid", "activityname", "theme", "cover", "blogo", "ticket", "status", "starttime", "endtime", "lastordertime", "num", "maxnum",
							"nummale", "numfemale", "maxnummale", "maxnumfemale", "costmale", "costfemale", "payonspot", "opentype", "usecoupons", "orderid", "clubid", "clubname", "addr",
							"lng", "lat", "citycode", "opening", "tagid", "orgtype", "orgid", "orglogo", "orgname", "userid", "shead", "username");
					list.add(info);
				}
			}
			msg.obj = list;
		} else {
			msg.obj = body;
		}
		hd.sendMessage(msg);
	}
}
