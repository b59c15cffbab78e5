package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聚组列表: what=10502, arg1=doneCode, obj=ArrayList<GroupInfo> (失败时为应答体)
 */
public class QueryGroupListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd == null) {
			return;
		}
		Message msg = hd.obtainMessage(10502);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();
			if (body.has("list")) {
				JSONArray array = body.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					GroupInfo info = JSONHelper.json2Bean(item, GroupInfo.class, "groupid", "groupname", "type", "preferred", "cover", "slogo", "blogo", "num", "maxnum", "rank", "motto", "purpose", "intro", "tagsmale", "tagsfemale", "nactivity", "notice", "admittance");
					info.setJson(item.toString());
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
